/*
 * ElGamal public-key encryption over BigInteger. Keys come either from setKey or, when no
 * generator is set yet, from generateKeys, which openStream triggers. A null generator is the
 * marker for "no key". encryptBlock pads the message into a block type 2 frame and returns the
 * pair (g^k, m·y^k) mod p. decryptBlock inverts that pair with the private exponent and strips the
 * padding. The inherited items and count fields hold the allowed modulus sizes and the current
 * size in bits.
 */
package WelveVex;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class ElGamalCipher extends PacketCodec {
	private BigInteger modulus, generator, publicKey, privateKey;

	/**
	 * When true, setKey rejects a modulus whose bit length lies outside the allowed ranges in
	 * items.
	 */
	private boolean secureParams;

	public ElGamalCipher() {
		this(false);
	}

	public ElGamalCipher(boolean secureParams) {
		this.modulus = null;
		this.generator = null;
		this.publicKey = null;
		this.privateKey = null;
		this.secureParams = false;
		// Allowed modulus sizes run from 512 to 4096 bits in steps of 64. Generation defaults to
		// 1024 bits until setKey replaces count.
		this.items = new KeySizeRange[] { new KeySizeRange(512, 4096, 64) };
		this.count = 1024;
		this.secureParams = secureParams;
	}

	@Override
	public byte[] decrypt(byte[][] rgb) throws ProviderException {
		return decryptBlock(rgb);
	}

	@Override
	public byte[][] encrypt(byte[] rgb) throws ProviderException {
		return encryptBlock(rgb);
	}

	/**
	 * The first call without a key runs a full safe-prime search, which can be slow. Values are
	 * exported as unsigned big-endian bytes, and x is included only on request.
	 */
	@Override
	public ElGamalKeyData openStream(boolean includePrivate) throws ProviderException {
		if (this.generator == null)
			generateKeys(true);
		ElGamalKeyData keyData = new ElGamalKeyData();
		keyData.p = CryptoUtil2.toUnsignedBytes(this.modulus);
		keyData.g = CryptoUtil2.toUnsignedBytes(this.generator);
		keyData.y = CryptoUtil2.toUnsignedBytes(this.publicKey);
		if (includePrivate)
			keyData.x = CryptoUtil2.toUnsignedBytes(this.privateKey);
		return keyData;
	}

	@Override
	public void setKey(ElGamalKeyData keyData) throws ProviderException {
		BigInteger modulus = null;
		if (keyData.p == null || (
		modulus = new BigInteger(1, keyData.p)).intValue() == 0 || keyData.g == null ||
		keyData.y == null)
			throw new ProviderException("Specified ElGamal parameters are invalid.");
		if (this.secureParams &&
		!CryptoUtil2.isValidKeySize(this.items, modulus.bitLength()))
			CryptoUtil2.throwInvalidKeySize(this.items);
		// count follows the imported modulus, so later key or k generation uses the same bit size.
		this.count = modulus.bitLength();
		this.modulus = modulus;
		this.generator = new BigInteger(1, keyData.g);
		// x is optional. A public-only key can encrypt, but decryptBlock refuses to run without
		// it.
		if (keyData.y != null)
			this.publicKey = new BigInteger(1, keyData.y);
		if (keyData.x != null)
			this.privateKey = new BigInteger(1, keyData.x);
	}

	private byte[] decryptBlock(byte[][] rgb) throws ProviderException {
		if (rgb == null)
			throw new NullParameterException("rgb");
		if (rgb.length != 2)
			throw new ProviderException("Invlid ElGamal data.");
		if (this.generator == null)
			throw new ProviderException("ElGamal parameters not set.");
		if (this.privateKey == null)
			throw new ProviderException("Cannot decrypt without a private key.");
		// Byte length of p, rounded up. A 1024-bit modulus gives 128.
		int length = (this.modulus.bitLength() + 7) / 8;
		BigInteger g = new BigInteger(1, rgb[0]);
		BigInteger m = new BigInteger(1, rgb[1]);
		// By Fermat's little theorem, a^(p-1-x) equals a^-x mod p. Multiplying that by the second
		// component therefore recovers m without computing a modular inverse. For example, with p
		// = 23 and x = 6 the exponent is 16.
		BigInteger exponent = this.modulus.subtract(BigInteger.ONE).subtract(this.privateKey);
		BigInteger invertedPrivateKey = g.modPow(exponent, this.modulus);
		invertedPrivateKey = invertedPrivateKey.multiply(m).mod(this.modulus);
		// toByteArray drops the frame's leading zero byte, so byte 0 here is the block type 2, and
		// the padding scan starts at index 1.
		byte[] decryptedData = invertedPrivateKey.toByteArray();
		if (decryptedData.length > length)
			throw new ProviderException("Invalid cipher text length.");
		if (decryptedData[0] > 2)
			throw new ProviderException("Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");
		int index;
		// Finds the first zero byte after the type byte, which is the separator between padding
		// and message.
		for (index = 1; index < decryptedData.length &&
			decryptedData[index] != 0; index++);
		// An index below 9 means fewer than 8 padding bytes. With the type at 0, padding at 1..8
		// and the zero at 9, index is 9 and the block passes.
		if (index < 9)
			throw new ProviderException("Inadequate amount of padding in encrypted message.");
		if (index == decryptedData.length)
			throw new ProviderException("No delimiter between padding and encrypted data found.");
		byte[] data = new byte[decryptedData.length - index - 1];
		System.arraycopy(decryptedData, index + 1, data, 0, data.length);
		return data;
	}

	public byte[][] encryptBlock(byte[] data) throws ProviderException {
		if (data == null)
			throw new NullParameterException("rgb");
		if (this.generator == null)
			throw new ProviderException("ElGamal parameters not set.");
		int length = (this.modulus.bitLength() + 7) / 8;
		// The 11 bytes of overhead are 0x00, 0x02, at least 8 random bytes and 0x00. A 128-byte
		// modulus therefore allows at most 117 message bytes.
		if (data.length > length - 11)
			throw new ProviderException("Message too long.");
		// block type 2 padding: 0x00 0x02, non-zero random bytes, 0x00, message
		byte[] paddedData = new byte[length];
		// Byte 0 stays zero, which keeps the padded value below p.
		paddedData[1] = 2;
		CryptoUtil2.fillRandomRange(paddedData, 2, length - data.length - 3);
		// Zeros among the random padding at indices 2 to length-data.length-2 become 1. The only
		// zero after the type byte is then the separator at length-data.length-1, which keeps its
		// default zero.
		for (int i = 2; i < length - data.length - 1; i++) {
			if (paddedData[i] == 0)
				paddedData[i] = 1;
		}
		// The message is right-aligned, so it fills the last data.length bytes.
		System.arraycopy(data, 0, paddedData, length - data.length, data.length);
		BigInteger m = new BigInteger(1, paddedData);
		BigInteger k = new BigInteger(1, CryptoUtil2.randomBytes(this.count - 1));
		// If k exceeds p-1, a new k is drawn once.
		if (k.compareTo(this.modulus.subtract(BigInteger.ONE)) > 0)
			k = new BigInteger(1, CryptoUtil2.randomBytes(this.count - 1));
		byte[][] result = new byte[2][];
		// Both parts come out as signed big-endian arrays, and decryptBlock reads them back as
		// unsigned values.
		result[0] = this.generator.modPow(k, this.modulus).toByteArray();
		result[1] = m.multiply(this.publicKey.modPow(k, this.modulus)).mod(this.modulus).toByteArray();
		return result;
	}

	private void generateKeys(boolean secure) throws ProviderException {
		Random random = new SecureRandom();
		int keySize = this.count - 1;
		if (!secure)
			keySize = secretBits(this.count);
		// q has count-1 bits and the modulus is the safe prime 2q+1; the generator loop rejects
		// candidates whose square or q-th power gives 1.
		BigInteger q;
		do {
			q = new BigInteger(this.count - 1, 100, random);
			this.modulus = q.shiftLeft(1).add(BigInteger.ONE);
		} while (!this.modulus.isProbablePrime(100));
		BigInteger test1, test2;
		do {
			// For a safe prime p = 2q+1, element orders can only be 1, 2, q or 2q. Rejecting g^2 =
			// 1 and g^q = 1 leaves only order 2q, so g generates the whole group.
			this.generator = new BigInteger(this.count / 2, random);
			test1 = this.generator.modPow(BigInteger.valueOf(2), this.modulus);
			test2 = this.generator.modPow(q, this.modulus);
		} while (this.generator.signum() == 0 || test1.equals(BigInteger.ONE) || test2.equals(BigInteger.ONE));
		// The loop redraws x until it is below p-1.
		do {
			this.privateKey = new BigInteger(this.count, random);
		} while (this.privateKey.compareTo(this.modulus.subtract(BigInteger.ONE)) >= 0);
		this.publicKey = this.generator.modPow(this.privateKey, this.modulus);
	}

	/**
	 * Maps a modulus bit size to a secret-exponent bit count using thresholds; 1024 gives 165.
	 * Sizes above 5120 use keySize/8 + 200, so 6144 gives 968.
	 */
	private int secretBits(int keySize) {
		if (keySize <= 512)
			return 119;
		if (keySize <= 768)
			return 145;
		if (keySize <= 1024)
			return 165;
		if (keySize <= 1280)
			return 183;
		if (keySize <= 1536)
			return 198;
		if (keySize <= 1792)
			return 212;
		if (keySize <= 2048)
			return 225;
		if (keySize <= 2304)
			return 237;
		if (keySize <= 2560)
			return 249;
		if (keySize <= 2816)
			return 249;
		if (keySize <= 3072)
			return 259;
		if (keySize <= 3328)
			return 269;
		if (keySize <= 3584)
			return 279;
		if (keySize <= 3840)
			return 288;
		if (keySize <= 4096)
			return 296;
		if (keySize <= 4352)
			return 305;
		if (keySize <= 4608)
			return 313;
		if (keySize <= 4864)
			return 320;
		if (keySize <= 5120)
			return 328;
		if (keySize <= 2560)
			return 335;
		return keySize / 8 + 200;
	}
}
