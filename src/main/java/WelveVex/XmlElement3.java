/*
 * Mutable XML element whose child elements live in its own Vector storage (add, size, childAt),
 * next to a tag name, text and attribute list. It is built directly or from a parsed XmlElement;
 * with parse set, the children's raw source is copied into text instead of becoming child nodes.
 * getValue and setValue address direct children by tag, with "@name" for an attribute and "[n]"
 * for an offset. appendTo writes the element, its text and its children back as markup. Nodes
 * under image or textinput get a path-style tag and write nothing.
 */
package WelveVex;

import java.util.Vector;

class XmlElement3 extends Vector {

    private String tagName = "";
    private String text = "";
    /**
     * Raised by setValue and cleared by appendTo and reset.
     */
    boolean modified = false;
    Vector<QualifiedAttribute> attributes = new Vector<QualifiedAttribute>();
    Vector<XmlElement3> children = new Vector<XmlElement3>();
    /**
     * When zero, text is escaped on output; appendContent passes this value down to every child.
     */
    public int indent = 0;

    public XmlElement3(String TagName, String Text) {
        tagName = TagName;
        text = Text;
    }

    public XmlElement3(XmlPathReader r, XmlElement node, boolean parse) throws SqlException {
        loadFrom(r, node, parse);
    }

    protected void loadFrom(XmlPathReader r, XmlElement node, boolean parse) throws SqlException {
        tagName = node.getPrefix();

        XmlElement par = node.getParent();

        // Children of image (any case) or textinput (exact case) get a path prefix, which makes
        // all three append methods skip the element.
        if (par != null && par.getPrefix().toLowerCase().equals("image")) {
            tagName = "image/" + tagName;
        } else if (par != null && par.getPrefix().equals("textinput")) {
            tagName = "textInput/" + tagName;
        }

        // The node's attribute vector is shared, not copied, so setAttribute here also changes the
        // node's list.
        attributes = node.attributes;

        XmlElement partrssimage = node;
        int initialcap = 16;

        if (parse)
            initialcap = partrssimage.level - partrssimage.position;

        StringBuffer s = new StringBuffer(initialcap);

        s.append(partrssimage.text.toString());

        if (parse) {

            // Append the raw source of every child node.
            for (XmlElement sub = partrssimage.getFirstChild(); sub != null; sub = sub.getNextSibling()) {
                // Each child adds its raw source slice, so nested markup ends up in text
                // unchanged.
                s.append(r.getRawSlice(sub.maxCount, sub.flags));
            }

        }

        text = s.toString();

    }

    /**
     * Counts direct children whose tag equals column exactly and returns the count as a decimal
     * string, "0" when there are none.
     */
    public String countByName(String column) {

        int count = 0;

        for (int i = 0; i < this.size(); i++) {
            if (childAt(i).getTagName().equals(column)) {
                count++;
            }
        }

        return "" + count;

    }

    /**
     * Splits column at "@": "link@href" returns the href attribute of child link, and "title"
     * returns that child's text. A missing child gives "", and a missing attribute gives null.
     */
    public String getValue(String column) {

        String[] parts = TextCodec.splitStringDefault(column, "@");
        XmlElement3 elt = findChild(parts[0]);

        if (elt == null)
            return "";

        if (parts.length > 1)
            return elt.getAttribute(parts[1]);

        else
            return elt.getText();

    }

    /**
     * Uses the same addressing as getValue, but a missing child is first appended with empty text.
     */
    public void setValue(String column, String value) {

        String[] parts = TextCodec.splitStringDefault(column, "@");

        XmlElement3 elt = findChild(parts[0]);

        if (elt == null)
            add(elt = new XmlElement3(parts[0], ""));

        if (parts.length > 1)
            elt.setAttribute(parts[1], value);

        else
            elt.setText(value);

        modified = true;

    }

    public String getTagName() {
        return tagName;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
    }

    public String getAttribute(String name) {

        QualifiedAttribute attr = findAttribute(name);

        if (attr == null)
            return null;

        return attr.value;

    }

