package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Midlet;
import standin.RatingServer;

/**
 * Main menu -> Rating against the rating stand-in: register, avatar, score, the lists, news, no server.
 * The tests run in name order: the player registered by the first is used by the next.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RatingTest {

    /**
     * Shared by the ordered tests. The player registered in a_ stays known to it for b_ to g_.
     */
    static RatingServer server;
    static RatingScreen rating;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port. Null means no news file, unlike the server c_ starts with
        // one.
        server = RatingServer.start(0, null);
        Phone.start();
        // Set after the start, which reads its own URL, so requests go to this server.
        RatingScreen.ratingUrl = server.getUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static Object field(String name) {
        return Phone.get(RatingScreen.class, name);
    }

    static ItemList menu() throws Exception {
        return (ItemList) field("mainMenu");
    }

    static void open() throws Exception {
        // The main menu (8), then the rating's game state (18), then the rating menu (1).
        Phone.waitFor(8);
        Phone.choose("mainMenu", 2); // Rating
        Phone.waitFor(18);
        rating = ResourceCache.rating;
        Phone.waitForState(rating, 1);
    }

    /**
     * Back until the rating screen is in the state (-1: closed). A menu a request was sent from
     * still shows the request's busy popup when the user returns to it; its Cancel closes it first.
     */
    static void backTo(int state) {
        // At most four presses, so a state never reached cannot loop forever. Stops once the state
        // is reached or the screen is visible.
        for (int i = 0; i < 4 && rating.state != state && !rating.visible; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    static void back() {
        Phone.press(Phone.RIGHT_SOFT);
        // Back on the main menu (state 8), where the next open() starts.
        Phone.waitFor(8);
    }

    @Test
    public void a_registersPicksAvatarAndSendsScore() throws Exception {
        open();
        Phone.choose(menu(), 0); // Register
        Phone.waitForState(rating, 2);
        String[] entries = {"alice", "secret", "7"};
        // Each LEFT_SOFT opens the field for typing, and DOWN moves on to the next one.
        for (int i = 0; i < entries.length; i++) {
            Phone.press(Phone.LEFT_SOFT);
            Phone.enterText(entries[i]);
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.DOWN); // past the option
        Phone.press(Phone.LEFT_SOFT); // Register
        Screen form = (Screen) field("registerForm");
        Phone.waitForPopup(form, 81); // registered
        // A non-zero id means the server's answer was stored.
        assertTrue(RatingScreen.playerIds[0] != 0);
        Phone.press(Phone.LEFT_SOFT); // OK: the avatar picker
        Phone.waitForState(rating, 3);
        // Two steps right. The stored avatar must then be 3, checked below and again in b_.
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(rating, 1);
        assertEquals(3, ((int[]) field("playerAvatars"))[0]);
        Phone.choose(menu(), 1); // Send the score
        Phone.waitForPopup(menu(), 82); // sent
        Phone.press(Phone.LEFT_SOFT);
        back();
    }

    /** The avatar picker draws the stand-in sheet's cells whole (20 px, a darker edge), not 5 px bits of them. */
    @Test
    public void ab_avatarPickerDrawsWholeCells() throws Exception {
        open();
        // Once registered, entry 0 of the menu is Avatar instead of Register.
        Phone.choose(menu(), 0); // Avatar
        Phone.waitForState(rating, 3);
        // A copy, so the frame and offset set here leave the picker's own sprite as it was.
        Sprite avatars = ((Sprite) field("avatarImage")).copy();
        Image cell = Image.createImage(20, 20);
        avatars.frame = 6;
        avatars.offsetX = avatars.offsetY = 0;
        avatars.draw(cell.getGraphics());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(rating, 1);
        back();
        int[] px = new int[2];
        // Pixels (0,10) and (1,10): the cell's left edge and the one inside it. Masking drops the
        // alpha byte.
        cell.getRGB(px, 0, 2, 0, 10, 2, 1);
        assertEquals(0x808080, px[0] & 0xFFFFFF);
        assertEquals(0xC0C0C0, px[1] & 0xFFFFFF);
    }

    /** Registers a second player with a score straight at the server, as another phone does. */
    static void registerOther(String name, int score) throws Exception {
        // Code 11 registers the name, and the fourth int of the answer is the new id. Code 20 then
        // sends the score for that id.
        int id = post(11, name);
        post(20, null, id, score, 0, 0);
    }

    /**
     * Sent as the request's byte size (an int), the request, then one 0 byte. The answer's first
     * three ints are skipped and the fourth returned.
     */
    static int post(int code, String name, int... ints) throws Exception {
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(req);
        out.writeInt(24);
        out.writeInt(code);
        // Requests without a name carry only the ints after the code.
        if (name != null) {
            out.writeUTF(name);
            out.writeUTF("code");
            out.writeShort(1);
            out.writeBoolean(true);
        }
        for (int i : ints) {
            out.writeInt(i);
        }
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF("1.0.0");
        out.writeInt(1);
        out.writeInt(0);
        out.writeByte(0);
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream body = c.getOutputStream();
        new DataOutputStream(body).writeInt(req.size());
        body.write(req.toByteArray());
        body.write(0);
        java.io.DataInputStream in = new java.io.DataInputStream(c.getInputStream());
        in.readInt();
        in.readInt();
        in.readInt();
        return in.readInt();
    }

    static String[] shownNames() throws Exception {
        int n = (Integer) field("itemCount");
        String[] names = new String[n];
        // Shown names start at index 1 of playerNames, itemCount of them.
        System.arraycopy((String[]) field("playerNames"), 1, names, 0, n);
        return names;
    }

    @Test
    public void b_topListsAndMyPlaceShowBothPlayers() throws Exception {
        // 1 << 30 = 1073741824, a score above alice's, so bob comes first.
        registerOther("bob", 1 << 30);
        open();
        // Menu index 0, 1, 2: day, week, all time.
        for (int i = 0; i < 3; i++) {
            Phone.choose(menu(), 2); // Top lists
            Phone.waitForState(rating, 6);
            Phone.choose((ItemList) field("topListsMenu"), i); // day, week, all time
            Phone.waitForState(rating, 4);
            assertEquals("bob alice", String.join(" ", shownNames()));
            // Index 2 is the second shown row, since rows start at index 1.
            assertEquals(3, ((int[]) field("playerAvatars"))[2]); // alice's avatar
            Phone.press(Phone.RIGHT_SOFT); // back to the top lists, no "connecting" left on them
            Phone.waitForState(rating, 6);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitForState(rating, 1);
        }
        Phone.choose(menu(), 3); // My place
        Phone.waitForState(rating, 4);
        assertEquals("bob alice", String.join(" ", shownNames()));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(rating, 1);
        // Leaves the rating and waits for the main menu, so the next test's open() finds it.
        backTo(-1);
        Phone.waitFor(8);
    }

    static String softKey(Screen screen, String side) {
        return Phone.get(Phone.get(screen, "softKeys"), side).toString();
    }

    /** Opens the day's top list (from the rating main menu) and waits for it; true if news came first. */
    static boolean dayList() throws Exception {
        Phone.choose(menu(), 2); // Top lists
        Phone.waitForState(rating, 6);
        Phone.choose((ItemList) field("topListsMenu"), 0);
        // State 4 is the list, 5 the news panel. Up to 10 s for either.
        long end = System.currentTimeMillis() + 10000;
        while (rating.state != 4 && rating.state != 5 && System.currentTimeMillis() < end) {
            Phone.pause(20);
        }
        return rating.state == 5;
    }

    @Test
    public void c_newsOnRegisteringShowsOnceThenTheResult() throws Exception {
        File news = File.createTempFile("news", ".txt");
        Files.write(news.toPath(), "http://news.example/\nnew toys in the shop".getBytes("UTF-8"));
        RatingServer newsServer = RatingServer.start(0, news.getPath());
        // This server has never seen the player, so sending the score fails (83) and leads back to
        // registration.
        RatingServer newServer = RatingServer.start(0, null);
        RatingScreen.ratingUrl = newServer.getUrl();
        try {
            open();
            Phone.choose(menu(), 1); // Send the score: this server does not know the player
            Phone.waitForPopup(menu(), 83);
            Phone.press(Phone.LEFT_SOFT); // OK: the registration form again
            Phone.waitForState(rating, 2);
            // Switched before Register, so the registration's answer carries the news.
            RatingScreen.ratingUrl = newsServer.getUrl();
            // The form keeps the earlier entries, so four DOWN presses reach Register.
            Phone.press(Phone.DOWN, 4);
            Phone.press(Phone.LEFT_SOFT); // Register: the answer brings news
            Phone.waitForState(rating, 5);
            Screen panel = (Screen) field("newsPanel");
            // The panel shows the text first and the link's line after it.
            assertEquals("new toys in the shop http://news.example/", ((Widget[]) Phone.get(panel, "widgets"))[0].content.toString());
            assertEquals(Phone.text(Texts.open), softKey(panel, "leftItem"));
            assertEquals(Phone.text(Texts.ok), softKey(panel, "rightItem"));
            Phone.press(Phone.RIGHT_SOFT); // OK: on to the registration's result
            Phone.waitForPopup((Screen) field("registerForm"), 81);
            Phone.press(Phone.LEFT_SOFT); // OK: the avatar picker
            Phone.waitForState(rating, 3);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitForState(rating, 1);
            // The news shows only once, so the next answer goes straight to the list.
            assertEquals(false, dayList()); // no news again
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitForState(rating, 6);
            backTo(-1);
            Phone.waitFor(8);
        } finally {
            newsServer.stop();
            newServer.stop();
            // Later tests rely on the shared server again.
            RatingScreen.ratingUrl = server.getUrl();
        }
    }

    @Test
    public void d_unreachableServerShowsItsMessage() throws Exception {
        // Binding port 0 and closing right away leaves a local port with nothing listening, so the
        // connection is refused.
        ServerSocket s = new ServerSocket(0);
        RatingScreen.ratingUrl = "http://127.0.0.1:" + s.getLocalPort() + "/ratings";
        s.close();
        try {
            open();
            Phone.choose(menu(), 3); // My place
            Phone.waitForPopup(menu(), 74);
            Phone.press(Phone.LEFT_SOFT); // OK
            Phone.waitForState(rating, 1);
            // OK clears the error popup from the menu.
            assertEquals(null, Phone.popupText(menu()));
            back();
        } finally {
            RatingScreen.ratingUrl = server.getUrl();
        }
    }

    /** A registered player whose avatar sheet is not stored gets the rating menu, and the sheet with the next answer. */
    @Test
    public void e_menuWithoutAStoredAvatarSheet() throws Exception {
        Phone.restart();
        RatingScreen.ratingUrl = server.getUrl(); // the start read config.ini's
        // Without this store the menu must open with no avatar sheet.
        RecordStore.deleteRecordStore("avatars");
        open();
        // Phone.start() returns the running game, which is in the rating's state 18.
        assertEquals(18, Phone.start().state);
        assertEquals(false, dayList());
        // alice and bob from the earlier tests.
        assertEquals(2, shownNames().length);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(rating, 6);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(rating, 1);
        // The sheet came with the list's answer.
        assertTrue(field("avatarImage") != null);
        back();
    }

    /** The answer to a request is shown even when the screen updates before the request's thread runs. */
    @Test
    public void f_answerShownWhenTheScreenUpdatesFirst() throws Exception {
        open();
        // With the loop paused, the request's thread cannot run between notify and update.
        Midlet.paused = true;
        Phone.pause(300);
        rating.notify(null, 3); // Send the score
        rating.update();
        Midlet.paused = false;
        long end = System.currentTimeMillis() + 10000;
        while (!Phone.text(82).equals(Phone.popupText(menu())) && System.currentTimeMillis() < end) {
            Phone.pause(20); // the answer builds the menu anew
        }
        assertEquals(Phone.text(82), Phone.popupText(menu())); // sent
        Phone.press(Phone.LEFT_SOFT);
        back();
    }

    /** The rating's files replace the room's: a new game after the rating loads the room again and draws it. */
    @Test
    public void g_newGameAfterRatingDrawsTheRoom() throws Exception {
        open();
        back();
        Phone.choose("mainMenu", 0); // New game
        RoomTest.newGame();
        Phone.pause(500);
        // 16 is the room's state, reached only once the room is loaded again.
        assertEquals(16, Phone.start().state);
    }
}
