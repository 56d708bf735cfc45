package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pet.
 *
 * Needs run on real time (ResourceCache.timestamp; eventTime is the needs
 * clock, GameScreen resets it when the clock was turned back): every minute
 * each unitStats.stats[i] moves by UnitStats.STATS_PER_MINUTE[i], within 0..1000000.
 * Stats: 0 food, 1 drink, 3 toilet, 4 illness, 5 + 14 bad mood, 8 energy,
 * 12 health, 13 fur cleanliness, 7 = room hygiene in % (100 - 10 per mess).
 * satiety and cleanliness are the percentages the status window shows;
 * happiness counts the happy moments (petting, comb, play, dance, ride...).
 *
 * A small state machine: IDLE picks the next activity from the needs; an
 * activity walks to its place (on the walkable grid: along the row, then a
 * jump), plays its animation for a while and returns to IDLE with its effect.
 * Room states share values with activities: RIDING is STATE_REACHABLE,
 * LANDING STATE_LOCKED, FLYING STATE_FOLLOW_LOCKED, SLEEPING STATE_BELOW,
 * PETTED STATE_ON_TOP, COMBED STATE_ABOVE, GREETING STATE_ABOVE_GUEST.
 *
 * Messages it queues (the id is also its eventFlags slot, shown once until
 * the need is met): 2 hungry and the bowl is empty, 4 the tray and the toilet
 * are empty, 5 first nap, 7 dirty (bath with shampoo), 8 it scratched the
 * furniture (buy a claws-sharpener), 11 first mess on the floor (clean it),
 * 12 bored (play with it), 13 first petting, 14 unwell; 251 medal 5 (the
 * first full dance).
 *
 * Sprite: cat.bin (bottom-centre pivot) recoloured by cat_<colorIndex>.act,
 * loaded as "cat.bin/cat.png/cat_<n>.act". Animations by index: see ANIMS.
 */
public final class Cat {
    public static final int IDLE = 0;
    public static final int STATE_IDLE = IDLE;
    public static final int WALKING = 1;
    public static final int STATE_NAMING = 2;
    /** In the bath (Actor sets it). */
    public static final int BATHING = 3;
    /** On the toilet. */
    public static final int ON_TOILET = 4;
    /** On the tray. */
    public static final int ON_TRAY = 5;
    public static final int DANCE_START = 6;
    public static final int DANCE_1 = 7;
    public static final int DANCE_2 = 8;
    public static final int DANCE_3 = 9;
    public static final int DANCE_4 = 10;
    public static final int DANCE_5 = 11;
    public static final int DANCE_6 = 12;
    public static final int DANCE_7 = 13;
    public static final int DANCE_8 = 14;
    /** Watching a decoration (hamster, candle, clock, mirror, ...). */
    public static final int WATCHING = 15;
    /** Watching the sausage it pulled out of the fridge. */
    public static final int WATCHING_SAUSAGE = 16;
    /** Sparklers: a flight the camera follows. */
    public static final int FLYING = 17;
    public static final int STATE_FOLLOW_LOCKED = FLYING;
    /** Catnip spray: tipsy. */
    public static final int TIPSY = 18;
    /** In the jeep. */
    public static final int RIDING = 19;
    public static final int STATE_REACHABLE = RIDING;
    /** Jumping out of the jeep. */
    public static final int LANDING = 20;
    public static final int STATE_LOCKED = LANDING;
    /** Going to a toy. */
    public static final int GOING_TO_TOY = 21;
    /** Kicking the toy. */
    public static final int KICKING_TOY = 22;
    /** At the claws-sharpener. */
    public static final int SHARPENING_CLAWS = 23;
    /** Scratching the furniture. */
    public static final int SCRATCHING_FURNITURE = 24;
    private static final int FEEDING = 25;
    private static final int SLEEPING = 26;
    public static final int STATE_BELOW = SLEEPING;
    private static final int PETTED = 27;
    public static final int STATE_ON_TOP = PETTED;
    private static final int COMBED = 28;
    public static final int STATE_ABOVE = COMBED;
    private static final int GREETING = 29;
    public static final int STATE_ABOVE_GUEST = GREETING;

