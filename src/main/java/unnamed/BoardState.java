/*
 * Holds one board's 8x8 cell arrays, timers, counters, score-popup arrays and tile sprites, and
 * copies or serializes them. The arrays start null, so the caller must allocate them before
 * copyTo, readGrid or readState; those loops assume 8x8 grids and score-text arrays of at least 10
 * entries. writeState and readState use the same field order and store each time as an offset from
 * ResourceCache.timestamp, so a restored board keeps the same remaining and elapsed intervals.
 * getTimeLabel turns the distance to clockBase into cached "mm:ss" text, and setClockBase
 * invalidates that cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Board state: the grid, timers, counters and the tile sprites. Provides
// serialization to/from data streams.
public final class BoardState {

    /**
     * Indexed [x][y] over an 8x8 board, like cellFlags and cellFrost; all three stay null until
     * assigned elsewhere, and every grid loop here requires them to be allocated.
     */
    public byte[][] cellKinds = null;
    public boolean[][] cellFlags = null;
    public byte[][] cellFrost = null;
    public boolean complete;
    /**
     * -1 marks an unset time; writeState keeps -1 as is instead of turning it into an offset, and
     * readState keeps it on the way back.
     */
    public long pausedSince = -1;
    public boolean paused = false;
    public boolean locked = false;
    public boolean sweepVertical = false;
    /**
     * The sweeper coordinates are written and read as plain ints, unlike the time fields.
     */
    public int sweeper1X = -1;
    public int sweeper1Y = -1;
    public int sweeper2X = -1;
    public int sweeper2Y = -1;
    /**
     * startTime, slideStart and dropTime share the -1 unset marker and are serialized as offsets
     * from the current timestamp.
     */
    public long startTime = -1;
    public long slideStart = -1;
    public long dropTime = -1;
    /**
     * Private, so it is set only when readState restores it.
     */
    private boolean autoRepeat = false;
    public int bigBombs = 0;
    public int level = 0;
    public int pickedCol = -1;
    public int pickedRow = -1;
    public int stage = -1;
    public int mode = -1;
    public int combo = 0;
    public long blinkTime = -1;
    public boolean pickedShown = false;
    public int scoreTextCount = 0;
    /**
     * writeState and readState always handle exactly 10 entries of each score-text array, whatever
     * scoreTextCount holds, so each array needs a length of at least 10.
     */
    public int[] scoreTextValues = null;
    public int[] scoreTextX = null;
    public int[] scoreTextY = null;
    public int[] scoreTextSpeed = null;
    /**
     * scoreTextTime and lastUpdate use 0 rather than -1 as their unset marker during
     * serialization.
     */
    public long scoreTextTime = 0;
    public long lastUpdate = 0;
    public int hostScore = 0;
    public int guestScore = 0;
    public int levelIndex = -1;
    public int cursorColTile = 0;
    public int cursorRowTile = 0;
    public int hintCol = -1;
    public int hintRow = -1;

    /** Target time for the countdown label (set via setClockBase). */
    long clockBase = -1;

    /** Cached rendered text and the timestamp of the last rebuild. */
    private WrappedText timeLabel = null;
    /**
     * Time at which timeLabel was last rebuilt; compared against ResourceCache.timestamp to limit
     * rebuilds.
     */
    private long timeLabelStamp = -1;

    public int bonusCount = 0;
    public int longMatches = 0;
    public Sprite[][] tileGrid = null;
    public Sprite[][] frostGrid = null;
    public Sprite sweeper1Sprite;
    public Sprite sweeper2Sprite;

    /**
     * Clearing the cached label forces the next getTimeLabel call to rebuild at once instead of
     * showing the old target for up to a second.
     */
    public final void setClockBase(long target) {
        clockBase = target;
        timeLabel = null;
    }

    /**
     * Rebuilds when there is no cached text or more than 1000 ms have passed since the last build.
     * Example: clockBase 125400 ms ahead gives t = 125400, 125 whole seconds, sec = 5, min = 2,
     * text "02:05".
     */
    public final WrappedText getTimeLabel() {
        if (timeLabel == null || (ResourceCache.timestamp - timeLabelStamp) > 1000) {
            // Remaining time in milliseconds
            long t = clockBase - ResourceCache.timestamp;
            // Clamping makes a target already in the past show "00:00" instead of negative digits.
            if (t < 0) t = 0;

            long sec = (t / 1000) % 60;
            long min = ((t / 1000) / 60);
            // Minutes are not wrapped at 60 and only padded below 10, so 3700 s shows "61:40".
            String minStr = (min < 10) ? "0" + min : "" + min;
            String secStr = (sec < 10) ? ":0" + sec : ":" + sec;
            timeLabel = new WrappedText(minStr + secStr, ResourceCache.font);

            // Remember the timestamp of the last rendering
            timeLabelStamp = ResourceCache.timestamp;
        }
        return timeLabel;
    }

    /**
     * Copies into the other board's existing arrays, so they must already be allocated. Grids,
     * timing fields, counters, score popups and the clock are copied; complete, pausedSince,
     * sweepVertical, the sweeper positions and sprites, autoRepeat, cursor and hint fields,
     * bonusCount and longMatches are left as they are in other.
     */
    public final void copyTo(BoardState other) {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Only the Sprite references are copied, so both boards then point to the same
                // sprite objects.
                other.tileGrid[x][y] = this.tileGrid[x][y];
            }
        }

        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                other.frostGrid[x][y] = this.frostGrid[x][y];
            }
        }
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                other.cellKinds[x][y] = this.cellKinds[x][y];
            }
        }
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                other.cellFlags[x][y] = this.cellFlags[x][y];
            }
        }
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                other.cellFrost[x][y] = this.cellFrost[x][y];
            }
        }
        other.paused = this.paused;
        other.locked = this.locked;
        other.startTime = this.startTime;
        other.slideStart = this.slideStart;
        other.dropTime = this.dropTime;
        other.bigBombs = this.bigBombs;
        other.level = this.level;
        other.pickedCol = this.pickedCol;
        other.pickedRow = this.pickedRow;
        other.stage = this.stage;
        other.mode = this.mode;
        other.combo = this.combo;
        other.blinkTime = this.blinkTime;
        other.pickedShown = this.pickedShown;
        other.scoreTextCount = this.scoreTextCount;
        // Loop bounds come from this board's arrays, so the other board's arrays must be at least
        // as long.
        for (int i = 0; i < this.scoreTextValues.length; i++) {
            other.scoreTextValues[i] = this.scoreTextValues[i];
        }
        for (int i = 0; i < this.scoreTextX.length; i++) {
            other.scoreTextX[i] = this.scoreTextX[i];
        }
        for (int i = 0; i < this.scoreTextY.length; i++) {
            other.scoreTextY[i] = this.scoreTextY[i];
        }
        for (int i = 0; i < this.scoreTextSpeed.length; i++) {
            other.scoreTextSpeed[i] = this.scoreTextSpeed[i];
        }
        other.scoreTextTime = this.scoreTextTime;
        other.lastUpdate = this.lastUpdate;
        other.hostScore = this.hostScore;
        other.guestScore = this.guestScore;
        other.levelIndex = this.levelIndex;
        // Going through setClockBase also clears the other board's cached time label.
        other.setClockBase(this.clockBase);
    }

    /**
     * Sets transform to 0 on every non-null tile sprite; the pre-decrement loops visit indices 7
     * down to 0, and empty cells are skipped.
     */
    public final void resetTileFlags() {
        // Reset the transform of every tile sprite
        for (byte i = 8; --i >= 0;) {
            for (byte j = 8; --j >= 0;) {
                if (tileGrid[j][i] != null) {
                    tileGrid[j][i].transform = 0;
                }
            }
        }
    }

    // Write the playing field
    public final void writeGrid(DataOutputStream out) throws IOException {
        // 64 cells of byte, boolean and byte give 192 bytes, x outer and y inner; readGrid and the
        // head of writeState use the same layout.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                out.writeByte(cellKinds[x][y]);
                out.writeBoolean(cellFlags[x][y]);
                out.writeByte(cellFrost[x][y]);
            }
        }
    }

    // Read the playing field
    public final void readGrid(DataInputStream in) throws IOException {
        // Must follow writeGrid's order exactly.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                cellKinds[x][y] = in.readByte();
                cellFlags[x][y] = in.readBoolean();
                cellFrost[x][y] = in.readByte();
            }
        }
    }

    // Write the game state; times are stored relative to the current timestamp
    public final void writeState(DataOutputStream out) throws IOException {
        // Write the playing field
        for (int x = 0; x < 8; x++) {
            // The grid section is laid out as in writeGrid, followed by the scalar fields.
            for (int y = 0; y < 8; y++) {
                out.writeByte(cellKinds[x][y]);
                out.writeBoolean(cellFlags[x][y]);
                out.writeByte(cellFrost[x][y]);
            }
        }

        out.writeBoolean(complete);         // complete
        // Example: pausedSince 5000 with timestamp 8000 writes -3000; reading at timestamp 20000
        // restores 17000, still 3000 ms in the past.
        out.writeLong(pausedSince == -1 ? -1 : pausedSince - ResourceCache.timestamp);            // pausedSince
        out.writeBoolean(paused);           // paused
        out.writeBoolean(locked);           // locked
        out.writeBoolean(sweepVertical);    // sweepVertical
        out.writeInt(sweeper1X);            // sweeper1X
        out.writeInt(sweeper1Y);            // sweeper1Y
        out.writeInt(sweeper2X);            // sweeper2X
        out.writeInt(sweeper2Y);            // sweeper2Y
        out.writeLong(startTime == -1 ? -1 : startTime - ResourceCache.timestamp);           // startTime
        out.writeLong(slideStart == -1 ? -1 : slideStart - ResourceCache.timestamp);        // slideStart
        out.writeLong(dropTime == -1 ? -1 : dropTime - ResourceCache.timestamp);        // dropTime
        out.writeBoolean(autoRepeat);       // autoRepeat
        out.writeInt(bigBombs);             // bigBombs
        out.writeInt(level);                // level
        out.writeInt(pickedCol);            // pickedCol
        out.writeInt(pickedRow);            // pickedRow
        out.writeInt(stage);                // stage
        out.writeInt(mode);                 // mode
        out.writeInt(combo);                // combo
        out.writeLong(blinkTime == -1 ? -1 : blinkTime - ResourceCache.timestamp);           // blinkTime
        out.writeBoolean(pickedShown);      // pickedShown
        out.writeInt(scoreTextCount);       // scoreTextCount
        // All 10 slots are written even when scoreTextCount is smaller.
        for (int i = 0; i < 10; i++) {
            out.writeInt(scoreTextValues[i]);   // score text value
            out.writeInt(scoreTextX[i]);        // score text x
            out.writeInt(scoreTextY[i]);        // score text y
            out.writeInt(scoreTextSpeed[i]);    // score text speed
        }
        // 0 stays 0; any other value becomes an offset, like the -1-marked times.
        out.writeLong(scoreTextTime == 0 ? 0 : scoreTextTime - ResourceCache.timestamp);          // scoreTextTime
        out.writeLong(lastUpdate == 0 ? 0 : lastUpdate - ResourceCache.timestamp);          // lastUpdate
        out.writeInt(hostScore);            // hostScore
        out.writeInt(guestScore);           // guestScore
        out.writeInt(levelIndex);           // levelIndex
        // Stored as time remaining until the target, so the countdown resumes with the same amount
        // left after loading.
        out.writeLong(clockBase == -1 ? -1 : clockBase - ResourceCache.timestamp);           // clockBase
        out.writeInt(bonusCount);           // bonusCount
        out.writeInt(longMatches);          // longMatches
    }

    // Read the game state
    public final void readState(DataInputStream in) throws IOException {
        // Read the playing field
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                cellKinds[x][y] = in.readByte();
                cellFlags[x][y] = in.readBoolean();
                cellFrost[x][y] = in.readByte();
            }
        }

        complete = in.readBoolean();        // complete
        // Adding the current timestamp turns the stored offset back into an absolute time; -1 is
        // left untouched.
        pausedSince = in.readLong(); if (pausedSince != -1) pausedSince += ResourceCache.timestamp;           // pausedSince
        paused = in.readBoolean();          // paused
        locked = in.readBoolean();          // locked
        sweepVertical = in.readBoolean();   // sweepVertical
        sweeper1X = in.readInt();           // sweeper1X
        sweeper1Y = in.readInt();           // sweeper1Y
        sweeper2X = in.readInt();           // sweeper2X
        sweeper2Y = in.readInt();           // sweeper2Y
        startTime = in.readLong(); if (startTime != -1) startTime += ResourceCache.timestamp;          // startTime
        slideStart = in.readLong(); if (slideStart != -1) slideStart += ResourceCache.timestamp;       // slideStart
        dropTime = in.readLong(); if (dropTime != -1) dropTime += ResourceCache.timestamp;       // dropTime
        autoRepeat = in.readBoolean();      // autoRepeat
        bigBombs = in.readInt();            // bigBombs
        level = in.readInt();               // level
        pickedCol = in.readInt();           // pickedCol
        pickedRow = in.readInt();           // pickedRow
        stage = in.readInt();               // stage
        mode = in.readInt();                // mode
        combo = in.readInt();               // combo
        blinkTime = in.readLong(); if (blinkTime != -1) blinkTime += ResourceCache.timestamp;          // blinkTime
        pickedShown = in.readBoolean();     // pickedShown
        scoreTextCount = in.readInt();      // scoreTextCount
        // Reads the same 10 interleaved value/x/y/speed quadruples that writeState wrote.
        for (int i = 0; i < 10; i++) {
            scoreTextValues[i] = in.readInt();  // score text value
            scoreTextX[i] = in.readInt();       // score text x
            scoreTextY[i] = in.readInt();       // score text y
            scoreTextSpeed[i] = in.readInt();   // score text speed
        }
        // These two check against 0, matching how writeState encoded them.
        scoreTextTime = in.readLong(); if (scoreTextTime != 0) scoreTextTime += ResourceCache.timestamp;         // scoreTextTime
        lastUpdate = in.readLong(); if (lastUpdate != 0) lastUpdate += ResourceCache.timestamp;         // lastUpdate
        hostScore = in.readInt();           // hostScore
        guestScore = in.readInt();          // guestScore
        levelIndex = in.readInt();          // levelIndex
        // setClockBase first stores the raw offset and clears the cache, then the timestamp is
        // added; since the cache is empty, the next label is built from the adjusted value.
        setClockBase(in.readLong()); if (clockBase != -1) clockBase += ResourceCache.timestamp;       // clockBase
        bonusCount = in.readInt();          // bonusCount
        longMatches = in.readInt();         // longMatches
    }
}
