package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Board state: the grid, timers, counters and the tile sprites. Provides
// serialization to/from data streams.
public final class BoardState {

    public byte[][] cellKinds = null;
    public boolean[][] cellFlags = null;
    public byte[][] cellValues = null;
    public boolean complete;
    public long deadline = -1;
    public boolean paused = false;
    public boolean locked = false;
    public boolean hidden = false;
    public int cursorRow = -1;
    public int cursorCol = -1;
    public int anchorRow = -1;
    public int anchorCol = -1;
    public long startTime = -1;
    public long lastMoveTime = -1;
    public long nextTickTime = -1;
    private boolean autoRepeat = false;
    public int score = 0;
    public int level = 0;
    public int moves = -1;
    public int hintsLeft = -1;
    public int stage = -1;
    public int mode = -1;
    public int combo = 0;
    public long bonusTime = -1;
    public boolean won = false;
    public int turn = 0;
    public int[] slotCounts = null;
    public int[] slotTimes = null;
    public int[] slotValues = null;
    public int[] slotFlags = null;
    public long pauseStart = 0;
    public long resumeTime = 0;
    public int stepCount = 0;
    public int phase = 0;
    public int selectedIndex = -1;
    public int cursorColTile = 0;
    public int cursorRowTile = 0;
    public int hintCol = -1;
    public int hintRow = -1;

    /** Target time for the countdown label (set via setClockBase). */
    long clockBase = -1;

    /** Cached rendered text and the timestamp of the last rebuild. */
    private WrappedText timeLabel = null;
    private long timeLabelStamp = -1;

    public int bonusCount = 0;
    public int bestScore = 0;
    public Sprite[][] tileGrid = null;
    public Sprite[][] shadowGrid = null;
    public Sprite cursorSprite;
    public Sprite markerSprite;

    public final void setClockBase(long target) {
        clockBase = target;
        timeLabel = null;
    }

    public final WrappedText getTimeLabel() {
        if (timeLabel == null || (ResourceCache.timestamp - timeLabelStamp) > 1000) {
            // Remaining time in milliseconds
            long t = clockBase - ResourceCache.timestamp;
            if (t < 0) t = 0;

            long sec = (t / 1000) % 60;
            long min = ((t / 1000) / 60);
            String minStr = (min < 10) ? "0" + min : "" + min;
            String secStr = (sec < 10) ? ":0" + sec : ":" + sec;
            timeLabel = new WrappedText(minStr + secStr, ResourceCache.font);

            // Remember the timestamp of the last rendering
            timeLabelStamp = ResourceCache.timestamp;
        }
        return timeLabel;
    }

