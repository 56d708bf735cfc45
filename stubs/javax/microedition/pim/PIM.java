// Stand-in for the phone's address book API (JSR-75 PIM), for running the game in MicroEmulator
// and in tests. Written from the game's calls (ContactScreen), with only the members it uses.
// The address book is a plain text file named by the system property "pim.contacts"
// (UTF-8, one contact a line: "Name;number[;number...]", blank lines and lines starting with '#'
// are skipped). No property given: an empty address book.
package javax.microedition.pim;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    /** The system property naming the address book file. */
    public static final String CONTACTS_PROPERTY = "pim.contacts";

    private static final PIM instance = new PIM();

    protected PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /** Opens the contact list; the file is read afresh on every call. */
    public PIMList openPIMList(int listType, int mode) throws PIMException {
        if (listType != CONTACT_LIST) {
            throw new PIMException("only the contact list is available");
        }
        return new FileContactList(System.getProperty(CONTACTS_PROPERTY));
    }
}
