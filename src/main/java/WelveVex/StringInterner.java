/*
 * Turns character ranges of a StringBuilder into shared String instances through a chained hash
 * table, so equal text interned twice returns the same object. The constructor picks one of three
 * hash functions and a compare direction. intern hashes the range, then walks the bucket chain
 * comparing the stored hash and then the characters, and on a miss it stores a copy. The table
 * doubles when it fills.
 */
package WelveVex;

public class StringInterner {
    public static final int HASH_FORWARD = 0;
    public static final int HASH_REVERSE_HALF = 1;
    public static final int HASH_MULTIPLY = 2;

    public static final int ORDER_FORWARD = 0;
    public static final int ORDER_REVERSE = 1;

    /**
     * Bucket count is always mask + 1, a power of two starting at 32, so hash & mask selects a
     * bucket.
     */
    private Entry[] buckets;
    private int size;
    private int mask;
    private int seed;
    private int hashKind;
    private int compareOrder;

    public StringInterner() {
        this(0, 0);
    }

    public StringInterner(int hashKind, int compareOrder) {
        this.hashKind = hashKind;
        this.compareOrder = compareOrder;
        this.mask = 31;
        this.buckets = new Entry[this.mask + 1];
        // A time-based seed makes hash values differ between instances.
        this.seed = (int)System.currentTimeMillis();
    }

    public String intern(StringBuilder sb) {
        return intern(sb, 0, sb.length());
    }

    public String intern(StringBuilder sb, int start) {
        return intern(sb, start, sb.length() - start);
    }

    public String intern(StringBuilder sb, int start, int len) {
        // An empty range returns the empty string without hashing or touching the table.
        if (len == 0) {
            return "";
        }

        int hash;
        switch (this.hashKind) {
        case 0:
            hash = hashForward(sb, start, len);
            break;
        case 1:
            hash = hashReverseHalf(sb, start, len);
            break;
        case 2:
            hash = hashMultiply(sb, start, len);
            break;
        default:
            throw new IllegalArgumentException("hashKind");
        }

        Entry e = this.buckets[hash & this.mask];
        while (e != null) {
            if (e.hash == hash && matchesAt(e.value, sb, start, len)) {
                return e.value;
            }
            e = e.next;
        }

        return addEntry(sb.substring(start, start + len), sb, hash);
    }

    private int hashForward(StringBuilder sb, int start, int len) {
        int h = this.seed + len;
        h += h << 7 ^ sb.charAt(start);

        // The loop bound is start + len, so every char in the range is mixed in.
        for (int i = start + 1; i < start + len; ++i) {
            h += h << 7 ^ sb.charAt(i);
        }

        h -= h >> 17;
        h -= h >> 11;
        h -= h >> 5;
        return h;
    }

    private int hashReverseHalf(StringBuilder sb, int start, int len) {
        int h = this.seed + len;

        // Only the back half is mixed: for len 5 the loop covers indices 4, 3 and 2, so ranges
        // differing only in the front half share a hash and are told apart by matchesAt.
        for (int i = len - 1; i >= len / 2; --i) {
            h += h << 7 ^ sb.charAt(start + i);
        }

        h -= h >> 17;
        h -= h >> 11;
        h -= h >> 5;
        return h;
    }

    private int hashMultiply(StringBuilder sb, int start, int len) {
        // Uses only the first, middle and last characters plus the length; for len 5 those are
        // indices 0, 2 and 4.
        return 31 * (31 * (31 * (31 * this.seed * sb.charAt(start)) * sb.charAt(start + len / 2)) * sb.charAt(start + len - 1)) * len;
    }

    private String addEntry(String s, StringBuilder sb, int hash) {
        int i = hash & this.mask;
        this.buckets[i] = new Entry(s, hash, this.buckets[i]);
        // Post-increment compares the old size: with 32 buckets the 32nd entry, old size 31,
        // triggers a resize.
        if (this.size++ == this.mask) {
            resize();
        }

        return s;
    }

    private void resize() {
        int newMask = (this.mask << 1) + 1;
        Entry[] newBuckets = new Entry[newMask + 1];
        Entry[] oldBuckets = this.buckets;

        for (int i = 0; i < oldBuckets.length; ++i) {
            Entry next;
            for (Entry e = oldBuckets[i]; e != null; e = next) {
                // Entries are rehashed from their stored hash and pushed onto the head of their
                // new chain, reversing chain order.
                int ix = e.hash & newMask;
                next = e.next;
                e.next = newBuckets[ix];
                newBuckets[ix] = e;
            }
        }

        this.buckets = newBuckets;
        this.mask = newMask;
    }

    private boolean matchesAt(String s, StringBuilder sb, int start, int len) {
        if (s.length() != len) {
            return false;
        } else if (this.compareOrder == 0) {
            for (int i = 0; i < s.length(); ++i) {
                if (sb.charAt(start + i) != s.charAt(i)) {
                    return false;
                }
            }
        } else {
            for (int i = len - 1; i >= 0; --i) {
                if (sb.charAt(start + i) != s.charAt(i)) {
                    return false;
                }
            }
        }

        return true;
    }

    class Entry {
        public String value;
        public int hash;
        public Entry next;

        public Entry(String value, int hash, Entry next) {
            this.value = value;
            this.hash = hash;
            this.next = next;
        }
    }
}