    public final void copyTo(BoardState other) {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                other.tileGrid[x][y] = this.tileGrid[x][y];
            }
        }

        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                other.shadowGrid[x][y] = this.shadowGrid[x][y];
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
                other.cellValues[x][y] = this.cellValues[x][y];
            }
        }
        other.paused = this.paused;
        other.locked = this.locked;
        other.startTime = this.startTime;
        other.lastMoveTime = this.lastMoveTime;
        other.nextTickTime = this.nextTickTime;
        other.score = this.score;
        other.level = this.level;
        other.moves = this.moves;
        other.hintsLeft = this.hintsLeft;
        other.stage = this.stage;
        other.mode = this.mode;
        other.combo = this.combo;
        other.bonusTime = this.bonusTime;
        other.won = this.won;
        other.turn = this.turn;
        for (int i = 0; i < this.slotCounts.length; i++) {
            other.slotCounts[i] = this.slotCounts[i];
        }
        for (int i = 0; i < this.slotTimes.length; i++) {
            other.slotTimes[i] = this.slotTimes[i];
        }
        for (int i = 0; i < this.slotValues.length; i++) {
            other.slotValues[i] = this.slotValues[i];
        }
        for (int i = 0; i < this.slotFlags.length; i++) {
            other.slotFlags[i] = this.slotFlags[i];
        }
        other.pauseStart = this.pauseStart;
        other.resumeTime = this.resumeTime;
        other.stepCount = this.stepCount;
        other.phase = this.phase;
        other.selectedIndex = this.selectedIndex;
        other.setClockBase(this.clockBase);
    }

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
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                out.writeByte(cellKinds[x][y]);
                out.writeBoolean(cellFlags[x][y]);
                out.writeByte(cellValues[x][y]);
            }
        }
    }

    // Read the playing field
    public final void readGrid(DataInputStream in) throws IOException {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                cellKinds[x][y] = in.readByte();
                cellFlags[x][y] = in.readBoolean();
                cellValues[x][y] = in.readByte();
            }
        }
    }

    // Write the game state; times are stored relative to the current timestamp
    public final void writeState(DataOutputStream out) throws IOException {
        // Write the playing field
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                out.writeByte(cellKinds[x][y]);
                out.writeBoolean(cellFlags[x][y]);
                out.writeByte(cellValues[x][y]);
            }
        }

        out.writeBoolean(complete);         // complete
        out.writeLong(deadline == -1 ? -1 : deadline - ResourceCache.timestamp);            // deadline
        out.writeBoolean(paused);           // paused
        out.writeBoolean(locked);           // locked
        out.writeBoolean(hidden);           // hidden
        out.writeInt(cursorRow);            // cursorRow
        out.writeInt(cursorCol);            // cursorCol
        out.writeInt(anchorRow);            // anchorRow
        out.writeInt(anchorCol);            // anchorCol
        out.writeLong(startTime == -1 ? -1 : startTime - ResourceCache.timestamp);           // startTime
        out.writeLong(lastMoveTime == -1 ? -1 : lastMoveTime - ResourceCache.timestamp);        // lastMoveTime
        out.writeLong(nextTickTime == -1 ? -1 : nextTickTime - ResourceCache.timestamp);        // nextTickTime
        out.writeBoolean(autoRepeat);       // autoRepeat
        out.writeInt(score);                // score
        out.writeInt(level);                // level
        out.writeInt(moves);                // moves
        out.writeInt(hintsLeft);            // hintsLeft
        out.writeInt(stage);                // stage
        out.writeInt(mode);                 // mode
        out.writeInt(combo);                // combo
        out.writeLong(bonusTime == -1 ? -1 : bonusTime - ResourceCache.timestamp);           // bonusTime
        out.writeBoolean(won);              // won
        out.writeInt(turn);                 // turn
        for (int i = 0; i < 10; i++) {
            out.writeInt(slotCounts[i]);    // slot count
            out.writeInt(slotTimes[i]);     // slot time
            out.writeInt(slotValues[i]);    // slot value
            out.writeInt(slotFlags[i]);     // slot flags
        }
        out.writeLong(pauseStart == 0 ? 0 : pauseStart - ResourceCache.timestamp);          // pauseStart
        out.writeLong(resumeTime == 0 ? 0 : resumeTime - ResourceCache.timestamp);          // resumeTime
        out.writeInt(stepCount);            // stepCount
        out.writeInt(phase);                // phase
        out.writeInt(selectedIndex);        // selectedIndex
        out.writeLong(clockBase == -1 ? -1 : clockBase - ResourceCache.timestamp);           // clockBase
        out.writeInt(bonusCount);           // bonusCount
        out.writeInt(bestScore);            // bestScore
    }

    // Read the game state
    public final void readState(DataInputStream in) throws IOException {
        // Read the playing field
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                cellKinds[x][y] = in.readByte();
                cellFlags[x][y] = in.readBoolean();
                cellValues[x][y] = in.readByte();
            }
        }

        complete = in.readBoolean();        // complete
        deadline = in.readLong(); if (deadline != -1) deadline += ResourceCache.timestamp;           // deadline
        paused = in.readBoolean();          // paused
        locked = in.readBoolean();          // locked
        hidden = in.readBoolean();          // hidden
        cursorRow = in.readInt();           // cursorRow
        cursorCol = in.readInt();           // cursorCol
        anchorRow = in.readInt();           // anchorRow
        anchorCol = in.readInt();           // anchorCol
        startTime = in.readLong(); if (startTime != -1) startTime += ResourceCache.timestamp;          // startTime
        lastMoveTime = in.readLong(); if (lastMoveTime != -1) lastMoveTime += ResourceCache.timestamp;       // lastMoveTime
        nextTickTime = in.readLong(); if (nextTickTime != -1) nextTickTime += ResourceCache.timestamp;       // nextTickTime
        autoRepeat = in.readBoolean();      // autoRepeat
        score = in.readInt();               // score
        level = in.readInt();               // level
        moves = in.readInt();               // moves
        hintsLeft = in.readInt();           // hintsLeft
        stage = in.readInt();               // stage
        mode = in.readInt();                // mode
        combo = in.readInt();               // combo
        bonusTime = in.readLong(); if (bonusTime != -1) bonusTime += ResourceCache.timestamp;          // bonusTime
        won = in.readBoolean();             // won
        turn = in.readInt();                // turn
        for (int i = 0; i < 10; i++) {
            slotCounts[i] = in.readInt();   // slot count
            slotTimes[i] = in.readInt();    // slot time
            slotValues[i] = in.readInt();   // slot value
            slotFlags[i] = in.readInt();    // slot flags
        }
        pauseStart = in.readLong(); if (pauseStart != 0) pauseStart += ResourceCache.timestamp;         // pauseStart
        resumeTime = in.readLong(); if (resumeTime != 0) resumeTime += ResourceCache.timestamp;         // resumeTime
        stepCount = in.readInt();           // stepCount
        phase = in.readInt();               // phase
        selectedIndex = in.readInt();       // selectedIndex
        setClockBase(in.readLong()); if (clockBase != -1) clockBase += ResourceCache.timestamp;       // clockBase
        bonusCount = in.readInt();          // bonusCount
        bestScore = in.readInt();           // bestScore
    }
}
