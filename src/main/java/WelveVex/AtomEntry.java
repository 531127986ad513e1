package WelveVex;

import java.util.Vector;

/**
 * An Atom 1.0 Entry.
 */
public class AtomEntry extends AbstractOptions
{
    private int contentType = 0;
    private int rightsType = 0;
    private int summaryType = 0;
    private int titleType = 0;
    // index of the node in the parent.
    public int index = -1;

    protected XmlElement element = null;
    private XmlElement parent = null;

    /**
     * Starts true so the first toXmlString call serializes the tree instead of returning the empty
     * cache.
     */
    public boolean dirty = true;
    private String cachedXml = "";
    private Vector namespaces = new Vector();


    /**
     * Create an AtomEntry with the specified title.
     *
     * @param title the String title for the new AtomEntry
     */
    public AtomEntry(String title) {
        this(title, "", "");
    }

    /**
     * Create an AtomEntry with the specified title and content
     */
    public AtomEntry(String title, String content) {
        this(title, content, "");
    }

    /**
     * Create an AtomEntry with the specified title, content and link href value
     */
    public AtomEntry(String title, String content, String linkHref) {
        // Each setter ends up in setValueAt, and an empty value there removes the node, so the
        // default "" arguments create no content or link elements.
        this(null, null, -1, "");
        this.setTitle(title);
        this.setContent(content);
        this.setLinkHref(linkHref);
    }

    /**
     * Create a new empty AtomEntry
     */
    public AtomEntry() {
        this(null, null, -1, "");
    }

    /**
     * Wrap an XmlElement into an AtomEntry.
     * @param element an XmlElement to inspect
     * @param parent the parent element, if any
     * @param index the index of the element in the parent
     * @param text text content, if valid
     */
    public AtomEntry(XmlElement element, XmlElement parent, int index , String text) {
        // Without an element a bare entry node is created, so the getters and setters always have
        // a root to walk.
        if (element == null) {
            //create one
            element = new XmlElement(parent, "", "entry", "", "entry", new Vector(), new Vector(), -1, -1);
        }

        this.element = element;
        this.parent = parent;
        this.index = index;

        // Text that is given is taken as the serialized form of the element and returned by
        // toXmlString until something changes.
        if (text.length() > 0) {
            //Assume given xml is clean/precise
            dirty = false;
        }

        cachedXml = text;
    }

    public XmlElement getElement() {
        return element;
    }

    public void setNamespaces(Vector namespaces) {
        this.namespaces = namespaces;
    }

    /**
     * Matches by local name only, so attributes with the same name in different namespaces are not
     * told apart; the first match wins.
     */
    protected QualifiedAttribute findAttribute(Vector list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (((QualifiedAttribute) list.elementAt(i)).getLocalName().equals(name)) {
                return (QualifiedAttribute) list.elementAt(i);
            }
        }

