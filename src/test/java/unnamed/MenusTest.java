package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import phone.Midlet;

/** The main menu and its pages, driven by keys; each test starts and ends on the main menu. */
public class MenusTest {

    private GameScreen game;

    @Before
    public void toMainMenu() throws Exception {
        game = Phone.start();
        Phone.waitFor(8);
    }

    private static int selected(ItemList menu) {
        // Maps the selected row to its command id. Tests compare commands, not positions, so
        // reordering the menu does not break them.
        return ((int[]) Phone.get(menu, "itemIds"))[(Integer) Phone.get(menu, "selectedIndex")];
    }

    /** Scrolls with DOWN to the item that issues the command, then presses fire. */
    private static void choose(ItemList menu, int command) {
        // At most 10 presses. If the command is never found, FIRE goes to whatever is selected.
        for (int i = 0; i < 10 && selected(menu) != command; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    private ItemList menu(String name) {
        return (ItemList) Phone.get(game, name);
    }

    /** All seven items are reached by scrolling either way, the selected one always in view, wrapping at both ends. */
    @Test
    public void mainMenuScrollsToEveryItem() {
        ItemList menu = menu("mainMenu");
        // Listed in menu order, so index at maps to its command.
        int[] commands = {3, 4, 5, 6, 7, 9, 10}; // New game, Shop, Rating, Settings, Help, Info, Exit
        int at = (Integer) Phone.get(menu, "selectedIndex");
        for (int step = 0; step < 16; step++) {
            Phone.press(step < 8 ? Phone.DOWN : Phone.UP);
            // UP adds 6, which is -1 mod 7 kept non-negative. Eight DOWNs wrap past the last item
            // once, then eight UPs wrap back past the first.
            at = (at + (step < 8 ? 1 : 6)) % 7;
            assertEquals(commands[at], selected(menu));
            int top = (Integer) Phone.get(menu, "scrollTop");
            int shown = (Integer) Phone.get(menu, "visibleCount");
            // The window top..top+shown must hold the selection and never reach past the 7 items.
            assertTrue("item " + at + " out of view " + top + "+" + shown, top <= at && at < top + shown && top + shown <= 7);
        }
    }

    /** Help shows its text, which DOWN scrolls; Back returns to the menu. */
    @Test
    public void helpScrollsAndGoesBack() {
        choose(menu("mainMenu"), 7);
        Phone.waitFor(13);
        Screen help = (Screen) Phone.get(game, "helpPanel");
        Phone.press(Phone.DOWN, 2);
        // Two DOWNs must move the text; scrollY above 0 proves it scrolled.
        assertTrue((Integer) Phone.get(help, "scrollY") > 0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(8);
    }

    /** Help's first medal line, "&0 Your cat lives": the text starts beside the medal, not over it. */
    @Test
    public void helpDrawsTheTextBesideTheMedal() {
        Sprite medal = RatingScreen.medalImage.copy();
        WrappedText help = new WrappedText(Texts.helpText, medal, ResourceCache.font);
        Image line = Image.createImage(16, 16);
        help.drawLines(line.getGraphics(), 0, 0, 1, 1, 1);
        int[] px = new int[16];
        line.getRGB(px, 0, 16, 0, medal.offsetY + 8, 16, 1); // across the middle of the medal
        for (int i = 0; i < px.length; i++) {
            // One colour must fill the whole row across the medal's middle; any glyph pixel there
            // breaks it.
            assertEquals(0xF0C020, px[i] & 0xFFFFFF);
        }
    }

    /** Help's medal line is measured as it is drawn, the medal and its text ("&0" is no two glyphs), for its centring. */
    @Test
    public void helpMeasuresTheMedalLineAsDrawn() {
        WrappedText help = new WrappedText(Texts.helpText, RatingScreen.medalImage, ResourceCache.font);
        short[] line = ((short[][]) Phone.get(help, "lines"))[1];
        short[] chars = (short[]) Phone.get(help, "chars");
        // Expected width: 16 for the medal, plus the run that starts after the two marker chars
        // "&0" (line[0] + 2).
        assertEquals(16 + ResourceCache.font.measureRun(chars, line[0] + 2, line[1]), help.getLineWidth(1)); // medal, text
    }

    /** Info: Credits, Rules (its left soft key asks the phone for the bonus page and stays), Contacts, About with the JAD's version. */
    @Test
    public void infoPages() {
        choose(menu("mainMenu"), 9);
        Phone.waitFor(10);
        // Pairs of {command, screen state}: Credits 18 -> 14, Rules 19 -> 12, Contacts 21 -> 11,
        // About 22 -> 15.
        int[][] pages = {{18, 14}, {19, 12}, {21, 11}, {22, 15}};
        for (int i = 0; i < pages.length; i++) {
            choose(menu("infoMenu"), pages[i][0]);
            Phone.waitFor(pages[i][1]);
            if (pages[i][1] == 12) {
                Phone.press(Phone.LEFT_SOFT); // the bonus link: the headless phone declines to quit
                Phone.waitFor(10);
                assertTrue(Midlet.running);
                continue;
            }
            if (pages[i][1] == 15) {
                WrappedText about = ((Widget[]) Phone.get(Phone.get(game, "aboutPanel"), "widgets"))[0].content;
                assertTrue(about.toString(), about.toString().startsWith("version 1.0.0"));
                assertEquals('^', ((short[]) Phone.get(about, "chars"))[14]); // the line break after the version
            }
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitFor(10);
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(8);
    }

    /** Settings: a tap on the left arrow of the focused Sound option steps back (the left arrow lights), like LEFT. */
    @Test
    public void settingsTapOnLeftArrowStepsBack() throws Exception {
        choose(menu("mainMenu"), 6);
        Phone.waitFor(9);
        // Six UPs from the default focus reach Sound.
        Phone.press(Phone.UP, 6); // focus on Sound
        Screen form = (Screen) Phone.get(game, "settingsForm");
        OptionSelector sound = (OptionSelector) Phone.get(game, "soundToggle");
        // margin and titleHeight are not public, so they are called by reflection.
        java.lang.reflect.Method margin = Screen.class.getDeclaredMethod("margin");
        java.lang.reflect.Method title = Screen.class.getDeclaredMethod("titleHeight");
        margin.setAccessible(true);
        title.setAccessible(true);
        // Two pixels right of the centre lands inside the left arrow. The y offset of 2 keeps the
        // tap inside the option's row.
        int x = form.x + (Integer) margin.invoke(form) + sound.x + (sound.getWidth() >> 1) + 2; // the left arrow starts at the centre
        int y = form.y + (Integer) title.invoke(form) + sound.y + 2;
        Midlet.canvas.pointerPressed(x, y);
        Phone.pause(150);
        Midlet.canvas.pointerReleased(x, y);
        // Waits up to 200 x 5 ms = 1 s for either arrow. If the wrong arrow lights, the assert
        // below reports it instead of the wait running out.
        for (int i = 0; i < 200 && !(Boolean) Phone.get(sound, "prevHighlighted") && !(Boolean) Phone.get(sound, "nextHighlighted"); i++) {
            Phone.pause(5);
        }
        assertTrue((Boolean) Phone.get(sound, "prevHighlighted"));
        Phone.pause(300); // one change each 250 ms
        Phone.press(Phone.LEFT); // the sound as it was
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(8);
    }

    /**
     * Settings: each option flips its Config flag; Back saves to RMS "game"; the game's own start-up
     * (LOAD_GAME, same in-memory RMS) reads them back; the sound question's no then turns sound and music off.
     */
    @Test
    public void settingsSavedSurviveRestart() {
        choose(menu("mainMenu"), 6);
        Phone.waitFor(9);
        // Each RIGHT flips the focused option, and DOWN moves on to the next.
        for (int i = 0; i < 6; i++) { // sound, music, vibration, backlight, language, start mode
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.DOWN);
        }
        // Each flag is now the opposite of its value before the test. Language stays 0 because it
        // has only one choice.
        assertTrue(Config.soundOn && Config.musicOn && !Config.vibrationOn && Config.backlightOn && !Config.startInMenu);
        assertEquals(0, Config.languageIndex); // the only language
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(8);

        // a fresh start's values, then the start-up load path again
        Config.soundOn = Config.musicOn = Config.backlightOn = false;
        Config.vibrationOn = Config.startInMenu = true;
        Config.languageIndex = -1;
        // State 1 reruns the start-up load and ends at "press any key" (7).
        game.requestState(1);
        Phone.waitFor(7);
        assertTrue(Config.soundOn && Config.musicOn && !Config.vibrationOn && Config.backlightOn && !Config.startInMenu);
        assertEquals(0, Config.languageIndex);
        Phone.answerSoundQuestion(false);
        Phone.waitFor(8);
        // Answering no clears both sound and music.
        assertFalse(Config.soundOn || Config.musicOn);
    }
}
