/*
 * Models one object placed in a room, whose behaviour is chosen by its numeric kind. The
 * constructor turns a tile position into a pixel box and edits the room's walkable grid;
 * applyState must then create the sprite before update or paintContent touch it. Each frame update
 * runs the kind's logic: hover hints, star-key actions that open prompts, menus or cat states, and
 * fixed-point motion for moving kinds. processInput drives the option ring, the build and shop
 * lists and the mini-game menus, whose commands return through notify, all working on the shared
 * RoomScreen and the actor's own inventory map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * Extends StateScreen for its geometry and style: x, y, width, height and styleId go to the
 * superclass and are handed on unchanged to every panel, menu and spawned Actor this class
 * creates.
 */
public final class Actor extends StateScreen {
    /**
     * Null until applyState runs; update and paintContent use it without a check, so every Actor
     * created in this class gets applyState before it is added to room.items.
     */
    public Sprite sprite;
    /**
     * Selects the behaviour branch in every method and is the key into the GameResources tables
     * for default tile, size in tiles and sprite file name.
     */
    public byte kind = 0;
    private long pendingTime = 0L;
    /**
     * Time base for motion: each moving branch adds (now minus lastMoveTime) scaled by speed to an
     * offset and then sets this to now.
     */
    public long lastMoveTime = ResourceCache.timestamp;
    /**
     * Position in 32-pixel tiles; the left and bottom bounds derive from it as tileX*32 and
     * (tileY+1)*32.
     */
    public int tileX = 0;
    public int tileY = 0;
    /**
     * Sub-tile offsets are kept in hundredths of a pixel, so 3200 is one full tile. When a moving
     * branch pushes an offset past plus or minus 3200 it subtracts 3200 and steps the tile by one:
     * offsetX 3250 becomes tileX+1 with offsetX 50.
     */
    public int offsetX = 0;
    private int offsetY = 0;
    /**
     * Pixel destination used by the wandering kind 34 and the riding kind 54; 0,0 means none has
     * been picked yet and forces a new pick.
     */
    private short targetX = 0;
    private short targetY = 0;
    /**
     * Signed rate whose sign is the direction; its scale differs per branch (divided by 8 for the
     * swing, by 4 when falling, used directly for the ride).
     */
    public short speed = 0;
    /**
     * Pixel bounding box in room coordinates. y grows downward, so top is smaller than bottom.
     * update tests the cursor against it with edges included, and the shop centres the camera on
     * it.
     */
    public int left;
    public int bottom;
    public int right;
    public int top;
    /**
     * Cursor position saved by buildOptions before clamping; it is written back to room.playerX
     * and playerY when the ring or the placing step closes, so the cursor returns to where it was.
     */
    public int anchorX;
    public int anchorY;
    /**
     * While non-null, processInput hands all input to this list and nothing else runs; notify tag
     * 10 clears it.
     */
    public ItemList menu = null;
    /**
     * Options of the radial ring opened by buildOptions; a non-zero size means the ring is open,
     * and setting size to 0 is how the code closes it.
     */
    public MultiTypeMap actionList = new MultiTypeMap(MultiTypeMap.BYTE, MultiTypeMap.OBJECT, 30);
    /**
     * Current ring option, wrapping in both directions. For kind 24 it is also passed to
     * fillBuildMenu as the category id.
     */
    public byte selectedIndex;
    /**
     * Items to buy or place; while its size is non-zero it takes priority over actionList in
     * processInput.
     */
    public MultiTypeMap buildList = new MultiTypeMap(MultiTypeMap.BYTE, MultiTypeMap.OBJECT, 30);
    /**
     * Set when the kind 11 shop builds an empty list and cleared on any key press while the ring
     * is shown.
     */
    boolean nothingLeftToBuy = false;
    /**
     * Index into buildList chosen with left and right; reset to 0 each time a list is built.
     */
    public byte selectedBuild;
    /**
     * Copy of the cursor limited to 64..2304 horizontally and 64..352 vertically, used as the ring
     * centre so the options stay within that area.
     */
    private int clampX;
    private int clampY;
    /**
     * Per-kind payload read at index 0: a Long start time for kinds 2, 7, 8, 51 and 54, a Byte
     * frame number for kinds 29, 55 and 56, and UnitStats entries for kinds 24, 25 and 26. An
     * empty map means no data yet.
     */
    public MultiTypeMap inventory = new MultiTypeMap(MultiTypeMap.BYTE, MultiTypeMap.OBJECT, 30);
    /**
     * Marks pending work: for kind 24 an item waiting to be placed by the next processInput call,
     * for kinds 25, 26, 47 and 48 an open purchase prompt, which keeps kinds 25 and 26 from
     * opening it again.
     */
    public boolean busy = false;
    /**
     * Set when a message-window prompt has been shown for this actor; in the placing step it stops
     * the item being moved. It is only ever set to true in this class.
     */
    public boolean prompted = false;
    /**
     * Step of the per-kind state machine for kinds 7 and 8, 27, 31 and 52, and 54; each branch
     * below uses its own values.
     */
    public byte phase = 0;
    /**
     * Remaining uses: 30 for kinds 27, 31 and 52, 5 for kind 38, -1 otherwise. A kind 27, 31 or 52
     * actor at 0 or below is swapped for a kind 55 actor while idle.
     */
    public byte usesLeft = -1;
    /**
     * Timestamp of the previous update call; 0 means update has not run yet.
     */
    private long lastFrameTime = 0L;
    /**
     * Room this actor lives in; it supplies the cursor, camera, cat, inventory, item list and
     * message window used throughout.
     */
    RoomScreen room;

