/*
 * Runs the MIDlet lifecycle and the game loop, and offers static helpers for resources, URLs,
 * vibration and backlight. The constructor builds the GameScreen and MainCanvas and starts the
 * game thread at once, before startApp has set the display. The loop then ticks the engine,
 * repaints when it is dirty, and paces each cycle to about 30 ms. The static flags running and
 * paused are shared by the lifecycle callbacks, pauseGame/resumeGame and the loop, and
 * ResourceCache.timestamp is refreshed at the start of each cycle.
 */
package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.GameScreen;
import unnamed.KeyState;
import unnamed.MainCanvas;
import unnamed.ResourceCache;
import unnamed.XorInputStream;

/**
 * JME initialization, main loop and facilities.
 */
public class Midlet extends MIDlet
    implements Runnable
{
    /**
     * Cleared by destroyApp and quit; once false, the run loop exits and then calls destroyApp.
     */
    public static boolean running = true;

    /**
     * Starts false, so the resumeGame call in the first startApp does nothing; it only has an
     * effect after pauseGame has set it.
     */
    public static boolean paused = false;

    private static GameScreen engine = null;

    private static Thread gameThread = null;

    public static MainCanvas canvas = null;

    public static Display display = null;

    public static Midlet instance = null;

    // ctor
    public Midlet() {
        // Set first because openResource and openUrl reach the MIDlet through this static field.
        instance = this;

        engine = new GameScreen(0, 0, Config.scrWidth, Config.scrHeight);
        engine.showLogo();

        canvas = new MainCanvas(engine);
        KeyState.setCanvas(canvas);

        // The thread runs Config.load and engine.applyState itself, so configuration loading
        // overlaps with startApp.
        gameThread = new Thread(this);
        gameThread.start();
    }

    protected void startApp() {
        // setup canvas
        display = Display.getDisplay(this);
        display.setCurrent(canvas);

        // switch to wrgb buffer if we can do alpha
        if (display.numAlphaLevels() > 2 || Config.forceAlpha) {
            MainCanvas.useRgbBuffer = true;
        }

        resumeGame();
    }

    protected void pauseApp() {
        pauseGame();
        notifyPaused();
    }

    public static void resumeGame() {
        // The guards make repeated resume or pause calls no-ops, and both clear held keys so a key
        // pressed across the pause does not stick.
        if (running && paused) {
            KeyState.clearKeys();
            paused = false;
            ResourceCache.timestamp = System.currentTimeMillis();
            engine.onShow();
        }
    }

    public static void pauseGame() {
        if (running && !paused) {
            KeyState.clearKeys();
            paused = true;
            GameScreen.stopSounds();
        }
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        engine.onHide();
        display.setCurrent(null);
        notifyDestroyed();
    }

    public void run() {
        try {
            Config.load();
            engine.applyState();

            while (running) {
                if (paused) {
                    Thread.sleep(500);
                    continue;
                }

                // take timestamp
                ResourceCache.timestamp = System.currentTimeMillis();

                //--- pre-paint
                // update game
                engine.tick();

                //--- paint
				if (engine.isDirty()) {
                    // Set before repaint so the manual wait loop below keeps yielding until the
                    // flag goes back to false.
                    MainCanvas.painting = true;

					canvas.repaint();

					if (Config.useManualRepaintWait) {
						// wait until drawing occurs
						while (MainCanvas.painting) {
							Thread.yield();
						}
					} else {
						// use built-in capabilities of LCDUI
						canvas.serviceRepaints();
					}
				}

                //--- post-paint
                // calculate draw time, wait for desired framerate
                long sleepTime = System.currentTimeMillis() - ResourceCache.timestamp;

                // A cycle longer than 3 s is treated as a freeze: the pause/resume pair clears
                // keys, stops sounds, refreshes the timestamp and calls engine.onShow.
                if (Config.testJvmFreeze && sleepTime > 3000) {
                    pauseGame();
                    resumeGame();
                }

                // Example: if tick and paint took 12 ms, the thread sleeps 18 ms; if they took 40
                // ms, it sleeps only 10 ms and yields.
                if (sleepTime < 30) {
                    // wait rest of the cycle
                    Thread.sleep(30 - sleepTime);
                } else {
                    // be a kind threads
                    Thread.sleep(10);
                    Thread.yield();
                }
            }
        }
        catch (Exception e) {
            // Any exception ends the loop; after the engine handles it, execution falls through to
            // destroyApp.
            engine.handleError(e);
        }

        destroyApp(false);
    }

    public static void releaseEngine() {
        if (engine != null) {
            engine.saveSettings();
        }
    }

    public static void quit() {
        releaseEngine();
        running = false;
    }

    /**
     * Resource names are resolved under /res/ and the stream is wrapped in an XorInputStream using
     * Config.resKey.
     */
    public static final InputStream openResource(String name) {
        return new XorInputStream(instance.getClass().getResourceAsStream(
            "/res/" + name), Config.resKey);
    }

    public static boolean openUrl(String url) {
        try {
            return instance.platformRequest(url);
        }
        catch (Exception e) {}

        return false;
    }

    /**
     * Returns false when vibration is off in Config or the display throws.
     */
    public static boolean vibrate(int ms) {
        if (Config.vibrationOn) {
            try {
                return display.vibrate(ms);
            }
            catch (Exception e) {}
        }

        return false;
    }

    public static boolean flashScreen(int ms) {
        if (Config.backlightOn) {
            try {
                // the duration argument is ignored; always flashes for 500 ms
                return display.flashBacklight(500);
            }
            catch (Exception e) {}
        }

        return false;
    }
}
