/*
 * Encrypts and decrypts byte arrays with RC4 through the standard Cipher API. Both operations
 * refuse to run when FIPS compliance mode is on.
 */
package WelveVex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Crypto {
	/**
	 * Each call builds a new cipher, so the keystream restarts for every array.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		if (Constants.fipsMode) {
			throw new SqlException("Symmetric algorithm \"RC4\" is not supported in FIPS compliance mode.");
		}
		
		SecretKeySpec encryptionKey = new SecretKeySpec(key, "RC4");
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.ENCRYPT_MODE, encryptionKey);
		return cipher.doFinal(data);
	}

	/**
	 * RC4 is symmetric, so this undoes encrypt() when given the same key.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		if (Constants.fipsMode) {
			throw new SqlException("Symmetric algorithm \"RC4\" is not supported in FIPS compliance mode.");
		}
		
		SecretKeySpec decryptionKey = new SecretKeySpec(key, "RC4");
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.DECRYPT_MODE, decryptionKey);
		return cipher.doFinal(data);
	}
}
