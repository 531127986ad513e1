/*
 * Maintains a mutable path of "/key", "[index]" and "@name" segments in one StringBuilder, with a
 * stack of earlier lengths so recent segments can be removed. Each append or markPosition pushes
 * the length before it changes anything, and restorePosition pops one length and truncates to it,
 * so appends and restores pair like brackets. With escaping on, '/', '[' and '\' inside keys get a
 * backslash in front, and every scan skips the character after a backslash. The static helpers
 * apply the same rules to plain path strings.
 */
package WelveVex;

public class PathBuilder
{
    private StringBuilder path;
    private IntStack3 positions;
    /**
     * toString hands the builder to it, so the string returned comes from its intern.
     */
    private StringInterner formatter;
    private boolean escaping;
    
    public PathBuilder(final StringInterner formatter)
    {
        super();
        this.path = new StringBuilder(1024);
        this.positions = new IntStack3();
        this.escaping = false;
        this.formatter = formatter;
    }
    
    public void setEscaping(final boolean escaping)
    {
        this.escaping = escaping;
    }
    
    public StringBuilder getPath()
    {
        return this.path;
    }
    
    public void appendKey(final String key)
    {
        // For example, with path "/a" and escaping on, appendKey("b/c") pushes 2 and yields
        // "/a/b\/c"; restorePosition then returns to "/a".
        this.positions.push(this.path.length());
        this.path.append("/").append(escape(key, this.escaping));
    }
    
    public void appendIndex(final int index)
    {
        this.positions.push(this.path.length());
        this.path.append("[").append(index).append("]");
    }
    
    public void appendAttribute(final String name)
    {
        this.positions.push(this.path.length());
        this.path.append("@").append(name);
    }
    
    public void appendRaw(final String part)
    {
        this.positions.push(this.path.length());
        this.path.append(part);
    }
    
    /**
     * Pushes the current length without appending; once the lengths pushed by later appends have
     * been popped, the next restorePosition returns to this length.
     */
    public void markPosition()
    {
        this.positions.push(this.path.length());
    }
    
    public void restorePosition()
    {
        // An empty stack leaves the path unchanged instead of failing.
        if (this.positions.isEmpty())
        {
            return;
        }
        this.path.setLength(this.positions.pop());
    }
    
    public void clear()
    {
        this.positions.clear();
        this.path.setLength(0);
    }
    
    public int length()
    {
        return this.path.length();
    }
    
    public int positionCount()
    {
        return this.positions.depth();
    }
    
    @Override
    public String toString()
    {
        return this.formatter.intern(this.path);
    }
    
    public void setPath(final String path)
    {
        this.clear();
        this.path.append(path);
        // Rebuilds the stack from the string by pushing each unescaped '/' index in order, so
        // "/a/b" pushes 0 and 2 and one restorePosition leaves "/a"; setEscaping must already hold
        // the wanted value.
        boolean escaped = false;
        for (int i = 0; i < path.length(); ++i)
        {
            final char ch = path.charAt(i);
            if (escaped)
            {
                escaped = false;
            }
            else
            {
                if (this.escaping && ch == '\\')
                {
                    escaped = true;
                }
                else if (ch == '/')
                {
                    this.positions.push(i);
                }
            }
        }
    }
    