    /** Animation played in each state (after arriving; WALK while going there). */
    private static final byte[] ANIMS = {
        0, 1, 2, 6, 8, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18,
        19, 19, 20, 28, 18, 3, 1, 26, 25, 25, 21, 4, 23, 24, 23
    };
    private static final int ANIM_WALK = 1;
    private static final int ANIM_JUMP = 3;
    private static final int ANIM_DRINK = 22;

    /** How long an activity lasts once the cat is there (ms). */
    private static final short[] DURATION = {
        0, 0, 0, 6000, 3000, 3000, 1000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000,
        5000, 8000, 5000, 6000, 0, 1500, 0, 800, 4000, 4000, 3000, 10000, 2000, 3000, 3000
    };

    /** Colour names for the naming window (parallel to GameResources.catFillColors). */
    public static final String[] COLOR_NAMES = {
        "Ginger", "Beige", "Slate", "Steel", "Navy", "Pink", "Coral", "Orchid",
        "White", "Cream", "Sky", "Aqua", "Green", "Lime", "Lemon"
    };

    /**
     * Upper bound of every stat.
     */
    static final int MAX = 1000000;

    public int gridX;
    public int gridY;
    public int state = IDLE;
    public Sprite sprite = null;
    public byte guestIndex = -1;
    public long birthTime = ResourceCache.timestamp; // the cat before the first new game is born now
    public long endTime = 0L;
    public long lastFeedTime;
    public long eventTime;
    public int satiety;
    public int cleanliness;
    public int happiness = 0;
    public boolean hungry = false;
    public boolean sleeping = false;
    public String name = "cat";
    public UnitStats unitStats;
    public boolean female = false;
    public byte colorIndex = 0;
    public boolean coinFlip = false;

    private RoomScreen room;
    /** Feet position in world pixels (centre of the two tiles wide body). */
    private int posX;
    private int posY;
    private int goalX;
    private int goalY;
    private boolean arrived;
    private long stateTime;
    private long lastTime;
    private Actor target;
    private int liftY;

    public Cat(int x, int y, int width, int height, byte styleId, RoomScreen room) {
        this.room = room;
        unitStats = UnitStats.create((byte) 0, room);
        place(30, 12);
    }

    public final String getSpriteFile() {
        return "cat.bin/cat.png/cat_" + colorIndex + ".act";
    }

    public final void init() {
        sprite = new Sprite(getSpriteFile());
        sprite.playAnimation(ANIMS[state], true);
    }

    /** New game. */
    public final void reset() {
        long now = ResourceCache.timestamp;
        unitStats = UnitStats.create((byte) 0, room);
        birthTime = lastFeedTime = eventTime = stateTime = now;
        endTime = 0L;
        happiness = 0;
        name = "cat";
        female = false;
        coinFlip = false;
        sleeping = false;
        target = null;
        state = IDLE;
        place(30, 12);
        computeNeeds();
    }

    private void place(int tx, int ty) {
        posX = goalX = (tx + 1) << 5;
        posY = goalY = (ty + 1) << 5;
        gridX = tx;
        gridY = ty;
    }

    /**
     * arrived stays true unless a walk is started below. If goTo finds no item it falls back to
     * IDLE, and ANIMS[IDLE] plays.
     */
    public final void setState(int newState) {
        state = newState;
        stateTime = ResourceCache.timestamp;
        arrived = true;
        liftY = 0;
        sleeping = newState == SLEEPING;
        if (newState == BATHING) {
            goTo(room.findItem((byte) 28), 3, -2);
        } else if (newState == RIDING) {
            goTo(room.findItem((byte) 54), -1, 0);
        } else if (newState == LANDING) {
            goalX = posX;
            // Row 13's line is the feet on the floor row 12.
            goalY = 13 << 5;
            arrived = false;
        }
        play(arrived ? ANIMS[state] : ANIM_WALK);
    }

    /** Walks to the item's tile (dx, dy tiles from it); no item: back to IDLE. */
    private void goTo(Actor item, int dx, int dy) {
        target = item;
        if (item == null) {
            state = IDLE;
            return;
        }
        goalX = (item.tileX + dx + 1) << 5;
        goalY = (item.tileY + dy + 1) << 5;
        arrived = false;
    }

