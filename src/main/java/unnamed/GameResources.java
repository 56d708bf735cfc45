/*
 * Holds the game's fixed lookup data as public static tables: sound names, two-entry color pairs,
 * per-cat fill and inner colors, a pair of text-id tables, four tile-geometry tables and a
 * file-name table keyed by small integer item ids, plus several file-name lists. The MultiTypeMap
 * tables are filled either by chained put calls in their field initializers or by the static
 * block. The file-name lists are then built by reading fileNameTable back with getObjectValue.
 * Java runs static initializers in textual order, so the static block must stay above those
 * arrays; moved below them, every getObjectValue read would run before any file name had been put.
 */
package unnamed;

/**
 * Declared final, so it cannot be subclassed, and every member is static, so callers reach each
 * table through the class name without creating an instance.
 */
public final class GameResources {
    /**
     * Twenty-two sound names, indexed 0 to 21 by the inline comments, so a sound is chosen by
     * array index; inserting or reordering an entry shifts the index of every later name and
     * changes which sound an existing index picks. None of the names carries a file extension.
     */
    public static final String[] soundNames = {
        /* 0 */ "cat_drop",
        /* 1 */ "cat_eat",
        /* 2 */ "cat_itch",
        /* 3 */ "cat_jump",
        /* 4 */ "cat_run",
        /* 5 */ "cat_slip",
        /* 6 */ "coct_bonus",
        /* 7 */ "coct_boom",
        /* 8 */ "coct_shoot",
        /* 9 */ "dance_music",
        /* 10 */ "jeep",
        /* 11 */ "kitten_myaw",
        /* 12 */ "kitty_eat",
        /* 13 */ "kitty_lick",
        /* 14 */ "mau_extra",
        /* 15 */ "mau_female",
        /* 16 */ "mau_male",
        /* 17 */ "menu_music",
        /* 18 */ "mg_lost",
        /* 19 */ "mg_win",
        /* 20 */ "puzzle_m3",
        /* 21 */ "toy_crash",
    };
    
