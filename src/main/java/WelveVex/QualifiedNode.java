/*
 * Element name built from an optional prefix and a local name, carrying an alias, an active flag
 * and namespace children looked up by prefix.
 */
package WelveVex;

import java.util.Vector;

public class QualifiedNode 
{
    public String name; // the local ncName
    public String prefix;
    public String alias;
    public boolean active;
    public Vector children = new Vector();

    public QualifiedNode() {
        this("", "", "");
    }

    public QualifiedNode(String prefix, String namePart, String alias)
    {
        name = namePart;
        this.alias = alias;
        this.prefix = prefix;
    }

    public String getQualifiedName()
    {
        // An empty prefix gives the bare name; prefix "ns" and name "item" give "ns:item".
        if (prefix.length() > 0)
            return prefix + ':' + name;
        return name;
    }

    public XmlNamespace addChild(String namePart, String alias)
    {
        XmlNamespace p = new XmlNamespace(alias, namePart);
        children.add(p);
        return p;
    }

    public XmlNamespace findChild(String aliasIn)
    {
        // Searching from the end makes the most recently added child win when prefixes repeat, and
        // null means no child matched.
        for (int i = children.size() - 1; i >= 0; i--)
        {
            XmlNamespace ca = (XmlNamespace)children.get(i);
            if (ca.getPrefix().equals(aliasIn))
                return ca;
        }
        return null;
    }
}
