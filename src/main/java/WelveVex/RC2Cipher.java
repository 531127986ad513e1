/*
 * Encrypts bytes with RC2 in CBC mode with PKCS5 padding, using the caller's key, IV and effective
 * key bits, and refuses to run in FIPS mode.
 */
package WelveVex;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RC2Cipher {
  public static byte[] encrypt(byte[] raw, byte[] key, byte[] iv, int keyBits) throws Exception {
    if (Constants.fipsMode) {
      throw new SqlException("Symmetric algorithm \"RC2\" is not supported in FIPS compliance mode.");
    }
    SecretKeySpec k = new SecretKeySpec(key, "RC2");
    Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
    // Mode 1 is Cipher.ENCRYPT_MODE.
    cipher.init(1, k, new RC2ParameterSpec(keyBits, iv));
    return cipher.doFinal(raw);
  }
}
