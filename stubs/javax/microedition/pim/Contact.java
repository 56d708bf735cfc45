// Stand-in for the phone's address book API (JSR-75 PIM): one contact, with the two fields
// the game reads (ContactScreen): its name (one value, an array of name parts) and its numbers.
package javax.microedition.pim;

public interface Contact extends PIMItem {

    int NAME = 106;
    int TEL = 115;
}
