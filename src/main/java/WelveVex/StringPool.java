/*
 * Interns substrings of a StringBuilder in a chained hash table, so equal text yields the same
 * String instance. intern hashes the character range with a per-instance seed, walks one bucket's
 * chain comparing hashes and then characters, and creates and stores a substring only on a miss.
 * addEntry pushes new entries at the chain head and doubles the table through resize once the
 * entry count reaches its length.
 */
package WelveVex;

/**
 * StringPool是一个高效的字符串驻留工具。
 * 其核心功能在于避免重复创建相同内容的字符串，从而节省内存并提高性能。当遇到相同内容的字符串时，StringPool会返回已经存在的字符串的引用，而不是创建一个新的字符串对象。
 */
class StringPool
{


    private Entry[] table;
    private int size;
    /**
     * The table length minus one; it starts at 31 for 32 buckets and stays one less than a power
     * of two after each resize.
     */
    private int mask = 31;
    /**
     * Seed taken from the clock, so bucket placement can differ between instances.
     */
    private int seed;

    public StringPool()
    {
        table = new Entry[mask + 1];
        seed = (int) CoreUtils.getCurrentTimeMillis();
    }

    /**
     * Interns the character data between from and to and returns the result.
     */
    public String intern(StringBuilder buf, int from, int to)
    {
        // An empty or reversed range returns "" without touching the table.
        int len = to - from;
        if (len <= 0)
        {
            return "";
        }
        // Calculate the hashcode.
        int s = seed + len;
        // Each char is mixed into the running hash shifted left by 7, and the three subtract-shift
        // steps then fold high bits into the low bits the mask keeps.
        int hashcode = s + (buf.charAt(from) ^ (s << 7));
        for (int i = from + 1; i < to; i++)
            hashcode = hashcode + (buf.charAt(i) ^ (hashcode << 7));
        int h = hashcode;
        h -= (h >> 17);
        h -= (h >> 11);
        h -= (h >> 5);
        hashcode = h;

        // Hash table lookup.
        int bucket = hashcode & mask;
        Entry entry = table[bucket];
        while (entry != null)
        {
            // Hashes are compared before characters, and a hit returns the stored String without
            // building a substring.
            if (entry.hash == hashcode && matches(entry.text, buf, from, to))
            {
                return entry.text;
            }
            entry = entry.next;
        }
        return addEntry(buf.substring(from, to), hashcode);
    }


    /**
     * 将数据加入到表中
     */
    private String addEntry(String str, int hashcode)
    {
        int bucket = hashcode & mask;
        // The check compares the count before incrementing it with mask, so the 32nd insertion
        // into 32 buckets grows the table to 64.
        Entry entry = new Entry(str, hashcode, table[bucket]);
        table[bucket] = entry;
        // Grow the table once the entry count reaches its size.
        if (size++ == mask)
        {
            // Build a new index of the right size.
            resize();
        }
        return str;
    }

    private void resize()
    {
        int bigger = (mask << 1) + 1;
        Entry[] data = new Entry[bigger + 1];
        Entry[] oldTable = this.table;
        // Moves every entry into a table of twice the size; linear in the size of the table.
        for (int i = 0; i < oldTable.length; i++)
        {
            Entry entry = oldTable[i];
            while (entry != null)
            {
                // The new mask has one more bit, so each entry lands either at its old index or at
                // its old index plus the old length.
                int bucket = entry.hash & bigger;
                Entry next = entry.next;
                entry.next = data[bucket];
                data[bucket] = entry;
                entry = next;
            }
        }
        table = data;
        mask = bigger;
    }


    /**
     * Compares lengths first, then characters one by one against buf over the range from inclusive
     * to to exclusive.
     */
    public static boolean matches(String str, StringBuilder buf, int from, int to)
    {
        int len = to - from;
        if (len != str.length())
        {
            return false;
        }
        int start = from;
        for (int i = 0; i < len; i++)
        {
            if (str.charAt(i) != buf.charAt(start + i))
            {
                return false;
            }
        }
        return true;
    }

    // Classes

    /**
     * 入口项
     */
    class Entry
    {


        public String text;
        public int hash;
        public Entry next;

        public Entry(String text, int hash, Entry next)
        {
            this.text = text;
            this.hash = hash;
            this.next = next;
        }

    }
}
