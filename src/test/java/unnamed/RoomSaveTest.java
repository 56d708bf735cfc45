/*
 * Buys the candle, which queues messages 9 and 10, then changes the stock and stat 0 directly.
 * After a restart and Resume, it checks that the loaded room is a new object that holds the same
 * items, stock, cat name, stat and event flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The room is saved (GameScreen.saveSettings -> RoomScreen.save) and read back by a new MIDlet. */
public class RoomSaveTest {

    @Test
    public void roomComesBackAfterRestart() throws Exception {
        RoomScreen room = RoomTest.newGame();
        Actor phone = RoomTest.openDecor(room);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE); // candle: messages 9 and 10 queued
        RoomTest.waitRoom(room, 2);
        // Added outside any frame gap. Before the restart the stock holds this single entry, and
        // after loading it counts 4 of type 3.
        room.inventory.putObjectValue(room.inventory.getFreeKey(), UnitStats.create((byte) 3, room));
        room.cat.unitStats.stats[0] = 123456;
        int items = room.items.size;

        Phone.restart();
        Phone.press(Phone.FIRE); // Resume
        RoomScreen loaded = RoomTest.room();
        assertTrue(loaded != room);
        RoomTest.waitRoom(loaded, 2); // the queued message comes back
        assertEquals(items, loaded.items.size);
        assertNotNull(loaded.findItem((byte) 12));
        assertEquals(1, loaded.inventory.size);
        assertEquals(4, loaded.countInventory((byte) 3));
        assertEquals("cat", loaded.cat.name);
        assertEquals(123456, loaded.cat.unitStats.stats[0]);
        assertTrue(loaded.eventFlags[9]);
    }
}
