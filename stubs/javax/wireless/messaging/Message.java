// Stand-in for the phone's messaging API (JSR-120 WMA): a message to send. The game calls
// nothing on it directly (it uses TextMessage).
package javax.wireless.messaging;

public interface Message {
}
