package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/** Match-3 canvas.
 */
public final class Match3Game extends Game {
    private static boolean[] unlocked = new boolean[8];
    private static final MultiTypeMap tileRules = new MultiTypeMap((byte)1,(byte)1,15)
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

    private Sprite tileSheet;
    private BoardState gameState;
    private BoardState demoState;

    private short flashColor = 0;
    private short flashStep = 15;

    private Screen levelScreen;
    private Label scene;

    private static Sprite[]confetti = new Sprite[75];
    private static byte[]confettiSpeed = new byte[75];
    private static short confettiCount = 0;

    private  static boolean blinkOn = false;
    private static int slideOffset = 0;

    public Match3Game(final int x, final int y, final int width, final int height,
    final byte styleId, final RoomScreen roomScreen) {
        super(x, y, width, height, styleId, roomScreen);

        gameState = new BoardState();
        gameState.cellKinds = new byte[8][8];
        gameState.cellFlags = new boolean[8][8];
        gameState.cellValues = new byte[8][8];
        gameState.tileGrid = new Sprite[8][8];
        gameState.shadowGrid = new Sprite[8][8];

        demoState = new BoardState();
        demoState.cellKinds = new byte[8][8];
        demoState.cellFlags = new boolean[8][8];
        demoState.cellValues = new byte[8][8];
        demoState.tileGrid = new Sprite[8][8];
        demoState.shadowGrid = new Sprite[8][8];

        gameState.slotCounts = new int[10];
        gameState.slotTimes = new int[10];
        gameState.slotValues = new int[10];
        gameState.slotFlags = new int[10];

        demoState.slotCounts = new int[10];
        demoState.slotTimes = new int[10];
        demoState.slotValues = new int[10];
        demoState.slotFlags = new int[10];
    }

    // Sends (1) the board or (2) the recorded moves to the opponent
    public final void saveState(final int gameMode) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(gameMode);
            if (gameMode == 1) {
                gameState.writeGrid(dos);
            } else
            if (gameMode == 2) {
                final byte[] moves = Game.recording.toByteArray();
                int i;
                dos.writeInt(moves.length);
                i = 0;
                while (i < moves.length) {
                    dos.writeByte(moves[i]);
                    i++;
                }
            }

            dos.close();

