package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what EncryptingOutputStream wrote: reads the source up to 8192 bytes at a time and passes
 * each part through the cipher, taking the IV from the start of the data.
 */
class DecryptingInputStream2 extends InputStream
{
	private CipherWrapper cipher;
	private InputStream in;
	private static final int BUFFER_SIZE = 8192;
	private byte[] buffer;
	private int count;
	private int pos;
	private boolean finished;

	public DecryptingInputStream2(InputStream in, byte[] key) {
		this.in = in;
		this.cipher = new CipherWrapper();
		this.cipher.setModeName("CBC");
		this.cipher.setPaddingName("PKCS7");
		this.cipher.setNonce(key);
		this.cipher.processString("IncludeIV=true");

		this.buffer = new byte[0];
		this.count = 0;
		this.pos = 0;
		this.finished = false;
	}

	/**
	 * Decrypts the next part of the source; at its end the last part is finished, which strips the
	 * padding. Returns false once nothing is left.
	 */
	private boolean fillBuffer() throws IOException
	{
		while (pos >= count) {
			if (finished) {
				return false;
			}
			byte[] src = new byte[BUFFER_SIZE];
			int size = in.read(src, 0, src.length);
			if (size < 0) {
				buffer = cipher.encryptBytes(new byte[0], true);
				finished = true;
			} else {
				byte[] part = src;
				if (size < src.length) {
					part = new byte[size];
					System.arraycopy(src, 0, part, 0, size);
				}
				buffer = cipher.encryptBytes(part, false);
			}
			count = buffer.length;
			pos = 0;
		}
		return true;
	}

	public int read(byte[] buf, int off, int len) throws IOException
	{
		if (len == 0) {
			return 0;
		}
		if (!fillBuffer()) {
			return -1;
		}
		int readLen = Math.min(count - pos, len);
		System.arraycopy(buffer, pos, buf, off, readLen);
		pos += readLen;
		return readLen;
	}

	public int read() throws IOException {
		if (!fillBuffer()) {
			return -1;
		}
		return buffer[pos++] & 0xFF;
	}

	public void close() throws IOException
	{
		in.close();
		super.close();
	}
}
