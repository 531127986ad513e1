package WelveVex;

/**
 * CRC-32 over Crc32's table, as the zip, gzip and yEnc coders read it: the value is an unsigned
 * 32-bit number in a long. The static update is the single raw step (no inversion) that the zip
 * encryption keys use.
 */
public class Crc322 {
	private int crc = 0xffffffff;

	public static int update(int crc, byte b) {
		return Crc32.crcTable[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	public void reset() {
		crc = 0xffffffff;
	}

	/**
	 * Adds the low byte of b.
	 */
	public void update(int b) {
		crc = update(crc, (byte) b);
	}

	public void update(byte[] buf, int offset, int len) {
		int c = crc;
		for (int n = 0; n < len; n++) {
			c = update(c, buf[offset + n]);
		}
		crc = c;
	}

	public long getValue() {
		return (crc ^ 0xffffffff) & 0xffffffffL;
	}
}