    /**
     * Like every color table in this class it has exactly two entries, so index 0 or 1 selects
     * one. The first value is the only color value in these tables with a nonzero top byte, 0x60;
     * the second value is zero in every bit.
     */
    public static final int[] fadeColors = {
        0x60000000,
        0x00000000,
    };
    /**
     * Holds the same two values as dayPalette, and its second entry also matches the second entry
     * of scrollTrackColors. Each array initializer creates its own array, so changing an element
     * here leaves those tables as they were.
     */
    public static final int[] panelFillColors = {
        0x256DB5,
        0x2B5D9B,
    };
    /**
     * Index 0 is zero and index 1 is 0x2B5D9B, the same value found at index 1 of panelFillColors
     * and dayPalette.
     */
    public static final int[] scrollTrackColors = {
        0x000000,
        0x2B5D9B,
    };
    /**
     * Same pair as panelFillColors, 0x256DB5 then 0x2B5D9B; editing one of the two tables does not
     * carry over to the other.
     */
    public static final int[] dayPalette = {
        0x256DB5,
        0x2B5D9B,
    };
    /**
     * Both values are distinct from every other two-entry table here.
     */
    public static final int[] backgroundColors = {
        0x1184C6,
        0x1B3D64,
    };
    /**
     * The first entry repeats 0x256DB5 from panelFillColors and dayPalette; the second, 0x80CBE6,
     * appears nowhere else in this class.
     */
    public static final int[] scrollListFillColors = {
        0x256DB5,
        0x80CBE6,
    };
    /**
     * Both entries are zero, so whichever of the two indexes is used the value is the same.
     */
    public static final int[] blackPalette = {
        0x000000,
        0x000000,
    };
    /**
     * Both entries are 0xFFFFFF, so index 0 and index 1 give the same value.
     */
    public static final int[] frameLineColors = {
        0xFFFFFF,
        0xFFFFFF,
    };
    /**
     * A two-entry pair with values used by no other table here.
     */
    public static final int[] listFillColors = {
        0x1E2B57,
        0x1A3E6A,
    };
    /**
     * As with the other pairs, index 0 and index 1 are the only valid indexes.
     */
    public static final int[] listBorderColors = {
        0x51254D,
        0x809DC1,
    };
    /**
     * Unlike every other field in this class it is not final, so code elsewhere may assign a
     * different string at run time. It holds a full web address whose query string carries a name
     * parameter.
     */
    public static String surveyUrl = "http://survey.example/survey/public/survey.php?name=mewsim";
    /**
     * Maps 43 item ids to text ids through chained putIntValue calls; each call returns the map
     * the next call works on, and whatever the last call returns is what the field holds. Keys
     * stay below 100 while values reach 235, more than the 127 a Java byte can hold. Every key
     * here also appears in descriptionTextIds with a value exactly one higher: id 1 gives 152 here
     * and 153 there, and id 90 gives 51 here and 52 there.
     */
    public static final MultiTypeMap nameTextIds = new MultiTypeMap(
        MultiTypeMap.BYTE,
        MultiTypeMap.SHORT,
        20)
        .putIntValue(1, 152)
        .putIntValue(2, 154)
        .putIntValue(3, 156)
        .putIntValue(4, 158)
        .putIntValue(5, 160)
        .putIntValue(6, 162)
        .putIntValue(7, 164)
        .putIntValue(10, 166)
        .putIntValue(11, 168)
        .putIntValue(12, 170)
        .putIntValue(30, 172)
        .putIntValue(31, 174)
        .putIntValue(20, 176)
        .putIntValue(21, 178)
        .putIntValue(22, 180)
        .putIntValue(23, 182)
        .putIntValue(40, 184)
        .putIntValue(42, 188)
        .putIntValue(44, 192)
        .putIntValue(45, 194)
        .putIntValue(46, 196)
        .putIntValue(49, 202)
        .putIntValue(53, 210)
        .putIntValue(70, 212)
        .putIntValue(71, 214)
        .putIntValue(72, 216)
        .putIntValue(73, 218)
        .putIntValue(74, 220)
        .putIntValue(75, 222)
        .putIntValue(76, 224)
        .putIntValue(61, 230)
        .putIntValue(62, 232)
        .putIntValue(63, 234)
        .putIntValue(54, 198)
        .putIntValue(55, 200)
        .putIntValue(56, 204)
        .putIntValue(66, 206)
        .putIntValue(67, 208)
        .putIntValue(90, 51)
        .putIntValue(91, 53)
        .putIntValue(92, 55)
        .putIntValue(93, 57)
        .putIntValue(94, 59);
    /**
     * Mirrors nameTextIds key for key, in the same insertion order, with each value one more than
     * the matching name value, so an id added to one table needs its n and n + 1 pair in the
     * other. For example id 53 maps to 211 here and 210 in the names table, while ids 90 to 94 use
     * the lower range 52 to 60.
     */
    public static final MultiTypeMap descriptionTextIds = new MultiTypeMap(
        MultiTypeMap.BYTE,
        MultiTypeMap.SHORT,
        20)
        .putIntValue(1, 153)
        .putIntValue(2, 155)
        .putIntValue(3, 157)
        .putIntValue(4, 159)
        .putIntValue(5, 161)
        .putIntValue(6, 163)
        .putIntValue(7, 165)
        .putIntValue(10, 167)
        .putIntValue(11, 169)
        .putIntValue(12, 171)
        .putIntValue(30, 173)
        .putIntValue(31, 175)
        .putIntValue(20, 177)
        .putIntValue(21, 179)
        .putIntValue(22, 181)
        .putIntValue(23, 183)
        .putIntValue(40, 185)
        .putIntValue(42, 189)
        .putIntValue(44, 193)
        .putIntValue(45, 195)
        .putIntValue(46, 197)
        .putIntValue(49, 203)
        .putIntValue(53, 211)
        .putIntValue(70, 213)
        .putIntValue(71, 215)
        .putIntValue(72, 217)
        .putIntValue(73, 219)
        .putIntValue(74, 221)
        .putIntValue(75, 223)
        .putIntValue(76, 225)
        .putIntValue(61, 231)
        .putIntValue(62, 233)
        .putIntValue(63, 235)
        .putIntValue(54, 199)
        .putIntValue(55, 201)
        .putIntValue(56, 205)
        .putIntValue(66, 207)
        .putIntValue(67, 209)
        .putIntValue(90, 52)
        .putIntValue(91, 54)
        .putIntValue(92, 56)
        .putIntValue(93, 58)
        .putIntValue(94, 60);
    /**
     * Fifteen entries, the same count as catInnerColors, so a single index from 0 to 14 picks a
     * fill color and an inner color together; growing only one of the two arrays would leave the
     * other without an entry at the new last index.
     */
    public static final int[] catFillColors = {
        0xFEA920,
        0xD8B6AB,
        0x5C6C7B,
        0x39628D,
        0x2B4F8E,
        0xFE5978,
        0xFE5020,
        0xFF79DE,
        0xD7F3F3,
        0xFFFFD5,
        0x06B7FF,
        0x00CEEA,
        0x5AEB32,
        0xE9FE19,
        0xF8FE2C,
    };
    /**
     * Paired by index with catFillColors: index 0 gives fill 0xFEA920 with inner 0xD7211D, and
     * index 14 gives fill 0xF8FE2C with inner 0x1DD3D7.
     */
    public static final int[] catInnerColors = {
        0xD7211D,
        0xB73131,
        0xFF0AFE,
        0xF7E124,
        0x00A1FF,
        0xB50403,
        0x1DB3D7,
        0xE42687,
        0xFFA0FF,
        0x13CBDD,
        0xABF7F8,
        0x434FB1,
        0xF67100,
        0x7A0CC9,
        0x1DD3D7,
    };
    /**
     * Created empty here; its entries, like those of the three geometry tables below it, are put
     * by the static block, so a read made during class initialization before that block runs
     * happens before any entry exists.
     */
    public static final MultiTypeMap defaultTileX = new MultiTypeMap(
        MultiTypeMap.BYTE,
        MultiTypeMap.BYTE,
        50);
    /**
     * Filled by the static block with the same item-id keys as defaultTileX, one value per id.
     */
    public static final MultiTypeMap defaultTileY = new MultiTypeMap(
        MultiTypeMap.BYTE,
        MultiTypeMap.BYTE,
        50);
    /**
     * Receives a width for every id that has a default x and y, and also for ids 0, 17, 55, 29,
     * 50, 47, 48 and 36, which get a size but no position.
     */
    public static final MultiTypeMap widthInTiles = new MultiTypeMap(
        MultiTypeMap.BYTE,
        MultiTypeMap.BYTE,
        50);
    /**
     * Keyed exactly as widthInTiles: each id given a width in the static block also gets a height.
     */
    public static final MultiTypeMap heightInTiles = new MultiTypeMap(
        MultiTypeMap.BYTE,
        MultiTypeMap.BYTE,
        50);
    /**
     * Maps item ids to file-name strings through putObjectValue in the static block. Several ids
     * share one name: 3, 4, 17 and 20 all name the same chest file. The file lists below read
     * these strings back with getObjectValue and a String cast.
     */
    public static final MultiTypeMap fileNameTable = new MultiTypeMap(
        MultiTypeMap.BYTE,
        MultiTypeMap.OBJECT,
        50);
    static {
        // Each positioned item id gets four puts, one per geometry table, under the same key. Id 3
        // gets x 21, y 11, width 4 and height 5, so x plus width is 25 and y plus height is 16.
        // The groups follow no id order, so finding an id means searching for its key rather than
        // counting groups.
        defaultTileX.putIntValue(3, 21);
        defaultTileY.putIntValue(3, 11);
        widthInTiles.putIntValue(3, 4);
        heightInTiles.putIntValue(3, 5);
        // Id 1 has the largest width of any id, 8, with height 5. Id 15 further down shares its
        // file name but is 7 by 5 at x 25, so the two ids differ in size as well as position.
        defaultTileX.putIntValue(1, 1);
        defaultTileY.putIntValue(1, 11);
        widthInTiles.putIntValue(1, 8);
        heightInTiles.putIntValue(1, 5);
        // Ids 5 and 6 both map to the table file and both get width 6 and height 4 at y 11; only x
        // differs, 9 here against 33 for id 6.
        defaultTileX.putIntValue(5, 9);
        defaultTileY.putIntValue(5, 11);
        widthInTiles.putIntValue(5, 6);
        heightInTiles.putIntValue(5, 4);
        // Id 10 occupies 2 by 2 at x 33, y 8, so x plus width is 35 and y plus height is 10.
        defaultTileX.putIntValue(10, 33);
        defaultTileY.putIntValue(10, 8);
        widthInTiles.putIntValue(10, 2);
        heightInTiles.putIntValue(10, 2);
        // Id 35 shares x 21 with id 3 but has y 2; with height 2, y plus height is 4, still below
        // id 3's y of 11.
        defaultTileX.putIntValue(35, 21);
        defaultTileY.putIntValue(35, 2);
        widthInTiles.putIntValue(35, 2);
        heightInTiles.putIntValue(35, 2);
        // Id 15 reuses id 1's file name but gets its own geometry: x 25, y 11, 7 wide, 5 high.
        defaultTileX.putIntValue(15, 25);
        defaultTileY.putIntValue(15, 11);
        widthInTiles.putIntValue(15, 7);
        heightInTiles.putIntValue(15, 5);
        defaultTileX.putIntValue(11, 26);
        defaultTileY.putIntValue(11, 4);
        widthInTiles.putIntValue(11, 2);
        heightInTiles.putIntValue(11, 2);
        // Id 40 is 1 by 1 at x 26, y 2. Id 64 maps to the same sticker file name but sits at x 47,
        // y 9, with the same 1 by 1 size.
        defaultTileX.putIntValue(40, 26);
        defaultTileY.putIntValue(40, 2);
        widthInTiles.putIntValue(40, 1);
        heightInTiles.putIntValue(40, 1);
        // Same 6 by 4 size and the same file name as id 5; x is 33 here against 9 there.
        defaultTileX.putIntValue(6, 33);
        defaultTileY.putIntValue(6, 11);
        widthInTiles.putIntValue(6, 6);
        heightInTiles.putIntValue(6, 4);
        // Id 13 has x 58, y 3 and a 4 by 3 size; it appears in allResourceFiles but not in
        // cacheFiles.
        defaultTileX.putIntValue(13, 58);
        defaultTileY.putIntValue(13, 3);
        widthInTiles.putIntValue(13, 4);
        heightInTiles.putIntValue(13, 3);
        defaultTileX.putIntValue(19, 46);
        defaultTileY.putIntValue(19, 11);
        widthInTiles.putIntValue(19, 4);
        heightInTiles.putIntValue(19, 8);
        // Id 56 repeats all four of id 19's values, 46, 11, 4 and 8, and both ids map to the same
        // fridge file name, so the two ids give identical geometry and file.
        defaultTileX.putIntValue(56, 46);
        defaultTileY.putIntValue(56, 11);
        widthInTiles.putIntValue(56, 4);
        heightInTiles.putIntValue(56, 8);
        // Id 49 is 1 by 1 at x 49, y 7, the one id whose key equals its x.
        defaultTileX.putIntValue(49, 49);
        defaultTileY.putIntValue(49, 7);
        widthInTiles.putIntValue(49, 1);
        heightInTiles.putIntValue(49, 1);
        defaultTileX.putIntValue(33, 47);
        defaultTileY.putIntValue(33, 3);
        widthInTiles.putIntValue(33, 2);
        heightInTiles.putIntValue(33, 2);
        defaultTileX.putIntValue(4, 50);
        defaultTileY.putIntValue(4, 11);
        widthInTiles.putIntValue(4, 4);
        heightInTiles.putIntValue(4, 5);
        defaultTileX.putIntValue(23, 50);
        defaultTileY.putIntValue(23, 6);
        widthInTiles.putIntValue(23, 2);
        heightInTiles.putIntValue(23, 4);
        defaultTileX.putIntValue(21, 54);
        defaultTileY.putIntValue(21, 11);
        widthInTiles.putIntValue(21, 4);
        heightInTiles.putIntValue(21, 5);
        defaultTileX.putIntValue(22, 55);
        defaultTileY.putIntValue(22, 6);
        widthInTiles.putIntValue(22, 2);
        heightInTiles.putIntValue(22, 2);
        defaultTileX.putIntValue(20, 58);
        defaultTileY.putIntValue(20, 11);
        widthInTiles.putIntValue(20, 4);
        heightInTiles.putIntValue(20, 5);
        defaultTileX.putIntValue(24, 57);
        defaultTileY.putIntValue(24, 12);
        widthInTiles.putIntValue(24, 2);
        heightInTiles.putIntValue(24, 1);
        // Ids 7, 8 and 9 all map to the chandelier file name, yet their geometry differs: 5 by 3
        // at x 5 here, 4 by 3 at x 52 for id 8, and 4 by 2 at x 70 for id 9.
        defaultTileX.putIntValue(7, 5);
        defaultTileY.putIntValue(7, 2);
        widthInTiles.putIntValue(7, 5);
        heightInTiles.putIntValue(7, 3);
        defaultTileX.putIntValue(8, 52);
        defaultTileY.putIntValue(8, 2);
        widthInTiles.putIntValue(8, 4);
        heightInTiles.putIntValue(8, 3);
        // Id 9 has x 70; x plus width is 74, the same sum that id 26 reaches with x 70 and width
        // 4.
        defaultTileX.putIntValue(9, 70);
        defaultTileY.putIntValue(9, 2);
        widthInTiles.putIntValue(9, 4);
        heightInTiles.putIntValue(9, 2);
        defaultTileX.putIntValue(25, 63);
        defaultTileY.putIntValue(25, 11);
        widthInTiles.putIntValue(25, 4);
        heightInTiles.putIntValue(25, 5);
        defaultTileX.putIntValue(28, 67);
        defaultTileY.putIntValue(28, 11);
        widthInTiles.putIntValue(28, 6);
        heightInTiles.putIntValue(28, 4);
        defaultTileX.putIntValue(39, 64);
        defaultTileY.putIntValue(39, 4);
        widthInTiles.putIntValue(39, 6);
        heightInTiles.putIntValue(39, 3);
        defaultTileX.putIntValue(45, 66);
        defaultTileY.putIntValue(45, 2);
        widthInTiles.putIntValue(45, 1);
        heightInTiles.putIntValue(45, 2);
        defaultTileX.putIntValue(26, 70);
        defaultTileY.putIntValue(26, 12);
        widthInTiles.putIntValue(26, 4);
        heightInTiles.putIntValue(26, 1);
        defaultTileX.putIntValue(44, 73);
        defaultTileY.putIntValue(44, 12);
        widthInTiles.putIntValue(44, 2);
        heightInTiles.putIntValue(44, 3);
        defaultTileX.putIntValue(34, 64);
        defaultTileY.putIntValue(34, 9);
        widthInTiles.putIntValue(34, 1);
        heightInTiles.putIntValue(34, 1);
        // Id 14 is 3 by 3 at x 31, y 11; its file-name entry is put twice below with the same
        // string.
        defaultTileX.putIntValue(14, 31);
        defaultTileY.putIntValue(14, 11);
        widthInTiles.putIntValue(14, 3);
        heightInTiles.putIntValue(14, 3);
        defaultTileX.putIntValue(12, 13);
        defaultTileY.putIntValue(12, 8);
        widthInTiles.putIntValue(12, 1);
        heightInTiles.putIntValue(12, 1);
        defaultTileX.putIntValue(16, 1);
        defaultTileY.putIntValue(16, 5);
        widthInTiles.putIntValue(16, 3);
        heightInTiles.putIntValue(16, 5);
        // Id 2 is 2 by 3 at x 15, y 7, giving x plus width 17 and y plus height 10.
        defaultTileX.putIntValue(2, 15);
        defaultTileY.putIntValue(2, 7);
        widthInTiles.putIntValue(2, 2);
        heightInTiles.putIntValue(2, 3);
        defaultTileX.putIntValue(18, 22);
        defaultTileY.putIntValue(18, 6);
        widthInTiles.putIntValue(18, 3);
        heightInTiles.putIntValue(18, 3);
        defaultTileX.putIntValue(51, 40);
        defaultTileY.putIntValue(51, 6);
        widthInTiles.putIntValue(51, 3);
        heightInTiles.putIntValue(51, 2);
        defaultTileX.putIntValue(32, 65);
        defaultTileY.putIntValue(32, 3);
        widthInTiles.putIntValue(32, 2);
        heightInTiles.putIntValue(32, 1);
        defaultTileX.putIntValue(38, 64);
        defaultTileY.putIntValue(38, 3);
        widthInTiles.putIntValue(38, 1);
        heightInTiles.putIntValue(38, 2);
        defaultTileX.putIntValue(46, 68);
        defaultTileY.putIntValue(46, 2);
        widthInTiles.putIntValue(46, 1);
        heightInTiles.putIntValue(46, 2);
        // Ids 41, 42 and 43 receive identical geometry, x 40, y 11, 4 by 2, while each maps to a
        // different bed file name, so the id chooses only the file among the three.
        defaultTileX.putIntValue(41, 40);
        defaultTileY.putIntValue(41, 11);
        widthInTiles.putIntValue(41, 4);
        heightInTiles.putIntValue(41, 2);
        defaultTileX.putIntValue(42, 40);
        defaultTileY.putIntValue(42, 11);
        widthInTiles.putIntValue(42, 4);
        heightInTiles.putIntValue(42, 2);
        defaultTileX.putIntValue(43, 40);
        defaultTileY.putIntValue(43, 11);
        widthInTiles.putIntValue(43, 4);
        heightInTiles.putIntValue(43, 2);
        defaultTileX.putIntValue(30, 37);
        defaultTileY.putIntValue(30, 12);
        widthInTiles.putIntValue(30, 2);
        heightInTiles.putIntValue(30, 3);
        defaultTileX.putIntValue(27, 35);
        defaultTileY.putIntValue(27, 13);
        widthInTiles.putIntValue(27, 1);
        heightInTiles.putIntValue(27, 1);
        defaultTileX.putIntValue(31, 21);
        defaultTileY.putIntValue(31, 13);
        widthInTiles.putIntValue(31, 1);
        heightInTiles.putIntValue(31, 1);
        defaultTileX.putIntValue(52, 46);
        defaultTileY.putIntValue(52, 13);
        widthInTiles.putIntValue(52, 1);
        heightInTiles.putIntValue(52, 1);
        defaultTileX.putIntValue(37, 49);
        defaultTileY.putIntValue(37, 12);
        widthInTiles.putIntValue(37, 2);
        heightInTiles.putIntValue(37, 1);
        defaultTileX.putIntValue(57, 36);
        defaultTileY.putIntValue(57, 8);
        widthInTiles.putIntValue(57, 2);
        heightInTiles.putIntValue(57, 3);
        // Id 58 covers 7 by 8, 56 tiles, the largest width times height in these tables; id 1
        // comes next with 8 by 5, 40 tiles.
        defaultTileX.putIntValue(58, 15);
        defaultTileY.putIntValue(58, 11);
        widthInTiles.putIntValue(58, 7);
        heightInTiles.putIntValue(58, 8);
        defaultTileX.putIntValue(59, 10);
        defaultTileY.putIntValue(59, 8);
        widthInTiles.putIntValue(59, 2);
        heightInTiles.putIntValue(59, 1);
        defaultTileX.putIntValue(54, 17);
        defaultTileY.putIntValue(54, 13);
        widthInTiles.putIntValue(54, 4);
        heightInTiles.putIntValue(54, 2);
        // Id 60 is 2 by 2 at x 14, y 12, so y plus height is 14.
        defaultTileX.putIntValue(60, 14);
        defaultTileY.putIntValue(60, 12);
        widthInTiles.putIntValue(60, 2);
        heightInTiles.putIntValue(60, 2);
        defaultTileX.putIntValue(61, 39);
        defaultTileY.putIntValue(61, 10);
        widthInTiles.putIntValue(61, 1);
        heightInTiles.putIntValue(61, 1);
        defaultTileX.putIntValue(62, 52);
        defaultTileY.putIntValue(62, 6);
        widthInTiles.putIntValue(62, 1);
        heightInTiles.putIntValue(62, 2);
        // Id 64 is the highest key given a position; it shares the sticker file name with id 40.
        defaultTileX.putIntValue(64, 47);
        defaultTileY.putIntValue(64, 9);
        widthInTiles.putIntValue(64, 1);
        heightInTiles.putIntValue(64, 1);
        // From here on only width and height are put, for ids 0, 17, 55, 29, 50, 47, 48 and 36, so
        // no default x or y entry exists under any of these keys. Id 0 gets a 0 by 0 size and no
        // file name.
        widthInTiles.putIntValue(0, 0);
        heightInTiles.putIntValue(0, 0);
        // Id 17 shares the 4 by 8 size of ids 19 and 56 but takes its file name from the chest
        // group with ids 3, 4 and 20.
        widthInTiles.putIntValue(17, 4);
        heightInTiles.putIntValue(17, 8);
        widthInTiles.putIntValue(55, 1);
        heightInTiles.putIntValue(55, 1);
        widthInTiles.putIntValue(29, 1);
        heightInTiles.putIntValue(29, 1);
        widthInTiles.putIntValue(50, 2);
        heightInTiles.putIntValue(50, 1);
        widthInTiles.putIntValue(47, 1);
        heightInTiles.putIntValue(47, 1);
        widthInTiles.putIntValue(48, 1);
        heightInTiles.putIntValue(48, 1);
        // Id 36 closes the size-only group with 2 by 1.
        widthInTiles.putIntValue(36, 2);
        heightInTiles.putIntValue(36, 1);
        // File names are put only after all geometry. Every id named below also has a width and
        // height above, while ids such as 53, 63, 66 and 67 appear in the text-id tables but get
        // neither geometry nor a file name.
        fileNameTable.putObjectValue(1, "sofa.bin");
        fileNameTable.putObjectValue(15, "sofa.bin");
        fileNameTable.putObjectValue(2, "flower.bin");
        // Ids 3, 4, 17 and 20 all map to this one string. The file lists read it through ids 3 and
        // 4, so it occurs twice in each of them, at indexes 9 and 10.
        fileNameTable.putObjectValue(3, "chest_cupboard_kitchen.bin");
        fileNameTable.putObjectValue(4, "chest_cupboard_kitchen.bin");
        fileNameTable.putObjectValue(17, "chest_cupboard_kitchen.bin");
        fileNameTable.putObjectValue(20, "chest_cupboard_kitchen.bin");
        fileNameTable.putObjectValue(5, "table.bin");
        fileNameTable.putObjectValue(6, "table.bin");
        // Ids 7, 8 and 9 share this name. The file lists read ids 7 and 8, placing it at indexes
        // 13 and 14; id 9 is not read.
        fileNameTable.putObjectValue(7, "chandelier.bin");
        fileNameTable.putObjectValue(8, "chandelier.bin");
        fileNameTable.putObjectValue(9, "chandelier.bin");
        fileNameTable.putObjectValue(10, "snowball.bin");
        fileNameTable.putObjectValue(11, "phone.bin");
        fileNameTable.putObjectValue(12, "candle.bin");
        fileNameTable.putObjectValue(13, "picture.bin");
        fileNameTable.putObjectValue(14, "hamster.bin");
        fileNameTable.putObjectValue(16, "clock.bin");
        fileNameTable.putObjectValue(18, "kitty.bin");
        fileNameTable.putObjectValue(19, "fridge.bin");
        fileNameTable.putObjectValue(21, "range.bin");
        fileNameTable.putObjectValue(22, "kettle.bin");
        fileNameTable.putObjectValue(23, "whiskey.bin");
        fileNameTable.putObjectValue(24, "bowl.bin");
        fileNameTable.putObjectValue(25, "toilet.bin");
        fileNameTable.putObjectValue(26, "tray.bin");
        fileNameTable.putObjectValue(27, "ball.bin");
        fileNameTable.putObjectValue(28, "bath.bin");
        // Id 29 gets a file name and a 1 by 1 size but no position.
        fileNameTable.putObjectValue(29, "traces.bin");
        fileNameTable.putObjectValue(30, "claws-sharpener.bin");
        fileNameTable.putObjectValue(31, "clew.bin");
        fileNameTable.putObjectValue(32, "comb.bin");
        fileNameTable.putObjectValue(33, "feed.bin");
        fileNameTable.putObjectValue(34, "fly.bin");
        fileNameTable.putObjectValue(35, "photo.bin");
        fileNameTable.putObjectValue(36, "puddle.bin");
        fileNameTable.putObjectValue(37, "sausage.bin");
        fileNameTable.putObjectValue(38, "shampoo.bin");
        fileNameTable.putObjectValue(39, "shelf.bin");
        fileNameTable.putObjectValue(40, "sticker.bin");
        fileNameTable.putObjectValue(44, "stuff.bin");
        fileNameTable.putObjectValue(45, "valerian.bin");
        fileNameTable.putObjectValue(46, "spray.bin");
        fileNameTable.putObjectValue(47, "shred-big.bin");
        fileNameTable.putObjectValue(48, "shred-small.bin");
        fileNameTable.putObjectValue(49, "handle.bin");
        fileNameTable.putObjectValue(50, "mass.bin");
        fileNameTable.putObjectValue(51, "player.bin");
        fileNameTable.putObjectValue(52, "pig.bin");
        fileNameTable.putObjectValue(55, "trash.bin");
        fileNameTable.putObjectValue(56, "fridge.bin");
        // Three ids with identical geometry map to three different bed files. Only the medium and
        // high ones appear in cacheFiles; id 41 is reached only in allResourceFiles, at index 61.
        fileNameTable.putObjectValue(41, "bed_low.bin");
        fileNameTable.putObjectValue(42, "bed_medium.bin");
        fileNameTable.putObjectValue(43, "bed_high.bin");
        fileNameTable.putObjectValue(14, "hamster.bin");
        fileNameTable.putObjectValue(57, "mirror.bin");
        fileNameTable.putObjectValue(58, "fir_tree.bin");
        fileNameTable.putObjectValue(59, "saucer.bin");
        // Id 54 is put after ids 57 to 59, and the file lists follow that order, reading id 54 at
        // index 54 after id 59 at index 53.
        fileNameTable.putObjectValue(54, "jeep.bin");
        fileNameTable.putObjectValue(60, "sparklers.bin");
        fileNameTable.putObjectValue(61, "mousehole.bin");
        fileNameTable.putObjectValue(62, "goblet.bin");
        // Same sticker name as id 40, so the file lists carry it at both index 37 and index 58.
        fileNameTable.putObjectValue(64, "sticker.bin");
    }
    /**
     * Sixty-five names, indexes 0 to 64: seven fixed asset names, then names read from
     * fileNameTable in the same order as cacheFiles up to index 58, then six more from ids 14, 33,
     * 41, 16, 13 and 22 that cacheFiles leaves out. Ids 9, 15, 17 and 20 are not read, each
     * sharing its name with an id that is. Some names still occur twice, such as the fridge file
     * at indexes 19 and 50.
     */
    public static final String[] allResourceFiles = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.getObjectValue(1),
        /* 8 */ (String) fileNameTable.getObjectValue(2),
        /* 9 */ (String) fileNameTable.getObjectValue(3),
        /* 10 */ (String) fileNameTable.getObjectValue(4),
        /* 11 */ (String) fileNameTable.getObjectValue(5),
        /* 12 */ (String) fileNameTable.getObjectValue(6),
        /* 13 */ (String) fileNameTable.getObjectValue(7),
        /* 14 */ (String) fileNameTable.getObjectValue(8),
        /* 15 */ (String) fileNameTable.getObjectValue(10),
        /* 16 */ (String) fileNameTable.getObjectValue(11),
        /* 17 */ (String) fileNameTable.getObjectValue(12),
        /* 18 */ (String) fileNameTable.getObjectValue(18),
        /* 19 */ (String) fileNameTable.getObjectValue(19),
        /* 20 */ (String) fileNameTable.getObjectValue(21),
        /* 21 */ (String) fileNameTable.getObjectValue(23),
        /* 22 */ (String) fileNameTable.getObjectValue(24),
        /* 23 */ (String) fileNameTable.getObjectValue(25),
        /* 24 */ (String) fileNameTable.getObjectValue(26),
        /* 25 */ (String) fileNameTable.getObjectValue(27),
        /* 26 */ (String) fileNameTable.getObjectValue(28),
        /* 27 */ (String) fileNameTable.getObjectValue(29),
        /* 28 */ (String) fileNameTable.getObjectValue(30),
        /* 29 */ (String) fileNameTable.getObjectValue(31),
        /* 30 */ (String) fileNameTable.getObjectValue(32),
        /* 31 */ (String) fileNameTable.getObjectValue(34),
        /* 32 */ (String) fileNameTable.getObjectValue(35),
        /* 33 */ (String) fileNameTable.getObjectValue(36),
        /* 34 */ (String) fileNameTable.getObjectValue(37),
        /* 35 */ (String) fileNameTable.getObjectValue(38),
        /* 36 */ (String) fileNameTable.getObjectValue(39),
        /* 37 */ (String) fileNameTable.getObjectValue(40),
        /* 38 */ (String) fileNameTable.getObjectValue(42),
        /* 39 */ (String) fileNameTable.getObjectValue(43),
        /* 40 */ (String) fileNameTable.getObjectValue(44),
        /* 41 */ (String) fileNameTable.getObjectValue(45),
        /* 42 */ (String) fileNameTable.getObjectValue(46),
        /* 43 */ (String) fileNameTable.getObjectValue(47),
        /* 44 */ (String) fileNameTable.getObjectValue(48),
        /* 45 */ (String) fileNameTable.getObjectValue(49),
        /* 46 */ (String) fileNameTable.getObjectValue(50),
        /* 47 */ (String) fileNameTable.getObjectValue(51),
        /* 48 */ (String) fileNameTable.getObjectValue(52),
        /* 49 */ (String) fileNameTable.getObjectValue(55),
        /* 50 */ (String) fileNameTable.getObjectValue(56),
        /* 51 */ (String) fileNameTable.getObjectValue(57),
        /* 52 */ (String) fileNameTable.getObjectValue(58),
        /* 53 */ (String) fileNameTable.getObjectValue(59),
        /* 54 */ (String) fileNameTable.getObjectValue(54),
        /* 55 */ (String) fileNameTable.getObjectValue(60),
        /* 56 */ (String) fileNameTable.getObjectValue(61),
        /* 57 */ (String) fileNameTable.getObjectValue(62),
        /* 58 */ (String) fileNameTable.getObjectValue(64),
        /* 59 */ (String) fileNameTable.getObjectValue(14),
        /* 60 */ (String) fileNameTable.getObjectValue(33),
        /* 61 */ (String) fileNameTable.getObjectValue(41),
        /* 62 */ (String) fileNameTable.getObjectValue(16),
        /* 63 */ (String) fileNameTable.getObjectValue(13),
        /* 64 */ (String) fileNameTable.getObjectValue(22),
    };
    /**
     * Fifty-nine names, equal to the first 59 entries of allResourceFiles in the same order, so
     * any index below 59 names the same file in both arrays. The names from ids 13, 14, 16, 22, 33
     * and 41 are absent.
     */
    public static final String[] cacheFiles = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.getObjectValue(1),
        /* 8 */ (String) fileNameTable.getObjectValue(2),
        /* 9 */ (String) fileNameTable.getObjectValue(3),
        /* 10 */ (String) fileNameTable.getObjectValue(4),
        /* 11 */ (String) fileNameTable.getObjectValue(5),
        /* 12 */ (String) fileNameTable.getObjectValue(6),
        /* 13 */ (String) fileNameTable.getObjectValue(7),
        /* 14 */ (String) fileNameTable.getObjectValue(8),
        /* 15 */ (String) fileNameTable.getObjectValue(10),
        /* 16 */ (String) fileNameTable.getObjectValue(11),
        /* 17 */ (String) fileNameTable.getObjectValue(12),
        /* 18 */ (String) fileNameTable.getObjectValue(18),
        /* 19 */ (String) fileNameTable.getObjectValue(19),
        /* 20 */ (String) fileNameTable.getObjectValue(21),
        /* 21 */ (String) fileNameTable.getObjectValue(23),
        /* 22 */ (String) fileNameTable.getObjectValue(24),
        /* 23 */ (String) fileNameTable.getObjectValue(25),
        /* 24 */ (String) fileNameTable.getObjectValue(26),
        /* 25 */ (String) fileNameTable.getObjectValue(27),
        /* 26 */ (String) fileNameTable.getObjectValue(28),
        /* 27 */ (String) fileNameTable.getObjectValue(29),
        /* 28 */ (String) fileNameTable.getObjectValue(30),
        /* 29 */ (String) fileNameTable.getObjectValue(31),
        /* 30 */ (String) fileNameTable.getObjectValue(32),
        /* 31 */ (String) fileNameTable.getObjectValue(34),
        /* 32 */ (String) fileNameTable.getObjectValue(35),
        /* 33 */ (String) fileNameTable.getObjectValue(36),
        /* 34 */ (String) fileNameTable.getObjectValue(37),
        /* 35 */ (String) fileNameTable.getObjectValue(38),
        /* 36 */ (String) fileNameTable.getObjectValue(39),
        /* 37 */ (String) fileNameTable.getObjectValue(40),
        /* 38 */ (String) fileNameTable.getObjectValue(42),
        /* 39 */ (String) fileNameTable.getObjectValue(43),
        /* 40 */ (String) fileNameTable.getObjectValue(44),
        /* 41 */ (String) fileNameTable.getObjectValue(45),
        /* 42 */ (String) fileNameTable.getObjectValue(46),
        /* 43 */ (String) fileNameTable.getObjectValue(47),
        /* 44 */ (String) fileNameTable.getObjectValue(48),
        /* 45 */ (String) fileNameTable.getObjectValue(49),
        /* 46 */ (String) fileNameTable.getObjectValue(50),
        /* 47 */ (String) fileNameTable.getObjectValue(51),
        /* 48 */ (String) fileNameTable.getObjectValue(52),
        /* 49 */ (String) fileNameTable.getObjectValue(55),
        /* 50 */ (String) fileNameTable.getObjectValue(56),
        /* 51 */ (String) fileNameTable.getObjectValue(57),
        /* 52 */ (String) fileNameTable.getObjectValue(58),
        /* 53 */ (String) fileNameTable.getObjectValue(59),
        /* 54 */ (String) fileNameTable.getObjectValue(54),
        /* 55 */ (String) fileNameTable.getObjectValue(60),
        /* 56 */ (String) fileNameTable.getObjectValue(61),
        /* 57 */ (String) fileNameTable.getObjectValue(62),
        /* 58 */ (String) fileNameTable.getObjectValue(64),
    };
    /**
     * The same 59 leading entries as cacheFiles, plus minigame1.bin at index 59, for a length of
     * 60. These entries are read from fileNameTable again, so this array does not share storage
     * with cacheFiles.
     */
    public static final String[] minigame1Files = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.getObjectValue(1),
        /* 8 */ (String) fileNameTable.getObjectValue(2),
        /* 9 */ (String) fileNameTable.getObjectValue(3),
        /* 10 */ (String) fileNameTable.getObjectValue(4),
        /* 11 */ (String) fileNameTable.getObjectValue(5),
        /* 12 */ (String) fileNameTable.getObjectValue(6),
        /* 13 */ (String) fileNameTable.getObjectValue(7),
        /* 14 */ (String) fileNameTable.getObjectValue(8),
        /* 15 */ (String) fileNameTable.getObjectValue(10),
        /* 16 */ (String) fileNameTable.getObjectValue(11),
        /* 17 */ (String) fileNameTable.getObjectValue(12),
        /* 18 */ (String) fileNameTable.getObjectValue(18),
        /* 19 */ (String) fileNameTable.getObjectValue(19),
        /* 20 */ (String) fileNameTable.getObjectValue(21),
        /* 21 */ (String) fileNameTable.getObjectValue(23),
        /* 22 */ (String) fileNameTable.getObjectValue(24),
        /* 23 */ (String) fileNameTable.getObjectValue(25),
        /* 24 */ (String) fileNameTable.getObjectValue(26),
        /* 25 */ (String) fileNameTable.getObjectValue(27),
        /* 26 */ (String) fileNameTable.getObjectValue(28),
        /* 27 */ (String) fileNameTable.getObjectValue(29),
        /* 28 */ (String) fileNameTable.getObjectValue(30),
        /* 29 */ (String) fileNameTable.getObjectValue(31),
        /* 30 */ (String) fileNameTable.getObjectValue(32),
        /* 31 */ (String) fileNameTable.getObjectValue(34),
        /* 32 */ (String) fileNameTable.getObjectValue(35),
        /* 33 */ (String) fileNameTable.getObjectValue(36),
        /* 34 */ (String) fileNameTable.getObjectValue(37),
        /* 35 */ (String) fileNameTable.getObjectValue(38),
        /* 36 */ (String) fileNameTable.getObjectValue(39),
        /* 37 */ (String) fileNameTable.getObjectValue(40),
        /* 38 */ (String) fileNameTable.getObjectValue(42),
        /* 39 */ (String) fileNameTable.getObjectValue(43),
        /* 40 */ (String) fileNameTable.getObjectValue(44),
        /* 41 */ (String) fileNameTable.getObjectValue(45),
        /* 42 */ (String) fileNameTable.getObjectValue(46),
        /* 43 */ (String) fileNameTable.getObjectValue(47),
        /* 44 */ (String) fileNameTable.getObjectValue(48),
        /* 45 */ (String) fileNameTable.getObjectValue(49),
        /* 46 */ (String) fileNameTable.getObjectValue(50),
        /* 47 */ (String) fileNameTable.getObjectValue(51),
        /* 48 */ (String) fileNameTable.getObjectValue(52),
        /* 49 */ (String) fileNameTable.getObjectValue(55),
        /* 50 */ (String) fileNameTable.getObjectValue(56),
        /* 51 */ (String) fileNameTable.getObjectValue(57),
        /* 52 */ (String) fileNameTable.getObjectValue(58),
        /* 53 */ (String) fileNameTable.getObjectValue(59),
        /* 54 */ (String) fileNameTable.getObjectValue(54),
        /* 55 */ (String) fileNameTable.getObjectValue(60),
        /* 56 */ (String) fileNameTable.getObjectValue(61),
        /* 57 */ (String) fileNameTable.getObjectValue(62),
        /* 58 */ (String) fileNameTable.getObjectValue(64),
        /* 59 */ "minigame1.bin",
    };
    /**
     * Matches minigame1Files entry for entry except the last, index 59, which names minigame2.bin
     * instead.
     */
    public static final String[] minigame2Files = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.getObjectValue(1),
        /* 8 */ (String) fileNameTable.getObjectValue(2),
        /* 9 */ (String) fileNameTable.getObjectValue(3),
        /* 10 */ (String) fileNameTable.getObjectValue(4),
        /* 11 */ (String) fileNameTable.getObjectValue(5),
        /* 12 */ (String) fileNameTable.getObjectValue(6),
        /* 13 */ (String) fileNameTable.getObjectValue(7),
        /* 14 */ (String) fileNameTable.getObjectValue(8),
        /* 15 */ (String) fileNameTable.getObjectValue(10),
        /* 16 */ (String) fileNameTable.getObjectValue(11),
        /* 17 */ (String) fileNameTable.getObjectValue(12),
        /* 18 */ (String) fileNameTable.getObjectValue(18),
        /* 19 */ (String) fileNameTable.getObjectValue(19),
        /* 20 */ (String) fileNameTable.getObjectValue(21),
        /* 21 */ (String) fileNameTable.getObjectValue(23),
        /* 22 */ (String) fileNameTable.getObjectValue(24),
        /* 23 */ (String) fileNameTable.getObjectValue(25),
        /* 24 */ (String) fileNameTable.getObjectValue(26),
        /* 25 */ (String) fileNameTable.getObjectValue(27),
        /* 26 */ (String) fileNameTable.getObjectValue(28),
        /* 27 */ (String) fileNameTable.getObjectValue(29),
        /* 28 */ (String) fileNameTable.getObjectValue(30),
        /* 29 */ (String) fileNameTable.getObjectValue(31),
        /* 30 */ (String) fileNameTable.getObjectValue(32),
        /* 31 */ (String) fileNameTable.getObjectValue(34),
        /* 32 */ (String) fileNameTable.getObjectValue(35),
        /* 33 */ (String) fileNameTable.getObjectValue(36),
        /* 34 */ (String) fileNameTable.getObjectValue(37),
        /* 35 */ (String) fileNameTable.getObjectValue(38),
        /* 36 */ (String) fileNameTable.getObjectValue(39),
        /* 37 */ (String) fileNameTable.getObjectValue(40),
        /* 38 */ (String) fileNameTable.getObjectValue(42),
        /* 39 */ (String) fileNameTable.getObjectValue(43),
        /* 40 */ (String) fileNameTable.getObjectValue(44),
        /* 41 */ (String) fileNameTable.getObjectValue(45),
        /* 42 */ (String) fileNameTable.getObjectValue(46),
        /* 43 */ (String) fileNameTable.getObjectValue(47),
        /* 44 */ (String) fileNameTable.getObjectValue(48),
        /* 45 */ (String) fileNameTable.getObjectValue(49),
        /* 46 */ (String) fileNameTable.getObjectValue(50),
        /* 47 */ (String) fileNameTable.getObjectValue(51),
        /* 48 */ (String) fileNameTable.getObjectValue(52),
        /* 49 */ (String) fileNameTable.getObjectValue(55),
        /* 50 */ (String) fileNameTable.getObjectValue(56),
        /* 51 */ (String) fileNameTable.getObjectValue(57),
        /* 52 */ (String) fileNameTable.getObjectValue(58),
        /* 53 */ (String) fileNameTable.getObjectValue(59),
        /* 54 */ (String) fileNameTable.getObjectValue(54),
        /* 55 */ (String) fileNameTable.getObjectValue(60),
        /* 56 */ (String) fileNameTable.getObjectValue(61),
        /* 57 */ (String) fileNameTable.getObjectValue(62),
        /* 58 */ (String) fileNameTable.getObjectValue(64),
        /* 59 */ "minigame2.bin",
    };
    /**
     * Holds the same 59 names as cacheFiles, element for element, but its initializer creates a
     * separate array, so replacing an element in one leaves the other unchanged.
     */
    public static final String[] cacheFilesCopy = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.getObjectValue(1),
        /* 8 */ (String) fileNameTable.getObjectValue(2),
        /* 9 */ (String) fileNameTable.getObjectValue(3),
        /* 10 */ (String) fileNameTable.getObjectValue(4),
        /* 11 */ (String) fileNameTable.getObjectValue(5),
        /* 12 */ (String) fileNameTable.getObjectValue(6),
        /* 13 */ (String) fileNameTable.getObjectValue(7),
        /* 14 */ (String) fileNameTable.getObjectValue(8),
        /* 15 */ (String) fileNameTable.getObjectValue(10),
        /* 16 */ (String) fileNameTable.getObjectValue(11),
        /* 17 */ (String) fileNameTable.getObjectValue(12),
        /* 18 */ (String) fileNameTable.getObjectValue(18),
        /* 19 */ (String) fileNameTable.getObjectValue(19),
        /* 20 */ (String) fileNameTable.getObjectValue(21),
        /* 21 */ (String) fileNameTable.getObjectValue(23),
        /* 22 */ (String) fileNameTable.getObjectValue(24),
        /* 23 */ (String) fileNameTable.getObjectValue(25),
        /* 24 */ (String) fileNameTable.getObjectValue(26),
        /* 25 */ (String) fileNameTable.getObjectValue(27),
        /* 26 */ (String) fileNameTable.getObjectValue(28),
        /* 27 */ (String) fileNameTable.getObjectValue(29),
        /* 28 */ (String) fileNameTable.getObjectValue(30),
        /* 29 */ (String) fileNameTable.getObjectValue(31),
        /* 30 */ (String) fileNameTable.getObjectValue(32),
        /* 31 */ (String) fileNameTable.getObjectValue(34),
        /* 32 */ (String) fileNameTable.getObjectValue(35),
        /* 33 */ (String) fileNameTable.getObjectValue(36),
        /* 34 */ (String) fileNameTable.getObjectValue(37),
        /* 35 */ (String) fileNameTable.getObjectValue(38),
        /* 36 */ (String) fileNameTable.getObjectValue(39),
        /* 37 */ (String) fileNameTable.getObjectValue(40),
        /* 38 */ (String) fileNameTable.getObjectValue(42),
        /* 39 */ (String) fileNameTable.getObjectValue(43),
        /* 40 */ (String) fileNameTable.getObjectValue(44),
        /* 41 */ (String) fileNameTable.getObjectValue(45),
        /* 42 */ (String) fileNameTable.getObjectValue(46),
        /* 43 */ (String) fileNameTable.getObjectValue(47),
        /* 44 */ (String) fileNameTable.getObjectValue(48),
        /* 45 */ (String) fileNameTable.getObjectValue(49),
        /* 46 */ (String) fileNameTable.getObjectValue(50),
        /* 47 */ (String) fileNameTable.getObjectValue(51),
        /* 48 */ (String) fileNameTable.getObjectValue(52),
        /* 49 */ (String) fileNameTable.getObjectValue(55),
        /* 50 */ (String) fileNameTable.getObjectValue(56),
        /* 51 */ (String) fileNameTable.getObjectValue(57),
        /* 52 */ (String) fileNameTable.getObjectValue(58),
        /* 53 */ (String) fileNameTable.getObjectValue(59),
        /* 54 */ (String) fileNameTable.getObjectValue(54),
        /* 55 */ (String) fileNameTable.getObjectValue(60),
        /* 56 */ (String) fileNameTable.getObjectValue(61),
        /* 57 */ (String) fileNameTable.getObjectValue(62),
        /* 58 */ (String) fileNameTable.getObjectValue(64),
    };
    
}
