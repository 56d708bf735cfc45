package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import phone.Midlet;

/**
 * The sprite definition X.bin that pairs with the atlas X.png (read by Sprite).
 *
 * File layout (/res/X.bin, read through Midlet.openResource, big-endian):
 *   Vec := u8 type; u16 n; n x elem
 *   Tab := u8 type; u16 n; n x (u16 len; len x elem)
 *   elem by type: 1 = signed byte, 2 = signed short, 3 = int, 4 = int (frameInfo only)
 *   file := partX partY partW partH      (Vec each, one value per part)
 *           frameInfo                    (Tab, one row per frame; types 1-3: (part, trans, dx, dy)
 *                                         4-tuples; type 4: one packed int per part)
 *           framePointX framePointY      (Vec each, the pivot of each frame)
 *           animationFrames              (Tab, the frame indices of each animation)
 *           frameIntervals               (Vec, milliseconds per frame of each animation)
 * src/tool/ResTool.java writes it from the readable X.sprite sources.
 */
public final class BinaryResource {
    public byte partXType;
    public Object partX;
    public byte partYType;
    public Object partY;
    public byte partWType;
    public Object partW;
    public byte partHType;
    public Object partH;
    public byte frameInfoType;
    public Object frameInfo;
    public byte framePointXType;
    public Object framePointX;
    public byte framePointYType;
    public Object framePointY;
    public byte animationFramesType;
    public Object animationFrames;
    public byte frameIntervalsType;
    public Object frameIntervals;
    private boolean released = false;

    public BinaryResource(String name) {
        DataInputStream s = new DataInputStream(Midlet.openResource(name));
        try {
            partXType = s.readByte();
            partX = readVector(s, partXType);
            partYType = s.readByte();
            partY = readVector(s, partYType);
            partWType = s.readByte();
            partW = readVector(s, partWType);
            partHType = s.readByte();
            partH = readVector(s, partHType);
            frameInfoType = s.readByte();
            frameInfo = readTable(s, frameInfoType);
            framePointXType = s.readByte();
            framePointX = readVector(s, framePointXType);
            framePointYType = s.readByte();
            framePointY = readVector(s, framePointYType);
            animationFramesType = s.readByte();
            animationFrames = readTable(s, animationFramesType);
            frameIntervalsType = s.readByte();
            frameIntervals = readVector(s, frameIntervalsType);
        } catch (IOException e) {
            throw new RuntimeException("Not loaded: " + name + "\n" + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Object readVector(DataInputStream s, byte type) throws IOException {
        int n = s.readUnsignedShort();
        if (type == 1) {
            byte[] v = new byte[n];
            for (int i = 0; i < n; i++) {
                v[i] = s.readByte();
            }
            return v;
        } else if (type == 2) {
            short[] v = new short[n];
            for (int i = 0; i < n; i++) {
                v[i] = s.readShort();
            }
            return v;
        } else if (type == 3 || type == 4) {
            int[] v = new int[n];
            for (int i = 0; i < n; i++) {
                v[i] = s.readInt();
            }
            return v;
        }
        throw new IOException("type " + type + " not supported");
    }

    private static Object readTable(DataInputStream s, byte type) throws IOException {
        int n = s.readUnsignedShort();
        if (type == 1) {
            byte[][] t = new byte[n][];
            for (int i = 0; i < n; i++) {
                t[i] = (byte[]) readVector(s, type);
            }
            return t;
        } else if (type == 2) {
            short[][] t = new short[n][];
            for (int i = 0; i < n; i++) {
                t[i] = (short[]) readVector(s, type);
            }
            return t;
        } else if (type == 3 || type == 4) {
            int[][] t = new int[n][];
            for (int i = 0; i < n; i++) {
                t[i] = (int[]) readVector(s, type);
            }
            return t;
        }
        throw new IOException("type " + type + " not supported");
    }

    public void release() {
        partX = null;
        partY = null;
        partW = null;
        partH = null;
        frameInfo = null;
        framePointX = null;
        framePointY = null;
        animationFrames = null;
        frameIntervals = null;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