            final byte[] data = baos.toByteArray();
            final int gameId = Game.session.sessionId;
            final int playerId = RatingScreen.playerState[0];
            RequestSender.sendDataForOpponent(gameId, playerId, data);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    public final void loadState(final byte[] data) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final DataInputStream dis = new DataInputStream(bais);
        try {
            int gameMode;
            if ((gameMode = dis.readInt()) == 1) {
                gameState.readGrid(dis);
            } else
            if (gameMode == 2) {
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

    public final String getGameName() {
        return "minigame1";
    }

    public final int getPeriod() {return 100;}

    protected final void reset() {
        super.reset();

        leftLabel = null;
        this.rightLabel = null;
        Game.recordingOn = false;
        Game.playbackOn = false;
        exitRequested = false;
        levelStarted = false;
        tileSheet = new Sprite("minigame1.bin");

        int scoreCountLength = gameState.slotCounts.length;
        while (--scoreCountLength >= 0) {
            final int[] board = gameState.slotCounts;
            final int[] players = gameState.slotTimes;
            final int[] scores = gameState.slotValues;
            gameState.slotFlags[scoreCountLength] = 0;
            scores[scoreCountLength] = 0;
            players[scoreCountLength] = 0;
            board[scoreCountLength] = 0;
        }
        gameState.turn = 0;

        levelScreen = new Screen(this, ResourceCache.texts, -1, x, y, width, height, styleId);
        scene = Label.create(levelScreen, -1, 0);

        confettiCount = 0;
        gameState.setClockBase(ResourceCache.timestamp + timeLimit(gameState));
    }

    // Starts a local game from the first level
    public final void restartLevel() {
        localGame = true;
        switchPlayer = false;

        reset();
        gameState.stepCount = 0;
        gameState.phase = 0;
        gameState.selectedIndex = -1;
        centerLabel = null;
        nextLevel(gameState);
        super.transitionTo(Game.STATE_START);
        markDirty();
    }

    public final void resumeLevel(){
        localGame = true;
        switchPlayer = false;

        reset();
        super.transitionTo(Game.STATE_START);
        load();
        markDirty();
    }

    // Starts a game against a remote opponent
    public final void startLevel(){
        localGame = false;
        reset();
        RequestSender.start2();

        gameState.stepCount = 0;
        gameState.phase = 0;
        gameState.selectedIndex = -1;
        centerLabel = null;

        nextLevel(gameState);
        if (RatingScreen.playerState[0] == 0) {
            ResourceCache.state.showLoading();
            super.transitionTo(Game.STATE_INTRO);
        } else {
            super.transitionTo(Game.STATE_PLAY_ONE);
        }
        markDirty();
    }

    // Turn time in milliseconds, shorter on higher levels
    private static long timeLimit(final BoardState state) {
        return 1000 * (60 - 2 * state.selectedIndex);
    }

    private void nextLevel(final BoardState state) {
        if (state.selectedIndex + 1 < levelTable.length) {
            ResourceCache.soundBank.play(19,1);
            if (!unlocked[7])
                if (state.selectedIndex > 0) {
                    unlocked[7] = true;
                    Game.showTip(30);
                }
            if (!RatingScreen.hasMedal(2)) {
                if (state.selectedIndex == levelTable.length - 2) { // the last level is reached
                    RatingScreen.setMedal(2, true);
                    roomScreen.addMessage(248);
                }
            }

            state.selectedIndex++;
            centerLabel = null;
            state.bestScore = 0;
            state.paused = false;
            state.deadline = -1;
            state.resetTileFlags();

            byte row;
            byte col;

            final BoardState game = state;
            final Match3Game canvas = this;
            row = 8;
            while (--row >= 0) {
                col = 8;
                while (--col >= 0) {
                    game.cellKinds[col][row] = -1;
                    game.cellFlags[col][row] = false;
                    game.cellValues[col][row] = 0;
                }
            }
            do {
                canvas.fillBoard(game);
            } while (!canvas.isStable(game));

            // Flag random tiles
            int needFlags = levelTable[state.selectedIndex][1];
            while (needFlags > 0) {
                col = (byte)Math.abs(ResourceCache.random.nextInt() % 8);
                row = (byte)Math.abs(ResourceCache.random.nextInt() % 8);
                if (Game.playbackOn) {
                    col = (byte)Game.playback.read();
                    row = (byte) Game.playback.read();
                }
                if (Game.recordingOn) {
                    Game.recording.write(col);
                    Game.recording.write(row);
                }
                if (!state.cellFlags[col][row]) {
                    state.cellFlags[col][row] = true;
                    needFlags--;
                }
            }

            state.cursorRowTile = 0;
            state.cursorColTile = 0;
            state.hintsLeft = -1;
            state.moves = -1;

            int k = state.slotCounts.length;
            while (--k >= 0) {
                final int[] board = state.slotCounts;
                final int[] players = state.slotTimes;
                final int[] scores = state.slotValues;
                state.slotFlags[k] = 0;
                scores[k] = 0;
                players[k] = 0;
                board[k] = 0;
            }
            state.turn = 0;

            if (localGame)
                if (state.selectedIndex > 0){
                    if (locked){
                        Actor ratingNPC = roomScreen.findItem((byte)10);
                        ratingNPC.showTalkMenu();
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
        BoardState aboard = board;

        int r, c;

        for(r = 0; r < 8; r++)
            for(c = 0; c < 8; c++){
                if (aboard.cellValues[r][c] > 0) {
                    aboard.cellValues[r][c]--;
                }
            }

        if (board.stepCount > levelTable[board.selectedIndex][7]
            || board.phase > levelTable[board.selectedIndex][7]) {
            nextLevel(board);
        }
        // Refill until a move is possible
        while (!isStable(board)) {
            fillBoard(board);
            board.paused = false;
            board.locked = false;
        }

        // Count remaining flagged tiles
        int count = 0;
        final BoardState aboard2 = board;

        for(c = 0; c < 8; c++)
            for(r = 0; r < 8; r++)
                if (aboard2.cellFlags[c][r])
                    count++;

        if (count == 0) {
            KeyState.clearKeys();
            scene.setText(ResourceCache.getOffsetObject(243).toString());
            requestState(Game.STATE_FINISHED);
            ResourceCache.soundBank.play(18,1);
            board.paused = false;
            board.locked = false;
            return;
        }
    }

    // Collects every swap of neighbours that makes a match
    private void findMatches(final BoardState board) {
        final MultiTypeMap f1 = Game.choiceMap;
        f1.size = 0;
        int r, c;
        for(c = 0; c < 8; c++)
        for(r = 0; r < 8; r++) {

            if (c < 7) {
                swapTiles(board, c, r, c+1, r); // Right
                if (hasMatch(board, false)) {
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

    public final void paintContent(final Graphics g) {

        if (this.state == Game.STATE_INTRO) {
            ResourceCache.state.paint(g);
            return;
        }

        // Background
        final int stripeWidth = tileSheet.getFrameWidth(0);
        final int rowHeight = tileSheet.getFrameHeight(0);
        final int j = (Config.scrHeight - rowHeight >> 1);
        g.setColor(0x7357B3);
        g.fillRect(0,0, Config.scrWidth,j);
        g.setColor(0xF2C8F9);
        g.fillRect(0, j+rowHeight, Config.scrWidth, Config.scrHeight-j-rowHeight);

        tileSheet.frame = 0;
        for(tileSheet.offsetX = 0, tileSheet.offsetY = j; tileSheet.offsetX < Config.scrWidth; tileSheet.offsetX += stripeWidth)
            tileSheet.draw(g);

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
            Match3Game.confetti[Match3Game.confettiCount] = tileSheet.copy();
            Match3Game.confetti[Match3Game.confettiCount].offsetX = ResourceCache.random.nextInt() % Config.scrWidth;
            Match3Game.confetti[Match3Game.confettiCount].offsetY = 0;
            Match3Game.confettiSpeed[Match3Game.confettiCount] = (byte)(Math.abs(ResourceCache.random.nextInt() % 3) + 1);
            Match3Game.confetti[Match3Game.confettiCount].playAnimation(25 + Math.abs(ResourceCache.random.nextInt() % 5), true);
            Match3Game.confettiCount++;
        }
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
            if (this.state == Game.STATE_OWN_TURN) {
                drawBoard(g, gameState, true);
                drawHud(g);
            } else if (this.state == Game.STATE_PLAYING) {
                drawBoard(g, gameState, true);
                drawHud(g);
            } else if (this.state == Game.STATE_PLAYING_ALT) {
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
            } else if (this.state == Game.STATE_REPLAY_END) {
                drawBoard(g, gameState, false);
                drawHud(g);
            } else if (this.state == Game.STATE_FINISHED) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawFooter(g);
            } else if (this.state == Game.STATE_CLEAR) {
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawBadge(g);
            } else if (this.state == Game.STATE_PLAY_ONE) {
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
                if (this.state != Game.STATE_ALERT)
                    throw new RuntimeException("Wrong currentState = " + this.state);
                drawBoard(g, gameState, false);
                drawHud(g);
                Game.drawPanel(g);
            }
        }
        if (Game.overlayVisible) Game.overlay.paint(g);
    }

    private void drawBoard(final Graphics g, final BoardState board, final boolean withSelection) {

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
                final byte baseKind = (byte)((tileKind = board.cellKinds[col][row]) & 0xf);
                int drawX;
                if (tileKind != -1) {
                    drawX = boardX + col * squareSize;
                    if (board.tileGrid[col][row] == null
                    || board.tileGrid[col][row].image == null
                    || board.tileGrid[col][row].data == null
                    || board.tileGrid[col][row].data.isReleased()) {
                        board.tileGrid[col][row] = tileSheet.copy();
                        ResourceCache.removeEntry(board.tileGrid[col][row]);
                    }

                    if (board.shadowGrid[col][row] == null
                    || board.shadowGrid[col][row].image == null
                    || board.shadowGrid[col][row].data == null
                    || board.shadowGrid[col][row].data.isReleased()) {
                        board.shadowGrid[col][row] = tileSheet.copy();
                        ResourceCache.removeEntry(board.shadowGrid[col][row]);
                    }
                    if (board.cellKinds[col][row] == -1) {
                        board.tileGrid[col][row].playAnimation(35, false);
                        board.tileGrid[col][row].transform = 0;
                    } else {
                        if ((tileKind & 0x20) != 0) { // Caught in a blast
                            if (baseKind == 8) {
                                if (board.tileGrid[col][row].isAnimationEnd())
                                    clearMarked(board);
                            } else
                            if (baseKind == 11 && board.tileGrid[col][row].animationIndex == 24 && board.tileGrid[col][row].isAnimationEnd()) {
                                clearMarked(board);
                                board.paused = false;
                                board.deadline = -1;
                                board.resetTileFlags();
                            }
                        } else {
                            final byte anim = tileRules.getByteValue(baseKind);
                            if (board.tileGrid[col][row].animationIndex != anim)
                                board.tileGrid[col][row].playAnimation(anim, true);
                        }
                        if (board.cellValues[col][row] > 0) { // Tile on cooldown
                            if (board.shadowGrid[col][row].animationIndex != 11)
                                board.shadowGrid[col][row].playAnimation(11, false);
                        } else
                            board.shadowGrid[col][row].playAnimation(35, false);
                    }
                    tileSheet.offsetX = drawX;
                    tileSheet.offsetY = drawY;

                    // Matched tiles slide down
                    if (board.lastMoveTime != -1 && (tileKind & 0x10) != 0) {
                        tileSheet.offsetY += Match3Game.slideOffset;
                    }
                    board.tileGrid[col][row].offsetX = drawX;
                    board.tileGrid[col][row].offsetY = drawY;
                    if (board.lastMoveTime != -1 && (tileKind & 0x10) != 0)
                        board.tileGrid[col][row].offsetY += Match3Game.slideOffset;

                    board.shadowGrid[col][row].offsetX = drawX;
                    board.shadowGrid[col][row].offsetY = drawY;
                    if (board.lastMoveTime != -1 && (tileKind & 0x10) != 0)
                        board.shadowGrid[col][row].offsetY += Match3Game.slideOffset;

                    // Cell background: special, flagged or plain
                    if (baseKind >= 8 && baseKind <= 12) {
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
                        board.tileGrid[col][row].offsetX = tileSheet.offsetX;
                        board.tileGrid[col][row].offsetY = tileSheet.offsetY;
                        if (board.tileGrid[col][row].animationIndex == 19 || board.tileGrid[col][row].animationIndex == 21 || board.tileGrid[col][row].animationIndex == 22 || board.tileGrid[col][row].animationIndex == 23 || board.tileGrid[col][row].animationIndex == 20 || board.tileGrid[col][row].animationIndex == 24) {
                            board.tileGrid[col][row].offsetX += (squareSize >> 1);
                            board.tileGrid[col][row].offsetY += (squareSize >> 1);
                        }
                        if (board.moves == col && board.hintsLeft == row) { // Picked tile blinks
                            if (board.won) {
                                board.tileGrid[col][row].draw(g);
                                board.shadowGrid[col][row].draw(g);
                            }
                            if (ResourceCache.timestamp - board.bonusTime > 200) {
                                board.bonusTime = ResourceCache.timestamp;
                                board.won = !board.won;
                            }
                        } else {
                            board.tileGrid[col][row].draw(g);
                            board.shadowGrid[col][row].draw(g);
                        }
                    }
                    if (board.startTime != -1 && (tileKind & 0x10) != 0 && blinkOn) {
                        tileSheet.frame = 9;
                        tileSheet.draw(g);
                    }

                    // Cursor frame
                    if (withSelection) {
                        if (board.cursorColTile == col && board.cursorRowTile == row) {
                            g.setColor(flashColor,255-flashColor,255-flashColor);
                            flashColor += flashStep;
                            if (flashColor > 255 || flashColor < 0) {
                                flashStep = (short)-flashStep;
                                flashColor += flashStep;
                            }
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
            if (board.cursorSprite == null
            || board.markerSprite == null) {
                board.cursorSprite = tileSheet.copy();
                board.markerSprite = tileSheet.copy();
            }
            if (board.hidden) {
                if (board.cursorSprite.animationIndex != 16
                || board.markerSprite.animationIndex != 17) {
                    board.cursorSprite.playAnimation(16, true);
                    board.markerSprite.playAnimation(17, true);
                    board.markerSprite.transform = 0;
                }
            } else
            if (board.cursorSprite.animationIndex != 15
            || board.markerSprite.animationIndex != 15) {
                board.cursorSprite.playAnimation(15, true);
                board.markerSprite.playAnimation(15, true);
                board.markerSprite.transform = 2;
            }
            board.cursorSprite.offsetX = boardX + (board.cursorRow >> 8);
            board.cursorSprite.offsetY = boardY + (board.cursorCol >> 8);
            board.cursorSprite.draw(g);
            board.markerSprite.offsetX = boardX + (board.anchorRow >> 8);
            board.markerSprite.offsetY = boardY + (board.anchorCol >> 8);
            board.markerSprite.draw(g);
        }
    }

    private void updateAnimations(final BoardState board) {
        if (board.paused) {
            if (ResourceCache.timestamp - board.deadline > 1000) {
                board.paused = false;
                board.deadline = -1;
                board.resetTileFlags();
            }
            markDirty();
            return;
        }
        // Sweepers clear every cell they pass
        if (board.locked) {
            final int squareSize = tileSheet.getFrameWidth(6);

            if (board.hidden) {
                board.cursorCol -= 2560;
                board.anchorCol += 2560;
            } else {
                board.cursorRow -= 2560;
                board.anchorRow += 2560;
            }

            int stopped = 0;
            int row, col;

            col = board.cursorRow >> 8;
            row = board.cursorCol >> 8;
            col /= squareSize;
            row /= squareSize;
            if (col >= 0 && col < 8
            && row >= 0 && row < 8) {
                board.cellKinds[col][row] = -1;
                board.cellFlags[col][row] = false;
                board.cellValues[col][row] = 0;
                stopped++;
            }
            col = board.anchorRow >> 8;
            row = board.anchorCol >> 8;
            col /= squareSize;
            row /= squareSize;
            if (col >= 0 && col < 8
            && row >= 0 && row < 8) {
                board.cellKinds[col][row] = -1;
                board.cellFlags[col][row] = false;
                board.cellValues[col][row] = 0;
                stopped++;
            }
            if (stopped == 0)
                board.locked = false;
            return;
        }
        if (board.startTime != -1 && ResourceCache.timestamp - board.startTime > 500) {
            board.startTime = -1;
            board.lastMoveTime = ResourceCache.timestamp;
        } else
            Match3Game.blinkOn = !Match3Game.blinkOn;
        if (board.lastMoveTime != -1 && ResourceCache.timestamp - board.lastMoveTime > 500) {
            board.lastMoveTime = -1;
            clearMarked(board);
            if (timeLimitReached(board))
                board.nextTickTime = ResourceCache.timestamp;
        } else {
            Match3Game.slideOffset = (int)(Config.scrHeight * (ResourceCache.timestamp - board.lastMoveTime) / 500);
        }
        if (board.nextTickTime != -1 && ResourceCache.timestamp - board.nextTickTime > 150) {
            if (timeLimitReached(board)) {
                board.nextTickTime = ResourceCache.timestamp;
                return;
            }
            board.nextTickTime = -1;
            handleMatches(board);
        }
    }

    // Moves the "+score" texts up and drops those that left the screen
    private void updateFallingText(final BoardState board) {
        if (board.turn > 0 && ResourceCache.timestamp - board.pauseStart > 50) {
            board.pauseStart = ResourceCache.timestamp;
            final int squareSize = tileSheet.getFrameWidth(6);
            final int boardPixelWidth = squareSize * 8;
            final int boardY = 48 + (Config.scrHeight - 48 - boardPixelWidth >> 1);

            for (int i = 0; i < board.turn; i++) {
                final int speed = ++board.slotFlags[i];
                if (board.slotValues[i] - speed > -boardY - 32) {
                    board.slotValues[i] -= speed;
                }
                else {
                    board.turn--;
                    board.slotCounts[i] = board.slotCounts[board.turn];
                    board.slotTimes[i] = board.slotTimes[board.turn];
                    board.slotValues[i] = board.slotValues[board.turn];
                    board.slotFlags[i] = board.slotFlags[board.turn];
                }
            }
            markDirty();
        }
    }

    private void drawHud(final Graphics g) {

        final int stripWidth = tileSheet.getFrameWidth(3);

        tileSheet.frame = 3;
        tileSheet.offsetX = 0;
        tileSheet.offsetY = 0;
        while (tileSheet.offsetX < Config.scrWidth) {
            tileSheet.draw(g);
            tileSheet.offsetX += stripWidth;
        }

        final int tick_y1 = tileSheet.getFrameWidth(11);
        final int tick_y2 = tileSheet.getFrameHeight(11);

        // Scores and level
        if (leftLabel == null) leftLabel = new WrappedText(Integer.toString(gameState.stepCount), ResourceCache.texts);
        leftLabel.drawAll(g, tick_y1, tick_y2 - leftLabel.getHeight() >> 1, 1);
        if (rightLabel == null) rightLabel = new WrappedText(Integer.toString(gameState.phase), ResourceCache.texts);
        rightLabel.drawAll(g, Config.scrWidth - tick_y1 - rightLabel.getLineWidth(0), tick_y2 - leftLabel.getHeight() >> 1, 1);
        if (centerLabel == null) centerLabel = new WrappedText(Integer.toString(gameState.selectedIndex), ResourceCache.texts);
        centerLabel.drawAll(g, Config.scrWidth - centerLabel.getLineWidth(0) >> 1, tick_y2 - centerLabel.getHeight() >> 1, 1);

        // Active player marks
        if (Game.session.activeRole == Game.session.hostRole)
            tileSheet.frame = 12;
        else
            tileSheet.frame = 11;
        tileSheet.offsetX = 0;
        tileSheet.offsetY = 0;
        tileSheet.draw(g);

        if (Game.session.activeRole == Game.session.guestRole)
            tileSheet.frame = 12;
        else
            tileSheet.frame = 11;
        tileSheet.offsetX = Config.scrWidth - tick_y1 - 1;
        tileSheet.offsetY = 0;
        tileSheet.draw(g);

        gameState.getTimeLabel().drawAll(g, Config.scrWidth - gameState.getTimeLabel().getLineWidth(0) >> 1, tick_y2, 1);

        // Player names
        if (leftNameLabel == null) leftNameLabel = new WrappedText(Game.session.hostRole == RatingScreen.playerState[0] ? Game.textYou : Game.textThem, ResourceCache.texts);
        leftNameLabel.drawAll(g, 0, tick_y2, 1);
        if (rightNameLabel == null) rightNameLabel = new WrappedText(Game.session.guestRole == RatingScreen.playerState[0] ? Game.textYou : Game.textThem, ResourceCache.texts);
        rightNameLabel.drawAll(g, Config.scrWidth - rightNameLabel.getLineWidth(0) - 1, tick_y2, 1);

        tileSheet.offsetX = Config.scrWidth;
        tileSheet.offsetY = Config.scrHeight;
        tileSheet.frame = 1;
        tileSheet.draw(g);

        // Floating "+score" texts
        if (gameState.turn > 0) {
            final int squareSize = tileSheet.getFrameWidth(6);
            final int boardPixelWidth = squareSize * 8;
            final int boardX = (Config.scrWidth - boardPixelWidth >> 1);
            final int boardY = 48 + (Config.scrHeight - 48 - boardPixelWidth >> 1);
            int i = gameState.turn;
            while (--i >= 0) {
                final WrappedText text = new WrappedText("+" + gameState.slotCounts[i], ResourceCache.texts);
                text.drawAll(g, boardX + gameState.slotTimes[i], boardY + gameState.slotValues[i], 1);
            }
        }
    }

    private void shiftTimers(final BoardState board, final long pauseDuration) {
        if (board.lastMoveTime != -1) board.lastMoveTime += pauseDuration;
        if (board.startTime != -1) board.startTime += pauseDuration;
        if (board.nextTickTime != -1) board.nextTickTime += pauseDuration;
        if (board.bonusTime != -1) board.bonusTime += pauseDuration;
        board.pauseStart += pauseDuration;
    }

    // Random choices are recorded, or taken from the replayed stream
    private void fillBoard(final BoardState board) {

        final byte kindCount = (byte)levelTable[board.selectedIndex][0];
        byte col;
        byte row;
        for(row = 0; row < 8; row++)
            for(col = 0; col < 8; col++) {
                board.cellKinds[col][row] = (byte)Math.abs(ResourceCache.random.nextInt() % kindCount);
                if (Game.playbackOn)
                    board.cellKinds[col][row] = (byte)Game.playback.read();
                if (Game.recordingOn)
                    Game.recording.write(board.cellKinds[col][row]);
                byte kind1 = -1;
                byte kind2;

                // Avoid ready-made rows of three
                if (row > 1) {
                    kind1 = board.cellKinds[col][row - 2];
                    if (board.cellKinds[col][row] == board.cellKinds[col][row - 2]) {
                        board.cellKinds[col][row] = randomTileAvoiding(kindCount, kind1, (byte)-1);
                    }
                }
                if (col > 1) {
                    kind2 = board.cellKinds[col - 2][row];
                    if (board.cellKinds[col][row] == board.cellKinds[col - 2][row]) {
                        board.cellKinds[col][row] = randomTileAvoiding(kindCount, kind1, kind2);
                    }
                }
            }
    }

    private static byte randomTileAvoiding(final byte tileKindCount, final byte kind1, final byte kind2) {
        byte tileKind;
        while ((tileKind = (byte)Math.abs(ResourceCache.random.nextInt() % tileKindCount)) == kind1 || tileKind == kind2) {}
        if (Game.playbackOn)
            tileKind = (byte)Game.playback.read();
        if (Game.recordingOn)
            Game.recording.write(tileKind);
        return tileKind;
    }

    private static void swapTiles(final BoardState state, final int col1, final int row1, final int col2, final int row2) {
        if (state.cellValues[col1][row1] > 0 || state.cellValues[col2][row2] > 0) // Tiles on cooldown stay
            return;
        final byte first = state.cellKinds[col1][row1];
        state.cellKinds[col1][row1] = state.cellKinds[col2][row2];
        state.cellKinds[col2][row2] = first;
    }

    // Triggers a special tile (kinds 8 to 12)
    private void activateTile(final BoardState board, final int col, final int row) {
        final int squareSize = tileSheet.getFrameWidth(6);
        byte kind;
        if ((kind = (byte)(board.cellKinds[col][row] & 0xf)) == 8) { // Blasts the 3x3 area
            if (!unlocked[2]) {
                unlocked[2] = true;
                Game.showTip(25);
            }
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
        if (kind == 9) { // Puts three random cells on cooldown
            if (!unlocked[5]) {
                unlocked[5] = true;
                Game.showTip(28);
            }
            board.cellKinds[col][row] |= 0x10;

            for (int i = 0; i < 3; i++) {
                int newCol = Math.abs(ResourceCache.random.nextInt() % 8);
                int newRow = Math.abs(ResourceCache.random.nextInt() % 8);
                if (Game.playbackOn) {
                    newCol = (byte)Game.playback.read();
                    newRow = (byte) Game.playback.read();
                }
                if (Game.recordingOn) {
                    Game.recording.write(newCol);
                    Game.recording.write(newRow);
                }
                board.cellValues[newCol][newRow] = 5;
            }
        } else
        if (kind == 10) { // Clears every tile of a random cell's kind
            if (!unlocked[3]) {
                unlocked[3] = true;
                Game.showTip(26);
            }
            board.cellKinds[col][row] |= 0x10;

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
            for (int i = 0; i < 8; i++)
                for (int j = 0; j < 8; j++) {
                    if ((board.cellKinds[i][j] & 0xf) == (board.cellKinds[newCol][newRow] & 0xf)) {
                        board.tileGrid[i][j].playAnimation(13, true);
                        board.cellKinds[i][j] |= 0x10;
                    }
                }
        } else
        if (kind == 11) { // Bomb: blasts the 3x3 area and pauses the board
            if (!unlocked[6]) {
                unlocked[6] = true;
                Game.showTip(29);
            }
            if (this.state == Game.STATE_PLAYING || this.state == Game.STATE_PLAYING_ALT) {
                board.score++;
                if (!RoomScreen.rewardGiven[1] && board.score >= 10) { // Achievement item, given once
                    RoomScreen.rewardGiven[1]= true;
                    Actor antenna = new Actor(x, y, width, height, styleId, (byte)56, roomScreen, -1, -1);
                    antenna.inventory.putObjectValue(antenna.inventory.getFreeKey(),new Byte((byte)2));
                    antenna.applyState();
                    roomScreen.items.putObjectValue(roomScreen.items.getFreeKey(), antenna);
                }
            }
            board.deadline = ResourceCache.timestamp;
            board.cellKinds[col][row] |= 0x20;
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
            board.paused = true;
        } else
        if (kind == 12) { // Sends two sweepers along a row or a column
            if (!unlocked[4]) {
                unlocked[4] = true;
                Game.showTip(27);
            }
            byte rnd = (byte)((ResourceCache.random.nextInt()>>>1) % 2);
            if (Game.playbackOn)
                rnd = (byte)Game.playback.read();
            if (Game.recordingOn)
                Game.recording.write(rnd);
            board.hidden = rnd == 0;

            board.cursorRow = col * squareSize << 8;
            board.cursorCol = row * squareSize << 8;
            board.anchorRow = board.cursorRow;
            board.anchorCol = board.cursorCol;
            board.locked = true;
        }
    }

    // Lets tiles fall into empty cells and adds new ones on top; true if anything moved
    private static boolean timeLimitReached(final BoardState state) {
        boolean timeLimitReached = false;
        final int tileKindCount = levelTable[state.selectedIndex][0];
        int col;
        col = 8;
        while (--col >= 0) {
            int row = 7;
            while (--row >= 0) {
                if (state.cellKinds[col][row + 1] == -1) {
                    int i = row + 1;
                    while (--i >= 0) {
                        state.cellKinds[col][i + 1] = state.cellKinds[col][i];
                        state.cellValues[col][i + 1] = state.cellValues[col][i];
                    }
                    byte newTileKind = (byte)Math.abs(ResourceCache.random.nextInt() % tileKindCount);
                    boolean shouldWipe = levelTable[state.selectedIndex][2] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][2] == 0;
                    boolean shouldSwap = levelTable[state.selectedIndex][3] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][3] == 0;
                    boolean shouldClear = levelTable[state.selectedIndex][4] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][4] == 0;
                    boolean shouldSort = levelTable[state.selectedIndex][5] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][5] == 0;
                    boolean shouldHint = levelTable[state.selectedIndex][6] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][6] == 0;
                    if (shouldWipe)
                        newTileKind = 8;
                    else
                    if (shouldSwap)
                        newTileKind = 9;
                    else
                    if (shouldClear)
                        newTileKind = 10;
                    else
                    if (shouldSort)
                        newTileKind = 11;
                    else
                    if (shouldHint)
                        newTileKind = 12;
                    if (Game.playbackOn)
                        newTileKind = (byte)Game.playback.read();
                    if (Game.recordingOn)
                        Game.recording.write(newTileKind);
                    state.cellKinds[col][0] = newTileKind;
                    state.cellValues[col][0] = 0;

                    timeLimitReached = true;
                    continue;
                }

                if (state.cellKinds[col][0] == -1) {
                    byte newTileKind = (byte)Math.abs(ResourceCache.random.nextInt() % tileKindCount);
                    boolean shouldWipe = levelTable[state.selectedIndex][2] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][2] == 0;
                    boolean shouldSwap = levelTable[state.selectedIndex][3] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][3] == 0;
                    boolean shouldClear = levelTable[state.selectedIndex][4] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][4] == 0;
                    boolean shouldSort = levelTable[state.selectedIndex][5] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][5] == 0;
                    boolean shouldHint = levelTable[state.selectedIndex][6] != 0 && (ResourceCache.random.nextInt()>>>1) % levelTable[state.selectedIndex][6] == 0;
                    if (shouldWipe)
                        newTileKind = 8;
                    else
                    if (shouldSwap)
                        newTileKind = 9;
                    else
                    if (shouldClear)
                        newTileKind = 10;
                    else
                    if (shouldSort)
                        newTileKind = 11;
                    else
                    if (shouldHint)
                        newTileKind = 12;
                    if (Game.recordingOn)
                        Game.recording.write(newTileKind);
                    if (Game.playbackOn)
                        newTileKind = (byte)Game.playback.read();
                    state.cellKinds[col][0] = newTileKind;
                    state.cellValues[col][0] = 0;
                    timeLimitReached = true;
                }
            }
        }
        return timeLimitReached;
    }

