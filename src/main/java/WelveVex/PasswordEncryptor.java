/*
 * Hashes a passphrase into a stored form and checks a stored hash against an expected value.
 * transform hashes the UTF-8 passphrase twice and returns either a "SHA1SHA1:*" hex string or,
 * when an AES key was given, an "aes256pk:" hex string of the encrypted digest. isReady decodes
 * storedValue back to raw bytes through decodeStoredHash and verifies it against expectedHash and
 * salt. aesKey and aesEncryptor are set together only when a key is passed, and both encode and
 * decode depend on them.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;

final class PasswordEncryptor extends PassphraseHandler {

    private byte[] expectedHash;
    private byte[] salt;
    private String storedValue;
    private AesCrypto aesEncryptor;
    private byte[] aesKey;

    /**
     * Passes openS as the AES key, not as the expected hash, and leaves the hash and salt empty
     * and the stored value null; isReady on such an instance returns true.
     */
    public PasswordEncryptor(byte[] openS) throws Exception {
        this(new byte[0], new byte[0], null, openS);
    }

    public PasswordEncryptor(byte[] openS,
                             byte[] salt, String value, byte[] pkey) throws Exception {
        expectedHash = openS;
        this.salt = salt;
        this.storedValue = value;

        if (pkey != null) {
            aesKey = pkey;
            aesEncryptor = new AesCrypto();

        }
    }

    @Override
    public String transform(String passPhrase) throws Exception {
        // Values that already carry either prefix come back unchanged, so calling transform on its
        // own output does not hash it again.
        if (null == passPhrase) {
            return null;
        }

        if (passPhrase.startsWith("SHA1SHA1:")) {
            return passPhrase;
        }

        if (passPhrase.startsWith("aes256pk:")) {
            return passPhrase;
        }

        // The digest of the passphrase bytes is fed back in, and the second digest becomes the raw
        // bytes that are stored.
        Hasher hasher = new Hasher();
        hasher.setHex(false);
        hasher.setAlgorithm(0);
        hasher.updateBytes(StringUtil2.getBytes(passPhrase, "utf-8"));
        hasher.reset();
        hasher.updateBytes(hasher.getDigest());
        hasher.reset();
        byte[] data = hasher.getDigest();

        if (aesEncryptor == null) {
            return encodeSha1Hex(data);
        }

        byte[] enc = aesEncryptor.encrypt(aesKey, data);

        return "aes256pk:" + StringUtil2.toHex(enc);

    }

    public static String encodeSha1Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        sb.append("*");
        // The OR sets the top 24 bits, so toHexString always yields 8 characters and substring(6)
        // keeps two zero-padded digits: byte 0x0A gives "ffffff0a", then "0a".
        for (int i = 0; i < data.length; i++) {
            sb.append(Integer.toHexString(data[i] & 0xFF | 0xFFFFFF00).
                      substring(6));
        }
        return "SHA1SHA1:" + sb.toString();
    }

    @Override
    public boolean isReady() throws Exception {
        byte[] pk = decodeStoredHash(storedValue);

        // With no expected hash, the instance counts as ready only when nothing is stored.
        if (this.expectedHash.length == 0) {
            return (pk == null || pk.length == 0) ? true : false;
        }

        // The check computes SHA1(salt + stored), XORs it with expectedHash, takes SHA1 again and
        // requires the result to equal the stored bytes; expectedHash needs at least as many bytes
        // as the digest.
        ByteArrayOutputStream saltPlusOpenP = new ByteArrayOutputStream();
        saltPlusOpenP.write(this.salt); // write salt bytes
        saltPlusOpenP.write(pk);
        byte[] ki = StringUtil2.digest("SHA1",
                                          saltPlusOpenP.toByteArray());
        // XOR-unscramble, then compare the SHA1 of the result with the stored bytes
        for (int i = 0; i < ki.length; i++) {
            ki[i] = (byte) (ki[i] ^ this.expectedHash[i]);
        }
        byte[] k = StringUtil2.digest("SHA1", ki);
        if (pk.length == k.length) {
            for (int i = 0; i < pk.length; i++) {
                if (pk[i] != k[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private byte[] decodeStoredHash(String passphrase) throws Exception {
        if (null == passphrase) {
            return null;
        }

        if (passphrase.startsWith("aes256pk:")) {
            String pass = passphrase.substring("aes256pk:".length());
            if (aesEncryptor == null) {
                throw new Exception(
                    "AES256 Encryptor should be initialized.");
            }
            return aesEncryptor.decrypt(aesKey, StringUtil2.fromHex(pass));
        }

        if (passphrase.startsWith("SHA1SHA1:")) {
            passphrase = passphrase.substring("SHA1SHA1:".length());
        }

        // hex digits start after the leading '*'
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads two hex digits per byte, so "*0aff" decodes to {0x0A, 0xFF}.
        for (int i = 1; i < passphrase.length(); i += 2) {
            String encloseByte = passphrase.substring(i, i + 2);
            Integer num = Integer.valueOf(encloseByte, 16);
            baos.write(new byte[] {num.byteValue()});
        }

        return baos.toByteArray();
    }
}
