package WelveVex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decodes persisted settings: lines of name=value, stored either plain or as
 * "encrypted:SCHEME:DATA", where SCHEME names the EncryptionScheme that wrote DATA.
 */
final class SettingsEncryption {
    private static final String ENCRYPTED_PREFIX = "encrypted:";

    private SettingsEncryption() {
    }

    /**
     * The scheme of the given name keyed by key: AES256PKNEW (AES-256 with a key derived from the
     * text key and a random salt) or PASSWORD.
     */
    public static EncryptionScheme createScheme(String name, String key) throws Exception {
        if (StringUtil2.equalsIgnoreCase(name, AesPasswordScheme.NAME)) {
            return new AesPasswordScheme(key);
        } else if (StringUtil2.equalsIgnoreCase(name, PasswordAuthenticator.PLUGIN_NAME)) {
            return PasswordAuthenticator.create(key);
        }
        throw new DatabaseException("", "Unknown settings encryption scheme: " + name + ".");
    }

    /**
     * Reads name=value lines into a table, decrypting them first when the text starts with
     * "encrypted:". The name of the scheme used goes to schemeName[0] (null for plain text).
     */
    public static Hashtable<String, String> decodeSettings(String text, String key, String[] schemeName) throws Exception {
        Hashtable<String, String> settings = new Hashtable<String, String>();
        if (schemeName != null && schemeName.length > 0) {
            schemeName[0] = null;
        }
        if (text == null) {
            return settings;
        }

        if (text.startsWith(ENCRYPTED_PREFIX)) {
            int end = text.indexOf(':', ENCRYPTED_PREFIX.length());
            if (end < 0) {
                throw new DatabaseException("", "The encrypted settings have no scheme name.");
            }
            String name = text.substring(ENCRYPTED_PREFIX.length(), end);
            EncryptionScheme scheme = createScheme(name, key);
            try {
                text = scheme.decrypt(text.substring(end + 1));
            } finally {
                scheme.reset();
            }
            if (schemeName != null && schemeName.length > 0) {
                schemeName[0] = scheme.getName();
            }
        }

        for (String line : text.split("\r\n|\n|\r")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                settings.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return settings;
    }

    /**
     * AES-256 in CBC mode. The key is SHA-256 over a random 16-byte salt and the text key, repeated
     * ITERATIONS times; the output is Base64 of salt, IV and cipher text.
     */
    static final class AesPasswordScheme extends EncryptionScheme {
        static final String NAME = "AES256PKNEW";
        private static final int SALT_LENGTH = 16;
        private static final int IV_LENGTH = 16;
        private static final int ITERATIONS = 10000;
        private static final SecureRandom RANDOM = new SecureRandom();

        private char[] key;

        AesPasswordScheme(String key) {
            this.key = key == null ? new char[0] : key.toCharArray();
        }

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public String encrypt(String text) throws Exception {
            byte[] salt = new byte[SALT_LENGTH];
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(salt);
            RANDOM.nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(salt), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

            byte[] out = new byte[SALT_LENGTH + IV_LENGTH + data.length];
            System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
            System.arraycopy(iv, 0, out, SALT_LENGTH, IV_LENGTH);
            System.arraycopy(data, 0, out, SALT_LENGTH + IV_LENGTH, data.length);
            return Base64.getEncoder().encodeToString(out);
        }

        @Override
        public String decrypt(String text) throws Exception {
            byte[] in = Base64.getDecoder().decode(text.trim());
            if (in.length < SALT_LENGTH + IV_LENGTH) {
                throw new DatabaseException("", "The encrypted settings are too short.");
            }
            byte[] salt = Arrays.copyOfRange(in, 0, SALT_LENGTH);
            byte[] iv = Arrays.copyOfRange(in, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(salt), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(in, SALT_LENGTH + IV_LENGTH, in.length - SALT_LENGTH - IV_LENGTH);
            return new String(data, StandardCharsets.UTF_8);
        }

        /**
         * Wipes the text key; the scheme can't be used after this.
         */
        @Override
        public void reset() {
            Arrays.fill(this.key, '\0');
            this.key = new char[0];
        }

        private SecretKeySpec deriveKey(byte[] salt) throws Exception {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] password = new String(this.key).getBytes(StandardCharsets.UTF_8);
            byte[] hash = new byte[0];
            for (int i = 0; i < ITERATIONS; i++) {
                digest.update(hash);
                digest.update(salt);
                digest.update(password);
                hash = digest.digest();
            }
            return new SecretKeySpec(hash, "AES");
        }
    }
}
