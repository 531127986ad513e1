package WelveVex;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The PKCS #12 key derivation (RFC 7292, appendix B.2): key, IV or MAC key bytes from a password
 * (as BMPString with its two zero terminator bytes), a salt, an iteration count and a digest.
 */
class PbeKeyDeriver {
	private byte[] salt = new byte[0];
	private String algorithm = "SHA1";
	private byte[] password = new byte[0];

	public void setSalt(byte[] salt) {
		this.salt = (salt == null) ? new byte[0] : salt;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setPassword(String password) {
		String text = (password == null) ? "" : password;
		byte[] bytes = new byte[(text.length() + 1) * 2];
		for (int i = 0; i < text.length(); i++) {
			bytes[i * 2] = (byte) (text.charAt(i) >> 8);
			bytes[i * 2 + 1] = (byte) text.charAt(i);
		}
		this.password = bytes;
	}

	/** Key material (ID 1). */
	public byte[] deriveKeyType1(int iterations, int length) throws Exception {
		return derive(1, iterations, length);
	}

	/** Initialization vector (ID 2). */
	public byte[] deriveKeyType2(int iterations, int length) throws Exception {
		return derive(2, iterations, length);
	}

	private byte[] derive(int id, int iterations, int length) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(algorithm.equalsIgnoreCase("SHA1") ? "SHA-1" : algorithm);
		int u = digest.getDigestLength();
		int v = 64;
		byte[] d = new byte[v];
		java.util.Arrays.fill(d, (byte) id);
		byte[] s = fill(salt, v);
		byte[] p = fill(password, v);
		byte[] block = new byte[s.length + p.length];
		System.arraycopy(s, 0, block, 0, s.length);
		System.arraycopy(p, 0, block, s.length, p.length);
		byte[] result = new byte[length];
		for (int done = 0; done < length; done += u) {
			digest.reset();
			digest.update(d);
			byte[] a = digest.digest(block);
			for (int i = 1; i < iterations; i++) {
				a = digest.digest(a);
			}
			System.arraycopy(a, 0, result, done, Math.min(u, length - done));
			// Each v-byte part of the input becomes (part + B + 1) mod 2^(8v), B being A repeated.
			BigInteger b = new BigInteger(1, fill(a, v)).add(BigInteger.ONE);
			for (int j = 0; j < block.length; j += v) {
				byte[] part = new byte[v];
				System.arraycopy(block, j, part, 0, v);
				byte[] sum = new BigInteger(1, part).add(b).toByteArray();
				byte[] fixed = new byte[v];
				int n = Math.min(sum.length, v);
				System.arraycopy(sum, sum.length - n, fixed, v - n, n);
				System.arraycopy(fixed, 0, block, j, v);
			}
		}
		return result;
	}

	/** The bytes repeated to the next multiple of v bytes (none for empty input). */
	private static byte[] fill(byte[] data, int v) {
		if (data.length == 0) {
			return new byte[0];
		}
		byte[] out = new byte[v * ((data.length + v - 1) / v)];
		for (int i = 0; i < out.length; i++) {
			out[i] = data[i % data.length];
		}
		return out;
	}
}
