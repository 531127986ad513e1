package WelveVex;

import java.security.GeneralSecurityException;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM on the JCA cipher "AES/GCM/NoPadding" of a provider (the first that has it when the
 * provider is null): keys of 128 to 256 bits, a 96-bit nonce, tags of 96 to 128 bits (128 by
 * default). The engines follow those of AesGcmProvider: createCore(key, nonce, aad) encrypts, with
 * the tag in getBytes after the final step; createCoreWithAad(key, nonce, aad, tag) decrypts and
 * checks the tag.
 */
class AeadCipher extends AuthenticatedCipher {
	private final String provider;

	public AeadCipher(String name, String provider) throws ProviderException {
		if (!name.equalsIgnoreCase("aes-gcm") && !name.equalsIgnoreCase("aesgcm")) {
			throw new ProviderException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
		}
		this.provider = provider;
		keySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 64) };
		blockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
		validLengthRanges = new KeySizeRange[] { new KeySizeRange(96, 128, 8) };
		keyBits = 256;
		blockSize = 128;
		macBits = 128;
		setMacLength(128);
	}

	@Override
	public void generateKey() throws ProviderException {
		setKey(CryptoUtil2.randomBytes(keyBits / 8));
	}

	@Override
	public void generateIv() throws ProviderException {
		setNonce(CryptoUtil2.randomBytes(12));
	}

	@Override
	public BinaryPayload createCore(byte[] key, byte[] nonce, byte[] aad) throws ProviderException {
		return new Encryptor(this::seal, 16, key, nonce, aad);
	}

	@Override
	public BinaryPayload createCoreWithAad(byte[] key, byte[] nonce, byte[] aad, byte[] tag) throws ProviderException {
		return new Decryptor(this::seal, 16, key, nonce, aad, tag);
	}

	/**
	 * Encrypts the data (the result is the cipher text and the tag) or checks the tag and decrypts
	 * it (the result is the plain text and the tag).
	 */
	byte[][] seal(byte[] key, byte[] nonce, byte[] aad, byte[] data, boolean encrypting, byte[] expectedTag)
		throws ProviderException {
		int tagBytes = getMacLength() / 8;
		try {
			Cipher cipher = provider == null ? Cipher.getInstance("AES/GCM/NoPadding")
				: Cipher.getInstance("AES/GCM/NoPadding", provider);
			cipher.init(encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new GCMParameterSpec(tagBytes * 8, nonce));
			if (aad != null && aad.length > 0) {
				cipher.updateAAD(aad);
			}
			if (encrypting) {
				byte[] sealed = cipher.doFinal(data);
				return new byte[][] { TextCodec.copySlice(sealed, 0, sealed.length - tagBytes),
					TextCodec.copySlice(sealed, sealed.length - tagBytes, tagBytes) };
			}
			byte[] input = new byte[data.length + expectedTag.length];
			System.arraycopy(data, 0, input, 0, data.length);
			System.arraycopy(expectedTag, 0, input, data.length, expectedTag.length);
			return new byte[][] { cipher.doFinal(input), expectedTag };
		} catch (AEADBadTagException ex) {
			throw new ProviderException("The authentication tag does not match.");
		} catch (GeneralSecurityException ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * The final step of the engines (seal of this class or of ChaCha20Poly1305Cipher).
	 */
	interface Sealer {
		byte[][] seal(byte[] key, byte[] nonce, byte[] aad, byte[] data, boolean encrypting, byte[] expectedTag)
			throws ProviderException;
	}

	/**
	 * Gathers the data; the final step encrypts it all and keeps the tag for getBytes.
	 */
	static class Encryptor extends BlockCipherMode implements BinaryPayload {
		private final ByteBuilder buffer = new ByteBuilder();
		private final Sealer owner;
		private final byte[] key;
		private byte[] nonce;
		private byte[] aad;
		private byte[] tag = null;

		Encryptor(Sealer owner, int blockBytes, byte[] key, byte[] nonce, byte[] aad) {
			super(null, blockBytes, blockBytes, 1, 1, 128);
			this.owner = owner;
			this.key = key;
			this.nonce = nonce;
			this.aad = aad;
			this.keyInitialized = true;
			this.ivInitialized = true;
			this.buffered = true;
		}

		/**
		 * Replaces the nonce and associated data for the next message, keeping the key.
		 */
		@Override
		public void init(byte[] nonce, byte[] aad, int tagLength) {
			this.nonce = nonce;
			this.aad = aad;
			buffer.clear();
		}

		@Override
		protected void encryptBlock() {
			// the whole message is transformed in the final step
		}

		@Override
		protected void processCtrBlocks(byte[] src, int offset, int count, byte[] dest, int destPos) {
			buffer.appendRange(src, offset, count);
		}

		@Override
		public byte[] decodeBlock(byte[] data, int offset, int length) throws Exception {
			buffer.appendRange(data, offset, length);
			byte[] all = buffer.toByteArray();
			buffer.clear();
			byte[][] result = owner.seal(key, nonce, aad, all, true, null);
			tag = result[1];
			return result[0];
		}

		@Override
		public byte[] getBytes() {
			return tag;
		}

		@Override
		public void setBytes(byte[] data) {
			tag = data;
		}
	}

	/**
	 * Gathers the cipher text; the final step checks the expected tag (set in the constructor,
	 * by validate or by setBytes) and decrypts.
	 */
	static class Decryptor extends CipherModeBase implements BinaryPayload {
		private final ByteBuilder buffer = new ByteBuilder();
		private final Sealer owner;
		private final byte[] key;
		private byte[] nonce;
		private byte[] aad;
		private byte[] tag;

		Decryptor(Sealer owner, int blockBytes, byte[] key, byte[] nonce, byte[] aad, byte[] tag) {
			super(null, blockBytes, blockBytes, 1, 1, 128);
			this.owner = owner;
			this.key = key;
			this.nonce = nonce;
			this.aad = aad;
			this.tag = tag;
			this.keyInitialized = true;
			this.ivInitialized = true;
			this.buffered = true;
		}

		/**
		 * Replaces the nonce, associated data and expected tag for the next message.
		 */
		@Override
		public void validate(byte[] nonce, byte[] aad, byte[] tag, int tagLength) {
			this.nonce = nonce;
			this.aad = aad;
			this.tag = tag;
			buffer.clear();
		}

		@Override
		protected void encryptBlock() {
			// the whole message is transformed in the final step
		}

		@Override
		protected void processCtrBlocks(byte[] src, int offset, int count, byte[] dest, int destPos) {
			buffer.appendRange(src, offset, count);
		}

		@Override
		public byte[] decodeBlock(byte[] data, int offset, int length) throws Exception {
			buffer.appendRange(data, offset, length);
			byte[] all = buffer.toByteArray();
			buffer.clear();
			return owner.seal(key, nonce, aad, all, false, tag)[0];
		}

		@Override
		public byte[] getBytes() {
			return tag;
		}

		@Override
		public void setBytes(byte[] data) {
			tag = data;
		}
	}
}
