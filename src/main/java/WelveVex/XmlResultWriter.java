package WelveVex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads and writes a context as XML, one element per value, and acts as the parser callback while
 * reading.
 */
class XmlResultWriter extends FormatHandler implements XmlParserListener
{
    /**
     * Pairs of raw character and entity. escapeChar and unescapeAt step through it by two, so the
     * length must stay even.
     */
    private static String[] xmlEntities =
    {
    "<", "&lt;",
 ">", "&gt;",
 "\"", "&quot;",
 "'", "&apos;",
 "&", "&amp;"
    };
    /**
     * Must hold exactly the raw characters listed in xmlEntities.
     */
    private static char[] xmlSpecialChars =
    {'<', '>', '"', '\'', '&'};

    // ~ Instance fields
    // --------------------------------------------------------
    private Exception lastError;
    private Hashtable columnCounts;
    protected StringBuffer itemBuffer;
    XmlParser3 xmlWriter;

    // ~ Methods
    // ----------------------------------------------------------------

    /*
     * Resets the writer state.
     */
    @Override
    public void initialize()
    {
        itemBuffer = new StringBuffer();
        lastError = null;
        xmlWriter = null;
        columnCounts = new Hashtable();
    }

    /*
     * Parses the XML read from the stream into the context.
     */
    @Override
    public void read(InputStreamReader istream) throws DatabaseException
    {
        // The whole input is read into memory before parsing starts.
        checkContext();
        xmlWriter = new XmlParser3(this, new Object());
        xmlWriter.setBuildDom(false);
        xmlWriter.setContentCaching(false);
        char buf[] = new char[1024];
        StringBuffer fileBuf = new StringBuffer();
        int count;
        try
        {
            while ((count = istream.read(buf, 0, 1024)) > 0)
            {
                fileBuf.append(buf, 0, count);
            }
        }
        catch (Exception e)
        {
            throw new DatabaseException("rsb:read", "Unable to read from the file.");
        }
        xmlWriter.parse(fileBuf.toString());
        // Errors recorded by the parser callbacks are raised only after the parse has finished.
        if (lastError != null)
            throw new DatabaseException("rsb:read", lastError.getMessage());

        getContext().flush();
    }

    /*
     * Writes the values of the context as XML.
     */
    @Override
    public void write(OutputStreamWriter ostream) throws DatabaseException
    {
        checkContext();
        MetadataTable table = getContext().getRoot();
        try
        {
            String pref = table.getRaw("prefix");

            String[] attrNames = new String[0];
            // With no prefix every name is written; a prefix with no colon becomes "prefix:*", so
            // for example "a" becomes "a:*".
            if (pref == null || pref.equals(""))
            {
                attrNames = table.getNames();
            }
            else
            {
                if (pref.indexOf(':') == -1)
                {
                    pref += ":*";
                }
                attrNames = table.getChildren(pref);
            }

            StringBuffer fileBuf = new StringBuffer();
            // itemBuffer builds an HTML-style table alongside the output, but only fileBuf is
            // written to the stream.
            itemBuffer.append("<table>");

            for (int i = 0; i < attrNames.length; i++)
            {
                String name = attrNames[i];
                String value;

                itemBuffer.append("<tr>");
                // An index above 1 means the values are stored as name#1 through name#N.
                int recordCount = table.getIndex(name);
                // Multiple occurrences are stored under names indexed with "#"
                if (recordCount > 1)
                {
                    for (int index = 0; index < recordCount; index++)
                    {
                        String fullName = name + "#" + (index + 1);
                        value = table.getRaw(fullName);
                        writeItem(fileBuf, fullName, value);
                    }
                }
                else
                {
                    value = table.getRaw(name);
                    writeItem(fileBuf, name, value);
                }
                itemBuffer.append("</tr>");
            }
            itemBuffer.append("</table>");
            ostream.write("<" + getItemTag() + ">");
            writeExtra(ostream);
            ostream.write(fileBuf.toString());
            ostream.write("</" + getItemTag() + ">");
        }
        catch (Exception fe)
        {
            throw new DatabaseException("rsb:write", "Unable to write to file.");
        }
    }

