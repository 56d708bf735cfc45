package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Base of the two mini-games (Match3Game, BallGame): two players take turns,
 * the local player against the computer (or, hidden in trial mode, an online
 * opponent). update() runs the subclass's hook of the current state; Game
 * alternates the turns, shows the pause menu, the tips and the game-over
 * screen, and saves the game to the record store named getGameName().
 */
public abstract class Game extends StateScreen {

    // States. The values are read only by Game and its two games.
    public static final int STATE_START = 0;          // local game created
    public static final int STATE_INTRO = 1;          // online: the rating screen registers the player
    public static final int STATE_JOINING = 2;        // online: the session and the two players are asked for
    public static final int STATE_SWAP_TURN = 3;      // turn start: handleTransition()
    public static final int STATE_OWN_TURN = 4;       // "your turn" shown
    public static final int STATE_PLAYING = 5;        // own move: handlePlayerInput()
    public static final int STATE_RESOLVING = 6;      // own move resolving: updateCascade()
    public static final int STATE_TURN_OVER = 7;      // own turn over (move done or time up)
    public static final int STATE_AIMING = 8;         // the computer picks its move: updateAutoPlay()
    public static final int STATE_FIRING = 9;         // the computer's move is played on a copy: finishRecording()
    public static final int STATE_REPLAY = 10;        // a recorded move is replayed on the board: updatePlayback()
    public static final int STATE_WAITING = 11;       // online: waiting for the server, then returnState
    public static final int STATE_OPPONENT_TURN = 12; // online: waiting for the opponent's move
    public static final int STATE_FINISHED = 13;      // game over
    public static final int STATE_CLEAR = 14;         // second end state
    public static final int STATE_TOP_INFO = 15;      // info banner
    public static final int STATE_NOTICE = 16;
    public static final int STATE_PROMPT = 17;
    public static final int STATE_DIALOG = 18;
    public static final int STATE_CONFIRM = 19;
    public static final int STATE_QUERY = 20;         // pause menu
    public static final int STATE_CHOICE = 21;
    public static final int STATE_DECISION = 22;
    public static final int STATE_OPTIONS = 23;
    public static final int STATE_POPUP = 24;
    public static final int STATE_MESSAGE = 25;
    public static final int STATE_ALERT = 26;

    // labels under the two scores
    public static final int textYou = Texts.you;
    public static final int textThem = Texts.opponent;

    // pause menu and tip commands
    private static final int CMD_RESUME = 1;
    private static final int CMD_EXIT = 2;
    private static final int CMD_CLOSE_TIP = 3;

    public static Session session = new Session();
    // a turn's moves and random draws are recorded, then replayed
    public static ByteArrayOutputStream recording = null;
    public static boolean recordingOn = false;
    public static ByteArrayInputStream playback = null;
    public static boolean playbackOn = false;
    // moves the computer can choose from (int[] values)
    public static MultiTypeMap choiceMap = new MultiTypeMap(MultiTypeMap.SHORT, MultiTypeMap.OBJECT, 100);
    public static int returnState = 0;
    public static long idleSince = -1;
    public static int rolledBall = 0;
    public static boolean bonusActive = false;
    public static int bestScore = 0;
    // a tip shown over the game
    public static FramedPanel overlay = null;
    public static boolean overlayVisible = false;

    private static Game activeGame = null; // the game being played (for the static draw methods)
    private static ItemList pauseMenu = null;
    private static WrappedText boxText = null;
    private static int boxTextId = -1;

    protected RoomScreen roomScreen = null;
    public boolean locked = false;     // only level 1 may be played until it is bought
    public boolean visited = false;    // a game was started, so Continue is offered
    protected boolean localGame = true; // against the computer
    protected boolean switchPlayer = false; // hand the turn over at the next turn start
    protected boolean exitRequested = false;
    protected boolean levelStarted = false; // reset by the games; not read by Game
    protected WrappedText leftLabel = null;  // host's score
    protected WrappedText rightLabel = null; // guest's score
    protected WrappedText centerLabel = null; // level
    protected WrappedText leftNameLabel = null;
    protected WrappedText rightNameLabel = null;