    /**
     * The room's walkable grid must be large enough for the footprint rows and columns touched
     * below. tx or ty of -1 selects the kind's default tile from GameResources. Bounds are
     * computed before any walkability change, and the sprite is not created here.
     */
    public Actor(int x, int y, int w, int h, byte styleId, byte kind, RoomScreen screen, int tx, int ty) {
        super(x, y, w, h, styleId);
        this.room = screen;
        this.kind = kind;
        this.tileX = tx;
        this.tileY = ty;
        if (tx == -1) {
            this.tileX = GameResources.defaultTileX.getByteValue(kind);
        }
        if (ty == -1) {
            this.tileY = GameResources.defaultTileY.getByteValue(kind);
        }
        // Bounds in pixels from 32-pixel tiles. Example: tile (3,10) with a kind 2 tiles wide and
        // 3 high gives left 96, bottom 352, right 160, top 256.
        this.left = this.tileX << 5;
        this.bottom = ((this.tileY + 1) << 5);
        this.right = this.left + (GameResources.widthInTiles.getByteValue(kind) << 5);
        this.top = this.bottom - (GameResources.heightInTiles.getByteValue(kind) << 5);
        // Kinds 3, 4 and 26 block their whole footprint: rows tileY up to tileY-height+1 and
        // columns tileX to tileX+width-1 become unwalkable, the grid being indexed row first.
        if (kind == 3 || kind == 4 || kind == 26) {
            // When the object is not at the far left and has a width, the column just left of it
            // is blocked over the same rows as well.
            if (this.tileX > 1 && GameResources.widthInTiles.getByteValue(kind) > 0) {
                for (byte by = (byte) this.tileY; by > this.tileY - GameResources.heightInTiles.getByteValue(kind); by--) {
                    screen.walkable[by][this.tileX - 1] = false;
                }
            }
            for (byte bx = (byte) this.tileX; bx < this.tileX + GameResources.widthInTiles.getByteValue(kind); bx++) {
                for (byte by = (byte) this.tileY; by > this.tileY - GameResources.heightInTiles.getByteValue(kind); by--) {
                    screen.walkable[by][bx] = false;
                }
            }
        }
        // Reopens single cells inside or beside a footprint at fixed offsets per kind. This chain
        // runs after the blocking above, so for kinds 3, 4 and 26 it overrides the block on those
        // cells.
        if (kind == 1) {
            // For kind 1 the row five above tileY is opened from two columns in to two columns
            // before the right edge; e.g. width 10 at tileX 4 opens columns 6 to 11.
            for (byte bx = (byte) (this.tileX + 2); bx < this.tileX + GameResources.widthInTiles.getByteValue(kind) - 2; bx++) {
                screen.walkable[this.tileY - 5][bx] = true;
            }
            screen.walkable[this.tileY - 2][this.tileX + 2] = true;
            screen.walkable[this.tileY - 2][this.tileX + 3] = true;
            screen.walkable[this.tileY - 2][this.tileX + 4] = true;
            screen.walkable[this.tileY - 2][this.tileX + 5] = true;
        } else if (kind == 5 || kind == 6) {
            screen.walkable[this.tileY - 3][this.tileX] = true;
            screen.walkable[this.tileY - 3][this.tileX + 1] = true;
            screen.walkable[this.tileY - 3][this.tileX + 2] = true;
            screen.walkable[this.tileY - 3][this.tileX + 3] = true;
            screen.walkable[this.tileY - 3][this.tileX + 4] = true;
        } else if (kind == 41 || kind == 42 || kind == 43) {
            screen.walkable[this.tileY][this.tileX + 1] = true;
            screen.walkable[this.tileY - 1][this.tileX + 1] = true;
        } else if (kind == 15) {
            screen.walkable[this.tileY - 2][this.tileX + 2] = true;
        } else if (kind == 3 || kind == 4) {
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX] = true;
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX + 1] = true;
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX + 2] = true;
        } else if (kind == 21) {
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX] = true;
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX + 1] = true;
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX + 2] = true;
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX + 3] = true;
        } else if (kind == 20) {
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX] = true;
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX + 1] = true;
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX + 2] = true;
        } else if (kind == 17) {
            screen.walkable[this.tileY - GameResources.heightInTiles.getByteValue(kind)][this.tileX] = true;
        } else if (kind == 25) {
            screen.walkable[this.tileY - 2][this.tileX + 1] = true;
        } else if (kind == 7 || kind == 8) {
            // Kinds 7 and 8 reopen a cell only when placed at column 6.
            if (this.tileX == 6) {
                screen.walkable[this.tileY - 1][this.tileX + 1] = true;
            }
        } else if (kind == 28) {
            screen.walkable[this.tileY - 2][this.tileX + 3] = true;
            screen.walkable[this.tileY - 2][this.tileX + 4] = true;
        } else if (kind == 26) {
            screen.walkable[this.tileY][this.tileX + 1] = true;
        } else if (kind == 14) {
            screen.walkable[this.tileY][this.tileX + 3] = true;
        }
        if (kind == 27 || kind == 31 || kind == 52) {
            this.usesLeft = 30;
        }
        if (kind == 38) {
            this.usesLeft = 5;
        }
    }

    /**
     * Creates the sprite and its starting frame or animation for the kind, and has to run after
     * construction and before the first update or paintContent call. For kind 58 it reads
     * room.firTreeLevel, so the shop sets that level before calling it, which is how an existing
     * kind 58 actor is refreshed.
     */
    public final void applyState() {
        String fileName = (String) GameResources.fileNameTable.getObjectValue(this.kind);
        // Chooses the Sprite constructor by what the cache holds under this file name: a
        // BinaryResource uses the one-argument form, anything else the form with extra 1, 1
        // arguments.
        if (ResourceCache.getCached(fileName) instanceof BinaryResource) {
            this.sprite = new Sprite(fileName);
        } else {
            this.sprite = new Sprite(fileName, 1, 1);
        }
        if (this.kind == 58) {
            this.sprite.frame = room.firTreeLevel;
        } else if (this.kind == 1) {
            this.sprite.frame = 0;
        } else if (this.kind == 5 || this.kind == 6) {
            this.sprite.frame = 0;
        } else if (this.kind == 15) {
            this.sprite.frame = 1;
        } else if (this.kind == 16) {
            this.sprite.playAnimation(0, true);
        } else if (this.kind == 3 || this.kind == 4) {
            this.sprite.frame = 1;
        } else if (this.kind == 21) {
            this.sprite.frame = 0;
        } else if (this.kind == 20) {
            this.sprite.frame = 0;
        } else if (this.kind == 17) {
            this.sprite.frame = 2;
        } else if (this.kind == 30) {
            this.sprite.frame = 0;
        } else if (this.kind == 19 || this.kind == 25) {
            this.sprite.frame = 0;
        } else if (this.kind == 2) {
            this.sprite.frame = 0;
        } else if (this.kind == 29) {
            // Picks a random frame 0..3 (the absolute value of the remainder mod 4) and stores it
            // as a Byte in inventory, where update reads it back every frame; e.g. nextInt() of -7
            // gives remainder -3 and so frame 3.
            byte randomId = (byte) Math.abs(ResourceCache.random.nextInt() % 4);
            this.inventory.putObjectValue(this.inventory.getFreeKey(), new Byte(randomId));
            this.sprite.frame = randomId;
        } else if (this.kind == 12) {
            this.sprite.playAnimation(0, true);
        } else if (this.kind == 52 || this.kind == 34) {
            this.sprite.playAnimation(0, true);
        } else if (this.kind == 14) {
            this.sprite.playAnimation(0, true);
        } else if (this.kind == 10) {
            this.sprite.playAnimation(0, true);
        } else if (this.kind == 7) {
            this.sprite.frame = 0;
        } else if (this.kind == 8) {
            this.sprite.frame = 0;
        } else if (this.kind == 9) {
            this.sprite.frame = 1;
        } else if (this.kind == 28) {
            // An even nextInt() plays animation 0; an odd one leaves remainder 1 or -1 and plays
            // animation 1.
            if (ResourceCache.random.nextInt() % 2 == 0) {
                this.sprite.playAnimation(0, true);
            } else {
                this.sprite.playAnimation(1, true);
            }
            this.sprite.frame = 0;
        } else if (this.kind == 31 || this.kind == 27) {
            this.sprite.playAnimation(0, true);
        } else if (this.kind == 51) {
            this.sprite.playAnimation(1, false);
        } else if (this.kind == 54) {
            this.sprite.playAnimation(0, true);
        } else if (this.kind == 55) {
            this.sprite.frame = 0;
        } else if (this.kind == 56) {
            // The frame comes from a stored Byte only when one is present; an empty inventory
            // keeps the sprite's default frame.
            if (this.inventory.size != 0) {
                this.sprite.frame = ((Byte) this.inventory.getObjectValues()[0]).byteValue();
            }
        } else if (this.kind == 64) {
            this.sprite.frame = 0;
        }
    }

    /**
     * Runs once per frame. All kinds share the pause compensation and the cursor-over test at the
     * top; the rest is one branch per kind, and most branches return right after starting an
     * action.
     */
    public final void update() {
        // On the first call there is no previous frame, so the gap is taken as zero.
        if (this.lastFrameTime == 0L) {
            this.lastFrameTime = ResourceCache.timestamp;
        }
        // After a long pause, shift the timers so that nothing jumps ahead
        if (ResourceCache.timestamp - this.lastFrameTime > 1000L) {
            // Example: last frame at 10,000 ms and now 15,000 ms; 5,000 is added to lastMoveTime,
            // so the next motion step measures only the time since the resumption rather than the
            // whole pause.
            long gap = ResourceCache.timestamp - this.lastFrameTime;
            this.pendingTime += gap;
            this.lastMoveTime += gap;
        }
        this.lastFrameTime = ResourceCache.timestamp;
        // True when the cursor point lies inside the bounds, edges included, and the room's
        // canReach flag is clear; every hover hint and star action below depends on it.
        boolean underCursor = !room.canReach && room.playerX >= this.left && room.playerX <= this.right && room.playerY <= this.bottom
                && room.playerY >= this.top;
        // Kind 24 shows a frame picked from which groups of item types it holds and opens the
        // four-option ring on star.
        if (this.kind == 24) {
            boolean hasFood = false;
            boolean hasTreat = false;
            boolean hasDrink = false;
            // Types 1 to 7 set hasFood, 20 to 23 hasTreat and 10 to 12 hasDrink; any other type is
            // ignored.
            for (byte idx = 0; idx < this.inventory.size; idx++) {
                UnitStats stat = (UnitStats) this.inventory.getObjectValues()[idx];
                if (stat.type == 1 || stat.type == 2 || stat.type == 3 || stat.type == 4 || stat.type == 5 || stat.type == 7
                        || stat.type == 6) {
                    hasFood = true;
                } else if (stat.type == 20 || stat.type == 21 || stat.type == 23 || stat.type == 22) {
                    hasTreat = true;
                } else if (stat.type == 11 || stat.type == 12 || stat.type == 10) {
                    hasDrink = true;
                }
            }
            // Frame 0 empty, 1 food only, 2 drink only, 3 food and drink, 4 treat only, 5 treat
            // and drink. A mix holding both food and treat matches none of these and keeps the
            // previous frame.
            if (!hasFood && !hasTreat && !hasDrink) {
                this.sprite.frame = 0;
            } else if (hasFood && !hasTreat && !hasDrink) {
                this.sprite.frame = 1;
            } else if (!hasFood && !hasTreat && hasDrink) {
                this.sprite.frame = 2;
            } else if (hasFood && !hasTreat && hasDrink) {
                this.sprite.frame = 3;
            } else if (!hasFood && hasTreat && !hasDrink) {
                this.sprite.frame = 4;
            } else if (!hasFood && hasTreat && hasDrink) {
                this.sprite.frame = 5;
            }
            // Also refused while the cat's sprite plays animation 21 or 22.
            if (room.inputEnabled && underCursor && room.cat.sprite.animationIndex != 21 && room.cat.sprite.animationIndex != 22) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    room.selectedItem = this;
                    // buildOptions lays out the ring first, then the room pauses and switches to
                    // state 6.
                    this.buildOptions();
                    room.pauseAll();
                    room.requestState(6);
                    return;
                }
                // Without a star press the cursor frame and hint text advertise the action; the
                // interactive branches below follow this pattern with their own frame and text id.
                room.cursorSprite.frame = 2;
                room.hintText = ResourceCache.getGameText(135);
            }
            return;
        }
        if (this.kind == 56) {
            if (this.inventory.size != 0) {
                this.sprite.frame = ((Byte) this.inventory.getObjectValues()[0]).byteValue();
            }
        } else if (this.kind == 29) {
            if (this.inventory.size != 0) {
                byte style = ((Byte) this.inventory.getObjectValues()[0]).byteValue();
                this.sprite.frame = style;
            }
            if (room.inputEnabled && underCursor) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    // Frees the furniture spot whose coordinates match this actor's tile before
                    // removing it, so another object can take that spot.
                    for (byte spot = 0; spot < RoomScreen.FURNITURE_SPOTS.length; spot++) {
                        if (RoomScreen.FURNITURE_SPOTS[spot][0] == this.tileX && RoomScreen.FURNITURE_SPOTS[spot][1] == this.tileY) {
                            room.usedSpots[spot] = false;
                        }
                    }
                    room.removeItem(this);
                    return;
                }
                room.cursorSprite.frame = 5;
                room.hintText = ResourceCache.getGameText(136);
            }
        } else if (this.kind == 32) {
            if (room.inputEnabled && underCursor) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    room.selectedItem = this;
                    // holdingComb also makes paintContent stop drawing this kind 32 actor, and
                    // room input is turned off while it is held.
                    room.holdingComb = true;
                    room.inputEnabled = false;
                    return;
                }
                room.cursorSprite.frame = 5;
                room.hintText = ResourceCache.getGameText(147);
            }
        } else if (this.kind == 11) {
            if (room.inputEnabled && underCursor) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    room.selectedItem = this;
                    this.buildOptions();
                    room.pauseAll();
                    room.requestState(6);
                    return;
                }
                room.cursorSprite.frame = 2;
                room.hintText = ResourceCache.getGameText(137);
            }
        } else if (this.kind == 51) {
            // Kind 51 keeps its switch-on time in inventory; an empty inventory means off.
            if (room.inputEnabled && underCursor) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    // Only an empty inventory starts it, so a second press while running does
                    // nothing.
                    if (this.inventory.size == 0) {
                        this.inventory.putObjectValue(this.inventory.getFreeKey(), new Long(ResourceCache.timestamp));
                        this.sprite.playAnimation(2, true);
                        ResourceCache.soundBank.play(9, -1);
                    }
                } else if (this.inventory.size == 0) {
                    this.sprite.playAnimation(1, false);
                    room.cursorSprite.frame = 5;
                    room.hintText = ResourceCache.getGameText(138);
                }
            }
            // While running, the cat is put into DANCE_START on any frame it is found IDLE.
            if (this.inventory.size != 0 && room.cat.state == Cat.IDLE) {
                room.cat.setState(Cat.DANCE_START);
            }
            if (this.inventory.size != 0 && room.cat.state != Cat.DANCE_START && room.cat.state != Cat.DANCE_1
                    && room.cat.state != Cat.DANCE_2 && room.cat.state != Cat.DANCE_3 && room.cat.state != Cat.DANCE_4
                    && room.cat.state != Cat.DANCE_5 && room.cat.state != Cat.DANCE_6 && room.cat.state != Cat.DANCE_7
                    && room.cat.state != Cat.DANCE_8) {
                // The timer counts from switch-on and is only checked while the cat is in none of
                // the dance states. Example: switched on at 0 s, the cat dances until 70 s; on the
                // next frame 70,000 exceeds 60,000 and it turns off at once.
                long startTime = ((Long) this.inventory.getObjectValues()[0]).longValue();
                // The music stops after a minute without dancing
                if (ResourceCache.timestamp - startTime > 60000L) {
                    // Setting size to 0 empties the map and returns kind 51 to its off state.
                    this.inventory.size = 0;
                    this.sprite.playAnimation(1, false);
                    ResourceCache.soundBank.stopPlayback();
                }
                return;
            }
        } else if (this.kind == 19) {
            if (room.inputEnabled && underCursor) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    room.selectedItem = this;
                    // Opens the ball-game menu; the branch does not return here, so on the same
                    // frame it may still set the hint when none is shown.
                    this.showBallGameMenu();
                    room.requestState(6);
                }
                if (room.hintText == null) {
                    room.cursorSprite.frame = 2;
                    room.hintText = ResourceCache.getGameText(139);
                    return;
                }
            }
        } else if (this.kind == 7 || this.kind == 8) {
            // Kinds 7 and 8 only move in phase 3 with a start time stored.
            if (this.phase == 3 && this.inventory.size > 0) {
                long startTime = ((Long) this.inventory.getObjectValues()[0]).longValue();
                // Stops after 15 s, but only once the swing is within 32 hundredths of a pixel of
                // centre, so it can end only close to the middle.
                if (ResourceCache.timestamp - startTime > 15000L && Math.abs(this.offsetX) <= 32) {
                    this.offsetX = 0;
                    this.phase = 0;
                    this.inventory.size = 0;
                } else {
                    // Swing back and forth along an arc
                    this.offsetX = (int) (this.offsetX + (ResourceCache.timestamp - this.lastMoveTime) * this.speed / 8L);
                    this.offsetY = -(Math.abs(this.offsetX) >> 1);
                    this.lastMoveTime = ResourceCache.timestamp;
                    // The direction flips when the swing reaches 16 px on the side it is moving
                    // towards, so it oscillates between -16 and +16 px.
                    if (this.speed <= 0 || this.offsetX / 100 < 16) {
                        if (this.speed < 0 && this.offsetX / 100 <= -16) {
                            this.speed = (short) -this.speed;
                        }
                        return;
                    }
                    this.speed = (short) -this.speed;
                }
            }
        } else if (this.kind == 37) {
            if (room.inputEnabled && underCursor) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    // Removing this kind moves the cat from WATCHING or WATCHING_SAUSAGE back to
                    // IDLE.
                    if (room.cat.state == Cat.WATCHING || room.cat.state == Cat.WATCHING_SAUSAGE) {
                        room.cat.setState(Cat.IDLE);
                    }
                    room.removeItem(this);
                    return;
                }
                room.cursorSprite.frame = 5;
                room.hintText = ResourceCache.getGameText(140);
            }
        } else if (this.kind == 47 || this.kind == 48) {
            if (room.inputEnabled && underCursor) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    // Builds the prompt text with the price of UnitStats type 81; OK and No send
                    // commands 7 and 8 to the message window, and actionTarget records which actor
                    // the answer applies to.
                    WrappedText promptText = new WrappedText("", ResourceCache.font);
                    promptText.appendBlock(ResourceCache.getGameText(264));
                    promptText.appendBlock(new WrappedText(" " + ResourceCache.purse.formatPrice(UnitStats.create((byte) 81, room).price),
                            ResourceCache.font));
                    room.messageBox.setText(promptText.toString());
                    room.messageWindow.setLeftCommand(Texts.ok, 7);
                    room.messageWindow.setRightCommand(Texts.no, 8);
                    room.selectedItem = this;
                    this.prompted = true;
                    this.busy = true;
                    room.actionTarget = this;
                    room.pauseAll();
                    room.requestState(2);
                    return;
                }
                room.cursorSprite.frame = 5;
                room.hintText = ResourceCache.getGameText(136);
            }
        } else if (this.kind == 26) {
            // Kind 26 holds at most one UnitStats; it can be refilled only while not busy, the cat
            // is not ON_TRAY and the stored count is 6 or less.
            if (room.inputEnabled && underCursor && room.cat.state != Cat.ON_TRAY) {
                UnitStats stored = null;
                if (this.inventory.size > 0) {
                    stored = (UnitStats) this.inventory.getObjectValues()[0];
                }
                if (!this.busy && (stored == null || stored.count <= 6)) {
                    if (KeyState.starHeld) {
                        KeyState.clearKeys();
                        // When the room owns type 79, one unit is taken: the count drops, or at
                        // the last unit the entry is removed together with every kind 44 actor.
                        // The stored stats are then replaced by a fresh type 79 entry.
                        if (room.countInventory((byte) 79) > 0) {
                            for (byte invIdx = 0; invIdx < room.inventory.size; invIdx++) {
                                UnitStats owned = (UnitStats) room.inventory.getObjectValues()[invIdx];
                                if (owned.type == 79) {
                                    if (owned.count > 1) {
                                        owned.count--;
                                    } else {
                                        room.inventory.removeValue(owned);
                                        room.removeItems((byte) 44);
                                    }
                                    this.inventory.size = 0;
                                    this.inventory.putObjectValue(this.inventory.getFreeKey(), UnitStats.create((byte) 79, room));
                                }
                            }
                        } else {
                            // Without stock it offers a purchase at the type 79 price with
                            // commands 9 and 10 and pauses the room; busy blocks a second prompt.
                            WrappedText promptText = new WrappedText("", ResourceCache.font);
                            promptText.appendBlock(ResourceCache.getGameText(143));
                            promptText.appendBlock(new WrappedText(" " + ResourceCache.purse.formatPrice(UnitStats.create((byte) 79, room).price),
                                    ResourceCache.font));
                            room.messageBox.setText(promptText.toString());
                            room.messageWindow.setLeftCommand(Texts.ok, 9);
                            room.messageWindow.setRightCommand(Texts.no, 10);
                            room.selectedItem = this;
                            this.prompted = true;
                            this.busy = true;
                            room.actionTarget = this;
                            room.pauseAll();
                        }
                    } else {
                        room.cursorSprite.frame = 5;
                        room.hintText = ResourceCache.getGameText(142);
                    }
                }
            }
            // The frame shows the fill level: 2 when empty, 1 when the stored count is 6 or less,
            // 0 above 6.
            if (this.inventory.size == 0) {
                this.sprite.frame = 2;
                return;
            }
            UnitStats stat = (UnitStats) this.inventory.getObjectValues()[0];
            if (stat.count <= 6) {
                this.sprite.frame = 1;
                return;
            }
            this.sprite.frame = 0;
        } else if (this.kind == 25) {
            // Kind 25 offers the type 80 purchase only while empty, not busy, and the cat is not
            // ON_TOILET.
            if (room.inputEnabled && underCursor && room.cat.state != Cat.ON_TOILET) {
                UnitStats stored = null;
                if (this.inventory.size > 0) {
                    stored = (UnitStats) this.inventory.getObjectValues()[0];
                }
                if (this.busy) {
                    // The prompt's soft keys are read by the room's messageWindow
                    UnitStats.create((byte) 80, room);
                } else if (stored == null) {
                    if (KeyState.starHeld) {
                        KeyState.clearKeys();
                        WrappedText promptText = new WrappedText("", ResourceCache.font);
                        promptText.appendBlock(ResourceCache.getGameText(144));
                        promptText.appendBlock(new WrappedText(" " + ResourceCache.purse.formatPrice(UnitStats.create((byte) 80, room).price),
                                ResourceCache.font));
                        room.messageBox.setText(promptText.toString());
                        room.messageWindow.setLeftCommand(Texts.ok, 11);
                        room.messageWindow.setRightCommand(Texts.no, 12);
                        room.selectedItem = this;
                        this.prompted = true;
                        this.busy = true;
                        room.actionTarget = this;
                        room.pauseAll();
                    } else {
                        room.cursorSprite.frame = 5;
                        room.hintText = ResourceCache.getGameText(141);
                    }
                }
            }
            // While kind 25 is empty and the room has no kind 34 actor, one is spawned at kind
            // 34's default tile; this check runs every frame, so one is recreated whenever none is
            // present.
            if (this.inventory.size == 0 && room.findItem((byte) 34) == null) {
                Actor fly = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 34, room, -1, -1);
                fly.applyState();
                room.items.putObjectValue(room.items.getFreeKey(), fly);
                return;
            }
        } else if (this.kind == 50 || this.kind == 36 || this.kind == 55) {
            // Kinds 50, 36 and 55 are removed on star; kind 55 also takes its frame from the
            // stored Byte.
            if (room.inputEnabled && underCursor) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    room.removeItem(this);
                } else {
                    room.cursorSprite.frame = 5;
                    room.hintText = ResourceCache.getGameText(140);
                }
            }
            if (this.kind == 55 && this.inventory.size > 0) {
                this.sprite.frame = ((Byte) this.inventory.getObjectValues()[0]).byteValue();
                return;
            }
        } else if (this.kind == 34) {
            // Wander between random points in the garden area
            if (this.targetX == 0 && this.targetY == 0
                    || Math.abs(this.targetX - (this.tileX << 5) - this.offsetX / 100) < 8
                    && Math.abs(this.targetY - (this.tileY << 5) - this.offsetY / 100) < 8) {
                // A new target is picked when none exists or both axes are within 8 px: x in
                // 2016..2143 and y in 224..319 pixels, the absolute remainder keeping both ranges
                // at or above their base.
                this.targetX = (short) (2016 + Math.abs(ResourceCache.random.nextInt() % 128));
                this.targetY = (short) (224 + Math.abs(ResourceCache.random.nextInt() % 96));
            } else {
                // Only reached when at least one distance is 8 or more, so distX + distY is never
                // zero. Each axis gets a share of 100 in proportion to its distance; e.g. distX 30
                // and distY 10 give shares 75 and 25.
                int distX = Math.abs(this.targetX - (this.tileX << 5) - this.offsetX / 100);
                int distY = Math.abs(this.targetY - (this.tileY << 5) - this.offsetY / 100);
                int shareX = distX * 100 / (distX + distY);
                int shareY = distY * 100 / (distX + distY);
                if (this.targetX - (this.tileX << 5) - this.offsetX / 100 > 0) {
                    this.sprite.transform = 0;
                    // The step in hundredths is share * dt / 100 * 16 / 4, about 4 * share * dt /
                    // 100: share 100 over 50 ms moves 200, or 2 px. transform is 0 while moving
                    // right and 2 while moving left.
                    this.offsetX = (short) (int) (this.offsetX + (shareX * (ResourceCache.timestamp - this.lastMoveTime) / 100L << 4) / 4L);
                } else {
                    this.sprite.transform = 2;
                    this.offsetX = (short) (int) (this.offsetX - (shareX * (ResourceCache.timestamp - this.lastMoveTime) / 100L << 4) / 4L);
                }
                if (this.targetY - (this.tileY << 5) - this.offsetY / 100 > 0) {
                    this.offsetY = (short) (int) (this.offsetY + (shareY * (ResourceCache.timestamp - this.lastMoveTime) / 100L << 4) / 4L);
                } else {
                    this.offsetY = (short) (int) (this.offsetY - (shareY * (ResourceCache.timestamp - this.lastMoveTime) / 100L << 4) / 4L);
                }
                this.lastMoveTime = ResourceCache.timestamp;
                if (this.offsetX / 100 >= 32) {
                    this.offsetX -= 3200;
                    this.tileX++;
                } else if (this.offsetX / 100 <= -32) {
                    this.offsetX += 3200;
                    this.tileX--;
                }
                if (this.offsetY / 100 >= 32) {
                    this.offsetY -= 3200;
                    this.tileY++;
                } else if (this.offsetY / 100 <= -32) {
                    this.offsetY += 3200;
                    this.tileY--;
                }
            }
            // Kind 34's box starts at tileX*32 - 16 and has its bottom at tileY*32 + 16, both
            // moved by the offsets.
            this.left = (this.tileX << 5) - 16 + this.offsetX / 100;
            this.bottom = (this.tileY << 5) + 16 + this.offsetY / 100;
            this.right = this.left + (GameResources.widthInTiles.getByteValue(this.kind) << 5);
            this.top = this.bottom - (GameResources.heightInTiles.getByteValue(this.kind) << 5);
            return;
        } else if (this.kind == 10) {
            if (room.inputEnabled && underCursor) {
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    room.selectedItem = this;
                    this.showMatch3Menu();
                    room.requestState(6);
                }
                if (room.hintText == null) {
                    room.cursorSprite.frame = 2;
                    room.hintText = ResourceCache.getGameText(145);
                    return;
                }
            }
        } else if (this.kind == 40) {
            if (room.inputEnabled && underCursor) {
                // A kind 40 actor at column 26 leads to room state 15 with the room paused; at any
                // other column it is selected and state 18 is requested.
                if (this.tileX == 26) {
                    if (KeyState.starHeld) {
                        KeyState.clearKeys();
                        room.requestState(15);
                        room.pauseAll();
                        return;
                    }
                    room.cursorSprite.frame = 5;
                    room.hintText = ResourceCache.getGameText(118);
                    return;
                }
                if (KeyState.starHeld) {
                    KeyState.clearKeys();
                    room.selectedItem = this;
                    room.requestState(18);
                    return;
                }
                room.cursorSprite.frame = 5;
                room.hintText = ResourceCache.getGameText(267);
                return;
            }
        } else if (this.kind == 28) {
            if (room.inputEnabled && underCursor) {
                if (!KeyState.starHeld) {
                    room.cursorSprite.frame = 5;
                    room.hintText = ResourceCache.getGameText(146);
                    return;
                }
                KeyState.clearKeys();
                // Bathing starts only from IDLE or WALKING and needs a kind 38 actor in the room;
                // without one, message 15 is queued.
                if (room.cat.state == Cat.IDLE || room.cat.state == Cat.WALKING) {
                    Actor shampoo = room.findItem((byte) 38);
                    if (shampoo != null) {
                        // Each accepted use needs the cat hungry or at satiety 60 or more and
                        // spends one of kind 38's uses; starting from 5, the fifth bath removes
                        // every kind 38 actor.
                        if (room.cat.hungry || room.cat.satiety >= 60) {
                            shampoo.usesLeft--;
                            if (shampoo.usesLeft <= 0) {
                                room.removeItems((byte) 38);
                            }
                            room.cat.setState(Cat.BATHING);
                        }
                        return;
                    }
                    room.addMessage(15);
                }
            }
        } else if (this.kind == 60) {
            if (room.inputEnabled && underCursor) {
                if (!KeyState.starHeld) {
                    room.cursorSprite.frame = 5;
                    room.hintText = ResourceCache.getGameText(146);
                    return;
                }
                KeyState.clearKeys();
                if (room.cat.state == Cat.IDLE || room.cat.state == Cat.WALKING) {
                    room.cat.setState(Cat.FLYING);
                    return;
                }
            }
        } else if (this.kind == 46) {
            if (room.inputEnabled && underCursor) {
                if (!KeyState.starHeld) {
                    room.cursorSprite.frame = 5;
                    room.hintText = ResourceCache.getGameText(147);
                    return;
                }
                KeyState.clearKeys();
                if (room.cat.state == Cat.IDLE || room.cat.state == Cat.WALKING) {
                    // removeItems takes every kind 46 actor, this one included, before the cat
                    // becomes TIPSY.
                    room.removeItems((byte) 46);
                    room.cat.setState(Cat.TIPSY);
                    return;
                }
            }
        } else if (this.kind == 14) {
            // Replays looping animation 0 each frame while anything is stored.
            if (this.inventory.size > 0) {
                this.sprite.playAnimation(0, true);
                return;
            }
        } else if (this.kind == 54) {
            // Starting a ride needs an empty inventory and an IDLE cat: the cat switches to
            // RIDING, the start time is stored and phase is set to 0.
            if (room.inputEnabled && underCursor && this.inventory.size == 0) {
                if (KeyState.starHeld && room.cat.state == Cat.IDLE) {
                    KeyState.clearKeys();
                    room.cat.setState(Cat.RIDING);
                    this.inventory.putObjectValue(this.inventory.getFreeKey(), new Long(ResourceCache.timestamp));
                    this.phase = 0;
                } else {
                    room.cursorSprite.frame = 5;
                    room.hintText = ResourceCache.getGameText(146);
                }
            }
            // Phases 3 to 5 run the ride: 3 cruises at speed 11, 4 waits for the landing
            // animation, 5 leaves at speed 16 and removes itself once outside columns 0..74.
            if (this.phase == 3) {
                long startTime = ((Long) this.inventory.getObjectValues()[0]).longValue();
                this.speed = 11;
                if (this.sprite.isAnimationEnd()) {
                    // When an animation ends, about one in ten picks animation 2 and the rest
                    // animation 1; the unsigned shift makes the random value non-negative first.
                    if ((ResourceCache.random.nextInt() >>> 1) % 10 == 0) {
                        this.sprite.playAnimation(2, true);
                    } else {
                        this.sprite.playAnimation(1, true);
                    }
                }
                // 17.5 s after the stored start the cat is set to LANDING and the non-looping
                // animation 3 starts.
                if (ResourceCache.timestamp - startTime > 17500L) {
                    room.cat.setState(Cat.LANDING);
                    this.phase = 4;
                    this.sprite.playAnimation(3, false);
                }
            } else if (this.phase == 4) {
                this.speed = 11;
                if (this.sprite.isAnimationEnd()) {
                    this.phase = 5;
                    this.sprite.playAnimation(4, true);
                    ResourceCache.soundBank.stopPlayback();
                }
            } else if (this.phase == 5) {
                this.speed = 16;
                if (this.tileX < 0 || this.tileX >= 75) {
                    ResourceCache.soundBank.stopPlayback();
                    room.removeItem(this);
                }
            }
            if (this.phase == 3 || this.phase == 4 || this.phase == 5) {
                // Only x moves during the ride. A target within 8 px, or none yet, triggers a new
                // choice; in phase 3 it is 768 plus a remainder in -127..127, redrawn until at
                // least 96 px from the previous one, so from target 0 the first draw always
                // qualifies.
                if (this.targetX == 0 && this.targetY == 0 || Math.abs(this.targetX - (this.tileX << 5) - this.offsetX / 100) < 8) {
                    if (this.phase == 3) {
                        short newTarget;
                        do {
                            newTarget = (short) (768 + ResourceCache.random.nextInt() % 128);
                        } while (Math.abs(this.targetX - newTarget) < 96);
                        this.targetX = newTarget;
                    } else {
                        // Leave the screen on the nearer side
                        if (this.targetX - (this.tileX << 5) - this.offsetX / 100 > 0) {
                            // 2464 and -64 lie beyond the removal limits at column 75 and column
                            // 0, so phase 5 ends before the target is reached.
                            this.targetX = 2464;
                        } else {
                            this.targetX = -64;
                        }
                    }
                } else {
                    if (this.targetX - (this.tileX << 5) - this.offsetX / 100 > 0) {
                        this.sprite.transform = 0;
                        // Moves by dt * speed hundredths: speed 11 over 50 ms is 550, or 5.5 px.
                        this.offsetX = (int) (this.offsetX + (ResourceCache.timestamp - this.lastMoveTime) * this.speed);
                    } else {
                        this.sprite.transform = 2;
                        this.offsetX = (int) (this.offsetX - (ResourceCache.timestamp - this.lastMoveTime) * this.speed);
                    }
                    this.lastMoveTime = ResourceCache.timestamp;
                    if (this.offsetX / 100 >= 32) {
                        this.offsetX -= 3200;
                        this.tileX++;
                    } else if (this.offsetX / 100 <= -32) {
                        this.offsetX += 3200;
                        this.tileX--;
                    }
                }
            }
            // The box starts two tiles left of the tile position, since + binds tighter than <<
            // and this reads (tileX - 2) << 5.
            this.left = (this.tileX - 2 << 5) + this.offsetX / 100;
            this.bottom = (this.tileY + 1 << 5) + this.offsetY / 100;
            this.right = this.left + (GameResources.widthInTiles.getByteValue(this.kind) << 5);
            this.top = this.bottom - (GameResources.heightInTiles.getByteValue(this.kind) << 5);
            return;
        } else if (this.kind == 2) {
            // The placement time is stored on the first update, so growth counts from then.
            if (this.inventory.size == 0) {
                this.inventory.putObjectValue(this.inventory.getFreeKey(), new Long(ResourceCache.timestamp));
            }
            long startTime = ((Long) this.inventory.getObjectValues()[0]).longValue();
            // One growth stage per week since placement
            long elapsedDays = (ResourceCache.timestamp - startTime) / 86400000L;
            if (elapsedDays > 28L) {
                this.sprite.frame = 4;
            } else if (elapsedDays > 21L) {
                this.sprite.frame = 3;
            } else if (elapsedDays > 14L) {
                this.sprite.frame = 2;
            } else if (elapsedDays > 7L) {
                this.sprite.frame = 1;
            } else {
                this.sprite.frame = 0;
            }
        } else if (this.kind == 27 || this.kind == 31 || this.kind == 52) {
            switch (this.phase) {
                case 0:
                    // Worn out: this actor is replaced by a kind 55 actor at the same tile,
                    // carrying frame byte 3 for kind 27 and 0 for kinds 31 and 52, which kind 55
                    // then shows.
                    if (this.usesLeft <= 0) {
                        room.removeItem(this);
                        Actor replacement = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 55, room, this.tileX, this.tileY);
                        if (this.kind == 27) {
                            replacement.inventory.putObjectValue(replacement.inventory.getFreeKey(), new Byte((byte) 3));
                        } else if (this.kind == 31) {
                            replacement.inventory.putObjectValue(replacement.inventory.getFreeKey(), new Byte((byte) 0));
                        } else if (this.kind == 52) {
                            replacement.inventory.putObjectValue(replacement.inventory.getFreeKey(), new Byte((byte) 0));
                        }
                        replacement.applyState();
                        room.items.putObjectValue(room.items.getFreeKey(), replacement);
                        break;
                    }
                    // Picking up is refused while the cat is in GOING_TO_TOY, KICKING_TOY,
                    // SHARPENING_CLAWS or SCRATCHING_FURNITURE; a star press moves to phase 1 and
                    // turns room input off.
                    if (room.inputEnabled && underCursor && room.cat.state != Cat.GOING_TO_TOY && room.cat.state != Cat.KICKING_TOY
                            && room.cat.state != Cat.SHARPENING_CLAWS && room.cat.state != Cat.SCRATCHING_FURNITURE) {
                        if (KeyState.starHeld) {
                            KeyState.clearKeys();
                            this.phase = 1;
                            room.inputEnabled = false;
                        } else {
                            room.cursorSprite.frame = 5;
                            room.hintText = ResourceCache.getGameText(147);
                        }
                    }
                    if (this.kind == 52) {
                        this.sprite.transform = 0;
                    }
                    break;
                case 1:
                    // Carried along with the cursor until dropped
                    if (KeyState.starHeld) {
                        KeyState.clearKeys();
                        this.phase = 2;
                        this.speed = 32;
                        this.lastMoveTime = ResourceCache.timestamp;
                        room.inputEnabled = true;
                    } else {
                        room.cursorSprite.frame = 1;
                        room.hintText = ResourceCache.getGameText(149);
                    }
                    // Tile and offset follow the cursor; the extra 16 px cancels the -16 px used
                    // for left, so left equals the cursor x. E.g. playerX 100 gives tileX 3,
                    // offsetX 2000 and left 96 - 16 + 20 = 100.
                    this.tileX = (byte) (room.playerX / 32);
                    this.tileY = (byte) (room.playerY / 32);
                    this.offsetX = (room.playerX - (this.tileX << 5) + 16) * 100;
                    this.offsetY = (room.playerY - (this.tileY << 5)) * 100;
                    break;
                case 2:
                    // Falling until it reaches the floor
                    if ((this.tileY << 5) + this.offsetY / 100 >= 416 && this.speed >= 0) {
                        if (this.tileY > 13) {
                            this.offsetY = 0;
                            this.tileY = 13;
                            this.phase = 0;
                            break;
                        }
                        this.offsetY = 0;
                        this.phase = 0;
                        break;
                    }
                    // Falls by dt * speed / 4 hundredths: speed 32 over 40 ms adds 320, or 3.2 px.
                    // Speed grows by 1 per frame up to 128, and a negative speed climbs back
                    // towards 0 by 2 per frame.
                    this.offsetY = (int) (this.offsetY + (ResourceCache.timestamp - this.lastMoveTime) * this.speed / 4L);
                    this.lastMoveTime = ResourceCache.timestamp;
                    if (this.speed >= 0 && this.speed < 128) {
                        this.speed++;
                    } else if (this.speed < 0) {
                        this.speed += 2;
                    }
                    // On entering row 13, kind 27 reverses its speed and bounces up; kinds 31 and
                    // 52 stop there with no offset.
                    if (this.offsetY / 100 >= 32) {
                        this.offsetY -= 3200;
                        this.tileY++;
                        if (this.tileY == 13) {
                            if (this.kind == 27) {
                                this.speed = (short) -this.speed;
                            } else {
                                this.offsetY = 0;
                                this.speed = 0;
                            }
                        }
                    }
                    if (this.offsetY / 100 <= -32) {
                        this.offsetY += 3200;
                        this.tileY--;
                    }
                    break;
                case 3:
                    // Sliding sideways until the speed runs out
                    if (this.speed > 0) {
                        if (this.kind == 52) {
                            this.sprite.transform = 0;
                        }
                        this.offsetX = (int) (this.offsetX + (ResourceCache.timestamp - this.lastMoveTime) / 10L * this.speed);
                        this.lastMoveTime = ResourceCache.timestamp;
                        this.speed--;
                        if (this.offsetX / 100 >= 32) {
                            this.offsetX -= 3200;
                            this.tileX++;
                            if (this.tileX >= 73) {
                                this.speed = 0;
                            }
                        }
                        break;
                    }
                    // The mirror case moves left, gains 1 speed per frame and stops at column 1.
                    if (this.speed < 0) {
                        if (this.kind == 52) {
                            this.sprite.transform = 2;
                        }
                        this.offsetX = (int) (this.offsetX + (ResourceCache.timestamp - this.lastMoveTime) / 10L * this.speed);
                        this.lastMoveTime = ResourceCache.timestamp;
                        this.speed++;
                        if (this.offsetX / 100 <= -32) {
                            this.offsetX += 3200;
                            this.tileX--;
                            if (this.tileX <= 1) {
                                this.speed = 0;
                            }
                        }
                        break;
                    }
                    // At zero speed it rests: vertical offset cleared, back to phase 0 with
                    // looping animation 0.
                    this.offsetY = 0;
                    this.phase = 0;
                    this.sprite.playAnimation(0, true);
                    break;
                default:
                    break;
            }
            // Box for kinds 27, 31 and 52: left is tileX*32 - 16 and bottom the lower edge of the
            // tile row, both moved by the offsets.
            this.left = (this.tileX << 5) - 16 + this.offsetX / 100;
            this.bottom = (this.tileY + 1 << 5) + this.offsetY / 100;
            this.right = this.left + (GameResources.widthInTiles.getByteValue(this.kind) << 5);
            this.top = this.bottom - (GameResources.heightInTiles.getByteValue(this.kind) << 5);
            return;
        } else if (this.kind == 64 && room.inputEnabled && underCursor && room.cat.state != Cat.GOING_TO_TOY && room.cat.state != Cat.KICKING_TOY
                && room.cat.state != Cat.SHARPENING_CLAWS && room.cat.state != Cat.SCRATCHING_FURNITURE) {
            if (KeyState.starHeld) {
                KeyState.clearKeys();
                WrappedText promptText = new WrappedText("", ResourceCache.font);
                promptText.appendBlock(ResourceCache.getGameText(236));
                room.messageBox.setText(promptText.toString());
                room.messageWindow.setLeftCommand(Texts.yes, 13);
                room.messageWindow.setRightCommand(Texts.no, 14);
                room.selectedItem = this;
                this.prompted = true;
                room.pauseAll();
                room.actionTarget = this;
                room.hintText = null;
                room.requestState(2);
                return;
            }
            room.cursorSprite.frame = 5;
            room.hintText = ResourceCache.getGameText(267);
        }
    }

    /**
     * Opens the radial ring of options for kinds 24 and 11 around the cursor; other kinds leave
     * actionList as it was. Only lists of 3 or 4 options get positions.
     */
    private void buildOptions() {
        this.clampX = room.playerX;
        this.clampY = room.playerY;
        this.anchorX = this.clampX;
        this.anchorY = this.clampY;
        if (this.clampX < 64) {
            this.clampX = 64;
        } else if (this.clampX > 2304) {
            this.clampX = 2304;
        }
        if (this.clampY < 64) {
            this.clampY = 64;
        } else if (this.clampY > 352) {
            this.clampY = 352;
        }
        // Each option's byte goes to ItemPanel; for kind 24 the order is 7, 6, 9, 8, the same
        // bytes fillBuildMenu uses for categories 0 to 3, so option i opens category i.
        if (this.kind == 24) {
            this.actionList.size = 0;
            this.actionList.putObjectValue(this.actionList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, ResourceCache.getGameText(273), (byte) 7, null, room));
            this.actionList.putObjectValue(this.actionList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, ResourceCache.getGameText(274), (byte) 6, null, room));
            this.actionList.putObjectValue(this.actionList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, ResourceCache.getGameText(275), (byte) 9, null, room));
            this.actionList.putObjectValue(this.actionList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, ResourceCache.getGameText(276), (byte) 8, null, room));
        } else if (this.kind == 11) {
            this.actionList.size = 0;
            this.actionList.putObjectValue(this.actionList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, ResourceCache.getGameText(277), (byte) 12, null, room));
            this.actionList.putObjectValue(this.actionList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, ResourceCache.getGameText(278), (byte) 11, null, room));
            this.actionList.putObjectValue(this.actionList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, ResourceCache.getGameText(279), (byte) 10, null, room));
        }
        // Arrange the options in a ring around the player
        if (this.actionList.size > 0) {
            // Three options sit at distance offset at the top, lower right and lower left; 86/100
            // approximates cos 30 degrees. With a cursor frame 32 px wide, offset is 40 and the
            // second option lands at (x + 34, y + 20).
            if (this.actionList.size == 3) {
                byte offset = (byte) (room.cursorSprite.getFrameWidth(0) + (room.cursorSprite.getFrameWidth(0) >> 2));
                ItemPanel firstOption = (ItemPanel) this.actionList.getObjectValues()[0];
                firstOption.posX = (short) this.clampX;
                firstOption.posY = (short) (this.clampY - offset);
                ItemPanel secondOption = (ItemPanel) this.actionList.getObjectValues()[1];
                secondOption.posX = (short) (this.clampX + offset * 86 / 100);
                secondOption.posY = (short) (this.clampY + (offset >> 1));
                ItemPanel thirdOption = (ItemPanel) this.actionList.getObjectValues()[2];
                thirdOption.posX = (short) (this.clampX - offset * 86 / 100);
                thirdOption.posY = (short) (this.clampY + (offset >> 1));
            } else if (this.actionList.size == 4) {
                byte offset = (byte) (room.cursorSprite.getFrameWidth(0) + (room.cursorSprite.getFrameWidth(0) >> 2));
                ItemPanel topOption = (ItemPanel) this.actionList.getObjectValues()[0];
                topOption.posX = (short) this.clampX;
                topOption.posY = (short) (this.clampY - offset);
                ItemPanel rightOption = (ItemPanel) this.actionList.getObjectValues()[1];
                rightOption.posX = (short) (this.clampX + offset);
                rightOption.posY = (short) this.clampY;
                ItemPanel bottomOption = (ItemPanel) this.actionList.getObjectValues()[2];
                bottomOption.posX = (short) this.clampX;
                bottomOption.posY = (short) (this.clampY + offset);
                ItemPanel leftOption = (ItemPanel) this.actionList.getObjectValues()[3];
                leftOption.posX = (short) (this.clampX - offset);
                leftOption.posY = (short) this.clampY;
            }
            this.selectedIndex = 0;
        }
    }

    /**
     * Builds the ItemList for kind 10 with this actor as listener, so selections come back through
     * notify with the tag given to addItem. Resume (tag 0) or the unlock entry (tag 2) appears
     * only after a first visit, chosen by locked; tag 1 is always added, tag 4 is left out in
     * trial mode, and Back sends tag 10.
     */
    public final void showMatch3Menu() {
        this.menu = new ItemList(this, ResourceCache.font, this.x, this.y, this.width, this.height, this.styleId);
        if (room.match3Game.visited) {
            if (room.match3Game.locked) {
                this.menu.addItem(ResourceCache.baseIndex + 113, 2);
            } else {
                this.menu.addItem(Texts.resume, 0);
            }
        }
        this.menu.addItem(1, 1);
        if (!Config.trialMode) {
            this.menu.addItem(ResourceCache.baseIndex + 32, 4);
        }
        this.menu.setRightCommand(Texts.back, 10);
    }

    /**
     * Same layout for the ball game: tags 5 and 7 for resume and unlock, 6 for the entry that is
     * always added, 9 outside trial mode and 10 for Back.
     */
    public final void showBallGameMenu() {
        this.menu = new ItemList(this, ResourceCache.font, this.x, this.y, this.width, this.height, this.styleId);
        if (room.ballGame.visited) {
            if (room.ballGame.locked) {
                this.menu.addItem(ResourceCache.baseIndex + 113, 7);
            } else {
                this.menu.addItem(Texts.resume, 5);
            }
        }
        this.menu.addItem(1, 6);
        if (!Config.trialMode) {
            this.menu.addItem(ResourceCache.baseIndex + 32, 9);
        }
        this.menu.setRightCommand(Texts.back, 10);
    }

    /**
     * Refills buildList for kind 24 with one panel per item type in the category, each showing how
     * many the room already owns. Categories 0 to 3 hold 7, 3, 2 and 4 types; any other id leaves
     * the list untouched.
     */
    public final void fillBuildMenu(byte categoryId) {
        if (categoryId == 0) {
            this.buildList.size = 0;
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 7, UnitStats.create((byte) 1, room),
                            room.countInventory((byte) 1), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 7, UnitStats.create((byte) 2, room),
                            room.countInventory((byte) 2), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 7, UnitStats.create((byte) 3, room),
                            room.countInventory((byte) 3), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 7, UnitStats.create((byte) 4, room),
                            room.countInventory((byte) 4), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 7, UnitStats.create((byte) 5, room),
                            room.countInventory((byte) 5), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 7, UnitStats.create((byte) 7, room),
                            room.countInventory((byte) 7), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 7, UnitStats.create((byte) 6, room),
                            room.countInventory((byte) 6), room));
        } else if (categoryId == 1) {
            this.buildList.size = 0;
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 6, UnitStats.create((byte) 10, room),
                            room.countInventory((byte) 10), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 6, UnitStats.create((byte) 11, room),
                            room.countInventory((byte) 11), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 6, UnitStats.create((byte) 12, room),
                            room.countInventory((byte) 12), room));
        } else if (categoryId == 2) {
            this.buildList.size = 0;
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 9, UnitStats.create((byte) 30, room),
                            room.countInventory((byte) 30), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 9, UnitStats.create((byte) 31, room),
                            room.countInventory((byte) 31), room));
        } else if (categoryId == 3) {
            this.buildList.size = 0;
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 8, UnitStats.create((byte) 20, room),
                            room.countInventory((byte) 20), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 8, UnitStats.create((byte) 21, room),
                            room.countInventory((byte) 21), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 8, UnitStats.create((byte) 23, room),
                            room.countInventory((byte) 23), room));
            this.buildList.putObjectValue(this.buildList.getFreeKey(),
                    new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, (byte) 8, UnitStats.create((byte) 22, room),
                            room.countInventory((byte) 22), room));
        }
    }

    /**
     * Receives menu commands by tag. Tags 0 to 4 serve the match-3 menu and 5 to 9 the ball game
     * in the same pattern: resume, new game (marking visited), a third entry that diverts to the
     * unlock prompt while locked, the prompt itself and its payment. 10 closes the menu and
     * requests state 4; 11 hides the popup.
     */
    protected final void notify(Object caller, int tag) {
        if (tag == 0) {
            // Each path that enters a game state stops sound playback first.
            ResourceCache.soundBank.stopPlayback();
            room.requestState(7);
        } else if (tag == 1) {
            room.match3Game.visited = true;
            ResourceCache.soundBank.stopPlayback();
            room.requestState(8);
        } else if (tag == 4) {
            // A locked game diverts into tag 2 by calling notify again.
            if (room.match3Game.locked) {
                this.notify(null, 2);
            } else {
                ResourceCache.soundBank.stopPlayback();
                room.requestState(9);
            }
        } else if (tag == 2) {
            // The unlock prompt shows text 35 with a price of 64; Yes sends tag 3 and No tag 11.
            WrappedText promptText = new WrappedText("", ResourceCache.font);
            promptText.appendBlock(ResourceCache.getGameText(35));
            promptText.appendBlock(new WrappedText(" " + ResourceCache.purse.formatPrice(64), ResourceCache.font));
            this.menu.showPopupText((byte) 0, promptText.toString(), new WrappedText(Texts.yes, ResourceCache.font).toString(), 3,
                    new WrappedText(Texts.no, ResourceCache.font).toString(), 11);
            this.menu.markDirty();
        } else if (tag == 3) {
            // If payment fails the purse's select is called and the popup stays. On success the
            // menu is rebuilt before hidePopup, so the popup is hidden on the fresh list, which no
            // longer shows the unlock entry.
            if (!ResourceCache.purse.pay(64)) {
                ResourceCache.purse.select();
            } else {
                room.match3Game.locked = false;
                this.showMatch3Menu();
                this.menu.hidePopup();
            }
        } else if (tag == 5) {
            ResourceCache.soundBank.stopPlayback();
            room.requestState(11);
        } else if (tag == 6) {
            room.ballGame.visited = true;
            ResourceCache.soundBank.stopPlayback();
            room.requestState(12);
        } else if (tag == 9) {
            if (room.ballGame.locked) {
                this.notify(null, 7);
            } else {
                ResourceCache.soundBank.stopPlayback();
                room.requestState(13);
            }
        } else if (tag == 7) {
            WrappedText promptText = new WrappedText("", ResourceCache.font);
            promptText.appendBlock(ResourceCache.getGameText(35));
            promptText.appendBlock(new WrappedText(" " + ResourceCache.purse.formatPrice(89), ResourceCache.font));
            this.menu.showPopupText((byte) 0, promptText.toString(), new WrappedText(Texts.yes, ResourceCache.font).toString(), 8,
                    new WrappedText(Texts.no, ResourceCache.font).toString(), 11);
            this.menu.markDirty();
        } else if (tag == 8) {
            // Same payment step for the ball game at a price of 89.
            if (!ResourceCache.purse.pay(89)) {
                ResourceCache.purse.select();
            } else {
                room.ballGame.locked = false;
                this.showBallGameMenu();
                this.menu.hidePopup();
            }
        } else if (tag == 10) {
            // Closing forgets the selection and drops the menu, so processInput stops forwarding
            // input to it.
            room.selectedItem = null;
            this.menu = null;
            room.requestState(4);
        } else if (tag == 11) {
            this.menu.hidePopup();
        }
    }

    /**
     * Per-frame input while this actor is selected. Priority goes to an open menu, then the build
     * list, then the option ring. Pause on the build list leaves the ring open, and pause on the
     * ring restores the saved cursor position.
     */
    public final void processInput() {
        if (this.menu != null) {
            this.menu.update();
            return;
        }
        if (this.buildList.size > 0) {
            // busy means kind 24 has an item ready to move from the room inventory into its own;
            // this step runs without waiting for a key.
            if (this.busy) {
                // Place the chosen item from the room inventory into this container
                ItemPanel slot = (ItemPanel) this.buildList.getObjectValues()[this.selectedBuild];
                // Scans the room inventory from the end, so the most recently added matching entry
                // is used, and returns after the first match.
                for (byte bi = (byte) (room.inventory.size - 1); bi >= 0; bi--) {
                    UnitStats owned = (UnitStats) room.inventory.getObjectValues()[bi];
                    if (owned.type != slot.item.type) {
                        continue;
                    }
                    // If this container already holds the same type, a message replaces the move:
                    // types 30 and 31 get text 150 with only OK (command 4), others text 151 with
                    // Yes and No (commands 5 and 6).
                    if (!this.prompted) {
                        for (byte si = 0; si < this.inventory.size; si++) {
                            UnitStats stored = (UnitStats) this.inventory.getObjectValues()[si];
                            if (stored.matchesType(owned.type)) {
                                if (owned.type != 31 && owned.type != 30) {
                                    room.messageBox.setText(ResourceCache.getGameText(151).toString());
                                    room.messageWindow.setLeftCommand(Texts.yes, 5);
                                    room.messageWindow.setRightCommand(Texts.no, 6);
                                    this.prompted = true;
                                } else {
                                    room.messageBox.setText(ResourceCache.getGameText(150).toString());
                                    room.messageWindow.setLeftCommand(-1, -1);
                                    room.messageWindow.setRightCommand(Texts.ok, 4);
                                    this.prompted = true;
                                }
                            }
                        }
                    }
                    if (!this.prompted) {
                        // Types 10 and 30 are copied without spending a unit; other types cost
                        // one, and the entry leaves the room inventory at count 0. A new UnitStats
                        // of that type goes into this actor, not the room's object.
                        if (owned.type != 10 && owned.type != 30) {
                            owned.count--;
                        }
                        if (owned.type == 30) {
                            this.inventory.putObjectValue(this.inventory.getFreeKey(), UnitStats.create((byte) 30, room));
                        } else {
                            this.inventory.putObjectValue(this.inventory.getFreeKey(), UnitStats.create(owned.type, room));
                        }
                        if (owned.count <= 0) {
                            room.inventory.removeValue(owned);
                        }
                        // Finishing restores the cursor, closes both lists and returns to state 4;
                        // the first time a type matching 2 is stored, message 6 is queued once.
                        room.playerX = this.anchorX;
                        room.playerY = this.anchorY;
                        room.selectedItem = null;
                        this.buildList.size = 0;
                        this.actionList.size = 0;
                        room.requestState(4);
                        this.busy = false;
                        if (!room.eventFlags[6] && owned.matchesType((byte) 2)) {
                            room.addMessage(6);
                            room.eventFlags[6] = true;
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            // Left and right wrap the build selection; e.g. left from 0 on a 4-item list goes to
            // 3.
            if (KeyState.leftHeld) {
                KeyState.clearKeys();
                this.selectedBuild--;
                if (this.selectedBuild < 0) {
                    this.selectedBuild = (byte) (this.buildList.size - 1);
                }
            }
            if (KeyState.rightHeld) {
                KeyState.clearKeys();
                this.selectedBuild++;
                if (this.selectedBuild >= this.buildList.size) {
                    this.selectedBuild = 0;
                }
            }
            // Pause empties only the build list, returning to the ring.
            if (KeyState.pauseHeld) {
                KeyState.clearKeys();
                this.buildList.size = 0;
                return;
            }
            if (KeyState.starHeld) {
                KeyState.clearKeys();
                switch (this.kind) {
                    case 11: {
                        // The kind 11 shop charges first and does nothing else if payment fails.
                        ItemPanel slot = (ItemPanel) this.buildList.getObjectValues()[this.selectedBuild];
                        if (!ResourceCache.purse.pay(slot.item.price)) {
                            ResourceCache.purse.select();
                            return;
                        }
                        Actor placedItem = null;
                        // Maps the bought item type to the kind of actor it creates, at that
                        // kind's default tile.
                        if (slot.item.type == 49) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 12, room, -1, -1);
                        } else if (slot.item.type == 46) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 16, room, -1, -1);
                        } else if (slot.item.type == 42) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 2, room, -1, -1);
                        } else if (slot.item.type == 44) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 18, room, -1, -1);
                        } else if (slot.item.type == 53) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 51, room, -1, -1);
                        } else if (slot.item.type == 74) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 32, room, -1, -1);
                        } else if (slot.item.type == 73) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 38, room, -1, -1);
                        } else if (slot.item.type == 75) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 46, room, -1, -1);
                        } else if (slot.item.type == 70) {
                            room.removeItems((byte) 42);
                            room.removeItems((byte) 43);
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 41, room, -1, -1);
                        } else if (slot.item.type == 71) {
                            room.removeItems((byte) 41);
                            room.removeItems((byte) 43);
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 42, room, -1, -1);
                        } else if (slot.item.type == 72) {
                            room.removeItems((byte) 41);
                            room.removeItems((byte) 42);
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 43, room, -1, -1);
                        } else if (slot.item.type == 76) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 30, room, -1, -1);
                        } else if (slot.item.type == 61) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 27, room, -1, -1);
                        } else if (slot.item.type == 62) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 31, room, -1, -1);
                        } else if (slot.item.type == 63) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 52, room, -1, -1);
                        } else if (slot.item.type == 54) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 14, room, -1, -1);
                        } else if (slot.item.type == 55) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 57, room, -1, -1);
                        } else if (slot.item.type == 90) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 58, room, -1, -1);
                            room.firTreeLevel = 0;
                        } else if (slot.item.type == 91) {
                            placedItem = room.findItem((byte) 58);
                            room.firTreeLevel = 1;
                        } else if (slot.item.type == 92) {
                            placedItem = room.findItem((byte) 58);
                            room.firTreeLevel = 2;
                        } else if (slot.item.type == 93) {
                            placedItem = room.findItem((byte) 58);
                            room.firTreeLevel = 3;
                        } else if (slot.item.type == 94) {
                            placedItem = room.findItem((byte) 58);
                            room.firTreeLevel = 4;
                        } else if (slot.item.type == 56) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 59, room, -1, -1);
                        } else if (slot.item.type == 66) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 54, room, -1, -1);
                        } else if (slot.item.type == 67) {
                            placedItem = new Actor(this.x, this.y, this.width, this.height, this.styleId, (byte) 60, room, -1, -1);
                        }
                        placedItem.applyState();
                        boolean placed = true;
                        // The fir tree's decorations reuse the tree already in the room
                        if ((slot.item.type == 90 || slot.item.type == 91 || slot.item.type == 92 || slot.item.type == 93
                                || slot.item.type == 94) && room.findItem((byte) 58) != null) {
                            placed = false;
                        }
                        if (placed) {
                            room.items.putObjectValue(room.items.getFreeKey(), placedItem);
                        }
                        // The panel's count is raised; the first shop purchase queues messages 9
                        // and 10 and sets both flags.
                        slot.count++;
                        if (!room.eventFlags[9]) {
                            room.addMessage(9);
                            room.eventFlags[9] = true;
                            room.addMessage(10);
                            room.eventFlags[10] = true;
                        }
                        Midlet.releaseEngine();
                        room.requestState(4);
                        // Centres the camera on the new object's box, clamps it, then puts the
                        // cursor at the screen centre. E.g. left 640, right 704 and screen width
                        // 240 give camera.x 552 and playerX 672, unless clamping moves the camera.
                        room.camera.x = placedItem.left - (Config.scrWidth >> 1) + (placedItem.right - placedItem.left >> 1);
                        room.camera.y = placedItem.top - (Config.scrHeight >> 1) + (placedItem.bottom - placedItem.top >> 1);
                        room.camera.clampBounds();
                        room.playerX = room.camera.x + (Config.scrWidth >> 1);
                        room.playerY = room.camera.y + (Config.scrHeight >> 1);
                        this.buildList.size = 0;
                        this.actionList.size = 0;
                        room.hintText = null;
                        break;
                    }
                    case 24: {
                        // Kind 24: an owned item (count above 0) only sets busy so the next call
                        // places it, except type 30 which stays not busy. Otherwise it is paid
                        // for, added to the room inventory and placed the same way.
                        ItemPanel slot = (ItemPanel) this.buildList.getObjectValues()[this.selectedBuild];
                        if (slot.count > 0) {
                            this.busy = true;
                            if (slot.item.type == 30 && slot.count != 0) {
                                this.busy = false;
                            }
                            return;
                        }
                        if (!ResourceCache.purse.pay(slot.item.price)) {
                            ResourceCache.purse.select();
                            return;
                        }
                        // The panel's own UnitStats object is added to the room inventory and its
                        // count raised; the first purchase of a type matching 10 queues message 3.
                        room.inventory.putObjectValue(room.inventory.getFreeKey(), slot.item);
                        slot.count++;
                        this.busy = true;
                        Midlet.releaseEngine();
                        if (!room.eventFlags[3] && slot.item.matchesType((byte) 10)) {
                            room.addMessage(3);
                            room.eventFlags[3] = true;
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
        } else if (this.actionList.size > 0) {
            // Shows the current option's description as the hint on every frame the ring is open.
            ItemPanel option = (ItemPanel) this.actionList.getObjectValues()[this.selectedIndex];
            room.hintText = option.description;
            if (KeyState.keyPressed) {
                this.nothingLeftToBuy = false;
            }
            // Right or down selects the next option, left or up the previous one; both wrap
            // around.
            if (KeyState.rightHeld || KeyState.downHeld) {
                KeyState.releaseLastKey();
                this.selectedIndex++;
                if (this.selectedIndex >= this.actionList.size) {
                    this.selectedIndex = 0;
                }
            }
            if (KeyState.leftHeld || KeyState.upHeld) {
                KeyState.clearKeys();
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = (byte) (this.actionList.size - 1);
                }
            }
            // Pause cancels the ring, restoring the cursor saved by buildOptions.
            if (KeyState.pauseHeld) {
                KeyState.clearKeys();
                room.playerX = this.anchorX;
                room.playerY = this.anchorY;
                room.selectedItem = null;
                this.actionList.size = 0;
                room.requestState(4);
                return;
            }
            if (KeyState.starHeld) {
                KeyState.clearKeys();
                switch (this.kind) {
                    case 11:
                        // Kind 11 option 0 lists the objects of its group not yet in the room;
                        // each is offered only while findItem returns null for its kind, so a
                        // bought object drops out of later lists. Config.cutObject also removes
                        // kinds 14 and 16 from the offer.
                        if (this.selectedIndex == 0) {
                            this.buildList.size = 0;
                            if (!Config.cutObject && room.findItem((byte) 14) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(14));
                                shopSprite.playAnimation(0, true);
                                boolean placed = room.findItem((byte) 14) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 54, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 12) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(12));
                                shopSprite.playAnimation(0, true);
                                boolean placed = room.findItem((byte) 12) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 49, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 57) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(57));
                                shopSprite.frame = 0;
                                boolean placed = room.findItem((byte) 57) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 55, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 2) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(2));
                                shopSprite.frame = 4;
                                boolean placed = room.findItem((byte) 2) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 42, room), (byte) (placed ? 1 : 0), room));
                            }
                            // The tree entry stays on offer while the level is below 4. Level -1
                            // offers type 90 with frame 5; each later level offers the next type,
                            // 91 at level 0 up to 94 at level 3, with frame 5 + level + 1, and the
                            // panel count is 1 once a kind 58 actor exists.
                            if (room.firTreeLevel < 4) {
                                Sprite treeSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(58));
                                treeSprite.frame = 5 + (room.firTreeLevel + 1);
                                boolean placed = room.findItem((byte) 58) != null;
                                UnitStats treeItem = null;
                                if (room.firTreeLevel == -1) {
                                    treeItem = UnitStats.create((byte) 90, room);
                                } else if (room.firTreeLevel == 0) {
                                    treeItem = UnitStats.create((byte) 91, room);
                                } else if (room.firTreeLevel == 1) {
                                    treeItem = UnitStats.create((byte) 92, room);
                                } else if (room.firTreeLevel == 2) {
                                    treeItem = UnitStats.create((byte) 93, room);
                                } else if (room.firTreeLevel == 3) {
                                    treeItem = UnitStats.create((byte) 94, room);
                                }
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, treeSprite, treeItem,
                                                (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 18) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(18));
                                boolean placed = room.findItem((byte) 18) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 44, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 51) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(51));
                                shopSprite.playAnimation(0, false);
                                boolean placed = room.findItem((byte) 51) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 53, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 59) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(59));
                                boolean placed = room.findItem((byte) 59) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 56, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (!Config.cutObject && room.findItem((byte) 16) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(16));
                                shopSprite.frame = 1;
                                boolean placed = room.findItem((byte) 16) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 46, room), (byte) (placed ? 1 : 0), room));
                            }
                        } else if (this.selectedIndex == 1) {
                            // Option 1 offers the second group; kinds 41, 42 and 43 each appear
                            // only while absent, and Config.cutObject also drops kind 41.
                            this.buildList.size = 0;
                            if (!Config.cutObject && room.findItem((byte) 41) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(41));
                                boolean placed = room.findItem((byte) 41) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 70, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 42) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(42));
                                boolean placed = room.findItem((byte) 42) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 71, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 43) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(43));
                                boolean placed = room.findItem((byte) 43) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 72, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 38) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(38));
                                boolean placed = room.findItem((byte) 38) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 73, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 32) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(32));
                                boolean placed = room.findItem((byte) 32) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 74, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 46) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(46));
                                boolean placed = room.findItem((byte) 46) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 75, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 30) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(30));
                                boolean placed = room.findItem((byte) 30) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 76, room), (byte) (placed ? 1 : 0), room));
                            }
                        } else if (this.selectedIndex == 2) {
                            // Option 2 offers kinds 27, 31, 52, 54 and 60 when they are not yet in
                            // the room.
                            this.buildList.size = 0;
                            if (room.findItem((byte) 27) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(27));
                                shopSprite.playAnimation(0, true);
                                boolean placed = room.findItem((byte) 27) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 61, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 31) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(31));
                                shopSprite.playAnimation(0, true);
                                boolean placed = room.findItem((byte) 31) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 62, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 52) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(52));
                                shopSprite.playAnimation(0, true);
                                boolean placed = room.findItem((byte) 52) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 63, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 54) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(54));
                                boolean placed = room.findItem((byte) 54) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 66, room), (byte) (placed ? 1 : 0), room));
                            }
                            if (room.findItem((byte) 60) == null) {
                                Sprite shopSprite = new Sprite((String) GameResources.fileNameTable.getObjectValue(60));
                                boolean placed = room.findItem((byte) 60) != null;
                                this.buildList.putObjectValue(this.buildList.getFreeKey(),
                                        new ItemPanel(this.x, this.y, this.width, this.height, this.styleId, shopSprite,
                                                UnitStats.create((byte) 67, room), (byte) (placed ? 1 : 0), room));
                            }
                        }
                        // An empty result sets nothingLeftToBuy; with size 0 the build list stays
                        // closed and the ring remains.
                        this.nothingLeftToBuy = this.buildList.size == 0;
                        this.selectedBuild = 0;
                        break;
                    case 24:
                        // Kind 24 opens the category at the ring index and returns.
                        this.fillBuildMenu(this.selectedIndex);
                        this.selectedBuild = 0;
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws only the kinds listed below, anchored at the tile's left edge and the bottom of its
     * row, moved by the offsets and shifted into screen space by the camera. Kinds outside the
     * list are not drawn, except kind 32 while the room is not holding it.
     */
    public final void paintContent(Graphics graphics) {
        if (this.kind != 25 && this.kind != 15 && this.kind != 7 && this.kind != 8 && this.kind != 5 && this.kind != 6 && this.kind != 3
                && this.kind != 4 && this.kind != 1 && this.kind != 17 && this.kind != 21 && this.kind != 20 && this.kind != 19
                && this.kind != 9 && this.kind != 30 && this.kind != 41 && this.kind != 42 && this.kind != 43 && this.kind != 49
                && this.kind != 47 && this.kind != 48 && this.kind != 46 && this.kind != 26 && this.kind != 24 && this.kind != 36
                && this.kind != 50 && this.kind != 45 && this.kind != 40 && this.kind != 44 && this.kind != 39 && this.kind != 38
                && this.kind != 37 && this.kind != 35 && this.kind != 33 && this.kind != 34 && this.kind != 29 && this.kind != 31
                && this.kind != 28 && this.kind != 27 && this.kind != 23 && this.kind != 22 && this.kind != 18 && this.kind != 16
                && this.kind != 14 && this.kind != 13 && this.kind != 12 && this.kind != 10 && this.kind != 2 && this.kind != 11
                && this.kind != 52 && this.kind != 51 && this.kind != 54 && this.kind != 55 && this.kind != 56 && this.kind != 57
                && this.kind != 58 && this.kind != 59 && this.kind != 60 && this.kind != 61 && this.kind != 62 && this.kind != 64) {
            // The comb is drawn here only while it is not carried
            if (this.kind == 32 && !room.holdingComb) {
                this.sprite.offsetX = (this.tileX << 5) + this.offsetX / 100 - room.camera.x;
                this.sprite.offsetY = (this.tileY + 1 << 5) + this.offsetY / 100 - room.camera.y;
                this.sprite.draw(graphics);
            }
            return;
        }
        // Screen position is tileX*32 + offsetX/100 - camera.x and (tileY+1)*32 + offsetY/100 -
        // camera.y; e.g. tile (5,10), no offset and camera (100,50) give (60,302).
        this.sprite.offsetX = (this.tileX << 5) + this.offsetX / 100 - room.camera.x;
        this.sprite.offsetY = (this.tileY + 1 << 5) + this.offsetY / 100 - room.camera.y;
        this.sprite.draw(graphics);
    }
}
