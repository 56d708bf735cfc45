/*
 * Drives the room's care items through key presses on the running game and checks the room, cat
 * and stock fields they change. Before each test, enterRoom reads the room from GameScreen by
 * reflection, starts a new game if the game is still at the main menu, and closes any open
 * messages. Each edit to game data goes through hold, so it lands between two frames of the loop.
 * Items are either found in the room or placed with add, the cursor is set with pointAt, and then
 * keys are pressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import phone.Midlet;

/** The cat's care in the room: bowl, bath, tray and toilet, dirt, toys. */
public class RoomCareTest {

    /**
     * Read again before each test from GameScreen's static field, so each test sees the room the
     * game is running now.
     */
    private RoomScreen room;
    private Cat cat;

    /** A new game (default name, colour and gender) the first time, then the room with no message open. */
    @Before
    public void enterRoom() throws Exception {
        GameScreen game = Phone.start();
        Field f = GameScreen.class.getDeclaredField("room");
        f.setAccessible(true);
        room = (RoomScreen) f.get(null);
        // State 8 is where StartupTest waits for the main menu; only then does FIRE start the new
        // game and the wait for 16 bring up the room.
        if (game.state == 8) {
            Phone.press(Phone.FIRE);
            Phone.waitFor(16);
        }
        cat = room.cat;
        closeMessages();
        // Set inside hold so that no action left over from an earlier test is still running on the
        // cat.
        hold(() -> cat.setState(Cat.IDLE));
    }

    /** OK on the room's messages (first purchase, first food...) until the room runs again. */
    private void closeMessages() {
        long end = System.currentTimeMillis() + 10000;
        // Keeps pressing until the room is in state 4, event flag 1 is set and no item waits for
        // an action. State 1 takes FIRE and every other state the right soft key. After 10 s the
        // test fails instead of hanging.
        while (room.state != 4 || !room.eventFlags[1] || room.actionTarget != null) {
            assertTrue("room state " + room.state, System.currentTimeMillis() < end);
            Phone.press(room.state == 1 ? Phone.FIRE : Phone.RIGHT_SOFT);
        }
    }

    /** Runs the change between two frames of the game loop. */
    private static void hold(Runnable change) {
        // Pausing and then waiting 100 ms lets the frame in progress finish, so the loop never
        // sees a change that is only half made.
        Midlet.paused = true;
        Phone.pause(100);
        change.run();
        // Once ResourceCache.timestamp moves away from the value it had while paused, the loop has
        // run a frame after the change; the extra 50 ms gives that frame time to act on it.
        long frame = ResourceCache.timestamp;
        Midlet.paused = false;
        while (ResourceCache.timestamp == frame) {
            Phone.pause(10);
        }
        Phone.pause(50);
    }

    /** An item of the kind put into the room as the room and the cat put them (tile -1: its own place). */
    private Actor add(int kind, int tx, int ty) {
        // A one-slot array lets the lambda pass the new actor back out.
        Actor[] made = new Actor[1];
        hold(() -> {
            // The actor takes the room's bounds and style and runs applyState before it goes into
            // the items map under a free key, all within one gap between frames.
            made[0] = new Actor(room.x, room.y, room.width, room.height, room.styleId, (byte) kind, room, tx, ty);
            made[0].applyState();
            room.items.putObjectValue(room.items.getFreeKey(), made[0]);
        });
        return made[0];
    }

    /** The left tile of an item `width` tiles wide, `tiles` away from the cat (on its roomier side). */
    private int beside(int tiles, int width) {
        // Tile 37 picks the roomier side. With the cat at gridX 10, beside(4, 2) is 14. With the
        // cat at gridX 50 it is 50 - 4 - 2 = 44, so the item fills 44..45 and leaves a 4-tile gap
        // to the cat.
        return cat.gridX < 37 ? cat.gridX + tiles : cat.gridX - tiles - width;
    }

