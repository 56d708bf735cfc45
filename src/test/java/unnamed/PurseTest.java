/*
 * Opens the Purse from the main menu and drives its offers with keys, checking the labels, the
 * balance field and the saved record. Whether a purchase succeeds depends on the delivering flag
 * of MicroEmulator's SMS Connection. The @After resets that flag and the list of delivered
 * messages, so one test's messages never reach the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Main menu -> Purse: the offers with their prices, buying coins by SMS, the free invite offer. */
public class PurseTest {

    static PurseScreen open() throws Exception {
        Phone.start();
        Phone.waitFor(8);
        Phone.choose("mainMenu", 1); // Purse
        PurseScreen purse = ResourceCache.purse;
        // State 1 is the same state that invite waits for after closing its popups.
        Phone.waitForState(purse, 1);
        return purse;
    }

    @After
    public void close() {
        // Delivering off makes a purchase fail, as the first test expects.
        Connection.setDelivering(false);
        Connection.clearDelivered();
    }

    static String label(PurseScreen purse, String field) {
        return ((Label) Phone.get(purse, field)).content.toString();
    }

    static int balance(PurseScreen purse) {
        return (Integer) Phone.get(purse, "balance");
    }

    /** The balance in the saved game (after SmsSender's two ints). */
    static int savedBalance() throws Exception {
        RecordStore store = RecordStore.openRecordStore("game", false);
        // The first record of the "game" store is read through XorInputStream with Config.resKey,
        // so it must be decoded the same way.
        DataInputStream in = new DataInputStream(new XorInputStream(new ByteArrayInputStream(store.getRecord(1)), Config.resKey));
        store.closeRecordStore();
        in.skipBytes(8);
        return in.readInt();
    }

    @Test
    public void offersShowWithPricesAndBuyingIsUnpaid() throws Exception {
        PurseScreen purse = open();
        // There are four offers, so four RIGHT presses wrap the selection back to index 0, which
        // is checked below.
        String[] prices = {"+100 coins *", "+220 coins *", "+360 coins *", "+10 coins"};
        String[] texts = {"* 1.00 eur", "* 2.00 eur", "* 3.00 eur", Phone.text(Texts.inviteInfo).toLowerCase()};
        for (int i = 0; i < 4; i++) {
            assertEquals(i, purse.choiceList.getSelectedIndex());
            assertEquals(prices[i], label(purse, "priceText"));
            assertEquals(texts[i], label(purse, "descriptionText"));
            Phone.press(Phone.RIGHT);
        }
        assertEquals(0, purse.choiceList.getSelectedIndex());
        Phone.press(Phone.LEFT_SOFT); // Buy
        // With delivering off, Buy ends in the failure popup and the balance stays at 100.
        Phone.waitForPopup(purse.menu, Texts.purchaseFailed);
        assertEquals(100, balance(purse));
        Phone.press(Phone.LEFT_SOFT); // OK
        assertTrue(purse.visible);
    }

    @Test
    public void deliveredPurchaseAddsCoinsAndSavesThem() throws Exception {
        PurseScreen purse = open();
        Connection.setDelivering(true);
        Phone.press(Phone.RIGHT); // the second offer
        Phone.press(Phone.LEFT_SOFT); // Buy
        Phone.waitForPopup(purse.menu, Texts.purchaseDone);
        assertEquals("2222: KITTEN 2", Connection.getDelivered().get(0).toString());
        assertEquals(100 + 220, balance(purse));
        // The coins are written to the record store right away, not only when the game closes.
        assertEquals(100 + 220, savedBalance());
        Phone.press(Phone.LEFT_SOFT); // OK
        Phone.press(Phone.RIGHT_SOFT); // Back
        assertTrue(purse.visible);
    }

    /** Chooses the free invite offer and sends the link to the number; true if coins were given. */
    static boolean invite(PurseScreen purse, String number) throws Exception {
        // Index 3 is the invite offer, the last of the four.
        while (purse.choiceList.getSelectedIndex() != 3) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.LEFT_SOFT); // Buy
        Phone.waitForState(purse, 2);
        ContactScreen contacts = (ContactScreen) Phone.get(purse, "contactScreen");
        Phone.press(Phone.UP, 3);
        Phone.press(Phone.LEFT_SOFT); // the number field
        Phone.enterText(number);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.LEFT_SOFT); // Send
        Phone.waitForPopup(contacts.mainMenu, Texts.inviteSent);
        Phone.press(Phone.LEFT_SOFT); // OK
        Phone.waitForState(purse, 1);
        // Only a paid invite leaves the purchase-done popup over the menu, so OK is pressed only
        // in that case.
        boolean paid = Phone.text(Texts.purchaseDone).equals(Phone.popupText(purse.menu));
        if (paid) {
            Phone.press(Phone.LEFT_SOFT); // OK
        }
        return paid;
    }

    @Test
    public void inviteGivesTenCoinsForNewNumbersUpToThree() throws Exception {
        PurseScreen purse = open();
        Connection.setDelivering(true);
        int before = balance(purse);
        assertTrue(invite(purse, "+111"));
        // A number that was already invited gives no coins, though the message is still sent.
        assertEquals(false, invite(purse, "+111"));
        assertTrue(invite(purse, "+222"));
        assertTrue(invite(purse, "+333"));
        assertEquals(before + 30, balance(purse));
        // Four messages in all: 3 paid invites plus the repeat to +111.
        assertEquals(4, Connection.getDelivered().size());
        // After three paid invites the invite offer is gone, so three RIGHT presses go round the
        // three remaining offers back to 0.
        Phone.press(Phone.RIGHT, 3); // three offers left: back to the first
        assertEquals(0, purse.choiceList.getSelectedIndex());
    }
}
