package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import phone.Midlet;

public final class GameScreen extends StateScreen
{

    // State IDs
    private static final byte STATE_LOGO;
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
    private static final byte STATE_BOARD;
    private static final byte STATE_RULES;
    private static final byte STATE_HELP;
    private static final byte STATE_CREDITS;
    private static final byte STATE_ABOUT;
    private static final byte STATE_GAME;
    private static final byte STATE_ERROR;
    private static final byte STATE_RATING;
    
    // Menu command IDs
    private static final byte CMD_ENABLE_ALL;
    private static final byte CMD_DISABLE_ALL;
    private static final byte CMD_RESUME;
    private static final byte CMD_START_GAME;
    private static final byte CMD_NEWS;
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
    private static final byte CMD_BOARD;
    private static final byte CMD_ABOUT;
    private static final byte CMD_QUIT;
    private static final byte CMD_RESTART;
    
    // Main menu
    private MenuScreen mainMenu;
    
    // Info submenu
    private MenuScreen infoMenu;
    
    // Settings form and its option switches
    private FormScreen settingsForm;
    private ChoiceItem soundToggle;
    private ChoiceItem musicToggle;
    private ChoiceItem vibrationToggle;
    private ChoiceItem backlightToggle;
    private ChoiceItem languageToggle;
    private ChoiceItem startModeToggle;
    
    // Text panels
    private FormScreen helpPanel;
    private FormScreen rulesPanel;
    private FormScreen creditsPanel;
    private FormScreen aboutPanel;
    private FormScreen errorPanel;
    
    // Strings
    private String providerCode;
    private String versionText;
    
    // Splash background
    private Sprite splashBackground;
    private Sprite splashLogo;
    
    // Logo
    private Sprite logoSprite;
    private int logoIndex;
    private long logoStartTime;
    
    // Loading
    private int loadProgress;
    private WrappedText loadingText;
    private static boolean gameStarted;
    
    // Flag selection
    private WrappedText flagTexts[];
    private Sprite flagSprites[];
    
    // Selected language/flag
    private byte selectedFlag;
    
    // Sizing
    private int flagWidth;
    private int flagHeight;
    
    private ContactScreen gameBoard;
    private static RoomScreen gameState;
    
    // Screen mode
    public static byte screenMode;
    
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
        STATE_BOARD = 11;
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
        CMD_NEWS = 4;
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
        CMD_BOARD = 21;
        CMD_ABOUT = 22;
        CMD_QUIT = 23;
        CMD_RESTART = 24;
        
