/*
 * Abstract contract for transforming passphrase values, with two prefix constants and a readiness
 * check.
 */
package WelveVex;

abstract class PassphraseHandler {
  public static final String SHA1_PREFIX = "SHA1SHA1:";
  public static final String AES256_PREFIX = "aes256pk:";

  public abstract String transform(String value) throws Exception;

  public abstract boolean isReady() throws Exception;
}
