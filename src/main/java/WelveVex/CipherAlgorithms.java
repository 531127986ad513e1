/*
 * Maps SSH transport algorithm names to the byte sizes the transport needs: cipher block size,
 * cipher key length and MAC output length. Cipher names must match exactly and case-sensitively,
 * while MAC names match by prefix; any name not listed raises ApiException with code 1005. The
 * class holds no state, so the three lookups can be called in any order.
 */
package WelveVex;

public class CipherAlgorithms {
    /**
     * A name added here must also be added to getCipherKeySize, since the two lists are kept
     * separately and an unknown name throws in either.
     */
    public static int getCipherBlockSize(String name) throws ApiException {
        if (name.equals("aes256-cbc") || name.equals("aes256-ctr")) {
            return 16;
        } else if (name.equals("aes192-cbc") || name.equals("aes192-ctr")) {
            return 16;
        } else if (name.equals("aes128-cbc") || name.equals("aes128-ctr")) {
            return 16;
        } else if (name.equals("3des-cbc") || name.equals("3des-ctr")) {
            return 8;
        } else if (name.equals("cast128-cbc")) {
            return 8;
        } else if (name.equals("blowfish-cbc")) {
            return 8;
        } else if (name.equals("arcfour") || name.equals("arcfour128") || name.equals("arcfour256")) {
            // The arcfour names are stream ciphers, so the block size is 0 rather than a block
            // length.
            return 0;
        } else if (name.equals("aes128-gcm@openssh.com") || name.equals("aes256-gcm@openssh.com")) {
            // The GCM names return their 16-byte AES block.
            return 16;
        } else if (name.equals("chacha20-poly1305@openssh.com")) {
            return 8;
        } else {
            throw new ApiException(1005, "Cipher algorithm \"" + name + "\" not supported.");
        }
    }

    /**
     * Key length in bytes; for example aes192-ctr gives 24 and arcfour256 gives 32, while plain
     * arcfour and arcfour128 give 16.
     */
    public static int getCipherKeySize(String name) throws ApiException {
        if (name.equals("aes256-cbc") || name.equals("aes256-ctr")
                || name.equals("aes256-gcm@openssh.com")) {
            return 32;
        } else if (name.equals("aes192-cbc") || name.equals("aes192-ctr")) {
            return 24;
        } else if (name.equals("aes128-cbc") || name.equals("aes128-ctr")
                || name.equals("aes128-gcm@openssh.com")) {
            return 16;
        } else if (name.equals("3des-cbc") || name.equals("3des-ctr")) {
            return 24;
        } else if (name.equals("cast128-cbc")) {
            return 16;
        } else if (name.equals("blowfish-cbc")) {
            return 16;
        } else if (name.equals("arcfour") || name.equals("arcfour128")) {
            return 16;
        } else if (name.equals("arcfour256")) {
            return 32;
        } else if (name.equals("chacha20-poly1305@openssh.com")) {
            return 64;
        } else {
            throw new ApiException(1005, "Cipher algorithm \"" + name + "\" not supported.");
        }
    }

    /**
     * Matching is by prefix, so suffixed names such as the -etm forms fall into the same family;
     * the truncated -96 forms return 12.
     */
    public static int getHmacLength(String name, boolean etm) throws ApiException {
        if (name.startsWith("hmac-sha1")) {
            // sha1 returns the full 20 bytes, or 12 for the truncated -96 form.
            return name.startsWith("hmac-sha1-96") ? 12 : 20;
        } else if (name.startsWith("hmac-md5")) {
            return name.startsWith("hmac-md5-96") ? 12 : 16;
        } else if (name.startsWith("hmac-sha2-256")) {
            return 32;
        } else if (name.startsWith("hmac-sha2-512")) {
            return 64;
        } else if (name.startsWith("hmac-ripemd160")) {
            return 20;
        } else {
            throw new ApiException(1005, "HMAC algorithm \"" + name + "\" not supported.");
        }
    }
}
