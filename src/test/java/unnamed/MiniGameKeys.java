package unnamed;

import java.lang.reflect.Field;

import phone.Midlet;

/** Shared by the mini-game tests: into the room past the naming screen, to an actor's menu, reading private fields. */
final class MiniGameKeys {

    static RoomScreen enterRoom() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE); // New game
        Phone.waitFor(16);
        RoomScreen room = (RoomScreen) get(null, GameScreen.class, "gameState");
        for (int i = 0; i < 40 && !(room.state == 4 && i > 6); i++) {
            if (room.state == 2) {
                Phone.press(Phone.RIGHT_SOFT); // the intro messages
            } else if (room.state == 1) {
                Phone.press(Phone.LEFT_SOFT); // the naming screen: defaults accepted
            } else {
                Phone.pause(300);
            }
        }
        return room;
    }

    /** Moves the room's cursor onto the actor with keys and opens its menu. */
    static Actor openMenu(RoomScreen room, int kind) {
        Actor a = room.findItem((byte) kind);
        int x = (a.left + a.right) / 2, y = (a.top + a.bottom) / 2;
        while (Math.abs(room.playerX - x) > 16) {
            hold(room.playerX < x ? Phone.RIGHT : Phone.LEFT, room, x, true);
        }
        while (Math.abs(room.playerY - y) > 16) {
            hold(room.playerY < y ? Phone.DOWN : Phone.UP, room, y, false);
        }
        Phone.press(Phone.FIRE);
        wait(room, 6);
        return a;
    }

    private static void hold(int key, RoomScreen room, int to, boolean horizontal) {
        int sign = Integer.signum(to - (horizontal ? room.playerX : room.playerY));
        Midlet.canvas.keyPressed(key);
        long end = System.currentTimeMillis() + 10000;
        while (sign * (to - (horizontal ? room.playerX : room.playerY)) > 8 && System.currentTimeMillis() < end) {
            Phone.pause(5);
        }
        Midlet.canvas.keyReleased(key);
        Phone.pause(150);
    }

    /** Waits (10 s at most) for the screen's state, closing the games' tips on the way. */
    static void wait(StateScreen s, int state) {
        long end = System.currentTimeMillis() + 10000;
        while (s.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + s.state + ", expected " + state + " (tip " + Game.overlayVisible + ")");
            }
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
