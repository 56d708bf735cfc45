/*
 * Holds global input state as static flags. setKeyState maps key presses from the canvas to
 * logical flags: fire, the four directions, menu, alt, star and pause. The pointer methods record
 * a touch phase and position. Widgets read the flags and touchState, then reset touchState to 0 or
 * call clearKeys once they have acted on an input. A static table of short sequences is paired
 * with a list of names, and the positions of two of those names are exposed as constants.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeyState {
    /**
     * Rows hold three or four values each, and their order matches the names list in the static
     * block.
     */
    private static final short[][] table = new short[][]{
        {57, 49, 49},
        {49, 57, 57},
        {54, 54, 54},
        {55, 55, 49},
        {55, 55, 50},
        {55, 55, 53},
        {55, 55, 56},
        {56, 56, 49},
        {56, 56, 50},
        {53, 53, 53},
        {51, 49, 48, 49},
        {51, 49, 48, 48},
        {51, 50, 48, 49},
        {48, 55, 48, 49},
        {48, 55, 48, 50},
        {48, 55, 48, 51},
        {48, 55, 48, 52},
        {48, 55, 48, 53},
        {48, 55, 48, 54},
        {48, 55, 48, 55},
        {48, 55, 48, 56},
        {48, 55, 48, 57},
        {48, 55, 49, 48},
        {48, 55, 49, 49},
        {48, 55, 49, 50},
        {48, 55, 49, 51},
        {48, 55, 49, 52},
        {48, 55, 49, 53},
        {48, 55, 49, 54}
    };
    // running position in table, used to number its entries
    private static byte tableIndex;
    public static final byte catStatsCode;
    public static final byte catDisgustCode;
    private static MainCanvas canvas = null;
    public static boolean fireHeld = false;
    public static boolean upHeld = false;
    public static boolean downHeld = false;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean menuHeld = false;
    public static boolean altHeld = false;
    public static boolean starHeld = false;
    public static boolean pauseHeld = false;
    public static boolean keyPressed = false;
    public static int lastKey = 0;
    /**
     * Touch phase: 0 means none or consumed, 1 down, 2 released and 3 dragged, as set by the
     * pointer methods below.
     */
    public static byte touchState = 0;
    public static int touchX = 0;
    public static int touchY = 0;
    private static long lastActivity = -1L;
    private static WrappedText hintLabel = null;
    private static WrappedText hintLabel2 = null;
    /**
     * Holds one flag per table row.
     */
    public static final boolean[] keyStates = new boolean[table.length];

    static {
        // names of the key sequences in table, in the same order
        String[] codeNames = {"memory.", "fps.", "cat stats", "hour 1", "hour 2", "hour 5", "hour 8", "day 1", "day 2",
                "cat disgust", "bejeweled local player is AI - on", "bejeweled local player is AI - off", "buy all",
                "state kitty", "state snowball", "state sharp claws", "state in bath", "state candle", "state mirror",
                "state clock", "state cookie", "state mousehole", "state firtree examine", "state firtree ball",
                "state drunk", "state sparklers", "state hamster", "state little cat search", "state craft"};
        // The index arithmetic works out as -1 + 3 = 2 and 2 + 7 = 9, the positions of the "cat
        // stats" and "cat disgust" names. The final + 19 leaves tableIndex at 28, the last of the
        // 29 rows.
        tableIndex = -1;
        tableIndex += 3;
        catStatsCode = tableIndex;
        tableIndex += 7;
        catDisgustCode = tableIndex;
        tableIndex += 19;
    }

    public static void paintHint(Graphics g) {
        // Shows the hint only within 3000 ms of lastActivity, measured on the
        // ResourceCache.timestamp clock.
        if (ResourceCache.timestamp - lastActivity < 3000L) {
            hintLabel.drawAll(g, 0, 0, 1);
        }

    }

    public static void setKeyState(int code, boolean value) {
        // Only presses record lastKey, so releaseLastKey can later release whichever key was
        // pressed last.
        if (value) {
            lastKey = code;
            keyPressed = true;
        }

        // The order of the tests matters. Key 5 is matched before the configured softkey codes,
        // and the keypad digits before the game-action lookup, so each code is handled by the
        // first branch it meets.
        if (code == Canvas.KEY_NUM5) {
            fireHeld = starHeld = value;
        } else if (code != Config.softkey1Code && code != Config.softkey11Code && code != Config.softkey3Code) {
            if (code != Config.softkey2Code && code != Config.softkey22Code) {
                if (code == Config.deleteKeyCode) {
                    pauseHeld = value;
                } else if (code == Canvas.KEY_NUM2) {
                    upHeld = value;
                } else if (code == Canvas.KEY_NUM4) {
                    leftHeld = value;
                } else if (code == Canvas.KEY_NUM6) {
                    rightHeld = value;
                } else if (code == Canvas.KEY_NUM8) {
                    downHeld = value;
                } else if (code != Canvas.KEY_NUM1 && code != Canvas.KEY_NUM3 && code != Canvas.KEY_NUM7 && code != Canvas.KEY_NUM9) {
                    if (code == Canvas.KEY_STAR) {
                        starHeld = value;
                    } else if (code == Canvas.KEY_POUND) {
                        pauseHeld = value;
                    } else {
                        // Any other code goes through the canvas's game-action mapping, so
                        // setCanvas must have run before such a key arrives; unmapped actions are
                        // ignored.
                        switch (canvas.getGameAction(code)) {
                            case Canvas.UP:
                                upHeld = value;
                                break;
                            case Canvas.LEFT:
                                leftHeld = value;
                                break;
                            case Canvas.RIGHT:
                                rightHeld = value;
                                break;
                            case Canvas.DOWN:
                                downHeld = value;
                                break;
                            case Canvas.FIRE:
                                fireHeld = starHeld = value;
                                break;
                            default:
                                break;
                        }

                    }
                }
            } else {
                // The softkey2 and softkey22 codes set both alt and pause.
                altHeld = pauseHeld = value;
            }
        } else {
            // The softkey1, softkey11 and softkey3 codes set both menu and star.
            menuHeld = starHeld = value;
        }
    }

    public static void setCanvas(MainCanvas canvas) {
        KeyState.canvas = canvas;
    }

    public static void releaseLastKey() {
        keyPressed = false;
        // lastKey keeps its value; only the flags it maps to are released.
        setKeyState(lastKey, false);
    }

    public static void clearKeys() {
        fireHeld = false;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        menuHeld = false;
        altHeld = false;
        starHeld = false;
        pauseHeld = false;
        keyPressed = false;
        // The touch state and position are left unchanged.
        lastKey = 0;
    }

    public static void pointerDown(int x, int y) {
        touchState = 1;
        touchX = x;
        touchY = y;
    }

    public static void pointerDrag(int x, int y) {
        touchState = 3;
        touchX = x;
        touchY = y;
    }

    public static void pointerUp(int x, int y) {
        // A release sets phase 2, which ButtonItem and ListBox handle and then reset to 0.
        touchState = 2;
        touchX = x;
        touchY = y;
    }
}
