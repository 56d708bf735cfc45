// Stand-in for the phone's messaging API (JSR-120 WMA): a text message (SMS).
// Only the member the game calls (SmsSender).
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);
}