    private boolean handleMatches(final BoardState board) {
        if (hasMatch(board, true)) {
            board.startTime = ResourceCache.timestamp;
            board.combo++;
            Match3Game.slideOffset = 0;
            if (this.state == Game.STATE_PLAYING || this.state == Game.STATE_PLAYING_ALT || this.state == Game.STATE_REPLAY_END)
                ResourceCache.soundBank.play(20, 1);
            return true;
        }
        return false;
    }

    private boolean hasMatch(final BoardState state, final boolean lock) {
        boolean foundMatch = false;
        if (markMatches(state, false, lock))
            foundMatch = true;
        if (markMatches(state, true, lock))
            foundMatch = true;
        return foundMatch;
    }

    // Finds runs of three or more; with commit set marks them and scores them
    private boolean markMatches(final BoardState board, final boolean scanVertical, final boolean commit) {
        boolean foundMatch = false;

        byte i;
        i = 0;
        while (i < 8) {
            int matchCount = 1;
            byte lastStepStart = -1;
            byte prevKind = -1;
            byte j;
            j = 0;
            while (j < 8) {
                byte currKind = scanVertical ? board.cellKinds[i][j] : board.cellKinds[j][i];
                if (!commit && (currKind & 0x10) != 0)
                    currKind = -1;
                if (currKind != -1)
                    currKind &= 0xf;
                if (currKind >= 8 && currKind <= 12) // Special tiles do not match
                    currKind = -1;
                if (prevKind != currKind) {
                    if (matchCount >= 3 && lastStepStart != -1) {
                        if (!commit)
                            return true;
                        foundMatch = true;
                        for (int k = lastStepStart; k < j; k++) {
                            if (scanVertical) {
                                board.cellKinds[i][k] |= 0x10;
                                addScore(board, matchCount * board.combo, k, i);
                            } else {
                                board.cellKinds[k][i] |= 0x10;
                                addScore(board, matchCount * board.combo, i, k);
                            }
                        }
                        if ((this.state == Game.STATE_PLAYING || this.state == Game.STATE_PLAYING_ALT) && !RoomScreen.rewardGiven[0]) {
                            if (board.combo >= 8) {
                                RoomScreen.rewardGiven[0]= true;
                                Actor antenna = new Actor(x, y, width, height, styleId, (byte)56, roomScreen, -1, -1);
                                antenna.inventory.putObjectValue(antenna.inventory.getFreeKey(),new Byte((byte)1));
                                antenna.applyState();
                                roomScreen.items.putObjectValue(roomScreen.items.getFreeKey(), antenna);
                            }
                        }
                        if (this.state == Game.STATE_PLAYING || this.state == Game.STATE_PLAYING_ALT) {
                            if (matchCount >= 5)
                                board.bestScore++;
                            if (!RoomScreen.rewardGiven[2] && board.bestScore >= 3) {
                                RoomScreen.rewardGiven[2] = true;
                                Actor antenna = new Actor(x, y, width, height, styleId, (byte)56, roomScreen, -1, -1);
                                antenna.inventory.putObjectValue(antenna.inventory.getFreeKey(),new Byte((byte)3));
                                antenna.applyState();
                                roomScreen.items.putObjectValue(roomScreen.items.getFreeKey(), antenna);
                            }
                        }
                    }
                    matchCount = 1;
                    lastStepStart = j;
                    prevKind = currKind;
                }
                else
                if (currKind != -1) matchCount++;
                j++;
            }

            // Run reaching the board edge
            if (matchCount >= 3 && lastStepStart != -1) {
                if (!commit)
                    return true;
                foundMatch = true;
                for (int k = lastStepStart; k < 8; k++) {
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
                    board.cellKinds[col][row] = -1;
                    board.cellFlags[col][row] = false;
                    board.cellValues[col][row] = 0;
                }
        }
    }

    private void addScore(final BoardState board, final int count, final int col, final int row) {
        if (this.state != Game.STATE_PLAYING && this.state != Game.STATE_PLAYING_ALT) {
            if (Game.session.hostRole != RatingScreen.playerState[0]) {
                board.stepCount += count;
            }
            else
            if (Game.session.guestRole != RatingScreen.playerState[0]) {
                board.phase += count;
            }
        }
        else
        if (Game.session.hostRole == RatingScreen.playerState[0]) {
            board.stepCount += count;
            if (Game.bestScore < board.stepCount) Game.bestScore = board.stepCount;
        }
        else
        if (Game.session.guestRole == RatingScreen.playerState[0]) {
            board.phase += count;
            if (Game.bestScore < board.phase) Game.bestScore = board.phase;
        }
        leftLabel = null;
        rightLabel = null;
        if (board.turn < board.slotCounts.length) {
            final int squareSize = tileSheet.getFrameWidth(6);
            board.slotCounts[board.turn] = count;
            board.slotValues[board.turn] = col * squareSize;
            board.slotTimes[board.turn] = row * squareSize;
            board.slotFlags[board.turn] = 0;
            board.turn++;
        }
        if (board.cellFlags[row][col] && !unlocked[1]) {
            unlocked[1] = true;
            Game.showTip(24);
        }
    }

    protected final void readState(final DataInputStream dis) throws IOException {
        gameState.readState(dis);
        demoState.readState(dis);

        int i;
        i = 0;
        while (i < Match3Game.unlocked.length) {
            Match3Game.unlocked[i] = dis.readBoolean();
            i++;
        }
        super.transitionTo(dis.readInt());
    }

    protected final void writeState(final DataOutputStream dos) throws IOException {
        gameState.writeState(dos);
        demoState.writeState(dos);

        int i;
        i = 0;
        while (i < Match3Game.unlocked.length) {
            dos.writeBoolean(Match3Game.unlocked[i]);
            i++;
        }
        dos.writeInt(this.state);
    }

    // True if a move exists in both directions
    private boolean isStable(final BoardState state) {
        state.hintRow = -1;
        state.hintCol = -1;
        findMatches(state);
        boolean found = Game.choiceMap.size > 0;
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
        while (i < 8) {
            int sameCount = 1;
            byte prevDiff = -1;
            byte prevKind = -1;
            byte j;
            j = 0;
            while (j < 8) {
                byte currKind = checkVertical ? state.cellKinds[i][j] : state.cellKinds[j][i];
                if (currKind != -1) currKind &= 0xf;
                if (prevKind == currKind) {
                    if (currKind != -1) sameCount++;
                } else {
                    if (sameCount == 2 && prevDiff != -1) {
                        if (checkVertical) {
                            if (tileMatches(state, prevDiff - 2, i, prevKind)
                            || tileMatches(state, prevDiff - 1, i - 1, prevKind)
                            || tileMatches(state, prevDiff - 1, i + 1, prevKind)
                            || tileMatches(state, prevDiff + sameCount + 1, i, prevKind)
                            || tileMatches(state, prevDiff + sameCount, i - 1, prevKind)
                            || tileMatches(state, prevDiff + sameCount, i + 1, prevKind))
                                return true;
                        } else
                        if (tileMatches(state, i, prevDiff - 2, prevKind)
                        || tileMatches(state, i - 1, prevDiff - 1, prevKind)
                        || tileMatches(state, i + 1, prevDiff - 1, prevKind)
                        || tileMatches(state, i, prevDiff + sameCount + 1, prevKind)
                        || tileMatches(state, i - 1, prevDiff + sameCount, prevKind)
                        || tileMatches(state, i + 1, prevDiff + sameCount, prevKind))
                            return true;
                    }
                    sameCount = 1;
                    prevDiff = j;
                    prevKind = currKind;
                }
                j++;
            }
            if (sameCount == 2 && prevDiff != -1) {
                if (checkVertical) {
                    if (tileMatches(state, prevDiff - 2, i, prevKind)
                    || tileMatches(state, prevDiff - 1, i - 1, prevKind)
                    || tileMatches(state, prevDiff - 1, i + 1, prevKind)
                    || tileMatches(state, prevDiff + sameCount + 1, i, prevKind)
                    || tileMatches(state, prevDiff + sameCount, i - 1, prevKind)
                    || tileMatches(state, prevDiff + sameCount, i + 1, prevKind))
                        return true;
                } else
                if (tileMatches(state, i, prevDiff - 2, prevKind)
                || tileMatches(state, i - 1, prevDiff - 1, prevKind)
                || tileMatches(state, i + 1, prevDiff - 1, prevKind)
                || tileMatches(state, i, prevDiff + sameCount + 1, prevKind)
                || tileMatches(state, i - 1, prevDiff + sameCount, prevKind)
                || tileMatches(state, i + 1, prevDiff + sameCount, prevKind))
                    return true;
            }
            i++;
        }
        return false;
    }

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
        if (!unlocked[0]) {
            unlocked[0] = true;
            Game.showTip(23);
        }
        Game.playbackOn = false;
        Game.recordingOn = false;

        if (switchPlayer) {
            switchPlayer = false;
            if (Game.session.activeRole == Game.session.hostRole)
                Game.session.activeRole = Game.session.guestRole;
            else
            if (Game.session.activeRole == Game.session.guestRole)
                Game.session.activeRole = Game.session.hostRole;
        }
        if (Game.session.activeRole == RatingScreen.playerState[0]) { // Our turn: record the moves
            Game.recording = new ByteArrayOutputStream();
            Game.playbackOn = false;
            Game.recordingOn = true;
            if (localGame) requestState(Game.STATE_OWN_TURN);
            else {
                RequestSender.sendStatus(Game.session.sessionId, RatingScreen.playerState[0]);
                Game.returnState = Game.STATE_OWN_TURN;
                requestState(Game.STATE_WAITING);
            }
        } else
        if (localGame) { // The computer plays on a copy of the board
            Game.recording = new ByteArrayOutputStream();
            Game.playbackOn = false;
            Game.recordingOn = true;
            gameState.copyTo(demoState);
            requestState(Game.STATE_AIMING);
        } else {
            RequestSender.sendStatus(Game.session.sessionId, RatingScreen.playerState[0]);
            Game.returnState = Game.STATE_OPPONENT_TURN;
            requestState(Game.STATE_WAITING);
        }
        if (gameState.complete) {
            requestState(Game.STATE_FINISHED);
            ResourceCache.soundBank.play(18, 1);
        }
    }

