// Stand-in for the game's rating server (high scores, avatars, news), for running the game
// on this machine and in tests. It speaks the HTTP protocol the game's RatingScreen uses
// (sendRequest, run, parseResponse): POST /ratings, body = int32 N + N request bytes + one 0 byte;
// answer = int32 result (0) + int32 M + M payload bytes. Players and scores are kept in memory
// only; the top lists and "my place" are computed from them. The avatar sheet is a generated
// PNG of blank cells, so the avatar picker opens. A news item (link and text) is pushed only
// when the server is started with a file naming them (line 1: the link, line 2: the text, UTF-8).
//
// Start:   java -cp <classes> standin.RatingServer [port [newsFile]]   (port 8080 by default;
//          the shipped config.ini points the game at http://127.0.0.1:8080/ratings), or from
//          the source alone: java stubs/standin/RatingServer.java [port [newsFile]]
// Tests:   RatingServer s = RatingServer.start(0, null); ... s.getUrl() ... s.stop();
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class RatingServer {

    /** Request codes the game sends. */
    static final int REGISTER = 11;
    static final int UPLOAD_SCORE = 20;
    static final int SET_AVATAR = 40;
    static final int TOP_ALL_TIME = 80;
    static final int TOP_DAY = 82;
    static final int TOP_WEEK = 83;
    static final int MY_PLACE = 90;

    /** Status values of the payload the game acts on. */
    static final int STATUS_OK = 0;
    static final int STATUS_REGISTERED = 10;
    static final int STATUS_SCORE_SENT = 20;
    static final int STATUS_UNKNOWN_PLAYER = 40;
    static final int STATUS_NAME_TAKEN = 210;

    /** The game shows at most this many rows. */
    static final int MAX_ROWS = 10;

    /** The avatar sheet: COLS x ROWS cells of CELL pixels; the picker shows cells 1..20, cell 0 = no avatar. */
    static final int SHEET_VERSION = 1;
    static final int SHEET_COLS = 5;
    static final int SHEET_ROWS = 5;
    static final int CELL = 20;

    static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String newsUrl;
    private final String newsText;
    private final byte[] avatarSheet;
    private final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
    private int nextId = 1;

    /** One registered player. */
    static final class Player {
        final int id;
        final String name;
        final String code;
        final int number;
        final boolean option;
        int avatar = 0;
        int medals = 0;
        int level = 0;
        /** Each entry: {time in ms, score}; registration counts as a score of 0. */
        final List<long[]> scores = new ArrayList<long[]>();

        Player(int id, String name, String code, int number, boolean option) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.number = number;
            this.option = option;
        }

        /** The best score reached since the given time, or -1 if none. */
        long bestSince(long since) {
            long best = -1;
            for (long[] entry : scores) {
                if (entry[0] >= since && entry[1] > best) {
                    best = entry[1];
                }
            }
            return best;
        }
    }

    /** One row of a list: a player and the score counted for it. */
    static final class Row {
        final Player player;
        final long score;

        Row(Player player, long score) {
            this.player = player;
            this.score = score;
        }
    }

    private RatingServer(int port, String newsFile) throws IOException {
        if (newsFile != null) {
            List<String> lines = Files.readAllLines(Paths.get(newsFile), StandardCharsets.UTF_8);
            if (lines.size() < 2) {
                throw new IOException("the news file needs two lines: the link, then the text");
            }
            newsUrl = lines.get(0).trim();
            newsText = lines.get(1).trim();
        } else {
            newsUrl = null;
            newsText = null;
        }
        avatarSheet = makeSheet();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/ratings", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on the port (0 = any free port); newsFile may be null (no news). */
    public static RatingServer start(int port, String newsFile) throws IOException {
        return new RatingServer(port, newsFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The URL to give the game (config.ini rating_url, or RatingScreen.ratingUrl in a test). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/ratings";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String newsFile = args.length > 1 ? args[1] : null;
        RatingServer server = start(port, newsFile);
        System.out.println("Rating server stand-in listening at " + server.getUrl()
                + (newsFile != null ? " (news from " + newsFile + ")" : ""));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (!"/ratings".equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            byte[] payload;
            try {
                payload = answer(body);
            } catch (IOException | RuntimeException e) {
                payload = null;
            }
            if (payload == null) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(0);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
            byte[] response = bytes.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, response.length);
            OutputStream os = exchange.getResponseBody();
            os.write(response);
            os.close();
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads one request body; returns the payload, or null for a request it does not know. */
    synchronized byte[] answer(byte[] body) throws IOException {
        DataInputStream frame = new DataInputStream(new ByteArrayInputStream(body));
        int length = frame.readInt();
        if (length < 0 || length > body.length - 4) {
            return null;
        }
        byte[] request = new byte[length];
        frame.readFully(request);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        if (in.readInt() != 24) {
            return null;
        }
        int code = in.readInt();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        long now = System.currentTimeMillis();
        Player me;

        switch (code) {
        case REGISTER: {
            String name = in.readUTF();
            String secret = in.readUTF();
            int number = in.readShort();
            boolean option = in.readBoolean();
            int clientVersion = readTail(in);
            me = findByName(name);
            if (me != null && !me.code.equals(secret)) {
                out.writeInt(STATUS_NAME_TAKEN);
                out.writeInt(0); // the game reads a player id after any answer to a registration
                writeTail(out, null, clientVersion);
                break;
            }
            if (me == null) {
                me = new Player(nextId++, name, secret, number, option);
                me.scores.add(new long[] { now, 0 });
                players.put(me.id, me);
            }
            out.writeInt(STATUS_REGISTERED);
            out.writeInt(me.id);
            writeTail(out, me, clientVersion);
            break;
        }
        case UPLOAD_SCORE: {
            me = players.get(in.readInt());
            int score = in.readInt();
            int level = in.readInt();
            int medals = in.readInt();
            int clientVersion = readTail(in);
            if (me == null) {
                out.writeInt(STATUS_UNKNOWN_PLAYER);
            } else {
                me.scores.add(new long[] { now, score });
                me.level = level;
                me.medals = medals;
                out.writeInt(STATUS_SCORE_SENT);
            }
            writeTail(out, me, clientVersion);
            break;
        }
        case SET_AVATAR: {
            me = players.get(in.readInt());
            int avatar = in.readInt();
            int clientVersion = readTail(in);
            if (me == null) {
                out.writeInt(STATUS_UNKNOWN_PLAYER);
            } else {
                me.avatar = avatar;
                out.writeInt(STATUS_OK);
            }
            writeTail(out, me, clientVersion);
            break;
        }
        case TOP_ALL_TIME:
        case TOP_DAY:
        case TOP_WEEK:
        case MY_PLACE: {
            me = players.get(in.readInt());
            int wanted = Math.min(MAX_ROWS, Math.max(0, in.readInt()));
            int clientVersion = readTail(in);
            if (code == MY_PLACE && me == null) {
                // the game reads the list fields after any answer to a list request
                out.writeInt(STATUS_UNKNOWN_PLAYER);
                out.writeInt(0);
                out.writeInt(0);
                writeTail(out, null, clientVersion);
                break;
            }
            long since = code == TOP_DAY ? now - DAY_MS : code == TOP_WEEK ? now - 7 * DAY_MS : Long.MIN_VALUE;
            List<Row> ranking = ranking(since);
            int first = 0;
            if (code == MY_PLACE) {
                int mine = 0;
                for (int i = 0; i < ranking.size(); i++) {
                    if (ranking.get(i).player == me) {
                        mine = i;
                    }
                }
                first = Math.max(0, Math.min(mine - wanted / 2, ranking.size() - wanted));
            }
            int count = Math.max(0, Math.min(wanted, ranking.size() - first));
            out.writeInt(STATUS_OK);
            out.writeInt(first);
            out.writeInt(count);
            for (int i = first; i < first + count; i++) {
                Row row = ranking.get(i);
                out.writeInt(row.player.id);
                out.writeInt(row.player.avatar);
                out.writeUTF(row.player.name);
                out.writeInt((int) row.score);
                out.writeInt(row.player.level);
                out.writeInt(row.player.medals);
            }
            writeTail(out, me, clientVersion);
            break;
        }
        default:
            return null;
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** Reads the fields every request ends with; returns the avatar sheet version the client holds. */
    private static int readTail(DataInputStream in) throws IOException {
        in.readInt(); // series id
        in.readInt(); // avatars id
        in.readInt(); // provider code
        in.readUTF(); // game version
        int sheetVersion = in.readInt();
        in.readInt();
        in.readByte();
        return sheetVersion;
    }

    /** The common end of every payload: my avatar, the avatar sheet if the client's is old, the news. */
    private void writeTail(DataOutputStream out, Player me, int clientVersion) throws IOException {
        out.writeBoolean(me != null);
        if (me != null) {
            out.writeInt(me.avatar);
        }
        out.writeBoolean(clientVersion != SHEET_VERSION);
        if (clientVersion != SHEET_VERSION) {
            out.writeInt(SHEET_VERSION);
            out.writeInt(SHEET_COLS);
            out.writeInt(SHEET_ROWS);
            out.writeInt(0);
            out.writeInt(avatarSheet.length);
            out.write(avatarSheet);
        }
        out.writeBoolean(newsUrl != null);
        if (newsUrl != null) {
            out.writeUTF(newsUrl);
            out.writeUTF(newsText);
        }
    }

    private Player findByName(String name) {
        for (Player p : players.values()) {
            if (p.name.equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** Players with a score since the given time, best first (ties: the earlier registered first). */
    private List<Row> ranking(long since) {
        List<Row> rows = new ArrayList<Row>();
        for (Player p : players.values()) {
            long best = p.bestSince(since);
            if (best >= 0) {
                rows.add(new Row(p, best));
            }
        }
        Collections.sort(rows, new Comparator<Row>() {
            public int compare(Row a, Row b) {
                if (a.score != b.score) {
                    return a.score > b.score ? -1 : 1;
                }
                return a.player.id - b.player.id;
            }
        });
        return rows;
    }

    /** A PNG of SHEET_COLS x SHEET_ROWS blank cells (flat grey, a darker edge so the grid shows). */
    private static byte[] makeSheet() throws IOException {
        BufferedImage image = new BufferedImage(SHEET_COLS * CELL, SHEET_ROWS * CELL, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int r = 0; r < SHEET_ROWS; r++) {
            for (int c = 0; c < SHEET_COLS; c++) {
                g.setColor(new Color(0x808080));
                g.fillRect(c * CELL, r * CELL, CELL, CELL);
                g.setColor(new Color(0xC0C0C0));
                g.fillRect(c * CELL + 1, r * CELL + 1, CELL - 2, CELL - 2);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