    /**
     * This method enables subclasses of XmlResultWriter to write extra XML to
     * the output. It is called before the name/value pair items are written.
     * 
     * @param ostream The <code>OutputStreamWriter</code> to which the extra XML
     *            should be written.
     * @throws DatabaseException If an error occurs.
     */
    protected void writeExtra(OutputStreamWriter ostream) throws DatabaseException, java.io.IOException
    {
        return;
    }

    protected boolean isExcluded(String name)
    {
        return false;
    }

    protected String getItemName()
    {
        return "";
    }

    protected void writeItem(StringBuffer fileBuf, String name, String value) throws IOException
    {
        // The table cells are added before the exclusion check, so excluded names still appear
        // there.
        itemBuffer.append("<td>" + name + "</td>");
        itemBuffer.append("<td>" + value + "</td>");

        if (isExcluded(name))
        {
            return;
        }

        // Builds the element name: '@' becomes '_', anything from the first '#' on is cut, and the
        // item-name prefix is removed. For example "item:a@b#2" becomes "a_b".
        String outname = name.replace('@', '_');

        // remove # markers from attribute names
        int n = outname.indexOf('#');
        if (n > -1)
        {
            outname = outname.substring(0, n);
        }

        // strip the item name prefix if present
        if (outname.startsWith(getItemName() + ":"))
        {
            outname = outname.substring(getItemName().length() + 1);
        }
        fileBuf.append("<" + outname + ">");
        fileBuf.append(escapeXml(value));
        fileBuf.append("</" + outname + ">");
    }

    /**
     * Returns the same String object when nothing needs escaping; a null value stays null.
     */
    protected static String escapeXml(String value)
    {
        if (value == null)
            return null;
        StringBuffer result = null;

        // Scan for special characters.
        int pos; // position at start of entity.
        int len = value.length();
        int prev = 0;
        while ((pos = indexOfAny(value, xmlSpecialChars, prev)) != -1)
        {
            if (result == null)
            {
                result = new StringBuffer();
            }
            result.append(value.toCharArray(), prev, pos - prev);
            String entity = escapeChar(value.charAt(pos));
            result.append(entity);
            prev = pos + 1;
        }
        if (result == null)
        {
            return value; // optimized most common case
        }
        result.append(value.toCharArray(), prev, len - prev);
        return result.toString();
    }

    /**
     * Decodes XML entities.
     * 
     * @param value XML string
     * @return Decoded XML string
     */
    protected static String unescapeXml(String value)
    {
        if (value == null)
            return null;
        StringBuffer ret = null;

        // Scan for special characters.
        int pos; // position at start of entity.
        int len = value.length();
        int prev = 0;

        // An '&' that starts none of the known entities is copied as it is, and the scan goes on
        // from the next character.
        while ((pos = value.indexOf('&', prev)) != -1)
        {
            if (ret == null)
                ret = new StringBuffer();
            ret.append(value.toCharArray(), prev, pos - prev);
            int[] ip = new int[1];
            String entity = unescapeAt(value, pos, ip);
            prev = ip[0];

            ret.append(entity);
        }
        if (ret == null)
            return value; // optimized most common case
        ret.append(value.toCharArray(), prev, len - prev);
        return ret.toString();
    }

    private static String escapeChar(char c)
    {
        for (int i = 0, n = xmlEntities.length; i < n; i += 2)
        {
            String entity = xmlEntities[i];
            String code = xmlEntities[i + 1];
            if (entity.charAt(0) == c)
                return code;
        }
        return new String(new char[]
        {c});
    }

    /**
     * Returns the XML tag used to surround column values, usually
     * <code>rsb:item</code>.
     * 
     * @return String
     */
    protected String getItemTag()
    {
        return "rsb:item";
    }

