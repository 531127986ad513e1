package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An element of the tree XmlParser2 builds when BuildDOM is on (and ObjectTreeReader reads back):
 * its name, its attributes and namespace declarations, its text, where its markup lies in the
 * document buffer, and its children. It is the node of XmlParser2 as TreeNode is the node of
 * XmlParser3.
 */
class XmlTreeNode {
    private XmlTreeNode parent;
    private Vector children = new Vector();
    private NodeInfo location; // prefix, local name and namespace URI
    Vector attributes; // XmlAttribute2 items of the element
    Vector namespaces; // Namespace2 declarations of the element
    StringBuffer text = new StringBuffer(16); // text content of the element
    /**
     * Offsets in the parser's document buffer: the element from where its start tag begins
     * (contentStart) to the end of its end tag (contentEnd), and its inner content from the end
     * of its start tag (tagStart) to the beginning of its end tag (endTagStart).
     */
    int contentStart;
    int contentEnd;
    int tagStart;
    int endTagStart;
    int line; // line of the document the start tag is on, -1 when not known
    XmlParser2 parser;

    public XmlTreeNode(XmlTreeNode parent, NodeInfo location, Vector attributes, Vector namespaces,
            int contentStart, int tagStart, XmlParser2 parser, int line) {
        this.parent = parent;
        this.location = location;
        this.attributes = attributes == null ? new Vector() : attributes;
        this.namespaces = namespaces == null ? new Vector() : namespaces;
        this.contentStart = contentStart;
        this.tagStart = tagStart;
        this.parser = parser;
        this.line = line;
    }

    public XmlTreeNode getParent() {
        return parent;
    }

    /**
     * Appends child as the last child of this node, which becomes its parent.
     */
    public void addChild(XmlTreeNode child) {
        child.parent = this;
        children.add(child);
    }

