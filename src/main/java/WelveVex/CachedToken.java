/*
 * Holds a key and IV with their creation time and an optional owner name, and answers questions
 * about validity, age order, ownership and key equality.
 */
package WelveVex;

public class CachedToken {
    private byte[] key;
    private byte[] iv;
    private long createdAt;
    private String owner;

    public CachedToken(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
        this.createdAt = System.currentTimeMillis();
    }

    public byte[] getKey() {
        return this.key;
    }

    public byte[] getIv() {
        return this.iv;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isOwner(String owner) {
        if (owner != null) {
            return owner.equals(this.owner);
        }
        return false;
    }

    public String encodeKey() {
        return CachedToken.encodeBytes(this.key);
    }

    public boolean isValid() {
        if (this.key == null || this.key.length == 0) {
            return false;
        }
        // 36,000,000 ms is ten hours, so a non-empty key stops being valid ten hours after
        // construction.
        return System.currentTimeMillis() < this.createdAt + 36000000L;
    }

    public boolean isOlderThan(CachedToken second) {
        // A missing token counts as newer, so any token is older than null.
        if (second == null) {
            return true;
        }
        return this.createdAt < second.createdAt;
    }

    public static String encodeBytes(byte[] key) {
        return TextCodec.bytesToString(StringUtils2.encode(key, true));
    }

    public boolean matchesKey(byte[] second) {
        // A length mismatch fails at once; otherwise the bytes are compared in order, and the
        // first difference returns false.
        if (second.length != this.key.length) {
            return false;
        }
        for (int i = 0; i < second.length; ++i) {
            if (second[i] == this.key[i]) continue;
            return false;
        }
        return true;
    }
}
