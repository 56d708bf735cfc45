// Stand-in for the phone's messaging API (JSR-120 WMA), for running the game in MicroEmulator
// and in tests. Written from the game's calls (SmsSender), with only the members it uses.
// The connection itself comes from org.microemu.cldc.sms.Connection (Connector.open("sms://...")).
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {

    String TEXT_MESSAGE = "text";

    /** A new, empty message of the given type (TEXT_MESSAGE) addressed to this connection's number. */
    Message newMessage(String type);

    /** Sends the message; IOException when it is not sent. */
    void send(Message message) throws IOException;
}
