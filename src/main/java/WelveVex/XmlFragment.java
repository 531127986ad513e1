package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The XML of one item of a feed: each attribute becomes an element with its value as text, one
 * element for each value. Attributes of the rss namespace are written without a prefix
 * (rss:title gives title), attributes without a prefix go to the anonymous x namespace, and the
 * other prefixes are kept. Attributes whose names start with '_' are settings of the item and are
 * not written; _cdata_description set to "true" writes the description as CDATA.
 */
class XmlFragment
{
    /** When true the elements are wrapped in an item element. */
    public boolean wrapElements = true;

    private Hashtable prefixes;
    private boolean declared;
    private Appender item;

    /**
     * @param prefixes the declarations in force, by prefix; a prefix declared here is added
     * @param declared true when the item's prefixes are already declared on the document (the
     * channel); false for an item, whose new prefixes are declared on the elements that use them
     * @param item the item
     */
    public XmlFragment(Hashtable prefixes, boolean declared, Appender item)
    {
        this.prefixes = prefixes;
        this.declared = declared;
        this.item = item;
    }

    public String toXml()
    {
        StringBuffer xml = new StringBuffer();
        if (item == null)
            return "";
        if (wrapElements)
            xml.append("<item>\n");

        boolean cdataDescription = "true".equalsIgnoreCase(item.getValue("_cdata_description"));
        Vector names = item.getNames("*", false);
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String) names.elementAt(i);
            if (name.startsWith("_"))
                continue;

            String element;
            String declaration = "";
            int pos = name.indexOf(':');
            if (pos == -1)
            {
                element = "x:" + name;
            }
            else if (name.substring(0, pos).equals("rss"))
            {
                element = name.substring(pos + 1);
            }
            else
            {
                element = name;
                String prefix = name.substring(0, pos);
                String uri = item.getNamespaceUri(prefix);
                if (!declared && prefixes.get(prefix) == null && uri != null)
                {
                    NamespaceEntry entry = new NamespaceEntry(prefix, uri);
                    prefixes.put(prefix, entry.declaration);
                    declaration = " " + entry.declaration;
                }
            }

            boolean cdata = cdataDescription && name.equals("rss:description");
            Vector values = item.getValues(name, false);
            for (int j = 0; j < values.size(); j++)
            {
                Object value = values.elementAt(j);
                String text = value == null ? "" : value.toString();
                xml.append('<').append(element).append(declaration).append('>');
                if (cdata)
                    xml.append("<![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
                else
                    xml.append(Utils.escapeXml(text));
                xml.append("</").append(element).append(">\n");
            }
        }

        if (wrapElements)
            xml.append("</item>\n");
        return xml.toString();
    }
}
