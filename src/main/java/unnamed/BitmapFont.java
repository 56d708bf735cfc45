package unnamed;

import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * Bitmap font: glyph images read from /res/*.fnt (through Midlet.openResource, XORed like every
 * resource). No .fnt ships with the game: addFont then throws and the game falls back to the
 * system font (FontTextRenderer).
 * <p>
 * .fnt layout (big-endian, DataInputStream):
 * <pre>
 *   u8  height                  glyph height = line height (baseHeight)
 *   u8  space                   width of a space (spacing)
 *   u16 count                   number of glyphs
 *   count x { u16 char, u8 width }   the (lower-case) character each glyph shows, its width
 *   u32 length, length bytes    a PNG with the glyphs side by side in table order,
 *                               each `width` pixels wide and `height` high
 * </pre>
 * Glyph codes: the glyphs of all added fonts are numbered 0, 1, 2... in the order they are read.
 * Control codes: -1 new line ('^'), -2 space (' '), -3 inline sprite ('&'); the code after -3 is
 * 271 + the sprite frame (WrappedText's numbering; '&0' is frame 0). Texts with
 * TextRenderer.fontId != 1 hold these codes; fontId 1 texts hold UTF-16 characters.
 */
public final class BitmapFont extends TextRenderer {

    private static BitmapFont instance = null;

    private Image[] images = null;
    private int fontCount = 0;
    private char[] chars = new char[0];
    /**
     * Packed glyph: image index in the top 8 bits, x in that image in the next 16, width in the
     * low 8. For example, font 1, x 300, width 12 gives 1 << 24 | 300 << 8 | 12.
     */
    private int[] glyphs = new int[0]; // image << 24 | x << 8 | width

    /**
     * maxFonts is how many addFont calls fit. The last instance built is the one getInstance
     * returns.
     */
    public BitmapFont(byte maxFonts) {
        images = new Image[maxFonts];
        instance = this;
    }

    public static BitmapFont getInstance() {
        return instance;
    }

    /**
     * Appends the file's glyphs after those already loaded, so codes handed out earlier keep their
     * meaning. chars and glyphs are replaced only after the PNG is decoded, so a failure while
     * reading the table leaves them as they were.
     */
    public final void addFont(String name) throws Exception {
        DataInputStream in = new DataInputStream(Midlet.openResource(name));
        try {
            int height = in.readUnsignedByte();
            int space = in.readUnsignedByte();
            int count = in.readUnsignedShort();
            char[] newChars = new char[chars.length + count];
            int[] newGlyphs = new int[chars.length + count];
            System.arraycopy(chars, 0, newChars, 0, chars.length);
            System.arraycopy(glyphs, 0, newGlyphs, 0, chars.length);
            // x restarts at 0 for every font, because each font has its own image.
            int left = 0;
            for (int i = chars.length; i < newChars.length; i++) {
                newChars[i] = in.readChar();
                int w = in.readUnsignedByte();
                newGlyphs[i] = fontCount << 24 | left << 8 | w;
                left += w;
            }
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            images[fontCount++] = Image.createImage(png, 0, png.length);
            chars = newChars;
            glyphs = newGlyphs;
            // The line height is that of the tallest font loaded, and the space width comes from
            // the first font that gives a non-zero one.
            if (height > baseHeight) {
                baseHeight = (short) height;
            }
            if (spacing == 0) {
                spacing = (short) space;
            }
        } finally {
            in.close();
        }
    }

    /**
     * fontId 1 texts hold UTF-16 characters and are turned into codes here. Other texts already
     * hold codes and are returned as they are.
     */
    protected final short[] readGlyphs(short[] text) {
        if (TextRenderer.fontId != 1) {
            return text;
        }
        StringBuffer sb = new StringBuffer(text.length);
        for (int i = 0; i < text.length; i++) {
            sb.append((char) text[i]);
        }
        return toCodes(sb.toString());
    }

    public final boolean isSpriteMark(short c) {
        return c == -3;
    }

