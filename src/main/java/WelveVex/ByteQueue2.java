/*
 * Keeps a growing byte buffer filled either with literal bytes or with copies of bytes written a
 * given distance earlier, and drains it through read. limitPos starts at 0, so setLimit must come
 * before write, reserve or tryWriteBlock, each of which refuses a request that does not fit before
 * the limit.
 */
package WelveVex;

public class ByteQueue2 {
	static int minLength = 5;
	static int copyThreshold = 10;

	private long readPos = 0;
	private long startPos;
	private long writePos;
	private long limitPos;

	ByteBuilder3 data;

	public ByteQueue2() {
		data = new ByteBuilder3();
		startPos = 0;
		writePos = 0;
	}

	public void setLimit(long nb) {
		limitPos = writePos + nb;
	}

	public int available() {
		return (int) (writePos - readPos);
	}

	public int read(byte[] x, int start, int length) {
		int l = (int) (readPos + length);
		if (l > writePos)
			l = (int) (writePos);
		byte[] xx = data.copyRange((int) readPos, l);

		System.arraycopy(xx, 0, x, start, xx.length);
		readPos += xx.length;
		return xx.length;
	}

	public boolean write(byte[] x, int start, int nb) {
		int aaa = (int) (writePos);
		if (limitPos - aaa < nb)
			return false;

		writeAt(aaa, x, start, nb);
		writePos = aaa + nb;
		return true;
	}

	private static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		for (int i = 0; i < length; i++) {
			dst[dstPos + i] = src[srcPos + i];
		}
	}

	private void writeAt(int ff, byte[] x, int start, int nb) {
		for (int i = 0; i < nb; i++) {
			byte zeroByte = x[start + i];
			if (ff + i >= data.size())
				data.appendByte(zeroByte);
			else
				data.rawBuffer()[ff + i] = zeroByte;
		}
	}

	public boolean reserve(int dist, int len) {
		int ptr = (int) (writePos);
		long availableSpace = limitPos - ptr;

		assert ptr >= startPos;
		// A copy may reach back only over bytes written since startPos: with 10 bytes written,
		// dist 10 is allowed and dist 11 fails.
		if (ptr - startPos <= dist - 1) // don't allow reading over zero history
			return false;

		// fast path for short lengths
		if (len <= 16 && dist >= 8 && availableSpace >= 16) {
			// Writes 16 bytes whatever len is, in two 8-byte steps; the second step reads after
			// the first is written, so a distance between 8 and 15 sees the new bytes.
			byte[] tmp = new byte[8];
			copy8(data.rawBuffer(), ptr - dist, tmp, 0);
			writeAt(ptr, tmp, 0, tmp.length);
			copy8(data.rawBuffer(), ptr - dist + 8, tmp, 0);
			writeAt(ptr + 8, tmp, 0, tmp.length);
		} else {
			byte[] buffer = data.rawBuffer();
			int more = ptr + len - data.size();
			if (more > 0) {
				data.appendBytes(new byte[more]);
				buffer = data.rawBuffer();
			}

			// Both copy helpers move one byte at a time forward, so an overlapping copy repeats
			// the source: dist 1 with len 4 writes the previous byte four times.
			if (availableSpace >= len + copyThreshold)
				copyBytes(buffer, ptr - dist, buffer, ptr, len);
			else if (availableSpace >= len)
				copyLoop(buffer, ptr - dist, buffer, ptr, len);
			else
				return false;
		}

		writePos = ptr + len;
		return true;
	}

	static void copyLoop(byte[] src, int dist, byte[] dst, int dstPos, int len) {
		assert len > 0;
		do {
			dst[dstPos++] = src[dist++];
		} while (--len > 0);
	}

	public boolean tryWriteBlock(byte[] b, int off, int len, int literalLength) {
		int ptr = (int) (writePos);
		long availableSpace = limitPos - ptr;
		// Copies 16 bytes from b but counts only literalLength of them as written; it needs len of
		// at least 16 + minLength and 16 bytes of room before the limit.
		if (literalLength <= 16 && len >= 16 + minLength && availableSpace >= 16) {
			byte[] tmp = new byte[8];
			copy8(b, off, tmp, 0);
			writeAt(ptr, tmp, 0, tmp.length);
			copy8(b, off + 8, tmp, 0);
			writeAt(ptr + 8, tmp, 0, tmp.length);
			writePos = ptr + literalLength;
			return true;
		}
		return false;
	}

	private static void copy8(byte[] src, int off, byte[] dst, int off2) {
		System.arraycopy(src, off, dst, off2, 8);
	}

}
