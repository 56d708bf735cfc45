package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The cat's guest (a kitten) walking about the room floor. Created by
 * RoomScreen.load only; its state is not saved. Position: world pixel
 * x = (tileX << 5) + offsetX, feet at ((tileY + 1) << 5) + offsetY. Sprite
 * guest.bin animations: 0 sit, 1 walk, 2 wash, 3 play, 4 sleep, 5 wave
 * (splash screen).
 */
public final class Guest {
    public Sprite sprite = null;
    public int tileX = 20;
    public int tileY = 13;
    public int offsetX = 0;
    public int offsetY = 0;

    private RoomScreen room;
    private int targetX = -1;
    private long stateTime = 0L;
    private long lastTime = 0L;

    public Guest(int x, int y, int width, int height, byte styleId, RoomScreen room) {
        this.room = room;
        // The cat's sprite list must hold the guest's file from now on
        room.cat.guestIndex = 0;
    }

    public final String getSpriteFile() {
        return "guest.bin";
    }

    public final void init() {
        sprite = new Sprite(getSpriteFile());
        sprite.playAnimation(0, true);
        stateTime = lastTime = ResourceCache.timestamp;
    }

    public final void update() {
        if (sprite == null) {
            return;
        }
        long now = ResourceCache.timestamp;
        long dt = now - lastTime;
        lastTime = now;
        // A frame gap over one second or a clock going back counts as no time, so the kitten never
        // jumps across the floor.
        if (dt < 0 || dt > 1000) {
            dt = 0;
        }
        int px = (tileX << 5) + offsetX;
        if (targetX < 0) {
            // Sit a while, then pick another spot on the floor
            if (now - stateTime > 4000L) {
                // nextInt() % 1856 lies in -1855..1855; its absolute value plus 64 gives a target
                // x of 64..1919 px.
                targetX = 64 + Math.abs(ResourceCache.random.nextInt() % 1856);
                // Transform 0 when walking right, 2 when walking left.
                sprite.transform = (byte) ((targetX > px) ? 0 : 2);
                sprite.playAnimation(1, true);
            }
        } else {
            // 40 px per second plus one, so it always moves at least 1 px; e.g. dt 50 ms gives 2 +
            // 1 = 3 px.
            int step = (int) (dt * 40 / 1000) + 1;
            // Snaps onto the target when the step would overshoot, so it never oscillates around
            // it.
            if (Math.abs(targetX - px) <= step) {
                px = targetX;
                targetX = -1;
                stateTime = now;
                // On arrival, one time in four it washes (animation 2), otherwise it sits; the
                // next walk starts 4 s later.
                sprite.playAnimation(Math.abs(ResourceCache.random.nextInt() % 4) == 0 ? 2 : 0, true);
            } else {
                px += (targetX > px) ? step : -step;
            }
        }
        tileX = px >> 5;
        offsetX = px & 31;
    }

    public final void paint(Graphics g) {
        if (sprite == null) {
            return;
        }
        sprite.offsetX = (tileX << 5) + offsetX - room.camera.x;
        sprite.offsetY = ((tileY + 1) << 5) + offsetY - room.camera.y;
        sprite.draw(g);
    }
}
