/*
 * Runs the whole application outside the game room as a state machine. update() advances the
 * current state once per tick, paintContent() draws that same state, and notify() receives the
 * command IDs sent back by menus, forms and popups. Startup shows the logos, restores the saved
 * record, may offer a flag-based language choice, then shows a splash, loads resources step by
 * step, loads the texts and builds every menu and panel before waiting for a key. Settings, purse,
 * rating and room progress share one record, written by saveSettings() and read back in LOAD_GAME
 * in the same field order. applyState() must run before update(), because it creates the system
 * font and sound player that later states use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import phone.Midlet;

public final class GameScreen extends StateScreen
{

    // State IDs
    private static final byte STATE_LOGO;
    /**
     * State IDs are compared against super.state in both update() and paintContent(), so each
     * value must be distinct. STATE_MAIN_MENU is the only one that is not private.
     */
    private static final byte STATE_LOAD_GAME;
    private static final byte STATE_FLAG_SELECT;
    private static final byte STATE_SPLASH;
    private static final byte STATE_LOADING;
    private static final byte STATE_LANG_INIT;
    private static final byte STATE_BUILD_SCREEN;
    private static final byte STATE_INTRO;
    static final byte STATE_MAIN_MENU;
    private static final byte STATE_SETTINGS;
    private static final byte STATE_INFO;
    private static final byte STATE_CONTACTS;
    private static final byte STATE_RULES;
    private static final byte STATE_HELP;
    private static final byte STATE_CREDITS;
    private static final byte STATE_ABOUT;
    private static final byte STATE_GAME;
    private static final byte STATE_ERROR;
    private static final byte STATE_RATING;
    
    // Menu command IDs
    private static final byte CMD_ENABLE_ALL;
    /**
     * Command IDs travel through ItemList, Screen, OptionSelector and popups back into notify(),
     * which tells them apart by value alone.
     */
    private static final byte CMD_DISABLE_ALL;
    private static final byte CMD_RESUME;
    private static final byte CMD_START_GAME;
    private static final byte CMD_PURSE;
    private static final byte CMD_RATING;
    private static final byte CMD_SETTINGS;
    private static final byte CMD_HELP;
    private static final byte CMD_OPEN_URL;
    private static final byte CMD_INFO;
    private static final byte CMD_EXIT;
    private static final byte CMD_BACK;
    private static final byte CMD_SOUND;
    private static final byte CMD_MUSIC;
    private static final byte CMD_VIBRATION;
    private static final byte CMD_BACKLIGHT;
    private static final byte CMD_START_MODE;
    private static final byte CMD_LANGUAGE;
    private static final byte CMD_CREDITS;
    private static final byte CMD_RULES;
    private static final byte CMD_BONUS;
    private static final byte CMD_CONTACTS;
    private static final byte CMD_ABOUT;
    private static final byte CMD_QUIT;
    private static final byte CMD_RESTART;
    
    // Main menu
    private ItemList mainMenu;
    
    // Info submenu
    private ItemList infoMenu;
    
    // Settings form and its option switches
    private Screen settingsForm;
    /**
     * The selectors write their choice into Config only when notify() handles their command. On
     * entering STATE_SETTINGS, update() pushes the Config values back into them; for the on/off
     * selectors index 0 means on and 1 means off.
     */
    private OptionSelector soundToggle;
    private OptionSelector musicToggle;
    private OptionSelector vibrationToggle;
    private OptionSelector backlightToggle;
    private OptionSelector languageToggle;
    private OptionSelector startModeToggle;
    
    // Text panels
    private Screen helpPanel;
    private Screen rulesPanel;
    private Screen creditsPanel;
    private Screen aboutPanel;
    private Screen errorPanel;
    
    // Strings
    private String moreGamesUrl;
    /**
     * versionText is shown on the About panel and returned by getVersion(); it is "?.?.?" when the
     * MIDlet-Version property is missing. moreGamesUrl stays null unless sms.ini or the WAP-Games
     * property supplies it.
     */
    private String versionText;
    
    // Splash background
    private Sprite splashBackground;
    private Sprite splashLogo;
    
    // Logo
    private Sprite logoSprite;
    /**
     * Number of the next logo<N>.png to try, counting from 0.
     */
    private int logoIndex;
    /**
     * Timestamp at which the current logo appeared; it is measured against the 2500 ms display
     * time.
     */
    private long logoStartTime;
    
    // Loading
    private int loadProgress;
    /**
     * The "press any key" text, built on entering STATE_INTRO and wrapped to the screen width.
     */
    private WrappedText loadingText;
    /**
     * Static, so it outlives this instance. It is restored from the save record, set by
     * startNewGame(), and decides whether the main menu offers Resume or Start.
     */
    private static boolean gameStarted;
    
    // Flag selection
    private WrappedText flagTexts[];
    /**
     * One sprite per Config.localizations entry, at the same index as flagTexts. Both arrays are
     * built only when no language is saved and more than one localization exists.
     */
    private Sprite flagSprites[];
    
    // Selected language/flag
    private byte selectedFlag;
    
    // Sizing
    private int flagWidth;
    /**
     * Taken from the first flag image only; every flag is laid out, framed and hit-tested with
     * this size.
     */
    private int flagHeight;
    
    /**
     * The same instance is handed to the purse screen in its constructor.
     */
    private ContactScreen contactScreen;
    /**
     * Static and null until LOAD_GAME creates it; saveSettings() returns early while it is null.
     */
    private static RoomScreen room;
    
    // Screen mode
    public static byte screenMode;
    
    /**
     * Highest score seen by calculateScore(); it is persisted as an int in the save record.
     */
    private int bestScore;

    static 
    {
        // State IDs
        STATE_LOGO = 0;
        STATE_LOAD_GAME = 1;
        STATE_FLAG_SELECT = 2;
        STATE_SPLASH = 3;
        STATE_LOADING = 4;
        STATE_LANG_INIT = 5;
        STATE_BUILD_SCREEN = 6;
        STATE_INTRO = 7;
        STATE_MAIN_MENU = 8;
        STATE_SETTINGS = 9;
        STATE_INFO = 10;
        STATE_CONTACTS = 11;
        STATE_RULES = 12;
        STATE_HELP = 13;
        STATE_CREDITS = 14;
        STATE_ABOUT = 15;
        STATE_GAME = 16;
        STATE_ERROR = 17;
        STATE_RATING = 18;
        
        // Command IDs
        CMD_ENABLE_ALL = 0;
        CMD_DISABLE_ALL = 1;
        CMD_RESUME = 2;
        CMD_START_GAME = 3;
        CMD_PURSE = 4;
        CMD_RATING = 5;
        CMD_SETTINGS = 6;
        CMD_HELP = 7;
        CMD_OPEN_URL = 8;
        CMD_INFO = 9;
        CMD_EXIT = 10;
        CMD_BACK = 11;
        CMD_SOUND = 12;
        CMD_MUSIC = 13;
        CMD_VIBRATION = 14;
        CMD_BACKLIGHT = 15;
        CMD_START_MODE = 16;
        CMD_LANGUAGE = 17;
        CMD_CREDITS = 18;
        CMD_RULES = 19;
        CMD_BONUS = 20;
        CMD_CONTACTS = 21;
        CMD_ABOUT = 22;
        CMD_QUIT = 23;
        CMD_RESTART = 24;
        
        gameStarted = false;
        room = null;
        screenMode = 2;
    }

    public GameScreen(int x, int y, int width, int height)
    {
        // The x and y arguments are ignored; the bounds start at the origin, and applyState()
        // later resets them to the full screen size.
        super(0, 0, width, height, (byte)0);
        
        // Initialize UI components
        mainMenu = null;
        infoMenu = null;
        
        settingsForm = null;
        soundToggle = null;
        musicToggle = null;
        vibrationToggle = null;
        backlightToggle = null;
        languageToggle = null;
        startModeToggle = null;
        
        helpPanel = null;
        rulesPanel = null;
        creditsPanel = null;
        aboutPanel = null;
        errorPanel = null;
        
        moreGamesUrl = null;
        versionText = null;
        
        splashBackground = null;
        splashLogo = null;
        logoSprite = null;
        
        logoIndex = 0;
        logoStartTime = 0L;
        loadProgress = 0;
        loadingText = null;
        
        flagTexts = null;
        flagSprites = null;
        
        contactScreen = null;
        selectedFlag = 0;
        flagWidth = 0;
        flagHeight = 0;
        bestScore = 0;
    }

    /**
     * Called when screen becomes active - loads settings and initializes subsystems.
     */
    public final void applyState()
    {
        // Bounds are reset from Config each time, so the screen covers the whole display whatever
        // the constructor received.
        super.x = 0;
        super.y = 0;
        super.width = Config.scrWidth;
        super.height = Config.scrHeight;
        
        // Games link from INI
        IniFile iniConfig = IniFile.loadUnicode("sms.ini", ':');
        // The INI value is read first and the MIDlet property afterwards, so a non-empty WAP-Games
        // property overrides sms.ini. An empty value leaves the previous URL in place.
        String wapGames = iniConfig.getString("WAP-Games");
        if (wapGames != null && wapGames.length() != 0)
            moreGamesUrl = wapGames;
        
        // Load version and provider from MIDlet properties (JAD/manifest)
        String version = Midlet.instance.getAppProperty("MIDlet-Version");
        if (version != null && version.length() != 0)
            versionText = version;
        else
            versionText = "?.?.?";
        
        wapGames = Midlet.instance.getAppProperty("WAP-Games");
        if (wapGames != null && wapGames.length() != 0)
            moreGamesUrl = wapGames;
        
        // A missing or non-numeric Provider-Code leaves RatingScreen.providerCode unchanged.
        String providerCodeStr = Midlet.instance.getAppProperty("Provider-Code");
        if (providerCodeStr != null && providerCodeStr.length() != 0)
        {
            try
            {
                RatingScreen.providerCode = Integer.parseInt(providerCodeStr);
            }
            catch (Exception ex)
            {
                // Ignore parse errors
            }
        }
        
        // Initialize sub-managers
        ResourceCache.systemFont = new FontTextRenderer();
        ResourceCache.soundBank = new SoundPlayer();
        
    }

    /**
     * Called to start the game. Enters the game scene and starts a new room.
     */
    private void startNewGame()
    {
        super.transitionTo(STATE_GAME);
        // gameStarted is set before buildMainMenu(), so the rebuilt menu's first item becomes
        // Resume instead of Start.
        gameStarted = true;
        buildMainMenu();
        // Track 17 runs while the menus are shown; it is stopped here before the room is entered.
        if (Config.musicOn)
        {
            ResourceCache.soundBank.stopPlayback();
        }
        room.enter();
    }

    /**
     * Called when showing logo - plays logo animation frames.
     */
    public final void showLogo()
    {
    	super.transitionTo(STATE_LOGO);
    }

    /**
     * Main update method, dispatches to the current state.
     */
    public final void update()
    {
        // An open purse screen takes all input until it is closed
        if (ResourceCache.purse != null && ResourceCache.purse.started && !ResourceCache.purse.visible)
        {
            ResourceCache.purse.tick();

            if (ResourceCache.purse.isDirty())
            {
                markDirty();
            }

            // Returning here skips the state dispatch, so the state behind the purse is frozen
            // until the purse's visible flag turns true.
            return;
        }

        if (super.state == STATE_LOGO)
        {
            // Pause quits from the logos, and fire requests LOAD_GAME directly.
            if (KeyState.pauseHeld)
            {
                KeyState.clearKeys();
                Midlet.quit();
            }
            else if (KeyState.fireHeld)
            {
                KeyState.clearKeys();
                requestState(STATE_LOAD_GAME);
            }

            // Each tick without a sprite tries logo<logoIndex>.png, and the first missing file
            // ends the sequence. For example, with logo0 and logo1 present, logo0 shows, then
            // logo1, then the lookup for logo2 fails and LOAD_GAME is requested.
            if (logoSprite == null)
            {
                // Show the next logo image, if there is one
                ResourceCache.clearPending();
                ResourceCache.queueFile("logo" + logoIndex + ".png");
                ResourceCache.loadAll(false);
                if (ResourceCache.getCached("logo" + logoIndex + ".png") != null)
                {
                    logoSprite = new Sprite("logo" + logoIndex + ".png", 1, 1);
                    logoSprite.offsetX = Config.scrWidth - logoSprite.getFrameWidth(0) >> 1;
                    logoSprite.offsetY = Config.scrHeight - logoSprite.getFrameHeight(0) >> 1;
                    logoStartTime = ResourceCache.timestamp;
                    logoIndex++;
                    markDirty();
                    return;
                }

                requestState(STATE_LOAD_GAME);
                return;
            }

            // After 2500 ms the pending queue is emptied, loadAll is run, the sprite is dropped
            // and memory is collected. The next tick then tries the following index.
            if (ResourceCache.timestamp - logoStartTime > 2500L)
            {
                ResourceCache.clearPending();
                ResourceCache.loadAll(false);
                logoSprite = null;
                System.gc();
                return;
            }
        }
        else if (super.state == STATE_LOAD_GAME)
        {
            // Room, contacts, purse and rating are created before the save is read, because the
            // reader below feeds the stream into room and purse.
            room = new RoomScreen(0, 0, Config.scrWidth, Config.scrHeight, styleId, this);
            room.hide();
            contactScreen = new ContactScreen(super.x, super.y, super.width, super.height, styleId);
            ResourceCache.purse = new PurseScreen(super.x, super.y, super.width, super.height, this, contactScreen, styleId);
            ResourceCache.rating = new RatingScreen(this);
            ResourceCache.rating.showLoading();
            try
            {
                // A missing or broken rating record is ignored, and the game continues with
                // whatever RatingScreen holds.
                ResourceCache.rating.loadRecord(false);
            }
            catch (Exception ex)
            {
            }

            // Restore the saved game, if any
            RecordStore store = null;
            ByteArrayInputStream byteStream = null;
            DataInputStream dataStream = null;
            try
            {
                store = RecordStore.openRecordStore("game", false);
                byte[] record = store.getRecord(1);
                byteStream = new ByteArrayInputStream(record);
                // The field order here must mirror saveSettings() exactly: SmsSender data, purse
                // data, a version byte, the save timestamp, language, gameStarted, five setting
                // flags, bestScore, then room state.
                dataStream = new DataInputStream(new XorInputStream(byteStream, Config.resKey));
                SmsSender.load(dataStream);
                ResourceCache.purse.load(dataStream);
                byte saveVersion = dataStream.readByte();
                // saveSettings() always writes 0, so every record it writes passes this test; a
                // negative version byte would skip every field after it.
                if (saveVersion >= 0)
                {
                    long savedTime = dataStream.readLong();
                    Config.languageIndex = dataStream.readByte();
                    gameStarted = dataStream.readBoolean();
                    Config.soundOn = dataStream.readBoolean();
                    Config.musicOn = dataStream.readBoolean();
                    Config.vibrationOn = dataStream.readBoolean();
                    Config.backlightOn = dataStream.readBoolean();
                    Config.startInMenu = dataStream.readBoolean();
                    bestScore = dataStream.readInt();
                    room.load(dataStream, saveVersion);
                    // Clock set back by more than 90 minutes since the last save
                    if (!RatingScreen.hasMedal(7) && ResourceCache.timestamp - savedTime < -5400000L)
                    {
                        // Example: a save at timestamp 10,000,000 reopened at 4,000,000 gives
                        // -6,000,000, which is below -5,400,000. The cat's eventTime is reset,
                        // medal 7 is granted once, and room.addMessage(253) is called.
                        room.cat.eventTime = ResourceCache.timestamp;
                        RatingScreen.setMedal(7, true);
                        room.addMessage(253);
                    }
                }
            }
            catch (Exception ex)
            {
                // No saved game yet
            }
            finally
            {
                // Each close sits in its own try, so one failure cannot skip the others.
                try
                {
                    if (store != null)
                    {
                        store.closeRecordStore();
                    }
                }
                catch (Exception ex)
                {
                }
                try
                {
                    if (dataStream != null)
                    {
                        dataStream.close();
                    }
                }
                catch (Exception ex)
                {
                }
                try
                {
                    if (byteStream != null)
                    {
                        byteStream.close();
                    }
                }
                catch (Exception ex)
                {
                }
                System.gc();
            }

            // Saved at once, which creates the record on a first run. room is already set here, so
            // the early return in saveSettings() does not apply.
            saveSettings();

            // A languageIndex of -1 with more than one localization leads to the flag screen; with
            // exactly one localization, index 0 is chosen below.
            if (Config.languageIndex == -1 && Config.localizations.length > 1)
            {
                // No language chosen yet: build the flag selection screen
                BitmapFont flagFont = new BitmapFont((byte)3);
                try
                {
                    // Only the English and number fonts are loaded here; the chosen language's
                    // font is added when a flag is confirmed. Any failure falls back to
                    // systemFont.
                    flagFont.addFont("en.fnt");
                    flagFont.addFont("num.fnt");
                    ResourceCache.font = flagFont;
                }
                catch (Exception ex)
                {
                    ResourceCache.font = ResourceCache.systemFont;
                }

                ResourceCache.clearPending();
                flagTexts = new WrappedText[Config.localizations.length];
                for (int i = 0; i < flagTexts.length; i++)
                {
                    flagTexts[i] = new WrappedText(Config.localizations[i], ResourceCache.font);
                    ResourceCache.queueFile("flag_" + Config.localizations[i] + ".png");
                }

                // All flag images are loaded in one loadAll call before any Sprite is built from
                // them.
                ResourceCache.loadAll(true);
                flagSprites = new Sprite[Config.localizations.length];
                for (int i = 0; i < flagTexts.length; i++)
                {
                    flagSprites[i] = new Sprite("flag_" + Config.localizations[i] + ".png", 1, 1);
                    if (flagWidth == 0)
                    {
                        flagWidth = flagSprites[i].getFrameWidth(0);
                        flagHeight = flagSprites[i].getFrameHeight(0);
                    }

                    flagTexts[i].layout(flagWidth);
                }

                // Lay the flags out in rows of three
                int rows = flagTexts.length / 3;
                // rows is the ceiling of count/3: 7 flags give 7/3 = 2, plus 1 for the remainder,
                // so 3 rows.
                if (flagTexts.length % 3 != 0)
                {
                    rows++;
                }

                // Four gaps share the width left over by a full row: a 240 px screen with 60 px
                // flags gives (240-180)/4 = 15.
                int gapX = (Config.scrWidth - flagWidth * 3) / 4;
                int gapY = flagTexts[0].getHeight() >> 1;
                // Shift binds looser than minus, so the whole leftover height is halved to centre
                // the grid vertically. The gap between rows is half a text height.
                int top = Config.scrHeight - rows * (flagHeight + flagTexts[0].getHeight()) - (rows - 1) * gapY >> 1;
                for (int row = 0; row < rows; row++)
                {
                    int count;
                    // Full rows hold 3 flags and the last row holds the rest, so 7 flags give rows
                    // of 3, 3 and 1.
                    if (flagTexts.length - row * 3 > 3)
                    {
                        count = 3;
                    }
                    else
                    {
                        count = flagTexts.length - row * 3;
                    }

                    // Each row is centred on its own. On 240 px with 60 px flags, a lone flag gets
                    // left = (240-60)>>1 = 90, and a full row gets left = (240-180-30)>>1 = 15.
                    int left = Config.scrWidth - flagWidth * count - (count - 1) * gapX >> 1;
                    for (int column = 0; column < count; column++)
                    {
                        int index = row * 3 + column;
                        flagSprites[index].offsetX = left + column * flagWidth + column * gapX;
                        // The row step is flag height plus one text height plus half a text
                        // height, the same spacing used for top above.
                        flagSprites[index].offsetY = top + row * (flagHeight + flagTexts[0].getHeight() + (flagTexts[0].getHeight() >> 1));
                    }
                }

                requestState(STATE_FLAG_SELECT);
                return;
            }

            if (Config.localizations.length == 1)
            {
                Config.languageIndex = 0;
            }

            try
            {
                BitmapFont font = new BitmapFont((byte)3);
                font.addFont("en.fnt");
                font.addFont("num.fnt");
                font.addFont(Config.localizations[Config.languageIndex] + ".fnt");
                ResourceCache.font = font;
            }
            catch (Exception ex)
            {
                ResourceCache.font = ResourceCache.systemFont;
            }

            requestState(STATE_SPLASH);
            return;
        }
        else if (super.state == STATE_FLAG_SELECT)
        {
            // Touch state 2 is the value this code acts on, and it is reset to 0 once consumed.
            if (Config.pointerEvents && KeyState.touchState == 2)
            {
                for (int i = 0; i < flagSprites.length; i++)
                {
                    if (KeyState.touchX >= flagSprites[i].offsetX && KeyState.touchX <= flagSprites[i].offsetX + flagWidth
                            && KeyState.touchY >= flagSprites[i].offsetY && KeyState.touchY <= flagSprites[i].offsetY + flagHeight)
                    {
                        KeyState.touchState = 0;
                        // A tap on the flag that is already selected sets fireHeld, which the fire
                        // branch below handles in this same tick, so two taps confirm a flag.
                        if (selectedFlag == i)
                        {
                            KeyState.fireHeld = true;
                        }
                        else
                        {
                            selectedFlag = (byte)i;
                            markDirty();
                        }
                    }
                }
            }

            if (KeyState.rightHeld)
            {
                KeyState.clearKeys();
                // Left and right wrap around the whole list, not within a row: with 5 flags, right
                // from index 4 goes to 0.
                selectedFlag++;
                if (selectedFlag >= flagTexts.length)
                {
                    selectedFlag = 0;
                }

                markDirty();
            }

            if (KeyState.leftHeld)
            {
                KeyState.clearKeys();
                selectedFlag--;
                if (selectedFlag < 0)
                {
                    selectedFlag = (byte)(flagTexts.length - 1);
                }

                markDirty();
            }

            if (KeyState.upHeld)
            {
                KeyState.clearKeys();
                // Up moves one row back only when the selection is not in the first row.
                if (selectedFlag >= 3)
                {
                    selectedFlag -= 3;
                }

                markDirty();
            }

            if (KeyState.downHeld)
            {
                KeyState.clearKeys();
                // Down moves only if a next row exists, and clamps to the last flag. With 5 flags,
                // down from 1 goes to 4; from 2 it would reach 5 and is clamped to 4.
                int row = selectedFlag / 3 + 1;
                if (row * 3 < flagTexts.length)
                {
                    selectedFlag += 3;
                    if (selectedFlag >= flagTexts.length)
                    {
                        selectedFlag = (byte)(flagTexts.length - 1);
                    }

                    markDirty();
                }
            }

            if (KeyState.fireHeld)
            {
                KeyState.clearKeys();
                // The choice is saved at once, so it is kept even if the application quits before
                // another save.
                Config.languageIndex = selectedFlag;
                saveSettings();
                // Only a BitmapFont can take the extra language font; if adding it fails,
                // systemFont is used for all text.
                if (ResourceCache.font instanceof BitmapFont)
                {
                    try
                    {
                        ((BitmapFont)ResourceCache.font).addFont(Config.localizations[Config.languageIndex] + ".fnt");
                    }
                    catch (Exception ex)
                    {
                        ResourceCache.font = ResourceCache.systemFont;
                    }
                }

                requestState(STATE_SPLASH);
                return;
            }
        }
        else if (super.state == STATE_SPLASH)
        {
            if (KeyState.pauseHeld)
            {
                KeyState.clearKeys();
                Midlet.quit();
            }

            // On the first tick in this state the splash images are loaded and the state is held
            // for one frame so they get drawn. The next tick starts the load timer and moves on.
            // If either image is missing, both sprites stay null and drawSplash() draws nothing.
            if (super.changed)
            {
                ResourceCache.clearPending();
                ResourceCache.queueFile("splash_bg.png");
                ResourceCache.queueFile("splash_logo.png");
                ResourceCache.loadAll(true);
                if (ResourceCache.getCached("splash_bg.png") != null && ResourceCache.getCached("splash_logo.png") != null)
                {
                    splashBackground = new Sprite("splash_bg.png", 1, 1);
                    splashLogo = new Sprite("splash_logo.png", 1, 1);
                }

                markDirty();
                return;
            }

            // loadTime holds the start time here; it becomes the elapsed duration at the end of
            // BUILD_SCREEN.
            ResourceCache.loadTime = System.currentTimeMillis();
            requestState(STATE_LOADING);
            return;
        }
        else if (super.state == STATE_LOADING)
        {
            if (KeyState.pauseHeld)
            {
                KeyState.clearKeys();
                Midlet.quit();
            }

            // The queue is filled only on entry, and each later tick calls loadStep, which returns
            // the percentage for the bar until it reaches 100. The guest sprite is queued only
            // when guestIndex is not negative, and Config.cutObject selects the cacheFiles list
            // instead of allResourceFiles.
            if (super.changed)
            {
                ResourceCache.clearPending();
                ResourceCache.queueFile(room.cat.getSpriteFile());
                if (room.cat.guestIndex >= 0)
                {
                    ResourceCache.queueFile(room.guest.getSpriteFile());
                }

                ResourceCache.queueFiles(!Config.cutObject ? GameResources.allResourceFiles : GameResources.cacheFiles);
                ResourceCache.queueFile("splash_bg.png");
                ResourceCache.queueFile("splash_logo.png");
            }

            loadProgress = ResourceCache.loadStep(true);
            if (loadProgress == 100)
            {
                requestState(STATE_LANG_INIT);
            }

            markDirty();
            return;
        }
        else if (super.state == STATE_LANG_INIT)
        {
            if (KeyState.pauseHeld)
            {
                KeyState.clearKeys();
                Midlet.quit();
            }

            try
            {
                ResourceCache.loadTexts();
            }
            catch (IOException ex)
            {
                // A text loading failure is fatal: it becomes a RuntimeException naming the
                // language.
                throw new RuntimeException("Can't init language: " + Config.localizations[Config.languageIndex]);
            }

            requestState(STATE_BUILD_SCREEN);
            return;
        }
        else if (super.state == STATE_BUILD_SCREEN)
        {
            // The array has two slots indexed by styleId, and only the current style's slot is
            // filled.
            ResourceCache.guiSprites = new Sprite[2];
            ResourceCache.guiSprites[styleId] = new Sprite("ingame_gui.bin");

            // Forms are at most 200x280, centred above the soft key bar
            int marginX = 16;
            // Example: a width of 240 gives 208, which is over the limit, so the form is 200 wide
            // with marginX = (240-200)>>1 = 20. A width of 176 keeps a 144 px form with marginX
            // 16.
            int formWidth = super.width - 32;
            if (formWidth > 200)
            {
                formWidth = 200;
                marginX = super.width - 200 >> 1;
            }

            int formX = super.x + marginX;
            int marginY = 16;
            // The height leaves room for the soft key bar plus 16 px above and below. Above 280 it
            // is capped and centred in the space above the bar.
            int formHeight = super.height - SoftKeyBar.heightOf(styleId) - 32;
            if (formHeight > 280)
            {
                formHeight = 280;
                marginY = super.height - SoftKeyBar.heightOf(styleId) - 280 >> 1;
            }

            int formY = super.y + marginY;
            // Rating, room, contact and purse setup come after the fonts and texts loaded by the
            // previous states.
            ResourceCache.rating.init();
            room.applyState();
            contactScreen.setBounds(formX, formY, formWidth, formHeight);
            ResourceCache.purse.setBounds(formX, formY, formWidth, formHeight);
            buildMainMenu();

            settingsForm = new Screen(this, ResourceCache.font, Texts.settings, formX, formY, formWidth, formHeight, styleId);
            settingsForm.setRightCommand(Texts.back, CMD_BACK);
            // Each selector starts at index 0 for on or 1 for off from Config, and sends its
            // command ID to notify() when changed.
            soundToggle = OptionSelector.createFromIds(settingsForm, Texts.sound, new int[]{Texts.on, Texts.off}, Config.soundOn ? 0 : 1, CMD_SOUND);
            musicToggle = OptionSelector.createFromIds(settingsForm, Texts.music, new int[]{Texts.on, Texts.off}, Config.musicOn ? 0 : 1, CMD_MUSIC);
            vibrationToggle = OptionSelector.createFromIds(settingsForm, Texts.vibration, new int[]{Texts.on, Texts.off}, Config.vibrationOn ? 0 : 1, CMD_VIBRATION);
            backlightToggle = OptionSelector.createFromIds(settingsForm, Texts.backlight, new int[]{Texts.on, Texts.off}, Config.backlightOn ? 0 : 1, CMD_BACKLIGHT);
            languageToggle = OptionSelector.createFromStrings(settingsForm, new WrappedText(Texts.language, ResourceCache.font).toString(), Config.localizations, Config.languageIndex, CMD_LANGUAGE);
            // The start mode labels use offsets 270, 271 and 272 from ResourceCache.baseIndex. The
            // button with offset 61 is the same Start entry used by buildMainMenu().
            startModeToggle = OptionSelector.createFromIds(settingsForm, ResourceCache.baseIndex + 270, new int[]{ResourceCache.baseIndex + 271, ResourceCache.baseIndex + 272}, Config.startInMenu ? 0 : 1, CMD_START_MODE);
            ButtonItem.create(settingsForm, ResourceCache.baseIndex + 61, CMD_START_GAME);

            helpPanel = new Screen(this, ResourceCache.font, Texts.help, formX, formY, formWidth, formHeight, styleId);
            helpPanel.setRightCommand(Texts.back, CMD_BACK);
            Label.create(helpPanel, Texts.helpText, RatingScreen.medalImage, 0);

            creditsPanel = new Screen(this, ResourceCache.font, Texts.creditsTitle, formX, formY, formWidth, formHeight, styleId);
            // Credits, rules and about go back to the info list with CMD_INFO. Help and settings
            // use CMD_BACK, which returns to the main menu and saves settings.
            creditsPanel.setRightCommand(Texts.back, CMD_INFO);
            Label.create(creditsPanel, Texts.creditsText, 0);

            rulesPanel = new Screen(this, ResourceCache.font, Texts.rulesTitle, formX, formY, formWidth, formHeight, styleId);
            rulesPanel.setLeftCommand(Texts.bonusLink, CMD_BONUS);
            rulesPanel.setRightCommand(Texts.back, CMD_INFO);
            Label.create(rulesPanel, Texts.rulesText, 0);

            aboutPanel = new Screen(this, ResourceCache.font, Texts.aboutTitle, formX, formY, formWidth, formHeight, styleId);
            aboutPanel.setRightCommand(Texts.back, CMD_INFO);
            WrappedText aboutText = new WrappedText(Texts.aboutText, ResourceCache.font);
            // The version string is placed between the about text and its suffix.
            aboutText.appendText(versionText + " ^");
            aboutText.appendBlock(ResourceCache.getText(Texts.aboutSuffix));
            Label.create(aboutPanel, aboutText.toString(), 0);

            // The info list covers the full screen, unlike the forms, which use the computed form
            // bounds.
            infoMenu = new ItemList(this, ResourceCache.font, super.x, super.y, super.width, super.height, styleId);
            infoMenu.setRightCommand(Texts.back, CMD_BACK);
            infoMenu.addItem(Texts.creditsTitle, CMD_CREDITS);
            infoMenu.addItem(Texts.rulesTitle, CMD_RULES);
            infoMenu.addItem(Texts.contacts, CMD_CONTACTS);
            infoMenu.addItem(Texts.aboutTitle, CMD_ABOUT);

            // Turns the start time recorded at the end of SPLASH into an elapsed duration.
            ResourceCache.loadTime = System.currentTimeMillis() - ResourceCache.loadTime;
            requestState(STATE_INTRO);
            return;
        }
        else if (super.state == STATE_INTRO)
        {
            if (super.changed)
            {
                loadingText = new WrappedText(Texts.pressAnyKey, ResourceCache.font);
                loadingText.layout(Config.scrWidth);
            }

            // Any key or a completed tap leaves the intro. The sound question popup is opened on
            // mainMenu whichever branch follows, and its answer comes back as CMD_ENABLE_ALL or
            // CMD_DISABLE_ALL.
            if (KeyState.keyPressed || KeyState.touchState == 2)
            {
                KeyState.touchState = 0;
                KeyState.clearKeys();
                mainMenu.showPopup((byte)0, Texts.soundQuestion, Texts.yes, CMD_ENABLE_ALL, Texts.no, CMD_DISABLE_ALL);
                // With start-in-menu off and a game in progress, notify(CMD_RESUME) goes straight
                // back into the room.
                if (!Config.startInMenu && gameStarted)
                {
                    notify(null, CMD_RESUME);
                }
                else
                {
                    requestState(STATE_MAIN_MENU);
                }

                // Keep only the game graphics loaded
                ResourceCache.clearPending();
                ResourceCache.queueFile(room.cat.getSpriteFile());
                if (room.cat.guestIndex >= 0)
                {
                    ResourceCache.queueFile(room.guest.getSpriteFile());
                }

                ResourceCache.queueFiles(!Config.cutObject ? GameResources.allResourceFiles : GameResources.cacheFiles);
                ResourceCache.loadAll(true);
                // The splash sprites are released here, since drawSplash() is only called by
                // SPLASH, the loading states and INTRO.
                splashBackground = null;
                splashLogo = null;
            }

            markDirty();
            return;
        }
        else if (super.state == STATE_MAIN_MENU)
        {
            // Track 17 is started on entering the menu only when nothing is already playing.
            if (super.changed && !SoundPlayer.isPlaying())
            {
                ResourceCache.soundBank.play(17, -1);
            }

            mainMenu.update();
            if (mainMenu.isDirty())
            {
                markDirty();
                return;
            }
        }
        else if (super.state == STATE_RATING)
        {
            // The rating screen runs inside this state. Once its visible flag turns true, control
            // returns to previousState, the state that opened it.
            ResourceCache.rating.tick();
            if (ResourceCache.rating.isDirty())
            {
                markDirty();
            }

            if (ResourceCache.rating.visible)
            {
                requestState(super.previousState);
                return;
            }
        }
        else if (super.state == STATE_SETTINGS)
        {
            // On entry the selectors are resynced from Config, since the sound popup or the loaded
            // record may have changed it after they were built.
            if (super.changed)
            {
                soundToggle.setSelectedIndex(Config.soundOn ? 0 : 1);
                musicToggle.setSelectedIndex(Config.musicOn ? 0 : 1);
                vibrationToggle.setSelectedIndex(Config.vibrationOn ? 0 : 1);
                backlightToggle.setSelectedIndex(Config.backlightOn ? 0 : 1);
                languageToggle.setSelectedIndex(Config.languageIndex);
                startModeToggle.setSelectedIndex(Config.startInMenu ? 0 : 1);
            }

            settingsForm.update();
            if (settingsForm.isDirty())
            {
                markDirty();
                return;
            }
        }
        else if (super.state == STATE_INFO)
        {
            infoMenu.update();
            if (infoMenu.isDirty())
            {
                markDirty();
                return;
            }
        }
        else if (super.state == STATE_RULES)
        {
            rulesPanel.update();
            if (rulesPanel.isDirty())
            {
                markDirty();
                return;
            }
        }
        else if (super.state == STATE_CONTACTS)
        {
            // Works like STATE_RATING: when the contact screen's visible flag turns true, the
            // previous state is requested.
            contactScreen.tick();
            if (contactScreen.isDirty())
            {
                markDirty();
            }

            if (contactScreen.visible)
            {
                requestState(super.previousState);
                return;
            }
        }
        else if (super.state == STATE_HELP)
        {
            helpPanel.update();
            if (helpPanel.isDirty())
            {
                markDirty();
                return;
            }
        }
        else if (super.state == STATE_CREDITS)
        {
            creditsPanel.update();
            if (creditsPanel.isDirty())
            {
                markDirty();
                return;
            }
        }
        else if (super.state == STATE_ABOUT)
        {
            aboutPanel.update();
            if (aboutPanel.isDirty())
            {
                markDirty();
                return;
            }
        }
        else if (super.state == STATE_GAME)
        {
            room.tick();
            if (room.isDirty())
            {
                markDirty();
            }

            // When the room's visible flag turns true, the main menu is requested. startNewGame()
            // or the saved gameStarted has already made that menu offer Resume.
            if (room.visible)
            {
                requestState(STATE_MAIN_MENU);
                return;
            }
        }
        else if (super.state == STATE_ERROR)
        {
            // The error panel is updated and repainted every tick. Only key 0 quits; other input
            // goes only to the panel.
            errorPanel.update();
            markDirty();
            // Key '0' leaves the application
            if (KeyState.keyPressed && KeyState.lastKey == Canvas.KEY_NUM0)
            {
                Midlet.quit();
            }
        }
    }

    /**
     * Builds the main menu for the current game state.
     */
    private void buildMainMenu()
    {
        // The menu is rebuilt from scratch on each call, so its items reflect gameStarted and
        // moreGamesUrl at that moment.
        mainMenu = new ItemList(this, ResourceCache.font, super.x, super.y, super.width, super.height, styleId);
        mainMenu.setRightCommand(Texts.exit, CMD_EXIT);
        if (gameStarted)
        {
            mainMenu.addItem(Texts.resume, CMD_RESUME);
        }
        else
        {
            mainMenu.addItem(ResourceCache.baseIndex + 61, CMD_START_GAME);
        }

        mainMenu.addItem(Texts.purse, CMD_PURSE);
        mainMenu.addItem(Texts.rating, CMD_RATING);
        mainMenu.addItem(Texts.settings, CMD_SETTINGS);
        mainMenu.addItem(Texts.help, CMD_HELP);
        // A URL that is "0" after trimming hides the more-games item.
        if (moreGamesUrl != null && !moreGamesUrl.trim().equals("0"))
        {
            mainMenu.addItem(Texts.moreGames, CMD_OPEN_URL);
        }

        mainMenu.addItem(Texts.info, CMD_INFO);
        // Exit is both the last item and the right soft command; both send CMD_EXIT.
        mainMenu.addItem(Texts.exit, CMD_EXIT);
    }

    /**
     * Handles menu commands from all submenus.
     */
    protected final void notify(Object source, int command)
    {
        // Exit only asks. CMD_QUIT from the popup quits, and CMD_BACK returns to the menu and
        // saves.
        if (command == CMD_EXIT)
        {
            mainMenu.showPopup((byte)0, Texts.exitQuestion, Texts.yes, CMD_QUIT, Texts.no, CMD_BACK);
            return;
        }

        if (command == CMD_RESUME)
        {
            // Like startNewGame(), this uses transitionTo and stops track 17 before the room
            // continues through room.resume().
            super.transitionTo(STATE_GAME);
            if (Config.musicOn)
            {
                ResourceCache.soundBank.stopPlayback();
            }

            room.resume();
            return;
        }

        if (command == CMD_START_GAME)
        {
            if (!gameStarted)
            {
                startNewGame();
                return;
            }

            // A game is running: ask before starting over
            if (super.state == STATE_MAIN_MENU)
            {
                // From the main menu, the confirmation's No returns to the menu; from settings it
                // sends CMD_SETTINGS to stay in the form. In any other state CMD_START_GAME does
                // nothing once a game is running.
                mainMenu.showPopup((byte)0, Texts.restartQuestion, Texts.yes, CMD_RESTART, Texts.no, CMD_BACK);
                return;
            }

            if (super.state == STATE_SETTINGS)
            {
                settingsForm.showPopup((byte)0, Texts.restartQuestion, Texts.yes, CMD_RESTART, Texts.no, CMD_SETTINGS);
                return;
            }
        }
        else if (command == CMD_PURSE)
        {
            ResourceCache.purse.openShop();
        }
        else if (command == CMD_RATING)
        {
            // While ResourceCache.roomFilesLoaded is set, the rating screen opens through
            // showLoading and the flag is cleared; otherwise its main menu opens directly.
            if (ResourceCache.roomFilesLoaded)
            {
                ResourceCache.rating.showLoading();
                ResourceCache.roomFilesLoaded = false;
            }
            else
            {
                ResourceCache.rating.showMainMenu();
            }

            requestState(STATE_RATING);
        }
        else if (command == CMD_SETTINGS)
        {
            requestState(STATE_SETTINGS);
        }
        else if (command == CMD_HELP)
        {
            requestState(STATE_HELP);
        }
        else if (command == CMD_OPEN_URL)
        {
            // The menu state is requested before the URL is opened. If Midlet.openUrl returns true
            // the application quits; otherwise a repaint is requested.
            requestState(STATE_MAIN_MENU);
            if (Midlet.openUrl(moreGamesUrl))
            {
                Midlet.quit();
                return;
            }

            markDirty();
        }
        else if (command == CMD_INFO)
        {
            requestState(STATE_INFO);
        }
        else if (command == CMD_BACK)
        {
            requestState(STATE_MAIN_MENU);
            // Leaving settings, help or the exit and restart popups through CMD_BACK is the point
            // where changed settings are written to the record.
            saveSettings();
        }
        else if (command == CMD_SOUND)
        {
            // The assignment inside the condition stores the selector choice in Config.soundOn.
            // Sounds are loaded the first time sound is switched on while SoundPlayer is not
            // ready.
            if ((Config.soundOn = soundToggle.selectedIndex == 0) && !SoundPlayer.ready)
            {
                ResourceCache.soundBank.loadSounds(GameResources.soundNames, Config.useManyPlayers, Config.threadPriority, Config.useResetPos, Config.enableStop);
            }
        }
        else if (command == CMD_MUSIC)
        {
            if (Config.musicOn = musicToggle.selectedIndex == 0)
            {
                if (!SoundPlayer.ready)
                {
                    ResourceCache.soundBank.loadSounds(GameResources.soundNames, Config.useManyPlayers, Config.threadPriority, Config.useResetPos, Config.enableStop);
                }

                // When sound is also on, current playback is stopped before track 17 starts.
                if (Config.soundOn)
                {
                    ResourceCache.soundBank.stopPlayback();
                }

                if (Config.musicOn)
                {
                    ResourceCache.soundBank.play(17, -1);
                }
            }
            else if (ResourceCache.soundBank != null)
            {
                ResourceCache.soundBank.stopPlayback();
            }
        }
        else if (command == CMD_VIBRATION)
        {
            if (Config.vibrationOn = vibrationToggle.selectedIndex == 0)
            {
                // A 500 ms vibration confirms the setting when it is switched on.
                Midlet.vibrate(500);
            }
        }
        else if (command == CMD_BACKLIGHT)
        {
            if (Config.backlightOn = backlightToggle.selectedIndex == 0)
            {
                // Likewise, a 500 ms screen flash confirms backlight being switched on.
                Midlet.flashScreen(500);
            }
        }
        else if (command == CMD_LANGUAGE)
        {
            // Only Config changes here; the font and texts loaded at startup are not reloaded.
            Config.languageIndex = (byte)languageToggle.selectedIndex;
        }
        else if (command == CMD_START_MODE)
        {
            Config.startInMenu = startModeToggle.selectedIndex == 0;
            if (Config.backlightOn)
            {
                Midlet.flashScreen(500);
            }
        }
        else if (command == CMD_CREDITS)
        {
            requestState(STATE_CREDITS);
        }
        else if (command == CMD_RULES)
        {
            requestState(STATE_RULES);
        }
        else if (command == CMD_BONUS)
        {
            requestState(STATE_INFO);
            // Same pattern as CMD_OPEN_URL, but with a fixed address and the info list as the
            // state to return to.
            if (Midlet.openUrl("http://wap.games-portal.example/bonuses/"))
            {
                Midlet.quit();
                return;
            }

            markDirty();
        }
        else if (command == CMD_CONTACTS)
        {
            // contactScreen.applyState() is called before the state switch, so the screen is
            // prepared when STATE_CONTACTS first ticks it.
            contactScreen.applyState();
            requestState(STATE_CONTACTS);
        }
        else if (command == CMD_ABOUT)
        {
            requestState(STATE_ABOUT);
        }
        else if (command == CMD_QUIT)
        {
            Midlet.quit();
        }
        else if (command == CMD_RESTART)
        {
            // Restart reuses startNewGame(), which rebuilds the menu and enters the room again.
            startNewGame();
        }
        else if (command == CMD_ENABLE_ALL)
        {
            Config.soundOn = true;
            Config.musicOn = true;
            // Unlike the toggles, this loads sounds without checking SoundPlayer.ready, and then
            // starts track 17. Both popup answers end in the main menu.
            ResourceCache.soundBank.loadSounds(GameResources.soundNames, Config.useManyPlayers, Config.threadPriority, Config.useResetPos, Config.enableStop);
            if (Config.musicOn)
            {
                ResourceCache.soundBank.play(17, -1);
            }

            requestState(STATE_MAIN_MENU);
        }
        else if (command == CMD_DISABLE_ALL)
        {
            Config.soundOn = false;
            Config.musicOn = false;
            requestState(STATE_MAIN_MENU);
        }
    }

    /**
     * Writes settings, rating and game to the record store.
     */
    public final void saveSettings()
    {
        // Nothing to save before LOAD_GAME has built the game (e.g. quitting during the logos)
        if (room == null)
        {
            return;
        }

        try
        {
            // The rating record is saved separately; a failure there is ignored, and the game
            // record is still written.
            ResourceCache.rating.saveRecord(false);
        }
        catch (Exception ex)
        {
        }

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The field order must match the reader in LOAD_GAME. The version byte 0 makes the reader
        // take the full set, and the timestamp feeds its clock check.
        DataOutputStream dataStream = new DataOutputStream(new XorOutputStream(byteStream, Config.resKey));
        RecordStore store = null;
        try
        {
            SmsSender.save(dataStream);
            ResourceCache.purse.save(dataStream);
            dataStream.writeByte(0);
            dataStream.writeLong(ResourceCache.timestamp);
            dataStream.writeByte(Config.languageIndex);
            dataStream.writeBoolean(gameStarted);
            dataStream.writeBoolean(Config.soundOn);
            dataStream.writeBoolean(Config.musicOn);
            dataStream.writeBoolean(Config.vibrationOn);
            dataStream.writeBoolean(Config.backlightOn);
            dataStream.writeBoolean(Config.startInMenu);
            dataStream.writeInt(bestScore);
            room.save(dataStream);
            byte[] data = byteStream.toByteArray();
            // Opening with create set to true makes the store on first use. Record 1 is
            // overwritten; when setRecord fails, as in a new empty store, addRecord adds the
            // record, and the first record in a store receives ID 1.
            store = RecordStore.openRecordStore("game", true);
            try
            {
                store.setRecord(1, data, 0, data.length);
            }
            catch (Exception ex)
            {
                // First save: the record does not exist yet
                try
                {
                    store.addRecord(data, 0, data.length);
                }
                catch (Exception ex2)
                {
                    throw new RuntimeException("Can't save game setting to RMS.");
                }
            }
        }
        catch (Exception ex)
        {
            // Any write failure becomes a RuntimeException for the caller, unlike read failures in
            // LOAD_GAME, which are swallowed.
            throw new RuntimeException("Can't save game setting to RMS.");
        }
        finally
        {
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            }
            catch (Exception ex)
            {
            }
            try
            {
                dataStream.close();
            }
            catch (Exception ex)
            {
            }
            try
            {
                byteStream.close();
            }
            catch (Exception ex)
            {
            }
            System.gc();
        }
    }

    public static void stopSounds()
    {
        // Does nothing until SoundPlayer.ready is set.
        if (SoundPlayer.ready)
        {
            ResourceCache.soundBank.stopPlayback();
        }
    }

    public final void onShow()
    {
        // When the screen is shown again, track 17 restarts outside the game if music is on; a
        // repaint is requested in every case.
        if (super.state != STATE_GAME && Config.musicOn)
        {
            ResourceCache.soundBank.play(17, -1);
        }

        markDirty();
    }

    public final void onHide()
    {
        // Hiding saves everything first, then ResourceCache.releaseAll() is called.
        saveSettings();
        ResourceCache.releaseAll();
    }

    /**
     * Render current frame.
     */
    public final void paintContent(Graphics graphics)
    {
        if (super.state == STATE_LOGO)
        {
            // Between two logos logoSprite is null, and nothing is drawn for that tick.
            if (logoSprite != null)
            {
                graphics.setClip(0, 0, Config.scrWidth, Config.scrHeight);
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Config.scrWidth, Config.scrHeight);
                logoSprite.draw(graphics);
            }
        }
        else if (super.state == STATE_FLAG_SELECT)
        {
            graphics.setClip(0, 0, Config.scrWidth, Config.scrHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, Config.scrWidth, Config.scrHeight);
            for (int i = 0; i < flagSprites.length; i++)
            {
                flagSprites[i].draw(graphics);
                // Each flag's label is drawn directly below its flag, at the flag's x position.
                flagTexts[i].drawLines(graphics, flagSprites[i].offsetX, flagSprites[i].offsetY + flagHeight, 0, 0, 0);
                if (selectedFlag == i)
                {
                    // Corner brackets around the selected flag
                    graphics.setColor(16775493);
                    // Each corner bracket is a horizontal and a vertical bar, 3 px thick and a
                    // third of the flag size long, starting 5 px outside the flag. A 60x40 flag
                    // gets arms of 20 and 13 px.
                    int cornerWidth = flagWidth / 3;
                    int cornerHeight = flagHeight / 3;
                    graphics.fillRect(flagSprites[i].offsetX - 5, flagSprites[i].offsetY - 5, cornerWidth, 3);
                    graphics.fillRect(flagSprites[i].offsetX - 5, flagSprites[i].offsetY - 5, 3, cornerHeight);
                    graphics.fillRect(flagSprites[i].offsetX + flagWidth - cornerWidth + 5, flagSprites[i].offsetY - 5, cornerWidth, 3);
                    graphics.fillRect(flagSprites[i].offsetX + flagWidth + 2, flagSprites[i].offsetY - 5, 3, cornerHeight);
                    graphics.fillRect(flagSprites[i].offsetX - 5, flagSprites[i].offsetY + flagHeight + 2, cornerWidth, 3);
                    graphics.fillRect(flagSprites[i].offsetX - 5, flagSprites[i].offsetY + flagHeight - cornerHeight + 5, 3, cornerHeight);
                    graphics.fillRect(flagSprites[i].offsetX + flagWidth - cornerWidth + 5, flagSprites[i].offsetY + flagHeight + 2, cornerWidth, 3);
                    graphics.fillRect(flagSprites[i].offsetX + flagWidth + 2, flagSprites[i].offsetY + flagHeight - cornerHeight + 5, 3, cornerHeight);
                }
            }
        }
        else if (super.state == STATE_SPLASH)
        {
            drawSplash(graphics);
        }
        else if (super.state == STATE_LOADING || super.state == STATE_LANG_INIT || super.state == STATE_BUILD_SCREEN)
        {
            graphics.setClip(0, 0, Config.scrWidth, Config.scrHeight);
            drawSplash(graphics);
            graphics.setColor(15227656);
            // The bar width scales with loadProgress: on a 240 px screen at 50 it is 120 px, drawn
            // along the bottom 5 pixel rows.
            graphics.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
        }
        else if (super.state == STATE_INTRO)
        {
            drawSplash(graphics);
            graphics.setColor(15227656);
            graphics.fillRect(0, Config.scrHeight - 5, Config.scrWidth * loadProgress / 100, 5);
            // The press-any-key text sits just above the bar, which is full because loadProgress
            // ended at 100.
            loadingText.drawAll(graphics, 0, Config.scrHeight - 5 - loadingText.getHeight(), 0);
        }
        else if (super.state == STATE_MAIN_MENU)
        {
            // The main and info lists are painted without drawBackground(), while the forms and
            // panels below are drawn over it.
            mainMenu.paint(graphics);
        }
        else if (super.state == STATE_RATING)
        {
            drawBackground(graphics);
            ResourceCache.rating.paint(graphics);
        }
        else if (super.state == STATE_SETTINGS)
        {
            drawBackground(graphics);
            settingsForm.paint(graphics);
        }
        else if (super.state == STATE_INFO)
        {
            infoMenu.paint(graphics);
        }
        else if (super.state == STATE_HELP)
        {
            drawBackground(graphics);
            helpPanel.paint(graphics);
        }
        else if (super.state == STATE_RULES)
        {
            drawBackground(graphics);
            rulesPanel.paint(graphics);
        }
        else if (super.state == STATE_CREDITS)
        {
            drawBackground(graphics);
            creditsPanel.paint(graphics);
        }
        else if (super.state == STATE_ABOUT)
        {
            drawBackground(graphics);
            aboutPanel.paint(graphics);
        }
        else if (super.state == STATE_CONTACTS)
        {
            drawBackground(graphics);
            contactScreen.paint(graphics);
        }
        else if (super.state == STATE_GAME)
        {
            room.paint(graphics);
        }
        else if (super.state == STATE_ERROR)
        {
            drawBackground(graphics);
            errorPanel.paint(graphics);
        }

        // An open purse screen is drawn over everything
        if (ResourceCache.purse != null && ResourceCache.purse.started && !ResourceCache.purse.visible)
        {
            // The purse is painted last, so it covers whatever state is underneath.
            ResourceCache.purse.paint(graphics);
        }
    }

    /**
     * Scrolling splash background with the logo and the pets on top.
     */
    private void drawSplash(Graphics graphics)
    {
        if (splashBackground != null && splashLogo != null)
        {
            int tileWidth = splashBackground.getFrameWidth(0);
            // The offset moves one tile width per second of timestamp: 250 ms into a second with
            // 100 px tiles gives -25.
            int offset = -(int)(ResourceCache.timestamp % 1000L * tileWidth / 1000L);
            // Tiles cover the screen plus one tile, so the shifted row never leaves a gap. A 240
            // px screen with 100 px tiles gives 340/100 = 3, and since 300 < 340 a fourth tile is
            // added.
            int tiles = (Config.scrWidth + tileWidth) / tileWidth;
            if (tiles * tileWidth < Config.scrWidth + tileWidth)
            {
                tiles++;
            }

            for (int i = 0; i < tiles; i++)
            {
                splashBackground.offsetX = offset + i * tileWidth;
                splashBackground.draw(graphics);
            }

            int logoWidth = splashLogo.getFrameWidth(0);
            int logoHeight = splashLogo.getFrameHeight(0);
            splashLogo.offsetX = Config.scrWidth - logoWidth >> 1;
            splashLogo.offsetY = Config.scrHeight - logoHeight >> 1;
            splashLogo.draw(graphics);
            // Pets are drawn only once their sprite image is loaded. The cat plays animation 9 and
            // the guest animation 5, each restarted only when a different animation is running.
            // With a guest, the cat sits at a third of the width and the guest at three quarters;
            // otherwise the cat is centred.
            boolean hasPet = room.cat.sprite != null && room.cat.sprite.image != null;
            boolean hasPartner = room.guest != null && room.guest.sprite != null && room.guest.sprite.image != null;
            if (hasPet)
            {
                if (room.cat.sprite.animationIndex != 9)
                {
                    room.cat.sprite.playAnimation(9, true);
                }

                if (hasPartner)
                {
                    room.cat.sprite.offsetX = Config.scrWidth / 3;
                }
                else
                {
                    room.cat.sprite.offsetX = Config.scrWidth / 2;
                }

                room.cat.sprite.offsetY = splashLogo.offsetY;
                room.cat.sprite.draw(graphics);
            }

            if (hasPartner)
            {
                if (room.guest.sprite.animationIndex != 5)
                {
                    room.guest.sprite.playAnimation(5, true);
                }

                room.guest.sprite.offsetX = Config.scrWidth * 3 / 4;
                room.guest.sprite.offsetY = splashLogo.offsetY;
                room.guest.sprite.draw(graphics);
            }
        }
    }

    /**
     * Tiled header strip and plain fill below it.
     */
    private void drawBackground(Graphics graphics)
    {
        // Frame 10 of the style's GUI sprite is tiled along the top, with one extra tile for a
        // partial remainder: 240 px with 50 px tiles draws 240/50+1 = 5 tiles.
        ResourceCache.guiSprites[styleId].frame = 10;
        ResourceCache.guiSprites[styleId].transform = 0;
        ResourceCache.guiSprites[styleId].offsetX = super.x;
        ResourceCache.guiSprites[styleId].offsetY = super.y;
        int tileWidth = ResourceCache.guiSprites[styleId].getFrameWidth(10);
        int tiles = super.width / tileWidth + 1;
        for (int i = 0; i < tiles; i++)
        {
            ResourceCache.guiSprites[styleId].offsetX = super.x + tileWidth * i;
            ResourceCache.guiSprites[styleId].draw(graphics);
        }

        graphics.setColor(GameResources.panelFillColors[styleId]);
        int stripHeight = ResourceCache.guiSprites[styleId].getFrameHeight(10);
        // Below the strip, the rest of the screen is filled with the style's entry in
        // panelFillColors.
        graphics.fillRect(super.x, super.y + stripHeight, super.width, super.height - stripHeight);
    }

    /**
     * Shows the exception on a full-screen panel.
     */
    public final void handleError(Exception e)
    {
        e.printStackTrace();
        // Only the first error builds the panel; later ones while in STATE_ERROR are only printed.
        // state and changed are set directly rather than through requestState, so the next tick
        // already runs the error state.
        if (super.state != STATE_ERROR)
        {
            StringBuffer buffer = new StringBuffer();
            // The message joins the state number, the exception and the exit hint with '^', the
            // same separator the about text appends.
            buffer.append("Game mode: " + super.state + '^');
            buffer.append("Exception: " + e.toString() + '^');
            buffer.append("Press [0] to exit");
            errorPanel = new Screen(this, ResourceCache.systemFont, 0, 0, 0, Config.scrWidth, Config.scrHeight, styleId);
            errorPanel.add(new ScrollList(errorPanel, new WrappedText(buffer.toString(), errorPanel.font), 10, 1));
            super.state = STATE_ERROR;
            super.changed = true;
        }
    }

    public final String getVersion()
    {
        return versionText;
    }

    public final int getBestScore()
    {
        return bestScore;
    }

    /**
     * Scores the pet's stats, each part clamped to 0..100, and keeps the best score.
     */
    public final int calculateScore()
    {
        // The first part is 125 minus half of stats 0 and 1 as a percentage of Cat.MAX. A sum of 0
        // gives 125, clamped to 100; a sum equal to Cat.MAX gives 75.
        byte satPercent = (byte)(125 - (room.cat.unitStats.stats[0] + room.cat.unitStats.stats[1]) * 50 / Cat.MAX);
        if (satPercent < 0)
        {
            satPercent = 0;
        }
        else if (satPercent > 100)
        {
            satPercent = 100;
        }

        // Stat 12 as a percentage of Cat.MAX.
        byte healthPercent = (byte)(room.cat.unitStats.stats[12] * 100 / Cat.MAX);
        if (healthPercent < 0)
        {
            healthPercent = 0;
        }
        else if (healthPercent > 100)
        {
            healthPercent = 100;
        }

        // Stat 7 scaled by stat 13's percentage of Cat.MAX: stat 7 at 80 with stat 13 at half of
        // MAX gives 80*50/100 = 40.
        byte cleanlinessPercent = (byte)(room.cat.unitStats.stats[7] * (room.cat.unitStats.stats[13] * 100 / Cat.MAX) / 100);
        if (cleanlinessPercent < 0)
        {
            cleanlinessPercent = 0;
        }
        else if (cleanlinessPercent > 100)
        {
            cleanlinessPercent = 100;
        }

        // 100 minus half of stats 5 and 14 as a percentage of Cat.MAX: a sum equal to MAX gives
        // 50.
        byte moodPercent = (byte)(100 - (room.cat.unitStats.stats[5] + room.cat.unitStats.stats[14]) * 50 / Cat.MAX);
        if (moodPercent < 0)
        {
            moodPercent = 0;
        }
        else if (moodPercent > 100)
        {
            moodPercent = 100;
        }

        // The third part counts double, and the sum is multiplied by one plus the whole days since
        // birthTime (86,400,000 ms per day). Parts of 100, 100, 50 and 50 give 350; at 2.5 days
        // the factor is 3, so 1050, and then two integer fifths of Game.bestScore are added.
        long score = (satPercent + healthPercent + (cleanlinessPercent << 1) + moodPercent) * (1L + (ResourceCache.timestamp - room.cat.birthTime) / 86400000L) + Game.bestScore / 5 + Game.bestScore / 5;
        if (bestScore < score)
        {
            // bestScore only ever rises; a lower score is returned but not kept.
            bestScore = (int)score;
        }

        return (int)score;
    }

    /**
     * Fills a centred rectangle 16 px narrower than the screen and margin px short at top and
     * bottom: a 240x320 screen with margin 20 gives 224x280 at (8, 20).
     */
    public static void fillPanel(Graphics graphics, int margin)
    {
        graphics.setColor(170);
        int panelWidth = Config.scrWidth - 16;
        int panelHeight = Config.scrHeight - (margin << 1);
        graphics.fillRect(Config.scrWidth - panelWidth >> 1, Config.scrHeight - panelHeight >> 1, panelWidth, panelHeight);
    }

    /**
     * Draws the soft key labels; a tap on the bar presses the matching soft key.
     */
    public static void drawSoftKeys(Graphics graphics, int leftText, int rightText)
    {
        // The bar height comes from GUI frame 21 of style 0, whatever styleId is current. Labels
        // are centred vertically, and a negative text ID leaves that side empty.
        int barHeight = ResourceCache.guiSprites[0].getFrameHeight(21);
        int barTop = Config.scrHeight - barHeight;
        if (leftText >= 0)
        {
            WrappedText text = ResourceCache.getText(leftText);
            text.drawAll(graphics, ItemSizes.rowOffsets[0], barTop + (barHeight - text.getHeight() >> 1), 1);
        }

        if (rightText >= 0)
        {
            WrappedText text = ResourceCache.getText(rightText);
            text.drawAll(graphics, Config.scrWidth - text.getLineWidth(0) - ItemSizes.rowOffsets[0], barTop + (barHeight - text.getHeight() >> 1), 1);
        }

        // A tap below barTop is consumed even when the half it hits has no label. The left half
        // presses softkey1Code and the right half softkey2Code through KeyState.setKeyState.
        if (Config.pointerEvents && KeyState.touchState == 2 && KeyState.touchY > barTop)
        {
            KeyState.touchState = 0;
            if (KeyState.touchX < Config.scrWidth >> 1)
            {
                if (leftText >= 0)
                {
                    KeyState.setKeyState(Config.softkey1Code, true);
                    return;
                }
            }
            else if (rightText >= 0)
            {
                KeyState.setKeyState(Config.softkey2Code, true);
            }
        }
    }

}
