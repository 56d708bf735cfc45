/*
 * Runs a bubble-shooter minigame on a 9-column, 10-row grid with alternate rows offset by half a
 * ball. A ball fired from the cannon at an angle bounces off the side walls and sticks in the
 * nearest empty slot. Groups of three or more matching balls pop, balls cut off from the top row
 * fall, and a new row pushes down every fifth shot. Turns alternate between the local player and
 * either a locally computed opponent or an online one. Every random roll and shot of a turn is
 * written to Game.recording and replayed from Game.playback, so replaying a turn on this.board
 * reproduces it exactly. writeState and readState persist all three boards and the static bonus
 * and tip state in one fixed order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public final class BallGame extends Game {

    // boards and bonus state
    private GameBoard board;
    /**
     * Snapshot of the board taken when the computer opponent's turn starts. Trial shots are
     * simulated from it, and its chosen shot is the one that gets recorded.
     */
    private GameBoard checkpoint;
    /**
     * Scratch board: runBonus copies the checkpoint into it for each trial shot, and
     * finishRecording overwrites it with the current board.
     */
    private GameBoard replayBoard;
    /**
     * Step of the trial-angle search in runBonus: 0 resets, 1 tries angles, 2 marks the call that
     * finished the search, 3 idles. Static, so it is shared by every instance and is saved by
     * writeState.
     */
    private static byte bonusPhase;
    /**
     * Next angle in degrees that runBonus will try, stepping by 3 from 15 until it passes 165.
     */
    private static int trialAngle;
    /**
     * One flag per one-time tip, indices 0 to 5. Each tip is shown at most once until readState
     * loads other values.
     */
    private static boolean[] tipsShown;

    // level definitions
    // {level, number of ball types, chances (1/X) of special balls 15, 17 and 19, score to reach the next level}
    private static int[][] levelTable = {
        {1, 3, 0, 0, 0, 500},
        {2, 3, 30, 0, 0, 1000},
        {3, 4, 40, 30, 0, 1500},
        {4, 4, 30, 0, 50, 2000},
        {5, 4, 0, 50, 40, 2500},
        {6, 5, 0, 30, 30, 3000},
        {7, 5, 30, 50, 40, 3500},
        {8, 5, 30, 0, 30, 4000},
        {9, 5, 30, 30, 30, 4500},
        {10, 6, 30, 50, 50, 5000},
        {11, 6, 30, 60, 30, 6000},
        {12, 6, 50, 40, 20, 7000},
        {13, 6, 20, 40, 0, 8000},
        {14, 6, 30, 50, 30, 9000},
        {15, 6, 30, 30, 30, 10000},
    };

    static {
        // Six entries, matching indices 0 through 5 used by the showTip calls.
        tipsShown = new boolean[6];
    }

    /**
     * Shared frames: 0 is the ground tile, 3 the top banner half, 4 and 5 the turn markers and 1
     * the corner icon. Each draw call sets frame, offset and transform first, because the sprite
     * keeps them between draws.
     */
    private Sprite spriteSheet;
    /**
     * A separate copy, so that looping animation 15 does not disturb the frame state of
     * spriteSheet.
     */
    private Sprite decoration;

    /**
     * Kept as RoomScreen, so this class can reach the room's items, messages and state requests.
     */
    private RoomScreen room;

    // used to speed up ball aiming if left or right key is held long
    private long holdStartTime = -1;
    /**
     * Aiming speeds up by one degree per tick for every 250 ms a direction is held. For example,
     * after 600 ms the step is 1 + 600/250 = 3 degrees per call.
     */
    private long holdStepMs = 250;

    /**
     * All three boards are allocated once here; reset initializes them before each game.
     */
    public BallGame(int x, int y, int width, int height, byte styleId, RoomScreen roomScreen) {
        super(x, y, width, height, styleId, roomScreen);
        this.room = roomScreen;
        this.board = new GameBoard();
        this.checkpoint = new GameBoard();
        this.replayBoard = new GameBoard();
    }

    /**
     * Message format: an int mode, then for mode 1 the whole board, and for mode 2 the recording
     * as a length-prefixed byte run. Any other mode sends the int alone. loadState reads exactly
     * this layout.
     */
    public final void sendState(int mode) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(output);

        try {
            writer.writeInt(mode);
            if (mode == 1) {
                this.board.saveBoard(writer);
            } else if (mode == 2) {
                byte[] recordingData = recording.toByteArray();
                writer.writeInt(recordingData.length);
                for (int i = 0; i < recordingData.length; i++) {
                    writer.writeByte(recordingData[i]);
                }
            }
            writer.close();
            byte[] data = output.toByteArray();

            // The payload goes out tagged with the session id and the local player id.
            RequestSender.sendDataForOpponent(session.sessionId, RatingScreen.playerIds[0], data);
        }
        catch(IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Mode 2 turns the received bytes into the playback stream and switches recording off. From
     * then on rollNextBall, addRows, the recolor picks and updatePlayback read their values from
     * it instead of rolling.
     */
    public final void loadState(byte data[]) {

        ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(byteArrayInput);

        try {
            int mode = in.readInt();
            if (mode == 1) {
                this.board.loadBoard(in);
            } else if (mode == 2) {
                int recordingLength = in.readInt();
                byte[] recording = new byte[recordingLength];
                for (int i = 0; i < recordingLength; i++) {
                    recording[i] = in.readByte();
                }
                // Replaces any earlier playback stream; bytes left unread in the old one are
                // dropped.
                Game.playback = new ByteArrayInputStream(recording);
                Game.playbackOn = true;
                Game.recordingOn = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    public final String getGameName() {
        return "minigame2";
    }

    public final int getPeriod() {
        return 200;
    }

    /**
     * Rebuilds all game state from scratch. The sprite sheet must be loaded before the boards are
     * initialized with it. The main board's level must be set before timeLimit reads it.
     */
    protected final void reset() {
        super.reset();

        this.leftLabel = null;
        this.rightLabel = null;
        Game.recordingOn = false;
        Game.playbackOn = false;
        this.exitRequested = false;
        this.levelStarted = false;

        this.spriteSheet = new Sprite("minigame2.bin");
        this.decoration = this.spriteSheet.copy();
        this.spriteSheet.copy();
        this.board.initialize(this.spriteSheet);
        // Set to -1 so that advanceLevel's increment lands on table row 0, where it adds the first
        // four rows. Because level is 0 when the new level's code runs, the level tip and menu
        // paths are skipped.
        this.board.level = -1;
        advanceLevel(this.board);
        this.checkpoint.initialize(this.spriteSheet);
        this.replayBoard.initialize(this.spriteSheet);
        // The first turn gets a deadline from level 0, which is 60000.
        this.board.setDeadline(ResourceCache.timestamp + timeLimit(this.board));

        rollNextBall(this.board);
    }

    /**
     * Draws the next ball from 1 to the level's type count. The shift by one clears the sign bit,
     * so the modulo is never negative. For example, with 4 types and a shifted value of 10, the
     * ball is 1 + 10 % 4 = 3.
     */
    private static void rollNextBall(GameBoard board) {
        byte types = (byte)BallGame.levelTable[board.level][1];
        board.nextBall = (byte)(1 + (ResourceCache.random.nextInt() >>> 1) % types);

        if (Game.playbackOn) {
            // The random value is still drawn during playback, then replaced by the byte that was
            // recorded when the turn was first played.
            board.nextBall = (byte) Game.playback.read();
        }
        if (Game.recordingOn) {
            Game.recording.write(board.nextBall);
        }
    }

    /**
     * A local game with both scores cleared. switchPlayer false keeps the active player unchanged
     * on the first transition.
     */
    public final void newGame() {
        super.localGame = true;
        super.switchPlayer = false;
        reset();
        board.score = 0;
        board.guestScore = 0;
        super.transitionTo(Game.STATE_START);
        markDirty();
    }

    /**
     * reset runs first so that load can overwrite the freshly built boards and state.
     */
    public final void continueGame() {
        super.localGame = true;
        super.switchPlayer = false;
        reset();
        super.transitionTo(Game.STATE_START);
        load();
        markDirty();
    }

    /**
     * A local player id of 0 shows the rating loading screen (STATE_INTRO). Any other id goes
     * straight to joining.
     */
    public final void startOnlineGame() {
        super.localGame = false;
        reset();

        RequestSender.start();

        board.score = 0;
        board.guestScore = 0;
        if (RatingScreen.playerIds[0] == 0) {
            ResourceCache.rating.showLoading();
            super.transitionTo(STATE_INTRO);
        } else {
            super.transitionTo(STATE_JOINING);
        }
        markDirty();
    }

    /**
     * Turn length in milliseconds drops by 2 seconds per level: level 0 gives 60000, level 14
     * gives 32000.
     */
    private static long timeLimit(GameBoard board) {
        return 1000 * (60 - 2 * board.level);
    }

    /**
     * Does nothing once the last table row is reached, so the level index never runs past the
     * table. The sound, tip and medal fire only in the states listed here, which include the local
     * player's own moves and replays.
     */
    private void advanceLevel(GameBoard board) {

        if (board.level + 1 < BallGame.levelTable.length) {

            if (super.state == Game.STATE_PLAYING ||
                super.state == STATE_RESOLVING ||
                (super.state == STATE_SWAP_TURN && session.activePlayer == RatingScreen.playerIds[0]) ||
                super.state == STATE_REPLAY) {
                if (session.hostPlayer == RatingScreen.playerIds[0]) {
                    ResourceCache.soundBank.play(19, 1);
                }
                if(!tipsShown[5] && board.level > 0) {
                    tipsShown[5] = true;
                    showTip(30);
                }

                // The check runs before the increment, so level 13 here means the board is moving
                // onto the final row, index 14.
                if(!RatingScreen.hasMedal(3) && board.level == levelTable.length - 2) { // the last level is reached
                    RatingScreen.setMedal(3, true);
                    room.addMessage(249);
                }
            }

            // centerLabel is cleared so drawHud rebuilds the level number. shotAngle -1 means no
            // ball in flight. The four new rows come from the new level's table row.
            board.level++;
            this.centerLabel = null;
            board.shotAngle = -1;
            board.clearBalls();
            addRows(board, 4);
            board.bonus = 0;

            // Only for a local, locked game past the first level: opens the item menu, saves, asks
            // the room for state 5 and stops the request sender.
            if (super.localGame && board.level > 0 && super.locked) {
                Actor item = this.room.findItem((byte) 19);
                item.showBallGameMenu();
                item.menu.notify(null, 7);
                this.room.selectedItem = item;
                if (super.localGame) {
                    Midlet.releaseEngine();
                    save();
                }
                this.room.requestState(5);
                RequestSender.stop();
            }
        }
    }

    /**
     * Each pass first checks the bottom row (index 9). If any ball sits there it returns false at
     * once, leaving any rows added in earlier passes in place. Otherwise it shifts every column
     * down one slot and fills row 0 with fresh balls.
     */
    private static boolean addRows(GameBoard board, int rows) {
        for (int row = 0; row < rows; row++) { // push the board down one row each iteration

            int balls = 0;
            for (int i = 0; i < 9; i++) {
                if (board.balls[i][9] != 0) {
                    balls++;
                }
            }
            if (balls > 0) {
                return false; // game over
            }
            // Copies from the bottom up, so each row is moved before the row above overwrites it.
            for (int j = 9; j > 0; j--) {
                for (int i = 0; i < 9; i++) {
                    board.balls[i][j] = board.balls[i][j - 1];
                }
            }

            byte types = (byte)BallGame.levelTable[board.level][1];
            for (int i = 0; i < 9; i++) {
                byte randomBall = (byte)(1 + (ResourceCache.random.nextInt() >>> 1) % types);
                // A chance of 0 disables that special. Otherwise it appears with probability 1/X,
                // and each enabled special costs one random draw per cell. For example, row index
                // 2 has 4 colors, a 1/40 chance for 15, 1/30 for 17 and none for 19.
                boolean specialBomb = levelTable[board.level][2] != 0 && (ResourceCache.random.nextInt() >>> 1) % levelTable[board.level][2] == 0;
                boolean specialJoker = levelTable[board.level][3] != 0 && (ResourceCache.random.nextInt() >>> 1) % levelTable[board.level][3] == 0;
                boolean specialEraser = levelTable[board.level][4] != 0 && (ResourceCache.random.nextInt() >>> 1) % levelTable[board.level][4] == 0;
                // When several specials roll at once, 15 wins over 17 and 17 wins over 19.
                if (specialBomb) {
                    randomBall = 15;
                } else {
                    if (specialJoker) {
                        randomBall = 17;
                    } else if (specialEraser) {
                        randomBall = 19;
                    }
                }

                // In playback each cell is overwritten by the recorded byte, and in recording each
                // cell is written, which gives 9 bytes per added row.
                if (Game.playbackOn) {
                    randomBall = (byte) Game.playback.read();
                }
                if (Game.recordingOn) {
                    Game.recording.write(randomBall);
                }

                board.balls[i][0] = randomBall;
            }
        }
        return true;
    }

    /**
     * STATE_INTRO paints only the rating screen. Every other state first paints the background,
     * then the state's own layers, then the overlay on top.
     */
    public final void paintContent(Graphics g) {

        if (this.state == STATE_INTRO) {
            ResourceCache.rating.paint(g);
            return;
        } else {

            Sprite s = this.spriteSheet;
            int frameWidth = s.getFrameWidth(0);
            int frameHeight = s.getFrameHeight(0);
            // Rounds the tile count up so the tiles cover the full width. For example, a 176-pixel
            // screen with 40-pixel tiles needs 5 tiles, not 4.
            int count = Config.scrWidth / frameWidth;
            if (count * frameWidth < Config.scrWidth) {
                count++;
            }
            s.frame = 0;
            s.offsetY = Config.scrHeight - 20 - frameHeight;
            for (int i = 0; i < count; i++) {
                s.offsetX = i * frameWidth;
                s.draw(g);
            }
            g.setColor(0x739ed2);
            g.fillRect(0, 0, Config.scrWidth, Config.scrHeight - 20 - frameHeight);
            g.setColor(0xa7d2fa);
            g.fillRect(0, Config.scrHeight - 20, Config.scrWidth, 20);
            // Frame 3 is one half of the banner: if it is as wide as the screen it is drawn once,
            // otherwise a second copy is drawn mirrored.
            int halfWidth = s.getFrameWidth(3);
            if (halfWidth >= Config.scrWidth) {
                s.frame = 3;
                s.offsetX = 0;
                s.offsetY = 0;
                s.draw(g);
            } else {
                s.frame = 3;
                s.offsetX = (Config.scrWidth >> 1) - halfWidth;
                s.offsetY = 0;
                s.draw(g);
                s.offsetX = (Config.scrWidth >> 1) + halfWidth + 1;
                // Transform 2 mirrors the copy and is set back to 0 afterwards, so later draws of
                // the shared sprite are not flipped.
                s.transform = 2;
                s.draw(g);
                s.transform = 0;
            }

            halfWidth = s.getAnimationWidth(15);
            // The animation starts only when it is not already playing, so it is not restarted
            // every frame.
            if (decoration.animationIndex != 15) {
                decoration.playAnimation(15, true);
            }
            if (halfWidth >= Config.scrWidth) {
                decoration.offsetX = 0;
                decoration.offsetY = Config.scrHeight - 1;
                decoration.draw(g);
            } else {
                decoration.offsetX = (Config.scrWidth >> 1) - halfWidth;
                decoration.offsetY = Config.scrHeight - 1;
                decoration.draw(g);
                decoration.offsetX = (Config.scrWidth >> 1) + halfWidth + 1;
                decoration.transform = 2;
                decoration.draw(g);
                decoration.transform = 0;
            }
        }

        // STATE_START shows only the background. Any state missing from this chain throws, so a
        // newly added state needs a branch here.
        if (this.state != STATE_START) {
            if (this.state == Game.STATE_PLAYING) {
                // Only STATE_PLAYING and STATE_RESOLVING pass true to board.draw; every other
                // state passes false.
                this.board.draw(g, true);
                drawHud(g);
            } else if (this.state == Game.STATE_RESOLVING) {
                this.board.draw(g, true);
                drawHud(g);
            } else if (this.state == Game.STATE_AIMING) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawBanner(g);
            } else if (this.state == Game.STATE_FIRING) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawBanner(g);
            } else if (this.state == Game.STATE_REPLAY) {
                this.board.draw(g, false);
                drawHud(g);
            } else if (this.state == Game.STATE_FINISHED) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawGameOver(g);
            } else if (this.state == Game.STATE_CLEAR) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawBadge(g);
            } else if (this.state == Game.STATE_JOINING) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_NOTICE) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_PROMPT) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_WAITING) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_CONFIRM) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_DIALOG) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_TURN_OVER) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_QUERY) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_TOP_INFO) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawBanner(g);
            } else if (this.state == Game.STATE_CHOICE) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_DECISION) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_OPTIONS) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_POPUP) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_MESSAGE) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_OWN_TURN) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_ALERT) {
                this.board.draw(g, false);
                drawHud(g);
                Game.drawPanel(g);
            } else {
                throw new RuntimeException("Wrong currentState = " + this.state);
            }
        }

        // The overlay is painted last so that it covers everything else.
        if (Game.overlayVisible) {
            Game.overlay.paint(g);
        }
    }

    /**
     * The score and level labels are cached and rebuilt only when set to null: addScore clears the
     * two score labels and advanceLevel clears the level label. The host side is on the left and
     * the guest side on the right.
     */
    private void drawHud(Graphics g) {

        Sprite s = this.spriteSheet;
        int frameWidth = s.getFrameWidth(4);
        int frameHeight = s.getFrameHeight(4);

        if (this.leftLabel == null) this.leftLabel = new WrappedText(Integer.toString(this.board.score), ResourceCache.font);
        // Subtraction binds tighter than the shift, so the y is (frameHeight - labelHeight) / 2.
        // For example, a 20-pixel frame and a 12-pixel label give y = 4.
        this.leftLabel.drawAll(g, frameWidth, frameHeight - this.leftLabel.getHeight() >> 1, 1);

        if (this.rightLabel == null) this.rightLabel = new WrappedText(Integer.toString(this.board.guestScore), ResourceCache.font);
        this.rightLabel.drawAll(g, Config.scrWidth - frameWidth - this.rightLabel.getLineWidth(0), frameHeight - this.leftLabel.getHeight() >> 1, 1);

        if (this.centerLabel == null) this.centerLabel = new WrappedText(Integer.toString(this.board.level), ResourceCache.font);
        this.centerLabel.drawAll(g, Config.scrWidth - this.centerLabel.getLineWidth(0) >> 1, frameHeight - this.centerLabel.getHeight() >> 1, 1);

        // Frame 5 marks the side whose player is active, and frame 4 the other side.
        if (session.activePlayer == session.hostPlayer) {
            s.frame = 5;
        } else {
            s.frame = 4;
        }
        s.offsetX = 0;
        s.offsetY = 0;
        s.draw(g);
        if (session.activePlayer == session.guestPlayer) {
            s.frame = 5;
        } else {
            s.frame = 4;
        }
        s.offsetX = Config.scrWidth - frameWidth - 1;
        s.offsetY = 0;
        s.draw(g);
        this.board.getTimerLabel().drawAll(g, Config.scrWidth - this.board.getTimerLabel().getLineWidth(0) >> 1, frameHeight, 1);

        if (this.leftNameLabel == null) { // label below the host score: whether the local player is the host
            this.leftNameLabel = new WrappedText(session.hostPlayer == RatingScreen.playerIds[0] ? Game.textYou: Game.textThem, ResourceCache.font);
        }
        this.leftNameLabel.drawAll(g, 0, frameHeight, 1);
        if (this.rightNameLabel == null) { // label below the guest score: whether the local player is the guest
            this.rightNameLabel = new WrappedText(session.guestPlayer == RatingScreen.playerIds[0] ? Game.textYou: Game.textThem, ResourceCache.font);
        }
        this.rightNameLabel.drawAll(g, Config.scrWidth - this.rightNameLabel.getLineWidth(0) - 1, frameHeight, 1);

        // Corner icon anchored at the bottom-right pixel. handlePlayerInput treats taps within 32
        // pixels of that corner as softkey 2.
        s.frame = 1;
        s.offsetX = Config.scrWidth - 1;
        s.offsetY = Config.scrHeight - 1;
        s.draw(g);
    }

    /**
     * Runs one step per call so the search is spread over frames. Phase 1 tries angles 15, 18, …,
     * 165 (51 trials). Each trial replays the next ball from the checkpoint onto replayBoard, and
     * the angle is kept if either score changes. The call that passes 165 returns 2, the next
     * returns 3, and later calls keep returning 3. Callers therefore act on 2 exactly once.
     */
    private byte runBonus() {
        if (bonusPhase == 0) {
            Game.choiceMap.size = 0; // hash size reset
            trialAngle = 15; // first angle to try
            bonusPhase = 1;
        } else if (bonusPhase == 1) {
            // Each trial starts from a fresh copy, so earlier trials leave no trace.
            this.checkpoint.copyTo(this.replayBoard);
            int oldScore = this.replayBoard.score;
            int oldGuestScore = this.replayBoard.guestScore;
            this.replayBoard.shotAngle = trialAngle;
            this.replayBoard.shotBall = this.replayBoard.nextBall;
            this.replayBoard.shotX = this.replayBoard.midCols;
            this.replayBoard.shotY = this.replayBoard.cannonRow;
            // Recording is off during the trial so its random picks are not written into the
            // turn's recording. Afterwards it is set back to true regardless of its previous
            // value.
            Game.recordingOn = false;
            settleBalls(this.replayBoard, true);
            Game.recordingOn = true;
            // A trial scores on either side because addScore credits the opponent's side in states
            // outside the local player's own moves.
            if (oldScore != this.replayBoard.score || oldGuestScore != this.replayBoard.guestScore) {
                Game.choiceMap.putObjectValue(Game.choiceMap.getFreeKey(), new int[]{this.trialAngle});
            }
            this.trialAngle += 3; // try every third angle
            if (this.trialAngle > 165) {
                bonusPhase = 2;

                // Guarantees at least one stored angle, so callers can take the modulo by
                // choiceMap.size without dividing by zero. The fallback is 15 + (0..150), which
                // lies in 15..165.
                if (Game.choiceMap.size == 0) { // no scoring angle found, so pick a random one
                    int randomAngle = 15 + ((ResourceCache.random.nextInt() >>> 1) % 151);
                    Game.choiceMap.putObjectValue(Game.choiceMap.getFreeKey(), new int[]{randomAngle});
                }
            }
        } else if (bonusPhase == 2) {
            bonusPhase = 3;
        }
        return bonusPhase;
    }

    /**
     * Entered at each turn change. It clears the playback, recording and bonus flags, uses up one
     * shot, and swaps the active player if requested. It then sets up either the local player's
     * turn, the computer's search, or a wait for the online opponent. A finished board overrides
     * all of these, because its state request comes last.
     */
    public final void handleTransition() {

        if(!tipsShown[0]) {
            tipsShown[0] = true;
            showTip(43);
        }

        Game.playbackOn = false;
        Game.recordingOn = false;
        Game.bonusActive = false;
        // shotsLeft is decremented before updateBoard. When it reaches 0 there, a row is added and
        // the counter goes back to 5.
        board.shotsLeft--;

        // Swaps only when the active player matches the host or the guest; any other id is left
        // unchanged.
        if (this.switchPlayer) {
            this.switchPlayer = false;
            if (session.activePlayer == session.hostPlayer) {
                session.activePlayer = session.guestPlayer;
            } else if(session.activePlayer == session.guestPlayer) {
                session.activePlayer = session.hostPlayer;
            }
        }
        // A fresh recording starts before updateBoard, so the random bytes of any row added now
        // are the first bytes of this turn.
        if (session.activePlayer == RatingScreen.playerIds[0]) {
            Game.recording = new ByteArrayOutputStream();
            Game.playbackOn = false;
            Game.recordingOn = true;
            updateBoard(this.board, false);
            if (this.localGame) {
                super.requestState(STATE_OWN_TURN);
            } else {
                RequestSender.sendStatus(session.sessionId, RatingScreen.playerIds[0]);
                Game.returnState = STATE_OWN_TURN;
                super.requestState(STATE_WAITING);
            }
        } else {
            if (this.localGame) {
                Game.recording = new ByteArrayOutputStream();
                Game.playbackOn = false;
                Game.recordingOn = true;
                bonusPhase = 0;
                // The snapshot is taken before updateBoard runs on the checkpoint. The added row's
                // bytes go into the new recording, which will later replay the same row onto
                // this.board.
                this.board.copyTo(this.checkpoint);
                super.requestState(STATE_AIMING);
                updateBoard(this.checkpoint, true);
            } else {
                RequestSender.sendStatus(session.sessionId, RatingScreen.playerIds[0]);
                Game.returnState = STATE_OPPONENT_TURN;
                super.requestState(STATE_WAITING);
            }
        }
        if (this.board.finished) {
            super.requestState(STATE_FINISHED);
            ResourceCache.soundBank.play(18, 1);
        }
    }

    /**
     * Runs the local player's turn: it checks the deadline, runs the bonus search while it is
     * active, turns taps into key states, and then handles aiming and firing.
     */
    public final void handlePlayerInput() {
        // the turn's time limit
        if (this.board.getDeadline() == -1) {
            this.board.setDeadline(ResourceCache.timestamp + timeLimit(this.board));
        }
        // Timeout writes a single 0 byte. updatePlayback reads this as a turn with no shot.
        if (ResourceCache.timestamp > this.board.getDeadline()) {

            recording.write(0);
            if(!super.localGame) {
                RequestSender.sendMoveEnd(session.sessionId, RatingScreen.playerIds[0]);
            }
            this.board.setDeadline(-1);
            super.requestState(STATE_TURN_OVER);
            return;
        }

        // bonus power calculations
        if (Game.bonusActive) {
            byte phase = runBonus();
            if (phase == 2) {
                // pick one of the collected angles at random
                int choiceIdx = (ResourceCache.random.nextInt() >>> 1) % Game.choiceMap.size;
                // The modulo is safe because runBonus always stores at least one angle before
                // returning 2.
                int[] shot = (int[])Game.choiceMap.getObjectValues()[choiceIdx];
                Game.rolledBall = shot[0];
            }
            return;
        }

        // user input
        if (Config.pointerEvents) {
            // Touch states 1 and 3 press key 52 or 54 according to which side of the board is
            // tapped. State 2 clears the touch state and keys, then can press 53 near the cannon
            // or softkey 2 in the bottom-right 32×32 corner.
            if (KeyState.touchState == 1 || KeyState.touchState == 3) {
                if (this.board.isLeftSideTap(KeyState.touchX, KeyState.touchY)) {
                    KeyState.setKeyState(52, true);
                } else if (this.board.isRightSideTap(KeyState.touchX, KeyState.touchY)) {
                    KeyState.setKeyState(54, true);
                }
            } else if (KeyState.touchState == 2) {
                KeyState.touchState = 0;
                KeyState.clearKeys();
                if (this.board.isNearCannon(KeyState.touchX, KeyState.touchY)) {
                    KeyState.setKeyState(53, true);
                }
                if (KeyState.touchX > (Config.scrWidth - 32) && KeyState.touchY > (Config.scrHeight - 32)) {
                    KeyState.setKeyState(Config.softkey2Code, true);
                }
            }
        }

        if (KeyState.leftHeld) {
            if (this.holdStartTime == -1) {
                this.holdStartTime = ResourceCache.timestamp; // measure how long cursor key is held to gain gradual speed
            }
            // The left key raises the angle toward 165 and the right key lowers it toward 15. At
            // 90 the shot goes straight up, because the x step uses the cosine.
            this.board.angle += 1 + (ResourceCache.timestamp - this.holdStartTime) / this.holdStepMs;
            if (this.board.angle > 165) {
                this.board.angle = 165;
            }
        } else if (KeyState.rightHeld) {
            if (this.holdStartTime == -1) {
                this.holdStartTime = ResourceCache.timestamp; // measure how long cursor key is held to gain gradual speed
            }
            this.board.angle -= 1 + (ResourceCache.timestamp - this.holdStartTime) / this.holdStepMs;
            if (this.board.angle < 15) {
                this.board.angle = 15;
            }
        } else {
            this.holdStartTime = -1;
        }

        if (KeyState.fireHeld) {
            KeyState.clearKeys();
            ResourceCache.soundBank.play(8, 1);
            // The shot copies nextBall before rollNextBall replaces it, so this order must be
            // kept.
            this.board.shotAngle = this.board.angle;
            this.board.shotBall = this.board.nextBall;
            this.board.shotX = this.board.midCols;
            this.board.shotY = this.board.cannonRow;

            // Shot record: byte 1, the bonus flag, then the angle as four little-endian bytes.
            // updatePlayback reads the same sequence back. The nextBall byte written by
            // rollNextBall follows.
            recording.write(1);
            recording.write(Game.bonusActive ? 1 : 0);
            recording.write(this.board.angle & 0xFF);
            recording.write((this.board.angle >> 8) & 0xFF);
            recording.write((this.board.angle >> 16) & 0xFF);
            recording.write((this.board.angle >>> 24));

            rollNextBall(this.board);
            super.requestState(STATE_RESOLVING);
        }
    }

    /**
     * Advances the live shot in real time. Once nothing is moving, the turn ends and an online
     * game reports the move end.
     */
    public final void updateCascade() {
        if (!tryAdvance(this.board, false)) {
            if(!super.localGame) {
                RequestSender.sendMoveEnd(session.sessionId, RatingScreen.playerIds[0]);
            }
            this.board.setDeadline(-1);
            super.requestState(STATE_TURN_OVER);
        }
    }

    /**
     * The computer's turn. Once the search picks an angle, the chosen shot is fired on the
     * checkpoint and recorded in the same byte format a player's shot uses.
     */
    public final void updateAutoPlay() {
        byte phase = runBonus();
        if (phase == 2) {
            // pick one of the collected angles at random
            int choiceIdx = (ResourceCache.random.nextInt() >>> 1) % Game.choiceMap.size;
            int[] shot = (int[])Game.choiceMap.getObjectValues()[choiceIdx];

            this.checkpoint.shotAngle = shot[0];
            this.checkpoint.shotBall = this.checkpoint.nextBall;
            this.checkpoint.shotX = this.checkpoint.midCols;
            this.checkpoint.shotY = this.checkpoint.cannonRow;

            recording.write(1);
            recording.write(Game.bonusActive ? 1 : 0);
            recording.write(shot[0] & 0xFF);
            recording.write((shot[0] >> 8) & 0xFF);
            recording.write((shot[0] >> 16) & 0xFF);
            recording.write((shot[0] >>> 24));

            rollNextBall(this.checkpoint);
            super.requestState(STATE_FIRING);
        }
    }

    /**
     * Finishes the computer's shot on the checkpoint at once, which adds to the recording any
     * recolor picks it triggers. The whole recording then becomes the playback stream, and
     * replaying that stream onto this.board shows the move.
     */
    public final void finishRecording() {
        settleBalls(this.checkpoint, true);
        try {
            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
            // returns every byte written.
            Game.recording.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Game.playback = new ByteArrayInputStream(Game.recording.toByteArray());
        Game.playbackOn = true;
        Game.recordingOn = false;
        // replayBoard receives the pre-replay board, replacing whatever the trial shots left in
        // it.
        this.board.copyTo(this.replayBoard);
        super.requestState(STATE_REPLAY);
        Game.idleSince = -1;
    }

    /**
     * Called while a recorded turn replays. Each time the board is idle it either ends the turn
     * because the stream is empty, or it reads the next record. Before each record, updateBoard
     * runs so that any row added in the original turn is rebuilt from the same bytes.
     */
    public final void updatePlayback() {
        if (!tryAdvance(this.board, false)) {
            // available() on a ByteArrayInputStream gives the exact count of bytes left to read.
            if (Game.playback.available() == 0) {
                if (super.localGame) {
                    super.switchPlayer = true;
                    super.requestState(STATE_SWAP_TURN);
                } else {
                    super.switchPlayer = false;
                    RequestSender.sendStatus(session.sessionId, RatingScreen.playerIds[0]);
                    Game.returnState = STATE_SWAP_TURN;
                    super.requestState(STATE_WAITING);
                }
                return;
            } else {
                updateBoard(this.board, false);
                // A first byte of 0 is a timeout and fires nothing; the next idle call then finds
                // the stream empty or moves on to the next record.
                boolean fired = Game.playback.read() == 1 ? true : false;
                if (fired) {
                    Game.bonusActive = Game.playback.read() == 1 ? true : false;

                    int angle = 0;
                    // Rebuilds the angle from four little-endian bytes. For example, the bytes
                    // 120, 0, 0, 0 give 120.
                    angle = (angle | Game.playback.read());
                    angle = (angle | Game.playback.read() << 8);
                    angle = (angle | Game.playback.read() << 16);
                    angle = (angle | Game.playback.read() << 24);

                    ResourceCache.soundBank.play(8, 1);
                    this.board.shotAngle = angle;
                    this.board.shotBall = this.board.nextBall;
                    this.board.shotX = this.board.midCols;
                    this.board.shotY = this.board.cannonRow;

                    rollNextBall(this.board);
                }
            }
        }
    }

    // returns true if the type of ball is a colored ball
    public static boolean isNormalBall(byte type) {
        return type > 0 && type <= 7;
    }

    // returns true if the type of ball is a dimmed ball
    public static boolean isDimBall(byte type) {
        // Each dimmed code is its colored code plus 7 (popBall maps 3 to 10), which keeps the two
        // ranges from 1–7 and 8–14 apart.
        return type >= 8 && type <= 14;
    }

    // returns true if the type of ball can be popped: colored balls and specials 15, 17 and 19
    public static boolean isShootable(byte type) {
        return (type > 0 && type <= 7 || type == 15 || type == 17 || type == 19);
    }

    /**
     * Seeds the marking with every poppable ball in the top row and spreads it with floodFill.
     * Every poppable ball left unmarked is treated as cut off and popped. Dropping 25 or more at
     * once during the local player's own move grants reward 4 once per rewardGiven flag.
     */
    private void clearBoard(GameBoard board, boolean fastMode) {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 10; j++) {
                board.fillLevels[i][j] = -1;
            }
        }
        for (int i = 0; i < 9; i++) {
            if (isShootable(board.balls[i][0])) {
                board.fillLevels[i][0] = 0;
            }
        }
        board.floodFill(false, false);
        int balls = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 10; j++) {
                // The count covers only balls dropped in this pass; it does not include balls from
                // the match that triggered it.
                if (board.fillLevels[i][j] == -1 && isShootable(board.balls[i][j])) {
                    popBall(board, i, j, fastMode);
                    balls++;
                }
            }
        }

        if ((super.state == Game.STATE_PLAYING || super.state == STATE_RESOLVING) && !RoomScreen.rewardGiven[4] && balls >= 25) {

            RoomScreen.rewardGiven[4] = true;

            Actor item = new Actor(super.x, this.y, super.width, super.height, super.styleId, (byte) 0x38, room, -1, -1); // reward item
            item.inventory.putObjectValue(item.inventory.getFreeKey(), new Byte((byte) 5));
            item.applyState();
            room.items.putObjectValue(room.items.getFreeKey(), item);
        }
    }

    /**
     * Every fifth shot adds one row; if the bottom row is already occupied, the board is marked
     * finished instead. A level advances when either score is strictly above its threshold. For
     * example, 500 at level 0 stays, while 510 advances.
     */
    private void updateBoard(GameBoard board, boolean fastMode) {

        if (board.shotsLeft <= 0) {
            board.shotsLeft = 5;
            if (!addRows(board, 1)) {
                board.finished = true;
            }
            clearBoard(board, fastMode);
        }

        if (board.score > BallGame.levelTable[board.level][5] ||
            board.guestScore > BallGame.levelTable[board.level][5]) {
            advanceLevel(board);
        }
    }

    /**
     * Steps the shot until moveShot reports nothing left to move, with no time pacing. It passes
     * true as the fast flag to moveShot, whatever fastMode is.
     */
    private void settleBalls(GameBoard board, boolean fastMode) {
        // continue until the shot ball has settled
        boolean alive;
        for (; ; ) {
            alive = moveShot(board, true);
            if (!alive) {
                break;
            }
        }
    }

    /**
     * Catches the simulation up to the clock, one moveShot per 2 ms elapsed. For example,
     * frameTime 100 and timestamp 107 run steps at 102, 104 and 106, leaving 1 ms over. If no step
     * runs, the result stays true.
     */
    private boolean tryAdvance(GameBoard board, boolean fastMode) {
        boolean alive = true;
        if (board.frameTime == -1) {
            board.frameTime = ResourceCache.timestamp;
        }
        while (ResourceCache.timestamp - board.frameTime > 2) { // one simulation step per 2 ms
            board.frameTime += 2;
            alive = moveShot(board, fastMode);
        }
        // Clearing frameTime lets the next shot restart its timing from the current timestamp
        // instead of replaying the idle gap.
        if (!alive) {
            board.frameTime = -1;
        }
        return alive;
    }

    /**
     * Returns true while any dimmed ball remains or a shot is in flight. Each call moves the shot
     * one step of SCALE along its angle, reflects it off the side walls and checks for contact. On
     * contact it places the ball, pops matches and floaters, and then applies the effect of the
     * special ball that was hit.
     */
    private boolean moveShot(GameBoard board, boolean fastMode) {
        boolean alive = false;

        // While dimmed balls remain, the shot does not move at all.
        if (board.countDimBalls() > 0) {
            alive = true;
        } else if (board.shotAngle != -1) {
            alive = true;
            // move the flying ball along its angle

            board.shotX += FixedMath.multiply(FixedMath.cos(FixedMath.multiply(FixedMath.fromInt(board.shotAngle), FixedMath.degree)), GameBoard.SCALE);
            // The y step is subtracted because rows count downward from the top, so a positive
            // sine moves the ball up.
            board.shotY -= FixedMath.multiply(FixedMath.sin(FixedMath.multiply(FixedMath.fromInt(board.shotAngle), FixedMath.degree)), GameBoard.SCALE);
            if (board.shotX < FixedMath.half) { // ricochet left
                // Mirrors the position across the wall at x = half and turns the angle into 180 −
                // angle. For example, a ball at 120° bounces away at 60°.
                board.shotX = (FixedMath.half << 1) - board.shotX;
                board.shotAngle = 180 - board.shotAngle;
            } else {
                // ricochet right
                if (board.shotX > board.areaCols - FixedMath.half) {
                    board.shotX = (board.areaCols - FixedMath.half << 1) - board.shotX;
                    board.shotAngle = 180 - board.shotAngle;
                }
            }
            boolean collisionFound = false;
            boolean collision = false;
            int collRow = -1;
            int collCol = -1;
            // Cell centers use hex packing: x = half + column, plus half on odd rows, and y = half
            // + row·√3/2. The scan stops at the first occupied cell whose squared distance is
            // under one.
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 10; j++) {
                    if (board.balls[i][j] != 0) {
                        // center of ball
                        int x = FixedMath.half + FixedMath.fromInt(i) + (j % 2 == 1 ? FixedMath.half : 0);
                        int y = FixedMath.half + FixedMath.multiply(FixedMath.fromInt(j), FixedMath.halfSqrt3);
                        // squared distance between the ball centers
                        int distX = x - board.shotX;
                        int distY = y - board.shotY;
                        int distance = FixedMath.multiply(distX, distX) + FixedMath.multiply(distY, distY);
                        if (distance < FixedMath.one) {
                            collCol = i;
                            collRow = j;
                            collisionFound = true;
                            collision = true;
                        }
                    }
                    if (collisionFound) {
                        break;
                    }
                }
                if (collisionFound) {
                    break;
                }
            }
            // Reaching the top edge also stops the ball even when nothing was hit, so collCol
            // stays -1.
            if (board.shotY < FixedMath.half) {
                collision = true; // the ball reached the top
            }
            if (collision) {
                // find the nearest empty slot for the ball
                int distFound = FixedMath.zero;
                int slotCol = -1;
                int slotRow = -1;
                for (int i = 0; i < 9; i++) {
                    for (int j = 0; j < 10; j++) {
                        if (board.balls[i][j] == 0) {
                            // center of ball
                            int x = FixedMath.half + FixedMath.fromInt(i) + (j % 2 == 1 ? FixedMath.half : 0);
                            int y = FixedMath.half + FixedMath.multiply(FixedMath.fromInt(j), FixedMath.halfSqrt3);
                            // squared distance between the ball centers
                            int distX = x - board.shotX;
                            int distY = y - board.shotY;
                            int distance = FixedMath.multiply(distX, distX) + FixedMath.multiply(distY, distY);
                            // Only empty cells within the inverseSqrt3 squared-distance limit are
                            // candidates, and the nearest one wins. If none qualifies, the board
                            // is finished.
                            if (distance <= FixedMath.inverseSqrt3) {
                                if (distFound == FixedMath.zero || distFound > distance) {
                                    distFound = distance;
                                    slotCol = i;
                                    slotRow = j;
                                }
                            }
                        }
                    }
                }
                if (!(slotCol == -1 || slotRow == -1)) {
                    // game continues
                    board.balls[slotCol][slotRow] = board.shotBall;
                    // The shot ends here, so the next moveShot call moves nothing.
                    board.shotAngle = -1;
                    // mark the group of matching balls around the placed one
                    for (int i = 0; i < 9; i++) {
                        for (int j = 0; j < 10; j++) {
                            board.fillLevels[i][j] = -1;
                        }
                    }
                    board.fillLevels[slotCol][slotRow] = 0;
                    // Marks the group connected to the placed ball. Three or more marked cells,
                    // the placed ball included, are all popped.
                    board.floodFill(true, false);
                    int balls = 0;
                    for (int i = 0; i < 9; i++) {
                        for (int j = 0; j < 10; j++) {
                            if (board.fillLevels[i][j] >= 0) {
                                balls++;
                            }
                        }
                    }
                    if (balls >= 3) { // at least 3 matching balls are popped
                        // The sound plays only for the listed states and only on the host's
                        // device.
                        if (super.state == Game.STATE_PLAYING ||
                            super.state == STATE_RESOLVING ||
                            (super.state == STATE_SWAP_TURN && session.activePlayer == RatingScreen.playerIds[0]) ||
                            super.state == STATE_REPLAY) {
                            if (session.hostPlayer == RatingScreen.playerIds[0]) {
                                ResourceCache.soundBank.play(7, 1);
                            }
                        }
                        if(!tipsShown[1]) {
                            tipsShown[1] = true;
                            showTip(44);
                        }

                        for (int i = 0; i < 9; i++) {
                            for (int j = 0; j < 10; j++) {
                                if (board.fillLevels[i][j] >= 0) {
                                    popBall(board, i, j, fastMode);
                                }
                            }
                        }
                    }

                    // A group of 10 or more grants reward 4 once, and only during the local
                    // player's own move.
                    if ((super.state == Game.STATE_PLAYING || super.state == STATE_RESOLVING) && !RoomScreen.rewardGiven[3] && balls >= 10) {

                        RoomScreen.rewardGiven[3] = true;

                        Actor item = new Actor(super.x, this.y, super.width, super.height, super.styleId, (byte) 0x38, room, -1, -1); // reward item
                        item.inventory.putObjectValue(item.inventory.getFreeKey(), new Byte((byte) 4));
                        item.applyState();
                        room.items.putObjectValue(room.items.getFreeKey(), item);
                    }

                    // Balls left hanging after the match fall before any special effect is
                    // applied.
                    clearBoard(board, fastMode);
                } else { // no free slot: game over
                    board.finished = true;
                    board.shotAngle = -1;
                }
                // A shot that stopped at the top edge has no hit ball, so no special effect
                // applies.
                if (collCol == -1 || collRow == -1) {
                    return alive; // no ball was hit
                }
                // The type is read after the match and floater passes. A special that was popped
                // there is now 0 or its dimmed code, so it falls to the final return.
                byte type = board.balls[collCol][collRow];
                if (type == 15) {
                    if (super.state == Game.STATE_PLAYING ||
                        super.state == STATE_RESOLVING ||
                        (super.state == STATE_SWAP_TURN && session.activePlayer == RatingScreen.playerIds[0]) ||
                        super.state == STATE_REPLAY) {
                        if (session.hostPlayer == RatingScreen.playerIds[0]) {
                            ResourceCache.soundBank.play(6, 1);
                        }
                        if(!tipsShown[2]) {
                            tipsShown[2] = true;
                            showTip(45);
                        }
                    }
                    for (int i = 0; i < 9; i++) {
                        for (int j = 0; j < 10; j++) {
                            board.fillLevels[i][j] = -1;
                        }
                    }
                    board.fillLevels[collCol][collRow] = 0;
                    board.floodFill(false, true);
                    // The hit ball is unmarked so the loop skips it; it is then popped once below.
                    // Popping it a second time would throw, because its dimmed code is no longer
                    // poppable.
                    board.fillLevels[collCol][collRow] = -1;
                    for (int i = 0; i < 9; i++) {
                        for (int j = 0; j < 10; j++) {
                            if (board.fillLevels[i][j] >= 0) {
                                popBall(board, i, j, fastMode);
                            }
                        }
                    }
                    popBall(board, collCol, collRow, fastMode);
                } else if (type == 17) {
                    if (super.state == Game.STATE_PLAYING ||
                        super.state == STATE_RESOLVING ||
                        (super.state == STATE_SWAP_TURN && session.activePlayer == RatingScreen.playerIds[0]) ||
                        super.state == STATE_REPLAY) {
                        if (session.hostPlayer == RatingScreen.playerIds[0]) {
                            ResourceCache.soundBank.play(6, 1);
                        }
                        if(!tipsShown[3]) {
                            tipsShown[3] = true;
                            showTip(46);
                        }
                    }

                    // The bonus counter and reward 6 count only on the local player's own move.
                    if ((super.state == Game.STATE_PLAYING || super.state == STATE_RESOLVING)) {
                        board.bonus++;
                        if (!RoomScreen.rewardGiven[5] && board.bonus > 0) {

                            RoomScreen.rewardGiven[5] = true;

                            Actor item = new Actor(super.x, this.y, super.width, super.height, super.styleId, (byte) 0x38, room, -1, -1); // reward item
                            item.inventory.putObjectValue(item.inventory.getFreeKey(), new Byte((byte) 6));
                            item.applyState();
                            room.items.putObjectValue(room.items.getFreeKey(), item);
                        }
                    }

                    // Marks every colored ball with 1 and all other cells with 0; the marks decide
                    // which balls get the shot's color.
                    for (int i = 0; i < 9; i++) {
                        for (int j = 0; j < 10; j++) {
                            if (isNormalBall(board.balls[i][j])) {
                                board.fillLevels[i][j] = 1;
                            } else {
                                board.fillLevels[i][j] = 0;
                            }
                        }
                    }
                    int balls = 0;
                    for (int i = 0; i < 9; i++) {
                        for (int j = 0; j < 10; j++) {
                            if (isNormalBall(board.balls[i][j])) {
                                balls++;
                            }
                        }
                    }

                    // With five or fewer colored balls, all of them take the shot ball's color.
                    // Otherwise random ones are unmarked until five remain. For example, 8 colored
                    // balls lose 3 marks.
                    if (balls <= 5) {
                        for (int i = 0; i < 9; i++) {
                            for (int j = 0; j < 10; j++) {
                                if (isNormalBall(board.balls[i][j])) {
                                    board.balls[i][j] = board.shotBall;
                                }
                            }
                        }
                    } else {
                        while (balls > 5) { // unmark random balls until only five are left to recolor
                            int randI;
                            int randJ;
                            for (; ; ) { // pick a marked colored ball
                                randI = (ResourceCache.random.nextInt() >>> 1) % 9;
                                randJ = (ResourceCache.random.nextInt() >>> 1) % 10;
                                // Retries until it lands on a cell that is still marked. The loop
                                // terminates because more than five marked cells remain.
                                if (board.fillLevels[randI][randJ] != 0) {
                                    break;
                                }
                            }

                            // Each pick is recorded, then replaced by the recorded pair during
                            // playback, so a replay recolors the same cells.
                            if (Game.recordingOn) {
                                Game.recording.write(randI);
                                Game.recording.write(randJ);
                            }

                            if (Game.playbackOn) {
                                randI = Game.playback.read();
                                randJ = Game.playback.read();
                            }

                            board.fillLevels[randI][randJ] = 0;
                            balls--;
                        }
                        for (int i = 0; i < 9; i++) {
                            for (int j = 0; j < 10; j++) {
                                if (board.fillLevels[i][j] == 1) {
                                    board.balls[i][j] = board.shotBall;
                                }
                            }
                        }
                    }
                    // The 17 ball itself pops after the recolor and scores 20.
                    popBall(board, collCol, collRow, fastMode);
                } else if (type == 19) {
                    if (super.state == Game.STATE_PLAYING ||
                        super.state == STATE_RESOLVING ||
                        (super.state == STATE_SWAP_TURN && session.activePlayer == RatingScreen.playerIds[0]) ||
                        super.state == STATE_REPLAY) {
                        if (session.hostPlayer == RatingScreen.playerIds[0]) {
                            ResourceCache.soundBank.play(6, 1);
                        }
                        if(!tipsShown[4]) {
                            tipsShown[4] = true;
                            showTip(47);
                        }
                    }
                    // A 19 ball pops every poppable ball in its own row, itself included.
                    for (int i = 0; i < 9; i++) {
                        if (isShootable(board.balls[i][collRow])) {
                            popBall(board, i, collRow, fastMode);
                        }
                    }
                } else {
                    // A plain colored ball has no special effect and skips the extra floater pass.
                    return alive;
                }
                // The special's pops may leave more balls hanging, so the floater pass runs again.
                clearBoard(board, fastMode);
            }
        }
        return alive;
    }

    /**
     * Throws when the cell holds nothing poppable. Fast mode empties the cell. Otherwise the ball
     * turns into its dimmed code, which moveShot keeps waiting on. A colored ball scores 10 and a
     * special scores 20.
     */
    private void popBall(GameBoard board, int col, int row, boolean fastMode) {
        byte type = board.balls[col][row];
        if (!isShootable(type)) {
            throw new RuntimeException("Ball type denied!");
        } else {
            if (fastMode) {
                board.balls[col][row] = 0;
            } else { // keep the ball, shown dimmed
                if (isNormalBall(type)) { // dim ball
                    // Maps colors 1–7 to 8–14. For example, color 3 becomes 10.
                    board.balls[col][row] = (byte) (8 + (board.balls[col][row] - 1));
                } else {
                    if (type == 15) {
                        board.balls[col][row] = 16;
                    } else {
                        if (type == 17) {
                            board.balls[col][row] = 18;
                        } else {
                            if (type == 19) {
                                board.balls[col][row] = 20;
                            }
                        }
                    }
                }
            }

            if (isNormalBall(type)) {
                addScore(board, 10);
            } else {
                if (type == 15 || type == 17 || type == 19) {
                    addScore(board, 20);
                }
            }
        }
    }

    /**
     * During the local player's own move, points go to whichever side the local player holds, and
     * bestScore follows that score. In every other state, points go to the side the local player
     * does not hold. Either way, the score labels are cleared so the HUD redraws them.
     */
    private void addScore(GameBoard board, int number) {

        if (super.state == Game.STATE_PLAYING ||
            super.state == STATE_RESOLVING ||
            (super.state == STATE_SWAP_TURN && session.activePlayer == RatingScreen.playerIds[0])) { // the local player's own moves
            if (session.hostPlayer == RatingScreen.playerIds[0]) {
                board.score += number;
                if (Game.bestScore < board.score) {
                    Game.bestScore = board.score;
                }
            } else if (session.guestPlayer == RatingScreen.playerIds[0]) {
                board.guestScore += number;
                if (Game.bestScore < board.guestScore) {
                    Game.bestScore = board.guestScore;
                }
            }
        } else { // other moves score for the opponent's side
            // For example, for a local guest, an opponent's popped ball adds to the host's score.
            if (session.hostPlayer != RatingScreen.playerIds[0]) {
                board.score += number;
            } else if (session.guestPlayer != RatingScreen.playerIds[0]) {
                board.guestScore += number;
            }
        }
        this.leftLabel = null;
        this.rightLabel = null;
    }

    /**
     * Must read fields in exactly the order writeState writes them: three boards, phase byte,
     * angle int, six tip flags, state int.
     */
    protected final void readState(DataInputStream in) throws IOException {
        this.board.loadGame(in);
        this.checkpoint.loadGame(in);
        this.replayBoard.loadGame(in);
        bonusPhase = in.readByte();
        trialAngle = in.readInt();
        for (int i = 0; i < tipsShown.length; i++) {
            tipsShown[i] = in.readBoolean();
        }
        // The saved state is applied last, after every field it may depend on is restored.
        super.transitionTo(in.readInt());
    }

    /**
     * Any change to this layout needs the matching change in readState, or saved games will load
     * misaligned.
     */
    protected final void writeState(DataOutputStream out) throws IOException {
        this.board.saveGame(out);
        this.checkpoint.saveGame(out);
        this.replayBoard.saveGame(out);
        out.writeByte(bonusPhase);
        out.writeInt(trialAngle);
        for (int i = 0; i < tipsShown.length; i++) {
            out.writeBoolean(tipsShown[i]);
        }
        out.writeInt(super.state);
    }
}
