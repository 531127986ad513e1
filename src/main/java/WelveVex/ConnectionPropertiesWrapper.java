package WelveVex;

import java.util.Vector;

/**
 * The XML reader the connectors use, over an XmlParser3. Text given to appendText (or writeChars)
 * is parsed as it comes; with the DOM on (setAvailable, the default) the elements are kept as a
 * tree, and once the document is complete the root element is selected. setLabel selects an
 * element by XPath ("/a/b", "/a/[2]"); the other accessors read the element selected: its name,
 * prefix, namespace, parent, path, text and whole markup, its attributes, its child elements and
 * the namespaces declared on it. With the DOM off the attribute accessors read the element being
 * parsed, from inside the listener's events.
 *
 * A listener that is a TextEventSink gets the parse events, under the names XmlParserListener
 * gives them; onEntityReference only unless DisableEvalEntityEvent is set.
 *
 * Several accessors are there under two names, as the callers use them (setLabel and setXPath,
 * getHostName and getValue, getColumnCount and getAttrCount, and so on).
 */
public class ConnectionPropertiesWrapper {
    private final XmlParser3 parser;
    private TextEventSink listener = null;
    private boolean validate = true;
    private boolean evalEntityEvents = true;
    private String charset = "";
    private String stringProcessingOptions = "0";

    public ConnectionPropertiesWrapper() {
        this(null);
    }

    public ConnectionPropertiesWrapper(Object listener) {
        this.parser = new XmlParser3(new Events(), new Object());
        this.parser.setBuildDom(true);
        this.parser.setContentCaching(true);
        setListener(listener);
    }

    /**
     * The object that gets the parse events; any other type than TextEventSink gets none.
     */
    public void setListener(Object listener) {
        this.listener = listener instanceof TextEventSink ? (TextEventSink) listener : null;
    }

    /**
     * Whether the elements are kept as a tree (the DOM) for XPath access.
     */
    public void setAvailable(boolean buildDom) {
        parser.setBuildDom(buildDom);
    }

    /**
     * Whether a whole document given to setSchema2 or setXml must be well formed and balanced at its
     * end.
     */
    public void setReady(boolean validate) {
        this.validate = validate;
    }

    /**
     * Applies a setting, "Name=Value", or reads one given as "Name". Charset,
     * StringProcessingOptions and DisableEvalEntityEvent are kept here; the other names
     * (CacheContent, ResolveXPathOnSet, PreserveWhitespace, HasXPath=path, ...) go to the parser.
     */
    public String quoteValue(String setting) {
        if (setting == null) {
            return "";
        }
        int eq = setting.indexOf('=');
        String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        String value = eq < 0 ? null : setting.substring(eq + 1).trim();
        if (name.equalsIgnoreCase("Charset")) {
            if (value == null) {
                return charset;
            }
            charset = value;
            return "";
        } else if (name.equalsIgnoreCase("StringProcessingOptions")) {
            if (value == null) {
                return stringProcessingOptions;
            }
            stringProcessingOptions = value;
            return "";
        } else if (name.equalsIgnoreCase("DisableEvalEntityEvent")) {
            if (value == null) {
                return "" + !evalEntityEvents;
            }
            evalEntityEvents = !value.equalsIgnoreCase("true");
            return "";
        }
        return parser.config(setting);
    }

    public String config(String setting) {
        return quoteValue(setting);
    }

    /**
     * Drops the document and the selection; the settings stay.
     */
    public void reset() {
        parser.reset();
    }

    /**
     * Parses more text of the document; when the DOM is on and the document is complete, its root
     * element is selected.
     */
    public void appendText(String text) {
        if (text == null) {
            return;
        }
        parser.writeString(text);
        selectRootWhenComplete();
    }

    public void writeChars(char[] chars, int offset, int count) {
        parser.writeChars(chars, offset, count);
        selectRootWhenComplete();
    }

    /**
     * Parses a whole document in place of the one held, and selects its root element.
     */
    public void setSchema2(String xml) {
        parser.reset();
        parser.writeString(xml == null ? "" : xml);
        parser.checkEndState(validate);
        if (parser.rootNode != null) {
            parser.selectNode("/");
        }
    }

    public void setXml(String xml) {
        setSchema2(xml);
    }

    /**
     * Parses the XML file in place of the document held, and selects its root element.
     */
    public void parseFile(String fileName) {
        parser.reset();
        parser.parseFile(fileName);
        parser.checkEndState(validate);
        if (parser.rootNode != null) {
            parser.selectNode("/");
        }
    }

    private void selectRootWhenComplete() {
        if (parser.isBuildDom() && parser.rootNode != null && parser.elementStack.size() == 0 && parser.currentNode == null) {
            parser.selectNode("/");
        }
    }

    /**
     * Selects the element at the XPath; an XPath that matches no element is an error (207).
     */
    public void setLabel(String xpath) {
        parser.selectNode(xpath);
    }

    public void setXPath(String xpath) {
        setLabel(xpath);
    }

    /**
     * The XPath of the selected element.
     */
    public String getLastQuery() {
        return parser.getXPath();
    }

    public String getXPath() {
        return getLastQuery();
    }

