/*
 * Decodes data as it is read by XORing each byte from the underlying stream with one key byte.
 * skip, available, close and the mark methods pass straight through. Because the key does not
 * depend on position, skipping or resetting does not disturb decoding.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

// Wraps a stream and XORs every byte read with a fixed key.
public final class XorInputStream extends InputStream {
    private InputStream source;
    private byte key;

    public XorInputStream(InputStream source, byte key) {
        this.source = null;
        this.source = source;
        this.key = key;
    }

    public final int read() throws IOException {
        int value = source.read();
        // End of stream (-1) is returned unchanged rather than XORed.
        return value == -1 ? -1 : value ^ key;
    }

    public final int read(byte[] buffer) throws IOException {
        int count = source.read(buffer);
        // Only the bytes actually read are decoded; a count of -1 leaves the loop empty.
        for (int i = 0; i < count; i++) {
            buffer[i] ^= key;
        }
        return count;
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int count = source.read(buffer, offset, length);
        // Decodes from offset through offset + count - 1.
        for (int i = offset; i < offset + count; i++) {
            buffer[i] ^= key;
        }
        return count;
    }

    public final long skip(long n) throws IOException {
        return source.skip(n);
    }

    public final int available() throws IOException {
        return source.available();
    }

    public final void close() throws IOException {
        source.close();
    }

    public final void mark(int readlimit) {
        source.mark(readlimit);
    }

    public final void reset() throws IOException {
        source.reset();
    }

    public final boolean markSupported() {
        return source.markSupported();
    }
}
