/*
 * Parses one name=value line into a name, a value and an optional bracketed part of the name, and
 * converts the value to boolean, int or long on request. Example: key[3] = "x" gives name key,
 * bracket content 3 and value x.
 */
package WelveVex;

public class PropertyEntry
{
    private String name = "";

    private String value = "";

    private boolean noValue = false;

    private int cachedIndex = -1;

    private String bracketContent = "";

    public PropertyEntry(String line)
    {
        this(line, false);
    }

    public PropertyEntry(String line, boolean bUnescape)
    {
        // A null or empty line leaves name and value empty and noValue false.
        if (line == null || line.length() == 0)
        {
            return;
        }

        int eq = line.indexOf("=");

        // Without '=', the trimmed line becomes the name and noValue is set; an '=' at the very
        // end leaves the value empty.
        if (eq == -1)
        {
            noValue = true;
            name = line.trim();
        }
        else
        {
            name = line.substring(0, eq).trim();

            if (eq < line.length() - 1)
            {
                value = line.substring(eq + 1).trim();
            }

            // Only a leading quote starts unquoting. The closing quote is dropped only when
            // present, so "abc without a closing quote gives abc, and a lone quote gives an empty
            // value.
            if (value.startsWith("\""))
            {
                int n = value.length();
                if (n > 1 && value.charAt(n - 1) == '\"')
                {
                    n--;
                }

                value = value.substring(1, n);

                // Unescaping applies only to quoted values. Backslash followed by r, n or t
                // becomes CR, LF or tab; any other escaped character is kept as itself, and a
                // trailing lone backslash stays.
                if (bUnescape)
                {
                    StringBuffer sbuf = new StringBuffer();
                    for (int i = 0; i < value.length(); i++)
                    {
                        if (value.charAt(i) == '\\' && i + 1 < value.length())
                        {
                            i++;
                            if (value.charAt(i) == 'r')
                            {
                                sbuf.append('\r');
                            }
                            else if (value.charAt(i) == 'n')
                            {
                                sbuf.append('\n');
                            }
                            else if (value.charAt(i) == 't')
                            {
                                sbuf.append('\t');
                            }
                            else
                            {
                                sbuf.append(value.charAt(i));
                            }
                        }
                        else
                        {
                            sbuf.append(value.charAt(i));
                        }
                    }
                    value = sbuf.toString();
                }
            }
        }

        // Only the first '[' is handled. Its content goes to bracketContent and the bracket is cut
        // out of the name, keeping any text after ']', so a[1]b gives name ab. With no ']',
        // everything after '[' is taken.
        int start = name.indexOf("[");

        if (start != -1)
        {
            int end = name.indexOf("]", start);

            if (end < 0)
            {
                end = name.length();
            }

            if (end != start)
            {
                bracketContent = name.substring(start + 1, end).trim();
            }

            name = name.substring(0, start) + (end == name.length() ? "" : name.substring(end + 1));
        }
    }

    public int getBracketIndex()
    {
        // Parsed lazily. A result below 0, including the -1 left when parsing fails, is not cached
        // and is parsed again on the next call.
        if (cachedIndex < 0)
        {
            try
            {
                cachedIndex = Integer.parseInt(bracketContent);
            }
            catch (Exception e)
            {
            }
        }

        return cachedIndex;
    }

    public String getBracketContent()
    {
        return bracketContent;
    }

    public boolean isNoValue()
    {
        return noValue;
    }

    public boolean nameMatches(String name)
    {
        return CodecUtil.equalsIgnoreCaseStr(this.name, name);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Returns the same processed value as getValue; the unprocessed text is not kept.
     */
    public String getRawValue()
    {
        return value;
    }

    public boolean getBooleanValue() throws ErrorCodeException
    {
        // Case and surrounding blanks are ignored; any other text fails with code 202.
        String s = value.toLowerCase().trim();
        if (s.equals("1") || s.equals("yes") || s.equals("true"))
        {
            return true;
        }
        else if (s.equals("0") || s.equals("no") || s.equals("false"))
        {
            return false;
        }
        else
        {
            throw new ErrorCodeException(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
        }
    }

    public int getIntValue() throws ErrorCodeException
    {
        String s = value.toLowerCase().trim();
        try
        {
            // A 0x prefix selects hex parsing, with the result cast to int; any parse failure
            // becomes code 202.
            if (s.startsWith("0x"))
                return (int) CodecUtil.parseHexInt(s.substring(2));
            else
                return Integer.parseInt(s);
        }
        catch (Exception e)
        {
            throw new ErrorCodeException(202, "Error parsing integer value \"" + name + "\": [" + value + "]");
        }
    }

    public long getLongValue() throws ErrorCodeException
    {
        String s = value.toLowerCase().trim();
        try
        {
            if (s.startsWith("0x"))
                return CodecUtil.parseHexLong(s.substring(2));
            else
                return Long.parseLong(s);
        }
        catch (Exception e)
        {
            throw new ErrorCodeException(202, "Error parsing long value \"" + name + "\": [" + value + "]");

        }
    }
}