    /**
     * Returns -1 for a null or empty string and clamps start to the length.
     */
    private static int indexOfAny(String s, char[] any, int start)
    {
        if (s == null || s.equals(""))
            return -1;
        if (any == null)
            return -1;
        int len = s.length();
        if (start > len)
            start = len;
        // place one less so we can admit using a lookahead character.
        int slen1 = len - 1;
        int alen1 = any.length - 1;
        for (int i = start; i < len; i++)
        {
            char c = s.charAt(i);

            for (int j = 0; j < any.length; j++)
            {
                if (any[j] == c)
                {
                    // a high surrogate only matches together with the following character
                    if ((c >= 0xd800) && (c <= 0xdbff) && i < slen1 && j < alen1)
                    {
                        if (any[j + 1] == s.charAt(i + 1))
                            return i;
                    }
                    else
                    {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private static String unescapeAt(String value, int pos, int[] ip)
    {
        int remain = value.length() - pos;
        for (int i = 0, n = xmlEntities.length; i < n; i += 2)
        {
            String code = xmlEntities[i];
            String entity = xmlEntities[i + 1];
            int len = entity.length();
            if (len <= remain && entity.regionMatches(0, value, pos, len))
            {
                ip[0] = pos + entity.length();
                return code;
            }
        }
        // no entity match. Continue parsing from the next char.
        ip[0] = pos + 1;
        char orig = value.charAt(pos);
        return new String(new char[]
        {orig});
    }

    @Override
    public void onText(String msg)
    {
        itemBuffer.append(msg);
    }

    @Override
    public void onStartPrefixMapping(String key, String value)
    {
    }

    /**
     * Ends an element: stores its collected text under the element name and
     * occurrence number.
     */
    @Override
    public void onEndElement(String tagName, String text, String entities, boolean isPCDATA)
    {
        // The comparison is on the lowercased text against getItemTag, so tags in any case match.
        if (text.toLowerCase().equals(getItemTag()))
            return;

        RecordStore store = getContext();
        try
        {
            // The count was stored by onStartElement for the same element; a missing entry raises a
            // null pointer error, which is recorded as lastError.
            int occ = ((Integer) columnCounts.get(text)).intValue();

            // We found a field so create a data column.
            if (itemBuffer != null)
            {
                String attName = text + "#" + occ;
                store.writeString(attName, unescapeXml(itemBuffer.toString()));
            }
            // Setting the buffer to null makes a later end tag with no new start tag store
            // nothing.
            itemBuffer = null;
        }
        catch (Exception e)
        {
            lastError = e;
        }
    }

    @Override
    public void onEndPrefixMapping(String msg)
    {
    }

    @Override
    public void onError(int key, String msg)
    {
    }

    @Override
    public void onEntityReference(String msg, String[] names)
    {
    }

    @Override
    public void onIgnorableWhitespace(String msg)
    {
    }

    @Override
    public void onDeclaration(String msg)
    {
    }

    @Override
    public void onProcessingInstruction(String msg)
    {
    }

    @Override
    public void onSpecialSection(String namespaceUri, String msg)
    {
    }

    /**
     * Starts an element: counts its occurrence and stores its attributes.
     */
    @Override
    public void onStartElement(String namespaceUri, String key, String entities, boolean isPCDATA)
    {
        RecordStore store = getContext();
        itemBuffer = new StringBuffer();
        try
        {
            // The item tag clears every value of the current record, so each item starts from
            // empty.
            if (key.toLowerCase().equals(getItemTag()))
            {
                store.getCurrent().remove("*");
            }
            else
            {
                // Occurrences count from 1 and match the "#n" suffix used by onEndElement and
                // write.
                int occurrence = 1;
                if (!columnCounts.containsKey(key))
                    columnCounts.put(key, new Integer(1));
                else
                {
                    occurrence = ((Integer) columnCounts.get(key)).intValue() + 1;
                    columnCounts.remove(key);
                    columnCounts.put(key, new Integer(occurrence));
                }

                Vector savedAttr = xmlWriter.getCurrentAttributes();
                if (savedAttr.size() > 0)
                {
                    // Save all of the attribute information
                    for (int i = 0; i < savedAttr.size(); i++)
                    {
                        XmlAttribute2 att = (XmlAttribute2) savedAttr.get(i);
                        // Each attribute is stored as key_attr#occurrence, for example
                        // "col_type#2".
                        String attName = key + "_" + att.getName() + "#"
                                + occurrence;
                        store.writeString(attName, att.getValue());
                    }
                }
            }
        }
        catch (Exception e)
        {
            // errors while storing attributes are ignored
        }
    }

    @Override
    public void onComment(String msg)
    {
    }

}
