package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest {

    @Test
    public void startsToMainMenu() throws Exception {
        GameScreen game = Phone.start();
        Phone.waitFor(8);
        assertEquals(8, game.state);
    }
}
