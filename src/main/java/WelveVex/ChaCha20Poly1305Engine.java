/*
 * Encrypts or decrypts byte buffers with a ChaCha20 keystream while a Poly1305 MAC authenticates
 * the additional data and the ciphertext. init or setup only stores key, nonce, AAD and tag;
 * nothing is derived until the first processBlock call, which absorbs the MAC key and AAD and
 * moves state from 0 through 1 to 2. processInternal handles one whole message: it processes the
 * data, adds padding and length fields unless streaming is set, finishes the MAC, writes or checks
 * the tag, then sets state back to 0 so the next message derives its MAC key again.
 */
package WelveVex;

public class ChaCha20Poly1305Engine {
	/**
	 * Total data bytes passed through processBlock since the last reset or setup; it sizes the
	 * trailing padding and the second length field.
	 */
	private long bytesProcessed;
	private ChaCha20Keystream cipherEngine;
	private byte[] aad;
	private long counter;
	private boolean forward;
	private Poly1305Mac ghash;
	private byte[] tag;
	/**
	 * 0 means no MAC key yet, 1 means key and AAD absorbed, 2 means data may be processed.
	 */
	private int state;
	/**
	 * When true, the AAD padding and the trailing padding and length fields are left out of the
	 * MAC.
	 */
	private boolean streaming;
	private int tagLength;
	private byte[] key;
	private byte[] nonce;

	public ChaCha20Poly1305Engine() {
		this.cipherEngine = new ChaCha20Keystream();
		this.ghash = new Poly1305Mac();
		this.state = 0;
		this.bytesProcessed = 0L;
		this.forward = true;
		this.tag = (new byte[16]);
		this.tagLength = 128;
		this.aad = null;
		this.nonce = null;
		this.key = null;
		this.counter = 0L;
		this.streaming = false;

		reset();
	}

	public int reset() {
		this.cipherEngine.reset();
		this.ghash.reset();
		this.state = 0;
		this.bytesProcessed = 0L;
		this.forward = true;
		this.tag = (new byte[16]);
		this.tagLength = 128;
		this.aad = null;
		this.nonce = null;
		this.key = null;
		this.counter = 0L;
		this.streaming = false;

		return 0;
	}

	public byte[] getTag() {
		return this.tag;
	}

	public void setTag(byte[] tag1) {
		this.tag = tag1;
	}

	public void setStreaming(boolean streaming1) {
		this.streaming = streaming1;
	}

	/**
	 * Stores the references as given without resetting the keystream engine or bytesProcessed;
	 * only the MAC is cleared.
	 */
	public void init(byte[] key, byte[] nonce, byte[] aad, byte[] tag1, int tagLength, long counter, boolean forward) {
		this.key = key;
		this.nonce = nonce;
		this.aad = aad;
		this.tag = tag1;
		this.tagLength = tagLength;
		this.counter = counter;
		this.forward = forward;
		this.ghash.clear();
	}

	/**
	 * Keeps the key from an earlier init and resets both engines, the byte count and the state for
	 * a new message.
	 */
	public void setup(byte[] nonce, byte[] aad, byte[] tag, int tagLength) {
		this.nonce = nonce;
		this.aad = aad;
		this.tag = tag;
		this.tagLength = tagLength;

		this.cipherEngine.reset();
		this.ghash.reset();
		this.bytesProcessed = 0L;
		this.state = 0;
	}

	/**
	 * Runs one piece through processBlock only; no tag is finished or checked here.
	 */
	public byte[] decrypt(byte[] buffer) throws Exception {
		byte[] buf = processBlock(buffer, false);
		this.forward = false;

		return buf;
	}

	public byte[] encrypt(byte[] buffer) throws Exception {
		byte[] buf = processBlock(buffer, true);
		this.forward = true;

		return buf;
	}

	public byte[] process(byte[] data, int offset, int length) throws Exception {
		return processInternal(data, offset, length, this.tag, this.forward);
	}

	// The first keystream block becomes the MAC key.
	private void absorbBlock(byte[] key, byte[] nonce1, long counter) throws Exception {
		byte[] block = new byte[64];
		// The cipher is re-initialised at the stored counter each time a message starts, and the
		// same instance then carries on into the data without another init.
		this.cipherEngine.init(key, nonce1, counter);
		this.cipherEngine.crypt(block);
		this.ghash.setKey(block);
		this.state = 0;
	}