    /**
     * Whether an element exists at the XPath.
     */
    public boolean hasFeature(String xpath) {
        return parser.nodeExists(xpath);
    }

    /** The name of the selected element, without its prefix. */
    public String getLastStatus() {
        return parser.getCurrentNodeName();
    }

    public String getElementName() {
        return getLastStatus();
    }

    /** The namespace URI of the selected element. */
    public String getLastWarning() {
        return parser.currentNode == null ? "" : parser.currentNode.getUri();
    }

    /** The prefix of the selected element. */
    public String getLastId() {
        return parser.currentNode == null ? "" : parser.currentNode.getPrefix();
    }

    public String getPrefix() {
        return getLastId();
    }

    /** The name of the parent of the selected element. */
    public String getLastError() {
        return parser.getCurrentParentName();
    }

    /**
     * The markup of the selected element, its start and end tags included (needs CacheContent,
     * which is on unless set off).
     */
    public String getVersion() {
        return parser.getCurrentRawText();
    }

    /** The text of the selected element. */
    public String getHostName() {
        return parser.getCurrentNodeContent();
    }

    public String getValue() {
        return getHostName();
    }

    /**
     * The value of the named attribute of the selected element; "" when it has none.
     */
    public String escapeValue(String attributeName) {
        return parser.getAttributeValueByName(attributeName);
    }

    // Attributes of the selected element (or, with the DOM off, of the element being parsed).

    public int getColumnCount() {
        return parser.getCurrentAttributes().size();
    }

    public int getAttrCount() {
        return getColumnCount();
    }

    public String getColumnName(int index) {
        return attribute(index).getName();
    }

    public String getAttrName(int index) {
        return getColumnName(index);
    }

    public String getColumnLabel(int index) {
        return attribute(index).getPrefix();
    }

    public String getAttrPrefix(int index) {
        return getColumnLabel(index);
    }

    public String getColumnSize(int index) {
        return attribute(index).getValue();
    }

    public String getAttrValue(int index) {
        return getColumnSize(index);
    }

    /** The namespace URI of the attribute. */
    public String getColumnType(int index) {
        return attribute(index).getNamespaceUri();
    }

    private XmlAttribute2 attribute(int index) {
        Vector attributes = parser.getCurrentAttributes();
        if (index < 0 || index >= attributes.size()) {
            throw new SqlException2(202, "Invalid attribute index.");
        }
        return (XmlAttribute2) attributes.elementAt(index);
    }

    // Child elements of the selected element.

    public int getParamCount() {
        return parser.getChildCount();
    }

    public int getChildCount() {
        return getParamCount();
    }

    public String getParamName(int index) {
        return parser.getElement(index).getName();
    }

    /** The namespace URI of the child. */
    public String getParamType(int index) {
        return parser.getElement(index).getUri();
    }

    /** The prefix of the child. */
    public String getParamMode(int index) {
        return parser.getElement(index).getPrefix();
    }

    /** The text of the child. */
    public String getParamDefault(int index) {
        return parser.getElement(index).getText();
    }

    // Namespaces declared on the selected element.

    public int getOptionCount() {
        return parser.getNamespaceCount();
    }

    public String getOptionName(int index) {
        return parser.getNamespace(index).getPrefix();
    }

    public String getOptionValue(int index) {
        return parser.getNamespace(index).getUri();
    }

    /**
     * Passes the parser's events on to the listener.
     */
    private class Events implements XmlParserListener {
        @Override
        public void onText(String text) {
            if (listener != null) {
                listener.onText(text);
            }
        }

        @Override
        public void onStartPrefixMapping(String prefix, String uri) {
            if (listener != null) {
                listener.onStartPrefixMapping(prefix, uri);
            }
        }

        @Override
        public void onEndPrefixMapping(String prefix) {
            if (listener != null) {
                listener.onEndPrefixMapping(prefix);
            }
        }

        @Override
        public void onIgnorableWhitespace(String text) {
            if (listener != null) {
                listener.onIgnorableWhitespace(text);
            }
        }

        @Override
        public void onEntityReference(String name, String[] value) {
            if (listener != null && evalEntityEvents) {
                listener.onEntityReference(name, value);
            }
        }

        @Override
        public void onStartElement(String namespaceUri, String localName, String qualifiedName, boolean empty) {
            if (listener != null) {
                listener.onStartElement(namespaceUri, localName, qualifiedName, empty);
            }
        }

        @Override
        public void onEndElement(String namespaceUri, String localName, String qualifiedName, boolean empty) {
            if (listener != null) {
                listener.onEndElement(namespaceUri, localName, qualifiedName, empty);
            }
        }

        @Override
        public void onProcessingInstruction(String text) {
            if (listener != null) {
                listener.onProcessingInstruction(text);
            }
        }

        @Override
        public void onComment(String text) {
            if (listener != null) {
                listener.onComment(text);
            }
        }

        @Override
        public void onSpecialSection(String name, String text) {
            if (listener != null) {
                listener.onSpecialSection(name, text);
            }
        }

        @Override
        public void onDeclaration(String text) {
            if (listener != null) {
                listener.onDeclaration(text);
            }
        }

        @Override
        public void onError(int code, String message) {
            if (listener != null) {
                listener.onError(code, message);
            }
        }
    }
}
