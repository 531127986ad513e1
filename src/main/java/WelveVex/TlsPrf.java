/*
 * Derives TLS key material from a secret and seed by HMAC expansion with SHA-256 or SHA-384, by
 * the TLS 1.0 mix of MD5 and SHA-1, or by the SSL 3 letter-round scheme. With Constants.fipsMode
 * set, the three TLS forms go to fipsTlsPrf, which reaches the Bouncy Castle FIPS KDF by
 * reflection, and the SSL 3 form throws. Each method returns exactly size bytes.
 */
package WelveVex;

import java.lang.reflect.Method;

public class TlsPrf {

	/**
	 * Mode values passed to fipsTlsPrf to choose its parameter builder.
	 */
	private static int TLS10_MODE = 0;

	private static int TLS12_SHA256_MODE = 1;

	private static int TLS12_SHA384_MODE = 2;

	public static byte[] prfSha256(byte[] secret, byte[] seed, int size)
			throws ProviderException {

		if (Constants.fipsMode) {
			return fipsTlsPrf(secret, seed, size, TLS12_SHA256_MODE);
		}

		KeyedDigest base = CryptoUtil2
				.createBlockCipherMode("hmacsha256");
		CryptoUtil2.setCipherKey(base, secret);
		return pHash(base, seed, size);
	}

	public static byte[] prfSha384(byte[] secret, byte[] seed, int size)
			throws ProviderException {

		if (Constants.fipsMode) {
			return fipsTlsPrf(secret, seed, size, TLS12_SHA384_MODE);
		}

		KeyedDigest base = CryptoUtil2
				.createBlockCipherMode("hmacsha384");
		CryptoUtil2.setCipherKey(base, secret);
		return pHash(base, seed, size);
	}

	public static byte[] prfMd5Sha1(byte[] secret, byte[] seed, int size)
			throws ProviderException {

		if (Constants.fipsMode) {
			return fipsTlsPrf(secret, seed, size, TLS10_MODE);
		}
		
		// Each half is ceil(len / 2) bytes, so an odd secret shares its middle byte: length 5
		// gives s1 = bytes 0-2 and s2 = bytes 2-4.
		int s_len = secret.length;
		int half_len = (int) Math.ceil((double) s_len / 2);

		byte[] s1 = new byte[half_len];
		byte[] s2 = new byte[half_len];
		System.arraycopy(secret, 0, s1, 0, half_len);
		System.arraycopy(secret, s_len - half_len, s2, 0, half_len);

		Md5Digest2 mda = new Md5Digest2(s1);
		Sha1Digest shaa = new Sha1Digest(s2);

		byte[] d1 = pHash(mda, seed, size);
		byte[] d2 = pHash(shaa, seed, size);

		// Both expansions return size bytes, and the output is their byte-wise XOR.
		byte[] out = new byte[d1.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (d1[i] ^ d2[i]);
		}

		return out;
	}

	public static byte[] prfSsl3(byte[] secret, byte[] seed, int size)
			throws ProviderException {

		if (Constants.fipsMode) {
			throw new SqlException("FIPS does not support this algorithm.");
		}

		AbstractDigest mda = CryptoUtil2.createKeyedHash("MD5");
		AbstractDigest sha = CryptoUtil2.createKeyedHash("SHA1");
		// Round n hashes the letter at offset n - 1 from 'A', repeated n times ('A', 'BB', 'CCC'),
		// then the secret and seed with SHA-1. It then hashes the secret and that SHA-1 output
		// with MD5.
		byte current = 'A';

		int idx = 0;
		int num_letters = 1;
		byte[] Temp;
		byte[] IcvBlock;
		byte[] out = new byte[size];
		int Tsize = 100;
		Temp = new byte[Tsize];
		while (idx < out.length) {
			for (int i = 0; i < num_letters; ++i) {
				Temp[i] = current;
			}

			sha.reset();
			sha.encodeBlock(Temp, 0, num_letters, Temp, 0);
			sha.encodeBlock(secret, 0, secret.length, secret, 0);
			sha.decodeBlock(seed, 0, seed.length);
			IcvBlock = CryptoUtil2.finishMac(sha);

			mda.reset();
			mda.encodeBlock(secret, 0, secret.length, secret, 0);
			mda.decodeBlock(IcvBlock, 0, IcvBlock.length);
			IcvBlock = CryptoUtil2.finishMac(mda);

			// The final round copies only what is still needed: with 16-byte blocks, size 40 takes
			// rounds A, BB and CCC, copying 16, 16 and 8 bytes.
			int q = Math.min(IcvBlock.length, out.length - idx);
			System.arraycopy(IcvBlock, 0, out, idx, q);
			idx += q;
			current++;
			num_letters++;
		}

		return out;
	}

