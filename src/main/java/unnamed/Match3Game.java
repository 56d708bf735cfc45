/*
 * Runs an eight-by-eight match-three board for a two-player game, played locally against the
 * computer or online, and draws it. handleTransition starts each turn. The local player's swap is
 * taken in handlePlayerInput, the computer plays on the demoState copy in updateAutoPlay, and
 * recorded moves are replayed onto gameState in updatePlayback, while updateAnimations steps a
 * board through blink, slide, drop and cascade phases until updateBoard closes the move. The
 * board's random draws and each move are written to Game.recording while recordingOn holds and
 * read from Game.playback while playbackOn holds, so both sides must draw in the same order for a
 * replay to rebuild the same board. A cell holds its kind in the low four bits, 0x10 once matched
 * and 0x20 once blasted, or -1 when empty; the special kinds 8 to 12 take effect in activateTile.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/** The match-3 game.
 */
public final class Match3Game extends Game {
    /**
     * One flag per one-time tip: index 0 guards tip 23 and indices 1 to 7 guard tips 24 to 30; a
     * set flag stops the tip from showing again, and writeState and readState save and restore the
     * array.
     */
    private static boolean[] tipsShown = new boolean[8];
    /**
     * Maps a tile's base kind (low four bits) to the looping animation drawBoard plays for it:
     * kinds 0 to 8 use their own number, and kinds 9, 10, 11 and 12 use 10, 12, 18 and 14.
     */
    private static final MultiTypeMap tileAnimations = new MultiTypeMap(MultiTypeMap.BYTE,MultiTypeMap.BYTE,15)
    .putIntValue(0, 0)
    .putIntValue(1, 1)
    .putIntValue(2, 2)
    .putIntValue(3, 3)
    .putIntValue(4, 4)
    .putIntValue(5, 5)
    .putIntValue(6, 6)
    .putIntValue(7, 7)
    .putIntValue(8, 8)
    .putIntValue(9, 10)
    .putIntValue(10, 12)
    .putIntValue(11, 18)
    .putIntValue(12, 14);

    // Per level: gem kinds, flagged tiles, odds of the special tiles 8 to 12, score needed for the next level
    private static final int[][] levelTable = {
       {5, 14, 20, 0, 0, 0, 0, 200},
       {5, 16, 40, 30, 0, 0, 0, 500},
       {5, 17, 40, 20, 0, 0, 0, 700},
       {5, 18, 30, 0, 50, 0, 0,  1000},
       {5, 19, 0, 50, 40, 0, 0,  2000},
       {5, 19, 0, 30, 30, 0, 0,  3000},
       {5, 20, 30, 50, 40, 0, 0,    4000},
       {5, 22, 30, 0, 30, 0, 0,   5000},
       {5, 23, 30, 40, 40, 0, 0,   6000},
       {6, 23, 30, 50, 50, 40, 0, 7000},
       {6, 23, 40, 60, 40, 40, 0, 8000},
       {6, 25, 50, 50, 40, 0, 0,  9000},
       {6, 25, 30, 40, 0, 0, 30, 10000},
       {6, 25, 50, 50, 0, 40,40,    11000},
       {6, 25, 50, 50, 50,50,50,  12000},
    };

    /**
     * One sprite sheet serves the backgrounds, the HUD and the cells; its frame and offset fields
     * are overwritten before every draw, and the per-cell, sweeper and confetti sprites are copies
     * of it.
     */
    private Sprite tileSheet;
    /**
     * Board shown on screen, scored and replayed into; paintContent only ever draws this board.
     */
    private BoardState gameState;
    /**
     * Scratch board the computer makes its move on, copied from gameState in handleTransition; the
     * choices recorded on it are then replayed onto gameState.
     */
    private BoardState demoState;

    /**
     * Red part of the cursor frame colour; drawBoard moves it by flashStep on each draw and
     * reverses at the ends of 0 to 255, so green and blue fade the opposite way.
     */
    private short flashColor = 0;
    private short flashStep = 15;

    private Screen levelScreen;
    private Label gameOverLabel;

    /**
     * Up to 74 confetti sprites are in use, because paintContent adds one only while confettiCount
     * + 1 is below 75; confettiSpeed holds each one's fall of 1 to 3 pixels per paint. All three
     * fields are static, so every instance shares them.
     */
    private static Sprite[]confetti = new Sprite[75];
    private static byte[]confettiSpeed = new byte[75];
    private static short confettiCount = 0;

    /**
     * Flipped on each updateAnimations tick that does not switch from blink to slide; drawBoard
     * draws the highlight over matched tiles only while it is true, which makes them blink.
     */
    private  static boolean blinkOn = false;
    /**
     * Pixel distance matched tiles have slid down, rising from 0 at slideStart to the screen
     * height after 500 ms.
     */
    private static int slideOffset = 0;

    /**
     * Allocates the cell, flag, frost and sprite grids for both boards and ten floating-score
     * slots for each; the tile sprites are created later in drawBoard, and the board stays
     * unfilled until nextLevel fills it.
     */
    public Match3Game(final int x, final int y, final int width, final int height,
    final byte styleId, final RoomScreen roomScreen) {
        super(x, y, width, height, styleId, roomScreen);

        gameState = new BoardState();
        gameState.cellKinds = new byte[8][8];
        gameState.cellFlags = new boolean[8][8];
        gameState.cellFrost = new byte[8][8];
        gameState.tileGrid = new Sprite[8][8];
        gameState.frostGrid = new Sprite[8][8];

        demoState = new BoardState();
        demoState.cellKinds = new byte[8][8];
        demoState.cellFlags = new boolean[8][8];
        demoState.cellFrost = new byte[8][8];
        demoState.tileGrid = new Sprite[8][8];
        demoState.frostGrid = new Sprite[8][8];

        // Ten slots for floating score texts per board; addScore skips the text once all ten are
        // in use.
        gameState.scoreTextValues = new int[10];
        gameState.scoreTextX = new int[10];
        gameState.scoreTextY = new int[10];
        gameState.scoreTextSpeed = new int[10];

        demoState.scoreTextValues = new int[10];
        demoState.scoreTextX = new int[10];
        demoState.scoreTextY = new int[10];
        demoState.scoreTextSpeed = new int[10];
    }

