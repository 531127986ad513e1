package WelveVex;

/**
 * Salsa20/20 stream cipher: 128 or 256-bit key, 64-bit IV (nonce), 64-byte keystream blocks
 * with a 64-bit block counter. The platform has no Salsa20, so the core is here. Encryption and
 * decryption are the same XOR with the keystream; the cipher mode and padding do not apply.
 */
public class Salsa20Cipher extends CipherAlgorithm {
	public Salsa20Cipher() {
		this.keySizeRanges = new KeySizeRange[] { new KeySizeRange(128, 256, 128) };
		this.blockSizeRanges = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		this.blockSize = 64;
		this.ivBits = 64;
		this.keySize = 256;
	}

	@Override
	public void generateKey() throws ProviderException {
		setKey(CryptoUtil2.randomBytes(keySize / 8));
	}

	@Override
	public void generateIv() throws ProviderException {
		setIv(CryptoUtil2.randomBytes(ivBits / 8));
	}

	@Override
	public StreamTransform2 newEncryptor(byte[] key, byte[] iv) throws ProviderException {
		return new Stream(key, iv);
	}

	@Override
	public StreamTransform2 newDecryptor(byte[] key, byte[] iv) throws ProviderException {
		return new Stream(key, iv);
	}

	/**
	 * The Salsa20 keystream XORed over the data, continuing across calls.
	 */
	static class Stream implements StreamTransform2 {
		private final int[] input = new int[16];
		private final int[] x = new int[16];
		private final byte[] keystream = new byte[64];
		private int used = 64;

		Stream(byte[] key, byte[] iv) throws ProviderException {
			if (key == null || (key.length != 16 && key.length != 32)) {
				throw new ProviderException("Salsa20 needs a 128 or 256-bit key.");
			}
			if (iv == null || iv.length != 8) {
				throw new ProviderException("Salsa20 needs a 64-bit IV.");
			}
			// "expand 32-byte k" or "expand 16-byte k"; a 16-byte key is used twice
			int keyOff2 = key.length == 32 ? 16 : 0;
			int[] sigma = key.length == 32 ? new int[] { 0x61707865, 0x3320646e, 0x79622d32, 0x6b206574 }
				: new int[] { 0x61707865, 0x3120646e, 0x79622d36, 0x6b206574 };
			input[0] = sigma[0];
			input[5] = sigma[1];
			input[10] = sigma[2];
			input[15] = sigma[3];
			for (int i = 0; i < 4; i++) {
				input[1 + i] = word(key, 4 * i);
				input[11 + i] = word(key, keyOff2 + 4 * i);
			}
			input[6] = word(iv, 0);
			input[7] = word(iv, 4);
			input[8] = 0;
			input[9] = 0;
		}

		private static int word(byte[] b, int off) {
			return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
		}

		private void nextBlock() {
			System.arraycopy(input, 0, x, 0, 16);
			for (int i = 0; i < 10; i++) {
				// column round
				quarter(0, 4, 8, 12);
				quarter(5, 9, 13, 1);
				quarter(10, 14, 2, 6);
				quarter(15, 3, 7, 11);
				// row round
				quarter(0, 1, 2, 3);
				quarter(5, 6, 7, 4);
				quarter(10, 11, 8, 9);
				quarter(15, 12, 13, 14);
			}
			for (int i = 0; i < 16; i++) {
				int v = x[i] + input[i];
				keystream[4 * i] = (byte) v;
				keystream[4 * i + 1] = (byte) (v >>> 8);
				keystream[4 * i + 2] = (byte) (v >>> 16);
				keystream[4 * i + 3] = (byte) (v >>> 24);
			}
			if (++input[8] == 0) {
				input[9]++;
			}
			used = 0;
		}

		private void quarter(int a, int b, int c, int d) {
			x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
			x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
			x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
			x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
		}

		private void crypt(byte[] src, int off, int len, byte[] dest, int destOff) {
			for (int i = 0; i < len; i++) {
				if (used == 64) {
					nextBlock();
				}
				dest[destOff + i] = (byte) (src[off + i] ^ keystream[used++]);
			}
		}

		@Override
		public boolean isStreaming() {
			return true;
		}

		@Override
		public int getInputBlockSize() {
			return 1;
		}

		@Override
		public int getOutputBlockSize() {
			return 1;
		}

		@Override
		public int encodeBlock(byte[] src, int off, int len, byte[] dest, int destOff) {
			crypt(src, off, len, dest, destOff);
			return len;
		}

		@Override
		public byte[] decodeBlock(byte[] src, int off, int len) {
			byte[] out = new byte[len];
			crypt(src, off, len, out, 0);
			return out;
		}
	}
}