    public final boolean isLineBreak(short c) {
        return c == -1;
    }

    public final boolean isSpace(short c) {
        return c == -2;
    }

    /**
     * end is inclusive. The frame code after -3 is skipped and an inline sprite adds no width, so
     * runs with sprites measure narrower than drawText draws them.
     */
    public final short measureRun(short[] seq, int start, int end) {
        int w = 0;
        for (int i = start; i <= end; i++) {
            if (seq[i] == -3) {
                i++; // the sprite frame
            } else {
                w += charWidth(seq[i]);
            }
        }
        return (short) w;
    }

    public final int charWidth(short c) {
        if (c == -2) {
            return spacing;
        }
        // Negative codes other than -2, and codes past the table, have no width.
        return c < 0 || c >= glyphs.length ? 0 : glyphs[c] & 0xFF;
    }

    /**
     * The linear search takes the first match, so on duplicate characters the font added first
     * wins. A character no font has becomes -2 and takes a space's width.
     */
    public final short[] toCodes(String str) {
        str = TextRenderer.normalize(str);
        short[] codes = new short[str.length()];
        for (int i = 0; i < codes.length; i++) {
            char c = str.charAt(i);
            if (c == '^') {
                codes[i] = -1;
            } else if (c == '&') {
                codes[i] = -3;
                if (i + 1 < codes.length) {
                    i++;
                    // The next character is the frame digit: '&2' gives 273. A '&' at the very end
                    // stays a lone -3.
                    codes[i] = (short) (271 + str.charAt(i) - '0');
                }
            } else {
                codes[i] = -2; // space, or a character the fonts lack
                for (int j = 0; j < chars.length; j++) {
                    if (chars[j] == c) {
                        codes[i] = (short) j;
                        break;
                    }
                }
            }
        }
        return codes;
    }

    /**
     * Inverse of toCodes. Codes past the table are dropped, and characters the fonts lacked come
     * back as spaces.
     */
    public final String toText(short[] seq) {
        StringBuffer sb = new StringBuffer(seq.length);
        for (int i = 0; i < seq.length; i++) {
            short c = seq[i];
            if (c == -1) {
                sb.append('^');
            } else if (c == -2) {
                sb.append(' ');
            } else if (c == -3) {
                sb.append('&');
                if (i + 1 < seq.length) {
                    i++;
                    sb.append((char) (seq[i] - 271 + '0'));
                }
            } else if (c >= 0 && c < chars.length) {
                sb.append(chars[c]);
            }
        }
        return sb.toString();
    }

    /**
     * end is inclusive. With no sprite, the sprite mark and its frame are skipped without moving
     * x.
     */
    public final void drawText(Graphics g, int x, int y, short[] data, Sprite sprite, int start, int end) {
        for (int i = start; i <= end; i++) {
            short c = data[i];
            if (c == -3) {
                i++;
                if (sprite != null) {
                    // inline sprite, centred on the line
                    sprite.frame = data[i] - 271;
                    sprite.offsetX = x;
                    // Centres the frame on the line: baseHeight 16 and a frame 10 high put it 3
                    // pixels down.
                    sprite.offsetY = y + ((baseHeight - sprite.getFrameHeight(sprite.frame)) >> 1);
                    sprite.draw(g);
                    x += sprite.getFrameWidth(sprite.frame);
                }
            } else if (c >= 0 && c < glyphs.length) {
                Image img = images[glyphs[c] >>> 24];
                int w = glyphs[c] & 0xFF;
                // The source x comes from bits 8 to 23. The glyph is cut at the full image height.
                g.drawRegion(img, (glyphs[c] >> 8) & 0xFFFF, 0, w, img.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
                x += w;
            } else {
                x += charWidth(c);
            }
        }
    }

    /**
     * Only the glyph tables are cleared; the capacity given to the constructor is kept.
     */
    public final void reset() {
        images = new Image[images.length];
        fontCount = 0;
        chars = new char[0];
        glyphs = new int[0];
    }
}
