package unnamed;

import java.lang.reflect.Field;

import phone.Midlet;

/** Shared by the mini-game tests: to an actor's menu, reading private fields. */
final class MiniGameKeys {

    /** Moves the room's cursor onto the actor with keys and opens its menu. */
    static Actor openMenu(RoomScreen room, int kind) {
        Actor a = room.findItem((byte) kind);
        // Aims at the centre of the actor's box.
        int x = (a.left + a.right) / 2, y = (a.top + a.bottom) / 2;
        // Up to 20 rounds. Within 16 px on both axes counts as arrived; x is matched before y.
        for (int i = 0; i < 20 && (Math.abs(room.playerX - x) > 16 || Math.abs(room.playerY - y) > 16); i++) {
            if (room.state == 2) {
                Phone.press(Phone.RIGHT_SOFT); // a message the cat queued meanwhile
            } else if (Math.abs(room.playerX - x) > 16) {
                hold(room.playerX < x ? Phone.RIGHT : Phone.LEFT, room, x, true);
            } else {
                hold(room.playerY < y ? Phone.DOWN : Phone.UP, room, y, false);
            }
        }
        Phone.press(Phone.FIRE);
        wait(room, 6);
        return a;
    }

    private static void hold(int key, RoomScreen room, int to, boolean horizontal) {
        int sign = Integer.signum(to - (horizontal ? room.playerX : room.playerY));
        Midlet.canvas.keyPressed(key);
        long end = System.currentTimeMillis() + 10000;
        // sign makes the check work from either side. The key is released 8 px short, inside the
        // 16 px goal. The 10 s cap stops a blocked walk.
        while (sign * (to - (horizontal ? room.playerX : room.playerY)) > 8 && System.currentTimeMillis() < end) {
            Phone.pause(5);
        }
        Midlet.canvas.keyReleased(key);
        // Lets the movement settle before the next position is read.
        Phone.pause(150);
    }

    /**
     * Waits (60 s at most: room for a whole computer turn, a long cascade played on the copy and then
     * replayed, on a loaded machine) for the screen's state, closing the games' tips on the way.
     */
    static void wait(StateScreen s, int state) {
        long end = System.currentTimeMillis() + 60000;
        while (s.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + s.state + ", expected " + state + " (tip " + Game.overlayVisible + ")");
            }
            // FIRE closes the tip, which would otherwise hold the state change.
            if (Game.overlayVisible) {
                Phone.press(Phone.FIRE);
            }
            Phone.pause(20);
        }
    }

    static Object get(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
