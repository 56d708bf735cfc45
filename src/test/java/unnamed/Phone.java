package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import phone.Midlet;

/**
 * Test harness: the real MIDlet started by MicroEmulator's headless device (RMS in memory) in this
 * JVM, so that tests read the game's statics. Keys go through MainCanvas as a user's presses do.
 */
public final class Phone {

    /**
     * The key codes are the characters '5', '2', '4', '6', '8', '*' and '#'; ZERO is '0'.
     */
    public static final int FIRE = 53, UP = 50, LEFT = 52, RIGHT = 54, DOWN = 56, STAR = 42, POUND = 35;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, ZERO = 48;

    private static GameScreen game;

    /** Starts the game once and waits for its main menu, answering the sound question with no. */
    public static synchronized GameScreen start() throws Exception {
        return start(false);
    }

    /** Starts the game once and waits for its main menu, answering the sound question with yes or no. */
    public static synchronized GameScreen start(boolean sound) throws Exception {
        // Runs once per JVM. Later calls and other test classes get the same game and its statics.
        if (game == null) {
            // The JAD is read from target, so it must be built first. About's version text comes
            // from it.
            Headless.main(new String[] {"--usesystemclassloader", "phone.Midlet",
                    "--propertiesjad", "target/cat-house-1.0.0.jad"});
            // engine is a private static of Midlet.
            Field f = Midlet.class.getDeclaredField("engine");
            f.setAccessible(true);
            game = (GameScreen) f.get(null);
            answerSoundQuestion(sound);
        }
        return game;
    }

    /** From "press any key" to the main menu: a key, then yes (left soft key) or no (right) to the sound question. */
    public static void answerSoundQuestion(boolean sound) {
        waitFor(7);
        press(FIRE);
        waitFor(8);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
    }

    /** A key pressed and released with a few frames between, as a thumb does. */
    public static void press(int code) {
        Midlet.canvas.keyPressed(code);
        // 150 ms after the press and after the release let the game loop see each key event
        // separately.
        pause(150);
        Midlet.canvas.keyReleased(code);
        pause(150);
    }

    public static void press(int code, int times) {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    /** Waits (20 s at most: a loaded machine can take that long to load) until the game's screen state is the given one. */
    public static void waitFor(int state) {
        long end = System.currentTimeMillis() + 20000;
        while (game.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("game state " + game.state + ", expected " + state);
            }
            pause(20);
        }
        // The extra 100 ms lets the new state's first frames run before the test acts.
        pause(100);
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of the game read by name (a static one when owner is a Class), for asserts. */
    public static Object get(Object owner, String name) {
        try {
            // A Class as owner means a static field, read with a null instance.
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Types into the native text entry form the game shows (TextInputForm, an LCDUI Form): sets its
     * TextField's string and fires its OK command through the form's own CommandListener.
     */
    public static void enterText(String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the game to show the form.
        while (!(Midlet.display.getCurrent() instanceof javax.microedition.lcdui.Form)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no text entry form shown");
            }
            pause(20);
        }
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) Midlet.display.getCurrent();
        ((javax.microedition.lcdui.TextField) form.get(0)).setString(text);
        // These methods are not public on Displayable, so reflection reaches them.
        java.lang.reflect.Method m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        java.lang.reflect.Method l = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
        l.setAccessible(true);
        for (Object c : (java.util.Vector<?>) m.invoke(form)) {
            // Only OK commands fire, so a Cancel on the form is never triggered.
            if (((javax.microedition.lcdui.Command) c).getCommandType() == javax.microedition.lcdui.Command.OK) {
                ((javax.microedition.lcdui.CommandListener) l.invoke(form)).commandAction((javax.microedition.lcdui.Command) c, form);
            }
        }
        pause(1000); // the game resumes and takes the text
    }

    /** The text of the popup shown over a Screen or an ItemList, or null when none is shown. */
    public static String popupText(Panel screen) throws Exception {
        Field p = screen.getClass().getDeclaredField("popup");
        p.setAccessible(true);
        FramedPanel panel = (FramedPanel) p.get(screen);
        // A hidden popup counts as none.
        if (panel == null || panel.hidden) {
            return null;
        }
        Field t = FramedPanel.class.getDeclaredField("title");
        t.setAccessible(true);
        return t.get(panel).toString();
    }

    /** The game's text with the given id. */
    public static String text(int id) {
        // Goes through WrappedText so the string compares equal to the popup's title.
        return new WrappedText(id, ResourceCache.font).toString();
    }

    /** Waits (10 s at most) until the popup over the screen shows the given text. */
    public static void waitForPopup(Panel screen, int textId) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!text(textId).equals(popupText(screen))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("popup " + popupText(screen) + ", expected " + text(textId));
            }
            pause(20);
        }
    }

    /** Waits (10 s at most) until a sub-screen's state is the given one. */
    public static void waitForState(StateScreen screen, int state) {
        long end = System.currentTimeMillis() + 10000;
        while (screen.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen state " + screen.state + ", expected " + state);
            }
            pause(20);
        }
        pause(100);
    }

    /** Chooses an item (0 = the first) of one of GameScreen's menus, named by its field, with DOWN and FIRE. */
    public static void choose(String menuField, int index) throws Exception {
        Field f = GameScreen.class.getDeclaredField(menuField);
        f.setAccessible(true);
        choose((ItemList) f.get(game), index);
    }

    /** Chooses an item (0 = the first) of a menu with DOWN and FIRE. */
    public static void choose(ItemList list, int index) throws Exception {
        Field s = ItemList.class.getDeclaredField("selectedIndex");
        s.setAccessible(true);
        while (s.getInt(list) != index) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * Closes the MIDlet as the phone does (pauseApp, then destroyApp: the game saves in onHide),
     * then the emulator starts a new MIDlet on the same in-memory RMS, up to its main menu.
     * One JVM: class statics keep their values; Midlet.running, cleared by the close, is set again.
     */
    public static synchronized GameScreen restart() throws Exception {
        Field thread = Midlet.class.getDeclaredField("gameThread");
        thread.setAccessible(true);
        Thread old = (Thread) thread.get(null);
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // The pause between pauseApp and destroyApp gives onHide time to save.
        access.pauseApp();
        pause(700);
        access.destroyApp(true);
        // Waits up to 5 s for the old game thread to end before a new MIDlet starts on the same
        // statics.
        old.join(5000);
        Midlet.running = true;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Field f = Midlet.class.getDeclaredField("engine");
        f.setAccessible(true);
        game = (GameScreen) f.get(null);
        // Up to 1500 x 20 ms = 30 s for the new start to reach "press any key" (7).
        for (int i = 0; i < 1500 && game.state != 7; i++) {
            pause(20);
        }
        answerSoundQuestion(false);
        return game;
    }
}