    private void play(int anim) {
        // Restarts only on a change, so calling it every frame does not rewind the animation.
        if (sprite != null && sprite.animationIndex != anim) {
            sprite.playAnimation(anim, true);
        }
    }

    public final void update() {
        long now = ResourceCache.timestamp;
        long dt = now - lastTime;
        lastTime = now;
        // A gap over a second (a pause or a clock change) or a backward step counts as 0, so the
        // cat moves 1 pixel instead of jumping.
        if (dt < 0 || dt > 1000) {
            dt = 0;
        }
        // The needs run even while the cat is being named or has no sprite.
        applyNeeds(now);
        if (state == STATE_NAMING || sprite == null) {
            return;
        }

        // Petting and combing
        if (KeyState.starHeld && room.canReach && room.actionTarget == null && (state == IDLE || state == WALKING)) {
            if (room.holdingComb) {
                KeyState.clearKeys();
                unitStats.stats[13] += 250000;
                cheer(50000);
                happiness++;
                setState(COMBED);
            } else if (room.inputEnabled) {
                KeyState.clearKeys();
                cheer(100000);
                happiness++;
                hint(13, true);
                sound(female ? 15 : 16);
                setState(PETTED);
            }
        }

        if (!arrived) {
            int speed = (state == RIDING || state == LANDING) ? 160 : 64;
            // speed is in pixels per second: 50 ms at 64 gives 3 + 1 = 4 pixels. The + 1 keeps it
            // moving when dt is 0.
            if (walk((int) (dt * speed / 1000) + 1)) {
                arrived = true;
                stateTime = now;
                play(ANIMS[state]);
                arrive();
            }
            return;
        }

        if (state == RIDING) {
            if (target == null || room.findItem((byte) 54) != target) {
                setState(IDLE);
            } else {
                // Sit in the jeep while it drives
                posX = target.left + 64;
                posY = target.bottom - 8;
                sprite.transform = target.sprite.transform;
            }
            return;
        }
        if (state == FLYING) {
            long t = now - stateTime;
            // A parabola over the 5 s flight, 0 at both ends; at t = 2500 the lift is 2500 x 2500
            // / 40000 = 156 pixels.
            liftY = (int) (t * (DURATION[FLYING] - t) / 40000);
            // Keeps the camera target centred on the lifted cat.
            room.camera.moveBy(posX - room.camera.x - (room.camera.width >> 1), posY - liftY - room.camera.y - (room.camera.height >> 1));
        }
        if (state == IDLE) {
            if (now - stateTime > 2500L) {
                decide(now);
            }
            return;
        }
        // Walking has no activity: once there, the cat is idle again.
        if (state == WALKING) {
            setState(IDLE);
            return;
        }
        if (now - stateTime >= DURATION[state]) {
            finish(now);
        }
    }

    /** Steps towards the goal: along the row, then jumps to the goal row (on a raised row: jumps first). */
    private boolean walk(int step) {
        // Rows 12 and lower count as floor. On the floor it walks and then jumps; on a raised row
        // it jumps first. A jump moves twice the step.
        boolean onFloor = posY >= (12 + 1) << 5;
        if (posY != goalY && (!onFloor || posX == goalX)) {
            play(ANIM_JUMP);
            posY += (Math.abs(goalY - posY) <= step * 2) ? goalY - posY : ((goalY > posY) ? step * 2 : -step * 2);
        } else if (posX != goalX) {
            play(ANIM_WALK);
            sprite.transform = (byte) ((goalX > posX) ? 0 : 2);
            posX += (Math.abs(goalX - posX) <= step) ? goalX - posX : ((goalX > posX) ? step : -step);
        }
        gridX = (posX >> 5) - 1;
        gridY = (posY - 1) >> 5;
        return posX == goalX && posY == goalY;
    }