        gameStarted = false;
        gameState = null;
        screenMode = 2;
    }

    public GameScreen(int x, int y, int width, int height)
    {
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
        
        providerCode = null;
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
        
        gameBoard = null;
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
        super.x = 0;
        super.y = 0;
        super.width = ScreenConfig.scrWidth;
        super.height = ScreenConfig.scrHeight;
        
        // Games link from INI
        IniFile iniConfig = IniFile.loadUnicode("sms.ini", ':');
        String providerFromIni = iniConfig.getString("WAP-Games");
        if (providerFromIni != null && providerFromIni.length() != 0)
            providerCode = providerFromIni;
        
        // Load version and provider from MIDlet properties (JAD/manifest)
        String version = ((MIDlet)Midlet.instance).getAppProperty("MIDlet-Version");
        if (version != null && version.length() != 0)
            versionText = version;
        else
            versionText = "?.?.?";
        
        providerFromIni = ((MIDlet)Midlet.instance).getAppProperty("WAP-Games");
        if (providerFromIni != null && providerFromIni.length() != 0)
            providerCode = providerFromIni;
        
        String providerCodeStr = ((MIDlet)Midlet.instance).getAppProperty("Provider-Code");
        if (providerCodeStr != null && providerCodeStr.length() != 0)
        {
            try
            {
                RatingScreen.clientMode = Integer.parseInt(providerCodeStr);
            }
            catch (Exception ex)
            {
                // Ignore parse errors
            }
        }
        
        // Initialize sub-managers
        ResourceCache.extraTexts = new FontTextRenderer();
        ResourceCache.soundBank = new SoundPlayer();
        
    }

    /**
     * Called to start the game. Enters the game scene and starts a new room.
     */
    private void startNewGame()
    {
        super.transitionTo(STATE_GAME);
        gameStarted = true;
        buildMainMenu();
        if (ScreenConfig.musicOn)
        {
            ResourceCache.soundBank.stop();
        }
        gameState.startNewGame();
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
        // An open notice screen takes all input until it is closed
        if (ResourceCache.renderer != null && ResourceCache.renderer.started && !ResourceCache.renderer.visible)
        {
            ResourceCache.renderer.tick();

            if (ResourceCache.renderer.isDirty())
            {
                markDirty();
            }

            return;
        }

        if (super.state == STATE_LOGO)
        {
            if (Keys.exitPressed)
            {
                Keys.reset();
                Midlet.exit();
            }
            else if (Keys.firePressed)
            {
                Keys.reset();
                setState(STATE_LOAD_GAME);
            }

            if (logoSprite == null)
            {
                // Show the next logo image, if there is one
                ResourceCache.clearQueue();
                ResourceCache.enqueue("logo" + logoIndex + ".png");
                ResourceCache.loadQueued(false);
                if (ResourceCache.getImage("logo" + logoIndex + ".png") != null)
                {
                    logoSprite = new Sprite("logo" + logoIndex + ".png", 1, 1);
                    logoSprite.x = ScreenConfig.scrWidth - logoSprite.frameWidth(0) >> 1;
                    logoSprite.y = ScreenConfig.scrHeight - logoSprite.frameHeight(0) >> 1;
                    logoStartTime = ResourceCache.now;
                    logoIndex++;
                    markDirty();
                    return;
                }

                setState(STATE_LOAD_GAME);
                return;
            }

            if (ResourceCache.now - logoStartTime > 2500L)
            {
                ResourceCache.clearQueue();
                ResourceCache.loadQueued(false);
                logoSprite = null;
                System.gc();
                return;
            }
        }
        else if (super.state == STATE_LOAD_GAME)
        {
            gameState = new RoomScreen(0, 0, ScreenConfig.scrWidth, ScreenConfig.scrHeight, theme, this);
            gameState.onShow();
            gameBoard = new ContactScreen(super.x, super.y, super.width, super.height, theme);
            ResourceCache.renderer = new NoticeRenderer(super.x, super.y, super.width, super.height, this, gameBoard, theme);
            ResourceCache.ratingScreen = new RatingScreen(this);
            ResourceCache.ratingScreen.reset();
            try
            {
                ResourceCache.ratingScreen.load(false);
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
                dataStream = new DataInputStream(new DecryptingInputStream(byteStream, ScreenConfig.storageKey));
                SaveData.load(dataStream);
                ResourceCache.renderer.load(dataStream);
                byte saveVersion = dataStream.readByte();
                if (saveVersion >= 0)
                {
                    long savedTime = dataStream.readLong();
                    ScreenConfig.language = dataStream.readByte();
                    gameStarted = dataStream.readBoolean();
                    ScreenConfig.soundOn = dataStream.readBoolean();
                    ScreenConfig.musicOn = dataStream.readBoolean();
                    ScreenConfig.vibrationOn = dataStream.readBoolean();
                    ScreenConfig.backlightOn = dataStream.readBoolean();
                    ScreenConfig.startInMenu = dataStream.readBoolean();
                    bestScore = dataStream.readInt();
                    gameState.load(dataStream, saveVersion);
                    // Clock set back by more than 90 minutes since the last save
                    if (!RatingScreen.isFlagSet(7) && ResourceCache.now - savedTime < -5400000L)
                    {
                        gameState.pet.eventTime = ResourceCache.now;
                        RatingScreen.setFlag(7, true);
                        gameState.triggerEvent(253);
                    }
                }
            }
            catch (Exception ex)
            {
                // No saved game yet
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

            saveSettings();

            if (ScreenConfig.language == -1 && ScreenConfig.languages.length > 1)
            {
                // No language chosen yet: build the flag selection screen
                BitmapFont flagFont = new BitmapFont((byte)3);
                try
                {
                    flagFont.addFont("en.fnt");
                    flagFont.addFont("num.fnt");
                    ResourceCache.font = flagFont;
                }
                catch (Exception ex)
                {
                    ResourceCache.font = ResourceCache.extraTexts;
                }

                ResourceCache.clearQueue();
                flagTexts = new WrappedText[ScreenConfig.languages.length];
                for (int i = 0; i < flagTexts.length; i++)
                {
                    flagTexts[i] = new WrappedText(ScreenConfig.languages[i], ResourceCache.font);
                    ResourceCache.enqueue("flag_" + ScreenConfig.languages[i] + ".png");
                }

                ResourceCache.loadQueued(true);
                flagSprites = new Sprite[ScreenConfig.languages.length];
                for (int i = 0; i < flagTexts.length; i++)
                {
                    flagSprites[i] = new Sprite("flag_" + ScreenConfig.languages[i] + ".png", 1, 1);
                    if (flagWidth == 0)
                    {
                        flagWidth = flagSprites[i].frameWidth(0);
                        flagHeight = flagSprites[i].frameHeight(0);
                    }

                    flagTexts[i].setWidth(flagWidth);
                }

                // Lay the flags out in rows of three
                int rows = flagTexts.length / 3;
                if (flagTexts.length % 3 != 0)
                {
                    rows++;
                }

                int gapX = (ScreenConfig.scrWidth - flagWidth * 3) / 4;
                int gapY = flagTexts[0].getHeight() >> 1;
                int top = ScreenConfig.scrHeight - rows * (flagHeight + flagTexts[0].getHeight()) - (rows - 1) * gapY >> 1;
                for (int row = 0; row < rows; row++)
                {
                    int count;
                    if (flagTexts.length - row * 3 > 3)
                    {
                        count = 3;
                    }
                    else
                    {
                        count = flagTexts.length - row * 3;
                    }

                    int left = ScreenConfig.scrWidth - flagWidth * count - (count - 1) * gapX >> 1;
                    for (int column = 0; column < count; column++)
                    {
                        int index = row * 3 + column;
                        flagSprites[index].x = left + column * flagWidth + column * gapX;
                        flagSprites[index].y = top + row * (flagHeight + flagTexts[0].getHeight() + (flagTexts[0].getHeight() >> 1));
                    }
                }

                setState(STATE_FLAG_SELECT);
                return;
            }

            if (ScreenConfig.languages.length == 1)
            {
                ScreenConfig.language = 0;
            }

            try
            {
                BitmapFont font = new BitmapFont((byte)3);
                font.addFont("en.fnt");
                font.addFont("num.fnt");
                font.addFont(ScreenConfig.languages[ScreenConfig.language] + ".fnt");
                ResourceCache.font = font;
            }
            catch (Exception ex)
            {
                ResourceCache.font = ResourceCache.extraTexts;
            }

            setState(STATE_SPLASH);
            return;
        }
        else if (super.state == STATE_FLAG_SELECT)
        {
            if (ScreenConfig.hasPointer && Keys.pointerState == 2)
            {
                for (int i = 0; i < flagSprites.length; i++)
                {
                    if (Keys.pointerX >= flagSprites[i].x && Keys.pointerX <= flagSprites[i].x + flagWidth
                            && Keys.pointerY >= flagSprites[i].y && Keys.pointerY <= flagSprites[i].y + flagHeight)
                    {
                        Keys.pointerState = 0;
                        if (selectedFlag == i)
                        {
                            Keys.firePressed = true;
                        }
                        else
                        {
                            selectedFlag = (byte)i;
                            markDirty();
                        }
                    }
                }
            }

            if (Keys.rightPressed)
            {
                Keys.reset();
                selectedFlag++;
                if (selectedFlag >= flagTexts.length)
                {
                    selectedFlag = 0;
                }

                markDirty();
            }

            if (Keys.leftPressed)
            {
                Keys.reset();
                selectedFlag--;
                if (selectedFlag < 0)
                {
                    selectedFlag = (byte)(flagTexts.length - 1);
                }

                markDirty();
            }

            if (Keys.upPressed)
            {
                Keys.reset();
                if (selectedFlag >= 3)
                {
                    selectedFlag -= 3;
                }

                markDirty();
            }

            if (Keys.downPressed)
            {
                Keys.reset();
                int row = selectedFlag / 3 + (selectedFlag % 3 != 0 ? 1 : 0);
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

            if (Keys.firePressed)
            {
                Keys.reset();
                ScreenConfig.language = selectedFlag;
                saveSettings();
                if (ResourceCache.font instanceof BitmapFont)
                {
                    try
                    {
                        ((BitmapFont)ResourceCache.font).addFont(ScreenConfig.languages[ScreenConfig.language] + ".fnt");
                    }
                    catch (Exception ex)
                    {
                        ResourceCache.font = ResourceCache.extraTexts;
                    }
                }

                setState(STATE_SPLASH);
                return;
            }
        }
        else if (super.state == STATE_SPLASH)
        {
            if (Keys.exitPressed)
            {
                Keys.reset();
                Midlet.exit();
            }

            if (super.firstFrame)
            {
                ResourceCache.clearQueue();
                ResourceCache.enqueue("splash_bg.png");
                ResourceCache.enqueue("splash_logo.png");
                ResourceCache.loadQueued(true);
                if (ResourceCache.getImage("splash_bg.png") != null && ResourceCache.getImage("splash_logo.png") != null)
                {
                    splashBackground = new Sprite("splash_bg.png", 1, 1);
                    splashLogo = new Sprite("splash_logo.png", 1, 1);
                }

                markDirty();
                return;
            }

            ResourceCache.loadTime = System.currentTimeMillis();
            setState(STATE_LOADING);
            return;
        }
        else if (super.state == STATE_LOADING)
        {
            if (Keys.exitPressed)
            {
                Keys.reset();
                Midlet.exit();
            }

            if (super.firstFrame)
            {
                ResourceCache.clearQueue();
                ResourceCache.enqueue(gameState.pet.getImageFile());
                if (gameState.pet.partnerId >= 0)
                {
                    ResourceCache.enqueue(gameState.partner.getImageFile());
                }

                ResourceCache.enqueue(ScreenConfig.highRes ? Texts.hiResPack : Texts.loResPack);
                ResourceCache.enqueue("splash_bg.png");
                ResourceCache.enqueue("splash_logo.png");
            }

            loadProgress = ResourceCache.loadStep(true);
            if (loadProgress == 100)
            {
                setState(STATE_LANG_INIT);
            }

            markDirty();
            return;
        }
        else if (super.state == STATE_LANG_INIT)
        {
            if (Keys.exitPressed)
            {
                Keys.reset();
                Midlet.exit();
            }

            try
            {
                ResourceCache.loadLanguage();
            }
            catch (IOException ex)
            {
                throw new RuntimeException("Can't init language: " + ScreenConfig.languages[ScreenConfig.language]);
            }

            setState(STATE_BUILD_SCREEN);
            return;
        }
        else if (super.state == STATE_BUILD_SCREEN)
        {
            ResourceCache.guiSprites = new Sprite[2];
            ResourceCache.guiSprites[theme] = new Sprite("ingame_gui.bin");

            // Forms are at most 200x280, centred above the soft key bar
            int marginX = 16;
            int formWidth = super.width - 32;
            if (formWidth > 200)
            {
                formWidth = 200;
                marginX = super.width - 200 >> 1;
            }

            int formX = super.x + marginX;
            int marginY = 16;
            int formHeight = super.height - SoftBar.height(theme) - 32;
            if (formHeight > 280)
            {
                formHeight = 280;
                marginY = super.height - SoftBar.height(theme) - 280 >> 1;
            }

            int formY = super.y + marginY;
            ResourceCache.ratingScreen.applyState();
            gameState.applyState();
            gameBoard.setBounds(formX, formY, formWidth, formHeight);
            ResourceCache.renderer.setBounds(formX, formY, formWidth, formHeight);
            buildMainMenu();

            settingsForm = new FormScreen(this, ResourceCache.font, Texts.settings, formX, formY, formWidth, formHeight, theme);
            settingsForm.setBack(Texts.back, CMD_BACK);
            soundToggle = ChoiceItem.create(settingsForm, Texts.sound, new int[]{Texts.on, Texts.off}, ScreenConfig.soundOn ? 0 : 1, CMD_SOUND);
            musicToggle = ChoiceItem.create(settingsForm, Texts.music, new int[]{Texts.on, Texts.off}, ScreenConfig.musicOn ? 0 : 1, CMD_MUSIC);
            vibrationToggle = ChoiceItem.create(settingsForm, Texts.vibration, new int[]{Texts.on, Texts.off}, ScreenConfig.vibrationOn ? 0 : 1, CMD_VIBRATION);
            backlightToggle = ChoiceItem.create(settingsForm, Texts.backlight, new int[]{Texts.on, Texts.off}, ScreenConfig.backlightOn ? 0 : 1, CMD_BACKLIGHT);
            languageToggle = ChoiceItem.createText(settingsForm, new WrappedText(Texts.language, ResourceCache.font).toString(), ScreenConfig.languages, ScreenConfig.language, CMD_LANGUAGE);
            startModeToggle = ChoiceItem.create(settingsForm, ResourceCache.baseIndex + 270, new int[]{ResourceCache.baseIndex + 271, ResourceCache.baseIndex + 272}, ScreenConfig.startInMenu ? 0 : 1, CMD_START_MODE);
            ButtonItem.add(settingsForm, ResourceCache.baseIndex + 61, CMD_START_GAME);

            helpPanel = new FormScreen(this, ResourceCache.font, Texts.help, formX, formY, formWidth, formHeight, theme);
            helpPanel.setBack(Texts.back, CMD_BACK);
            TextItem.addFormatted(helpPanel, Texts.helpText, RatingScreen.helpData, 0);

            creditsPanel = new FormScreen(this, ResourceCache.font, Texts.creditsTitle, formX, formY, formWidth, formHeight, theme);
            creditsPanel.setBack(Texts.back, CMD_INFO);
            TextItem.add(creditsPanel, Texts.creditsText, 0);

            rulesPanel = new FormScreen(this, ResourceCache.font, Texts.rulesTitle, formX, formY, formWidth, formHeight, theme);
            rulesPanel.setAction(Texts.bonusLink, CMD_BONUS);
            rulesPanel.setBack(Texts.back, CMD_INFO);
            TextItem.add(rulesPanel, Texts.rulesText, 0);

            aboutPanel = new FormScreen(this, ResourceCache.font, Texts.aboutTitle, formX, formY, formWidth, formHeight, theme);
            aboutPanel.setBack(Texts.back, CMD_INFO);
            WrappedText aboutText = new WrappedText(Texts.aboutText, ResourceCache.font);
            aboutText.format(versionText + " ^");
            aboutText.append(ResourceCache.texts[Texts.aboutSuffix]);
            TextItem.addText(aboutPanel, aboutText.toString(), 0);

            infoMenu = new MenuScreen(this, ResourceCache.font, super.x, super.y, super.width, super.height, theme);
            infoMenu.setBack(Texts.back, CMD_BACK);
            infoMenu.addItem(Texts.creditsTitle, CMD_CREDITS);
            infoMenu.addItem(Texts.rulesTitle, CMD_RULES);
            infoMenu.addItem(Texts.contacts, CMD_BOARD);
            infoMenu.addItem(Texts.aboutTitle, CMD_ABOUT);

            ResourceCache.loadTime = System.currentTimeMillis() - ResourceCache.loadTime;
            setState(STATE_INTRO);
            return;
        }
        else if (super.state == STATE_INTRO)
        {
            if (super.firstFrame)
            {
                loadingText = new WrappedText(Texts.pressAnyKey, ResourceCache.font);
                loadingText.setWidth(ScreenConfig.scrWidth);
            }

            if (Keys.anyKeyPressed || Keys.pointerState == 2)
            {
                Keys.pointerState = 0;
                Keys.reset();
                mainMenu.showDialog((byte)0, Texts.soundQuestion, Texts.yes, CMD_ENABLE_ALL, Texts.no, CMD_DISABLE_ALL);
                if (!ScreenConfig.startInMenu && gameStarted)
                {
                    commandAction(null, CMD_RESUME);
                }
                else
                {
                    setState(STATE_MAIN_MENU);
                }

                // Keep only the game graphics loaded
                ResourceCache.clearQueue();
                ResourceCache.enqueue(gameState.pet.getImageFile());
                if (gameState.pet.partnerId >= 0)
                {
                    ResourceCache.enqueue(gameState.partner.getImageFile());
                }

                ResourceCache.enqueue(ScreenConfig.highRes ? Texts.hiResPack : Texts.loResPack);
                ResourceCache.loadQueued(true);
                splashBackground = null;
                splashLogo = null;
            }

            markDirty();
            return;
        }
        else if (super.state == STATE_MAIN_MENU)
        {
            if (super.firstFrame && !SoundPlayer.isPlaying())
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
            ResourceCache.ratingScreen.tick();
            if (ResourceCache.ratingScreen.isDirty())
            {
                markDirty();
            }

            if (ResourceCache.ratingScreen.visible)
            {
                setState(super.previousState);
                return;
            }
        }
        else if (super.state == STATE_SETTINGS)
        {
            if (super.firstFrame)
            {
                soundToggle.setSelected(ScreenConfig.soundOn ? 0 : 1);
                musicToggle.setSelected(ScreenConfig.musicOn ? 0 : 1);
                vibrationToggle.setSelected(ScreenConfig.vibrationOn ? 0 : 1);
                backlightToggle.setSelected(ScreenConfig.backlightOn ? 0 : 1);
                languageToggle.setSelected(ScreenConfig.language);
                startModeToggle.setSelected(ScreenConfig.startInMenu ? 0 : 1);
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
        else if (super.state == STATE_BOARD)
        {
            gameBoard.tick();
            if (gameBoard.isDirty())
            {
                markDirty();
            }

            if (gameBoard.visible)
            {
                setState(super.previousState);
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
            gameState.tick();
            if (gameState.isDirty())
            {
                markDirty();
            }

            if (gameState.visible)
            {
                setState(STATE_MAIN_MENU);
                return;
            }
        }
        else if (super.state == STATE_ERROR)
        {
            errorPanel.update();
            markDirty();
            // Key '0' leaves the application
            if (Keys.anyKeyPressed && Keys.lastKey == 48)
            {
                Midlet.exit();
            }
        }
    }

    /**
     * Builds the main menu for the current game state.
     */
    private void buildMainMenu()
    {
        mainMenu = new MenuScreen(this, ResourceCache.font, super.x, super.y, super.width, super.height, theme);
        mainMenu.setBack(Texts.exit, CMD_EXIT);
        if (gameStarted)
        {
            mainMenu.addItem(Texts.resume, CMD_RESUME);
        }
        else
        {
            mainMenu.addItem(ResourceCache.baseIndex + 61, CMD_START_GAME);
        }

        mainMenu.addItem(Texts.news, CMD_NEWS);
        mainMenu.addItem(Texts.rating, CMD_RATING);
        mainMenu.addItem(Texts.settings, CMD_SETTINGS);
        mainMenu.addItem(Texts.help, CMD_HELP);
        if (providerCode != null && !providerCode.trim().equals("0"))
        {
            mainMenu.addItem(Texts.moreGames, CMD_OPEN_URL);
        }

        mainMenu.addItem(Texts.info, CMD_INFO);
        mainMenu.addItem(Texts.exit, CMD_EXIT);
    }

    /**
     * Handles menu commands from all submenus.
     */
    protected final void commandAction(Object source, int command)
    {
        if (command == CMD_EXIT)
        {
            mainMenu.showDialog((byte)0, Texts.exitQuestion, Texts.yes, CMD_QUIT, Texts.no, CMD_BACK);
            return;
        }

        if (command == CMD_RESUME)
        {
            super.transitionTo(STATE_GAME);
            if (ScreenConfig.musicOn)
            {
                ResourceCache.soundBank.stop();
            }

            gameState.resume();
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
                mainMenu.showDialog((byte)0, Texts.restartQuestion, Texts.yes, CMD_RESTART, Texts.no, CMD_BACK);
                return;
            }

            if (super.state == STATE_SETTINGS)
            {
                settingsForm.showDialog((byte)0, Texts.restartQuestion, Texts.yes, CMD_RESTART, Texts.no, CMD_SETTINGS);
                return;
            }
        }
        else if (command == CMD_NEWS)
        {
            ResourceCache.renderer.applyState();
        }
        else if (command == CMD_RATING)
        {
            if (ResourceCache.ratingFresh)
            {
                ResourceCache.ratingScreen.reset();
                ResourceCache.ratingFresh = false;
            }
            else
            {
                ResourceCache.ratingScreen.refresh();
            }

            setState(STATE_RATING);
        }
        else if (command == CMD_SETTINGS)
        {
            setState(STATE_SETTINGS);
        }
        else if (command == CMD_HELP)
        {
            setState(STATE_HELP);
        }
        else if (command == CMD_OPEN_URL)
        {
            setState(STATE_MAIN_MENU);
            if (Midlet.openUrl(providerCode))
            {
                Midlet.exit();
                return;
            }

            markDirty();
        }
        else if (command == CMD_INFO)
        {
            setState(STATE_INFO);
        }
        else if (command == CMD_BACK)
        {
            setState(STATE_MAIN_MENU);
            saveSettings();
        }
        else if (command == CMD_SOUND)
        {
            if ((ScreenConfig.soundOn = soundToggle.selected == 0) && !SoundPlayer.loaded)
            {
                ResourceCache.soundBank.loadSounds(Texts.soundFiles, ScreenConfig.soundMime, ScreenConfig.soundFiles, ScreenConfig.soundChannels, ScreenConfig.soundLoops);
            }
        }
        else if (command == CMD_MUSIC)
        {
            if (ScreenConfig.musicOn = musicToggle.selected == 0)
            {
                if (!SoundPlayer.loaded)
                {
                    ResourceCache.soundBank.loadSounds(Texts.soundFiles, ScreenConfig.soundMime, ScreenConfig.soundFiles, ScreenConfig.soundChannels, ScreenConfig.soundLoops);
                }

                if (ScreenConfig.soundOn)
                {
                    ResourceCache.soundBank.stop();
                }

                if (ScreenConfig.musicOn)
                {
                    ResourceCache.soundBank.play(17, -1);
                }
            }
            else if (ResourceCache.soundBank != null)
            {
                ResourceCache.soundBank.stop();
            }
        }
        else if (command == CMD_VIBRATION)
        {
            if (ScreenConfig.vibrationOn = vibrationToggle.selected == 0)
            {
                Midlet.vibrate(500);
            }
        }
        else if (command == CMD_BACKLIGHT)
        {
            if (ScreenConfig.backlightOn = backlightToggle.selected == 0)
            {
                Midlet.flashBacklight(500);
            }
        }
        else if (command == CMD_LANGUAGE)
        {
            ScreenConfig.language = (byte)languageToggle.selected;
        }
        else if (command == CMD_START_MODE)
        {
            ScreenConfig.startInMenu = startModeToggle.selected == 0;
            if (ScreenConfig.backlightOn)
            {
                Midlet.flashBacklight(500);
            }
        }
        else if (command == CMD_CREDITS)
        {
            setState(STATE_CREDITS);
        }
        else if (command == CMD_RULES)
        {
            setState(STATE_RULES);
        }
        else if (command == CMD_BONUS)
        {
            setState(STATE_INFO);
            if (Midlet.openUrl("http://wap.games-portal.example/bonuses/"))
            {
                Midlet.exit();
                return;
            }

            markDirty();
        }
        else if (command == CMD_BOARD)
        {
            gameBoard.applyState();
            setState(STATE_BOARD);
        }
        else if (command == CMD_ABOUT)
        {
            setState(STATE_ABOUT);
        }
        else if (command == CMD_QUIT)
        {
            Midlet.exit();
        }
        else if (command == CMD_RESTART)
        {
            startNewGame();
        }
        else if (command == CMD_ENABLE_ALL)
        {
            ScreenConfig.soundOn = true;
            ScreenConfig.musicOn = true;
            ResourceCache.soundBank.loadSounds(Texts.soundFiles, ScreenConfig.soundMime, ScreenConfig.soundFiles, ScreenConfig.soundChannels, ScreenConfig.soundLoops);
            if (ScreenConfig.musicOn)
            {
                ResourceCache.soundBank.play(17, -1);
            }

            setState(STATE_MAIN_MENU);
        }
        else if (command == CMD_DISABLE_ALL)
        {
            ScreenConfig.soundOn = false;
            ScreenConfig.musicOn = false;
            setState(STATE_MAIN_MENU);
        }
    }

    /**
     * Writes settings, rating and game to the record store.
     */
    public final void saveSettings()
    {
        try
        {
            ResourceCache.ratingScreen.save(false);
        }
        catch (Exception ex)
        {
        }

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(new EncryptingOutputStream(byteStream, ScreenConfig.storageKey));
        RecordStore store = null;
        try
        {
            SaveData.save(dataStream);
            ResourceCache.renderer.save(dataStream);
            dataStream.writeByte(0);
            dataStream.writeLong(ResourceCache.now);
            dataStream.writeByte(ScreenConfig.language);
            dataStream.writeBoolean(gameStarted);
            dataStream.writeBoolean(ScreenConfig.soundOn);
            dataStream.writeBoolean(ScreenConfig.musicOn);
            dataStream.writeBoolean(ScreenConfig.vibrationOn);
            dataStream.writeBoolean(ScreenConfig.backlightOn);
            dataStream.writeBoolean(ScreenConfig.startInMenu);
            dataStream.writeInt(bestScore);
            gameState.save(dataStream);
            byte[] data = byteStream.toByteArray();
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
        if (SoundPlayer.loaded)
        {
            ResourceCache.soundBank.stop();
        }
    }

    public final void onShow()
    {
        if (super.state != STATE_GAME && ScreenConfig.musicOn)
        {
            ResourceCache.soundBank.play(17, -1);
        }

        markDirty();
    }

    public final void onHide()
    {
        saveSettings();
        ResourceCache.release();
    }

    /**
     * Render current frame.
     */
    protected final void draw(Graphics graphics)
    {
        if (super.state == STATE_LOGO)
        {
            if (logoSprite != null)
            {
                graphics.setClip(0, 0, ScreenConfig.scrWidth, ScreenConfig.scrHeight);
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, ScreenConfig.scrWidth, ScreenConfig.scrHeight);
                logoSprite.draw(graphics);
            }
        }
        else if (super.state == STATE_FLAG_SELECT)
        {
            graphics.setClip(0, 0, ScreenConfig.scrWidth, ScreenConfig.scrHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenConfig.scrWidth, ScreenConfig.scrHeight);
            for (int i = 0; i < flagSprites.length; i++)
            {
                flagSprites[i].draw(graphics);
                flagTexts[i].drawInBox(graphics, flagSprites[i].x, flagSprites[i].y + flagHeight, 0, 0, 0);
                if (selectedFlag == i)
                {
                    // Corner brackets around the selected flag
                    graphics.setColor(16775493);
                    int cornerWidth = flagWidth / 3;
                    int cornerHeight = flagHeight / 3;
                    graphics.fillRect(flagSprites[i].x - 5, flagSprites[i].y - 5, cornerWidth, 3);
                    graphics.fillRect(flagSprites[i].x - 5, flagSprites[i].y - 5, 3, cornerHeight);
                    graphics.fillRect(flagSprites[i].x + flagWidth - cornerWidth + 5, flagSprites[i].y - 5, cornerWidth, 3);
                    graphics.fillRect(flagSprites[i].x + flagWidth + 2, flagSprites[i].y - 5, 3, cornerHeight);
                    graphics.fillRect(flagSprites[i].x - 5, flagSprites[i].y + flagHeight + 2, cornerWidth, 3);
                    graphics.fillRect(flagSprites[i].x - 5, flagSprites[i].y + flagHeight - cornerHeight + 5, 3, cornerHeight);
                    graphics.fillRect(flagSprites[i].x + flagWidth - cornerWidth + 5, flagSprites[i].y + flagHeight + 2, cornerWidth, 3);
                    graphics.fillRect(flagSprites[i].x + flagWidth + 2, flagSprites[i].y + flagHeight - cornerHeight + 5, 3, cornerHeight);
                }
            }
        }
        else if (super.state == STATE_SPLASH)
        {
            drawSplash(graphics);
        }
        else if (super.state == STATE_LOADING || super.state == STATE_LANG_INIT || super.state == STATE_BUILD_SCREEN)
        {
            graphics.setClip(0, 0, ScreenConfig.scrWidth, ScreenConfig.scrHeight);
            drawSplash(graphics);
            graphics.setColor(15227656);
            graphics.fillRect(0, ScreenConfig.scrHeight - 5, ScreenConfig.scrWidth * loadProgress / 100, 5);
        }
        else if (super.state == STATE_INTRO)
        {
            drawSplash(graphics);
            graphics.setColor(15227656);
            graphics.fillRect(0, ScreenConfig.scrHeight - 5, ScreenConfig.scrWidth * loadProgress / 100, 5);
            loadingText.draw(graphics, 0, ScreenConfig.scrHeight - 5 - loadingText.getHeight(), 0);
        }
        else if (super.state == STATE_MAIN_MENU)
        {
            mainMenu.paint(graphics);
        }
        else if (super.state == STATE_RATING)
        {
            drawBackground(graphics);
            ResourceCache.ratingScreen.paint(graphics);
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
        else if (super.state == STATE_BOARD)
        {
            drawBackground(graphics);
            gameBoard.paint(graphics);
        }
        else if (super.state == STATE_GAME)
        {
            gameState.paint(graphics);
        }
        else if (super.state == STATE_ERROR)
        {
            drawBackground(graphics);
            errorPanel.paint(graphics);
        }

        // An open notice screen is drawn over everything
        if (ResourceCache.renderer != null && ResourceCache.renderer.started && !ResourceCache.renderer.visible)
        {
            ResourceCache.renderer.draw(graphics);
        }
    }

    /**
     * Scrolling splash background with the logo and the pets on top.
     */
    private void drawSplash(Graphics graphics)
    {
        if (splashBackground != null && splashLogo != null)
        {
            int tileWidth = splashBackground.frameWidth(0);
            int offset = -(int)(ResourceCache.now % 1000L * tileWidth / 1000L);
            int tiles = (ScreenConfig.scrWidth + tileWidth) / tileWidth;
            if (tiles * tileWidth < ScreenConfig.scrWidth + tileWidth)
            {
                tiles++;
            }

            for (int i = 0; i < tiles; i++)
            {
                splashBackground.x = offset + i * tileWidth;
                splashBackground.draw(graphics);
            }

            int logoWidth = splashLogo.frameWidth(0);
            int logoHeight = splashLogo.frameHeight(0);
            splashLogo.x = ScreenConfig.scrWidth - logoWidth >> 1;
            splashLogo.y = ScreenConfig.scrHeight - logoHeight >> 1;
            splashLogo.draw(graphics);
            boolean hasPet = gameState.pet.sprite != null && gameState.pet.sprite.image != null;
            boolean hasPartner = gameState.partner != null && gameState.partner.sprite != null && gameState.partner.sprite.image != null;
            if (hasPet)
            {
                if (gameState.pet.sprite.animation != 9)
                {
                    gameState.pet.sprite.setAnimation(9, true);
                }

                if (hasPartner)
                {
                    gameState.pet.sprite.x = ScreenConfig.scrWidth / 3;
                }
                else
                {
                    gameState.pet.sprite.x = ScreenConfig.scrWidth / 2;
                }

                gameState.pet.sprite.y = splashLogo.y;
                gameState.pet.sprite.draw(graphics);
            }

            if (hasPartner)
            {
                if (gameState.partner.sprite.animation != 5)
                {
                    gameState.partner.sprite.setAnimation(5, true);
                }

                gameState.partner.sprite.x = ScreenConfig.scrWidth * 3 / 4;
                gameState.partner.sprite.y = splashLogo.y;
                gameState.partner.sprite.draw(graphics);
            }
        }
    }

    /**
     * Tiled header strip and plain fill below it.
     */
    private void drawBackground(Graphics graphics)
    {
        ResourceCache.guiSprites[theme].frame = 10;
        ResourceCache.guiSprites[theme].frameTime = 0;
        ResourceCache.guiSprites[theme].x = super.x;
        ResourceCache.guiSprites[theme].y = super.y;
        int tileWidth = ResourceCache.guiSprites[theme].frameWidth(10);
        int tiles = super.width / tileWidth + 1;
        for (int i = 0; i < tiles; i++)
        {
            ResourceCache.guiSprites[theme].x = super.x + tileWidth * i;
            ResourceCache.guiSprites[theme].draw(graphics);
        }

        graphics.setColor(Texts.bgColors[theme]);
        int stripHeight = ResourceCache.guiSprites[theme].frameHeight(10);
        graphics.fillRect(super.x, super.y + stripHeight, super.width, super.height - stripHeight);
    }

    /**
     * Shows the exception on a full-screen panel.
     */
    public final void handleError(Exception e)
    {
        e.printStackTrace();
        if (super.state != STATE_ERROR)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Game mode: " + super.state + '^');
            buffer.append("Exception: " + e.toString() + '^');
            buffer.append("Press [0] to exit");
            errorPanel = new FormScreen(this, ResourceCache.extraTexts, 0, 0, 0, ScreenConfig.scrWidth, ScreenConfig.scrHeight, theme);
            errorPanel.add(new TextBlock(errorPanel, new WrappedText(buffer.toString(), errorPanel.font), 10, 1));
            super.state = STATE_ERROR;
            super.firstFrame = true;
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
        byte part1 = (byte)(125 - (gameState.pet.stats.values[0] + gameState.pet.stats.values[1]) * 50 / 1000000);
        if (part1 < 0)
        {
            part1 = 0;
        }
        else if (part1 > 100)
        {
            part1 = 100;
        }

        byte part2 = (byte)(gameState.pet.stats.values[12] * 100 / 1000000);
        if (part2 < 0)
        {
            part2 = 0;
        }
        else if (part2 > 100)
        {
            part2 = 100;
        }

        byte part3 = (byte)(gameState.pet.stats.values[7] * (gameState.pet.stats.values[13] * 100 / 1000000) / 100);
        if (part3 < 0)
        {
            part3 = 0;
        }
        else if (part3 > 100)
        {
            part3 = 100;
        }

        byte part4 = (byte)(100 - (gameState.pet.stats.values[5] + gameState.pet.stats.values[14]) * 50 / 1000000);
        if (part4 < 0)
        {
            part4 = 0;
        }
        else if (part4 > 100)
        {
            part4 = 100;
        }

        long score = (part1 + part2 + (part3 << 1) + part4) * (1L + (ResourceCache.now - gameState.pet.birthTime) / 86400000L) + Achievements.points() / 5 + Achievements.points() / 5;
        if (bestScore < score)
        {
            bestScore = (int)score;
        }

        return (int)score;
    }

    public static void fillPanel(Graphics graphics, int margin)
    {
        graphics.setColor(170);
        int panelWidth = ScreenConfig.scrWidth - 16;
        int panelHeight = ScreenConfig.scrHeight - (margin << 1);
        graphics.fillRect(ScreenConfig.scrWidth - panelWidth >> 1, ScreenConfig.scrHeight - panelHeight >> 1, panelWidth, panelHeight);
    }

    /**
     * Draws the soft key labels; a tap on the bar presses the matching soft key.
     */
    public static void drawSoftKeys(Graphics graphics, int leftText, int rightText)
    {
        int barHeight = ResourceCache.guiSprites[0].frameHeight(21);
        int barTop = ScreenConfig.scrHeight - barHeight;
        if (leftText >= 0)
        {
            WrappedText text = ResourceCache.getText(leftText);
            text.draw(graphics, Metrics.insets[0], barTop + (barHeight - text.getHeight() >> 1), 1);
        }

        if (rightText >= 0)
        {
            WrappedText text = ResourceCache.getText(rightText);
            text.draw(graphics, ScreenConfig.scrWidth - text.getWidth(0) - Metrics.insets[0], barTop + (barHeight - text.getHeight() >> 1), 1);
        }

        if (ScreenConfig.hasPointer && Keys.pointerState == 2 && Keys.pointerY > barTop)
        {
            Keys.pointerState = 0;
            if (Keys.pointerX < ScreenConfig.scrWidth >> 1)
            {
                if (leftText >= 0)
                {
                    Keys.setKey(ScreenConfig.leftSoftKey, true);
                    return;
                }
            }
            else if (rightText >= 0)
            {
                Keys.setKey(ScreenConfig.rightSoftKey, true);
            }
        }
    }

}
