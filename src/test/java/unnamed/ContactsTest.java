/*
 * Drives the Contacts page of the Info menu with key presses on a headless phone, reading the
 * address book from a test resource file named by a system property. Each test opens the page
 * fresh through open. back runs after every test: it turns SMS delivery off, clears the delivered
 * list and walks back to the main menu, whether the popup or the page is showing. Sending succeeds
 * only while delivery is on, which the third test switches on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Info -> Contacts: a number typed or picked from the address book, sent by SMS with the game's link. */
public class ContactsTest {

    static ContactScreen open() throws Exception {
        // Set again on every open, because one test clears it to empty the address book.
        System.setProperty("pim.contacts", "src/test/resources/contacts.txt");
        Phone.start();
        Phone.waitFor(8);
        Phone.choose("mainMenu", 5); // Info
        Phone.choose("infoMenu", 2); // Contacts
        Phone.waitFor(11);
        Phone.press(Phone.UP, 3); // to the number field
        return screen();
    }

    @After
    public void back() throws Exception {
        Connection.setDelivering(false);
        Connection.clearDelivered();
        // When a result popup is shown, its left soft key closes the screen; otherwise the right
        // soft key backs out.
        if (Phone.popupText(screen().mainMenu) != null) {
            Phone.press(Phone.LEFT_SOFT); // OK closes the screen
        } else {
            Phone.press(Phone.RIGHT_SOFT); // Back
        }
        Phone.waitFor(10);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(8);
    }

    static ContactScreen screen() throws Exception {
        return (ContactScreen) Phone.get(Phone.start(), "contactScreen");
    }

    /** Send: the button below the number field and Contacts. */
    static void send() {
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void typedNumberIsNotSentWithoutService() throws Exception {
        ContactScreen contacts = open();
        Phone.press(Phone.LEFT_SOFT); // the number field has the focus
        Phone.enterText("+49123456");
        assertEquals("+49123456", contacts.numberField.value.toString());
        send();
        Phone.waitForPopup(contacts.mainMenu, Texts.inviteNotSent);
        // Delivery is off after back, so the send fails and nothing is delivered.
        assertEquals(0, Connection.getDelivered().size());
    }

    @Test
    public void invalidNumberIsRefusedAndEmptyBookSaysSo() throws Exception {
        ContactScreen contacts = open();
        Phone.press(Phone.LEFT_SOFT);
        Phone.enterText("12ab");
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) phone.Midlet.display.getCurrent();
        // An invalid entry leaves the text form up, and its second item shows the invalid-input
        // text and the phone hint joined by a space.
        assertEquals(Phone.text(Texts.invalidInput) + " " + Phone.text(Texts.phoneHint),
                ((javax.microedition.lcdui.StringItem) form.get(1)).getText());
        Phone.enterText("");
        assertEquals("", contacts.numberField.value.toString());
        // Without the property the address book is empty, so Contacts shows the no-contacts popup
        // and the screen stays in state 0.
        System.clearProperty("pim.contacts");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT); // Contacts
        Phone.waitForPopup(contacts.mainMenu, Texts.noContacts);
        assertEquals(0, contacts.state);
    }

    @Test
    public void numberPickedFromBookGetsTheLink() throws Exception {
        ContactScreen contacts = open();
        Connection.setDelivering(true);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT); // Contacts
        // States 1 and 2 are the contact list and the chosen contact's numbers; state 0 returns
        // with the number filled in.
        Phone.waitForState(contacts, 1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT); // Bob Jones: two numbers
        Phone.waitForState(contacts, 2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT); // the second
        Phone.waitForState(contacts, 0);
        assertEquals("+442222222222", contacts.numberField.value.toString());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT); // Send
        Phone.waitForPopup(contacts.mainMenu, Texts.inviteSent);
        List<Connection.Delivered> sent = Connection.getDelivered();
        // Exactly one message is sent, to the picked number, with the game's link as its text.
        assertEquals(1, sent.size());
        assertEquals("+442222222222", sent.get(0).address);
        assertEquals("http://wap.example/kitten", sent.get(0).text);
    }
}
