// Stand-in for the phone's address book API (JSR-75 PIM): the address book cannot be read.
package javax.microedition.pim;

/**
 * Unlike JSR-75's PIMException, this one has no reason code and no getReason().
 */
public class PIMException extends Exception {

    public PIMException() {
        super();
    }

    public PIMException(String message) {
        super(message);
    }
}
