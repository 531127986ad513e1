package WelveVex;

import java.io.ByteArrayOutputStream;

/**
 * Derives key material from a password with PBKDF1 (RFC 8018): the hash of password and salt,
 * hashed again for each further iteration. Output longer than one hash continues the chain the
 * way OpenSSL's EVP_BytesToKey does, each block starting from the previous one, password and salt.
 */
class PasswordKeyDeriver {

    private byte[] password = new byte[0];

    public void setPassword(String password) {
        this.password = StringUtil.stringToUtf8Bytes(password == null ? "" : password);
    }

    /**
     * Fills key and then iv with bytes derived from the password (no salt). useSha256 selects
     * SHA-256 as the hash; otherwise SHA-1 is used.
     */
    public void deriveKey(int iterations, byte[] key, byte[] iv, boolean useSha256) throws ProviderException {
        int ivLength = iv == null ? 0 : iv.length;
        byte[] material = deriveBytes(iterations, useSha256 ? "SHA256" : "SHA1", password, new byte[0],
                key.length + ivLength, true);
        System.arraycopy(material, 0, key, 0, key.length);
        if (ivLength > 0)
            System.arraycopy(material, key.length, iv, 0, ivLength);
    }

    /**
     * PBKDF1 with the named hash. A length over one hash is refused unless extend is set, which
     * continues the chain for as many blocks as needed.
     */
    public static byte[] deriveBytes(int iterations, String hashName, byte[] password, byte[] salt,
            int length, boolean extend) throws ProviderException {
        if (iterations < 1)
            iterations = 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] previous = new byte[0];
        while (out.size() < length) {
            byte[] block = new byte[previous.length + password.length + salt.length];
            System.arraycopy(previous, 0, block, 0, previous.length);
            System.arraycopy(password, 0, block, previous.length, password.length);
            System.arraycopy(salt, 0, block, previous.length + password.length, salt.length);
            byte[] t = CryptoUtil2.digestBytes(hashName, block);
            for (int i = 1; i < iterations; i++)
                t = CryptoUtil2.digestBytes(hashName, t);
            if (out.size() == 0 && !extend && length > t.length)
                throw new ProviderException("Derived key too long.");
            out.write(t, 0, t.length);
            previous = t;
        }
        byte[] result = new byte[length];
        System.arraycopy(out.toByteArray(), 0, result, 0, length);
        return result;
    }
}
