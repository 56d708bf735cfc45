/*
 * Plays one bubble-shooter game across four tests that must run in name order, because the static
 * room, game and board set up in a are reused by b and d. Each test drives the game with simulated
 * key presses and waits for game states. It then reads private fields through reflection to check
 * the board, the score, the rewards and the computer's replayed move.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The bubble shooter (BallGame) from the fridge's menu; the methods run in name order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BallShooterTest {

    private static RoomScreen room;
    private static BallGame game;
    private static GameBoard b;

    /**
     * Counts the non-empty cells of the 9-column, 10-row grid, where 0 marks an empty cell.
     */
    private static int balls(GameBoard board) {
        int n = 0;
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 10; r++) {
                n += board.balls[c][r] != 0 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void a_shotPopsItsColourTheTrophyComesAndTheComputerAnswers() throws Exception {
        room = RoomTest.newGame();
        MiniGameKeys.openMenu(room, 19);
        Phone.press(Phone.FIRE); // New game
        game = room.ballGame;
        MiniGameKeys.wait(game, Game.STATE_PLAYING);
        b = (GameBoard) MiniGameKeys.get(game, BallGame.class, "board");
        // Rows 0 and 1 across 9 columns give 18 balls; the fired ball joins them to make the 19
        // that score 190.
        for (int c = 0; c < 9; c++) { // two top rows of colour 1, the cannon loaded with 1
            for (int r = 0; r < 10; r++) {
                b.balls[c][r] = (byte) (r < 2 ? 1 : 0);
            }
        }
        b.nextBall = 1;
        // Room item count taken before the shot, so the trophy can be found at this index
        // afterwards.
        int items = room.items.size;
        Phone.press(Phone.LEFT); // aim
        assertTrue(b.angle > 90);
        Phone.press(Phone.FIRE);
        MiniGameKeys.wait(game, Game.STATE_AIMING);
        assertEquals(190, b.score); // 19 balls x 10
        assertEquals(0, balls(b));
        assertTrue(RoomScreen.rewardGiven[3]); // a group of 10 or more: the trophy
        assertEquals(items + 1, room.items.size);
        assertEquals(56, ((Actor) room.items.getObjectValues()[items]).kind);
        MiniGameKeys.wait(game, Game.STATE_REPLAY);
        MiniGameKeys.wait(game, Game.STATE_OWN_TURN);
        assertEquals(1, balls(b)); // the computer's ball, replayed from the recording
        // After the replay, the live board must match the checkpoint copy column by column.
        GameBoard copy = (GameBoard) MiniGameKeys.get(game, BallGame.class, "checkpoint");
        for (int c = 0; c < 9; c++) {
            assertArrayEquals(copy.balls[c], b.balls[c]);
        }
    }

    @Test
    public void b_leaveUnlockWithCoinsAndContinueTheSavedBoard() throws Exception {
        MiniGameKeys.wait(game, Game.STATE_PLAYING);
        // Snapshot taken before leaving; the live arrays are zeroed below, so equality after
        // Continue shows the board came back from the saved state.
        byte[][] saved = new byte[9][];
        for (int c = 0; c < 9; c++) {
            saved[c] = (byte[]) b.balls[c].clone();
        }
        Phone.press(Phone.RIGHT_SOFT); // pause menu
        MiniGameKeys.wait(game, Game.STATE_QUERY);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // exit
        MiniGameKeys.wait(room, 4);
        assertTrue(game.visited);
        MiniGameKeys.openMenu(room, 19);
        Phone.press(Phone.FIRE); // Unlock
        Phone.press(Phone.FIRE); // yes: 89 coins
        assertFalse(game.locked);
        for (int c = 0; c < 9; c++) {
            java.util.Arrays.fill(b.balls[c], (byte) 0);
        }
        Phone.press(Phone.FIRE); // Continue
        MiniGameKeys.wait(game, Game.STATE_OWN_TURN);
        assertEquals(190, b.score);
        for (int c = 0; c < 9; c++) {
            assertArrayEquals(saved[c], b.balls[c]);
        }
    }

    @Test
    public void c_theShotMovesAlongItsAngle() {
        // A tolerance of 35 on the 4096 scale is under 0.9 percent of the full range.
        for (int angle = 15; angle <= 165; angle++) { // the aim's range, turned into radians as moveShot does
            int a = FixedMath.multiply(FixedMath.fromInt(angle), FixedMath.degree);
            assertEquals(Math.cos(a / 4096.0) * 4096, FixedMath.cos(a), 35); // half a degree
            assertEquals(Math.sin(a / 4096.0) * 4096, FixedMath.sin(a), 35);
        }
    }

    @Test
    public void d_aShotWithNoFreeSlotEndsTheGame() throws Exception {
        MiniGameKeys.wait(game, Game.STATE_PLAYING);
        for (int c = 0; c < 9; c++) { // a full board
            for (int r = 0; r < 10; r++) {
                // Colours 2 and 3 alternate, so no ball shares a colour with the one above, below
                // or beside it, and the loaded colour 1 matches none of them.
                b.balls[c][r] = (byte) (2 + (c + r) % 2);
            }
        }
        b.nextBall = 1;
        Phone.press(Phone.FIRE);
        MiniGameKeys.wait(game, Game.STATE_FINISHED);
    }
}