    private long stateTime = 0;
    private long paintTime = 0;
    private int pausedState = 0;

    public Game(int x, int y, int width, int height, byte styleId, RoomScreen roomScreen) {
        super(x, y, width, height, styleId);
        this.roomScreen = roomScreen;
        this.locked = true;
    }

    public abstract String getGameName();

    // repaint period in ms
    public abstract int getPeriod();

    // online: sends (1) the board or (2) the recorded moves to the opponent / takes them
    public abstract void sendState(int mode);

    public abstract void loadState(byte[] data);

    protected abstract void readState(DataInputStream in) throws IOException;

    protected abstract void writeState(DataOutputStream out) throws IOException;

    // turn hooks, run by update() in their states
    public abstract void handleTransition();

    public abstract void handlePlayerInput();

    public abstract void updateCascade();

    public abstract void updateAutoPlay();

    public abstract void finishRecording();

    public abstract void updatePlayback();

    // Start of every game; the games reset their own fields after this.
    protected void reset() {
        activeGame = this;
        overlay = null;
        overlayVisible = false;
        pauseMenu = null;
        exitRequested = false;
        centerLabel = null;
        leftNameLabel = null;
        rightNameLabel = null;
        idleSince = -1;
        bonusActive = false;
        if (localGame) { // the local player is the host and starts
            session.sessionId = 0;
            session.hostPlayer = RatingScreen.playerIds[0];
            // The computer takes the next id, so it never equals the host's id.
            session.guestPlayer = session.hostPlayer + 1;
            session.activePlayer = session.hostPlayer;
        }
    }

    /**
     * Order matters: the state timer and repaint come first, then exit, then the tip and the pause
     * menu, which each hold the game still; only then the hook of the current state runs.
     */
    protected final void update() {
        // stateTime is taken on the first frame of each state, so "timestamp - stateTime" is the
        // time spent in it; the 1000 ms waits below use this.
        if (changed) {
            stateTime = ResourceCache.timestamp;
        }
        // Marks the screen dirty at most once per getPeriod() ms, whatever the frame rate.
        if (ResourceCache.timestamp - paintTime >= getPeriod()) {
            paintTime = ResourceCache.timestamp;
            markDirty();
        }
        // Checked before the overlay and the menu, so CMD_EXIT from the pause menu takes effect on
        // the next frame.
        if (exitRequested) {
            exit();
            return;
        }
        // While a tip is shown no state hook runs; the game stands still until CMD_CLOSE_TIP.
        if (overlayVisible) {
            overlay.refresh();
            return;
        }
        if (state == STATE_QUERY) {
            pauseMenu.update();
            return;
        }
        // Pause is offered only from STATE_OWN_TURN through STATE_REPLAY, never while waiting
        // online or on an end screen. pausedState is what CMD_RESUME returns to; the keys are
        // cleared so the pause press reaches nothing else.
        if (KeyState.pauseHeld && state >= STATE_OWN_TURN && state <= STATE_REPLAY) {
            KeyState.clearKeys();
            pausedState = state;
            pauseMenu = new ItemList(this, ResourceCache.font, x, y, width, height, styleId);
            pauseMenu.addItem(Texts.resume, CMD_RESUME);
            pauseMenu.addItem(Texts.exit, CMD_EXIT);
            // The right soft key resumes as well.
            pauseMenu.setRightCommand(Texts.back, CMD_RESUME);
            requestState(STATE_QUERY);
            return;
        }

        if (state == STATE_START) {
            requestState(STATE_SWAP_TURN);
        } else if (state == STATE_SWAP_TURN) {
            handleTransition();
        } else if (state == STATE_OWN_TURN) {
            // "Your turn" stays until a key is pressed or one second has passed.
            if (KeyState.keyPressed || ResourceCache.timestamp - stateTime > 1000) {
                KeyState.clearKeys();
                requestState(STATE_PLAYING);
            }
        } else if (state == STATE_PLAYING) {
            handlePlayerInput();
        } else if (state == STATE_RESOLVING) {
            updateCascade();
        } else if (state == STATE_TURN_OVER) {
            // Locally both players are on this device, so the next turn starts at once; online the
            // recorded moves (mode 2) are sent and the opponent's move is awaited.
            if (localGame) {
                switchPlayer = true;
                requestState(STATE_SWAP_TURN);
            } else {
                sendState(2);
                requestState(STATE_OPPONENT_TURN);
            }
        } else if (state == STATE_AIMING) {
            updateAutoPlay();
        } else if (state == STATE_FIRING) {
            finishRecording();
        } else if (state == STATE_REPLAY) {
            updatePlayback();
        } else if (state == STATE_INTRO || state == STATE_JOINING || state == STATE_WAITING || state == STATE_OPPONENT_TURN) {
            updateOnline();
        } else if (ResourceCache.timestamp - stateTime > 1000 && (KeyState.keyPressed || KeyState.touchState == 2)) {
            // game over (and the other end screens): a key leaves the game
            exitRequested = true;
        }
    }