    /** Picks the next activity. */
    private void decide(long now) {
        int[] s = unitStats.stats;
        // Mood 100 with both bad-mood stats at 0, and 0 when their sum reaches 2000000 (2000000 /
        // 20000 = 100).
        int mood = percent(100 - (s[5] + s[14]) / 20000);
        // roll is 0..9. 0 to 2 picks a toy, 3 claws, 4 and 5 watching, 6 greeting, and 8 and 9 let
        // the wander pick a raised row. A branch that finds nothing falls through to wandering.
        int roll = Math.abs(ResourceCache.random.nextInt() % 10);
        Actor item;

        // Sleep comes before every other need.
        if (s[8] < 900000) {
            hint(5, true);
            setState(SLEEPING);
            return;
        }
        // Tray first, then toilet. With neither stocked it warns, and at MAX it leaves a puddle on
        // row 12 or 13 and drops the need to 250000.
        if (s[3] >= 750000) {
            item = room.findItem((byte) 26);
            if (item != null && item.inventory.size > 0) {
                setState(ON_TRAY);
                goTo(item, 1, 0);
                return;
            }
            item = room.findItem((byte) 25);
            if (item != null && item.inventory.size > 0) {
                setState(ON_TOILET);
                goTo(item, 1, -2);
                return;
            }
            hint(4, true);
            if (s[3] >= MAX) {
                s[3] = 250000;
                mess((byte) 36, gridX, 12 + roll % 2);
                return;
            }
        } else {
            // Lets message 4 show again the next time the need builds.
            room.eventFlags[4] = false;
        }
        item = room.findItem((byte) 24);
        if (item != null && item.inventory.size > 0 && (satiety < 70 || s[1] > 500000)) {
            setState(FEEDING);
            goTo(item, -2, 0);
            return;
        }
        hint(2, hungry && (item == null || item.inventory.size == 0));
        // Only with a kind-19 item in the room and no kind-37 item there already.
        if (hungry && roll < 3 && room.findItem((byte) 19) != null && room.findItem((byte) 37) == null) {
            // Pull a sausage out of the fridge and stare at it
            item = new Actor(0, 0, room.width, room.height, room.styleId, (byte) 37, room, -1, -1);
            item.applyState();
            room.items.putObjectValue(room.items.getFreeKey(), item);
            setState(WATCHING_SAUSAGE);
            goTo(item, -2, 0);
            return;
        }
        hint(7, cleanliness < 30);
        hint(14, s[12] < 300000);
        hint(12, mood < 30);
        if (s[12] > 500000) {
            room.eventFlags[14] = false;
        }

        if (roll < 3) {
            item = findToy();
            if (item != null) {
                setState(GOING_TO_TOY);
                goTo(item, item.tileX > gridX ? -2 : 1, 0);
                return;
            }
        }
        if (roll == 3 && s[14] > 300000) {
            item = room.findItem((byte) 30);
            if (item != null) {
                setState(SHARPENING_CLAWS);
                goTo(item, -1, 0);
                return;
            }
            setState(SCRATCHING_FURNITURE);
            return;
        }
        if (roll == 4 || roll == 5) {
            byte[] kinds = {14, 12, 16, 57, 18, 58, 61, 10, 2};
            item = room.findItem(kinds[Math.abs(ResourceCache.random.nextInt() % kinds.length)]);
            if (item != null) {
                setState(WATCHING);
                // The goal row is floor row 12 below the item, whatever row the item is on.
                goTo(item, 0, 12 - item.tileY);
                if (item.kind == 14 && item.inventory.size == 0) {
                    // A kind-14 item with an empty inventory gets the current time stored.
                    item.inventory.putObjectValue(item.inventory.getFreeKey(), new Long(now));
                }
                return;
            }
        }
        if (roll == 6 && room.guest != null) {
            // Set directly, so the current animation keeps playing on the way. goalX never goes
            // below 64 (tile 1).
            state = GREETING;
            stateTime = now;
            goalX = Math.max(64, (room.guest.tileX << 5) + room.guest.offsetX - 48);
            goalY = 13 << 5;
            arrived = false;
            return;
        }
        // Wander to a walkable tile
        int tx = 1 + Math.abs(ResourceCache.random.nextInt() % 72);
        int ty = 12;
        // Takes the highest raised row where both tiles of the two-tile body are walkable.
        for (int r = 1; r < 12; r++) {
            if (roll > 7 && room.walkable[r][tx] && room.walkable[r][tx + 1]) {
                ty = r;
                break;
            }
        }
        state = WALKING;
        goalX = (tx + 1) << 5;
        goalY = (ty + 1) << 5;
        arrived = false;
        if (cleanliness < 40 && roll % 4 == 0) {
            leaveTraces();
        }
    }

