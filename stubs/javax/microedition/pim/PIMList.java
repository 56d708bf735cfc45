// Stand-in for the phone's address book API (JSR-75 PIM): a list of address book entries.
// Only the members the game calls (ContactScreen).
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