    /**
     * Matches on local name only; the first match wins.
     */
    private QualifiedAttribute findAttribute(String name) {
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.elementAt(i).getLocalName().equals(name)) return attributes.elementAt(i);
        }
        return null;
    }

    public void setAttribute(String name, String value) {
        QualifiedAttribute attr = findAttribute(name);
        if (attr == null) {
            attributes.add(attr = new QualifiedAttribute());
            attr.localName = name;
        }
        attr.value = value;
    }

    public XmlElement3 childAt(int i) {
        return (XmlElement3) (elementAt(i));
    }

    /**
     * Scans children in order. An exact tag match returns that child. Otherwise, a name ending in
     * "]" that starts with the child's tag is read as an offset from that child: "item[2]" with
     * the first item at position 3 returns position 5. A non-numeric index throws
     * NumberFormatException, and an offset past the end throws from elementAt.
     */
    public XmlElement3 findChild(String _tagName) {

        for (int i = 0; i < size(); i++) {

            XmlElement3 elt = childAt(i);

            if (elt.getTagName().equals(_tagName))
                return elt;

            if (_tagName.startsWith(elt.getTagName()) && _tagName.endsWith("]")) {

                String ndxStr = _tagName.substring(_tagName.indexOf("[") + 1, _tagName.length() - 1);
                int ndx = Integer.parseInt(ndxStr);

                return childAt(i + ndx);

            }

        }

        return null;

    }

    /**
     * An element with no text and no children closes itself. When there is text, no line break
     * follows ">", so the text stays inline.
     */
    public void appendOpenTag(StringBuffer sb) {

        if (tagName.startsWith("image/") || tagName.toLowerCase().startsWith("textinput/"))
            return;

        sb.append("<" + tagName);
        appendAttributes(sb);

        if (!hasContent())
            sb.append("/>\r\n");

        else
            sb.append(text.length() > 0 ? ">" : ">\r\n");

    }

    public boolean hasContent() {
        return (text.length() > 0 || this.size() > 0);
    }

    public void appendAttributes(StringBuffer sb) {

        for (int i = 0; i < attributes.size(); i++) {

            QualifiedAttribute attr = attributes.elementAt(i);
            sb.append(" ");

            if (attr.prefix.length() > 0)
                sb.append(attr.prefix + ":");

            sb.append(attr.localName + "=\"" + escape(attr.value, true) + "\"");

        }

    }

    public void appendCloseTag(StringBuffer sb) {

        if (tagName.startsWith("image/") || tagName.toLowerCase().startsWith("textinput/"))
            return;

        if (!hasContent())
            return;

        sb.append("</" + tagName + ">\r\n");
    }

    public void appendContent(StringBuffer sb) {

        if (tagName.startsWith("image/") || tagName.toLowerCase().startsWith("textinput/"))
            return;

        if (!hasContent())
            return;

        // Text is escaped only when indent is 0.
        sb.append(indent == 0 ? escape(this.text, false) : this.text);

        for (int i = 0; i < this.size(); i++) {
            childAt(i).setIndent(indent);
            childAt(i).appendTo(sb);
        }

    }

    public void setIndent(int _indent) {
        indent = _indent;
    }


    /**
     * Escapes &, < and > always, and double quotes only in attribute values; every other character
     * passes through unchanged.
     */
    private static String escape(String s, boolean attr) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    if (attr)
                        sb.append("&quot;");
                    else
                        sb.append(ch);
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case ' ':
                case '\t':
                case '\r':
                case '\n':
                    sb.append(ch);
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

    public void appendTo(StringBuffer sb) {
        appendOpenTag(sb);
        appendContent(sb);
        appendCloseTag(sb);
        modified = false;
    }

    public void reset() {
        clear();
        attributes.clear();
        children.clear();
        // Only an "item" tag is cleared; any other tag name survives reset.
        if (tagName.equals("item"))
            tagName = "";
        text = "";
        modified = false;
    }

    /**
     * super.clone copies the Vector's element array but shares the child elements and the other
     * fields. Only attributes is rebuilt with new QualifiedAttribute objects, so attribute edits
     * on the copy leave the original unchanged.
     */
    @Override
    public Object clone() {
        XmlElement3 copy = (XmlElement3) super.clone();
        copy.attributes = new Vector<QualifiedAttribute>();
        for (int i = 0; i < attributes.size(); i++) {
            QualifiedAttribute src = attributes.elementAt(i);
            copy.attributes.add(new QualifiedAttribute(src.localName, src.namespaceUri, src.prefix, src.value));
        }
        return copy;
    }
}
