package unnamed;

public final class GameResources {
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
    
    private static byte nextIdCounter = 0;
    
    public static final short entityIdA = nextIdCounter++;
    static {
        // this id is skipped
        nextIdCounter++;
    }
    public static final short entityIdB = nextIdCounter++;
    public static final short entityIdC = nextIdCounter++;
    public static final short entityIdD = nextIdCounter++;
    public static final short entityIdE = nextIdCounter++;
    public static final short entityIdF = nextIdCounter++;
    public static final short entityIdG = nextIdCounter++;
    public static final short entityIdH = nextIdCounter++;
    public static final short entityIdI = nextIdCounter++;
    public static final short entityIdJ = nextIdCounter++;
    public static final short entityIdK = nextIdCounter++;
    public static final short entityIdL = nextIdCounter++;
    public static final short entityIdM = nextIdCounter++;
    public static final short entityIdN = nextIdCounter++;
    public static final short entityIdO = nextIdCounter++;
    public static final short entityIdP = nextIdCounter++;
    public static final short entityIdQ = nextIdCounter++;
    public static final short entityIdR = nextIdCounter++;
    public static final short entityIdS = nextIdCounter++;
    public static final short entityIdT = nextIdCounter++;
    public static final short entityIdU = nextIdCounter++;
    public static final short entityIdV = nextIdCounter++;
    public static final short entityIdW = nextIdCounter++;
    public static final short entityIdX = nextIdCounter++;
    public static final short entityIdY = nextIdCounter++;
    public static final short entityIdZ = nextIdCounter++;
    public static final short entityIdAa = nextIdCounter++;
    public static final short entityIdAb = nextIdCounter++;
    public static final short entityIdAc = nextIdCounter++;
    public static final short entityIdAd = nextIdCounter++;
    static {
        // this id is skipped
        nextIdCounter++;
    }
    public static final short entityIdAe = nextIdCounter++;
    public static final short entityIdAf = nextIdCounter++;
    public static final short entityIdAg = nextIdCounter++;
    public static final short entityIdAh = nextIdCounter++;
    public static final short entityIdAi = nextIdCounter++;
    public static final short entityIdAj = nextIdCounter++;
    public static final short entityIdAk = nextIdCounter++;
    public static final short entityIdAl = nextIdCounter++;
    public static final short entityIdAm = nextIdCounter++;
    public static final short entityIdAn = nextIdCounter++;
    public static final short entityIdAo = nextIdCounter++;
    public static final short entityIdAp = nextIdCounter++;
    public static final short entityIdAq = nextIdCounter++;
    static {
        // this id is skipped
        nextIdCounter++;
    }
    public static final short entityIdAr = nextIdCounter++;
    public static final short entityIdAs = nextIdCounter++;
    public static final short entityIdAt = nextIdCounter++;
    public static final short entityIdAu = nextIdCounter++;
    public static final short entityIdAv = nextIdCounter++;
    public static final short entityIdAw = nextIdCounter++;
    public static final short entityIdAx = nextIdCounter++;
    public static final short entityIdAy = nextIdCounter++;
    public static final short entityIdAz = nextIdCounter++;
    public static final short entityIdBa = nextIdCounter++;
    public static final short entityIdBb = nextIdCounter++;
    public static final short entityIdBc = nextIdCounter++;
    
