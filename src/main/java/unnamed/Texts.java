/*
 * Gives names to the fixed ids of the shared texts, so callers can look up a string by constant
 * instead of by a bare index. Each constant is the position of its string in the text table, and
 * the named ones run without gaps from 2 to 65. Id 1 and the block 66..98 are used as literals
 * elsewhere and have no names here. Because the ids are table positions, a constant can change
 * only together with the order of the text table, and a new common text cannot take an id already
 * used as a literal.
 */
package unnamed;

/**
 * Ids of the common texts: absolute indices into the text table (texts_<lang>.bin, source
 * src/main/res/texts_en.txt). Ids 0..98 are the common block; game texts start at
 * ResourceCache.baseIndex (99).
 */
public final class Texts {
    public static final int resume = 0;
    // 1: "New game" (Actor's mini-game menu uses it as a literal)
    public static final int purse = 2;
    public static final int rating = 3;
    public static final int settings = 4;
    public static final int help = 5;
    public static final int back = 6;
    public static final int select = 7;
    public static final int cancel = 8;
    public static final int yes = 9;
    public static final int no = 10;
    public static final int open = 11;
    public static final int exit = 12;
    public static final int ok = 13;
    public static final int moreGames = 14;
    public static final int info = 15;
    public static final int sound = 16;
    public static final int music = 17;
    public static final int vibration = 18;
    public static final int backlight = 19;
    public static final int language = 20;
    public static final int on = 21;
    public static final int off = 22;
    public static final int soundQuestion = 23;
    public static final int exitQuestion = 24;
    public static final int restartQuestion = 25;
    public static final int pressAnyKey = 26;
    public static final int creditsTitle = 27;
    public static final int inviteNotSent = 28;
    public static final int inviteSent = 29;
    public static final int creditsText = 30;
    public static final int buy = 31;
    public static final int rulesTitle = 32;
    public static final int rulesText = 33;
    public static final int bonusLink = 34;
    public static final int aboutTitle = 35;
    public static final int aboutText = 36;
    public static final int aboutSuffix = 37;
    public static final int helpText = 38;
    public static final int contacts = 39;
    public static final int sending = 40;
    public static final int purseTitle = 41;
    public static final int purchaseDone = 42;
    public static final int purchaseFailed = 43;
    public static final int balanceLabel = 44;
    public static final int topUp = 45;
    public static final int noOffersText = 46;
    public static final int widgetCaption = 47;
    public static final int missingPrefix = 48;
    public static final int missingSuffix = 49;
    public static final int inviteInfo = 50;
    public static final int mainTitle = 51;
    public static final int numberPrompt = 52;
    public static final int numberLabel = 53;
    public static final int sendLabel = 54;
    public static final int noContacts = 55;
    public static final int lettersHint = 56;
    public static final int phoneHint = 57;
    public static final int digitsHint = 58;
    public static final int invalidInput = 59;
    public static final int you = 60;
    public static final int opponent = 61;
    public static final int yourTurn = 62;
    public static final int opponentTurn = 63;
    public static final int gameOver = 64;
    /**
     * This is the last named id: 66 onwards belongs to the rating screen's block, and the common
     * texts end at 98, just below baseIndex 99.
     */
    public static final int contactsFailed = 65;
    // 66..98: the rating screen's texts (RatingScreen uses them as literals)
}
