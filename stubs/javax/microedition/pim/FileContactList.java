// Part of the address book stand-in (see PIM): the contact list read from the plain text file.
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

final class FileContactList implements ContactList {

    private final List<Contact> contacts = new ArrayList<Contact>();
    private boolean closed = false;

    /** Reads the book from the file; null or empty: an empty book. */
    FileContactList(String fileName) throws PIMException {
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new PIMException("cannot read the address book " + fileName + ": " + e);
        }
        for (String line : lines) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(";");
            String name = parts[0].trim();
            List<String> numbers = new ArrayList<String>();
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].trim().length() > 0) {
                    numbers.add(parts[i].trim());
                }
            }
            contacts.add(new FileContact(name, numbers.toArray(new String[0])));
        }
    }

    public Enumeration items() throws PIMException {
        if (closed) {
            throw new PIMException("the list is closed");
        }
        return Collections.enumeration(new ArrayList<Contact>(contacts));
    }

    public void close() throws PIMException {
        closed = true;
    }

    /** One line of the file. */
    static final class FileContact implements Contact {

        private final String name;
        private final String[] numbers;

        FileContact(String name, String[] numbers) {
            this.name = name;
            this.numbers = numbers;
        }

        public int countValues(int field) {
            if (field == NAME) {
                return name.length() > 0 ? 1 : 0;
            }
            if (field == TEL) {
                return numbers.length;
            }
            return 0;
        }

        /**
         * Unlike JSR-75, where NAME is a string-array field and getString on it throws
         * IllegalArgumentException, this stub returns the whole name as one string.
         */
        public String getString(int field, int index) {
            if (field == TEL) {
                return numbers[index];
            }
            if (field == NAME && index == 0 && name.length() > 0) {
                return name;
            }
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        }

        /**
         * This stub returns a one-element array with the whole name for NAME, not the JSR-75 array
         * indexed by NAME_FAMILY, NAME_GIVEN and so on; for TEL, a plain string field that JSR-75
         * rejects here with IllegalArgumentException, it wraps the number in an array.
         */
        public String[] getStringArray(int field, int index) {
            if (field == NAME && index == 0 && name.length() > 0) {
                return new String[] { name };
            }
            if (field == TEL) {
                return new String[] { numbers[index] };
            }
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        }
    }
}
