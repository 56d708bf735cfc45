/*
 * Drives a new game through the intro message and the naming step, then checks what the cat keeps.
 * Colour is cycled with RIGHT, the name is typed into the native text form, and gender is set with
 * one RIGHT. RoomTest's waits keep each key press in step with the room's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NamingTest {

    @Test
    public void newGameAsksNameColourGenderAndOpensRoom() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE); // new game
        RoomScreen room = RoomTest.room();
        RoomTest.waitRoom(room, 2); // intro
        Phone.press(Phone.RIGHT_SOFT);
        RoomTest.waitRoom(room, 1);
        assertEquals(Cat.STATE_NAMING, room.cat.state);
        // The 10-press bound makes a colour that never reaches index 2 fail at the assert below
        // instead of looping forever.
        for (int i = 0; i < 10 && room.cat.colorIndex != 2; i++) { // colour (a change reloads the sprite)
            Phone.press(Phone.RIGHT);
        }
        assertEquals(2, room.cat.colorIndex);
        // The sprite file's name carries the colour index, so this shows the colour change picked
        // another file, and the next line that the file was loaded.
        assertTrue(room.cat.getSpriteFile().indexOf("2") > 0);
        assertTrue(ResourceCache.getCached(room.cat.getSpriteFile()) != null);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT); // name field
        Phone.enterText("murka");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT); // gender
        Phone.press(Phone.FIRE); // OK
        RoomTest.waitRoom(room, 2); // welcome
        assertEquals("murka", room.cat.name);
        assertTrue(room.cat.female);
        assertEquals(Cat.STATE_IDLE, room.cat.state);
        Phone.press(Phone.RIGHT_SOFT);
        RoomTest.settle(room);
        // Phone.start only starts the game once, so this returns the running game and reads its
        // current state.
        assertEquals(16, Phone.start().state);
    }
}
