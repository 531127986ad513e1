/*
 * Parses header parameter lists such as a=1; b="x" into name/value pairs and lets callers look
 * values up by name, ignoring case. parseParams first splits on unquoted separators, then merges
 * numbered continuation parameters (name*0, name*1, …) into the first piece, strips a
 * charset'language' prefix from names ending in "*", and finally percent-decodes the values so
 * marked, using the recorded charset. The static lookups expect vectors whose elements are
 * HeaderParam objects, as the parser produces.
 */
package WelveVex;

import java.util.Vector;

class HeaderParam
{
    private String  name = "", value = "";
    /**
     * charset and language stay null unless a charset'language' prefix was found.
     */
    private String charset, language;
    private boolean encoded = false;

    /**
     * Trims whitespace from both ends when asked, then drops at most one leading and one trailing
     * double quote independently, e.g. ` "abc" ` gives abc and a lone quote gives an empty string.
     */
    private static String sliceValue(char[] chars, int from, int to,
            boolean trim, boolean unquote)
    {
        if (trim)
        {
            for (; from < chars.length; ++from)
                if (!Character.isWhitespace(chars[from]))
                    break;
            for (; to > from; --to)
                if (!Character.isWhitespace(chars[to-1]))
                    break;
        }
        if (unquote)
        {
            if (from < to && chars[from] == '"')
                from++;
            if (from < to && chars[to-1] == '"')
                to--;
        }
        return new String(chars, from, to-from);
    }

    // format must be "param-name=param-value[; param-name2=param-value2]..."
    public static Vector parseHeader(String str) throws SqlException
    {
        return parseParams(str, ';');
    }

    // percent-decodes the value using the given charset
    private static String decodeEncoded(String encodedValue, String charset, String lang)
    {
        // Works on Latin-1 bytes so each char maps to one byte; every %XY is replaced by the byte
        // its two hex digits give and skipped past, other bytes pass through, and the collected
        // bytes are decoded with the charset: "a%20b" yields a, 0x20, b.
        byte[] bytes = StringUtil.stringToLatin1Bytes(encodedValue);
        ByteBuilder3 sb = new ByteBuilder3();
        sb.setCharset(charset);
        int i = 0;
        while (i < bytes.length)
        {
            byte x = bytes[i++];
            if (x == '%')
            {
                x = Base64Engine.decodeHexByte(bytes, i);
                i += 2;
            }
            sb.appendInt(x);
        }
        return sb.decode();
    }

    public static Vector parseParams(String str, char separator) throws SqlException
    {
        final int
            stateParameter = 0,
            stateValue = 1;

        Vector vec = new Vector();
        String curName = "", s1 = "", s2 = "";
        int i = 0, from = 0, state, quoteState = 0;
        char[] chars = new char[0];

        if (str != null && str.length() > 0) {
            chars = str.toCharArray();
        }

        // A two-state scan: in name state '=' ends the name, and in value state a double quote
        // toggles quoting while the separator outside quotes ends the value. For a=1; b="x;y" this
        // yields a=1 and b=x;y.
        for (state = stateParameter, i = 0, from = 0;
                i < chars.length; i++)
        {
            switch (state)
            {
                case stateParameter:
                    // The name state restarts at ';' whatever separator was passed in.
                    if (chars[i] == ';')
                    {
                        from = i + 1;
                    }
                    else if (chars[i] == '=')
                    {
                        curName = sliceValue(chars, from, i, true, false);
                        from = i + 1;
                        state = stateValue;
                    }
                    break;
                case stateValue:
                    if (chars[i] == '"')
                    {
                        quoteState = quoteState == 0 ? 1 : 0;
                    }
                    else if (chars[i] == separator && 0 == quoteState)
                    {
                        s1 = sliceValue(chars, from, i, true, true);
                        vec.addElement(new HeaderParam(curName, s1));
                        from = i + 1;
                        state = stateParameter;
                    }
                    break;
                default:
                    break;
            }
        }
        // The last value has no trailing separator, so it is added here; a trailing name with no
        // '=' is dropped.
        if (state == stateValue)
        {
            s1 = sliceValue(chars, from, i, true, true);
            vec.addElement(new HeaderParam(curName, s1));
        }
        // merge continuation parameters
        String sub = "", origName = "";
        int p, q;
        HeaderParam cur = null;
        // Example: title*0*=us-ascii'en'This%20is; title*1*=%20fun. The first piece is renamed
        // title and gets charset us-ascii, language en and value This%20is; the second matches the
        // prefix title*, so its value is appended and it is removed, leaving one title parameter
        // that decodes to This is fun.
        for (int j = 0; j < vec.size(); j++)
        {
            HeaderParam par = (HeaderParam) vec.elementAt(j);
            s1 = par.getName();
            s2 = par.getValue();
            p = s1.indexOf("*0");
            // Requires p > 0, so a name starting with *0 opens no continuation group; origName
            // keeps the trailing star, e.g. title* for title*0.
            if (p > 0)
            {
                origName = s1.substring(0, p+1);
                cur = par;
                par.setName(s1.substring(0, p));
            }
            if (s1.endsWith("*"))
            {
                if (p < 0)
                    par.setName(s1.substring(0, s1.length() - 1));

                q = s2.indexOf('\'', 0);
                int r = s2.indexOf('\'', q + 1);
                // A prefix is taken only with a non-empty charset before the first quote and a
                // second quote after it; otherwise the value stays as is but is still marked
                // encoded.
                if (q > 0 && r > q)
                {
                    String cs = s2.substring(0, q), lang = s2.substring(q+1, r);
                    s2 = s2.substring(r+1);
                    par.charset = cs;
                    par.language = lang;
                }
                par.encoded = true;
                par.setValue(s2);
            }
            if (cur != null && p < 0)
            {
                if (s1.startsWith(origName))
                {
                    cur.setValue(cur.getValue() + s2);
                    vec.removeElementAt(j);
                }
                else
                {
                    cur = null;
                    origName = "";
                }
                // Both branches step back: after a removal the next element has shifted into j,
                // and after a mismatch the same element is examined again with no group open.
                j--;
            }
        }
        // decode escaped characters
        for (int j = 0; j < vec.size(); j++)
        {
            HeaderParam par = (HeaderParam) vec.elementAt(j);
            if (par.encoded) par.decodeValue();
        }
        return vec;
    }

    public static boolean hasParam(Vector params, String name)
    {
        int i;
        HeaderParam param;
        for (i = 0; i < params.size(); i++)
        {
            param = (HeaderParam) params.elementAt(i);
            if (param.matchesName(name)) return true;
        }
        return false;
    }

    /**
     * Returns the first match's value, or "" when absent, which an empty value also returns;
     * hasParam tells the two apart.
     */
    public static String findParamValue(Vector params, String name)
    {
        int i;
        HeaderParam param;
        for (i = 0; i < params.size(); i++)
        {
            param = (HeaderParam) params.elementAt(i);
            if (param.matchesName(name)) return param.getValue();
        }
        return "";
    }

    public HeaderParam(String nm, String val)
    {
        name = nm;
        value = val;
    }

    public void setName(String nm) { name = nm; }

    public String getName() { return name; }

    public void setValue(String val) { value = val; }

    public String getValue() { return value; }

    /**
     * Ignores case; a null argument throws NullPointerException.
     */
    public boolean matchesName(String nm) { return nm.equalsIgnoreCase(name); }

    @Override
    public String toString() { return name + "=\"" + value + '\"'; }

    private void decodeValue()
    {
        if (!encoded) return;
        value = decodeEncoded(value, charset, language);
    }
}