    /** The cursor on the item once the cat is not under it (there the key would pet the cat); the cat stays a moment. */
    private void pointAt(Actor item) {
        // The item's centre in pixels; >> 1 halves the sum.
        int x = (item.left + item.right) >> 1;
        int y = (item.top + item.bottom) >> 1;
        // Tiles are 32 px (<< 5). The cat's box runs from gridX to gridX+2 across and from gridY-1
        // to gridY+1 down. For a cat at gridX 10, x must be below 320 or above 384.
        waitUntil("the cat away from the item", 8000, () -> x < cat.gridX << 5 || x > (cat.gridX + 2) << 5
                || y > (cat.gridY + 1) << 5 || y < (cat.gridY - 1) << 5);
        // The cat is made idle in the same frame as the cursor moves, so it cannot walk back under
        // the item before the key press.
        hold(() -> {
            cat.setState(Cat.IDLE);
            room.playerX = x;
            room.playerY = y;
        });
    }

    /**
     * Polls every 50 ms and fails with the given text once ms milliseconds have passed.
     */
    private static void waitUntil(String what, long ms, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Phone.pause(50);
        }
    }

    /**
     * Compares by identity against the first size values, so an item taken out of the map is no
     * longer found.
     */
    private boolean inRoom(Actor item) {
        for (int i = 0; i < room.items.size; i++) {
            if (room.items.getObjectValues()[i] == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires at least one entry; the tests only look at value 0.
     */
    private static UnitStats first(MultiTypeMap inventory) {
        return (UnitStats) inventory.getObjectValues()[0];
    }

    @Test
    public void foodBoughtAtTheBowlIsEaten() {
        // Clears the bowls and the stock and raises stats 0 and 1, so that eating can be seen as a
        // drop in stat 0.
        hold(() -> {
            room.removeItems((byte) 24);
            room.inventory.size = 0;
            cat.unitStats.stats[0] = 850000;
            cat.unitStats.stats[1] = 800000;
        });
        Actor bowl = add(24, beside(4, 2), 12);
        int food = cat.unitStats.stats[0];
        int satiety = cat.satiety;
        pointAt(bowl);
        // The first FIRE opens the item's menu (state 6), the second fills the buy list, and the
        // third buys from it.
        Phone.press(Phone.FIRE);
        assertEquals(6, room.state);
        Phone.press(Phone.FIRE);
        assertTrue(bowl.buildList.size > 0);
        Phone.press(Phone.FIRE);
        waitUntil("food in the bowl", 2000, () -> bowl.inventory.size == 1);
        closeMessages();
        assertEquals(1, first(bowl.inventory).type);
        // After the purchase the room's stock counts 3 of type 1, starting from the emptied stock.
        assertEquals(3, room.countInventory((byte) 1));
        waitUntil("the cat eats", 12000, () -> bowl.inventory.size == 0);
        Phone.pause(200);
        assertTrue(cat.unitStats.stats[0] < food);
        assertTrue(cat.satiety > satiety);
    }

    @Test
    public void trayAndToiletRefilledOrBought() {
        // This is the room's own tray (kind 26). With its inventory emptied, FIRE makes it the
        // action target and the left soft key fills it.
        Actor tray = room.findItem((byte) 26);
        hold(() -> tray.inventory.size = 0);
        pointAt(tray);
        Phone.press(Phone.FIRE);
        assertEquals(tray, room.actionTarget);
        Phone.press(Phone.LEFT_SOFT);
        assertNull(room.actionTarget);
        assertEquals(79, first(tray.inventory).type);
        assertEquals(2, room.countInventory((byte) 79));
        assertTrue(!tray.sprite.isPaused());
        // While it is the action target again, FIRE alone refills it, which brings the stock of
        // type 79 down from 2 to 1.
        hold(() -> tray.inventory.size = 0);
        Phone.press(Phone.FIRE);
        assertEquals(79, first(tray.inventory).type);
        assertEquals(1, room.countInventory((byte) 79));

        Actor toilet = room.findItem((byte) 25);
        // Emptying the toilet (kind 25) brings kind 34 into the room within 200 ms; refilling it
        // with type 80 removes kind 34.
        hold(() -> toilet.inventory.size = 0);
        Phone.pause(200);
        assertTrue(room.findItem((byte) 34) != null);
        pointAt(toilet);
        Phone.press(Phone.FIRE);
        assertEquals(toilet, room.actionTarget);
        Phone.press(Phone.LEFT_SOFT);
        assertNull(room.actionTarget);
        assertEquals(80, first(toilet.inventory).type);
        assertNull(room.findItem((byte) 34));
    }

    @Test
    public void foodInStockReplacesTheBowlsFood() {
        Actor bowl = room.findItem((byte) 24);
        hold(() -> {
            // Stats 0 and 1 are set to zero, the bowl holds type 2 and the stock holds one type 1.
            // Three FIREs then prompt, and the left soft key swaps type 1 into the bowl.
            cat.unitStats.stats[0] = cat.unitStats.stats[1] = 0;
            bowl.inventory.size = 0;
            bowl.inventory.putObjectValue(bowl.inventory.getFreeKey(), UnitStats.create((byte) 2, room));
            room.inventory.size = 0;
            room.inventory.putObjectValue(room.inventory.getFreeKey(), UnitStats.create((byte) 1, room));
        });
        closeMessages();
        pointAt(bowl);
        Phone.press(Phone.FIRE, 3);
        assertTrue(bowl.prompted);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(4, room.state);
        assertEquals(1, bowl.inventory.size);
        assertEquals(1, first(bowl.inventory).type);
        assertEquals(3, room.countInventory((byte) 1));
    }

    @Test
    public void bathWithShampooCleansTheCat() {
        // With no bath and no shampoo, the first FIRE on the new bath opens a message (state 2).
        hold(() -> room.removeItems((byte) 28));
        Actor bath = add(28, beside(2, 6), 11);
        hold(() -> room.removeItems((byte) 38));
        pointAt(bath);
        Phone.press(Phone.FIRE);
        assertEquals("no shampoo: a message", 2, room.state);
        closeMessages();
        // Tile -1 lets the shampoo take its own place.
        Actor shampoo = add(38, -1, -1);
        hold(() -> {
            // Stat 13 starts at 300000; once the bath ends it reads 1000000.
            cat.unitStats.stats[0] = 400000;
            cat.unitStats.stats[13] = 300000;
            cat.setState(Cat.IDLE);
        });
        pointAt(bath);
        Phone.press(Phone.FIRE);
        assertEquals(Cat.BATHING, cat.state);
        assertEquals(4, shampoo.usesLeft);
        waitUntil("out of the bath", 15000, () -> cat.state != Cat.BATHING);
        Phone.pause(100);
        assertEquals(1000000, cat.unitStats.stats[13]);
        assertTrue(cat.cleanliness > 80);
    }

    @Test
    public void combAndSpray() {
        Actor comb = add(32, -1, -1);
        pointAt(comb);
        Phone.press(Phone.FIRE);
        assertTrue(room.holdingComb && !room.inputEnabled);
        // A plain write outside hold; fur keeps the value that the combing must raise.
        int fur = cat.unitStats.stats[13] = 300000;
        hold(() -> {
            cat.setState(Cat.IDLE);
            // Puts the cursor one tile to the right of the cat's tile, in pixels, so the next FIRE
            // reaches the cat.
            room.playerX = (cat.gridX + 1) << 5;
            room.playerY = cat.gridY << 5;
        });
        Phone.press(Phone.FIRE);
        assertEquals(Cat.STATE_ABOVE, cat.state);
        assertTrue(cat.unitStats.stats[13] > fur);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(!room.holdingComb && room.inputEnabled && room.state == 4);

        // One press uses the spray up: the cat turns TIPSY, kind 46 leaves the room, and happiness
        // goes up by one once the state ends.
        Actor spray = add(46, -1, -1);
        int happiness = cat.happiness;
        pointAt(spray);
        Phone.press(Phone.FIRE);
        assertEquals(Cat.TIPSY, cat.state);
        assertNull(room.findItem((byte) 46));
        waitUntil("tipsy no more", 8000, () -> cat.state != Cat.TIPSY);
        assertEquals(happiness + 1, cat.happiness);
    }

    @Test
    public void dirtCleaned() {
        int spot = 9;
        // Spot 9 is marked as used and dirt kind 29 sits on its tile, so cleaning that dirt must
        // free the spot.
        hold(() -> room.usedSpots[spot] = true);
        // The other three dirt kinds sit at different distances and rows, so a single FIRE reaches
        // each one.
        Actor[] dirt = {
            add(29, RoomScreen.FURNITURE_SPOTS[spot][0], RoomScreen.FURNITURE_SPOTS[spot][1]),
            add(36, beside(4, 2), 12), add(50, beside(7, 2), 13), add(55, beside(10, 1), 13)
        };
        for (Actor item : dirt) {
            pointAt(item);
            Phone.press(Phone.FIRE);
            assertTrue("kind " + item.kind, !inRoom(item));
        }
        assertTrue(!room.usedSpots[spot]);
    }

    @Test
    public void toyPickedUpAndDropped() {
        Actor ball = add(27, beside(5, 1), 13);
        pointAt(ball);
        Phone.press(Phone.FIRE);
        // Phase 1 is carrying the ball, and room input stays off while it lasts.
        assertTrue(ball.phase == 1 && !room.inputEnabled);
        // Moves the cursor up 64 px, two tiles, so the carried ball rises above row 12.
        room.playerY -= 64;
        Phone.press(cat.gridX < 37 ? Phone.RIGHT : Phone.LEFT, 4);
        int x = ball.tileX;
        assertTrue(ball.tileY < 12);
        Phone.press(Phone.FIRE);
        assertTrue(room.inputEnabled);
        // The dropped ball comes down straight: the same tileX, and row 12 or lower.
        waitUntil("the ball on the floor", 12000, () -> ball.phase == 0);
        assertTrue(ball.tileX == x && ball.tileY >= 12);
    }

    @Test
    public void musicMakesTheCatDance() {
        Actor player = add(51, -1, -1);
        pointAt(player);
        Phone.press(Phone.FIRE);
        waitUntil("dancing", 2000, () -> cat.state == Cat.DANCE_START);
        waitUntil("the next figure", 2000, () -> cat.state == Cat.DANCE_1);
        // Removing the player and stopping playback in the same frame leaves no music running for
        // later tests.
        hold(() -> {
            room.removeItem(player);
            ResourceCache.soundBank.stopPlayback();
            cat.setState(Cat.IDLE);
        });
    }

    @Test
    public void jeepRide() {
        Actor jeep = add(54, beside(4, 4), 13);
        int happiness = cat.happiness;
        pointAt(jeep);
        Phone.press(Phone.FIRE);
        assertEquals(Cat.RIDING, cat.state);
        waitUntil("in the jeep", 8000, () -> jeep.phase == 3);
        // skip most of the 17.5 s drive
        hold(() -> {
            jeep.inventory.size = 0;
            // The jeep keeps a single Long timestamp. Putting in one 16000 ms earlier leaves about
            // 1.5 s of the drive.
            jeep.inventory.putObjectValue(jeep.inventory.getFreeKey(), Long.valueOf(ResourceCache.timestamp - 16000));
        });
        // LANDING comes first, then happiness is up by one, and last the jeep leaves the room.
        waitUntil("out of the jeep", 5000, () -> cat.state == Cat.LANDING);
        waitUntil("landed", 5000, () -> cat.state != Cat.LANDING);
        assertEquals(happiness + 1, cat.happiness);
        waitUntil("the jeep drives off", 10000, () -> room.findItem((byte) 54) == null);
    }
}
