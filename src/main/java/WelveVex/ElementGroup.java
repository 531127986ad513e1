package WelveVex;

import java.util.Vector;

/**
 * Holds information about an element group
 */
public class ElementGroup extends EdiNode 
{
    private Vector children = new Vector();
    private Vector listeners = new Vector();
    @Override
    public int getKind() { return 2; }

    /*
     * attributes
     */
    @Override
    public int getSqlType()
    {
        int minLength = 0;
        for(int i = 0; i < children.size(); i++)
        {
            EdiNode child = (EdiNode)(children.get(i));
            minLength += child.getSqlType();
        }
        return minLength;
    }
         
    /*
     * methods
     */
    public int getChildCount() { return children.size(); }
    public EdiNode getChild(int index)
    {
        return index < children.size() ?
            (EdiNode)(children.get(index)) : null;
    }
    public void addChild(EdiNode newChild)
    {
        children.add(newChild);
    }
    public void addElement(int minOccurs, int maxOccurs,
        int sqlType, boolean matchingTableField)
    {
        addNamedElement(minOccurs, maxOccurs, sqlType,
            matchingTableField, "");
    }
    public void addNamedElement(int minOccurs, int maxOccurs,
        int sqlType, boolean matchingTableField, String name)
    {
        SchemaSimpleType newElement = new SchemaSimpleType();
        // Children are named parent plus a 1-based position, for example "G.3" for the third
        // child.
        newElement.setName(getName() + '.' +
            (getChildCount()+1));
        newElement.setMinOccurs(minOccurs);
        newElement.setMaxOccurs(maxOccurs);
        newElement.setDataType(sqlType);
        ((EdiNode)newElement).setComment(name);
		if (matchingTableField)
			((EdiNode)newElement).setOrder(0);
        addChild(newElement);
    }
    public void addListener(SegmentChild listener)
    {
        listeners.add(listener);
    }
    public void setListeners(Vector list) { listeners = list; }
    
    public void notifyListeners(SegmentVisitor coordinator, int segIndex, String name, int minOccurs, int maxOccurs, int sqlType, SegmentContext context)
    {
        for (int i=0; i < listeners.size(); i++)
        {
            SegmentChild listener = (SegmentChild)listeners.get(i);
            listener.validate(coordinator, segIndex, name, minOccurs, maxOccurs, sqlType, context);
        }
    }

    /**
     * Determines whether the group is matched.
     *
     * @return true if the group is matched.
     */
    @Override
    public boolean matches(EdiNode aNode)
    {
        if (aNode.getKind() != 2)
            return false;
        if (!super.matches(aNode))
            return false;
        ElementGroup g2 = (ElementGroup)aNode;
        Vector se1 = children;
        Vector se2 = g2.children;
        if (se1 == null) se1 = new Vector();
        if (se2 == null) se2 = new Vector();
        if (se1.size() != se2.size())
            return false;
        
        for (int i=0; i < se1.size(); i++)
        {
            EdiNode n1 = (EdiNode)se1.get(i);
            EdiNode n2 = (EdiNode)se2.get(i);
            if (n1.getKind() != n2.getKind() ||	!n1.matches(n2))
                return false;
        }
        return true;
    }

	@Override
	public XmlElement getOwner()
	{
		Vector attrs = new Vector();
		attrs.add(ElementFactory.newTextElement("name", getName()));
		// Order and level are written out under the names minOccurs and maxOccurs.
		attrs.add(ElementFactory.newNumberElement("minOccurs", getOrder())); //$NON-NLS-1$
		attrs.add(ElementFactory.newNumberElement("maxOccurs", getLevel())); //$NON-NLS-1$
		XmlElement elem = ElementFactory.newGroup(
			"cde", attrs, ""); 
        
        // add children
        for (int i=0; i < getChildCount(); i++)
		{
            EdiNode cur = getChild(i);
			elem.appendChild(cur.getOwner());
		}
        // add listeners
        for (int i=0; i < listeners.size(); i++)
		{
			SegmentChild listener = (SegmentChild)listeners.get(i);
			XmlElement subChild = listener.toElement();
			elem.appendChild(subChild);
		}
		return elem;
	}
}
