/*
 * Configures an authenticated cipher with a 128-bit block, keys of 128 to 256 bits, a 256-bit
 * default key and a 128-bit MAC, and builds the engines that do the work. createCore returns an
 * encrypting engine and createCoreWithAad a decrypting one that is given the expected MAC. Both
 * engines only collect input until decodeBlock, which runs CcmCipher.processCcm once over
 * everything gathered and returns the buffer. The MAC travels through CipherParams.buffer, which
 * getBytes and setBytes read and write.
 */
package WelveVex;

public class AesCryptoFactory extends AuthenticatedCipher {
	public AesCryptoFactory() throws ProviderException {
		super();

		this.blockSizes = new KeySizeRange[] { new KeySizeRange(128,
				128, 0) };
		// Steps of 64 from 128 to 256 allow exactly 128, 192 and 256-bit keys.
		this.keySizes = new KeySizeRange[] { new KeySizeRange(128,
				256, 64) };
		this.validLengthRanges = new KeySizeRange[] { new KeySizeRange(8,
				128, 8) };
		this.keyBits = 256;
		this.blockSize = 128;
		this.ivBits = 128;
		
		this.setMacLength(128);
	}

	@Override
	public BinaryPayload createCore(byte[] key, byte[] iv, byte[] aad)
			throws ProviderException {
		return new GcmEncryptEngine(key, iv, aad, this.getMacLength(),
				this.ivBits);
	}

	@Override
	public BinaryPayload createCoreWithAad(byte[] key, byte[] iv, byte[] aad,
			byte[] mac) throws ProviderException {
		return new GcmDecryptEngine(key, iv, aad, mac, this.getMacLength(),
				this.ivBits);
	}

	@Override
	public void generateKey() throws ProviderException {
		// keyBits is in bits, so the default 256 gives a 32-byte random key.
		this.setKey(CryptoFactory.randomBytes(this.keyBits / 8));
	}

	@Override
	public void generateIv() throws ProviderException {
		// The nonce is 11 random bytes.
		this.setNonce(CryptoFactory.randomBytes(11));
	}

	

	

	/**
	 * Per-engine state handed to processCcm: key, nonce and AAD as given, buffer for the MAC, and
	 * keyLength for the MAC length in bytes (macLength / 8, so 16 for the 128-bit default); both
	 * engine constructors replace the default 12.
	 */
	class CipherParams {
		public byte[] key = null;
		public byte[] nonce = null;
		public byte[] aad = null;
		public byte[] buffer = null;
		public int keyLength = 12;
	}

	class GcmEncryptEngine extends BlockCipherMode implements BinaryPayload {
		private ByteBuilder buffer = new ByteBuilder();
		private AesCryptoFactory.CipherParams params = new AesCryptoFactory.CipherParams();

		GcmEncryptEngine(byte[] key, byte[] nonce, byte[] aad, int macLength,
				int ivBits) {
			super(nonce, 16, 16, 1, 1, ivBits);
			this.keyInitialized = true;
			this.ivInitialized = true;
			this.buffered = true;
			this.params.nonce = nonce;
			this.params.key = key;
			this.params.aad = aad;
			this.params.keyLength = macLength / 8;
		}

		@Override
		protected void encryptBlock() throws Exception {
		}

		@Override
		public byte[] getBytes() {
			return this.params.buffer;
		}

		@Override
		public void setBytes(byte[] value) {
			this.params.buffer = value;
		}

		@Override
		protected void processCtrBlocks(byte[] src, int offset, int count,
				byte[] dest, int dstOffset) throws Exception {
			// Bytes are only collected here and nothing is written to dest, so output appears only
			// from decodeBlock.
			this.buffer.appendRange(src, offset, count);
		}

		@Override
		public byte[] decodeBlock(byte[] data, int offset, int length)
				throws Exception {
			this.buffer.appendRange(data, offset, length);
			// A fresh MAC-sized array is made on each call, so any MAC set earlier through
			// setBytes is replaced here.
			this.params.buffer = new byte[this.params.keyLength];
			CcmCipher.processCcm(this.params, this.buffer.rawBuffer(), 0,
					this.buffer.size(), true);
			// The result is read back from the same buffer processCcm was given; the flag is true
			// here and false in the decrypting engine.
			return this.buffer.toByteArray();
		}
	}

	class GcmDecryptEngine extends CipherModeBase implements BinaryPayload {
		private ByteBuilder buffer = new ByteBuilder();
		private AesCryptoFactory.CipherParams params = new AesCryptoFactory.CipherParams();

		GcmDecryptEngine(byte[] key, byte[] nonce, byte[] aad, byte[] mac,
				 int macLength, int ivBits) {
			super(nonce, 16, 16, 1, 1, ivBits);
			this.keyInitialized = true;
			this.ivInitialized = true;
			this.buffered = true;
			this.params.nonce = nonce;
			this.params.key = key;
			this.params.aad = aad;
			this.params.keyLength = macLength / 8;
			// The expected MAC is stored up front, so processCcm on the decrypting side receives
			// it through params.buffer.
			this.params.buffer = mac;
		}

		@Override
		protected void encryptBlock() throws Exception {
			
		}

		@Override
		public byte[] getBytes() {
			return this.params.buffer;
		}

		@Override
		public void setBytes(byte[] value) {
			this.params.buffer = value;
		}

		@Override
		protected void processCtrBlocks(byte[] src, int offset, int count,
				byte[] dest, int dstOffset) throws Exception {
			this.buffer.appendRange(src, offset, count);
		}

		@Override
		public byte[] decodeBlock(byte[] data, int offset, int length)
				throws Exception {
			this.buffer.appendRange(data, offset, length);
			// The total buffered size is passed, so all data gathered so far is processed.
			CcmCipher.processCcm(this.params, this.buffer.rawBuffer(), 0,
					this.buffer.size(), false);
			return this.buffer.toByteArray();
		}
	}
}
