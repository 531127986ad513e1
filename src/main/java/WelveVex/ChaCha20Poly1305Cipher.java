package WelveVex;

import java.security.GeneralSecurityException;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ChaCha20-Poly1305 with a 256-bit key and a 128-bit tag. By default it is the AEAD of RFC 8439
 * (96-bit nonce), on the platform's "ChaCha20-Poly1305" cipher. In packet mode it is the SSH
 * construction (chacha20-poly1305@openssh.com): the nonce is the 64-bit packet sequence number,
 * the Poly1305 key is the first 32 bytes of keystream block 0, the data is encrypted from block 1
 * on, and the tag is the Poly1305 of the associated data (the encrypted packet length) followed by
 * the cipher text, with no padding or length block.
 *
 * The engines are those of AeadCipher, which follow those of AesGcmProvider: createCore(key, nonce,
 * aad) encrypts, with the tag in getBytes after the final step; createCoreWithAad(key, nonce, aad,
 * tag) decrypts and checks the tag.
 */
public class ChaCha20Poly1305Cipher extends AuthenticatedCipher {
	private boolean packetMode = false;

	public ChaCha20Poly1305Cipher() throws ProviderException {
		keySizes = new KeySizeRange[] { new KeySizeRange(256, 256, 0) };
		blockSizes = new KeySizeRange[] { new KeySizeRange(512, 512, 0) };
		validLengthRanges = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
		keyBits = 256;
		blockSize = 512;
		macBits = 128;
		setMacLength(128);
	}

	/**
	 * Packet mode: the SSH construction instead of the RFC 8439 AEAD.
	 */
	public void setPacketMode(boolean packetMode) {
		this.packetMode = packetMode;
	}

	@Override
	public void generateKey() throws ProviderException {
		setKey(CryptoUtil2.randomBytes(keyBits / 8));
	}

	@Override
	public void generateIv() throws ProviderException {
		setNonce(CryptoUtil2.randomBytes(packetMode ? 8 : 12));
	}

	@Override
	public BinaryPayload createCore(byte[] key, byte[] nonce, byte[] aad) throws ProviderException {
		return new AeadCipher.Encryptor(sealer(), 64, key, nonce, aad);
	}

	@Override
	public BinaryPayload createCoreWithAad(byte[] key, byte[] nonce, byte[] aad, byte[] tag) throws ProviderException {
		return new AeadCipher.Decryptor(sealer(), 64, key, nonce, aad, tag);
	}

	/**
	 * The engines' final step, in the mode set when they are created.
	 */
	private AeadCipher.Sealer sealer() {
		boolean packet = packetMode;
		return (key, nonce, aad, data, encrypting, expectedTag) -> seal(key, nonce, aad, data, 0, data.length, encrypting,
			expectedTag, packet);
	}

	/**
	 * Encrypts (or decrypts) the data and computes its tag. The tag is checked against
	 * expectedTag when one is given (decryption); the result is the output followed by the tag.
	 */
	static byte[][] seal(byte[] key, byte[] nonce, byte[] aad, byte[] data, int offset, int length, boolean encrypting,
		byte[] expectedTag, boolean packetMode) throws ProviderException {
		try {
			if (!packetMode) {
				Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305");
				cipher.init(encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ChaCha20"),
					new IvParameterSpec(nonce));
				if (aad != null && aad.length > 0) {
					cipher.updateAAD(aad);
				}
				if (encrypting) {
					byte[] sealed = cipher.doFinal(data, offset, length);
					byte[] out = TextCodec.copySlice(sealed, 0, sealed.length - 16);
					return new byte[][] { out, TextCodec.copySlice(sealed, sealed.length - 16, 16) };
				}
				byte[] input = new byte[length + expectedTag.length];
				System.arraycopy(data, offset, input, 0, length);
				System.arraycopy(expectedTag, 0, input, length, expectedTag.length);
				return new byte[][] { cipher.doFinal(input), expectedTag };
			}
			// the SSH construction: a 64-bit nonce is the last 8 bytes of a 96-bit one
			byte[] iv = new byte[12];
			System.arraycopy(nonce, 0, iv, 12 - Math.min(nonce.length, 12), Math.min(nonce.length, 12));
			Cipher block0 = Cipher.getInstance("ChaCha20");
			block0.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(iv, 0));
			byte[] polyKey = TextCodec.copySlice(block0.doFinal(new byte[64]), 0, 32);
			Cipher cipher = Cipher.getInstance("ChaCha20");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(iv, 1));
			byte[] cipherText = encrypting ? null : TextCodec.copySlice(data, offset, length);
			byte[] out = cipher.doFinal(data, offset, length);
			if (encrypting) {
				cipherText = out;
			}
			Poly1305Mac mac = new Poly1305Mac();
			mac.setKey(polyKey);
			if (aad != null && aad.length > 0) {
				mac.update(aad, 0, aad.length);
			}
			mac.update(cipherText, 0, cipherText.length);
			mac.finish();
			byte[] tag = mac.getTag();
			if (!encrypting && !java.security.MessageDigest.isEqual(tag, expectedTag)) {
				throw new ProviderException("The authentication tag does not match.");
			}
			return new byte[][] { out, tag };
		} catch (AEADBadTagException ex) {
			throw new ProviderException("The authentication tag does not match.");
		} catch (GeneralSecurityException ex) {
			throw new ProviderException(ex.getMessage());
		}
	}
}