    /** Reached the activity's place. */
    private void arrive() {
        if (state == RIDING && target != null) {
            // The ride (17.5 s, timed by the jeep) starts now
            target.phase = 3;
            target.lastMoveTime = ResourceCache.timestamp;
            target.inventory.size = 0;
            target.inventory.putObjectValue(target.inventory.getFreeKey(), new Long(ResourceCache.timestamp));
            if (ResourceCache.soundBank != null) {
                ResourceCache.soundBank.play(10, -1);
            }
        } else if (state == GREETING && room.guest != null) {
            sprite.transform = 0;
        } else if (state == FEEDING && target != null && target.inventory.size > 0) {
            // Types 10 to 12 play the drink animation.
            byte type = ((UnitStats) target.inventory.getObjectValues()[0]).type;
            if (type >= 10 && type <= 12) {
                play(ANIM_DRINK);
            }
        }
    }

    /** The activity is over: its effect, then the next state. */
    private void finish(long now) {
        int[] s = unitStats.stats;
        int next = IDLE;
        if (state == BATHING) {
            s[13] = MAX;
            unitStats.addStats(UnitStats.create((byte) 73, room));
            room.eventFlags[7] = false;
            sound(2);
        } else if (state == ON_TOILET || state == ON_TRAY) {
            if (target != null && target.inventory.size > 0) {
                UnitStats stored = (UnitStats) target.inventory.getObjectValues()[0];
                unitStats.addStats(stored);
                // Each use takes one count; the stored stats are removed when the count runs out.
                if (--stored.count <= 0) {
                    target.inventory.removeValue(stored);
                }
            }
        } else if (state == FEEDING) {
            if (target != null && target.inventory.size > 0) {
                UnitStats food = (UnitStats) target.inventory.getObjectValues()[0];
                // Eating with satiety above 95 leaves a mess.
                if (satiety > 95 && food.stats[0] < 0) {
                    mess((byte) 50, gridX, gridY);
                }
                unitStats.addStats(food);
                target.inventory.removeValue(food);
                lastFeedTime = now;
                room.eventFlags[2] = false;
                sound(1);
            }
        } else if (state == WATCHING) {
            cheer(80000);
        } else if (state == WATCHING_SAUSAGE) {
            Actor sausage = room.findItem((byte) 37);
            if (sausage != null) {
                room.removeItem(sausage);
                unitStats.addStats(UnitStats.create((byte) 77, room));
                sound(1);
            }
        } else if (state >= DANCE_START && state < DANCE_8) {
            next = state + 1;
        } else if (state == DANCE_8) {
            cheer(300000);
            happiness++;
            if (!RatingScreen.hasMedal(5)) {
                RatingScreen.setMedal(5, true);
                room.addMessage(251);
            }
            // Rest a moment away from the music (it stops a minute after the last dance)
            setState(IDLE);
            decide(now);
            if (state == IDLE) {
                state = WALKING;
                goalX = Math.max(64, Math.min(2304, posX + 96));
                arrived = false;
            }
            return;
        } else if (state == LANDING || state == FLYING || state == TIPSY) {
            cheer(state == TIPSY ? 300000 : 150000);
            happiness++;
        } else if (state == GOING_TO_TOY) {
            next = KICKING_TOY;
            // Only a toy still at rest and still in the room is kicked.
            if (target != null && target.phase == 0 && room.findItem(target.kind) != null) {
                target.phase = 3;
                target.speed = (short) ((target.tileX > gridX) ? 80 : -80);
                target.lastMoveTime = now;
                target.usesLeft--;
                sound(21);
            }
        } else if (state == KICKING_TOY) {
            cheer(150000);
            happiness++;
        } else if (state == SHARPENING_CLAWS) {
            cheer(200000);
        } else if (state == SCRATCHING_FURNITURE) {
            shred();
            cheer(100000);
        } else if (state == SLEEPING) {
            s[8] = MAX;
        } else if (state == GREETING) {
            cheer(100000);
            happiness++;
            sound(11);
        }
        // Only the kick keeps the toy as its target.
        target = (next == KICKING_TOY) ? target : null;
        setState(next);
    }

