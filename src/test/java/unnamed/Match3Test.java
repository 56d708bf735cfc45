package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The match-3 (Match3Game) from the snowball's menu; the methods run in name order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Match3Test {

    private static RoomScreen room;
    private static Match3Game game;
    private static BoardState b;

    /** A board without runs where swapping (0,0) with (1,0) makes a row of three 1s at (1..3,0). */
    private static void seed() {
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // Along a row the kinds step by 1 mod 5, down a column by 2, so no two neighbours
                // match and no run exists at the start.
                b.cellKinds[c][r] = (byte) ((c + 2 * r) % 5);
                b.cellFrost[c][r] = 0;
            }
        }
        // Row 0 becomes 1,3,1,1. Swapping the first two cells gives 3,1,1,1, the only run. Frost
        // is cleared above so every cell can move.
        b.cellKinds[0][0] = 1;
        b.cellKinds[1][0] = 3;
        b.cellKinds[2][0] = 1;
        b.cellKinds[3][0] = 1;
        b.cursorColTile = 0;
        b.cursorRowTile = 0;
    }

    private static void swap() {
        seed();
        for (int i = 0; i < 20 && b.pickedCol != 0; i++) { // picks (0,0) once the board takes input
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_swapMakesThreeAndTheComputerAnswers() throws Exception {
        room = RoomTest.newGame();
        MiniGameKeys.openMenu(room, 10);
        Phone.press(Phone.FIRE); // New game
        game = room.match3Game;
        MiniGameKeys.wait(game, Game.STATE_PLAYING);
        b = (BoardState) MiniGameKeys.get(game, Match3Game.class, "gameState");
        // the cascades' refills are random (and the confetti's painting draws from the same Random, so a seed
        // doesn't fix them): for this turn the first level's score is out of reach, else a long cascade would
        // level up and, the game being locked, open the unlock offer that b checks
        int[] firstLevel = ((int[][]) MiniGameKeys.get(null, Match3Game.class, "levelTable"))[0];
        int levelScore = firstLevel[7];
        firstLevel[7] = Integer.MAX_VALUE;
        swap();
        MiniGameKeys.wait(game, Game.STATE_AIMING);
        assertTrue(b.hostScore >= 9); // 3 gems x run of 3, and any cascade
        MiniGameKeys.wait(game, Game.STATE_REPLAY);
        MiniGameKeys.wait(game, Game.STATE_OWN_TURN);
        // Restored before b, which needs the real threshold to reach level two.
        firstLevel[7] = levelScore;
        assertTrue(b.guestScore > 0);
        // the computer's move, played on the copy, was replayed on the board from the recording
        BoardState copy = (BoardState) MiniGameKeys.get(game, Match3Game.class, "demoState");
        for (int c = 0; c < 8; c++) {
            assertArrayEquals(copy.cellKinds[c], b.cellKinds[c]);
        }
    }

    @Test
    public void b_levelTwoWhileLockedOffersTheUnlockAndContinueResumes() throws Exception {
        MiniGameKeys.wait(game, Game.STATE_PLAYING);
        // 195 plus the swap's 9 or more points passes 200.
        b.hostScore = 195;
        swap();
        MiniGameKeys.wait(room, 6); // back in the room with the snowball's offer
        assertEquals(1, b.levelIndex);
        assertTrue(game.locked);
        Phone.press(Phone.FIRE); // yes: 64 coins
        assertFalse(game.locked);
        Phone.press(Phone.FIRE); // Continue
        MiniGameKeys.wait(game, Game.STATE_PLAYING);
        assertEquals(1, b.levelIndex);
        assertTrue(b.hostScore > 200);
    }

    @Test
    public void c_reachingTheLastLevelGivesTheMedal() throws Exception {
        MiniGameKeys.wait(game, Game.STATE_PLAYING);
        assertFalse(RatingScreen.hasMedal(2));
        // From index 13, the swap's 9 or more points carry 11995 into index 14, the last level,
        // which must award medal 2.
        b.levelIndex = 13;
        b.hostScore = 11995;
        swap();
        MiniGameKeys.wait(game, Game.STATE_AIMING);
        assertEquals(14, b.levelIndex);
        assertTrue(RatingScreen.hasMedal(2));
    }

    @Test
    public void d_anOpponentsTurnThatTimedOutIsReplayed() throws Exception {
        MiniGameKeys.wait(game, Game.STATE_PLAYING);
        game.loadState(new byte[] {0, 0, 0, 2, 0, 0, 0, 1, 0}); // its recorded moves: the one 0 of a turn whose time ran out
        game.requestState(Game.STATE_REPLAY);
        MiniGameKeys.wait(game, Game.STATE_AIMING); // the turn passed on
    }
}
