package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The /res files as the started game reads them: the text table and a sprite definition. */
public class ResourcesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
        Phone.waitFor(8);
    }

    @Test
    public void textTableGivesTheMainMenuLabels() {
        assertEquals("Purse", ResourceCache.getText(Texts.purse).toString());
        // Raw text indexes are offsets from baseIndex.
        assertEquals("New game", ResourceCache.getText(ResourceCache.baseIndex + 61).toString());
    }

    @Test
    public void guiSpriteHasItsFrameSizesAndBusyAnimation() {
        Sprite gui = new Sprite("ingame_gui.bin");
        assertEquals(20, gui.getFrameHeight(21));   // soft-key bar
        assertEquals(8, gui.getFrameWidth(16));      // list row tile
        assertEquals(20, gui.getFrameHeight(16));
        Graphics g = Image.createImage(64, 64).getGraphics();
        gui.playAnimation(0, false);                 // busy icon: frames 52 52, 200 ms each
        gui.draw(g);
        // Right after starting, the first 200 ms frame is still showing.
        assertFalse(gui.isAnimationEnd());
        // 500 ms outlasts both frames (2 × 200 = 400 ms), so the animation must have ended.
        Phone.pause(500);
        gui.draw(g);
        assertTrue(gui.isAnimationEnd());
    }
}
