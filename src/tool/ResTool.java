/*
 * Build-time resource tool (Java SE, not part of the game): turns the readable sources in
 * src/main/res into the /res files the game reads. Run: java src/tool/ResTool.java <srcDir> <outDir>
 *
 * Every output byte is XORed with 97 (Config.resKey). Sources, by name (subfolders are kept):
 *   *.ini              text -> same name, lines ending CRLF; sms.ini is written UTF-16BE with a BOM.
 *   texts_<lang>.txt   -> texts_<lang>.bin: u8 fontId (1 = UTF-16 codes); u16 N; N x (u16 len; len x u16).
 *                      Source: one entry a line, "id<TAB>text", ids dense from 0 (an empty text is allowed);
 *                      lines starting with '#' and blank lines are skipped. '^' = line break,
 *                      '&' + digit = inline sprite frame (both are read by the game, not here).
 *   X.sprite           -> X.bin (the BinaryResource layout, see src/main/java/unnamed/BinaryResource.java)
 *                      + X.png (a flat rectangle). Lines ('#' starts a comment):
 *                        image W H [RRGGBB]                   the PNG size (and colour, default grey)
 *                        fill X Y W H RRGGBB                  paint that rectangle of the PNG in another colour
 *                                                             (e.g. selected/focus frames set apart)
 *                        part X Y W H                         part index = order; none: one part = whole image
 *                        frame PX PY [PART TRANS DX DY]...    frame index = order; pivot PX,PY; parts at DX,DY
 *                        frames N [PX PY]                     N more frames, each = part 0 at 0,0, pivot 0,0 (or PX,PY)
 *                        anim MS F1 F2 ...                    animation index = order, MS per frame
 *                        anims N                              N more animations, each = frame 0, 100 ms
 *                      Each vector/table is stored with the smallest signed type that holds its values
 *                      (1 byte, 2 short, 3 int); frame rows are (part, trans, dx, dy) tuples.
 *   X.image            "image W H [RRGGBB]" (and any "fill" lines) -> X.png only.
 *   X.palette          hex RRGGBB values, whitespace separated -> X.act (raw RGB triples).
 *   anything else      copied as-is.
 * PNGs are 8-bit indexed colour (PLTE entry 0 = the image colour, then one entry a fill), so an .act
 * can recolour them.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ResTool {
    static final int KEY = 97;

    public static void main(String[] args) throws IOException {
        File src = new File(args[0]), out = new File(args[1]);
        int n = convertDir(src, out);
        System.out.println("ResTool: " + n + " sources -> " + out);
    }

    static int convertDir(File dir, File out) throws IOException {
        int n = 0;
        File[] files = dir.listFiles();
        if (files == null) throw new IOException("no such folder: " + dir);
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) { n += convertDir(f, new File(out, f.getName())); continue; }
            out.mkdirs();
            convert(f, out);
            n++;
        }
        return n;
    }

    static void convert(File f, File out) throws IOException {
        String name = f.getName();
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        try {
            if (name.endsWith(".ini")) {
                String text = read(f).replace("\r\n", "\n").replace('\r', '\n');
                if (!text.endsWith("\n")) text += "\n";
                text = text.replace("\n", "\r\n");
                if (name.equals("sms.ini")) write(new File(out, name), ("\uFEFF" + text).getBytes(StandardCharsets.UTF_16BE));
                else write(new File(out, name), text.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name.startsWith("texts_") && name.endsWith(".txt")) {
                write(new File(out, base + ".bin"), texts(f));
            } else if (name.endsWith(".sprite")) {
                sprite(f, out, base);
            } else if (name.endsWith(".image")) {
                String[] image = null;
                List<String[]> fills = new ArrayList<>();
                for (String[] w : lines(f)) {
                    if (w[0].equals("image")) image = w;
                    else if (w[0].equals("fill")) fills.add(w);
                    else throw new IOException("unknown line: " + String.join(" ", w));
                }
                if (image != null) write(new File(out, base + ".png"), png(image, fills));
            } else if (name.endsWith(".palette")) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (String[] w : lines(f)) for (String h : w) {
                    int c = Integer.parseInt(h, 16);
                    b.write(c >> 16); b.write(c >> 8); b.write(c);
                }
                write(new File(out, base + ".act"), b.toByteArray());
            } else {
                write(new File(out, name), Files.readAllBytes(f.toPath()));
            }
        } catch (RuntimeException e) {
            throw new IOException(f + ": " + e, e);
        }
    }

    static byte[] texts(File f) throws IOException {
        List<String> entries = new ArrayList<>();
        for (String line : read(f).split("\r?\n")) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            int tab = line.indexOf('\t');
            if (tab < 0) throw new IOException("no TAB: " + line);
            int id = Integer.parseInt(line.substring(0, tab).trim());
            if (id != entries.size()) throw new IOException("id " + id + " out of order, expected " + entries.size());
            entries.add(line.substring(tab + 1));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(1);
        d.writeShort(entries.size());
        for (String s : entries) {
            d.writeShort(s.length());
            for (int i = 0; i < s.length(); i++) d.writeShort(s.charAt(i));
        }
        return b.toByteArray();
    }

    static void sprite(File f, File out, String base) throws IOException {
        String[] image = null;
        List<int[]> parts = new ArrayList<>();
        List<int[]> frames = new ArrayList<>();   // pivotX, pivotY, then 4-tuples
        List<int[]> anims = new ArrayList<>();    // ms, then frame indices
        List<String[]> fills = new ArrayList<>();
        for (String[] w : lines(f)) {
            if (w[0].equals("fill")) { fills.add(w); continue; }
            int[] v = new int[w.length - 1];
            for (int i = 1; i < w.length; i++) v[i - 1] = w[0].equals("image") && i == 3 ? 0 : Integer.parseInt(w[i]);
            switch (w[0]) {
                case "image": image = w; break;
                case "part": parts.add(v); break;
                case "frame": frames.add(v); break;
                case "frames":
                    for (int i = 0; i < v[0]; i++) frames.add(new int[] {v.length > 2 ? v[1] : 0, v.length > 2 ? v[2] : 0, 0, 0, 0, 0});
                    break;
                case "anim": anims.add(v); break;
                case "anims": for (int i = 0; i < v[0]; i++) anims.add(new int[] {100, 0}); break;
                default: throw new IOException("unknown line: " + String.join(" ", w));
            }
        }
        if (image == null) throw new IOException("no image line");
        if (parts.isEmpty()) parts.add(new int[] {0, 0, Integer.parseInt(image[1]), Integer.parseInt(image[2])});
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int k = 0; k < 4; k++) {
            int[] col = new int[parts.size()];
            for (int i = 0; i < col.length; i++) col[i] = parts.get(i)[k];
            vector(d, col);
        }
        int[][] info = new int[frames.size()][];
        int[] px = new int[frames.size()], py = new int[frames.size()];
        for (int i = 0; i < info.length; i++) {
            int[] fr = frames.get(i);
            if ((fr.length - 2) % 4 != 0) throw new IOException("frame " + i + ": parts need 4 numbers each");
            px[i] = fr[0];
            py[i] = fr[1];
            info[i] = java.util.Arrays.copyOfRange(fr, 2, fr.length);
            for (int p = 0; p < info[i].length; p += 4)
                if (info[i][p] < 0 || info[i][p] >= parts.size()) throw new IOException("frame " + i + ": no part " + info[i][p]);
        }
        table(d, info);
        vector(d, px);
        vector(d, py);
        int[][] seq = new int[anims.size()][];
        int[] ms = new int[anims.size()];
        for (int i = 0; i < seq.length; i++) {
            ms[i] = anims.get(i)[0];
            seq[i] = java.util.Arrays.copyOfRange(anims.get(i), 1, anims.get(i).length);
            for (int fr : seq[i]) if (fr < 0 || fr >= frames.size()) throw new IOException("anim " + i + ": no frame " + fr);
        }
        table(d, seq);
        vector(d, ms);
        write(new File(out, base + ".bin"), b.toByteArray());
        write(new File(out, base + ".png"), png(image, fills));
    }

    static int type(int[] v) {
        int t = 1;
        for (int x : v) {
            if (x < Short.MIN_VALUE || x > Short.MAX_VALUE) return 3;
            if (x < Byte.MIN_VALUE || x > Byte.MAX_VALUE) t = 2;
        }
        return t;
    }

    static void elems(DataOutputStream d, int t, int[] v) throws IOException {
        d.writeShort(v.length);
        for (int x : v) {
            if (t == 1) d.writeByte(x);
            else if (t == 2) d.writeShort(x);
            else d.writeInt(x);
        }
    }

    static void vector(DataOutputStream d, int[] v) throws IOException {
        int t = type(v);
        d.writeByte(t);
        elems(d, t, v);
    }

    static void table(DataOutputStream d, int[][] rows) throws IOException {
        int t = 1;
        for (int[] r : rows) t = Math.max(t, type(r));
        d.writeByte(t);
        d.writeShort(rows.length);
        for (int[] r : rows) elems(d, t, r);
    }

    /** A flat W x H rectangle (plus "fill X Y W H RRGGBB" rectangles): 8-bit indexed PNG. */
    static byte[] png(String[] w, List<String[]> fills) throws IOException {
        int width = Integer.parseInt(w[1]), height = Integer.parseInt(w[2]);
        int rgb = w.length > 3 ? Integer.parseInt(w[3], 16) : 0x808080;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width); h.writeInt(height);
        h.write(new byte[] {8, 3, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        byte[] plte = new byte[3 * (1 + fills.size())];
        byte[] raw = new byte[(width + 1) * height];   // filter 0, every pixel index 0 ...
        for (int i = 0; i <= fills.size(); i++) {
            int c = i == 0 ? rgb : Integer.parseInt(fills.get(i - 1)[5], 16);
            plte[3 * i] = (byte) (c >> 16); plte[3 * i + 1] = (byte) (c >> 8); plte[3 * i + 2] = (byte) c;
            if (i == 0) continue;
            String[] r = fills.get(i - 1);               // ... but those of a fill: its own index
            int fx = Integer.parseInt(r[1]), fy = Integer.parseInt(r[2]);
            for (int y = fy; y < Math.min(height, fy + Integer.parseInt(r[4])); y++)
                for (int x = fx; x < Math.min(width, fx + Integer.parseInt(r[3])); x++) raw[y * (width + 1) + 1 + x] = (byte) i;
        }
        chunk(d, "PLTE", plte);
        Deflater z = new Deflater(9);
        z.setInput(raw);
        z.finish();
        ByteArrayOutputStream zb = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!z.finished()) zb.write(buf, 0, z.deflate(buf));
        chunk(d, "IDAT", zb.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return b.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    static List<String[]> lines(File f) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : read(f).split("\r?\n")) {
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            line = line.trim();
            if (!line.isEmpty()) out.add(line.split("\\s+"));
        }
        return out;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File f, byte[] data) throws IOException {
        byte[] x = new byte[data.length];
        for (int i = 0; i < data.length; i++) x[i] = (byte) (data[i] ^ KEY);
        Files.write(f.toPath(), x);
    }
}