    /** Less bad mood. */
    private void cheer(int amount) {
        unitStats.stats[14] -= amount;
        if (unitStats.stats[14] < 0) {
            unitStats.stats[14] = 0;
        }
        // Lets the boredom message show again.
        room.eventFlags[12] = false;
    }

    /** Queues message id (its eventFlags slot keeps it from repeating). */
    private void hint(int id, boolean show) {
        if (show && !room.eventFlags[id]) {
            room.eventFlags[id] = true;
            room.addMessage(id);
        }
    }

    private void sound(int id) {
        if (ResourceCache.soundBank != null) {
            ResourceCache.soundBank.play(id, 1);
        }
    }

    /** Puts a puddle (36) or a mess (50) on the floor. */
    private void mess(byte kind, int tx, int ty) {
        // Clamped to columns 0..73 and the floor rows 12..13.
        Actor dirt = new Actor(0, 0, room.width, room.height, room.styleId, kind, room, Math.max(0, Math.min(73, tx)), Math.max(12, Math.min(13, ty)));
        dirt.applyState();
        room.items.putObjectValue(room.items.getFreeKey(), dirt);
        hint(11, true);
    }

    /** Dirty paws: traces (29) on the free furniture spot nearest the cat. */
    private void leaveTraces() {
        int best = -1;
        for (int i = 0; i < RoomScreen.FURNITURE_SPOTS.length; i++) {
            // Nearest by column only.
            if (!room.usedSpots[i] && (best < 0 || Math.abs(RoomScreen.FURNITURE_SPOTS[i][0] - gridX) < Math.abs(RoomScreen.FURNITURE_SPOTS[best][0] - gridX))) {
                best = i;
            }
        }
        if (best >= 0) {
            room.usedSpots[best] = true;
            Actor traces = new Actor(0, 0, room.width, room.height, room.styleId, (byte) 29, room, RoomScreen.FURNITURE_SPOTS[best][0], RoomScreen.FURNITURE_SPOTS[best][1]);
            traces.applyState();
            room.items.putObjectValue(room.items.getFreeKey(), traces);
            hint(11, true);
        }
    }

    /** No claws-sharpener: shreds (47 at a bed spot, 48 at a bath spot). */
    private void shred() {
        boolean big = ResourceCache.random.nextInt() % 2 == 0;
        byte[][] spots = big ? RoomScreen.BED_SPOTS : RoomScreen.BATH_SPOTS;
        boolean[] used = big ? room.bedSpotUsed : room.bathSpotUsed;
        for (int i = 0; i < spots.length; i++) {
            if (!used[i]) {
                used[i] = true;
                Actor shreds = new Actor(0, 0, room.width, room.height, room.styleId, (byte) (big ? 47 : 48), room, spots[i][0], spots[i][1]);
                shreds.applyState();
                shreds.inventory.putObjectValue(shreds.inventory.getFreeKey(), new Byte((byte) 0));
                room.items.putObjectValue(room.items.getFreeKey(), shreds);
                hint(8, true);
                return;
            }
        }
    }

    /** A toy lying on the floor that is not worn out. */
    private Actor findToy() {
        // Returns the last matching item in room.items.
        for (int i = room.items.size; --i >= 0;) {
            Actor toy = (Actor) room.items.getObjectValues()[i];
            if ((toy.kind == 27 || toy.kind == 31 || toy.kind == 52) && toy.phase == 0 && toy.usesLeft > 0) {
                return toy;
            }
        }
        return null;
    }