    /**
     * The child at the 0-based index.
     */
    public XmlTreeNode getChild(int index) {
        return (XmlTreeNode) children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * The number of child elements, as getChildCount.
     */
    public int getNodeCount() {
        return getChildCount();
    }

    public Vector getChildren() {
        return children;
    }

    /**
     * The name as written: "prefix:localName", or the local name alone when there is no prefix.
     */
    public String getName() {
        String prefix = getNamespace();
        return prefix.length() > 0 ? prefix + ":" + getLocalName() : getLocalName();
    }

    /**
     * The element's own name, without its prefix (what getParentName of the parser gives).
     */
    public String getValue() {
        return getLocalName();
    }

    public String getLocalName() {
        return location == null || location.localName == null ? "" : location.localName;
    }

    /**
     * The prefix of the name, "" when there is none.
     */
    public String getNamespace() {
        return location == null || location.prefix == null ? "" : location.prefix;
    }

    /**
     * The URI of the element's namespace, "" when it has none.
     */
    public String getNamespaceUri() {
        return location == null || location.namespaceUri == null ? "" : location.namespaceUri;
    }

    /**
     * The value of the attribute of that name (with or without its prefix), "" when the element
     * has no such attribute.
     */
    public String getAttributeValue(String name) {
        XmlAttribute2 attribute = findAttribute(name);
        return attribute == null || attribute.getValue() == null ? "" : attribute.getValue();
    }

    private XmlAttribute2 findAttribute(String name) {
        String localName = name.substring(name.indexOf(':') + 1);
        for (int i = 0; i < attributes.size(); i++) {
            XmlAttribute2 attribute = (XmlAttribute2) attributes.get(i);
            if (name.equals(attribute.getName()) || localName.equals(attribute.getName())) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The URI a prefix is declared for on this element or, failing that, on its ancestors; "" when
     * it is declared nowhere.
     */
    String resolvePrefix(String prefix) {
        for (int i = 0; i < namespaces.size(); i++) {
            Namespace2 namespace = (Namespace2) namespaces.get(i);
            if (prefix.equals(namespace.getPrefix())) {
                return namespace.getUri();
            }
        }
        return parent != null ? parent.resolvePrefix(prefix) : "";
    }

    /**
     * The path that selects this node from the root: one "/name" step per ancestor, the name with
     * a 1-based "[n]" when the parent has other children of that name.
     */
    public String getXPath() {
        if (parent == null) {
            return "/" + getName();
        }
        int index = 0;
        int count = 0;
        for (int i = 0; i < parent.children.size(); i++) {
            XmlTreeNode sibling = (XmlTreeNode) parent.children.get(i);
            if (sibling.getName().equals(getName())) {
                count++;
                if (sibling == this) {
                    index = count;
                }
            }
        }
        String step = count > 1 && index > 0 ? getName() + "[" + index + "]" : getName();
        return parent.getXPath() + "/" + step;
    }

    /**
     * True when the step names this node: "" and "*" name every node; otherwise its local name,
     * its full name, or its namespace URI and local name joined by '/' (a step whose prefix was
     * resolved).
     */
    boolean matches(String step) {
        if (step.length() == 0 || step.equals("*")) {
            return true;
        }
        if (step.equals(getLocalName()) || step.equals(getName())) {
            return true;
        }
        String uri = getNamespaceUri();
        if (uri.length() == 0) {
            return false;
        }
        return step.equals((uri.endsWith("/") ? uri : uri + "/") + getLocalName());
    }

    /**
     * Follows the steps of a path from this node and gives the node reached, or null. A step is
     * ".", "..", or a name ("*", "name", "prefix:name") with an optional predicate: a 1-based
     * index among the children of that name ("[2]"), an attribute test ("[@id='5']", "[@id]"
     * for an empty value) or "last()" ("[last()]", "[last()-1]"). When self is true the first step
     * names this node itself, as the first step of an absolute path names the root.
     */
    public XmlTreeNode findPath(StringTokenizer tokens, boolean self) {
        String step = tokens.nextToken();
        XmlTreeNode selected = null;
        if (step.equals(".")) {
            selected = this;
        } else if (step.equals("..")) {
            selected = parent;
        } else {
            String predicate = "";
            int open = step.indexOf('[');
            if (open > -1) {
                int close = step.indexOf(']', open);
                if (close < 0) {
                    return null;
                }
                predicate = step.substring(open + 1, close).trim();
                step = step.substring(0, open).trim();
            }
            // A prefix is replaced by the URI it is declared for, joined to the local name by '/'.
            int colon = step.indexOf(':');
            if (colon > -1) {
                String uri = resolvePrefix(step.substring(0, colon).trim());
                if (uri.length() == 0) {
                    return null;
                }
                step = (uri.endsWith("/") ? uri : uri + "/") + step.substring(colon + 1).trim();
            }
            if (self) {
                if (!matches(step) || (predicate.length() > 0 && !selfMatches(predicate))) {
                    return null;
                }
                selected = this;
            } else {
                selected = selectChild(step, predicate);
            }
        }
        if (selected != null && tokens.hasMoreTokens()) {
            return selected.findPath(tokens, false);
        }
        return selected;
    }

    /**
     * Whether this node, named by the first step, meets the predicate: index 1, its attribute
     * test, or last().
     */
    private boolean selfMatches(String predicate) {
        if (isDigits(predicate)) {
            return Integer.parseInt(predicate) == 1;
        }
        if (predicate.startsWith("@")) {
            return hasAttribute(predicate);
        }
        return predicate.equals("last()");
    }

    private XmlTreeNode selectChild(String step, String predicate) {
        if (predicate.length() == 0) {
            for (int i = 0; i < children.size(); i++) {
                XmlTreeNode child = (XmlTreeNode) children.get(i);
                if (child.matches(step)) {
                    return child;
                }
            }
            return null;
        }
        if (isDigits(predicate)) {
            int index = Integer.parseInt(predicate);
            for (int i = 0; i < children.size() && index > 0; i++) {
                XmlTreeNode child = (XmlTreeNode) children.get(i);
                if (child.matches(step) && --index == 0) {
                    return child;
                }
            }
            return null;
        }
        if (predicate.startsWith("@")) {
            for (int i = 0; i < children.size(); i++) {
                XmlTreeNode child = (XmlTreeNode) children.get(i);
                if (child.matches(step) && child.hasAttribute(predicate)) {
                    return child;
                }
            }
            return null;
        }
        if (predicate.startsWith("last()")) {
            // "last()-n" counts n more matching children back from the last one.
            int back = 0;
            int minus = predicate.indexOf('-');
            if (minus > -1) {
                String count = predicate.substring(minus + 1).trim();
                if (!isDigits(count)) {
                    return null;
                }
                back = Integer.parseInt(count);
            }
            for (int i = children.size() - 1; i >= 0; i--) {
                XmlTreeNode child = (XmlTreeNode) children.get(i);
                if (child.matches(step) && back-- == 0) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The attribute test of a predicate: "@name='value'" (quotes optional) or "@name", which asks
     * for an empty value.
     */
    private boolean hasAttribute(String predicate) {
        String name = predicate.substring(1).trim();
        String value = "";
        int equals = name.indexOf('=');
        if (equals > -1) {
            value = name.substring(equals + 1).trim();
            name = name.substring(0, equals).trim();
            if (value.length() >= 2 && (value.charAt(0) == '\'' || value.charAt(0) == '"')
                    && value.charAt(value.length() - 1) == value.charAt(0)) {
                value = value.substring(1, value.length() - 1);
            }
        }
        XmlAttribute2 attribute = findAttribute(name);
        return attribute != null && value.equals(attribute.getValue() == null ? "" : attribute.getValue());
    }

    private static boolean isDigits(String text) {
        if (text.length() == 0 || text.length() > 9) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