    public boolean hasIndex()
    {
        boolean escaped = false;
        for (int i = 0; i < this.path.length(); ++i)
        {
            final char ch = this.path.charAt(i);
            if (escaped)
            {
                escaped = false;
            }
            else
            {
                if (this.escaping && ch == '\\')
                {
                    escaped = true;
                }
                else if (ch == '[')
                {
                    // With escaping on, "a\[b" has no index while "a[1]" does.
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean matchesPath(final String row)
    {
        return samePath(this.path, row);
    }
    
    public boolean hasAttribute()
    {
        // A wildcard at index 0 is not counted; only one found after the first character returns
        // true.
        return this.path.indexOf(JsonPaths.wildcard) > 0;
    }
    
    public static String escape(final String key, final boolean escaping)
    {
        if (!escaping)
        {
            return key;
        }
        // The builder is created at the first special character, copying the text before it, so
        // "a/b" becomes "a\/b" and a key with none comes back as the same string.
        StringBuilder sb = null;
        boolean appended = false;
        for (int i = 0; i < key.length(); ++i)
        {
            final char ch = key.charAt(i);
            if (ch == '/' || ch == '[' || ch == '\\')
            {
                if (!appended)
                {
                    appended = true;
                    sb = new StringBuilder();
                    sb.append(key.substring(0, i));
                }
                sb.append("\\").append(ch);
            }
            else if (appended)
            {
                sb.append(ch);
            }
        }
        if (!appended)
        {
            return key;
        }
        return sb.toString();
    }
    
    public static String parentPath(final String path, final boolean escaping)
    {
        String parent;
        if (escaping)
        {
            int last = -1;
            for (int i = path.length() - 1; i >= 0; --i)
            {
                // A slash separates only when the character before it is not a backslash; with no
                // such slash the parent is empty, so "a" yields "/" followed by the wildcard.
                final boolean escaped = i > 0 && path.charAt(i - 1) == '\\';
                if (path.charAt(i) == '/' && !escaped)
                {
                    last = i;
                    break;
                }
            }
            if (last == -1)
            {
                parent = "";
            }
            else
            {
                parent = path.substring(0, last);
            }
        }
        else
        {
            // With no slash in the path, lastIndexOf gives -1 and substring throws
            // StringIndexOutOfBoundsException.
            parent = path.substring(0, path.lastIndexOf("/"));
        }
        // For example "/a/b" yields "/a/" followed by the wildcard.
        return parent + "/" + JsonPaths.wildcard;
    }
    
    public static String appendEscaped(final String prefix, final String list, final boolean escaping)
    {
        // Replaces the last character of prefix with the escaped list; an empty prefix makes
        // substring throw StringIndexOutOfBoundsException.
        final String base = prefix.substring(0, prefix.length() - 1);
        return base + escape(list, escaping);
    }
    
    public static boolean endsWithSlash(final String row, final boolean escaping)
    {
        if (!escaping)
        {
            return row.endsWith("/" + JsonPaths.wildcard);
        }
        // The root wildcard path is accepted on its own because the general test below needs a
        // character before the slash.
        if (row.equals("/" + JsonPaths.wildcard))
        {
            return true;
        }
        final int len = row.length();
        // Requires the slash second from the end to be unescaped and the last character to equal
        // the first wildcard character.
        return len >= 3 && row.charAt(len - 3) != '\\' && row.charAt(len - 2) == '/' && row.charAt(len - 1) == JsonPaths.wildcard.charAt(0);
    }
    
    public static boolean samePath(final String a, final String b)
    {
        if (a.length() != b.length())
        {
            return false;
        }
        // The lengths already match, so walking from the end checks every position and the result
        // equals String.equals.
        for (int i = a.length() - 1; i >= 0; --i)
        {
            if (a.charAt(i) != b.charAt(i))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same comparison against the builder's contents, without building a String from it.
     */
    public static boolean samePath(final StringBuilder a, final String b)
    {
        if (a.length() != b.length())
        {
            return false;
        }
        for (int i = a.length() - 1; i >= 0; --i)
        {
            if (a.charAt(i) != b.charAt(i))
            {
                return false;
            }
        }
        return true;
    }
    
    public static boolean sameDepth(final String a, final String b, final boolean escaping)
    {
        // Both counts start at -1 and only their equality matters, so "/a/b" and "/x/y" have the
        // same depth while "/a" does not.
        int countA = -1;
        int countB = -1;
        boolean escaped = false;
        for (int i = 0; i < a.length(); ++i)
        {
            final char ch = a.charAt(i);
            if (escaped)
            {
                escaped = false;
            }
            else
            {
                if (escaping && ch == '\\')
                {
                    escaped = true;
                }
                else if (ch == '/')
                {
                    ++countA;
                }
            }
        }
        for (int i = 0; i < b.length(); ++i)
        {
            final char ch = b.charAt(i);
            if (escaped)
            {
                escaped = false;
            }
            else
            {
                if (escaping && ch == '\\')
                {
                    escaped = true;
                }
                else if (ch == '/')
                {
                    ++countB;
                }
            }
        }
        return countA == countB;
    }
}
