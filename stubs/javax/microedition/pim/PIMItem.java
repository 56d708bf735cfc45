// Stand-in for the phone's address book API (JSR-75 PIM): one entry of a list, with
// the field accessors the game calls (ContactScreen).
package javax.microedition.pim;

public interface PIMItem {

    /** How many values the field holds (0 if none). */
    int countValues(int field);

    /** The value at index of a text field. */
    String getString(int field, int index);

    /** The value at index of a field made of several text parts (e.g. the parts of a name). */
    String[] getStringArray(int field, int index);
}
