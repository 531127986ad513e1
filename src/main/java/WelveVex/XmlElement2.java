/*
 * Mutable XML element that holds a prefix, a local name, a text value, namespace declarations in
 * the order they were added, and a self-closing flag.
 */
package WelveVex;

import java.util.Vector;

public class XmlElement2 {

    public String localName;
    public String value;
    public String prefix;
    public Vector namespaces = new Vector();
    public boolean selfClosing;

    public XmlElement2() {
        // The default element has an empty prefix, name and value.
        this("", "", "");
    }

    public XmlElement2(String prefix, String localName, String value) {
        this.localName = localName;
        this.value = value;
        this.prefix = prefix;
    }

    public String getQualifiedName() {
        // The prefix must be non-null. An empty prefix gives the bare local name, while ("soap",
        // "Body") gives "soap:Body".
        if (prefix.length() > 0) {
            return prefix + ":" + localName;
        } else {
            return localName;
        }
    }

    public Namespace2 addNamespace(String uri, String prefix) {
        Namespace2 ns = new Namespace2(uri, prefix);
        namespaces.add(ns);
        return ns;
    }
    
    public Namespace2 findNamespace(String uri) {
        // Searches from the newest declaration backwards, so a later declaration of the same URI
        // wins. URIs must match exactly, case included, and null means none was found.
        for(int i=namespaces.size()-1;i>=0;i--) {
            Namespace2 ns = (Namespace2) namespaces.get(i);
            if (ns.getUri().equals(uri)) {
                return ns;
            }
        }
        return null;
    }    
}
