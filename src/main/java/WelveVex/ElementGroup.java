/*
 * Composite column descriptor of kind 2 that keeps ordered child descriptors and RelationRule
 * listeners. getSqlType sums the children's values. addNamedElement appends SchemaSimpleType
 * children named after the group and their 1-based position. matches compares two groups child by
 * child, in order. getOwner serialises the group as a "cde" element: name, minOccurs and maxOccurs
 * attributes first, then each child's element, then each listener's element.
 */
package WelveVex;

import java.util.Vector;

/**
 * Holds information about an element group
 */
public class ElementGroup extends ColumnDescriptor 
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
        // For example, children returning 2 and 3 give 5; an empty group gives 0.
        int minLength = 0;
        for(int i = 0; i < children.size(); i++)
        {
            ColumnDescriptor child = (ColumnDescriptor)(children.get(i));
            minLength += child.getSqlType();
        }
        return minLength;
    }
         
    /*
     * methods
     */
    public int getChildCount() { return children.size(); }
    public ColumnDescriptor getChild(int index)
    {
        // An index at or past the end gives null, but a negative index makes Vector.get throw.
        return index < children.size() ?
            (ColumnDescriptor)(children.get(index)) : null;
    }
    public void addChild(ColumnDescriptor newChild)
    {
        children.add(newChild);
    }
    public void addElement(int type, int minLength,
        int maxLength, boolean matchingTableField)
    {
        addNamedElement(type, minLength, maxLength,
            matchingTableField, "");
    }
    public void addNamedElement(int type, int minLength,
        int maxLength, boolean matchingTableField, String name)
    {
        SchemaSimpleType newElement = new SchemaSimpleType();
        // The name is computed before the add, so a group "G" with two children names the new one
        // "G.3".
        newElement.setName(getName() + '.' +
            (getChildCount()+1));
        newElement.setTypeCode(type);
        newElement.setMinLength(minLength);
        newElement.setMaxLength(maxLength);
        ((ColumnDescriptor)newElement).setComment(name);
		// Only a matching table field gets order 0; otherwise the order is left unchanged.
		if (matchingTableField)
			((ColumnDescriptor)newElement).setOrder(0);
        addChild(newElement);
    }
    public void addListener(RelationRule listener)
    {
        listeners.add(listener);
    }
    /**
     * Keeps the caller's Vector itself, so later changes to it show here. It must be non-null,
     * because notifyListeners and getOwner call size on it.
     */
    public void setListeners(Vector list) { listeners = list; }
    
    public void notifyListeners(DefaultFeatureChecker coordinator, int segIndex, String name, int minOccurs, int maxOccurs, int sqlType, ErrorReporter context)
    {
        // Listeners are called in insertion order with identical arguments.
        for (int i=0; i < listeners.size(); i++)
        {
            RelationRule listener = (RelationRule)listeners.get(i);
            listener.validate(coordinator, segIndex, name, minOccurs, maxOccurs, sqlType, context);
        }
    }

    /**
     * Determines whether the group is matched.
     *
     * @return true if the group is matched.
     */
    @Override
    public boolean matches(ColumnDescriptor aNode)
    {
        // The kind check makes the cast below safe for any ColumnDescriptor argument.
        if (aNode.getKind() != 2)
            return false;
        if (!super.matches(aNode))
            return false;
        ElementGroup g2 = (ElementGroup)aNode;
        Vector se1 = children;
        Vector se2 = g2.children;
        // A null child list compares as empty.
        if (se1 == null) se1 = new Vector();
        if (se2 == null) se2 = new Vector();
        if (se1.size() != se2.size())
            return false;
        
        for (int i=0; i < se1.size(); i++)
        {
            ColumnDescriptor n1 = (ColumnDescriptor)se1.get(i);
            ColumnDescriptor n2 = (ColumnDescriptor)se2.get(i);
            // The comparison is positional, so the same children in a different order do not
            // match.
            if (n1.getKind() != n2.getKind() ||	!n1.matches(n2))
                return false;
        }
        return true;
    }

	@Override
	public XmlElement getOwner()
	{
		Vector attrs = new Vector();
		attrs.add(SegmentFactory.newTextElement("name", getName()));
		attrs.add(SegmentFactory.newNumberElement("minOccurs", getOrder())); //$NON-NLS-1$
		attrs.add(SegmentFactory.newNumberElement("maxOccurs", getLevel())); //$NON-NLS-1$
		XmlElement elem = SegmentFactory.newGroup(
			"cde", attrs, ""); 
        
        // add children
        for (int i=0; i < getChildCount(); i++)
		{
            ColumnDescriptor cur = getChild(i);
			elem.appendChild(cur.getOwner());
		}
        // add listeners
        for (int i=0; i < listeners.size(); i++)
		{
			RelationRule listener = (RelationRule)listeners.get(i);
			XmlElement subChild = listener.toElement();
			elem.appendChild(subChild);
		}
		return elem;
	}
}
