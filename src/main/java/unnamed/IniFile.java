/*
 * Parses key/value text resources into an in-memory map and offers typed lookups on it. It also
 * holds two static helpers that draw a boxed frame from a GUI sprite. load() reads one byte per
 * character and returns each value untrimmed. loadUnicode() reads two-byte characters, skips the
 * first one and trims each value. Both end each line at '\r' and then drop the next character, and
 * both put the text before the first separator in the key and the rest in the value. If the
 * resource cannot be opened or read, the returned object is simply left with fewer or no entries
 * and nothing is thrown.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public class IniFile
{

    /**
     * Maps key strings to value strings. It is filled only by the two loaders.
     */
    private MultiTypeMap store;
    private String path;

    /**
     * Keys and values are not trimmed, so "a = 5" is stored under "a " with " 5", and getInt("a",
     * 0) then returns 0.
     */
    public static IniFile load(String path, char separator) {
        IniFile iniFile = new IniFile(path);

        try
        {
            iniFile.store.size = 0;

            DataInputStream readStream = new DataInputStream(Midlet.openResource(iniFile.path));
            boolean isEOF = false;
            // Reads one line per pass. The last line is stored even when it has no '\r', because
            // reaching the end of the stream only sets isEOF after the current buffer is
            // processed.
            do
            {
                if(isEOF)
                    break;

                StringBuffer symbuf = new StringBuffer();
                int splitPos = -1;
                try
                {
                    int pos = 0;
                    byte b1;
                    // Each byte is cast straight to a char, so text is handled one byte per
                    // character with no multi-byte decoding.
                    while((b1 = readStream.readByte()) != '\r') 
                    {
                        // Only the first separator splits the line, so "url=a=b" gives key "url"
                        // and value "a=b".
                        if(b1 == separator && splitPos == -1)
                        {
                            splitPos = pos;
                        }
                        symbuf.append((char)b1);
                        pos++;
                    }
                    // Drops the character after '\r', which is the '\n' of a CRLF line ending.
                    readStream.readByte();
                    if(splitPos == -1)
                    {
                        splitPos = 0;
                    }
                }
                catch(Exception ex)
                {
                    isEOF = true;
                    if(splitPos == -1)
                    {
                        splitPos = 0;
                    }
                }
                // Blank lines produce an empty buffer and are skipped.
                if(symbuf.length() > 0)
                {
                    String linebuf = symbuf.toString();
                    iniFile.store.putObjectEntry(linebuf.substring(0, splitPos), linebuf.substring(splitPos + 1));
                }
            }
            while(true);
            try
            {
                readStream.close();
                System.gc();
            }
            catch(Exception e) { }
        }
        catch(Exception e) { }
        return iniFile;
    }

    /**
     * DataInputStream.readChar reads two bytes in big-endian order, so the resource must be 16-bit
     * big-endian text.
     */
    public static IniFile loadUnicode(String path, char separator) {
        IniFile iniFile = new IniFile(path);
        
        try
        {
            iniFile.store.size = 0;
            
            DataInputStream readStream = new DataInputStream(Midlet.openResource(iniFile.path));
            boolean isEOF = false;
            // Skip the leading byte order mark
            readStream.readChar();
            do
            {
                if(isEOF)
                    break;
                StringBuffer symbuf = new StringBuffer();
                int splitPos = -1;
                try
                {
                    int pos = 0;
                    char c1;
                    while((c1 = readStream.readChar()) != '\r') 
                    {
                        if(c1 == separator && splitPos == -1)
                        {
                            splitPos = pos;
                        }
                        symbuf.append(c1);
                        pos++;
                    }
                    readStream.readChar();
                    if(splitPos == -1)
                    {
                        splitPos = 0;
                    }
                }
                catch(Exception ex)
                {
                    isEOF = true;
                    if(splitPos == -1)
                    {
                        splitPos = 0;
                    }
                }
                if(symbuf.length() > 0)
                {
                    String linebuf = symbuf.toString();
                    // Unlike load(), only the value is trimmed, and the key keeps any spaces
                    // around it.
                    iniFile.store.putObjectEntry(linebuf.substring(0, splitPos), linebuf.substring(splitPos + 1).trim());
                }
            }
            while(true);
            try
            {
                readStream.close();
                System.gc();
            }
            catch(Exception e) { }
        }
        catch(Exception e) { }
        return iniFile;
    }

    /**
     * Keys and values are both stored as objects.
     */
    private IniFile(String path) {
        store = null;
        this.path = null;
        this.path = path;
        store = new MultiTypeMap(MultiTypeMap.OBJECT, MultiTypeMap.OBJECT, 25);
    }

    public final String getString(String name)
    {
        return (String)store.getObjectValueByKey(name);
    }

    /**
     * Unlike getString, a missing key throws RuntimeException instead of returning null.
     */
    public final String getRequired(String name)
    {
        String buf;
        if((buf = (String)store.getObjectValueByKey(name)) == null)
        {
            throw new RuntimeException();
        } else
        {
            return buf;
        }
    }

    /**
     * Returns def both when the key is missing and when Integer.parseInt rejects the value, for
     * example because it has leading or trailing spaces.
     */
    public final int getInt(String name, int def)
    {
        String str;
        if((str = (String)store.getObjectValueByKey(name)) == null)
        {
            return def;
        }
        int n;
        try
        {
            n = Integer.parseInt(str);
        }
        catch(Exception e)
        {
            n = def;
        }
        return n;
    }

    /**
     * The corner size is taken as the width of frame 42 of the style's GUI sprite.
     */
    public static int measureFrame(byte styleId) {
        return ResourceCache.guiSprites[styleId].getFrameWidth(42);
    }

    /**
     * Draws corner frame 42 top-left and frame 43 bottom-left, then the same two frames with
     * transform 2 on the right edge. The straight edges are lines in the style's colour that join
     * the corners. With x=10, width=50 and a corner size of 4, the top line runs from 14 to 55 and
     * the right edge is column 59. The shared sprite is left on frame 43 with transform 2 and the
     * last offsets, so later users must set their own.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, byte styleId) {

        int cornerFrameSize = measureFrame(styleId);
        ResourceCache.guiSprites[styleId].frame = 42;
        ResourceCache.guiSprites[styleId].transform = 0;
        ResourceCache.guiSprites[styleId].offsetX = x;
        ResourceCache.guiSprites[styleId].offsetY = y;
        ResourceCache.guiSprites[styleId].draw(g);
        ResourceCache.guiSprites[styleId].frame = 43;
        ResourceCache.guiSprites[styleId].offsetY = (y + height) - 1;
        ResourceCache.guiSprites[styleId].draw(g);
        ResourceCache.guiSprites[styleId].frame = 42;
        ResourceCache.guiSprites[styleId].transform = 2;
        ResourceCache.guiSprites[styleId].offsetX = (x + width) - 1;
        ResourceCache.guiSprites[styleId].offsetY = y;
        ResourceCache.guiSprites[styleId].draw(g);
        ResourceCache.guiSprites[styleId].frame = 43;
        ResourceCache.guiSprites[styleId].offsetY = (y + height) - 1;
        ResourceCache.guiSprites[styleId].draw(g);
        g.setColor(GameResources.frameLineColors[styleId]);
        g.drawLine(x + cornerFrameSize, y, (x + width) - cornerFrameSize - 1, y);
        g.drawLine((x + width) - 1, y + cornerFrameSize, (x + width) - 1, (y + height) - cornerFrameSize - 1);
        g.drawLine((x + width) - cornerFrameSize - 1, (y + height) - 1, x + cornerFrameSize, (y + height) - 1);
        g.drawLine(x, (y + height) - cornerFrameSize - 1, x, y + cornerFrameSize);
    }

    /**
     * Leaves store and path null. Only the load factory methods give an instance a map.
     */
    public IniFile() {
    }
}
