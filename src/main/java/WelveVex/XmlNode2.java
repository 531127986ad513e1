/*
 * Models a mutable XML element with a required name, a text value, attributes and child elements,
 * and serializes a whole subtree into a StringBuilder. Attributes live in two parallel vectors
 * that stay index-aligned because the constructor and addAttribute always fill both together.
 * setValue stores an empty string whenever StringUtils2.isEmpty reports its argument empty.
 * writeToIndented recurses through the children vector and grows the indent for each level when
 * indentation is on.
 */
package WelveVex;

import java.util.Vector;

public class XmlNode2
{

    private String name;
    private String value;
    private Vector attributeNames;
    private Vector attributeValues;
    
    private XmlNode2 parent = null;
    private Vector children;
    private boolean cdata;
    
    public XmlNode2(String name) throws DatabaseException
    {
        this(name, null, null, null, true);
    }

    public XmlNode2(String name, String value) throws DatabaseException
    {
        this(name, value, null, null, true);
    }

    public XmlNode2(String name,
            String attributeName,
            Vector children) throws DatabaseException
    {

        this(name, null, attributeName, children, true);
    }

    public XmlNode2(String name,
            String value,
            String attributeName,
            Vector children) throws DatabaseException
    {

        this(name, value, attributeName, children, true);
    }

    /**
     * When attributeName is non-empty, value becomes that attribute's value and the element text
     * is left empty, so ("item", "42", "id", null) gives attribute id holding 42 and no text. A
     * non-null children vector is kept as the node's own list rather than copied, and the four
     * shorter constructors all pass cdata true.
     */
    public XmlNode2(String name,
            String value,
            String attributeName,
            Vector children,
            boolean cdata) throws DatabaseException
    {

        setName(name);

        if (this.attributeNames == null)
        {
            this.attributeNames = new Vector();
            this.attributeValues = new Vector();
        }

        if (!StringUtils2.isEmpty(attributeName))
        {
            this.attributeNames.add(attributeName);
            this.attributeValues.add(value);
            setValue("");
        }
        else
        {
            setValue(value);
        }

        this.cdata = cdata;

        if (children == null)
        {
            this.children = new Vector();
        }
        else
        {
            this.children = children;
        }
    }

    public String getName()
    {
        return name;
    }

    /**
     * Rejects any name that StringUtils2.isEmpty reports empty with a DatabaseException, so every
     * constructor fails the same way for a missing name.
     */
    public void setName(String name) throws DatabaseException
    {
        if (StringUtils2.isEmpty(name))
        {
            throw new DatabaseException("XmlNode Error", "You must specify an element name.");
        }
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public String getEscapedValue()
    {
        if (StringUtils2.isEmpty(this.value))
            return this.value;
        else
            return StringUtils2.escape(this.value);
    }

    public void setValue(String value)
    {
        if (StringUtils2.isEmpty(value))
        {
            this.value = "";
        }
        else
        {
            this.value = value;
        }
    }

    public void setCdata(boolean cdata)
    {
        this.cdata = cdata;
    }

    public Vector getAttributeNames()
    {
        return attributeNames;
    }

    public Vector getAttributeValues()
    {
        return attributeValues;
    }

    /**
     * Only records the link; neither this nor addChild adds the node to the parent's children, so
     * both calls are needed for a two-way link.
     */
    public void setParent(XmlNode2 parent) throws DatabaseException
    {
        this.parent = parent;
    }

    public XmlNode2 getParent()
    {
        return parent;
    }

    public Vector getChildren()
    {
        return children;
    }

    /**
     * The raw vector from getChildren accepts any object, so an element that is not an XmlNode2
     * fails here with a ClassCastException.
     */
    public XmlNode2 getChild(int index)
    {
        return (XmlNode2)children.get(index);
    }

    public void addChild(XmlNode2 child)
    {
        getChildren().add(child);
    }

    public void clearChildren() throws DatabaseException
    {
        getChildren().clear();
    }

    /**
     * Names that StringUtils2.isEmpty reports empty are skipped together with their value, which
     * keeps the two attribute vectors the same length.
     */
    public void addAttribute(String name, String value)
    {
        if (!StringUtils2.isEmpty(name))
        {
            attributeNames.add(name);
            attributeValues.add(value);
        }
    }

    /**
     * Sets the name to an empty string directly, bypassing setName, which would reject it. The
     * lists are cleared in place, so a children vector passed to the constructor or obtained from
     * a getter is emptied as well.
     */
    public void reset()
    {
        name = "";
        value = "";
        attributeNames.clear();
        attributeValues.clear();
        parent = null;
        children.clear();
        cdata = false;
    }

    /**
     * Serializes with indentation on.
     */
    public void writeTo(String indent, StringBuilder buffer)
    {
        writeToIndented(indent, buffer, true);
    }

    /**
     * With indentation on, each element starts on a new CRLF line unless the buffer is still
     * empty, and each child level adds two spaces; with it off, children get no indent and no line
     * breaks. For example, root a holding child b with value x, written with indent "" into an
     * empty buffer, gives <a>, then CRLF and two spaces before <b>x</b>, then CRLF before </a>.
     */
    public void writeToIndented(String indent, StringBuilder buffer, boolean indented)
    {
        if (indented && (buffer.length() > 0))
            buffer.append("\r\n");

        buffer.append(indent).append("<");
        // A node named JsonNode2.EMPTY_MARKER is written with no tag name, as <> and </>.
        if (!getName().equals(JsonNode2.EMPTY_MARKER)) buffer.append(getName());

        for (int i = 0; i < getAttributeNames().size(); i++)
        {
            String aName = (String)attributeNames.get(i);
            String aValue = (String)attributeValues.get(i);
            // Non-empty values are escaped and others are appended as they are, so StringBuilder
            // writes a null value as the text null.
            if (!StringUtils2.isEmpty(aValue))
            {
                aValue = StringUtils2.escape(aValue);
            }
            buffer.append(" ").append(aName).append("=");
            buffer.append("\"").append(aValue).append("\"");
        }

        buffer.append(">");
        if (getChildren().size() > 0)
        {
            for (int i = 0; i < getChildren().size(); i++)
            {
                if (!indented)
                {
                    getChild(i).writeToIndented("", buffer, indented);
                }
                else
                {
                    getChild(i).writeToIndented(indent + "  ", buffer, indented);
                }
            }

            if (indented)
                buffer.append("\r\n");

            buffer.append(indent).append("</");
            if (!getName().equals(JsonNode2.EMPTY_MARKER)) buffer.append(getName());
            buffer.append(">");
        }
        else
        {
            // Text is written only for nodes without children. With cdata set it goes through
            // getEscapedValue, and otherwise it is written raw.
            if (cdata)
            {
                buffer.append(getEscapedValue());
            }
            else
            {
                buffer.append(getValue());
            }

            buffer.append("</"); 
            if (!getName().equals(JsonNode2.EMPTY_MARKER)) buffer.append(getName());
            buffer.append(">");
        }
    }

}
