package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    private static boolean popupOpen(Screen form) {
        Object popup = Phone.get(form, "popup");
        return popup != null && !(Boolean) Phone.get(popup, "hidden");
    }

    /** Settings' New game with a game saved asks first: no stays in Settings, yes starts the new game. */
    @Test
    public void settingsNewGameAsksBeforeRestart() throws Exception {
        GameScreen game = Phone.start();
        java.lang.reflect.Field started = GameScreen.class.getDeclaredField("gameStarted");
        started.setAccessible(true);
        // A private static, set by reflection so that Settings' New game asks first.
        started.set(null, true); // as LOAD_GAME reads it from a saved game
        Phone.press(Phone.DOWN, 3); // Settings
        Phone.press(Phone.FIRE);
        Phone.waitFor(9);
        Screen form = (Screen) Phone.get(game, "settingsForm");
        // Six DOWNs from the first option reach New game.
        Phone.press(Phone.DOWN, 6); // New game
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(popupOpen(form));
        Phone.press(Phone.RIGHT_SOFT); // no
        assertFalse(popupOpen(form));
        assertEquals(9, game.state);
        // The first key opens the question again; the second answers yes.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT); // yes
        Phone.waitFor(16);
        // previousState must record Settings, not the main menu.
        assertEquals(9, game.previousState); // the game came from Settings
    }
}
