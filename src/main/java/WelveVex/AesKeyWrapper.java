package WelveVex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES key wrap (RFC 3394), as used by the OpenPGP ECDH session key (RFC 6637). The wrapping itself
 * is done by the JDK's AES/KW/NoPadding cipher; the key-encryption key is 16, 24 or 32 bytes and
 * the data a multiple of 8 bytes.
 */
public class AesKeyWrapper {

    public byte[] wrap(byte[] kek, byte[] data, int offset, int length) throws Exception {
        return run(Cipher.ENCRYPT_MODE, kek, data, offset, length);
    }

    public byte[] unwrap(byte[] kek, byte[] data, int offset, int length) throws Exception {
        return run(Cipher.DECRYPT_MODE, kek, data, offset, length);
    }

    private static byte[] run(int mode, byte[] kek, byte[] data, int offset, int length) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/KW/NoPadding");
        cipher.init(mode, new SecretKeySpec(kek, "AES"));
        return cipher.doFinal(data, offset, length);
    }
}
