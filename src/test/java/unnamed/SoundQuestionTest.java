package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundQuestionTest {

    /** Start-up: logos, splash, loading, "press any key", then yes to the sound question turns sound and music on. */
    @Test
    public void yesTurnsSoundAndMusicOn() throws Exception {
        // The true argument answers yes to the sound question.
        Phone.start(true);
        Phone.waitFor(8);
        // Checked once the main menu, state 8, is reached.
        assertTrue(Config.soundOn && Config.musicOn);
    }
}
