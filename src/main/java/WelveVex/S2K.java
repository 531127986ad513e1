package WelveVex;

import java.security.SecureRandom;

/**
 * An OpenPGP string-to-key specifier: a type (0 simple, 1 salted, 3 iterated and salted), a hash
 * algorithm id, for types 1 and 3 an 8-byte salt, and for type 3 a one-byte coded count of the
 * bytes to hash. deriveKey turns a passphrase into key bytes with it.
 */
class S2K implements NestedPacket {
    private static final int SALT_LENGTH = 8;

    private int type;
    private int hashAlgorithm;
    private byte[] salt;
    private int codedCount;

    /**
     * A new specifier is iterated and salted, with SHA1, a random salt and a coded count of 96
     * (65536 bytes).
     */
    public S2K() {
        this.type = 3;
        this.hashAlgorithm = 2;
        this.salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(this.salt);
        this.codedCount = 96;
    }

    public int getType() {
        return type;
    }

    public int getHashAlgorithm() {
        return hashAlgorithm;
    }

    public byte[] getSalt() {
        return salt;
    }

    /**
     * The number of bytes hashed for type 3, decoded from the count byte.
     */
    public int getCount() {
        return (16 + (codedCount & 15)) << ((codedCount >> 4) + 6);
    }

    @Override
    public int parse(byte[] data, int offset) throws ApiException {
        int pos = offset;
        ensureAvailable(data, pos, 2);
        int newType = data[pos++] & 0xFF;
        int newHash = data[pos++] & 0xFF;
        if (newType != 0 && newType != 1 && newType != 3) {
            throw new ApiException(112, PgpUtil.getErrorMessage(112));
        }
        byte[] newSalt = new byte[0];
        if (newType == 1 || newType == 3) {
            ensureAvailable(data, pos, SALT_LENGTH);
            newSalt = new byte[SALT_LENGTH];
            System.arraycopy(data, pos, newSalt, 0, SALT_LENGTH);
            pos += SALT_LENGTH;
        }
        if (newType == 3) {
            ensureAvailable(data, pos, 1);
            this.codedCount = data[pos++] & 0xFF;
        }
        this.type = newType;
        this.hashAlgorithm = newHash;
        this.salt = newSalt;
        return pos - offset;
    }

    @Override
    public void writeTo(TextBuffer buffer) throws ApiException {
        buffer.append(new byte[] {(byte) type, (byte) hashAlgorithm}, 2);
        if (type == 1 || type == 3) {
            buffer.append(salt, SALT_LENGTH);
        }
        if (type == 3) {
            buffer.append(new byte[] {(byte) codedCount}, 1);
        }
    }

    /**
     * Appends keySize bits of key material made from the passphrase to output. When one hash is
     * too short, more hashes are run, the n-th one over n zero bytes followed by the same input.
     */
    public void deriveKey(TextBuffer output, String passphrase, int keySize) throws ApiException {
        int keyLength = (keySize + 7) / 8;
        TextBuffer pass = new TextBuffer();
        PgpUtil.appendStringBytes(pass, passphrase);
        byte[] input;
        if (type == 0) {
            input = pass.toBytes();
        } else {
            TextBuffer salted = new TextBuffer();
            salted.append(salt, salt.length);
            salted.append(pass.toBytes(), pass.length());
            input = salted.toBytes();
        }

        TextBuffer key = new TextBuffer();
        try {
            for (int round = 0; key.length() < keyLength; round++) {
                AbstractDigest digest = PgpUtil.createHash(hashAlgorithm);
                if (round > 0) {
                    PgpUtil.feedHash(digest, new byte[round], round);
                }
                if (type == 3) {
                    // Hashes the salted passphrase over and over until the count is reached; a
                    // count below the input length still hashes the whole input once.
                    int remaining = Math.max(getCount(), input.length);
                    while (remaining > 0) {
                        int n = Math.min(remaining, input.length);
                        PgpUtil.feedHash(digest, input, n);
                        remaining -= n;
                    }
                } else {
                    PgpUtil.feedHash(digest, input, input.length);
                }
                PgpUtil.appendHashOutput(digest, key);
            }
        } catch (ProviderException ex) {
            throw new ApiException(ex, 111, PgpUtil.getErrorMessage(111));
        }
        output.append(key.toBytes(), keyLength);
    }

    private static void ensureAvailable(byte[] data, int pos, int count) throws ApiException {
        if (data == null || pos + count > data.length) {
            throw new ApiException(105, PgpUtil.getErrorMessage(105));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        switch (type) {
            case 0:
                sb.append("Simple");
                break;
            case 1:
                sb.append("Salted");
                break;
            default:
                sb.append("Iterated and Salted");
                break;
        }
        sb.append(", ").append(PgpUtil.getHashName(hashAlgorithm));
        if (type == 3) {
            sb.append(", Count: ").append(getCount());
        }
        return sb.toString();
    }
}
