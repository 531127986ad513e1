/*
 * Namespace declaration with a URI, a prefix and a default flag. It compares equal to a plain
 * string holding its URI and renders itself as an xmlns attribute. matchesUri compares URIs
 * ignoring case, while equals is case-sensitive.
 */
package WelveVex;

public class XmlNamespace extends ResultBase {
    private String uri;
    private String prefix;
    /**
     * Kept only through its getter and setter. toString decides the default form from the prefix,
     * not from this flag.
     */
    private boolean isDefault;
    
    public XmlNamespace() {
        this("","");
    }
    
    public XmlNamespace(String uri, String prefix) {
        this.uri = uri;
        this.prefix = prefix;
    }
    
    public String getUri() {
        return uri;
    }
    
    public String getPrefix() {
        return prefix;
    }

    public boolean isDefault() {
        return isDefault;
    }    

    public void setUri(String uri) {
        this.uri = uri;
    }
    
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }    
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof String) {
            String str = (String) o;
            // With a colon after the first character, both sides get the same prefix added, so the
            // result is again str.equals(uri). Objects that are not strings go to ResultBase's
            // equals.
            if (str.indexOf(":")>0) {
                return (prefix + ":" + str).equals(prefix + ":" + uri);
            } else {
                return str.equals(uri);
            }
        }
        return super.equals(o);
    }
    
    @Override
    public int hashCode() {
        // Hash comes from ResultBase, not from the URI, even though equals can match plain
        // strings.
        return super.hashCode();
    }
    
    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("xmlns");
        // The prefix "xmlns" marks the default form. ("urn:a", "xmlns") gives xmlns="urn:a", and
        // ("urn:a", "p") gives xmlns:p="urn:a".
        if (!prefix.equals("xmlns")) {
            ret.append(":" + prefix);
        }
        ret.append("=\"" + uri + "\"");
        return ret.toString();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public boolean matchesUri(String str) {
        // Case-insensitive, unlike equals.
        return (TextCodec.equalsIgnoreCaseStr(uri, str));
    }

}
