/*
 * Sends one text message through the wireless messaging API, trying two address forms for the same
 * number in turn. Call setTarget before send. Each successful send moves the working form to the
 * front, and save and load persist that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    private static String[] addresses = new String[] { "", "" };
    private static int[] addressOrder = new int[] { 0, 1 };
    private static String msgText = null;

    public static void setTarget(String number, String message) {
        addresses[0] = new StringBuffer("sms://").append(number).toString();
        // The second form adds a port suffix of 0 and is the fallback when the plain form fails.
        addresses[1] = new StringBuffer("sms://").append(number).append(":").append("0")
                .toString();
        msgText = message;
    }

    public static boolean send() {
        boolean done = false;

        MessageConnection msgConn = null;
        TextMessage msg;
        for (int i = 0; i < addresses.length; i++) {
            try {
                // Any exception in this block is swallowed, so a failed open, cast or send moves
                // on to the next form.
                msgConn = (MessageConnection) Connector.open(addresses[addressOrder[i]]);
                msg = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE);
                msg.setPayloadText(msgText);
                msgConn.send(msg);

                // the working address is tried first next time
                if (i > 0) {
                    // The swap puts the working index in slot 0. For example, order {0,1} with
                    // success at i=1 becomes {1,0}.
                    int tmp = addressOrder[0];
                    addressOrder[0] = addressOrder[i];
                    addressOrder[i] = tmp;
                }
                done = true;
                break;
            } catch (Exception e) {
            } finally {
                if (msgConn != null) {
                    try {
                        msgConn.close();
                    } catch (Exception e) {
                    }
                }
                // Cleared so a later pass never closes this connection again.
                msgConn = null;
                System.gc();
            }
        }

        return done;
    }

    public static void save(DataOutputStream file) throws IOException {
        for (int i = 0; i < addressOrder.length; i++) {
            file.writeInt(addressOrder[i]);
        }
    }

    public static void load(DataInputStream file) throws IOException {
        // Values are read in the order save wrote them and are not checked against the size of
        // addresses.
        for (int i = 0; i < addressOrder.length; i++) {
            addressOrder[i] = file.readInt();
        }
    }
}
