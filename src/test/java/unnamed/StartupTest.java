package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Midlet;

public class StartupTest {

    @Test
    public void startsToMainMenu() throws Exception {
        GameScreen game = Phone.start();
        Phone.waitFor(8);
        assertEquals(8, game.state);
    }

    /** The error screen: the left soft key opens its text in the phone's text box, and the game runs on. */
    @Test
    public void errorTextOpensInTextBox() throws Exception {
        GameScreen game = Phone.start();
        Phone.waitFor(8);
        game.handleError(new Exception("test"));
        Phone.waitFor(17);
        Phone.press(Phone.LEFT_SOFT);
        // Closes the text box with empty text; the game must keep running on the error screen.
        Phone.enterText("");
        assertTrue(Midlet.running);
        assertEquals(17, game.state);
        // Restarts so later tests do not begin on the error screen.
        Phone.restart();
    }
}
