package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * Room view over the tile map.
 *
 * x, y is the view's top-left corner in world pixels. moveBy sets a target
 * relative to the current position; updateCamera (once a frame) steps a
 * third of the way towards it, so the view scrolls smoothly and stops.
 *
 * Map file (room.map, plain text, read through Midlet.openResource):
 * - lines starting with '#' and empty lines are skipped;
 * - the next `rows` lines (15) are the back layer, one character per tile,
 *   `cols` (75) characters a line; a character is a tile index into the
 *   tileset strip: '0'..'9' = 0..9, 'a'..'z' = 10..35; '.' = no tile;
 * - optionally a line `front` followed by `rows` more lines: a front layer
 *   drawn from the second image over the back layer ('.' = no tile).
 * The tileset image is a strip of tile x tile (32x32) images, left to right
 * (more rows of tiles are allowed; index runs along the rows).
 */
public final class Camera {
    public int x;
    public int y;
    public int width;
    public int height;

    private int tile;
    private int targetX;
    private int targetY;
    /**
     * When set, loadMap pre-renders the whole map once into an off-screen image.
     */
    private boolean bufferFirst;
    private int cols;
    private int rows;
    private byte[][] back;
    private byte[][] front;
    private Image backImage;
    private Image frontImage;
    private Image buffer;

    public Camera(int tile, int x, int y, int width, int height, boolean bufferFirst) {
        this.tile = tile;
        this.x = this.targetX = x;
        this.y = this.targetY = y;
        this.width = width;
        this.height = height;
        this.bufferFirst = bufferFirst;
    }

    /** Reads the map and keeps the tile images (the room passes tileset.png for both). */
    public final void loadMap(String name, Image backTiles, Image frontTiles, int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
        this.backImage = backTiles;
        this.frontImage = frontTiles;
        this.back = new byte[rows][cols];
        this.front = null;
        this.buffer = null;

        StringBuffer text = new StringBuffer();
        try {
            InputStream in = Midlet.openResource(name);
            int c;
            while ((c = in.read()) != -1) {
                text.append((char) c);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("Map not loaded: " + name);
        }

        byte[][] layer = back;
        int row = 0;
        int start = 0;
        int length = text.length();
        // Lines split on '\n'. trim drops a trailing '\r'. Lines past `rows` in a layer are
        // ignored.
        while (start < length) {
            int end = start;
            while (end < length && text.charAt(end) != '\n') {
                end++;
            }
            String line = text.toString().substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            // A "front" line starts the front layer at its first row. Without one, front stays
            // null and only the back layer is drawn.
            if (line.equals("front")) {
                front = new byte[rows][cols];
                layer = front;
                row = 0;
                continue;
            }
            if (row >= rows) {
                continue;
            }
            for (int i = 0; i < cols; i++) {
                // Short lines are padded with -1, which means no tile.
                layer[row][i] = (i < line.length()) ? tileIndex(line.charAt(i)) : -1;
            }
            row++;
        }

        if (bufferFirst && backImage != null) {
            // Draw the whole map once; draw() then copies the visible part
            buffer = Image.createImage(cols * tile, rows * tile);
            Graphics g = buffer.getGraphics();
            drawLayer(g, back, backImage, 0, 0, 0, 0, cols, rows);
            if (front != null) {
                drawLayer(g, front, frontImage, 0, 0, 0, 0, cols, rows);
            }
        }
        // Pulls a start position outside the newly loaded map back inside.
        clampBounds();
    }

    private static byte tileIndex(char c) {
        if (c >= '0' && c <= '9') {
            return (byte) (c - '0');
        }
        if (c >= 'a' && c <= 'z') {
            return (byte) (c - 'a' + 10);
        }
        return -1;
    }

    /** Keeps the view inside the map and stops any scrolling there. */
    public final void clampBounds() {
        x = clamp(x, cols, width);
        y = clamp(y, rows, height);
        targetX = x;
        targetY = y;
    }

    // keeps a view of `view` pixels on a map of `cells` tiles (no map loaded: unchanged)
    private int clamp(int value, int cells, int view) {
        if (cells == 0) {
            return value;
        }
        // For example, 75 tiles of 32 with a 240-pixel view gives max 2160. If the view is wider
        // than the map, max is negative and the result is 0.
        int max = cells * tile - view;
        if (value > max) {
            value = max;
        }
        return (value < 0) ? 0 : value;
    }

    /** Sets the scroll target dx, dy pixels away from the current position. */
    public final void moveBy(int dx, int dy) {
        // The target is clamped, so the easing never overshoots the map edge.
        targetX = clamp(x + dx, cols, width);
        targetY = clamp(y + dy, rows, height);
    }

    /** Steps towards the target. */
    public final void updateCamera() {
        int dx = targetX - x;
        int dy = targetY - y;
        // Integer division truncates, so below 3 pixels dx / 3 would be 0 and the view would
        // stall; it snaps instead. A 30-pixel gap moves 10, then 6, then 4, and so on.
        x = (dx > -3 && dx < 3) ? targetX : x + dx / 3;
        y = (dy > -3 && dy < 3) ? targetY : y + dy / 3;
    }

    public final void draw(Graphics g) {
        if (back == null) {
            return;
        }
        if (buffer != null) {
            // The width and height are cut at the buffer's right and bottom edges.
            MainCanvas.drawImageRegion(g, buffer, x, y, Math.min(width, buffer.getWidth() - x), Math.min(height, buffer.getHeight() - y), 0, 0, 0, 0);
            return;
        }
        int firstCol = x / tile;
        int firstRow = y / tile;
        // The + 1 takes in a partly visible tile at the far edge, and min keeps it inside the map.
        // x and y are already clamped to 0 or more.
        int lastCol = Math.min(cols, (x + width) / tile + 1);
        int lastRow = Math.min(rows, (y + height) / tile + 1);
        drawLayer(g, back, backImage, x, y, firstCol, firstRow, lastCol, lastRow);
        if (front != null) {
            drawLayer(g, front, frontImage, x, y, firstCol, firstRow, lastCol, lastRow);
        }
    }

    private void drawLayer(Graphics g, byte[][] layer, Image image, int viewX, int viewY, int firstCol, int firstRow, int lastCol, int lastRow) {
        // Tiles per tileset row. With 16 per row, index 35 is column 3, row 2.
        int perRow = image.getWidth() / tile;
        for (int r = firstRow; r < lastRow; r++) {
            for (int c = firstCol; c < lastCol; c++) {
                int index = layer[r][c];
                if (index < 0) {
                    continue;
                }
                MainCanvas.drawImageRegion(g, image, (index % perRow) * tile, (index / perRow) * tile, tile, tile, 0, c * tile - viewX, r * tile - viewY, 0);
            }
        }
    }
}