	private void absorbAad(byte[] aad) {
		// extra is how far the AAD overshoots a 16-byte boundary; a 20-byte AAD gives 4, so 12
		// zero bytes follow it in the MAC. aad must be non-null because its length is read.
		int extra = aad.length % 16;
		this.ghash.update(aad, 0, aad.length);
		if ((extra > 0) && (!this.streaming)) {
			byte[] pad = new byte[16 - extra];
			this.ghash.update(pad, 0, pad.length);
		}
		this.state = 1;
	}

	private byte[] processBlock(byte[] input, boolean encrypting) throws Exception {
		if (this.state != 2) {
			absorbBlock(this.key, this.nonce, this.counter);
			absorbAad(this.aad);
		}
		if (this.state == 1) {
			this.state = 2;
		}
		if (this.state != 2) {
			throw new ProviderException("Invalid arguments.");
		}

		if (input == null) {
			input = new byte[0];
		}
		this.bytesProcessed += input.length;
		// Encryption MACs the output and decryption MACs the input, so the MAC always covers the
		// ciphertext; swapping either order would make the tags of the two directions disagree.
		if (encrypting) {
			// crypt transforms the array in place, which is why the same array is returned.
			this.cipherEngine.crypt(input);
			this.ghash.update(input, 0, input.length);
		} else {
			this.ghash.update(input, 0, input.length);
			this.cipherEngine.crypt(input);
		}

		return input;
	}

	private byte[] processInternal(byte[] data, int offset, int length, byte[] tag1, boolean encrypting) throws Exception {
		if (offset + length > data.length) {
			throw new Exception("Offset and length combination goes beyond bounds of array.");
		}

		// Works on a copy so the caller's array is not altered.
		byte[] block = new byte[length];
		System.arraycopy(data, offset, block, 0, length);

		byte[] buffer = processBlock(block, encrypting);
		if (this.state != 2) {
			throw new ProviderException("Invalid arguments");
		}

		if (!this.streaming) {
			byte[] prefix = new byte[8];
			// With 20 data bytes padding is 4, so 12 zero bytes are fed before the length fields.
			int padding = (int) (this.bytesProcessed % 16L);
			if (padding > 0) {
				byte[] pad = new byte[16 - padding];
				this.ghash.update(pad, 0, pad.length);
			}
			// AAD length goes first, then data length, each as eight bytes; for 20 data bytes the
			// second field is 14 00 00 00 00 00 00 00 in hex.
			encodeLength(prefix, this.aad.length);
			this.ghash.update(prefix, 0, prefix.length);

			encodeLength(prefix, this.bytesProcessed);
			this.ghash.update(prefix, 0, prefix.length);
		}
		this.ghash.finish();
		if (encrypting) {
			if (this.tag == null) {
				// The default tagLength of 128 gives 16 bytes, and only that many bytes of the MAC
				// output are copied.
				this.tag = (new byte[this.tagLength / 8]);
			}
			System.arraycopy(this.ghash.getTag(), 0, this.tag, 0, this.tagLength / 8);
		} else {
			if ((tag1 == null) || (tag1.length == 0)) {
				throw new ProviderException("tag not exists.");
			}
			// Decryption compares against the full MAC tag in constant time, so a truncated tag1
			// does not match.
			if (!java.security.MessageDigest.isEqual(tag1, this.ghash.getTag())) {
				throw new SqlException(2001, "Failed to decrypt: invalid cipher/tag.");
			}
		}
		this.state = 0;

		return buffer;
	}

	/**
	 * Writes the low 32 bits and then the high 32 bits, each least significant byte first, giving
	 * an 8-byte little-endian count.
	 */
	private static void encodeLength(byte[] cb, long count) {
		int high = (int) (count >> 32);
		if ((cb == null) || (cb.length < 8)) {
			cb = new byte[8];
		}

		int len = 4;
		for (int i = 0; i < len; i++) {
			cb[i] = ((byte) (int) (count >> 8 * i));
		}

		len = 4;
		for (int i = 0; i < len; i++) {
			cb[(4 + i)] = ((byte) (high >> 8 * i));
		}
	}
}