    // Sends (1) the board or (2) the recorded moves to the opponent
    public final void sendState(final int mode) {
        // The payload starts with the mode as an int: mode 1 is followed by the grid from
        // writeGrid, mode 2 by a byte count and that many move bytes, and any other mode sends the
        // int alone. loadState reads the same layout.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(mode);
            if (mode == 1) {
                gameState.writeGrid(dos);
            } else
            if (mode == 2) {
                // Game.recording holds this turn's moves and random draws, so the opponent can
                // rebuild the turn by replaying the bytes in order.
                final byte[] moves = Game.recording.toByteArray();
                int i;
                dos.writeInt(moves.length);
                i = 0;
                while (i < moves.length) {
                    dos.writeByte(moves[i]);
                    i++;
                }
            }

            // Closing flushes the DataOutputStream into baos before its bytes are taken.
            dos.close();

            final byte[] data = baos.toByteArray();
            // Sent to the opponent, tagged with the session id and the local player's id.
            RequestSender.sendDataForOpponent(Game.session.sessionId, RatingScreen.playerIds[0], data);
        } catch (final IOException e) {
            e.printStackTrace();
            // IO errors are rethrown as unchecked exceptions, so callers need no handler.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Reverses sendState: mode 1 overwrites gameState's grid, and mode 2 turns the opponent's move
     * bytes into Game.playback with playback on and recording off, so the next replay reads the
     * opponent's draws instead of making new ones. A payload that ends early surfaces as a
     * RuntimeException.
     */
    public final void loadState(final byte[] data) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final DataInputStream dis = new DataInputStream(bais);
        try {
            int mode;
            if ((mode = dis.readInt()) == 1) {
                gameState.readGrid(dis);
            } else
            if (mode == 2) {
                // The byte count comes first, as sendState writes it.
                final byte[] moves = new byte[dis.readInt()];
                int i;
                i = 0;
                while (i < moves.length) {
                    moves[i] = dis.readByte();
                    i++;
                }

                // The opponent's moves are replayed
                Game.playback = new ByteArrayInputStream(moves);
                Game.playbackOn = true;
                Game.recordingOn = false;
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * The same text names the sprite sheet file that reset loads.
     */
    public final String getGameName() {
        return "minigame1";
    }

    public final int getPeriod() {return 100;}

    /**
     * Prepares the view without touching scores or the level. Labels are dropped so drawHud
     * rebuilds them, recording and playback stop, the sprite sheet is loaded again, floating
     * scores and confetti are cleared, and the turn clock is set one time limit ahead. Callers set
     * levelIndex and the scores afterwards where they need to.
     */
    protected final void reset() {
        super.reset();

        // drawHud rebuilds nulled labels from the current values.
        leftLabel = null;
        this.rightLabel = null;
        Game.recordingOn = false;
        Game.playbackOn = false;
        exitRequested = false;
        levelStarted = false;
        // Loaded again on each reset; every frame and animation index in this class refers to this
        // sheet.
        tileSheet = new Sprite("minigame1.bin");

        // Empties the ten floating-score slots; scoreTextCount alone limits the live entries, but
        // the arrays are zeroed too.
        int i = gameState.scoreTextValues.length;
        while (--i >= 0) {
            gameState.scoreTextSpeed[i] = 0;
            gameState.scoreTextY[i] = 0;
            gameState.scoreTextX[i] = 0;
            gameState.scoreTextValues[i] = 0;
        }
        gameState.scoreTextCount = 0;

        // Screen and label that carry the game-over text set in updateBoard.
        levelScreen = new Screen(this, ResourceCache.font, -1, x, y, width, height, styleId);
        gameOverLabel = Label.create(levelScreen, -1, 0);

        confettiCount = 0;
        // handlePlayerInput ends the turn once ResourceCache.timestamp passes gameState.clockBase.
        gameState.setClockBase(ResourceCache.timestamp + timeLimit(gameState));
    }

    // Starts a local game from the first level
    public final void restartLevel() {
        // Local play with no pending swap; handleTransition hands the turn to the other side only
        // when switchPlayer is set.
        localGame = true;
        switchPlayer = false;

        reset();
        gameState.hostScore = 0;
        gameState.guestScore = 0;
        // Set to -1 so that nextLevel's increment lands on level 0; nextLevel also fills and flags
        // the first board.
        gameState.levelIndex = -1;
        centerLabel = null;
        nextLevel(gameState);
        super.transitionTo(Game.STATE_START);
        markDirty();
    }

    public final void resumeLevel(){
        // Continues a saved local game; unlike restartLevel it leaves scores and level to load()
        // rather than zeroing them.
        localGame = true;
        switchPlayer = false;

        reset();
        super.transitionTo(Game.STATE_START);
        load();
        markDirty();
    }

    // Starts a game against a remote opponent
    public final void startOnlineGame(){
        // Online play skips the computer branch in handleTransition and reports status through
        // RequestSender instead.
        localGame = false;
        reset();
        RequestSender.start();

        gameState.hostScore = 0;
        gameState.guestScore = 0;
        gameState.levelIndex = -1;
        centerLabel = null;

        nextLevel(gameState);
        // When playerIds[0] is 0, the rating screen's loading view is shown under STATE_INTRO,
        // which paintContent draws alone; otherwise the game goes straight to joining.
        if (RatingScreen.playerIds[0] == 0) {
            ResourceCache.rating.showLoading();
            super.transitionTo(Game.STATE_INTRO);
        } else {
            super.transitionTo(Game.STATE_JOINING);
        }
        markDirty();
    }

    // Turn time in milliseconds, shorter on higher levels
    private static long timeLimit(final BoardState state) {
        // Level 0 gives 60 000 ms and each level takes 2 s off, so the last level, 14, gives 32
        // 000 ms.
        return 1000 * (60 - 2 * state.levelIndex);
    }

    /**
     * Moves to the next row of levelTable and builds its board, and does nothing on the last
     * level. The board is emptied, refilled by fillBoard until hasMoves finds a move, then given
     * the level's count of flagged cells. Each random draw passes through the recording or
     * playback stream, so a replay builds the same board.
     */
    private void nextLevel(final BoardState state) {
        // levelIndex starts at -1, so the first call moves to level 0; at level 14 the test fails
        // and play stays on that level.
        if (state.levelIndex + 1 < levelTable.length) {
            ResourceCache.soundBank.play(19,1);
            // Tip 30 shows once, on the first advance from level 1 or a later level.
            if (!tipsShown[7])
                if (state.levelIndex > 0) {
                    tipsShown[7] = true;
                    Game.showTip(30);
                }
            if (!RatingScreen.hasMedal(2)) {
                // levelIndex still holds the old level here, so this holds when moving from level
                // 13 onto level 14, the last row.
                if (state.levelIndex == levelTable.length - 2) { // the last level is reached
                    RatingScreen.setMedal(2, true);
                    roomScreen.addMessage(248);
                }
            }

            // From here on levelIndex names the new level, which fillBoard and the flag count
            // below read.
            state.levelIndex++;
            centerLabel = null;
            state.longMatches = 0;
            state.paused = false;
            state.pausedSince = -1;
            state.resetTileFlags();

            byte row;
            byte col;

            // Each cell is emptied to -1 and loses its flag and frost before the refill.
            row = 8;
            while (--row >= 0) {
                col = 8;
                while (--col >= 0) {
                    state.cellKinds[col][row] = -1;
                    state.cellFlags[col][row] = false;
                    state.cellFrost[col][row] = 0;
                }
            }
            // fillBoard redraws all 64 cells on each pass, so whole boards are drawn until one has
            // a move in both directions, as hasMoves requires.
            do {
                fillBoard(state);
            } while (!hasMoves(state));

            // Flag random tiles
            int needFlags = levelTable[state.levelIndex][1];
            while (needFlags > 0) {
                // A position is drawn from the generator even during playback and then replaced
                // from the stream, so the generator advances the same way in both modes.
                col = (byte)Math.abs(ResourceCache.random.nextInt() % 8);
                row = (byte)Math.abs(ResourceCache.random.nextInt() % 8);
                if (Game.playbackOn) {
                    col = (byte)Game.playback.read();
                    row = (byte) Game.playback.read();
                }
                // Every attempt is recorded, including those that land on a cell already flagged,
                // so playback reads the same number of pairs and retries in step.
                if (Game.recordingOn) {
                    Game.recording.write(col);
                    Game.recording.write(row);
                }
                // A repeated position is retried without counting, so the level's column-1 count
                // of distinct cells ends up flagged.
                if (!state.cellFlags[col][row]) {
                    state.cellFlags[col][row] = true;
                    needFlags--;
                }
            }

            // Cursor back to the top-left cell, and no cell picked (-1).
            state.cursorRowTile = 0;
            state.cursorColTile = 0;
            state.pickedRow = -1;
            state.pickedCol = -1;

            int k = state.scoreTextValues.length;
            while (--k >= 0) {
                state.scoreTextSpeed[k] = 0;
                state.scoreTextY[k] = 0;
                state.scoreTextX[k] = 0;
                state.scoreTextValues[k] = 0;
            }
            state.scoreTextCount = 0;

            // Only in local play beyond level 0, and only while the inherited locked flag is set:
            // room item 10 opens its menu and becomes the selected item, the game is saved, room
            // state 5 is requested and RequestSender stops.
            if (localGame)
                if (state.levelIndex > 0){
                    if (locked){
                        Actor ratingNPC = roomScreen.findItem((byte)10);
                        ratingNPC.showMatch3Menu();
                        ratingNPC.menu.notify(null,2);
                        roomScreen.selectedItem = ratingNPC;

                        if (localGame){
                            Midlet.releaseEngine();
                            save();
                        }
                        roomScreen.requestState(5);
                        RequestSender.stop();
                    }
                }
        }
    }

    // Ends a move: counts down tile timers, checks the level score and the flagged tiles
    private void updateBoard(final BoardState board) {
        int r, c;

        // Frost counts down by one on each board update; activateTile sets it to 5, and swapTiles
        // refuses a frozen cell until it reaches 0.
        for(r = 0; r < 8; r++)
            for(c = 0; c < 8; c++){
                if (board.cellFrost[r][c] > 0) {
                    board.cellFrost[r][c]--;
                }
            }

        // A score strictly above the level's column-7 threshold advances: on level 0 a score of
        // 200 is not enough and 201 is. nextLevel rebuilds the board, so the checks below run on
        // the new one.
        if (board.hostScore > levelTable[board.levelIndex][7]
            || board.guestScore > levelTable[board.levelIndex][7]) {
            nextLevel(board);
        }
        // Refill until a move is possible
        while (!hasMoves(board)) {
            // fillBoard replaces all 64 cells, so a dead board is redrawn instead of topped up;
            // paused and locked are cleared because a fresh board has no blast or sweep running.
            fillBoard(board);
            board.paused = false;
            board.locked = false;
        }

        // Count remaining flagged tiles
        int count = 0;

        // During play a flag is cleared only when a tile on that cell is cleared, by clearMarked
        // or a sweeper.
        for(c = 0; c < 8; c++)
            for(r = 0; r < 8; r++)
                if (board.cellFlags[c][r])
                    count++;

        // No flags left: keys are dropped, text 243 is shown and STATE_FINISHED is requested.
        if (count == 0) {
            KeyState.clearKeys();
            gameOverLabel.setText(ResourceCache.getGameText(243).toString());
            requestState(Game.STATE_FINISHED);
            ResourceCache.soundBank.play(18,1);
            board.paused = false;
            board.locked = false;
            return;
        }
    }

    // Collects every swap of neighbours that makes a match
    private void findMatches(final BoardState board) {
        // choiceMap is a shared list, emptied here and refilled; hasMoves and updateAutoPlay read
        // it right after this call.
        Game.choiceMap.size = 0;
        int r, c;
        for(c = 0; c < 8; c++)
        for(r = 0; r < 8; r++) {

            // Each cell is tried only with its right and lower neighbour, which covers every
            // adjacent pair once; every swap is undone before the next test, and swapTiles leaves
            // a frozen pair as it is.
            if (c < 7) {
                swapTiles(board, c, r, c+1, r); // Right
                // commit false only checks, so nothing is marked or scored while probing.
                if (hasMatch(board, false)) {
                    // Stored as col1, row1, col2, row2, the order swapTiles and updateAutoPlay
                    // use.
                    final int[] arr = {c, r, c+1, r};
                    Game.choiceMap.putObjectValue(Game.choiceMap.getFreeKey(), arr);
                }
                swapTiles(board, c, r, c+1, r);
            }

            if (r < 7) {
                swapTiles(board, c, r, c, r+1); // Down
                if (hasMatch(board, false)) {
                    final int[] arr = {c, r, c, r+1};
                    Game.choiceMap.putObjectValue(Game.choiceMap.getFreeKey(), arr);
                }
                swapTiles(board, c, r, c, r+1);
            }
        }
    }

    /**
     * Paints the whole screen on each call: background and confetti first, then the board and HUD
     * chosen by state, and the overlay last. STATE_INTRO shows only the rating screen, and the
     * panel-only states skip the board. Any state not listed other than STATE_ALERT throws.
     */
    public final void paintContent(final Graphics g) {

        if (this.state == Game.STATE_INTRO) {
            ResourceCache.rating.paint(g);
            return;
        }

        // Background
        final int stripeWidth = tileSheet.getFrameWidth(0);
        // The height of frame 0 sets a middle band that stripeY centres. Example: a 320-pixel
        // screen and a 40-pixel stripe give stripeY 140, with purple above and pink from pixel 180
        // down.
        final int rowHeight = tileSheet.getFrameHeight(0);
        final int stripeY = (Config.scrHeight - rowHeight >> 1);
        g.setColor(0x7357B3);
        g.fillRect(0,0, Config.scrWidth,stripeY);
        g.setColor(0xF2C8F9);
        g.fillRect(0, stripeY+rowHeight, Config.scrWidth, Config.scrHeight-stripeY-rowHeight);

        // Frame 0 is repeated left to right across the screen width to form the band.
        tileSheet.frame = 0;
        for(tileSheet.offsetX = 0, tileSheet.offsetY = stripeY; tileSheet.offsetX < Config.scrWidth; tileSheet.offsetX += stripeWidth)
            tileSheet.draw(g);

        // Frames 5 and 4 are placed at the bottom-left and bottom-right corner points.
        tileSheet.frame = 5;
        tileSheet.offsetX = 0;
        tileSheet.offsetY = Config.scrHeight - 1;
        tileSheet.draw(g);

        tileSheet.frame = 4;
        tileSheet.offsetX = Config.scrWidth - 1;
        tileSheet.offsetY = Config.scrHeight - 1;
        tileSheet.draw(g);

        // Falling confetti
        if (confettiCount + 1 < 75) {
            // Adds one new confetti per paint until 74 exist, each a copy of the sheet with a
            // random x, a speed of 1 to 3 and a looping animation from 25 to 29.
            Match3Game.confetti[Match3Game.confettiCount] = tileSheet.copy();
            Match3Game.confetti[Match3Game.confettiCount].offsetX = ResourceCache.random.nextInt() % Config.scrWidth;
            Match3Game.confetti[Match3Game.confettiCount].offsetY = 0;
            Match3Game.confettiSpeed[Match3Game.confettiCount] = (byte)(Math.abs(ResourceCache.random.nextInt() % 3) + 1);
            Match3Game.confetti[Match3Game.confettiCount].playAnimation(25 + Math.abs(ResourceCache.random.nextInt() % 5), true);
            Match3Game.confettiCount++;
        }
        // Each piece moves down by its speed and is drawn; a piece below the screen bottom
        // restarts at the top with x taken from the timestamp and a new speed and animation.
        short i = Match3Game.confettiCount;
        while (--i >= 0) {
            Match3Game.confetti[i].offsetY += Match3Game.confettiSpeed[i];
            Match3Game.confetti[i].draw(g);
            if (Match3Game.confetti[i].offsetY  > Config.scrHeight) {
                Match3Game.confetti[i].offsetX = (short)(ResourceCache.timestamp % Config.scrWidth);
                Match3Game.confetti[i].offsetY = 0;
                Match3Game.confettiSpeed[i] = (byte)(Math.abs(ResourceCache.random.nextInt() % 3) + 1);
                Match3Game.confetti[i].playAnimation(25 + Math.abs(ResourceCache.random.nextInt() % 5), true);
            }
        }

        // Foreground
        if (this.state != Game.STATE_START) {
            // withSelection is true only in STATE_OWN_TURN and STATE_PLAYING, so the cursor frame
            // is drawn only in these two states.
            if (this.state == Game.STATE_OWN_TURN) {
                drawBoard(g, gameState, true);
                drawHud(g);
            } else if (this.state == Game.STATE_PLAYING) {
                drawBoard(g, gameState, true);
                drawHud(g);
            } else if (this.state == Game.STATE_RESOLVING) {
                drawBoard(g, gameState, false);
                drawHud(g);
            } else if (this.state == Game.STATE_AIMING) {
                drawBoard(g, gameState, false);
                drawHud(g);
                drawBanner(g);
            } else if (this.state == Game.STATE_FIRING) {
                drawBoard(g, gameState, false);
                drawHud(g);
                drawBanner(g);
            } else if (this.state == Game.STATE_REPLAY) {
                drawBoard(g, gameState, false);
                drawHud(g);
            } else if (this.state == Game.STATE_FINISHED) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawGameOver(g);
            } else if (this.state == Game.STATE_CLEAR) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawBadge(g);
            } else if (this.state == Game.STATE_JOINING) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_NOTICE) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_PROMPT) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_WAITING) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_DIALOG) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_CONFIRM) {
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_TURN_OVER) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_QUERY) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_TOP_INFO) {
                drawBoard(g, gameState, false);
                drawHud(g);
                drawBanner(g);
            } else if (this.state == Game.STATE_CHOICE) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_DECISION) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_OPTIONS) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_POPUP) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawPanel(g);
            } else if (this.state == Game.STATE_MESSAGE) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawPanel(g);
            } else {
                // Any state not matched above must be STATE_ALERT; any other value throws a
                // RuntimeException that names it.
                if (this.state != Game.STATE_ALERT)
                    throw new RuntimeException("Wrong currentState = " + this.state);
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawPanel(g);
            }
        }
        // Painted last, so the overlay sits above the board, the game-over view and the panels.
        if (Game.overlayVisible) Game.overlay.paint(g);
    }

    /**
     * Draws each non-empty cell of board with its background frame, tile sprite, frost sprite,
     * match highlight and cursor, then the sweepers. It also changes state as it goes: it creates
     * missing cell sprites, chooses each tile's animation, and when a blast animation ends it
     * calls clearMarked to empty the blasted cells.
     */
    private void drawBoard(final Graphics g, final BoardState board, final boolean withSelection) {

        // Cell size is the width of frame 6, and the board is centred in the area below a 48-pixel
        // top band. Example: on a 240x320 screen with 24-pixel cells the board is 192 wide, boardX
        // is 24 and boardY is 48 + 40 = 88. updateFallingText, drawHud and handlePlayerInput
        // repeat this formula and must stay in step with it.
        final int squareSize = tileSheet.getFrameWidth(6);
        final int boardPixelWidth = squareSize * 8;
        final int boardX = (Config.scrWidth - boardPixelWidth >> 1);
        final int boardY = 48 + (Config.scrHeight - 48 - boardPixelWidth >> 1);

        byte row;
        row = 8;
        while (--row >= 0) {
            final int drawY = boardY + row * squareSize;
            byte col;
            col = 8;
            while (--col >= 0) {
                byte tileKind;
                // baseKind drops the 0x10 and 0x20 marks so the kind can index tileAnimations.
                final byte baseKind = (byte)((tileKind = board.cellKinds[col][row]) & 0xf);
                int drawX;
                if (tileKind != -1) {
                    drawX = boardX + col * squareSize;
                    // A cell's sprite is rebuilt when it is missing or its image data has been
                    // released, so a freed sprite is replaced before use.
                    if (board.tileGrid[col][row] == null
                    || board.tileGrid[col][row].image == null
                    || board.tileGrid[col][row].data == null
                    || board.tileGrid[col][row].data.isReleased()) {
                        board.tileGrid[col][row] = tileSheet.copy();
                        ResourceCache.removeEntry(board.tileGrid[col][row]);
                    }

                    if (board.frostGrid[col][row] == null
                    || board.frostGrid[col][row].image == null
                    || board.frostGrid[col][row].data == null
                    || board.frostGrid[col][row].data.isReleased()) {
                        board.frostGrid[col][row] = tileSheet.copy();
                        ResourceCache.removeEntry(board.frostGrid[col][row]);
                    }
                    if (board.cellKinds[col][row] == -1) {
                        board.tileGrid[col][row].playAnimation(35, false);
                        board.tileGrid[col][row].transform = 0;
                    } else {
                        // Blasted cells are emptied when an animation ends: for a blasted kind-8
                        // cell when its own sprite finishes, and for a big bomb (11) when the
                        // centre animation 24 finishes, which also ends the pause that the bomb
                        // started.
                        if ((tileKind & 0x20) != 0) { // Caught in a blast
                            if (baseKind == 8) {
                                if (board.tileGrid[col][row].isAnimationEnd())
                                    clearMarked(board);
                            } else
                            if (baseKind == 11 && board.tileGrid[col][row].animationIndex == 24 && board.tileGrid[col][row].isAnimationEnd()) {
                                clearMarked(board);
                                board.paused = false;
                                board.pausedSince = -1;
                                board.resetTileFlags();
                            }
                        } else {
                            // Plain tiles get their kind's looping animation; playAnimation is
                            // called only on a change, so a running loop does not restart on every
                            // frame.
                            final byte anim = tileAnimations.getByteValue(baseKind);
                            if (board.tileGrid[col][row].animationIndex != anim)
                                board.tileGrid[col][row].playAnimation(anim, true);
                        }
                        // Frost shows animation 11 while the counter is above zero and 35
                        // otherwise.
                        if (board.cellFrost[col][row] > 0) { // Frozen tile
                            if (board.frostGrid[col][row].animationIndex != 11)
                                board.frostGrid[col][row].playAnimation(11, false);
                        } else
                            board.frostGrid[col][row].playAnimation(35, false);
                    }
                    // The same position, plus slideOffset for matched tiles while sliding, goes to
                    // the sheet and to both cell sprites, so background and tile move together.
                    tileSheet.offsetX = drawX;
                    tileSheet.offsetY = drawY;

                    // Matched tiles slide down
                    if (board.slideStart != -1 && (tileKind & 0x10) != 0) {
                        tileSheet.offsetY += Match3Game.slideOffset;
                    }
                    board.tileGrid[col][row].offsetX = drawX;
                    board.tileGrid[col][row].offsetY = drawY;
                    if (board.slideStart != -1 && (tileKind & 0x10) != 0)
                        board.tileGrid[col][row].offsetY += Match3Game.slideOffset;

                    board.frostGrid[col][row].offsetX = drawX;
                    board.frostGrid[col][row].offsetY = drawY;
                    if (board.slideStart != -1 && (tileKind & 0x10) != 0)
                        board.frostGrid[col][row].offsetY += Match3Game.slideOffset;

                    // Cell background: special, flagged or plain
                    if (baseKind >= 8 && baseKind <= 12) {
                        // Frame 8 is used for special kinds 8 to 12, frame 7 for a flagged cell
                        // and frame 6 otherwise, so a special tile covers its cell's flag frame.
                        tileSheet.frame = 8;
                    }
                    else
                    if (board.cellFlags[col][row]) {
                        tileSheet.frame = 7;
                    }
                    else {
                        tileSheet.frame = 6;
                    }

                    tileSheet.draw(g);
                    if (board.tileGrid[col][row] != null) {
                        // The tile sprite takes its position from the sheet, which already
                        // includes any slide offset.
                        board.tileGrid[col][row].offsetX = tileSheet.offsetX;
                        board.tileGrid[col][row].offsetY = tileSheet.offsetY;
                        // Animations 19 to 24 are the big-bomb pieces set in activateTile; they
                        // are drawn half a square further right and down.
                        if (board.tileGrid[col][row].animationIndex == 19 || board.tileGrid[col][row].animationIndex == 21 || board.tileGrid[col][row].animationIndex == 22 || board.tileGrid[col][row].animationIndex == 23 || board.tileGrid[col][row].animationIndex == 20 || board.tileGrid[col][row].animationIndex == 24) {
                            board.tileGrid[col][row].offsetX += (squareSize >> 1);
                            board.tileGrid[col][row].offsetY += (squareSize >> 1);
                        }
                        // The picked cell turns visible or hidden every 200 ms, timed from
                        // blinkTime, and its frost hides with it.
                        if (board.pickedCol == col && board.pickedRow == row) { // Picked tile blinks
                            if (board.pickedShown) {
                                board.tileGrid[col][row].draw(g);
                                board.frostGrid[col][row].draw(g);
                            }
                            if (ResourceCache.timestamp - board.blinkTime > 200) {
                                board.blinkTime = ResourceCache.timestamp;
                                board.pickedShown = !board.pickedShown;
                            }
                        } else {
                            board.tileGrid[col][row].draw(g);
                            board.frostGrid[col][row].draw(g);
                        }
                    }
                    // In the 500 ms after a match, while startTime is set, frame 9 is drawn over
                    // matched tiles on alternate ticks, driven by blinkOn.
                    if (board.startTime != -1 && (tileKind & 0x10) != 0 && blinkOn) {
                        tileSheet.frame = 9;
                        tileSheet.draw(g);
                    }

                    // Cursor frame
                    if (withSelection) {
                        if (board.cursorColTile == col && board.cursorRowTile == row) {
                            // The colour runs from cyan (0,255,255) at flashColor 0 to red
                            // (255,0,0) at 255, and steps of 15 cross the range in 17 draws. An
                            // overshoot to 270 or -15 reverses the step and applies it again,
                            // which brings the value back to 255 or 0.
                            g.setColor(flashColor,255-flashColor,255-flashColor);
                            flashColor += flashStep;
                            if (flashColor > 255 || flashColor < 0) {
                                flashStep = (short)-flashStep;
                                flashColor += flashStep;
                            }
                            // Four nested rectangles, each one pixel further in, make a frame four
                            // pixels thick inside the cell.
                            g.drawRect(drawX, drawY, squareSize - 1, squareSize - 1);
                            g.drawRect(drawX + 1, drawY + 1, squareSize - 3, squareSize - 3);
                            g.drawRect(drawX + 2, drawY + 2, squareSize - 5, squareSize - 5);
                            g.drawRect(drawX + 3, drawY + 3, squareSize - 7, squareSize - 7);
                        }
                    }
                }
            }
        }

        // Two sweepers moving away from the activated tile
        if (board.locked) {
            // Sweeper sprites are made on first use and reused after that.
            if (board.sweeper1Sprite == null
            || board.sweeper2Sprite == null) {
                board.sweeper1Sprite = tileSheet.copy();
                board.sweeper2Sprite = tileSheet.copy();
            }
            // Vertical sweeps use animations 16 and 17; horizontal sweeps use 15 for both, with
            // transform 2 on the second sprite.
            if (board.sweepVertical) {
                if (board.sweeper1Sprite.animationIndex != 16
                || board.sweeper2Sprite.animationIndex != 17) {
                    board.sweeper1Sprite.playAnimation(16, true);
                    board.sweeper2Sprite.playAnimation(17, true);
                    board.sweeper2Sprite.transform = 0;
                }
            } else
            if (board.sweeper1Sprite.animationIndex != 15
            || board.sweeper2Sprite.animationIndex != 15) {
                board.sweeper1Sprite.playAnimation(15, true);
                board.sweeper2Sprite.playAnimation(15, true);
                board.sweeper2Sprite.transform = 2;
            }
            // Sweeper positions are in 1/256 of a pixel relative to the board origin, so >> 8
            // gives pixels.
            board.sweeper1Sprite.offsetX = boardX + (board.sweeper1X >> 8);
            board.sweeper1Sprite.offsetY = boardY + (board.sweeper1Y >> 8);
            board.sweeper1Sprite.draw(g);
            board.sweeper2Sprite.offsetX = boardX + (board.sweeper2X >> 8);
            board.sweeper2Sprite.offsetY = boardY + (board.sweeper2Y >> 8);
            board.sweeper2Sprite.draw(g);
        }
    }

    /**
     * Moves one board's effects forward by one tick, handling one phase at a time: a big-bomb
     * pause, then a sweep, then the 500 ms blink after a match, the 500 ms slide, and 150 ms drop
     * steps; when the drops stop it looks for cascade matches. Callers treat the move as settled
     * once startTime, slideStart and dropTime are all -1 and neither paused nor locked is set.
     */
    private void updateAnimations(final BoardState board) {
        // A big-bomb pause lasts at most one second from pausedSince; drawBoard may end it
        // earlier, when the blast animation finishes.
        if (board.paused) {
            if (ResourceCache.timestamp - board.pausedSince > 1000) {
                board.paused = false;
                board.pausedSince = -1;
                board.resetTileFlags();
            }
            markDirty();
            return;
        }
        // Sweepers clear every cell they pass
        if (board.locked) {
            // Each tick moves the two sweepers 10 pixels (2560/256) apart along the chosen axis
            // and empties the cell under each.
            final int squareSize = tileSheet.getFrameWidth(6);

            if (board.sweepVertical) {
                board.sweeper1Y -= 2560;
                board.sweeper2Y += 2560;
            } else {
                board.sweeper1X -= 2560;
                board.sweeper2X += 2560;
            }

            int onBoard = 0;
            int row, col;

            // Pixels become cells by integer division, which truncates toward zero: at -10 pixels
            // with 24-pixel cells a sweeper still maps to column 0, so it leaves the board only
            // once it is a full cell past the edge.
            col = board.sweeper1X >> 8;
            row = board.sweeper1Y >> 8;
            col /= squareSize;
            row /= squareSize;
            if (col >= 0 && col < 8
            && row >= 0 && row < 8) {
                board.cellKinds[col][row] = -1;
                board.cellFlags[col][row] = false;
                board.cellFrost[col][row] = 0;
                onBoard++;
            }
            col = board.sweeper2X >> 8;
            row = board.sweeper2Y >> 8;
            col /= squareSize;
            row /= squareSize;
            if (col >= 0 && col < 8
            && row >= 0 && row < 8) {
                board.cellKinds[col][row] = -1;
                board.cellFlags[col][row] = false;
                board.cellFrost[col][row] = 0;
                onBoard++;
            }
            // The sweep ends once both sweepers are off the board.
            if (onBoard == 0)
                board.locked = false;
            return;
        }
        // After 500 ms of blinking the slide starts; on any other tick blinkOn flips, including
        // ticks with no match pending.
        if (board.startTime != -1 && ResourceCache.timestamp - board.startTime > 500) {
            board.startTime = -1;
            board.slideStart = ResourceCache.timestamp;
        } else
            Match3Game.blinkOn = !Match3Game.blinkOn;
        // After the 500 ms slide the matched and blasted tiles are removed and the first drop step
        // runs; dropTime is set only if something moved.
        if (board.slideStart != -1 && ResourceCache.timestamp - board.slideStart > 500) {
            board.slideStart = -1;
            clearMarked(board);
            if (dropTiles(board))
                board.dropTime = ResourceCache.timestamp;
        } else {
            // slideOffset grows linearly toward the screen height: at 250 ms on a 320-pixel screen
            // it is 160.
            Match3Game.slideOffset = (int)(Config.scrHeight * (ResourceCache.timestamp - board.slideStart) / 500);
        }
        // Drop steps repeat every 150 ms until dropTiles moves nothing; handleMatches then looks
        // for cascade matches, which restart the blink phase with a higher combo.
        if (board.dropTime != -1 && ResourceCache.timestamp - board.dropTime > 150) {
            if (dropTiles(board)) {
                board.dropTime = ResourceCache.timestamp;
                return;
            }
            board.dropTime = -1;
            handleMatches(board);
        }
    }

    // Moves the "+score" texts up and drops those that left the screen
    private void updateFallingText(final BoardState board) {
        // Runs at most once every 50 ms, and only while texts exist.
        if (board.scoreTextCount > 0 && ResourceCache.timestamp - board.scoreTextTime > 50) {
            board.scoreTextTime = ResourceCache.timestamp;
            final int squareSize = tileSheet.getFrameWidth(6);
            final int boardPixelWidth = squareSize * 8;
            final int boardY = 48 + (Config.scrHeight - 48 - boardPixelWidth >> 1);

            for (int i = 0; i < board.scoreTextCount; i++) {
                // Each tick the speed rises by one and the text moves up by that much, so after n
                // ticks it has risen n(n+1)/2 pixels.
                final int speed = ++board.scoreTextSpeed[i];
                // A text is dropped once it would pass 32 pixels above the screen top, since it is
                // drawn at boardY + scoreTextY. Example: boardY 88 gives a limit of -120; a text
                // that starts at 0 reaches -105 after 14 ticks and is dropped on the 15th, at
                // least 750 ms after it appeared.
                if (board.scoreTextY[i] - speed > -boardY - 32) {
                    board.scoreTextY[i] -= speed;
                }
                else {
                    // Removal moves the last entry into slot i, and the loop then goes on to i +
                    // 1, so the moved entry is next updated on the following tick.
                    board.scoreTextCount--;
                    board.scoreTextValues[i] = board.scoreTextValues[board.scoreTextCount];
                    board.scoreTextX[i] = board.scoreTextX[board.scoreTextCount];
                    board.scoreTextY[i] = board.scoreTextY[board.scoreTextCount];
                    board.scoreTextSpeed[i] = board.scoreTextSpeed[board.scoreTextCount];
                }
            }
            markDirty();
        }
    }

    private void drawHud(final Graphics g) {

        // Frame 3 is repeated across the top of the screen to form the HUD band.
        final int stripWidth = tileSheet.getFrameWidth(3);

        tileSheet.frame = 3;
        tileSheet.offsetX = 0;
        tileSheet.offsetY = 0;
        while (tileSheet.offsetX < Config.scrWidth) {
            tileSheet.draw(g);
            tileSheet.offsetX += stripWidth;
        }

        // The size of frame 11, the player mark, places the HUD: the scores sit just inside the
        // two marks, centred on the mark's height.
        final int markWidth = tileSheet.getFrameWidth(11);
        final int markHeight = tileSheet.getFrameHeight(11);

        // Scores and level
        if (leftLabel == null) leftLabel = new WrappedText(Integer.toString(gameState.hostScore), ResourceCache.font);
        leftLabel.drawAll(g, markWidth, markHeight - leftLabel.getHeight() >> 1, 1);
        // Host score on the left, guest score on the right, level index in the centre; each label
        // is rebuilt only after addScore, nextLevel or reset has nulled it.
        if (rightLabel == null) rightLabel = new WrappedText(Integer.toString(gameState.guestScore), ResourceCache.font);
        rightLabel.drawAll(g, Config.scrWidth - markWidth - rightLabel.getLineWidth(0), markHeight - leftLabel.getHeight() >> 1, 1);
        // Shows levelIndex as stored, so the first level reads 0.
        if (centerLabel == null) centerLabel = new WrappedText(Integer.toString(gameState.levelIndex), ResourceCache.font);
        centerLabel.drawAll(g, Config.scrWidth - centerLabel.getLineWidth(0) >> 1, markHeight - centerLabel.getHeight() >> 1, 1);

        // Active player marks
        if (Game.session.activePlayer == Game.session.hostPlayer)
            tileSheet.frame = 12;
        else
            tileSheet.frame = 11;
        // Frame 12 marks the active side and frame 11 the other; the left mark belongs to the host
        // and the right mark to the guest.
        tileSheet.offsetX = 0;
        tileSheet.offsetY = 0;
        tileSheet.draw(g);

        if (Game.session.activePlayer == Game.session.guestPlayer)
            tileSheet.frame = 12;
        else
            tileSheet.frame = 11;
        tileSheet.offsetX = Config.scrWidth - markWidth - 1;
        tileSheet.offsetY = 0;
        tileSheet.draw(g);

        // The remaining turn time is centred just under the band.
        gameState.getTimeLabel().drawAll(g, Config.scrWidth - gameState.getTimeLabel().getLineWidth(0) >> 1, markHeight, 1);

        // Player names
        if (leftNameLabel == null) leftNameLabel = new WrappedText(Game.session.hostPlayer == RatingScreen.playerIds[0] ? Game.textYou : Game.textThem, ResourceCache.font);
        // Each side is labelled Game.textYou when its id equals playerIds[0] and Game.textThem
        // otherwise.
        leftNameLabel.drawAll(g, 0, markHeight, 1);
        if (rightNameLabel == null) rightNameLabel = new WrappedText(Game.session.guestPlayer == RatingScreen.playerIds[0] ? Game.textYou : Game.textThem, ResourceCache.font);
        rightNameLabel.drawAll(g, Config.scrWidth - rightNameLabel.getLineWidth(0) - 1, markHeight, 1);

        // Frame 1 is drawn at the bottom-right corner point.
        tileSheet.offsetX = Config.scrWidth;
        tileSheet.offsetY = Config.scrHeight;
        tileSheet.frame = 1;
        tileSheet.draw(g);

        // Floating "+score" texts
        if (gameState.scoreTextCount > 0) {
            // Floating scores are stored relative to the board, so the board origin is worked out
            // with the same formula drawBoard uses.
            final int squareSize = tileSheet.getFrameWidth(6);
            final int boardPixelWidth = squareSize * 8;
            final int boardX = (Config.scrWidth - boardPixelWidth >> 1);
            final int boardY = 48 + (Config.scrHeight - 48 - boardPixelWidth >> 1);
            int i = gameState.scoreTextCount;
            while (--i >= 0) {
                // A WrappedText is built for each live text on every paint.
                final WrappedText text = new WrappedText("+" + gameState.scoreTextValues[i], ResourceCache.font);
                text.drawAll(g, boardX + gameState.scoreTextX[i], boardY + gameState.scoreTextY[i], 1);
            }
        }
    }

    /**
     * After a gap of more than one second between ticks, each running phase timer is pushed
     * forward by the gap, so a blink, slide or drop carries on from where it was instead of ending
     * at once. Timers at -1 are left alone and scoreTextTime is always moved; pausedSince and the
     * turn clock are not shifted.
     */
    private void shiftTimers(final BoardState board, final long pauseDuration) {
        if (board.slideStart != -1) board.slideStart += pauseDuration;
        if (board.startTime != -1) board.startTime += pauseDuration;
        if (board.dropTime != -1) board.dropTime += pauseDuration;
        if (board.blinkTime != -1) board.blinkTime += pauseDuration;
        board.scoreTextTime += pauseDuration;
    }

    // Random choices are recorded, or taken from the replayed stream
    private void fillBoard(final BoardState board) {

        // Only kinds 0 to column 0 minus 1 are drawn here, so a fresh board holds no special
        // tiles.
        final byte kindCount = (byte)levelTable[board.levelIndex][0];
        byte col;
        byte row;
        // Cells are filled row by row, left to right, so the cells two above and two to the left
        // are already set.
        for(row = 0; row < 8; row++)
            for(col = 0; col < 8; col++) {
                // The kind comes from the generator and is replaced from playback when replaying;
                // when recording, this first value is written.
                board.cellKinds[col][row] = (byte)Math.abs(ResourceCache.random.nextInt() % kindCount);
                if (Game.playbackOn)
                    board.cellKinds[col][row] = (byte)Game.playback.read();
                if (Game.recordingOn)
                    Game.recording.write(board.cellKinds[col][row]);
                // kind1 stays -1 when no cell lies two above, which excludes no real kind.
                byte kind1 = -1;
                byte kind2;

                // Avoid ready-made rows of three
                if (row > 1) {
                    // A vertical run of three ending here needs the cell two above to be equal, so
                    // comparing with that cell alone is enough; the replacement avoids its kind.
                    kind1 = board.cellKinds[col][row - 2];
                    if (board.cellKinds[col][row] == board.cellKinds[col][row - 2]) {
                        board.cellKinds[col][row] = randomTileAvoiding(kindCount, kind1, (byte)-1);
                    }
                }
                if (col > 1) {
                    kind2 = board.cellKinds[col - 2][row];
                    // The horizontal check also avoids kind1, so the new pick cannot bring back
                    // the vertical run just broken. Example: A two above and B two to the left,
                    // with this cell B, gives a pick that is neither A nor B.
                    if (board.cellKinds[col][row] == board.cellKinds[col - 2][row]) {
                        board.cellKinds[col][row] = randomTileAvoiding(kindCount, kind1, kind2);
                    }
                }
            }
    }

    /**
     * Draws kinds until one differs from both excluded kinds (-1 excludes nothing), then takes the
     * stream value when replaying and records the result when recording. tileKindCount must exceed
     * the number of kinds excluded or the loop never ends; the 5 or 6 kinds in levelTable are
     * enough.
     */
    private static byte randomTileAvoiding(final byte tileKindCount, final byte kind1, final byte kind2) {
        byte tileKind;
        while ((tileKind = (byte)Math.abs(ResourceCache.random.nextInt() % tileKindCount)) == kind1 || tileKind == kind2) {}
        if (Game.playbackOn)
            tileKind = (byte)Game.playback.read();
        if (Game.recordingOn)
            Game.recording.write(tileKind);
        return tileKind;
    }

    /**
     * Exchanges two cells' kinds in place, or does nothing if either cell is frozen; frost, flags
     * and sprites stay with their cells. A second call with the same arguments undoes the first,
     * which findMatches and handlePlayerInput rely on.
     */
    private static void swapTiles(final BoardState state, final int col1, final int row1, final int col2, final int row2) {
        if (state.cellFrost[col1][row1] > 0 || state.cellFrost[col2][row2] > 0) // Frozen tiles stay
            return;
        final byte first = state.cellKinds[col1][row1];
        state.cellKinds[col1][row1] = state.cellKinds[col2][row2];
        state.cellKinds[col2][row2] = first;
    }

    // Triggers a special tile (kinds 8 to 12)
    private void activateTile(final BoardState board, final int col, final int row) {
        // Only kind 12 needs the cell size, to place the sweepers' start.
        final int squareSize = tileSheet.getFrameWidth(6);
        byte kind;
        // The kind is read after the swap, so it is the tile that now sits at col, row; plain
        // kinds match no branch and nothing happens.
        if ((kind = (byte)(board.cellKinds[col][row] & 0xf)) == 8) { // Blasts the 3x3 area
            if (!tipsShown[2]) {
                tipsShown[2] = true;
                Game.showTip(25);
            }
            // Kind 8 marks itself and up to eight neighbours with 0x20, skipping cells past the
            // edge; drawBoard empties them once the animation ends.
            board.cellKinds[col][row] |= 0x20;
            if (row > 0) {
                board.cellKinds[col][row - 1] |= 0x20;
                if (col > 0) {
                    board.cellKinds[col - 1][row - 1] |= 0x20;
                }
                if (col < 7) {
                    board.cellKinds[col + 1][row - 1] |= 0x20;
                }
            }
            if (row < 7) {
                board.cellKinds[col][row + 1] |= 0x20;
                if (col > 0) {
                    board.cellKinds[col - 1][row + 1] |= 0x20;
                }
                if (col < 7) {
                    board.cellKinds[col + 1][row + 1] |= 0x20;
                }
            }
            if (col > 0) {
                board.cellKinds[col - 1][row] |= 0x20;
            }
            if (col < 7) {
                board.cellKinds[col + 1][row] |= 0x20;
            }

            int j;
            int i = 0;
            // Animation 9 starts on every cell that carries 0x20, including cells from an earlier
            // blast still running; the tileGrid sprites exist once drawBoard has painted those
            // cells.
            while (i < 8) {
                j = 0;
                while (j < 8) {
                    if ((board.cellKinds[i][j] & 0x20) != 0)
                        board.tileGrid[i][j].playAnimation(9, true);
                    j++;
                }
                i++;
            }
        } else
        if (kind == 9) { // Freezes three random cells
            if (!tipsShown[5]) {
                tipsShown[5] = true;
                Game.showTip(28);
            }
            // Kind 9 marks itself as matched so it is cleared with the match, then freezes three
            // random cells for five board updates; the same cell can be drawn twice, which freezes
            // fewer.
            board.cellKinds[col][row] |= 0x10;

            for (int i = 0; i < 3; i++) {
                int newCol = Math.abs(ResourceCache.random.nextInt() % 8);
                int newRow = Math.abs(ResourceCache.random.nextInt() % 8);
                // Two bytes per frozen cell are recorded or read, six in all.
                if (Game.playbackOn) {
                    newCol = (byte)Game.playback.read();
                    newRow = (byte) Game.playback.read();
                }
                if (Game.recordingOn) {
                    Game.recording.write(newCol);
                    Game.recording.write(newRow);
                }
                board.cellFrost[newCol][newRow] = 5;
            }
        } else
        if (kind == 10) { // Clears every tile of a random cell's kind
            if (!tipsShown[3]) {
                tipsShown[3] = true;
                Game.showTip(26);
            }
            board.cellKinds[col][row] |= 0x10;

            // Kind 10 picks one random cell and marks every tile of that cell's base kind as
            // matched, the picked cell included, with animation 13.
            int newCol = Math.abs(ResourceCache.random.nextInt() % 8);
            int newRow = Math.abs(ResourceCache.random.nextInt() % 8);
            if (Game.recordingOn) {
                Game.recording.write(newCol);
                Game.recording.write(newRow);
            }
            if (Game.playbackOn) {
                newCol = (byte)Game.playback.read();
                newRow = (byte)Game.playback.read();
            }
            // Kinds are compared on the low four bits, so tiles already marked 0x10 still count as
            // their kind.
            for (int i = 0; i < 8; i++)
                for (int j = 0; j < 8; j++) {
                    if ((board.cellKinds[i][j] & 0xf) == (board.cellKinds[newCol][newRow] & 0xf)) {
                        board.tileGrid[i][j].playAnimation(13, true);
                        board.cellKinds[i][j] |= 0x10;
                    }
                }
        } else
        if (kind == 11) { // Big bomb: blasts the 3x3 area and pauses the board
            if (!tipsShown[6]) {
                tipsShown[6] = true;
                Game.showTip(29);
            }
            // Big bombs set off in the local player's states are counted; at 10 a one-time reward
            // Actor (built with byte 56 and inventory entry 2) is added to the room's items.
            if (this.state == Game.STATE_PLAYING || this.state == Game.STATE_RESOLVING) {
                board.bigBombs++;
                if (!RoomScreen.rewardGiven[1] && board.bigBombs >= 10) { // Achievement item, given once
                    RoomScreen.rewardGiven[1]= true;
                    Actor reward = new Actor(x, y, width, height, styleId, (byte)56, roomScreen, -1, -1);
                    reward.inventory.putObjectValue(reward.inventory.getFreeKey(),new Byte((byte)2));
                    reward.applyState();
                    roomScreen.items.putObjectValue(roomScreen.items.getFreeKey(), reward);
                }
            }
            // Starts the one-second pause that updateAnimations times.
            board.pausedSince = ResourceCache.timestamp;
            board.cellKinds[col][row] |= 0x20;
            // The centre and its neighbours get the pieces 19 to 24, with transform 2 on the
            // left-hand column; drawBoard shifts these by half a square.
            board.tileGrid[col][row].playAnimation(24, false);
            if (row > 0) {
                board.cellKinds[col][row - 1] |= 0x20;
                board.tileGrid[col][row - 1].playAnimation(19, false);
                if (col > 0) {
                    board.cellKinds[col - 1][row - 1] |= 0x20;
                    board.tileGrid[col - 1][row - 1].playAnimation(22, false);
                    board.tileGrid[col - 1][row - 1].transform = 2;
                }
                if (col < 7) {
                    board.cellKinds[col + 1][row - 1] |= 0x20;
                    board.tileGrid[col + 1][row - 1].playAnimation(22, false);
                }
            }
            if (row < 7) {
                board.cellKinds[col][row + 1] |= 0x20;
                board.tileGrid[col][row + 1].playAnimation(20, false);
                if (col > 0) {
                    board.cellKinds[col - 1][row + 1] |= 0x20;
                    board.tileGrid[col - 1][row + 1].playAnimation(23, false);
                    board.tileGrid[col - 1][row + 1].transform = 2;
                }
                if (col < 7) {
                    board.cellKinds[col + 1][row + 1] |= 0x20;
                    board.tileGrid[col + 1][row + 1].playAnimation(23, false);
                }
            }
            if (col > 0) {
                board.cellKinds[col - 1][row] |= 0x20;
                board.tileGrid[col - 1][row].playAnimation(21, false);
                board.tileGrid[col - 1][row].transform = 2;
            }
            if (col < 7) {
                board.cellKinds[col + 1][row] |= 0x20;
                board.tileGrid[col + 1][row].playAnimation(21, false);
            }
            // While paused, updateAnimations only waits, and callers treat the move as unsettled.
            board.paused = true;
        } else
        if (kind == 12) { // Sends two sweepers along a row or a column
            if (!tipsShown[4]) {
                tipsShown[4] = true;
                Game.showTip(27);
            }
            // Kind 12 picks its axis from one random byte, 0 or 1; 0 means vertical.
            byte rnd = (byte)((ResourceCache.random.nextInt()>>>1) % 2);
            if (Game.playbackOn)
                rnd = (byte)Game.playback.read();
            if (Game.recordingOn)
                Game.recording.write(rnd);
            board.sweepVertical = rnd == 0;

            // Both sweepers start at the tile's top-left corner, in 1/256-pixel units, and move
            // apart from there.
            board.sweeper1X = col * squareSize << 8;
            board.sweeper1Y = row * squareSize << 8;
            board.sweeper2X = board.sweeper1X;
            board.sweeper2Y = board.sweeper1Y;
            // locked holds off input and hands the ticks to the sweep branch in updateAnimations.
            board.locked = true;
        }
    }

    // Lets tiles fall into empty cells and adds new ones on top; true if anything moved
    private static boolean dropTiles(final BoardState state) {
        boolean moved = false;
        // New tiles take a plain kind unless one of the level's special odds fires.
        final int tileKindCount = levelTable[state.levelIndex][0];
        int col;
        col = 8;
        // Columns are handled right to left, and in each column rows 6 up to 0 are checked against
        // the cell below them.
        while (--col >= 0) {
            int row = 7;
            while (--row >= 0) {
                // A gap below row shifts that cell and every cell above it down by one, frost
                // included; flags are not moved, so they stay with their cells. The emptied top
                // cell then gets a new tile.
                if (state.cellKinds[col][row + 1] == -1) {
                    int i = row + 1;
                    while (--i >= 0) {
                        state.cellKinds[col][i + 1] = state.cellKinds[col][i];
                        state.cellFrost[col][i + 1] = state.cellFrost[col][i];
                    }
                    byte newTileKind = (byte)Math.abs(ResourceCache.random.nextInt() % tileKindCount);
                    // Each special kind fires with a chance of 1 in its column value, 0 turns it
                    // off, and the first hit in the order 8, 9, 10, 11, 12 wins. Example: level 1
                    // gives kind 8 at 1 in 40 and kind 9 at 1 in 30. >>> 1 keeps the draw
                    // non-negative for %.
                    boolean shouldWipe = levelTable[state.levelIndex][2] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][2] == 0;
                    boolean shouldFrost = levelTable[state.levelIndex][3] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][3] == 0;
                    boolean shouldClear = levelTable[state.levelIndex][4] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][4] == 0;
                    boolean shouldBigBomb = levelTable[state.levelIndex][5] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][5] == 0;
                    boolean shouldSweeper = levelTable[state.levelIndex][6] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][6] == 0;
                    if (shouldWipe)
                        newTileKind = 8;
                    else
                    if (shouldFrost)
                        newTileKind = 9;
                    else
                    if (shouldClear)
                        newTileKind = 10;
                    else
                    if (shouldBigBomb)
                        newTileKind = 11;
                    else
                    if (shouldSweeper)
                        newTileKind = 12;
                    // When replaying, the stream's kind replaces the drawn one; when recording,
                    // the final kind is stored.
                    if (Game.playbackOn)
                        newTileKind = (byte)Game.playback.read();
                    if (Game.recordingOn)
                        Game.recording.write(newTileKind);
                    state.cellKinds[col][0] = newTileKind;
                    state.cellFrost[col][0] = 0;

                    // continue skips the top check below for this row, since row 0 was just
                    // filled.
                    moved = true;
                    continue;
                }

                // With no gap below, an empty top cell is still filled, which covers a column
                // whose only gap is row 0.
                if (state.cellKinds[col][0] == -1) {
                    byte newTileKind = (byte)Math.abs(ResourceCache.random.nextInt() % tileKindCount);
                    boolean shouldWipe = levelTable[state.levelIndex][2] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][2] == 0;
                    boolean shouldFrost = levelTable[state.levelIndex][3] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][3] == 0;
                    boolean shouldClear = levelTable[state.levelIndex][4] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][4] == 0;
                    boolean shouldBigBomb = levelTable[state.levelIndex][5] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][5] == 0;
                    boolean shouldSweeper = levelTable[state.levelIndex][6] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.levelIndex][6] == 0;
                    if (shouldWipe)
                        newTileKind = 8;
                    else
                    if (shouldFrost)
                        newTileKind = 9;
                    else
                    if (shouldClear)
                        newTileKind = 10;
                    else
                    if (shouldBigBomb)
                        newTileKind = 11;
                    else
                    if (shouldSweeper)
                        newTileKind = 12;
                    if (Game.recordingOn)
                        Game.recording.write(newTileKind);
                    if (Game.playbackOn)
                        newTileKind = (byte)Game.playback.read();
                    state.cellKinds[col][0] = newTileKind;
                    state.cellFrost[col][0] = 0;
                    moved = true;
                }
            }
        }
        // True if anything moved, which tells updateAnimations to schedule another drop step.
        return moved;
    }

    /**
     * Commits any runs on the board by marking and scoring them, starts the 500 ms blink phase and
     * raises combo, so each cascade scores more per tile; returns whether anything matched.
     */
    private boolean handleMatches(final BoardState board) {
        if (hasMatch(board, true)) {
            board.startTime = ResourceCache.timestamp;
            board.combo++;
            // The slide of this match starts from zero.
            Match3Game.slideOffset = 0;
            // The match sound plays only in STATE_PLAYING, STATE_RESOLVING and STATE_REPLAY.
            if (this.state == Game.STATE_PLAYING || this.state == Game.STATE_RESOLVING || this.state == Game.STATE_REPLAY)
                ResourceCache.soundBank.play(20, 1);
            return true;
        }
        return false;
    }

    /**
     * Runs the horizontal scan, then the vertical one. With commit false it returns true at the
     * first run found and changes nothing; with commit true both scans run, so a tile in both a
     * row run and a column run is marked and scored by each.
     */
    private boolean hasMatch(final BoardState state, final boolean commit) {
        boolean foundMatch = false;
        if (markMatches(state, false, commit))
            foundMatch = true;
        if (markMatches(state, true, commit))
            foundMatch = true;
        return foundMatch;
    }

    // Finds runs of three or more; with commit set marks them and scores them
    private boolean markMatches(final BoardState board, final boolean scanVertical, final boolean commit) {
        boolean foundMatch = false;

        byte i;
        i = 0;
        // With scanVertical false, i is a row and j walks its columns (cellKinds[j][i]); with it
        // true, i is a column and j walks its rows.
        while (i < 8) {
            int matchCount = 1;
            byte runStart = -1;
            byte prevKind = -1;
            byte j;
            j = 0;
            while (j < 8) {
                byte currKind = scanVertical ? board.cellKinds[i][j] : board.cellKinds[j][i];
                // While only checking, tiles already marked as matched count as empty, so a
                // pending match does not make every probe succeed.
                if (!commit && (currKind & 0x10) != 0)
                    currKind = -1;
                if (currKind != -1)
                    currKind &= 0xf;
                // Special kinds become -1, so they never start or extend a run.
                if (currKind >= 8 && currKind <= 12) // Special tiles do not match
                    currKind = -1;
                // A run closes when the kind changes, and -1 never counts up, so empty and special
                // cells never form a run. Example: A A A B closes at j 3 with matchCount 3 and
                // runStart 0, marking cells 0 to 2.
                if (prevKind != currKind) {
                    if (matchCount >= 3 && runStart != -1) {
                        if (!commit)
                            return true;
                        foundMatch = true;
                        for (int k = runStart; k < j; k++) {
                            if (scanVertical) {
                                board.cellKinds[i][k] |= 0x10;
                                // Each tile scores matchCount times combo: a run of three at combo
                                // 1 gives 3 per tile, 9 in all, and a run of four at combo 2 gives
                                // 8 per tile.
                                addScore(board, matchCount * board.combo, k, i);
                            } else {
                                board.cellKinds[k][i] |= 0x10;
                                addScore(board, matchCount * board.combo, i, k);
                            }
                        }
                        // In the local player's states, a combo of 8 or more gives a one-time
                        // reward Actor with inventory entry 1, and a third run of five or more
                        // tiles within a level gives one with entry 3.
                        if ((this.state == Game.STATE_PLAYING || this.state == Game.STATE_RESOLVING) && !RoomScreen.rewardGiven[0]) {
                            if (board.combo >= 8) {
                                RoomScreen.rewardGiven[0]= true;
                                Actor reward = new Actor(x, y, width, height, styleId, (byte)56, roomScreen, -1, -1);
                                reward.inventory.putObjectValue(reward.inventory.getFreeKey(),new Byte((byte)1));
                                reward.applyState();
                                roomScreen.items.putObjectValue(roomScreen.items.getFreeKey(), reward);
                            }
                        }
                        if (this.state == Game.STATE_PLAYING || this.state == Game.STATE_RESOLVING) {
                            if (matchCount >= 5)
                                board.longMatches++;
                            if (!RoomScreen.rewardGiven[2] && board.longMatches >= 3) {
                                RoomScreen.rewardGiven[2] = true;
                                Actor reward = new Actor(x, y, width, height, styleId, (byte)56, roomScreen, -1, -1);
                                reward.inventory.putObjectValue(reward.inventory.getFreeKey(),new Byte((byte)3));
                                reward.applyState();
                                roomScreen.items.putObjectValue(roomScreen.items.getFreeKey(), reward);
                            }
                        }
                    }
                    // The new run begins at j; it starts at 1 even when currKind is -1, since such
                    // a run never reaches 3.
                    matchCount = 1;
                    runStart = j;
                    prevKind = currKind;
                }
                else
                if (currKind != -1) matchCount++;
                j++;
            }

            // Run reaching the board edge
            if (matchCount >= 3 && runStart != -1) {
                // A run still open at the end of the line reaches the edge and covers cells
                // runStart to 7.
                if (!commit)
                    return true;
                foundMatch = true;
                for (int k = runStart; k < 8; k++) {
                    if (scanVertical) {
                        board.cellKinds[i][k] |= 0x10;
                        addScore(board, matchCount * board.combo, k, i);
                    } else {
                        board.cellKinds[k][i] |= 0x10;
                        addScore(board, matchCount * board.combo, i, k);
                    }
                }
            }
            i++;
        }
        return foundMatch;
    }

    // Empties cells marked by a match (0x10) or a blast (0x20)
    private static void clearMarked(final BoardState board) {
        byte row;
        row = 8;
        while (--row >= 0) {
            byte col;
            col = 8;
            while (--col >= 0)
                if ((board.cellKinds[col][row] & 0x10) != 0 || (board.cellKinds[col][row] & 0x20) != 0) {
                    // The emptied cell also loses its flag and frost, so clearing a tile on a
                    // flagged cell counts toward the end of the game in updateBoard.
                    board.cellKinds[col][row] = -1;
                    board.cellFlags[col][row] = false;
                    board.cellFrost[col][row] = 0;
                }
        }
    }

    /**
     * Adds count to one side and queues a floating "+count" at the cell. In STATE_PLAYING or
     * STATE_RESOLVING the points go to the local player's side and may raise Game.bestScore; in
     * any other state they go to the side the local player does not hold. The parameters come as
     * row, then col.
     */
    private void addScore(final BoardState board, final int count, final int row, final int col) {
        if (this.state != Game.STATE_PLAYING && this.state != Game.STATE_RESOLVING) {
            // The host side scores when the host is not local, otherwise the guest side scores
            // when the guest is not local; if both ids equal playerIds[0], nothing is added.
            if (Game.session.hostPlayer != RatingScreen.playerIds[0]) {
                board.hostScore += count;
            }
            else
            if (Game.session.guestPlayer != RatingScreen.playerIds[0]) {
                board.guestScore += count;
            }
        }
        else
        if (Game.session.hostPlayer == RatingScreen.playerIds[0]) {
            board.hostScore += count;
            if (Game.bestScore < board.hostScore) Game.bestScore = board.hostScore;
        }
        else
        if (Game.session.guestPlayer == RatingScreen.playerIds[0]) {
            board.guestScore += count;
            if (Game.bestScore < board.guestScore) Game.bestScore = board.guestScore;
        }
        // The score labels are rebuilt on the next drawHud.
        leftLabel = null;
        rightLabel = null;
        // Only ten texts float at a time; further points still count but show no text.
        if (board.scoreTextCount < board.scoreTextValues.length) {
            final int squareSize = tileSheet.getFrameWidth(6);
            board.scoreTextValues[board.scoreTextCount] = count;
            // Stored as pixel offsets from the board origin: row gives y and col gives x.
            board.scoreTextY[board.scoreTextCount] = row * squareSize;
            board.scoreTextX[board.scoreTextCount] = col * squareSize;
            board.scoreTextSpeed[board.scoreTextCount] = 0;
            board.scoreTextCount++;
        }
        // Tip 24 shows once, the first time a flagged cell scores.
        if (board.cellFlags[col][row] && !tipsShown[1]) {
            tipsShown[1] = true;
            Game.showTip(24);
        }
    }

    /**
     * Reads what writeState writes, in the same order: gameState, demoState, the eight tip flags,
     * then the state int, which is switched to last. Changing one method without the other breaks
     * saved games.
     */
    protected final void readState(final DataInputStream dis) throws IOException {
        gameState.readState(dis);
        demoState.readState(dis);

        int i;
        i = 0;
        while (i < Match3Game.tipsShown.length) {
            Match3Game.tipsShown[i] = dis.readBoolean();
            i++;
        }
        super.transitionTo(dis.readInt());
    }

    /**
     * Counterpart of readState; the order of the fields here is the save format.
     */
    protected final void writeState(final DataOutputStream dos) throws IOException {
        gameState.writeState(dos);
        demoState.writeState(dos);

        int i;
        i = 0;
        while (i < Match3Game.tipsShown.length) {
            dos.writeBoolean(Match3Game.tipsShown[i]);
            i++;
        }
        dos.writeInt(this.state);
    }

    // True if a move exists in both directions
    private boolean hasMoves(final BoardState state) {
        // The hint is cleared first; tileMatches sets it to the first completing cell that the
        // potential-match scans find.
        state.hintRow = -1;
        state.hintCol = -1;
        // findMatches refills Game.choiceMap, which updateAutoPlay later reads.
        findMatches(state);
        boolean found = Game.choiceMap.size > 0;
        // Besides a swap that matches now, hasMoves needs a pair that one move can complete, both
        // horizontally and vertically; the vertical scan runs only if the horizontal one found
        // such a pair.
        if (found)
            found = true & hasPotentialMatch(state, false);
        if (found)
            found &= hasPotentialMatch(state, true);
        return found;
    }

    // Looks for a pair that one move can complete to three
    private boolean hasPotentialMatch(final BoardState state, final boolean checkVertical) {
        byte i;
        i = 0;
        // With checkVertical false, i is a row and j walks its columns; with it true, i is a
        // column and j walks its rows.
        while (i < 8) {
            int sameCount = 1;
            byte runStart = -1;
            byte prevKind = -1;
            byte j;
            j = 0;
            while (j < 8) {
                byte currKind = checkVertical ? state.cellKinds[i][j] : state.cellKinds[j][i];
                // Marks are stripped with & 0xf, but unlike in markMatches special kinds stay in,
                // so a pair of equal special tiles counts.
                if (currKind != -1) currKind &= 0xf;
                if (prevKind == currKind) {
                    if (currKind != -1) sameCount++;
                } else {
                    // Only runs of exactly two are checked. For a pair in a row at columns 2 and
                    // 3, the six candidates are columns 0 and 5 in the same row and columns 1 and
                    // 4 in the rows above and below; tileMatches ignores any that fall off the
                    // board.
                    if (sameCount == 2 && runStart != -1) {
                        if (checkVertical) {
                            // tileMatches takes the row first, so the vertical case passes the
                            // position along the column as the row and i as the column.
                            if (tileMatches(state, runStart - 2, i, prevKind)
                            || tileMatches(state, runStart - 1, i - 1, prevKind)
                            || tileMatches(state, runStart - 1, i + 1, prevKind)
                            || tileMatches(state, runStart + sameCount + 1, i, prevKind)
                            || tileMatches(state, runStart + sameCount, i - 1, prevKind)
                            || tileMatches(state, runStart + sameCount, i + 1, prevKind))
                                return true;
                        } else
                        if (tileMatches(state, i, runStart - 2, prevKind)
                        || tileMatches(state, i - 1, runStart - 1, prevKind)
                        || tileMatches(state, i + 1, runStart - 1, prevKind)
                        || tileMatches(state, i, runStart + sameCount + 1, prevKind)
                        || tileMatches(state, i - 1, runStart + sameCount, prevKind)
                        || tileMatches(state, i + 1, runStart + sameCount, prevKind))
                            return true;
                    }
                    sameCount = 1;
                    runStart = j;
                    prevKind = currKind;
                }
                j++;
            }
            // A pair that ends at the edge of the line is checked the same way.
            if (sameCount == 2 && runStart != -1) {
                if (checkVertical) {
                    if (tileMatches(state, runStart - 2, i, prevKind)
                    || tileMatches(state, runStart - 1, i - 1, prevKind)
                    || tileMatches(state, runStart - 1, i + 1, prevKind)
                    || tileMatches(state, runStart + sameCount + 1, i, prevKind)
                    || tileMatches(state, runStart + sameCount, i - 1, prevKind)
                    || tileMatches(state, runStart + sameCount, i + 1, prevKind))
                        return true;
                } else
                if (tileMatches(state, i, runStart - 2, prevKind)
                || tileMatches(state, i - 1, runStart - 1, prevKind)
                || tileMatches(state, i + 1, runStart - 1, prevKind)
                || tileMatches(state, i, runStart + sameCount + 1, prevKind)
                || tileMatches(state, i - 1, runStart + sameCount, prevKind)
                || tileMatches(state, i + 1, runStart + sameCount, prevKind))
                    return true;
            }
            i++;
        }
        return false;
    }

    /**
     * True if (col, row) lies on the board and holds exactly tileKind; the raw cell value is
     * compared, so a tile marked 0x10 or 0x20 does not match. On a hit it also stores the cell as
     * the board's hint.
     */
    private static boolean tileMatches(final BoardState board, final int row, final int col, final byte tileKind) {
        if (col >= 0 && row >= 0 && col < 8 && row < 8) {
            if (board.cellKinds[col][row] == tileKind) {
                board.hintCol = col;
                board.hintRow = row;
                return true;
            }
            return false;
        }
        return false;
    }

    // Starts the next turn
    public final void handleTransition() {
        // Tip 23 shows only at the first turn start.
        if (!tipsShown[0]) {
            tipsShown[0] = true;
            Game.showTip(23);
        }
        // Both streams stay off until the branch below decides whether this turn records.
        Game.playbackOn = false;
        Game.recordingOn = false;

        // switchPlayer, set by updatePlayback in local play, hands the turn to the other side
        // before the checks below.
        if (switchPlayer) {
            switchPlayer = false;
            if (Game.session.activePlayer == Game.session.hostPlayer)
                Game.session.activePlayer = Game.session.guestPlayer;
            else
            if (Game.session.activePlayer == Game.session.guestPlayer)
                Game.session.activePlayer = Game.session.hostPlayer;
        }
        if (Game.session.activePlayer == RatingScreen.playerIds[0]) { // Our turn: record the moves
            // The local player's turn records into a new stream; handlePlayerInput writes the
            // moves, and sendState can send the bytes.
            Game.recording = new ByteArrayOutputStream();
            Game.playbackOn = false;
            Game.recordingOn = true;
            // Local play takes input at once; online play reports status first and waits, then
            // goes on in STATE_OWN_TURN.
            if (localGame) requestState(Game.STATE_OWN_TURN);
            else {
                RequestSender.sendStatus(Game.session.sessionId, RatingScreen.playerIds[0]);
                Game.returnState = Game.STATE_OWN_TURN;
                requestState(Game.STATE_WAITING);
            }
        } else
        if (localGame) { // The computer plays on a copy of the board
            Game.recording = new ByteArrayOutputStream();
            Game.playbackOn = false;
            Game.recordingOn = true;
            // The computer plays on a copy, so gameState changes only when its recording is
            // replayed.
            gameState.copyTo(demoState);
            requestState(Game.STATE_AIMING);
        } else {
            // Online, the other side's turn is waited for, with STATE_OPPONENT_TURN to follow the
            // wait.
            RequestSender.sendStatus(Game.session.sessionId, RatingScreen.playerIds[0]);
            Game.returnState = Game.STATE_OPPONENT_TURN;
            requestState(Game.STATE_WAITING);
        }
        // A completed game replaces whatever state was requested above.
        if (gameState.complete) {
            requestState(Game.STATE_FINISHED);
            ResourceCache.soundBank.play(18, 1);
        }
    }

    /**
     * One tick of the local player's turn: it checks the turn clock, moves effects forward, and
     * takes cursor or pointer input only when the board has settled. A swap that makes a match is
     * recorded as four bytes, sets off both swapped cells and moves to STATE_RESOLVING; a swap
     * without a match is undone.
     */
    public final void handlePlayerInput() {
        // clockBase -1 means no clock is running, so the first tick starts one a time limit ahead.
        if (gameState.clockBase == -1)
            gameState.setClockBase(ResourceCache.timestamp + timeLimit(gameState));
        if (ResourceCache.timestamp > gameState.clockBase) { // Turn time is up
            // A single byte goes into the recording before the turn ends.
            Game.recording.write(0);
            // Online, the opponent is told that the move has ended.
            if (!localGame) RequestSender.sendMoveEnd(Game.session.sessionId, RatingScreen.playerIds[0]);
            gameState.setClockBase(-1);
            requestState(Game.STATE_TURN_OVER);
            return;
        }
        // lastUpdate 0 marks the first tick; setting it to now keeps the gap check below from
        // firing.
        if (gameState.lastUpdate == 0)
            gameState.lastUpdate = ResourceCache.timestamp;
        // A gap of more than a second is added to the phase timers, so effects do not jump ahead.
        if (ResourceCache.timestamp - gameState.lastUpdate > 1000)
            shiftTimers(gameState, ResourceCache.timestamp - gameState.lastUpdate);
        gameState.lastUpdate = ResourceCache.timestamp;

        updateAnimations(gameState);
        updateFallingText(gameState);
        // Input waits until every effect phase has finished.
        if (gameState.startTime != -1
        || gameState.slideStart != -1
        || gameState.dropTime != -1
        || gameState.paused
        || gameState.locked) return;
        if (Config.pointerEvents) {
            boolean pointerInBoard = false;
            int pointerCol = 0;
            int pointerRow = 0;
            // The pointer position becomes a cell through the board layout that drawBoard uses.
            if (KeyState.touchState != 0) { // Pointer position to cell
                final int squareSize = tileSheet.getFrameWidth(6);
                final int boardPixelWidth = squareSize * 8;
                final int boardX = (Config.scrWidth - boardPixelWidth >> 1);
                final int boardY = 48 + (Config.scrHeight - 48 - boardPixelWidth >> 1);
                pointerCol = (KeyState.touchX - boardX) / squareSize;
                pointerRow = (KeyState.touchY - boardY) / squareSize;
                // The strict > tests are needed because integer division maps the first cell's
                // width left of or above the board to 0. Example: boardX 24, 24-pixel cells and
                // touchX 10 give (10 - 24) / 24 = 0, but fail touchX > boardX.
                pointerInBoard = pointerCol >= 0 && pointerCol < 8 && pointerRow >= 0 && pointerRow < 8
                        && KeyState.touchX > boardX && KeyState.touchY > boardY;
            }
            // touchState 1 and 3 move the cursor to the touched cell; 2 is turned once into key
            // presses and reset to 0: key code 53 for a touch on the board, and the second soft
            // key for a touch in the bottom-right 32x32 corner.
            if (KeyState.touchState != 1 && KeyState.touchState != 3) {
                if (KeyState.touchState == 2) {
                    KeyState.touchState = 0;
                    KeyState.clearKeys();
                    if (pointerInBoard) KeyState.setKeyState(53, true);
                    if (KeyState.touchX > Config.scrWidth - 32 && KeyState.touchY > Config.scrHeight - 32)
                        KeyState.setKeyState(Config.softkey2Code, true);
                }
            } else
            if (pointerInBoard) {
                gameState.cursorColTile = pointerCol;
                gameState.cursorRowTile = pointerRow;
            }
        }
        // Only one key is handled per tick, in the order left, right, up, down, fire; each arrow
        // moves the cursor one cell and stops at the board edge.
        if (KeyState.leftHeld) { // Cursor movement
            KeyState.leftHeld = false;
            if (gameState.cursorColTile - 1 >= 0) gameState.cursorColTile--;
        } else
        if (KeyState.rightHeld) {
            KeyState.rightHeld = false;
            if (gameState.cursorColTile + 1 < 8) gameState.cursorColTile++;
        } else
        if (KeyState.upHeld) {
            KeyState.upHeld = false;
            if (gameState.cursorRowTile - 1 >= 0) gameState.cursorRowTile--;
        } else
        if (KeyState.downHeld) {
            KeyState.downHeld = false;
            if (gameState.cursorRowTile + 1 < 8) gameState.cursorRowTile++;
        } else
        if (KeyState.fireHeld) {
            KeyState.clearKeys();
            // Fire on the picked cell unpicks it.
            if (gameState.pickedCol == gameState.cursorColTile && gameState.pickedRow == gameState.cursorRowTile) { // Unpick
                gameState.pickedRow = -1;
                gameState.pickedCol = -1;
            } else
            if (Math.abs(gameState.pickedCol - gameState.cursorColTile) + Math.abs(gameState.pickedRow - gameState.cursorRowTile) <= 1
            && (gameState.pickedCol != -1 || gameState.pickedRow != -1)) { // Swap with the picked neighbour
                // A Manhattan distance of 1 with a pick in place means an adjacent pair, distance
                // 0 having been handled above; the swap is tried and kept only if it matches.
                swapTiles(gameState, gameState.cursorColTile, gameState.cursorRowTile, gameState.pickedCol, gameState.pickedRow);
                // Only checks; the scoring happens in handleMatches below.
                if (hasMatch(gameState, false)) {
                    // The move is recorded as cursor col and row, then picked col and row, the
                    // order updatePlayback reads back.
                    Game.recording.write(gameState.cursorColTile);
                    Game.recording.write(gameState.cursorRowTile);
                    Game.recording.write(gameState.pickedCol);
                    Game.recording.write(gameState.pickedRow);
                    // Both swapped cells are set off, so a special tile takes effect whether it
                    // was moved or another tile moved onto it.
                    activateTile(gameState, gameState.cursorColTile, gameState.cursorRowTile);
                    activateTile(gameState, gameState.pickedCol, gameState.pickedRow);
                    Midlet.vibrate(200);
                    // combo restarts at 1; handleMatches scores the swap's own runs at 1 and then
                    // raises it, so each cascade scores one step higher.
                    gameState.combo = 1;
                    gameState.pickedRow = -1;
                    gameState.pickedCol = -1;
                    handleMatches(gameState);
                    requestState(Game.STATE_RESOLVING);
                    return;
                }
                // Swap back
                swapTiles(gameState, gameState.cursorColTile, gameState.cursorRowTile, gameState.pickedCol, gameState.pickedRow);
            } else {
                // Any other cell becomes the new pick, replacing a pick that was not adjacent.
                gameState.pickedCol = gameState.cursorColTile;
                gameState.pickedRow = gameState.cursorRowTile;
            }
        }
    }

    /**
     * Ticks the board after the local player's swap until every effect has settled, then ends the
     * move. updateBoard counts frost down, checks the level score, refills a dead board and ends
     * the game when no flags are left, and then the turn closes with STATE_TURN_OVER and the clock
     * stopped.
     */
    public final void updateCascade() {
        if (gameState.lastUpdate == 0)
            gameState.lastUpdate = ResourceCache.timestamp;
        if (ResourceCache.timestamp - gameState.lastUpdate > 1000)
            shiftTimers(gameState, ResourceCache.timestamp - gameState.lastUpdate);
        gameState.lastUpdate = ResourceCache.timestamp;
        updateAnimations(gameState);
        updateFallingText(gameState);
        if (gameState.startTime != -1
        || gameState.slideStart != -1
        || gameState.dropTime != -1
        || gameState.paused
        || gameState.locked)
            return;
        updateBoard(gameState);
        if (!localGame) RequestSender.sendMoveEnd(Game.session.sessionId, RatingScreen.playerIds[0]);
        gameState.setClockBase(-1);
        requestState(Game.STATE_TURN_OVER);
    }

    // The computer picks a random move
    public final void updateAutoPlay() {
        // The same gap handling as for gameState, applied to the computer's board.
        if (demoState.lastUpdate == 0)
            demoState.lastUpdate = ResourceCache.timestamp;
        if (ResourceCache.timestamp - demoState.lastUpdate > 1000)
            shiftTimers(demoState, ResourceCache.timestamp - demoState.lastUpdate);
        demoState.lastUpdate = ResourceCache.timestamp;

        // The computer waits one second from idleSince before acting; finishRecording resets
        // idleSince to -1 for the next turn.
        if (Game.idleSince == -1)
            Game.idleSince = ResourceCache.timestamp;
        if (ResourceCache.timestamp - Game.idleSince < 1000) return;
        updateAnimations(demoState);
        updateFallingText(demoState);
        if (demoState.startTime != -1
        || demoState.slideStart != -1
        || demoState.dropTime != -1
        || demoState.paused
        || demoState.locked)
            return;
        // updateBoard leaves a board on which hasMoves holds, and hasMoves needs a non-empty
        // choice list for that same board, so findMatches below finds at least one swap and the
        // modulo has a size above zero.
        updateBoard(demoState);
        findMatches(demoState);
        // One of the found swaps is chosen at random; >>> 1 keeps the draw non-negative.
        final int matchIndex = (ResourceCache.random.nextInt()>>>1) % Game.choiceMap.size;
        final int[] coords = (int[])Game.choiceMap.getObjectValues()[matchIndex];
        swapTiles(demoState, coords[0], coords[1], coords[2], coords[3]);

        // Recorded in the same four-byte order as the player's moves, so updatePlayback replays
        // both alike.
        Game.recording.write(coords[0]);
        Game.recording.write(coords[1]);
        Game.recording.write(coords[2]);
        Game.recording.write(coords[3]);
        activateTile(demoState, coords[0], coords[1]);
        activateTile(demoState, coords[2], coords[3]);
        demoState.combo = 1;
        demoState.pickedRow = -1;
        demoState.pickedCol = -1;
        handleMatches(demoState);
        requestState(Game.STATE_FIRING);
    }

    // After the computer's move its recording is replayed on the real board
    public final void finishRecording() {
        // Waits for the computer's move to settle on demoState, then hands its recording over for
        // replay on gameState.
        if (demoState.lastUpdate == 0)
            demoState.lastUpdate = ResourceCache.timestamp;
        if (ResourceCache.timestamp - demoState.lastUpdate > 1000)
            shiftTimers(demoState, ResourceCache.timestamp - demoState.lastUpdate);
        demoState.lastUpdate = ResourceCache.timestamp;

        updateAnimations(demoState);
        updateFallingText(demoState);
        if (demoState.startTime != -1
        || demoState.slideStart != -1
        || demoState.dropTime != -1
        || demoState.paused
        || demoState.locked)
            return;

        // updateBoard runs here too, so its random draws for refills or a level change are
        // recorded; updatePlayback also calls updateBoard once the board settles and reads them
        // back in the same order.
        updateBoard(demoState);
        try {
            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray below
            // still returns every byte.
            Game.recording.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        Game.playback = new ByteArrayInputStream(Game.recording.toByteArray());
        Game.playbackOn = true;
        Game.recordingOn = false;
        requestState(Game.STATE_REPLAY);
        // Reset to -1 so the next computer turn waits its second again.
        Game.idleSince = -1;
    }

    /**
     * Replays recorded moves onto gameState, one move per settled board: each settle runs
     * updateBoard, then reads the next four bytes as a swap and resolves it with the recorded
     * draws. With fewer than four bytes left, the turn is handed over.
     */
    public final void updatePlayback() {
        if (gameState.lastUpdate == 0)
            gameState.lastUpdate = ResourceCache.timestamp;
        if (ResourceCache.timestamp - gameState.lastUpdate > 1000)
            shiftTimers(gameState, ResourceCache.timestamp - gameState.lastUpdate);
        gameState.lastUpdate = ResourceCache.timestamp;

        updateAnimations(gameState);
        updateFallingText(gameState);
        if (gameState.startTime != -1
        || gameState.slideStart != -1
        || gameState.dropTime != -1
        || gameState.paused
        || gameState.locked) return;
        updateBoard(gameState);
        if (Game.playback.available() < 4) { // Replay finished (a turn whose time ran out left one 0), the turn passes
            // In local play the turn passes through switchPlayer, which handleTransition applies.
            if (localGame) {
                switchPlayer = true;
                requestState(Game.STATE_SWAP_TURN);
                return;
            }
            // Online the swap is not flagged here; status is sent and STATE_SWAP_TURN follows the
            // wait.
            switchPlayer = false;
            RequestSender.sendStatus(Game.session.sessionId, RatingScreen.playerIds[0]);
            Game.returnState = Game.STATE_SWAP_TURN;
            requestState(Game.STATE_WAITING);
            return;
        }
        final int firstCol = Game.playback.read();
        final int firstRow = Game.playback.read();
        final int secondCol = Game.playback.read();
        final int secondRow = Game.playback.read();
        // Applied as handlePlayerInput applies a live move, but without the match check, since
        // only matching swaps were recorded.
        swapTiles(gameState, firstCol, firstRow, secondCol, secondRow);
        activateTile(gameState, firstCol, firstRow);
        activateTile(gameState, secondCol, secondRow);
        Midlet.vibrate(200);
        gameState.combo = 1;
        gameState.pickedRow = -1;
        gameState.pickedCol = -1;
        handleMatches(gameState);
    }
}