	/**
	 * Expands seed to length bytes: A(0) is the seed and A(i) = HMAC(A(i-1)), and each round
	 * appends HMAC(A(i) + seed). tmp keeps the seed fixed after the first hlen bytes, which each
	 * round overwrites with A(i).
	 */
	private static byte[] pHash(KeyedDigest hmac, byte[] seed, int length)
			throws ProviderException {

		byte[] h = new byte[length];

		int hlen = hmac.getOutputBits() / 8;
		byte[] result = seed;
		byte[] tmp = new byte[hlen + seed.length];
		System.arraycopy(seed, 0, tmp, hlen, seed.length);

		int pos = 0;
		int remaining = length;
		while (remaining > 0) {
			byte[] newResult = hmac.compute(result).clone();
			System.arraycopy(newResult, 0, tmp, 0, newResult.length);

			byte[] update = hmac.compute(tmp).clone();
			// With a 32-byte HMAC, length 48 takes two rounds, copying 32 bytes and then 16.
			int q = Math.min(update.length, remaining);

			System.arraycopy(update, 0, h, pos, q);
			pos += q;
			remaining -= q;
			result = newResult;
		}

		return h;
	}

	private static byte[] fipsTlsPrf(byte[] secret, byte[] seed, int length, int mode) throws ProviderException {

		byte[] out = new byte[length];

		try {
			Class<?> kdfOperatorFactoryClass = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSOperatorFactory");

			Object kdfOperatorFactory = kdfOperatorFactoryClass.getConstructor().newInstance();

			Class<?> fipsKdf = Class.forName("org.bouncycastle.crypto.fips.FipsKDF");

			Class<?> tlsParams = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSParameters");

			Method kdfCalculator = kdfOperatorFactoryClass.getDeclaredMethod("createKDFCalculator", tlsParams );

			Method method = null;
			Object obj1 = new Object();
			// TLS 1.0 uses its own parameter builder; otherwise the TLS 1.2 builder picks the PRF
			// enum constant at index 0 for the SHA-256 mode and at index 1 for the SHA-384 mode.
			if (mode == TLS10_MODE) {

				obj1 = fipsKdf.getDeclaredField("TLS1_0").get(null);

				Class<?> c = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSParametersBuilder");

				method = c.getMethod("using", byte[].class, String.class, byte[][].class);

			} else {

				Object obj2 = fipsKdf.getDeclaredField("TLS1_2").get(null);

				Class<?> tlsPRF = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSPRF");

				Object[] tlsPrfs = tlsPRF.getEnumConstants();

				Class<?> builder = Class.forName("org.bouncycastle.crypto.fips.FipsKDF$TLSParametersWithPRFBuilder");

				Method withPRF = builder.getMethod("withPRF", tlsPRF);

				method = builder.getMethod("using", byte[].class, String.class, byte[][].class);

				if (mode == TLS12_SHA256_MODE) {

					obj1 = withPRF.invoke(obj2, tlsPrfs[0]);

				} else if (mode == TLS12_SHA384_MODE) {

					obj1 = withPRF.invoke(obj2, tlsPrfs[1]);
				}
			}

			// The label is passed as an empty string and the seed as the only seed part.
			Object params = method.invoke(obj1, secret, "", new byte[][] { seed });
			
			Object calculator = kdfCalculator.invoke(kdfOperatorFactory, params);
			
			Class<?> kdfCalculatorClass = Class.forName("org.bouncycastle.crypto.KDFCalculator");

			Method gen = kdfCalculatorClass.getMethod("generateBytes", byte[].class);
			
			// generateBytes fills out in place, so its length sets how many bytes are derived.
			gen.invoke(calculator, new Object[] { out });

		} catch (Exception ex) {
			
			// Any reflection or KDF failure is rethrown as ProviderException carrying only the
			// message text.
			throw new ProviderException(ex.getMessage());
		}
		return out;
	}
}
