package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Midlet;

public class ExitTest {

    /** Exit asks first: no returns to the menu and the game runs on; yes saves and quits. */
    @Test
    public void exitAsksThenQuits() throws Exception {
        GameScreen game = Phone.start();
        Phone.press(Phone.RIGHT_SOFT); // Exit
        Phone.press(Phone.RIGHT_SOFT); // no
        Phone.press(Phone.DOWN);
        assertTrue(Midlet.running);
        // Index 1 after one DOWN shows the menu took the key once the question closed.
        assertTrue((Integer) Phone.get(Phone.get(game, "mainMenu"), "selectedIndex") == 1); // the menu takes keys again
        Phone.press(Phone.RIGHT_SOFT); // Exit
        Phone.press(Phone.LEFT_SOFT); // yes
        // Gives the save and quit time to finish before the check.
        Phone.pause(300);
        assertFalse(Midlet.running);
    }
}