        return null;
    }


    /**
     * Parses an "element@attribute" path and returns the type code held in
     * that attribute, or -1 if it is absent.
     */
    public int getTypeAt(String path) {

        XmlElement level = element;
        String prefix = "";

        // The path must contain "@". Without it indexOf gives -1: attr becomes the whole path and
        // the substring(0, -1) call throws.
        String attr = path.substring( path.indexOf("@") + 1);
        prefix = path.substring( 0, path.indexOf("@"));
        XmlElement child = level.findChild(prefix);

        if (child != null && this.findAttribute(child.attributes, attr) != null) {
            String type = this.findAttribute(child.attributes, attr).getValue();

            // Any unknown type name maps to 0, text; -1 is returned only when the element or the
            // attribute is missing.
            return parseTypeName(type);
        } else {
            return -1;
        }
    }

    /**
     * Parses a slash-separated path string and returns the text content at that
     * location.  If the last node contains "@" then the attribute value is
     * returned.
     */
    public String getValueAt(String path) {
        // Paths are relative to this entry's element, e.g. "author/email" walks entry, then
        // author, then email.
        String[] nodes = TextCodec.splitStringDefault(path, "/");
        XmlElement level = element;
        String prefix = "";
        String attrVal = "";

        for(int i=0; i<nodes.length; i++) {
            prefix = nodes[i];

            // "@" at index 0 is not treated as an attribute marker; the whole segment is then used
            // as a child name.
            if (prefix.indexOf("@") > 0) {
                if (prefix.indexOf("@") > 0) {
                    attrVal = prefix.substring( prefix.indexOf("@") + 1);
                    prefix = prefix.substring( 0, prefix.indexOf("@"));
                }

            }

            level = level.findChild(prefix);

            // Any missing element on the path gives "", so absent and empty values look the same
            // to callers.
            if (level == null) {
                return "";
            }
        }

        //We're at our node
        if (attrVal.length() > 0) {
            //fetch attribute

            if (this.findAttribute(level.attributes, attrVal) == null) {
                return "";
            } else {
                return this.findAttribute(level.attributes, attrVal).getValue();
            }
        } else {
            return level.getText();
        }
    }

    public String getAuthorEmail() {
        return getValueAt("author/email");
    }

    public String getAuthorName() {
        return getValueAt("author/name");
    }

    public String getAuthorUri() {
        return getValueAt("author/uri");
    }

    /**
     * Get the category label.
     *
     * <pre class="prettyprint">
     *
     *     String label = entry.getCategoryLabel();
     * </pre>
     *
     * @return the label String for this AtomEntry Category
     */
    public String getCategoryLabel() {
        return getValueAt("category@label");
    }

    /**
     * Get the category scheme.
     *
     * <pre class="prettyprint">
     *
     *     String scheme = entry.getCategoryScheme();
     * </pre>
     *
     * @return the scheme String for this AtomEntry Category
     */
    public String getCategoryScheme() {
        return getValueAt("category@scheme");
    }

    /**
     * Get the category term.
     *
     * <pre class="prettyprint">
     *
     *     String term = entry.getCategoryTerm();
     * </pre>
     *
     * @return the term String for this AtomEntry Category
     */
    public String getCategoryTerm() {
        return getValueAt("category@term");
    }

    /**
     * Get the content.
     *
     * @return the content String
     */
    public String getContent() {
        return getValueAt("content");
    }

    /**
     * Get the content type.
     *
     * <pre class="prettyprint">
     *
     *     int contentType = entry.getContentType();
     * </pre>
     *
     * @return the type code: 0 text, 1 html, 2 xhtml, 3 application/xml
     */
    public int getContentType() {
        //override default contentType value if present as attribute
        int type = getTypeAt("content@type");
        if (type == -1) {
            return contentType;
        } else {
            return type;
        }
    }

    public String getContributorEmail() {
        return getValueAt("contributor/email");
    }

    public String getContributorName() {
        return getValueAt("contributor/name");
    }

    public String getContributorUri() {
        return getValueAt("contributor/uri");
    }

    public String getCopyright() {
        return getValueAt("copyright");
    }

    public String getCreated() {
        return getValueAt("created");
    }

    public String getId() {
        return getValueAt("id");
    }

    public String getIssued() {
        return getValueAt("issued");
    }

    public String getLinkHref() {
        return getValueAt("link@href");
    }

    public String getLinkHreflang() {
        return getValueAt("link@hreflang");
    }

    public String getLinkLength() {
        return getValueAt("link@length");
    }

    public String getLinkRel() {
        return getValueAt("link@rel");
    }

    public String getLinkTitle() {
        return getValueAt("link@title");
    }

    public String getLinkType() {
        return getValueAt("link@type");
    }

    public String getModified() {
        return getValueAt("modified");
    }

    public String getPublished() {
        return getValueAt("published");
    }

    /**
     * Get the rights.
     *
     * <pre class="prettyprint">
     *
     *     String rights = entry.getRights();
     * </pre>
     *
     * @return the String rights for this AtomEntry
     */
    public String getRights() {
        return getValueAt("rights");
    }

    /**
     * Get the rights type.
     *
     * <pre class="prettyprint">
     *
     *     int rightsType = entry.getRightsType();
     * </pre>
     *
     * @return the type code: 0 text, 1 html, 2 xhtml, 3 application/xml
     */
    public int getRightsType() {
        //override default rightsType value if present as attribute
        int type = getTypeAt("rights@type");
        if (type == -1) {
            return rightsType;
        } else {
            return type;
        }
    }

    /**
     * Get the source.
     *
     * <pre class="prettyprint">
     *
     *     String source = entry.getSource();
     * </pre>
     *
     * @return the String source for this AtomEntry
     */
    public String getSource() {
        return getValueAt("source");
    }

    /**
     * Get the summary.
     *
     * <pre class="prettyprint">
     *
     *     String summary = entry.getSummary();
     * </pre>
     *
     * @return the summary String for this AtomEntry
     */

    public String getSummary() {
        return getValueAt("summary");
    }

    /**
     * Get the summary type.
     *
     * <pre class="prettyprint">
     *
     *     int summaryType = entry.getSummaryType();
     * </pre>
     *
     * @return the type code: 0 text, 1 html, 2 xhtml, 3 application/xml
     */
    public int getSummaryType() {
        //override default summary type if present as attribute
        int type = getTypeAt("summary@type");
        if (type == -1) {
            return summaryType;
        } else {
            return type;
        }
    }

    /**
     * Get the title.
     *
     * <pre class="prettyprint">
     *
     *     String title = entry.getTitle();
     * </pre>
     *
     * @return the title String
     */
    public String getTitle() {
        return getValueAt("title");
    }

    /**
     * Get the title type.
     *
     * <pre class="prettyprint">
     *
     *     int titleType = entry.getTitleType();
     * </pre>

     * @return the type code: 0 text, 1 html, 2 xhtml, 3 application/xml
     */
    public int getTitleType() {
        //override default title type if present as attribute
        int type = getTypeAt("title@type");
        if (type == -1) {
            return titleType;
        } else {
            return type;
        }
    }

    public String getUpdated() {
        return getValueAt("updated");
    }

    //SETTERS

   /**
    * Set the author email.
    *
    * @param email the String to use for the author email element
    */
    public void setAuthorEmail(String email) {
        setValueAt("author/email", email);
    }

   /**
    * Set the author name.
    *
    * @param name the String to use for the author name element
    */
    public void setAuthorName(String name) {
        setValueAt("author/name", name);
    }

    /**
    * Set the author uri.
    *
    * @param uri the String to use for the author uri
    */
    public void setAuthorUri(String uri) {
        setValueAt("author/uri", uri);
    }

   /**
    * Set the category label.
    *
    * <pre class="prettyprint">
    *
    *     String label = "Example Label";
    *     entry.setCategoryLabel(label);
    * </pre>
    *
    * @param label the String to use for the category label
    */
    public void setCategoryLabel(String label) {
        setValueAt("category@label", label);
    }

   /**
    * Set the category scheme.
    *
    * @param scheme the String to use for the category scheme
    */
    public void setCategoryScheme(String scheme) {
        setValueAt("category@scheme", scheme);
    }

   /**
    * Set the category term.
    *
    * <pre class="prettyprint">
    *
    *     String term = "Example Term";
    *     entry.setCategoryTerm(term);
    * </pre>
    *
    * @param term the String to use for the category term
    */
    public void setCategoryTerm(String term) {
        setValueAt("category@term", term);
    }

   /**
    * Set the content.
    *
    * <pre class="prettyprint">
    *
    *     String content = "Here is the content for this entry!";
    *     entry.setContent(content);
    * </pre>
    *
    * @param content the String to use for the content
    */
    public void setContent(String content) {
        setValueAt("content", content);

        // An empty value removes the content element, and setTypeAttribute is then passed true,
        // which removes the element again. A non-empty value gets a type attribute holding the
        // current type.
        setTypeAttribute("content@type", getContentType(), (content.length() == 0));
    }

   /**
    * Set the content type.
    *
    * @param contentType the type code: 0 text, 1 html, 2 xhtml, 3 application/xml
    */
    public void setContentType(int contentType) {
        this.contentType = contentType;
        // This sets the attribute only when a content element already exists; otherwise only the
        // field is kept and used as the default.
        setTypeAttribute("content@type", contentType, false);
    }

   /**
    * Set the contributor email.
    *
    * @param email the String to use for the contributor email
    */
    public void setContributorEmail(String email) {
        setValueAt("contributor/email", email);

   }

   /**
    * Set the contributor name.
    *
    * @param name the String to use for the contributor name
    */
    public void setContributorName(String name) {
        setValueAt("contributor/name", name);

   }

    /**
    * Set the contributor uri.
    *
    * @param uri the String to use for the contributor uri
    */
    public void setContributorUri(String uri) {
        setValueAt("contributor/uri", uri);
   }

    /**
    * Set the copyright.
    *
    * @param copyright the String to use for the entry copyright
    */
    public void setCopyright(String copyright) {
        setValueAt("copyright", copyright);
   }

   /**
    * Set the created date.
    *
    * @param created the String to use for the entry created
    */
    public void setCreated(String created) {
        setValueAt("created", created);
   }

   /**
    * Set the entry id.
    *
    * @param id the String to use for the entry id
    */

    public void setId(String id) {
        setValueAt("id", id);
    }

   /**
    * Set the entry issued value.
    *
    * @param issued the String to use for the entry issued
    */

    public void setIssued(String issued) {
        setValueAt("issued", issued);

   }

    /**
    * Set the link href.
    *
    * @param href the String to use for the entry href
    */

    public void setLinkHref(String href) {
        setValueAt("link@href", href);

   }

    /**
    * Set the link href lang.
    *
    * <pre class="prettyprint">
    *
    *     String lang = "en";
    *     entry.setLinkHreflang(lang);
    * </pre>
    *
    * @param lang the iso-639 lang string to use for the link href
    */
    public void setLinkHreflang(String lang) {
        setValueAt("link@hreflang", lang);

   }


    /**
    * Set the link length.
    *
    * <pre class="prettyprint">
    *
    *     String length ="1234";
    *     entry.setLinkLength(length);
    * </pre>
    *
    * @param length the String to use for the link length
    */
   public void setLinkLength(String length) {
        setValueAt("link@length", length);

   }


    /**
    * Set the link relationship of the entry.
    *
    * <pre class="prettyprint">
    *
    *     String rel = "alternate";
    *     entry.setLinkRel(rel);
    * </pre>
    *
    * @param rel the String to use for the link rel
    */

    public void setLinkRel(String rel) {
        setValueAt("link@rel", rel);

   }

    /**
    * Set the link title.
    *
    * <pre class="prettyprint">
    *
    *     String title = "My link title";
    *     entry.setLinkTitle(title);
    * </pre>
    *
    * @param title the String to use for the link title
    */

    public void setLinkTitle(String title) {
        setValueAt("link@title", title);

   }

     /**
    * Set the link type relationship of the entry.
    *
    * <pre class="prettyprint">
    *
    *     String type = "mytype";
    *     entry.setLinkType(type);
    * </pre>
    *
    * @param type the String to use for the link type
    */

    public void setLinkType(String type) {
        setValueAt("link@type", type);

   }

     /**
    * Set the modified date for this entry.
    *
    * @param modified the String to use for the entry modified date
    */
    public void setModified(String modified) {
        setValueAt("modified", modified);

   }

     /**
    * Set the published date.
    *
    * @param published the String to use for the entry published
    */
    public void setPublished(String published) {
        setValueAt("published", published);

   }

     /**
    * Set the rights.
    *
    * <pre class="prettyprint">
    *
    *     String rights = "All rights reserved";
    *     entry.setRights(rights);
    * </pre>
    *
    * @param rights the String to use for the entry rights
    */
    public void setRights(String rights) {
        setValueAt("rights", rights);

        setTypeAttribute("rights@type", getRightsType(), (rights.length() == 0));
    }

    /**
    * Set the rights type.
    *
    * @param rightsType the type code: 0 text, 1 html, 2 xhtml, 3 application/xml
    */
    public void setRightsType(int rightsType) {
        this.rightsType = rightsType;

        setTypeAttribute("rights@type", rightsType, false);
   }

     /**
    * Set the source.
    *
    * @param source the String to use for the entry source
    */

    public void setSource(String source) {
        setValueAt("source", source);

   }

     /**
    * Set the summary.
    *
    * <pre class="prettyprint">
    *
    *     String summary = "My entry summary";
    *     entry.setSummary(summary);
    * </pre>
    *
    * @param summary the String to use for the entry summary
    */
    public void setSummary(String summary) {
        setValueAt("summary", summary);

        setTypeAttribute("summary@type", getSummaryType(), (summary.length() == 0));
   }

     /**
    * Set the summary type.
    *
    * @param summaryType the type code: 0 text, 1 html, 2 xhtml, 3 application/xml
    */
     public void setSummaryType(int summaryType) {
        this.summaryType = summaryType;
        setTypeAttribute("summary@type", summaryType, false);
   }

     /**
    * Set the title.
    *
    * <pre class="prettyprint">
    *
    *     String title = "I'm an entry title";
    *     entry.setTitle(title);
    * </pre>
    *
    * @param title the String to use for the entry title
    */

    public void setTitle(String title) {
        setValueAt("title", title);

        setTypeAttribute("title@type", getTitleType(), (title.length() == 0));
   }

     /**
    * Set the title type.
    *
    * @param titleType the type code: 0 text, 1 html, 2 xhtml, 3 application/xml
    */
     public void setTitleType(int titleType) {
        this.titleType = titleType;
        setTypeAttribute("title@type", titleType, false);
   }

     /**
    * Set the updated date for this entry.
    *
    * @param updated the String to use for the entry updated
    */
    public void setUpdated(String updated) {
        setValueAt("updated", updated);

    }

    /**
     * loc must hold "@". When deleteElement is true the element is removed and findChild then
     * fails, so nothing more is written.
     */
    private void setTypeAttribute(String loc, int typeCode, boolean deleteElement) {
        XmlElement level = element;
        String prefix = "";

        String attr = loc.substring( loc.indexOf("@") + 1);
        prefix = loc.substring( 0, loc.indexOf("@"));

        if (deleteElement) {
            // The removal goes through element, the same node as level, so the later findChild
            // check sees the result.
            element.removeSelected(prefix);
        }

        if (level.findChild(prefix) != null) {
            XmlElement child = level.findChild(prefix);
            QualifiedAttribute posted = null;

            if (this.findAttribute(child.attributes, attr) == null) {
                QualifiedAttribute newAttr = new QualifiedAttribute(attr, "", "", typeToString(typeCode));
                child.attributes.add(newAttr);
            } else {
                this.findAttribute(child.attributes, attr).value = this.typeToString(typeCode);
            }

            dirty = true;

            return;
        }
    }

    /**
     * Set a value at the path. The elements in the path that don't already
     * exist will be created for you.
     */
    public void setValueAt(String loc, String val) {
        // An empty value removes the node or attribute instead of writing an empty one; a null
        // value throws here.
        if (val.length() == 0) {
            removeValueAt(loc);
            return;
        }

        String[] nodes = TextCodec.splitStringDefault(loc, "/");
        XmlElement level = element;
        String prefix = "";
        String attr = "";

        for(int i=0; i<nodes.length; i++) {
            prefix = nodes[i];
            // An "@" may appear in any segment, but only the last one found decides which
            // attribute is set at the end.
            if (prefix.indexOf("@") > 0) {
                attr = prefix.substring( prefix.indexOf("@") + 1);
                prefix = prefix.substring( 0, prefix.indexOf("@"));
            }

            if (level.findChild(prefix) != null) {
                level = level.findChild(prefix);
            } else {
                //needs created
                XmlElement child = new XmlElement();
                // New elements get the Atom namespace, so code that builds paths needs no
                // namespace handling.
                child.setName("", prefix, "http://www.w3.org/2005/Atom/");
                level.appendChild(child);
                // The child is found again after appendChild, so this relies on findChild
                // returning the child that was just added.
                level = level.findChild(prefix);
            }
        }

        //at our level, set the text
        if (attr.length() > 0) {
            //set this as an attribute
            QualifiedAttribute posted = null;

            if (this.findAttribute(level.attributes, attr) == null) {
                QualifiedAttribute newAttr = new QualifiedAttribute(attr, "", "", val);
                level.attributes.add(newAttr);
            } else {
                this.findAttribute(level.attributes, attr).value = val;
            }

            dirty = true;
        } else {
            level.setText(val);

            dirty = true;
        }
    }

    private void removeValueAt(String loc) {
        String[] nodes = TextCodec.splitStringDefault(loc, "/");
        XmlElement level = element;
        String prefix = "";
        String attr = "";

        for(int i=0; i<nodes.length; i++) {
            prefix = nodes[i];
            if (prefix.indexOf("@") > 0) {
                attr = prefix.substring( prefix.indexOf("@") + 1);
                prefix = prefix.substring( 0, prefix.indexOf("@"));
            }

            if (level.findChild(prefix) != null) {
                level = level.findChild(prefix);
            } else {
                //needed is not present
                return;
            }
        }

        QualifiedAttribute posted = null;
        if (attr.length() > 0) {
            if (this.findAttribute(level.attributes, attr) == null) {
                return;
            } else {
                posted = this.findAttribute(level.attributes, attr);
                level.attributes.remove(posted);
            }
        }

        //need to remove from the tree all levels that are now empty
        for (int i = nodes.length - 1; (i >= 0) && (level.getChildCount() == 0); i--) {
            if (level.attributes.size() == 0 || onlyHasTypeAttribute(level.attributes) ) {
                XmlElement priorLevel = level;
                // getParent must not be null here; the walk stops within the path depth, so the
                // root entry element is never removed.
                level = level.getParent();
                level.removeChild(priorLevel);
            } else {
                break;
            }
        }

        dirty = true;
    }

    // true when every attribute in the list is a "type" attribute
    private boolean onlyHasTypeAttribute(Vector attributes) {
        boolean onlyType = true;
        for (int i = 0; i < attributes.size(); i++) {
            if (! ((QualifiedAttribute) attributes.get(i)).getLocalName().equals("type")) {
                onlyType = false;
            }
        }

        return onlyType;
    }

    public String toXmlString() {
        // An entry with no child elements serializes to "" even when cached text exists.
        if(element == null || element.getChildCount() == 0) {
            return "";
        }

        // The cache is rebuilt when something has changed or the cache is empty; after that dirty
        // is cleared, so a second call with no changes reuses the text.
        if (dirty || cachedXml == null || cachedXml.length() <= 0) {
            ByteBuilder3 baos = new ByteBuilder3();
            writeTo(baos);
            cachedXml = baos.decode();
        }

        dirty = false;
        return cachedXml;
    }

    //set the xml as the master source and populate our nested model
    public void parseXml(String xml) {
        XmlParser parser = new XmlParser(this, new Object());

        parser.onUnusedHook("http://www.w3.org/2005/Atom/");
        parser.parseContent(xml, true , false);

        //replace the current node at it's index in the parent
        if (index > -1) {
            // The parsed root is inserted after the old node, which is then removed.
            this.parent.insertChildAt(parser.rootNode, index);
            this.parent.removeChild(element);
        }

        element = parser.rootNode;

        //cache the string
        cachedXml = xml;
        dirty = false;
    }

    /**
     * Write the AtomEntry to the given builder.
     *
     * @param out the builder receiving the XML text
     */
    public void writeTo(ByteBuilder3 out) {
        String indent = "";

        // Only a top-level entry gets the XML declaration; an entry inside a parent is indented
        // one tab.
        if(parent == null) {
            out.appendString("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        }
        else {
            indent = "\t";
        }
        // entry
        out.appendString("\r"+ "\n" + indent + "<entry");

        // namespace declarations
        for(int i=0; i<namespaces.size(); i++) {
            XmlNamespace ns = (XmlNamespace) namespaces.get(i);

            out.appendString(" xmlns");

            // A namespace whose prefix is "xmlns" is written as the default namespace, with no
            // prefix.
            if(!ns.getPrefix().equals("xmlns")) {
                out.appendString(":");
                out.appendString(ns.getPrefix());
            }

            out.appendString("=\"");
            out.appendString(ns.getUri());
            out.appendString("\"");
        }
        out.appendString(">");

        writeChildren(element, out, indent+"\t");

        // end entry
        out.appendString("\r" + "\n" + indent + "</entry>");
    }

    private void writeChildren(XmlElement parent, ByteBuilder3 out, String indent) {
        // Write children
        for(int i=0; i<parent.getChildCount(); i++) {
            XmlElement node = parent.getChildAt(i);
            // getPrefix is used as the tag name in both the start and end tags, so the two always
            // match.
            out.appendString("\r\n" + indent + "<" + node.getPrefix());

            // attributes
            for(int j=0; j<node.attributes.size(); j++) {

                QualifiedAttribute attr = (QualifiedAttribute) node.attributes.elementAt(j);

                String attrValue = " " + (attr.getPrefix().length() > 0 ? attr.getPrefix()+":"+attr.getLocalName() : attr.getLocalName()) + "=" + "\"" + escapeXml(attr.getValue(), true) + "\"";
                out.appendString(attrValue);
            }

            // An element with neither children nor text is written as a self-closing tag; when
            // both are present only the children are written and the text is dropped.
            if (node.getChildCount() == 0 && node.getText().length() == 0) {
                // closed tag - no child nodes & no text
                out.appendString("/>");
            }
            else {
                out.appendString(">");

                if (node.getChildCount() > 0) {

                    writeChildren(node, out, indent + "\t");

                    out.appendString("\r" + "\n" + indent + "</" + node.getPrefix() + ">");
                }
                else if (node.getText().length() > 0) {

                    writeElementText(node, out);

                    out.appendString("</" + node.getPrefix() + ">");
                }
            }
        }
    }

    private void writeElementText(XmlElement node, ByteBuilder3 out) {
         // Text without a type attribute is escaped as element content.
         if (findAttribute(node.attributes,"type") == null) {
             out.appendString(escapeXml(node.getText(), false));
         } else {
             //process according to the type attribute
             int typeVal = parseTypeName(findAttribute(node.attributes,"type").getValue());

             switch(typeVal) {
                 case 0:
                 // Text and html are escaped the same way, so html markup is written as escaped
                 // text; quotes are kept as they are because this is element content.
                 case 1: {
                  // text, html
                  out.appendString(escapeXml(node.getText(), false));
                  break;
                }

                case 3: {
                  // application/xml
                  out.appendString(node.getText());
                  break;
                }

                case 2: {
                    // XHTML
                 String textVal = node.getText();
                 // A wrapping div is added when "div" is missing or a ">" comes before the first
                 // "div", e.g. "<p>div</p>" gets wrapped.
                 if ((textVal.indexOf("div") < 0 ) || (textVal.indexOf(">") < textVal.indexOf("div"))) {
                     //div is missing
                     textVal = "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + textVal + "</div>";
                 }

                  out.appendString(textVal);
                   break;
                }

                default: {
                  out.appendString(node.getText());
                  break;
                }
            }
        }
    }

    private static String escapeXml(String s, boolean isAttribute) {
        StringBuffer str = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch(ch) {
                case '<': {
                    str.append("&lt;");
                    break;
                }

                case '>': {
                    str.append("&gt;");
                    break;
                }

                case '&': {
                    str.append("&amp;");
                    break;
                }

                case '"': {
                    // Double quotes only need escaping inside attribute values; single quotes are
                    // never escaped.
                    if (isAttribute) {
                        str.append("&quot;");
                    } else {
                        str.append(ch);
                    }
                    break;
                }
                default: {
                    str.append(ch);
                }
            }
        }

        return str.toString();
    }

    private String typeToString(int content_type) {
        //start with default setting
        String type = "text";

        switch(content_type) {
            case 0: {
              type = "text";
              break;
            }

            case 1: {
              type = "html";
              break;
            }

            case 2: {
              type = "xhtml";
              break;
            }

            case 3: {
              type = "application/xml";
              break;
            }

            default: {
              // An unknown code gives an empty type attribute, which parseTypeName reads back as
              // 0, text.
              type  = "";
              break;
            }
        }
        return type;
    }

    private int parseTypeName(String typeName) {
        // Names are compared without regard to case; anything else, including "text" and "", maps
        // to 0.
        if (typeName.equalsIgnoreCase("html")) {
            return 1;
        } else if (typeName.equalsIgnoreCase("xhtml")) {
            return 2;
        } else if (typeName.equalsIgnoreCase("application/xml")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // This relies on the superclass clone, so element, parent and namespaces are not copied
        // here and the clone shares them.
        return super.clone();
    }

}
