// Stand-in for an SMS service, for running the game in MicroEmulator and in tests.
// MicroEmulator's Connector (ConnectorImpl) opens "sms://..." by loading the class
// org.microemu.cldc.<scheme>.Connection, i.e. this one, and calling openConnection(url, mode,
// timeouts) of its ConnectionImplementation interface (the deprecated ClosedConnection.open(url)
// is its fallback); this class answers with a MessageConnection.
//
// Sending answers "not sent" (send throws IOException): there is no SMS service here, and a
// premium SMS is a payment, so the stand-in answers unpaid. A test switches delivery on with
// Connection.setDelivering(true); each delivered message (number, text) is then kept, in order,
// and the test reads them with Connection.getDelivered() and clears them with clearDelivered().
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

    private static boolean delivering = false;
    private static final List<Delivered> delivered = new ArrayList<Delivered>();

    /** Switches delivery on (messages are sent and kept) or off (sending throws IOException). */
    public static synchronized void setDelivering(boolean on) {
        delivering = on;
    }

    public static synchronized boolean isDelivering() {
        return delivering;
    }

    /** The messages delivered so far, oldest first (a copy). */
    public static synchronized List<Delivered> getDelivered() {
        return new ArrayList<Delivered>(delivered);
    }

    public static synchronized void clearDelivered() {
        delivered.clear();
    }

    private static synchronized void deliver(String address, String text) throws IOException {
        if (!delivering) {
            throw new IOException("SMS not sent: no SMS service");
        }
        delivered.add(new Delivered(address, text));
    }

    /** Called by MicroEmulator's Connector with the whole URL, e.g. "sms://+12345" or "sms://+12345:0". */
    public javax.microedition.io.Connection openConnection(String url, int mode, boolean timeouts) throws IOException {
        if (!url.startsWith("sms://") || url.length() == "sms://".length()) {
            throw new IllegalArgumentException("not an sms address: " + url);
        }
        return new SmsConnection(url.substring("sms://".length()));
    }

    /** One delivered message: the number (without a ":port" suffix) and the text. */
    public static final class Delivered {

        public final String address;
        public final String text;

        Delivered(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String toString() {
            return address + ": " + text;
        }
    }

    /** The connection to one number. */
    public static final class SmsConnection implements MessageConnection {

        private final String address;
        private boolean closed = false;

        SmsConnection(String target) {
            int colon = target.indexOf(':');
            this.address = colon < 0 ? target : target.substring(0, colon);
        }

        public Message newMessage(String type) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("only text messages: " + type);
            }
            return new SmsText();
        }

        public void send(Message message) throws IOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            deliver(address, ((SmsText) message).text);
        }

        public void close() throws IOException {
            closed = true;
        }
    }

    /** A text message. */
    public static final class SmsText implements TextMessage {

        private String text = null;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
