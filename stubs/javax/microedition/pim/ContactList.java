// Stand-in for the phone's address book API (JSR-75 PIM): the list of contacts.
// ContactScreen casts the opened list to it; it adds nothing to PIMList.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
