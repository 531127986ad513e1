/*
 * Computes a table-driven reflected CRC with polynomial 0xedb88320. The register starts at all
 * ones, update and updateByte fold bytes into it, and getValue inverts the result.
 */
package WelveVex;

public class Crc32 {
	public static int[] crcTable = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) != 0) {
					c = 0xedb88320 ^ (c >>> 1);
				} else {
					c = c >>> 1;
				}
			}
			crcTable[n] = c;
		}
	}

	int crc = 0xffffffff;

	public void reset() {
		crc = 0xffffffff;
	}

	public void update(byte[] buf, int offset, int len) {

		int c = crc;
		for (int n = 0; n < len; n++) {
			c = crcTable[(c ^ buf[offset + n]) & 0xff] ^ (c >>> 8);
		}
		crc = c;
	}

	public void updateByte(int b) {
		crc = crcTable[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	public int getValue() {
		// Inverting a copy leaves the register intact, so more bytes can still follow.
		return crc ^ 0xffffffff;
	}
}