    // The online duel (not reached while Config.trialMode hides it).
    private void updateOnline() {
        // Waits until the rating screen is visible; player id 0 means no player is registered, and
        // the game is left.
        if (state == STATE_INTRO) {
            ResourceCache.rating.tick();
            if (ResourceCache.rating.visible) {
                if (RatingScreen.playerIds[0] != 0) {
                    requestState(STATE_JOINING);
                } else {
                    exitRequested = true;
                }
            }
            return;
        }
        int me = RatingScreen.playerIds[0];
        // Requests are sent once, on the first frame of the state; further ones are only sent in
        // answer to packets.
        if (changed) {
            if (state == STATE_JOINING) {
                RequestSender.sendSessionId(me, 0);
            } else if (state == STATE_OPPONENT_TURN) {
                RequestSender.sendIsMyDataAvailable(session.sessionId, me);
            }
        }
        // At most one packet is handled per frame; with none pending nothing changes.
        byte[] packet = RequestSender.takeReceivedPacket();
        if (packet == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
            // Request codes: 1 session id, 5 the two players, 3 whose turn, 9 whether the
            // opponent's data is ready, 6 the data itself. Other codes are ignored.
            int request = in.readInt();
            if (request == 1) { // the session id
                session.sessionId = in.readInt();
                RequestSender.sendPlayerIds(session.sessionId, me);
            } else if (request == 5) { // the two players; the host starts
                session.hostPlayer = in.readInt();
                session.guestPlayer = in.readInt();
                session.activePlayer = session.hostPlayer;
                if (session.hostPlayer == me) {
                    // Only the host sends the starting board (mode 1); the guest takes it in a
                    // request 6.
                    sendState(1);
                }
                requestState(STATE_SWAP_TURN);
            } else if (request == 3) { // status: whose turn it is
                session.activePlayer = in.readInt();
                requestState(returnState);
            } else if (request == 9) { // is the opponent's move there?
                // Zero means not ready yet: ask again, which polls until the data arrives.
                if (in.readInt() != 0) {
                    RequestSender.sendDataForMe(session.sessionId, me);
                } else {
                    RequestSender.sendIsMyDataAvailable(session.sessionId, me);
                }
            } else if (request == 6) { // the opponent's board or moves
                // Length-prefixed: an int count, then that many bytes.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                loadState(data);
                // loadState() sets playbackOn when the data held moves to replay rather than a
                // board.
                requestState(playbackOn ? STATE_REPLAY : STATE_SWAP_TURN);
            }
        } catch (IOException e) {
            // A short or broken packet is dropped and the state stays as it was.
            e.printStackTrace();
        }
    }

    private void exit() {
        KeyState.clearKeys();
        exitRequested = false;
        pauseMenu = null;
        overlayVisible = false;
        // Only local games are saved; an online game just stops the sender.
        if (localGame) {
            save();
        } else {
            RequestSender.stop();
        }
        visible = true;
    }

