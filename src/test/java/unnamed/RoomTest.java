/*
 * Runs the room screen with key presses from a new game that is started once for the class. Its
 * static helpers are shared with RoomSaveTest: newGame, waitRoom, settle, moveTo, openDecor and
 * balance. Private fields are read by reflection through get. Every test ends with settle, so the
 * next one starts with the room in state 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import phone.Midlet;

/** The cat's room: cursor and camera, pause, the phone's catalogue, the status window, the purse. */
public class RoomTest {

    /**
     * GameScreen.room is static, so no instance is passed.
     */
    static RoomScreen room() throws Exception {
        return (RoomScreen) get(GameScreen.class, null, "room");
    }

    /**
     * Reads a declared field, private ones included, of class c on o; o is null for a static
     * field.
     */
    static Object get(Class c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Main menu to the room: new game, intro message, naming with its defaults, welcome message. */
    static RoomScreen newGame() throws Exception {
        GameScreen game = Phone.start();
        // At most three FIRE presses, stopping as soon as the game reaches state 16.
        for (int i = 0; i < 3 && game.state != 16; i++) {
            Phone.press(Phone.FIRE);
        }
        RoomScreen room = room();
        // Message (state 2) closed with the right soft key, naming (state 1) confirmed with FIRE,
        // then the welcome message closed.
        waitRoom(room, 2);
        Phone.press(Phone.RIGHT_SOFT);
        waitRoom(room, 1);
        Phone.press(Phone.FIRE);
        waitRoom(room, 2);
        Phone.press(Phone.RIGHT_SOFT);
        settle(room);
        return room;
    }

    static void waitRoom(RoomScreen room, int state) {
        // Waits up to 750 x 20 ms = 15 s, asserts the state, then pauses 100 ms more before any
        // key is sent.
        for (int i = 0; i < 750 && room.state != state; i++) {
            Phone.pause(20);
        }
        assertEquals("room state", state, room.state);
        Phone.pause(100);
    }

    /** Back in the room: confirms the messages the cat or the room queued meanwhile. */
    static void settle(RoomScreen room) {
        // Up to 10 rounds of 300 ms, each closing a message (state 2) with the right soft key,
        // then a firm wait for state 4.
        for (int i = 0; i < 10 && room.state != 4; i++) {
            Phone.pause(300);
            if (room.state == 2) {
                Phone.press(Phone.RIGHT_SOFT);
            }
        }
        waitRoom(room, 4);
    }

    /** Holds 2/4/6/8 until the room cursor is inside the box (x0..x1, y0..y1). */
    static void moveTo(RoomScreen room, int x0, int x1, int y0, int y1) {
        for (int n = 0; n < 20; n++) {
            // Handles x before y, one key per round. With the cursor at x 100 and a box of
            // 200..240, RIGHT is held.
            int key = room.playerX < x0 ? Phone.RIGHT : room.playerX > x1 ? Phone.LEFT
                    : room.playerY < y0 ? Phone.DOWN : room.playerY > y1 ? Phone.UP : 0;
            if (key == 0) {
                return;
            }
            // An open message would take the key, so it is closed first.
            if (room.state == 2) {
                settle(room);
            }
            // The key is held rather than tapped. It is released once that edge is passed, or
            // after 500 x 5 ms. After 20 rounds outside the box the test fails and reports the
            // cursor.
            Midlet.canvas.keyPressed(key);
            for (int t = 0; t < 500 && (key == Phone.RIGHT ? room.playerX < x0 : key == Phone.LEFT ? room.playerX > x1
                    : key == Phone.DOWN ? room.playerY < y0 : room.playerY > y1); t++) {
                Phone.pause(5);
            }
            Midlet.canvas.keyReleased(key);
            Phone.pause(100);
        }
        throw new AssertionError("cursor " + room.playerX + "," + room.playerY);
    }

    /** Cursor on the phone, star, star on the first ring option: the decor catalogue. */
    static Actor openDecor(RoomScreen room) throws Exception {
        Actor phone = room.findItem((byte) 11);
        // The box is shrunk by 8 px on each side so the cursor lands well inside the phone.
        moveTo(room, phone.left + 8, phone.right - 8, phone.top + 8, phone.bottom - 8);
        Phone.press(Phone.FIRE);
        waitRoom(room, 6);
        Phone.press(Phone.FIRE);
        assertTrue(phone.buildList.size > 0);
        return phone;
    }

    static int balance() throws Exception {
        return ((Integer) get(PurseScreen.class, ResourceCache.purse, "balance")).intValue();
    }

    @BeforeClass
    public static void enterRoom() throws Exception {
        newGame();
    }

    @Test
    public void cursorScrollsCameraToGardenAndPauseResumes() throws Exception {
        RoomScreen room = room();
        // The far corner of the map: tiles 74..75 across and 14..15 down, at 32 px a tile.
        moveTo(room, 74 * 32, 75 * 32, 14 * 32, 15 * 32);
        Phone.pause(300);
        // the view follows to the garden's end and stays inside the 75x15 map
        assertEquals(75 * 32 - room.camera.width, room.camera.x);
        assertEquals(15 * 32 - room.camera.height, room.camera.y);
        moveTo(room, 0, 0, 0, 0);
        Phone.pause(300);
        assertEquals(0, room.camera.x);
        assertEquals(0, room.camera.y);

        // POUND must bring the game to state 8, and FIRE from there brings it back to 16.
        GameScreen game = Phone.start();
        Phone.press(Phone.POUND);
        Phone.waitFor(8);
        Phone.press(Phone.FIRE); // Resume, the menu's first item
        Phone.waitFor(16);
        settle(room);
        assertEquals(16, game.state);
    }

    @Test
    public void catalogueItemAppearsInRoom() throws Exception {
        RoomScreen room = room();
        assertNull(room.findItem((byte) 12));
        int coins = balance();
        Actor phone = openDecor(room);
        // decor: hamster, then candle
        Phone.press(Phone.RIGHT);
        assertEquals(49, ((ItemPanel) phone.buildList.getObjectValues()[phone.selectedBuild]).item.type);
        Phone.press(Phone.FIRE);
        waitRoom(room, 2);
        Actor candle = room.findItem((byte) 12);
        assertNotNull(candle);
        // The candle costs 9 coins.
        assertEquals(coins - 9, balance());
        // the view centres on the new item; the first purchase brings messages 9 and 10
        assertTrue(room.playerX >= candle.left - 16 && room.playerX <= candle.right + 16);
        settle(room);
        // bought once: the catalogue no longer offers it
        openDecor(room);
        // Type 49 must be missing from every entry of the list shown again.
        for (int i = 0; i < phone.buildList.size; i++) {
            assertFalse(((ItemPanel) phone.buildList.getObjectValues()[i]).item.type == 49);
        }
        Phone.press(Phone.POUND);
        Phone.press(Phone.POUND);
        settle(room);
    }

    @Test
    public void purchaseWithoutEnoughCoinsOpensPurse() throws Exception {
        RoomScreen room = room();
        int items = room.items.size;
        int coins = balance();
        Actor phone = openDecor(room);
        // Entry 0 is type 54 and costs more than the balance. If the price were 120 and the
        // balance 9, the purse text would have to contain " 111 ".
        ItemPanel hamster = (ItemPanel) phone.buildList.getObjectValues()[0];
        assertEquals(54, hamster.item.type);
        assertTrue(hamster.item.price > coins);
        Phone.press(Phone.FIRE);
        PurseScreen purse = ResourceCache.purse;
        assertFalse(purse.visible);
        assertEquals(0, purse.state);
        // "missing <price - balance> coins"
        Label text = (Label) get(PurseScreen.class, purse, "introText");
        assertTrue(text.content.toString(), text.content.toString().indexOf(" " + (hamster.item.price - coins) + " ") > 0);
        assertEquals(items, room.items.size);
        assertEquals(coins, balance());
        Phone.press(Phone.RIGHT_SOFT); // cancel
        // After cancelling, the purse is shown and the room is still in state 6, with nothing
        // bought or paid.
        assertTrue(purse.visible);
        assertEquals(6, room.state);
        Phone.press(Phone.POUND);
        Phone.press(Phone.POUND);
        settle(room);
    }

    @Test
    public void statusWindowShowsNeedsAndAge() throws Exception {
        RoomScreen room = room();
        // Moves the birth time three days back, so the age label must show 3.
        room.cat.birthTime -= 3L * 24 * 60 * 60 * 1000;
        Actor sticker = room.findItem((byte) 40);
        moveTo(room, sticker.left + 4, sticker.right - 4, sticker.top + 4, sticker.bottom - 4);
        Phone.press(Phone.FIRE);
        // State 15 is the status window, opened with FIRE on the sticker (kind 40).
        waitRoom(room, 15);
        int[] s = room.cat.unitStats.stats;
        assertEquals(room.cat.satiety, get(SliderItem.class, get(RoomScreen.class, room, "satietyLabel"), "percent"));
        assertEquals(s[12] / 10000, get(SliderItem.class, get(RoomScreen.class, room, "healthLabel"), "percent"));
        assertEquals(room.cat.cleanliness, get(SliderItem.class, get(RoomScreen.class, room, "cleanLabel"), "percent"));
        // Mood is 100 - (s[5] + s[14]) / 20000, so 300000 and 100000 give 80. Health is s[12] /
        // 10000, so 750000 gives 75.
        assertEquals(100 - (s[5] + s[14]) / 20000, get(SliderItem.class, get(RoomScreen.class, room, "moodLabel"), "percent"));
        String age = ((Label) get(RoomScreen.class, room, "ageLabel")).content.toString();
        assertTrue(age, age.indexOf(" 3 ") > 0);
        Phone.press(Phone.LEFT_SOFT);
        settle(room);
    }
}
