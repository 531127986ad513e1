/*
 * Definition of a transaction set, which holds a spec name, version and document type on top of
 * the loop tree it extends. findChild resolves a slash-separated path through the child items,
 * matching each step by name first and by tag name second. createValidator serializes the
 * definition as a "ts" XML group, and createEmptyNode places that group as the root of a
 * DOM-building reader.
 */
package WelveVex;

import java.util.Vector;

public class EdiTransactionDef extends EdiLoopItem
{
    private String specName = "";
    private String version = "";
    private String docType = "";
    
    
    public EdiTransactionDef()
    {
        super.reset(0);
    }

    /**
     * Joins version and document type with a dash: version "4010" and docType "850" give
     * "4010-850".
     */
    public String getVersionDocKey()
    {
    	return version + '-' + docType;
    }

    public String getDocType()
    {
        return docType;
    }

    public void setDocType(String value)
    {
        docType = value;
    }
    
    public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public SequenceSegment findChild(String name)
    {
        EdiLoopItem retVal = findByPath(this, name);
        // No match, or a match that is not a segment item, yields null rather than a cast failure.
        return (retVal != null && retVal.getType() == 1 /*segment*/) ? (SequenceSegment) retVal : null;
    }
    
    public XmlPathReader createEmptyNode()
    {
        XmlPathReader nav = new XmlPathReader(null, new Object());
        nav.setBuildDom(true);
        nav.setRoot(createValidator());

        return nav;
    }
    
    @Override
    public XmlElement createValidator()
    {
        Vector<QualifiedAttribute> children = new Vector<QualifiedAttribute>();
        children.add(SegmentFactory.newTextElement("name", getName()));
        children.add(SegmentFactory.newTextElement("docType", getDocType()));
        children.add(SegmentFactory.newTextElement("specName", getSpecName()));
        children.add(SegmentFactory.newTextElement("version", getVersion()));
        
        XmlElement root = SegmentFactory.newGroup("ts", children, "");
        validateChildren(root);
        return root;
    }
      
    private static String stripLeadingSlash(String path)
    {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * Takes the first path step and recurses on the rest. For "/N1/N101", it strips the leading
     * slash, finds the child "N1" and then searches that child for "N101".
     */
    private static EdiLoopItem findByPath(EdiLoopItem src, String name)
    {
        name = stripLeadingSlash(name);

        String path = name;
        int slash = name.indexOf('/');

        // With no slash after the first character, the whole name is the last step, and the
        // matched item itself is returned.
        if (slash > 0)
        {
            path = path.substring(0, slash);
            name = name.substring(slash + 1);
        }
        else
        {
            name = null;
        }

        EdiLoopItem loop = null;

        for (int i = 0; i < src.getChildCount(); i++)
        {
            loop = src.getChild(i);
            if (path.equals(loop.getName()))
            {
                break;
            }
            else
            {
                loop = null;
            }
        }

        // Tag names are only tried when no child's name matches the step.
        if (loop == null)
        {
            for (int i = 0; i < src.getChildCount(); i++)
            {
                loop = src.getChild(i);
                if (path.equals(loop.getTagName()))
                {
                    break;
                }
                else
                {
                    loop = null;
                }
            }
        }

        return (loop == null) ? null : ((name == null) ? loop : findByPath(loop, name));
    }
}