    public static final int[] fadeColors = {
        0x60000000,
        0x00000000,
    };
    public static final int[] roomPalette = {
        0x256DB5,
        0x2B5D9B,
    };
    public static final int[] nightPalette = {
        0x000000,
        0x2B5D9B,
    };
    public static final int[] dayPalette = {
        0x256DB5,
        0x2B5D9B,
    };
    public static final int[] shadowPalette = {
        0x1184C6,
        0x1B3D64,
    };
    public static final int[] lightPalette = {
        0x256DB5,
        0x80CBE6,
    };
    public static final int[] blackPalette = {
        0x000000,
        0x000000,
    };
    public static final int[] whitePalette = {
        0xFFFFFF,
        0xFFFFFF,
    };
    public static final int[] warmPalette = {
        0x1E2B57,
        0x1A3E6A,
    };
    public static final int[] coolPalette = {
        0x51254D,
        0x809DC1,
    };
    public static String surveyUrl = "http://survey.example/survey/public/survey.php?name=mewsim";
    public static final MultiTypeMap spriteIndex = new MultiTypeMap(
        (byte) 1,
        (byte) 2,
        20)
        .put(1, 152)
        .put(2, 154)
        .put(3, 156)
        .put(4, 158)
        .put(5, 160)
        .put(6, 162)
        .put(7, 164)
        .put(10, 166)
        .put(11, 168)
        .put(12, 170)
        .put(30, 172)
        .put(31, 174)
        .put(20, 176)
        .put(21, 178)
        .put(22, 180)
        .put(23, 182)
        .put(40, 184)
        .put(42, 188)
        .put(44, 192)
        .put(45, 194)
        .put(46, 196)
        .put(49, 202)
        .put(53, 210)
        .put(70, 212)
        .put(71, 214)
        .put(72, 216)
        .put(73, 218)
        .put(74, 220)
        .put(75, 222)
        .put(76, 224)
        .put(61, 230)
        .put(62, 232)
        .put(63, 234)
        .put(54, 198)
        .put(55, 200)
        .put(56, 204)
        .put(66, 206)
        .put(67, 208)
        .put(90, 51)
        .put(91, 53)
        .put(92, 55)
        .put(93, 57)
        .put(94, 59);
    public static final MultiTypeMap spriteIndexMirror = new MultiTypeMap(
        (byte) 1,
        (byte) 2,
        20)
        .put(1, 153)
        .put(2, 155)
        .put(3, 157)
        .put(4, 159)
        .put(5, 161)
        .put(6, 163)
        .put(7, 165)
        .put(10, 167)
        .put(11, 169)
        .put(12, 171)
        .put(30, 173)
        .put(31, 175)
        .put(20, 177)
        .put(21, 179)
        .put(22, 181)
        .put(23, 183)
        .put(40, 185)
        .put(42, 189)
        .put(44, 193)
        .put(45, 195)
        .put(46, 197)
        .put(49, 203)
        .put(53, 211)
        .put(70, 213)
        .put(71, 215)
        .put(72, 217)
        .put(73, 219)
        .put(74, 221)
        .put(75, 223)
        .put(76, 225)
        .put(61, 231)
        .put(62, 233)
        .put(63, 235)
        .put(54, 199)
        .put(55, 201)
        .put(56, 205)
        .put(66, 207)
        .put(67, 209)
        .put(90, 52)
        .put(91, 54)
        .put(92, 56)
        .put(93, 58)
        .put(94, 60);
    public static final int[] kittenColors = {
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
    public static final int[] kittyColors = {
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
    public static final MultiTypeMap weightTable = new MultiTypeMap(
        (byte) 1,
        (byte) 1,
        50);
    public static final MultiTypeMap sizeTable = new MultiTypeMap(
        (byte) 1,
        (byte) 1,
        50);
    public static final MultiTypeMap shadowTable = new MultiTypeMap(
        (byte) 1,
        (byte) 1,
        50);
    public static final MultiTypeMap lightTable = new MultiTypeMap(
        (byte) 1,
        (byte) 1,
        50);
    public static final MultiTypeMap fileNameTable = new MultiTypeMap(
        (byte) 1,
        (byte) 5,
        50);
    static {
        weightTable.put(3, 21);
        sizeTable.put(3, 11);
        shadowTable.put(3, 4);
        lightTable.put(3, 5);
        weightTable.put(1, 1);
        sizeTable.put(1, 11);
        shadowTable.put(1, 8);
        lightTable.put(1, 5);
        weightTable.put(5, 9);
        sizeTable.put(5, 11);
        shadowTable.put(5, 6);
        lightTable.put(5, 4);
        weightTable.put(10, 33);
        sizeTable.put(10, 8);
        shadowTable.put(10, 2);
        lightTable.put(10, 2);
        weightTable.put(35, 21);
        sizeTable.put(35, 2);
        shadowTable.put(35, 2);
        lightTable.put(35, 2);
        weightTable.put(15, 25);
        sizeTable.put(15, 11);
        shadowTable.put(15, 7);
        lightTable.put(15, 5);
        weightTable.put(11, 26);
        sizeTable.put(11, 4);
        shadowTable.put(11, 2);
        lightTable.put(11, 2);
        weightTable.put(40, 26);
        sizeTable.put(40, 2);
        shadowTable.put(40, 1);
        lightTable.put(40, 1);
        weightTable.put(6, 33);
        sizeTable.put(6, 11);
        shadowTable.put(6, 6);
        lightTable.put(6, 4);
        weightTable.put(13, 58);
        sizeTable.put(13, 3);
        shadowTable.put(13, 4);
        lightTable.put(13, 3);
        weightTable.put(19, 46);
        sizeTable.put(19, 11);
        shadowTable.put(19, 4);
        lightTable.put(19, 8);
        weightTable.put(56, 46);
        sizeTable.put(56, 11);
        shadowTable.put(56, 4);
        lightTable.put(56, 8);
        weightTable.put(49, 49);
        sizeTable.put(49, 7);
        shadowTable.put(49, 1);
        lightTable.put(49, 1);
        weightTable.put(33, 47);
        sizeTable.put(33, 3);
        shadowTable.put(33, 2);
        lightTable.put(33, 2);
        weightTable.put(4, 50);
        sizeTable.put(4, 11);
        shadowTable.put(4, 4);
        lightTable.put(4, 5);
        weightTable.put(23, 50);
        sizeTable.put(23, 6);
        shadowTable.put(23, 2);
        lightTable.put(23, 4);
        weightTable.put(21, 54);
        sizeTable.put(21, 11);
        shadowTable.put(21, 4);
        lightTable.put(21, 5);
        weightTable.put(22, 55);
        sizeTable.put(22, 6);
        shadowTable.put(22, 2);
        lightTable.put(22, 2);
        weightTable.put(20, 58);
        sizeTable.put(20, 11);
        shadowTable.put(20, 4);
        lightTable.put(20, 5);
        weightTable.put(24, 57);
        sizeTable.put(24, 12);
        shadowTable.put(24, 2);
        lightTable.put(24, 1);
        weightTable.put(7, 5);
        sizeTable.put(7, 2);
        shadowTable.put(7, 5);
        lightTable.put(7, 3);
        weightTable.put(8, 52);
        sizeTable.put(8, 2);
        shadowTable.put(8, 4);
        lightTable.put(8, 3);
        weightTable.put(9, 70);
        sizeTable.put(9, 2);
        shadowTable.put(9, 4);
        lightTable.put(9, 2);
        weightTable.put(25, 63);
        sizeTable.put(25, 11);
        shadowTable.put(25, 4);
        lightTable.put(25, 5);
        weightTable.put(28, 67);
        sizeTable.put(28, 11);
        shadowTable.put(28, 6);
        lightTable.put(28, 4);
        weightTable.put(39, 64);
        sizeTable.put(39, 4);
        shadowTable.put(39, 6);
        lightTable.put(39, 3);
        weightTable.put(45, 66);
        sizeTable.put(45, 2);
        shadowTable.put(45, 1);
        lightTable.put(45, 2);
        weightTable.put(26, 70);
        sizeTable.put(26, 12);
        shadowTable.put(26, 4);
        lightTable.put(26, 1);
        weightTable.put(44, 73);
        sizeTable.put(44, 12);
        shadowTable.put(44, 2);
        lightTable.put(44, 3);
        weightTable.put(34, 64);
        sizeTable.put(34, 9);
        shadowTable.put(34, 1);
        lightTable.put(34, 1);
        weightTable.put(14, 31);
        sizeTable.put(14, 11);
        shadowTable.put(14, 3);
        lightTable.put(14, 3);
        weightTable.put(12, 13);
        sizeTable.put(12, 8);
        shadowTable.put(12, 1);
        lightTable.put(12, 1);
        weightTable.put(16, 1);
        sizeTable.put(16, 5);
        shadowTable.put(16, 3);
        lightTable.put(16, 5);
        weightTable.put(2, 15);
        sizeTable.put(2, 7);
        shadowTable.put(2, 2);
        lightTable.put(2, 3);
        weightTable.put(18, 22);
        sizeTable.put(18, 6);
        shadowTable.put(18, 3);
        lightTable.put(18, 3);
        weightTable.put(51, 40);
        sizeTable.put(51, 6);
        shadowTable.put(51, 3);
        lightTable.put(51, 2);
        weightTable.put(32, 65);
        sizeTable.put(32, 3);
        shadowTable.put(32, 2);
        lightTable.put(32, 1);
        weightTable.put(38, 64);
        sizeTable.put(38, 3);
        shadowTable.put(38, 1);
        lightTable.put(38, 2);
        weightTable.put(46, 68);
        sizeTable.put(46, 2);
        shadowTable.put(46, 1);
        lightTable.put(46, 2);
        weightTable.put(41, 40);
        sizeTable.put(41, 11);
        shadowTable.put(41, 4);
        lightTable.put(41, 2);
        weightTable.put(42, 40);
        sizeTable.put(42, 11);
        shadowTable.put(42, 4);
        lightTable.put(42, 2);
        weightTable.put(43, 40);
        sizeTable.put(43, 11);
        shadowTable.put(43, 4);
        lightTable.put(43, 2);
        weightTable.put(30, 37);
        sizeTable.put(30, 12);
        shadowTable.put(30, 2);
        lightTable.put(30, 3);
        weightTable.put(27, 35);
        sizeTable.put(27, 13);
        shadowTable.put(27, 1);
        lightTable.put(27, 1);
        weightTable.put(31, 21);
        sizeTable.put(31, 13);
        shadowTable.put(31, 1);
        lightTable.put(31, 1);
        weightTable.put(52, 46);
        sizeTable.put(52, 13);
        shadowTable.put(52, 1);
        lightTable.put(52, 1);
        weightTable.put(37, 49);
        sizeTable.put(37, 12);
        shadowTable.put(37, 2);
        lightTable.put(37, 1);
        weightTable.put(57, 36);
        sizeTable.put(57, 8);
        shadowTable.put(57, 2);
        lightTable.put(57, 3);
        weightTable.put(58, 15);
        sizeTable.put(58, 11);
        shadowTable.put(58, 7);
        lightTable.put(58, 8);
        weightTable.put(59, 10);
        sizeTable.put(59, 8);
        shadowTable.put(59, 2);
        lightTable.put(59, 1);
        weightTable.put(54, 17);
        sizeTable.put(54, 13);
        shadowTable.put(54, 4);
        lightTable.put(54, 2);
        weightTable.put(60, 14);
        sizeTable.put(60, 12);
        shadowTable.put(60, 2);
        lightTable.put(60, 2);
        weightTable.put(61, 39);
        sizeTable.put(61, 10);
        shadowTable.put(61, 1);
        lightTable.put(61, 1);
        weightTable.put(62, 52);
        sizeTable.put(62, 6);
        shadowTable.put(62, 1);
        lightTable.put(62, 2);
        weightTable.put(64, 47);
        sizeTable.put(64, 9);
        shadowTable.put(64, 1);
        lightTable.put(64, 1);
        shadowTable.put(0, 0);
        lightTable.put(0, 0);
        shadowTable.put(17, 4);
        lightTable.put(17, 8);
        shadowTable.put(55, 1);
        lightTable.put(55, 1);
        shadowTable.put(29, 1);
        lightTable.put(29, 1);
        shadowTable.put(50, 2);
        lightTable.put(50, 1);
        shadowTable.put(47, 1);
        lightTable.put(47, 1);
        shadowTable.put(48, 1);
        lightTable.put(48, 1);
        shadowTable.put(36, 2);
        lightTable.put(36, 1);
        fileNameTable.put(1, "sofa.bin");
        fileNameTable.put(15, "sofa.bin");
        fileNameTable.put(2, "flower.bin");
        fileNameTable.put(3, "chest_cupboard_kitchen.bin");
        fileNameTable.put(4, "chest_cupboard_kitchen.bin");
        fileNameTable.put(17, "chest_cupboard_kitchen.bin");
        fileNameTable.put(20, "chest_cupboard_kitchen.bin");
        fileNameTable.put(5, "table.bin");
        fileNameTable.put(6, "table.bin");
        fileNameTable.put(7, "chandelier.bin");
        fileNameTable.put(8, "chandelier.bin");
        fileNameTable.put(9, "chandelier.bin");
        fileNameTable.put(10, "snowball.bin");
        fileNameTable.put(11, "phone.bin");
        fileNameTable.put(12, "candle.bin");
        fileNameTable.put(13, "picture.bin");
        fileNameTable.put(14, "hamster.bin");
        fileNameTable.put(16, "clock.bin");
        fileNameTable.put(18, "kitty.bin");
        fileNameTable.put(19, "fridge.bin");
        fileNameTable.put(21, "range.bin");
        fileNameTable.put(22, "kettle.bin");
        fileNameTable.put(23, "whiskey.bin");
        fileNameTable.put(24, "bowl.bin");
        fileNameTable.put(25, "toilet.bin");
        fileNameTable.put(26, "tray.bin");
        fileNameTable.put(27, "ball.bin");
        fileNameTable.put(28, "bath.bin");
        fileNameTable.put(29, "traces.bin");
        fileNameTable.put(30, "claws-sharpener.bin");
        fileNameTable.put(31, "clew.bin");
        fileNameTable.put(32, "comb.bin");
        fileNameTable.put(33, "feed.bin");
        fileNameTable.put(34, "fly.bin");
        fileNameTable.put(35, "photo.bin");
        fileNameTable.put(36, "puddle.bin");
        fileNameTable.put(37, "sausage.bin");
        fileNameTable.put(38, "shampoo.bin");
        fileNameTable.put(39, "shelf.bin");
        fileNameTable.put(40, "sticker.bin");
        fileNameTable.put(44, "stuff.bin");
        fileNameTable.put(45, "valerian.bin");
        fileNameTable.put(46, "spray.bin");
        fileNameTable.put(47, "shred-big.bin");
        fileNameTable.put(48, "shred-small.bin");
        fileNameTable.put(49, "handle.bin");
        fileNameTable.put(50, "mass.bin");
        fileNameTable.put(51, "player.bin");
        fileNameTable.put(52, "pig.bin");
        fileNameTable.put(55, "trash.bin");
        fileNameTable.put(56, "fridge.bin");
        fileNameTable.put(41, "bed_low.bin");
        fileNameTable.put(42, "bed_medium.bin");
        fileNameTable.put(43, "bed_high.bin");
        fileNameTable.put(14, "hamster.bin");
        fileNameTable.put(57, "mirror.bin");
        fileNameTable.put(58, "fir_tree.bin");
        fileNameTable.put(59, "saucer.bin");
        fileNameTable.put(54, "jeep.bin");
        fileNameTable.put(60, "sparklers.bin");
        fileNameTable.put(61, "mousehole.bin");
        fileNameTable.put(62, "goblet.bin");
        fileNameTable.put(64, "sticker.bin");
    }
    public static final String[] allResourceFiles = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.get(1),
        /* 8 */ (String) fileNameTable.get(2),
        /* 9 */ (String) fileNameTable.get(3),
        /* 10 */ (String) fileNameTable.get(4),
        /* 11 */ (String) fileNameTable.get(5),
        /* 12 */ (String) fileNameTable.get(6),
        /* 13 */ (String) fileNameTable.get(7),
        /* 14 */ (String) fileNameTable.get(8),
        /* 15 */ (String) fileNameTable.get(10),
        /* 16 */ (String) fileNameTable.get(11),
        /* 17 */ (String) fileNameTable.get(12),
        /* 18 */ (String) fileNameTable.get(18),
        /* 19 */ (String) fileNameTable.get(19),
        /* 20 */ (String) fileNameTable.get(21),
        /* 21 */ (String) fileNameTable.get(23),
        /* 22 */ (String) fileNameTable.get(24),
        /* 23 */ (String) fileNameTable.get(25),
        /* 24 */ (String) fileNameTable.get(26),
        /* 25 */ (String) fileNameTable.get(27),
        /* 26 */ (String) fileNameTable.get(28),
        /* 27 */ (String) fileNameTable.get(29),
        /* 28 */ (String) fileNameTable.get(30),
        /* 29 */ (String) fileNameTable.get(31),
        /* 30 */ (String) fileNameTable.get(32),
        /* 31 */ (String) fileNameTable.get(34),
        /* 32 */ (String) fileNameTable.get(35),
        /* 33 */ (String) fileNameTable.get(36),
        /* 34 */ (String) fileNameTable.get(37),
        /* 35 */ (String) fileNameTable.get(38),
        /* 36 */ (String) fileNameTable.get(39),
        /* 37 */ (String) fileNameTable.get(40),
        /* 38 */ (String) fileNameTable.get(42),
        /* 39 */ (String) fileNameTable.get(43),
        /* 40 */ (String) fileNameTable.get(44),
        /* 41 */ (String) fileNameTable.get(45),
        /* 42 */ (String) fileNameTable.get(46),
        /* 43 */ (String) fileNameTable.get(47),
        /* 44 */ (String) fileNameTable.get(48),
        /* 45 */ (String) fileNameTable.get(49),
        /* 46 */ (String) fileNameTable.get(50),
        /* 47 */ (String) fileNameTable.get(51),
        /* 48 */ (String) fileNameTable.get(52),
        /* 49 */ (String) fileNameTable.get(55),
        /* 50 */ (String) fileNameTable.get(56),
        /* 51 */ (String) fileNameTable.get(57),
        /* 52 */ (String) fileNameTable.get(58),
        /* 53 */ (String) fileNameTable.get(59),
        /* 54 */ (String) fileNameTable.get(54),
        /* 55 */ (String) fileNameTable.get(60),
        /* 56 */ (String) fileNameTable.get(61),
        /* 57 */ (String) fileNameTable.get(62),
        /* 58 */ (String) fileNameTable.get(64),
        /* 59 */ (String) fileNameTable.get(14),
        /* 60 */ (String) fileNameTable.get(33),
        /* 61 */ (String) fileNameTable.get(41),
        /* 62 */ (String) fileNameTable.get(16),
        /* 63 */ (String) fileNameTable.get(13),
        /* 64 */ (String) fileNameTable.get(22),
    };
    public static final String[] cacheFiles = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.get(1),
        /* 8 */ (String) fileNameTable.get(2),
        /* 9 */ (String) fileNameTable.get(3),
        /* 10 */ (String) fileNameTable.get(4),
        /* 11 */ (String) fileNameTable.get(5),
        /* 12 */ (String) fileNameTable.get(6),
        /* 13 */ (String) fileNameTable.get(7),
        /* 14 */ (String) fileNameTable.get(8),
        /* 15 */ (String) fileNameTable.get(10),
        /* 16 */ (String) fileNameTable.get(11),
        /* 17 */ (String) fileNameTable.get(12),
        /* 18 */ (String) fileNameTable.get(18),
        /* 19 */ (String) fileNameTable.get(19),
        /* 20 */ (String) fileNameTable.get(21),
        /* 21 */ (String) fileNameTable.get(23),
        /* 22 */ (String) fileNameTable.get(24),
        /* 23 */ (String) fileNameTable.get(25),
        /* 24 */ (String) fileNameTable.get(26),
        /* 25 */ (String) fileNameTable.get(27),
        /* 26 */ (String) fileNameTable.get(28),
        /* 27 */ (String) fileNameTable.get(29),
        /* 28 */ (String) fileNameTable.get(30),
        /* 29 */ (String) fileNameTable.get(31),
        /* 30 */ (String) fileNameTable.get(32),
        /* 31 */ (String) fileNameTable.get(34),
        /* 32 */ (String) fileNameTable.get(35),
        /* 33 */ (String) fileNameTable.get(36),
        /* 34 */ (String) fileNameTable.get(37),
        /* 35 */ (String) fileNameTable.get(38),
        /* 36 */ (String) fileNameTable.get(39),
        /* 37 */ (String) fileNameTable.get(40),
        /* 38 */ (String) fileNameTable.get(42),
        /* 39 */ (String) fileNameTable.get(43),
        /* 40 */ (String) fileNameTable.get(44),
        /* 41 */ (String) fileNameTable.get(45),
        /* 42 */ (String) fileNameTable.get(46),
        /* 43 */ (String) fileNameTable.get(47),
        /* 44 */ (String) fileNameTable.get(48),
        /* 45 */ (String) fileNameTable.get(49),
        /* 46 */ (String) fileNameTable.get(50),
        /* 47 */ (String) fileNameTable.get(51),
        /* 48 */ (String) fileNameTable.get(52),
        /* 49 */ (String) fileNameTable.get(55),
        /* 50 */ (String) fileNameTable.get(56),
        /* 51 */ (String) fileNameTable.get(57),
        /* 52 */ (String) fileNameTable.get(58),
        /* 53 */ (String) fileNameTable.get(59),
        /* 54 */ (String) fileNameTable.get(54),
        /* 55 */ (String) fileNameTable.get(60),
        /* 56 */ (String) fileNameTable.get(61),
        /* 57 */ (String) fileNameTable.get(62),
        /* 58 */ (String) fileNameTable.get(64),
    };
    public static final String[] minigame1Files = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.get(1),
        /* 8 */ (String) fileNameTable.get(2),
        /* 9 */ (String) fileNameTable.get(3),
        /* 10 */ (String) fileNameTable.get(4),
        /* 11 */ (String) fileNameTable.get(5),
        /* 12 */ (String) fileNameTable.get(6),
        /* 13 */ (String) fileNameTable.get(7),
        /* 14 */ (String) fileNameTable.get(8),
        /* 15 */ (String) fileNameTable.get(10),
        /* 16 */ (String) fileNameTable.get(11),
        /* 17 */ (String) fileNameTable.get(12),
        /* 18 */ (String) fileNameTable.get(18),
        /* 19 */ (String) fileNameTable.get(19),
        /* 20 */ (String) fileNameTable.get(21),
        /* 21 */ (String) fileNameTable.get(23),
        /* 22 */ (String) fileNameTable.get(24),
        /* 23 */ (String) fileNameTable.get(25),
        /* 24 */ (String) fileNameTable.get(26),
        /* 25 */ (String) fileNameTable.get(27),
        /* 26 */ (String) fileNameTable.get(28),
        /* 27 */ (String) fileNameTable.get(29),
        /* 28 */ (String) fileNameTable.get(30),
        /* 29 */ (String) fileNameTable.get(31),
        /* 30 */ (String) fileNameTable.get(32),
        /* 31 */ (String) fileNameTable.get(34),
        /* 32 */ (String) fileNameTable.get(35),
        /* 33 */ (String) fileNameTable.get(36),
        /* 34 */ (String) fileNameTable.get(37),
        /* 35 */ (String) fileNameTable.get(38),
        /* 36 */ (String) fileNameTable.get(39),
        /* 37 */ (String) fileNameTable.get(40),
        /* 38 */ (String) fileNameTable.get(42),
        /* 39 */ (String) fileNameTable.get(43),
        /* 40 */ (String) fileNameTable.get(44),
        /* 41 */ (String) fileNameTable.get(45),
        /* 42 */ (String) fileNameTable.get(46),
        /* 43 */ (String) fileNameTable.get(47),
        /* 44 */ (String) fileNameTable.get(48),
        /* 45 */ (String) fileNameTable.get(49),
        /* 46 */ (String) fileNameTable.get(50),
        /* 47 */ (String) fileNameTable.get(51),
        /* 48 */ (String) fileNameTable.get(52),
        /* 49 */ (String) fileNameTable.get(55),
        /* 50 */ (String) fileNameTable.get(56),
        /* 51 */ (String) fileNameTable.get(57),
        /* 52 */ (String) fileNameTable.get(58),
        /* 53 */ (String) fileNameTable.get(59),
        /* 54 */ (String) fileNameTable.get(54),
        /* 55 */ (String) fileNameTable.get(60),
        /* 56 */ (String) fileNameTable.get(61),
        /* 57 */ (String) fileNameTable.get(62),
        /* 58 */ (String) fileNameTable.get(64),
        /* 59 */ "minigame1.bin",
    };
    public static final String[] minigame2Files = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.get(1),
        /* 8 */ (String) fileNameTable.get(2),
        /* 9 */ (String) fileNameTable.get(3),
        /* 10 */ (String) fileNameTable.get(4),
        /* 11 */ (String) fileNameTable.get(5),
        /* 12 */ (String) fileNameTable.get(6),
        /* 13 */ (String) fileNameTable.get(7),
        /* 14 */ (String) fileNameTable.get(8),
        /* 15 */ (String) fileNameTable.get(10),
        /* 16 */ (String) fileNameTable.get(11),
        /* 17 */ (String) fileNameTable.get(12),
        /* 18 */ (String) fileNameTable.get(18),
        /* 19 */ (String) fileNameTable.get(19),
        /* 20 */ (String) fileNameTable.get(21),
        /* 21 */ (String) fileNameTable.get(23),
        /* 22 */ (String) fileNameTable.get(24),
        /* 23 */ (String) fileNameTable.get(25),
        /* 24 */ (String) fileNameTable.get(26),
        /* 25 */ (String) fileNameTable.get(27),
        /* 26 */ (String) fileNameTable.get(28),
        /* 27 */ (String) fileNameTable.get(29),
        /* 28 */ (String) fileNameTable.get(30),
        /* 29 */ (String) fileNameTable.get(31),
        /* 30 */ (String) fileNameTable.get(32),
        /* 31 */ (String) fileNameTable.get(34),
        /* 32 */ (String) fileNameTable.get(35),
        /* 33 */ (String) fileNameTable.get(36),
        /* 34 */ (String) fileNameTable.get(37),
        /* 35 */ (String) fileNameTable.get(38),
        /* 36 */ (String) fileNameTable.get(39),
        /* 37 */ (String) fileNameTable.get(40),
        /* 38 */ (String) fileNameTable.get(42),
        /* 39 */ (String) fileNameTable.get(43),
        /* 40 */ (String) fileNameTable.get(44),
        /* 41 */ (String) fileNameTable.get(45),
        /* 42 */ (String) fileNameTable.get(46),
        /* 43 */ (String) fileNameTable.get(47),
        /* 44 */ (String) fileNameTable.get(48),
        /* 45 */ (String) fileNameTable.get(49),
        /* 46 */ (String) fileNameTable.get(50),
        /* 47 */ (String) fileNameTable.get(51),
        /* 48 */ (String) fileNameTable.get(52),
        /* 49 */ (String) fileNameTable.get(55),
        /* 50 */ (String) fileNameTable.get(56),
        /* 51 */ (String) fileNameTable.get(57),
        /* 52 */ (String) fileNameTable.get(58),
        /* 53 */ (String) fileNameTable.get(59),
        /* 54 */ (String) fileNameTable.get(54),
        /* 55 */ (String) fileNameTable.get(60),
        /* 56 */ (String) fileNameTable.get(61),
        /* 57 */ (String) fileNameTable.get(62),
        /* 58 */ (String) fileNameTable.get(64),
        /* 59 */ "minigame2.bin",
    };
    public static final String[] cacheFilesCopy = {
        /* 0 */ "tileset.png",
        /* 1 */ "medals.png",
        /* 2 */ "purse.bin",
        /* 3 */ "ingame_gui.bin",
        /* 4 */ "cursors.png",
        /* 5 */ "cloud.png",
        /* 6 */ "avatar.bin",
        /* 7 */ (String) fileNameTable.get(1),
        /* 8 */ (String) fileNameTable.get(2),
        /* 9 */ (String) fileNameTable.get(3),
        /* 10 */ (String) fileNameTable.get(4),
        /* 11 */ (String) fileNameTable.get(5),
        /* 12 */ (String) fileNameTable.get(6),
        /* 13 */ (String) fileNameTable.get(7),
        /* 14 */ (String) fileNameTable.get(8),
        /* 15 */ (String) fileNameTable.get(10),
        /* 16 */ (String) fileNameTable.get(11),
        /* 17 */ (String) fileNameTable.get(12),
        /* 18 */ (String) fileNameTable.get(18),
        /* 19 */ (String) fileNameTable.get(19),
        /* 20 */ (String) fileNameTable.get(21),
        /* 21 */ (String) fileNameTable.get(23),
        /* 22 */ (String) fileNameTable.get(24),
        /* 23 */ (String) fileNameTable.get(25),
        /* 24 */ (String) fileNameTable.get(26),
        /* 25 */ (String) fileNameTable.get(27),
        /* 26 */ (String) fileNameTable.get(28),
        /* 27 */ (String) fileNameTable.get(29),
        /* 28 */ (String) fileNameTable.get(30),
        /* 29 */ (String) fileNameTable.get(31),
        /* 30 */ (String) fileNameTable.get(32),
        /* 31 */ (String) fileNameTable.get(34),
        /* 32 */ (String) fileNameTable.get(35),
        /* 33 */ (String) fileNameTable.get(36),
        /* 34 */ (String) fileNameTable.get(37),
        /* 35 */ (String) fileNameTable.get(38),
        /* 36 */ (String) fileNameTable.get(39),
        /* 37 */ (String) fileNameTable.get(40),
        /* 38 */ (String) fileNameTable.get(42),
        /* 39 */ (String) fileNameTable.get(43),
        /* 40 */ (String) fileNameTable.get(44),
        /* 41 */ (String) fileNameTable.get(45),
        /* 42 */ (String) fileNameTable.get(46),
        /* 43 */ (String) fileNameTable.get(47),
        /* 44 */ (String) fileNameTable.get(48),
        /* 45 */ (String) fileNameTable.get(49),
        /* 46 */ (String) fileNameTable.get(50),
        /* 47 */ (String) fileNameTable.get(51),
        /* 48 */ (String) fileNameTable.get(52),
        /* 49 */ (String) fileNameTable.get(55),
        /* 50 */ (String) fileNameTable.get(56),
        /* 51 */ (String) fileNameTable.get(57),
        /* 52 */ (String) fileNameTable.get(58),
        /* 53 */ (String) fileNameTable.get(59),
        /* 54 */ (String) fileNameTable.get(54),
        /* 55 */ (String) fileNameTable.get(60),
        /* 56 */ (String) fileNameTable.get(61),
        /* 57 */ (String) fileNameTable.get(62),
        /* 58 */ (String) fileNameTable.get(64),
    };
    
}