    /** Runs the needs clock up to now (whole minutes). */
    private void applyNeeds(long now) {
        // A zero or future eventTime (clock turned back) restarts the count from now.
        if (eventTime <= 0 || now < eventTime) {
            eventTime = now;
        }
        long minutes = (now - eventTime) / 60000L;
        if (minutes > 0) {
            // Advances by whole minutes only, so the remainder carries over: after 90 s one minute
            // runs and 30 s stays pending.
            eventTime += minutes * 60000L;
            int[] s = unitStats.stats;
            for (int i = 0; i < s.length; i++) {
                // Worked in long so long absences cannot overflow before the clamp.
                long value = s[i] + UnitStats.STATS_PER_MINUTE[i] * minutes;
                if (i == 12 && (satiety < 30 || cleanliness < 30 || s[4] > 500000)) {
                    // Health falls instead of recovering while the cat is neglected
                    value = s[i] - UnitStats.STATS_PER_MINUTE[i] * minutes;
                }
                // A 0..MAX clamp. Health is index 12.
                s[i] = (int) ((value < 0) ? 0 : (value > MAX) ? MAX : value);
            }
        }
        computeNeeds();
    }

    private void computeNeeds() {
        int[] s = unitStats.stats;
        for (int i = 0; i < s.length; i++) {
            if (s[i] < 0) {
                s[i] = 0;
            } else if (s[i] > MAX) {
                s[i] = MAX;
            }
        }
        // Room hygiene: every mess on the floor costs 10 %
        int dirt = 0;
        for (int i = room.items.size; --i >= 0;) {
            byte kind = ((Actor) room.items.getObjectValues()[i]).kind;
            if (kind == 29 || kind == 36 || kind == 37 || kind == 47 || kind == 48 || kind == 50 || kind == 55) {
                dirt++;
            }
        }
        // Each mess costs 10 %, and the value never goes below 0.
        s[7] = percent(100 - dirt * 10);
        // Both stats at 500000 give 125 - 50 = 75. Both at 0 give 125, shown as 100.
        satiety = percent(125 - (s[0] + s[1]) * 50 / MAX);
        // Room hygiene scaled by fur cleanliness: 80 % and fur at 500000 give 40.
        cleanliness = percent(s[7] * (s[13] * 100 / MAX) / 100);
        hungry = satiety < 40;
    }

    private static int percent(int value) {
        return (value < 0) ? 0 : (value > 100) ? 100 : value;
    }

    public final void paint(Graphics g) {
        if (sprite == null) {
            return;
        }
        int sx = posX - room.camera.x;
        int sy = posY - liftY - room.camera.y;
        if (state == TIPSY) {
            // Sways between -2 and +2 pixels, changing every 120 ms.
            sx += (int) ((ResourceCache.timestamp / 120) % 5) - 2;
        }
        sprite.offsetX = sx;
        sprite.offsetY = sy;
        sprite.draw(g);
        if (sleeping) {
            Image cloud = (Image) ResourceCache.getCached("cloud.png");
            if (cloud != null) {
                g.drawImage(cloud, sx + 16, sy - 40, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Field order must match load exactly.
     */
    public final void save(DataOutputStream out, boolean full) throws IOException {
        out.writeInt(posX);
        out.writeInt(posY);
        for (int i = 0; i < unitStats.stats.length; i++) {
            out.writeInt(unitStats.stats[i]);
        }
        out.writeLong(birthTime);
        out.writeLong(endTime);
        out.writeLong(lastFeedTime);
        out.writeLong(eventTime);
        out.writeInt(happiness);
        out.writeUTF(name);
        out.writeBoolean(female);
        out.writeByte(colorIndex);
        out.writeBoolean(coinFlip);
    }

    public final void load(DataInputStream in, boolean full) throws IOException {
        posX = goalX = in.readInt();
        posY = goalY = in.readInt();
        gridX = (posX >> 5) - 1;
        gridY = (posY - 1) >> 5;
        for (int i = 0; i < unitStats.stats.length; i++) {
            unitStats.stats[i] = in.readInt();
        }
        birthTime = in.readLong();
        endTime = in.readLong();
        lastFeedTime = in.readLong();
        eventTime = in.readLong();
        happiness = in.readInt();
        name = in.readUTF();
        female = in.readBoolean();
        colorIndex = in.readByte();
        coinFlip = in.readBoolean();
        // Any activity in progress is dropped; the cat starts idle where it was saved.
        state = IDLE;
        sleeping = false;
        arrived = true;
        target = null;
        liftY = 0;
        // RoomScreen.load creates the guest (which sets this) after the cat
        guestIndex = -1;
        computeNeeds();
    }
}
