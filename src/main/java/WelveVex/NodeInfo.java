package WelveVex;

/**
 * The name of an XML element or attribute: its prefix, its local name, the URI of its namespace
 * and its label, which is the name as written in the document ("prefix:localName"). The parser
 * (XmlParser3) caches one per qualified name and the nodes of its tree (TreeNode) share them until
 * one of them changes its name.
 */
class NodeInfo {
    String prefix;
    String localName;
    String namespaceUri;
    String label;

    public NodeInfo() {
        this("", "", "", "");
    }

    /**
     * A name without a namespace: the whole name is the local name.
     */
    public NodeInfo(String qualifiedName) {
        this("", qualifiedName, "", qualifiedName);
    }

    public NodeInfo(String prefix, String localName, String namespaceUri, String qualifiedName) {
        this.prefix = prefix == null ? "" : prefix;
        this.localName = localName == null ? "" : localName;
        this.namespaceUri = namespaceUri == null ? "" : namespaceUri;
        this.label = qualifiedName == null ? getFullName() : qualifiedName;
    }

    /**
     * A copy of other, or an empty name when other is null.
     */
    public NodeInfo(NodeInfo other) {
        this();
        if (other != null) {
            this.prefix = other.prefix;
            this.localName = other.localName;
            this.namespaceUri = other.namespaceUri;
            this.label = other.label;
        }
    }

    /**
     * "prefix:localName", or the local name alone when there is no prefix.
     */
    public String getFullName() {
        return prefix.length() > 0 ? prefix + ":" + localName : localName;
    }

    /**
     * Sets the local name; the label becomes the new full name.
     */
    public void setName(String name) {
        this.localName = name == null ? "" : name;
        this.label = getFullName();
    }

    /**
     * Sets the prefix; the label becomes the new full name.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        this.label = getFullName();
    }

    /**
     * True when text names this node: its local name, its full name, or the namespace URI and the
     * local name joined by '/' (the form a path takes once its prefix is resolved).
     */
    public boolean matches(String text) {
        if (text.equals(localName) || text.equals(getFullName())) {
            return true;
        }
        if (namespaceUri.length() == 0) {
            return false;
        }
        String uri = namespaceUri.endsWith("/") ? namespaceUri : namespaceUri + "/";
        return text.equals(uri + localName);
    }
}
