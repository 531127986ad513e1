package WelveVex;

import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short values with a caller-given key (16, 24 or 32 bytes), done by the JDK's
 * AES/CBC/PKCS5Padding cipher. The output is the random 16-byte IV followed by the cipher text,
 * and decrypt reads the IV back from the front of its input.
 */
class AesCrypto {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private final SecureRandom random = new SecureRandom();

    public AesCrypto() {
    }

    public byte[] encrypt(byte[] key, byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(data);
        byte[] result = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(body, 0, result, IV_LENGTH, body.length);
        return result;
    }

    public byte[] decrypt(byte[] key, byte[] data) throws Exception {
        if (data == null || data.length < IV_LENGTH) {
            throw new Exception("The encrypted value is too short.");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