    protected void notify(Object source, int code) {
        if (code == CMD_RESUME) {
            pauseMenu = null;
            requestState(pausedState);
        } else if (code == CMD_EXIT) {
            exitRequested = true;
        } else if (code == CMD_CLOSE_TIP) {
            overlayVisible = false;
        }
    }

    // Saves the game (the players and the game's own state).
    protected final void save() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(session.sessionId);
            out.writeInt(session.activePlayer);
            out.writeInt(session.hostPlayer);
            out.writeInt(session.guestPlayer);
            writeState(out);
            out.close();
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(getGameName(), true);
            // The store holds one record, id 1: the first save adds it, later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            // A failed save is only printed; the store is still closed in finally.
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    // Loads the saved game (Continue). A move in progress was not saved: its turn starts again.
    protected final void load() {
        RecordStore store = null;
        try {
            // false: a missing store throws instead of being created empty, so with nothing saved
            // the catch below runs.
            store = RecordStore.openRecordStore(getGameName(), false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            session.sessionId = in.readInt();
            session.activePlayer = in.readInt();
            session.hostPlayer = in.readInt();
            session.guestPlayer = in.readInt();
            readState(in);
            // A finished game keeps its end state; any other state restarts at the turn start.
            if (state != STATE_FINISHED) {
                transitionTo(STATE_SWAP_TURN);
            }
        } catch (Exception e) { // nothing saved: back to the room
            e.printStackTrace();
            visible = true;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    // Shows a tip (text id relative to ResourceCache.baseIndex) until it is closed.
    public static void showTip(int textId) {
        // The panel is 32 px narrower than the game; OK and the other soft key both close it with
        // CMD_CLOSE_TIP.
        overlay = new FramedPanel(activeGame, activeGame.width - 32);
        overlay.setLabels((byte) 0, new WrappedText(ResourceCache.baseIndex + textId, ResourceCache.font),
                new WrappedText("", ResourceCache.font), CMD_CLOSE_TIP,
                new WrappedText(Texts.ok, ResourceCache.font), CMD_CLOSE_TIP);
        overlayVisible = true;
    }

    // The pause menu, or the "your turn" message.
    public static void drawPanel(Graphics g) {
        if (pauseMenu != null) {
            pauseMenu.paint(g);
        } else if (activeGame.state == STATE_OWN_TURN) {
            drawBox(g, Texts.yourTurn, Config.scrHeight >> 1);
        }
    }

    // While the opponent moves.
    public static void drawBanner(Graphics g) {
        drawBox(g, Texts.opponentTurn, Config.scrHeight >> 2);
    }

    // Game over.
    public static void drawGameOver(Graphics g) {
        drawBox(g, Texts.gameOver, Config.scrHeight >> 1);
        GameScreen.drawSoftKeys(g, -1, Texts.ok);
    }

    // The second end screen.
    public static void drawBadge(Graphics g) {
        drawGameOver(g);
    }

    // A framed box with one text, centred at centerY.
    private static void drawBox(Graphics g, int textId, int centerY) {
        // The text is laid out again only when the text id changes. With scrWidth 240: box 208
        // wide, text wrapped to 192, box x = (240 - 208) >> 1 = 16, text 8 px in and 6 px down,
        // box height text + 12.
        int boxWidth = Config.scrWidth - 32;
        if (boxText == null || boxTextId != textId) {
            boxText = new WrappedText(textId, ResourceCache.font);
            boxText.layout(boxWidth - 16);
            boxTextId = textId;
        }
        int boxHeight = boxText.getHeight() + 12;
        // The shift binds after the subtraction: (scrWidth - boxWidth) >> 1, always 16.
        int boxX = Config.scrWidth - boxWidth >> 1;
        int boxY = centerY - (boxHeight >> 1);
        g.setColor(GameResources.backgroundColors[activeGame.styleId]);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        IniFile.drawFrame(g, boxX, boxY, boxWidth, boxHeight, activeGame.styleId);
        boxText.drawAll(g, boxX + 8, boxY + 6, 0);
    }
}
