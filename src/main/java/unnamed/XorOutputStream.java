package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class XorOutputStream extends OutputStream {

	private byte key;
	private OutputStream out = null;
	
	/**
	 * Each byte is XORed with key before it reaches out, so writing the output through another
	 * stream with the same key restores the bytes.
	 */
	public XorOutputStream(OutputStream out, byte key) {
		this.out = out;
		this.key = key;
	}
	
	public final void close() throws IOException {
		out.close();
	}

	public final void flush() throws IOException {
		out.flush();
	}
	
	public final void write(byte[] b) throws IOException {
		int length = 0;
		
		if (b != null) {
			length = b.length;
			
			// Bytes go to out one at a time, so byte 0x41 with key 0x20 is written as 0x61.
			for (int i = 0; i < length; i++) {
				out.write(b[i] ^ key);
			}
		} else {
			// A null array is passed to out unchanged.
			out.write(b);
		}
	}
	
	public final void write(byte[] b, int off, int len) throws IOException {
		if (b != null) {
			for (int i = 0; i < len; i++) {
				out.write(b[off + i] ^ key);
			}
		} else {
			out.write(b, off, len);
		}
	}
	
	public final void write(int b) throws IOException {
		// The key is sign-extended here, but only the low eight bits are written.
		out.write(b ^ key);
	}
}