    public final void handlePlayerInput() {
        if (gameState.clockBase == -1)
            gameState.setClockBase(ResourceCache.timestamp + timeLimit(gameState));
        if (ResourceCache.timestamp > gameState.clockBase) { // Turn time is up
            Game.recording.write(0);
            if (!localGame) RequestSender.sendMoveEnd(Game.session.sessionId, RatingScreen.playerState[0]);
            gameState.setClockBase(-1);
            requestState(Game.STATE_TURN_OVER);
            return;
        }
        if (gameState.resumeTime == 0)
            gameState.resumeTime = ResourceCache.timestamp;
        if (ResourceCache.timestamp - gameState.resumeTime > 1000)
            shiftTimers(gameState, ResourceCache.timestamp - gameState.resumeTime);
        gameState.resumeTime = ResourceCache.timestamp;

        updateAnimations(gameState);
        updateFallingText(gameState);
        if (gameState.startTime != -1
        || gameState.lastMoveTime != -1
        || gameState.nextTickTime != -1
        || gameState.paused
        || gameState.locked) return;
        if (Config.pointerEvents) {
            boolean pointerInBoard = false;
            int colClamped = 0;
            int rowClamped = 0;
            if (KeyState.touchState != 0) { // Pointer position to cell
                final int squareSize = tileSheet.getFrameWidth(6);
                final int boardPixelWidth = squareSize * 8;
                final int boardX = (Config.scrWidth - boardPixelWidth >> 1);
                final int boardY = 48 + (Config.scrHeight - 48 - boardPixelWidth >> 1);
                colClamped = (KeyState.touchX - boardX) / squareSize;
                rowClamped = (KeyState.touchY - boardY) / squareSize;
                pointerInBoard = colClamped >= 0 && colClamped < 8 && rowClamped >= 0 && rowClamped < 8
                        && KeyState.touchX > boardX && KeyState.touchY > boardY;
            }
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
                gameState.cursorColTile = colClamped;
                gameState.cursorRowTile = rowClamped;
            }
        }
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
            if (gameState.moves == gameState.cursorColTile && gameState.hintsLeft == gameState.cursorRowTile) { // Unpick
                gameState.hintsLeft = -1;
                gameState.moves = -1;
            } else
            if (Math.abs(gameState.moves - gameState.cursorColTile) + Math.abs(gameState.hintsLeft - gameState.cursorRowTile) <= 1
            && (gameState.moves != -1 || gameState.hintsLeft != -1)) { // Swap with the picked neighbour
                swapTiles(gameState, gameState.cursorColTile, gameState.cursorRowTile, gameState.moves, gameState.hintsLeft);
                if (hasMatch(gameState, false)) {
                    Game.recording.write(gameState.cursorColTile);
                    Game.recording.write(gameState.cursorRowTile);
                    Game.recording.write(gameState.moves);
                    Game.recording.write(gameState.hintsLeft);
                    activateTile(gameState, gameState.cursorColTile, gameState.cursorRowTile);
                    activateTile(gameState, gameState.moves, gameState.hintsLeft);
                    Midlet.vibrate(200);
                    gameState.combo = 1;
                    gameState.hintsLeft = -1;
                    gameState.moves = -1;
                    handleMatches(gameState);
                    requestState(Game.STATE_PLAYING_ALT);
                    return;
                }
                // Swap back
                swapTiles(gameState, gameState.cursorColTile, gameState.cursorRowTile, gameState.moves, gameState.hintsLeft);
            } else {
                gameState.moves = gameState.cursorColTile;
                gameState.hintsLeft = gameState.cursorRowTile;
            }
        }
    }

    public final void updateCascade() {
        if (gameState.resumeTime == 0)
            gameState.resumeTime = ResourceCache.timestamp;
        if (ResourceCache.timestamp - gameState.resumeTime > 1000)
            shiftTimers(gameState, ResourceCache.timestamp - gameState.resumeTime);
        gameState.resumeTime = ResourceCache.timestamp;
        updateAnimations(gameState);
        updateFallingText(gameState);
        if (gameState.startTime != -1
        || gameState.lastMoveTime != -1
        || gameState.nextTickTime != -1
        || gameState.paused
        || gameState.locked)
            return;
        updateBoard(gameState);
        if (!localGame) RequestSender.sendMoveEnd(Game.session.sessionId, RatingScreen.playerState[0]);
        gameState.setClockBase(-1);
        requestState(Game.STATE_TURN_OVER);
    }

    // The computer picks a random move
    public final void updateAutoPlay() {
        if (demoState.resumeTime == 0)
            demoState.resumeTime = ResourceCache.timestamp;
        if (ResourceCache.timestamp - demoState.resumeTime > 1000)
            shiftTimers(demoState, ResourceCache.timestamp - demoState.resumeTime);
        demoState.resumeTime = ResourceCache.timestamp;

        if (Game.idleSince == -1)
            Game.idleSince = ResourceCache.timestamp;
        if (ResourceCache.timestamp - Game.idleSince < 1000) return;
        updateAnimations(demoState);
        updateFallingText(demoState);
        if (demoState.startTime != -1
        || demoState.lastMoveTime != -1
        || demoState.nextTickTime != -1
        || demoState.paused
        || demoState.locked)
            return;
        updateBoard(demoState);
        findMatches(demoState);
        final int matchIndex = (ResourceCache.random.nextInt()>>>1) % Game.choiceMap.size;
        final int[] coords = (int[])Game.choiceMap.getObjectValues()[matchIndex];
        swapTiles(demoState, coords[0], coords[1], coords[2], coords[3]);

        Game.recording.write(coords[0]);
        Game.recording.write(coords[1]);
        Game.recording.write(coords[2]);
        Game.recording.write(coords[3]);
        activateTile(demoState, coords[0], coords[1]);
        activateTile(demoState, coords[2], coords[3]);
        demoState.combo = 1;
        demoState.hintsLeft = -1;
        demoState.moves = -1;
        handleMatches(demoState);
        requestState(Game.STATE_FIRING);
    }

    // After the computer's move its recording is replayed on the real board
    public final void finishRecording() {
        if (demoState.resumeTime == 0)
            demoState.resumeTime = ResourceCache.timestamp;
        if (ResourceCache.timestamp - demoState.resumeTime > 1000)
            shiftTimers(demoState, ResourceCache.timestamp - demoState.resumeTime);
        demoState.resumeTime = ResourceCache.timestamp;

        updateAnimations(demoState);
        updateFallingText(demoState);
        if (demoState.startTime != -1
        || demoState.lastMoveTime != -1
        || demoState.nextTickTime != -1
        || demoState.paused
        || demoState.locked)
            return;

        updateBoard(demoState);
        try {
            Game.recording.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        Game.playback = new ByteArrayInputStream(Game.recording.toByteArray());
        Game.playbackOn = true;
        Game.recordingOn = false;
        requestState(Game.STATE_REPLAY_END);
        Game.idleSince = -1;
    }

    public final void updatePlayback() {
        if (gameState.resumeTime == 0)
            gameState.resumeTime = ResourceCache.timestamp;
        if (ResourceCache.timestamp - gameState.resumeTime > 1000)
            shiftTimers(gameState, ResourceCache.timestamp - gameState.resumeTime);
        gameState.resumeTime = ResourceCache.timestamp;

        updateAnimations(gameState);
        updateFallingText(gameState);
        if (gameState.startTime != -1
        || gameState.lastMoveTime != -1
        || gameState.nextTickTime != -1
        || gameState.paused
        || gameState.locked) return;
        updateBoard(gameState);
        if (Game.playback.available() < 4) { // Replay finished (a turn whose time ran out left one 0), the turn passes
            if (localGame) {
                switchPlayer = true;
                requestState(Game.STATE_SWAP_TURN);
                return;
            }
            switchPlayer = false;
            RequestSender.sendStatus(Game.session.sessionId, RatingScreen.playerState[0]);
            Game.returnState = Game.STATE_SWAP_TURN;
            requestState(Game.STATE_WAITING);
            return;
        }
        final int firstCol = Game.playback.read();
        final int firstRow = Game.playback.read();
        final int secondCol = Game.playback.read();
        final int secondRow = Game.playback.read();
        swapTiles(gameState, firstCol, firstRow, secondCol, secondRow);
        activateTile(gameState, firstCol, firstRow);
        activateTile(gameState, secondCol, secondRow);
        Midlet.vibrate(200);
        gameState.combo = 1;
        gameState.hintsLeft = -1;
        gameState.moves = -1;
        handleMatches(gameState);
    }
}
