/*
 * Reads the game's startup settings into public static fields that the rest of the program reads
 * directly. load() parses config.ini through IniFile, turning each key into a flag, number or key
 * code, and keeps the field's default when a key is missing or not an integer. It then reads the
 * language list from localized.ini and splits it on ';' into localizations. It also copies a few
 * values into RatingScreen and MainCanvas and sets pointerEvents from the canvas. load() reads
 * Midlet.canvas, so the canvas must exist before it is called.
 */
package unnamed;

import phone.Midlet;

public final class Config
{

    public static boolean frameSkip = true;
    public static boolean trialMode = true;
    public static boolean createMapBufferFirst = false;
    public static boolean cutObject = false;
    public static int paletteNum = -1;
    public static boolean noFemale = false;
    public static boolean useStreamToCreateImage = true;
    public static boolean flagF = true;
    public static boolean testJvmFreeze = false;
    public static boolean useManualRepaintWait = false;
    public static boolean forceAlpha = false;
    private static boolean forceTouch = false;
    public static boolean useManyPlayers = false;
    public static boolean useResetPos = true;
    public static boolean enableStop = false;
    public static int threadPriority = -1;
    public static long stopWait = 1000L;
    public static boolean volumeControl = false;
    public static byte resKey = 97;
    public static boolean pointerEvents = true;
    public static boolean soundOn = false;
    public static boolean musicOn = false;
    public static boolean vibrationOn = true;
    public static boolean backlightOn = false;
    public static boolean startInMenu = true;
    public static byte languageIndex = -1;
    public static String[] localizations = {"en"};
    public static short scrWidth = 176;
    public static short scrHeight = 208;
    public static int softkey1Code = -6;
    public static int softkey11Code = 0;
    public static int softkey2Code = -7;
    public static int softkey22Code = 0;
    public static int softkey3Code = 0;
    public static int deleteKeyCode = -8;
    /**
     * Holds whichever ini file is currently being read. It is set to null after each file so the
     * parsed map can be collected.
     */
    private static IniFile parser = null;

    /**
     * Throws RuntimeException if localized.ini has no 'localized' key or that key is empty. All
     * other missing or bad values quietly fall back to defaults.
     */
    public static void load() {

        parser = IniFile.load("config.ini", '=');
        createMapBufferFirst = parser.getInt("create_map_buffer_first", 0) == 1;
        cutObject = parser.getInt("cut_object", 0) == 1;
        paletteNum = parser.getInt("palette_num", -1);
        noFemale = parser.getInt("no_female", 0) == 1;
        // The current field value is the default, and the cast keeps only the low 8 bits of what
        // the file gives.
        resKey = (byte) parser.getInt("res_key", resKey);
        useStreamToCreateImage = parser.getInt("use_stream_to_create_image", 1) == 1;
        testJvmFreeze = parser.getInt("test_jvm_freeze", 0) == 1;
        useManualRepaintWait = parser.getInt("use_manual_repaint_wait", 0) == 1;
        parser.getInt("fatal_err_on_jpg_load", 0);
        parser.getInt("redraw_splash", 0);
        forceAlpha = parser.getInt("force_alpha", 0) == 1;
        forceTouch = parser.getInt("force_touch", 0) == 1;
        useManyPlayers = parser.getInt("use_many_players", 0) == 1;
        useResetPos = parser.getInt("use_reset_pos", 1) == 1;
        enableStop = parser.getInt("enable_stop", 0) == 1;
        // Maps 1, 2 and 3 to the minimum, normal and maximum Java thread priorities. A missing key
        // or any other value gives -1.
        switch(parser.getInt("use_thread", -1)) {
        default:
            threadPriority = -1;
            break;

        case 1:
            threadPriority = Thread.MIN_PRIORITY;
            break;

        case 2:
            threadPriority = Thread.NORM_PRIORITY;
            break;

        case 3:
            threadPriority = Thread.MAX_PRIORITY;
            break;
        }
        // Read as an int and widened to long, so the file cannot give a wait above
        // Integer.MAX_VALUE.
        stopWait = parser.getInt("stop_wait", 1000);
        volumeControl = parser.getInt("volume_control", 0) == 1;
        softkey1Code = parser.getInt("softkey1", -6);
        softkey11Code = parser.getInt("softkey11", 0);
        softkey2Code = parser.getInt("softkey2", -7);
        softkey22Code = parser.getInt("softkey22", 0);
        softkey3Code = parser.getInt("softkey3", 0);
        deleteKeyCode = parser.getInt("deletekey", -8);
        RatingScreen.seriesId = parser.getInt("series_id", 0);
        RatingScreen.avatarsId = parser.getInt("avatars_id", 100);
        if(parser.getString("rating_url") != null) {
            RatingScreen.ratingUrl = parser.getString("rating_url");
        }
        // The cast to short keeps only the low 16 bits, so values above 32767 wrap.
        scrWidth = (short) parser.getInt("scr_width", scrWidth);
        scrHeight = (short) parser.getInt("scr_height", scrHeight);
        parser = null;
        System.gc();
        parser = IniFile.load("localized.ini", '=');
        String localizedValues = parser.getString("localized");
        if(localizedValues == null) {
            throw new RuntimeException("Can't get parameter 'localized' from config.ini");
        }

        // Starts at one because n separators give n+1 entries. For example, "en;de;fr" has two
        // ';', so this ends at 3.
        int localizationsNum = 1;
        String localizedList[];
        if(localizedValues.length() == 0) {
            localizedList = null;
        } else {
            for(int i = 0; i < localizedValues.length(); i++) {
                if(localizedValues.charAt(i) == ';') {
                    localizationsNum++;
                }
            }

            String localized[] = new String[localizationsNum];
            // Peels entries off from the end. For "en;de;fr" the loop stores "fr" at 2 and "de" at
            // 1, and leaves "en" for slot 0 below. Empty entries such as those in "en;;fr" are
            // kept as empty strings.
            while(--localizationsNum > 0) {
                localized[localizationsNum] = localizedValues.substring(localizedValues.lastIndexOf(';') + 1);
                localizedValues = localizedValues.substring(0, localizedValues.lastIndexOf(';'));
            }
            localized[0] = localizedValues;
            localizedList = localized;
        }

        localizations = localizedList;
        if(localizations == null) {
            throw new RuntimeException("Parameter 'localized' from config.ini is empty");
        } else {
            parser = null;
            System.gc();
            if(forceAlpha) {
                MainCanvas.useRgbBuffer = true;
            }

            // Touch input is enabled if the canvas reports pointer or drag events, or if
            // force_touch forces it on.
            pointerEvents = Midlet.canvas.hasPointerEvents() || Midlet.canvas.hasPointerMotionEvents() || forceTouch;
            return;
        }

    }
}
