package WelveVex;

import java.util.Vector;

/**
 * A node of a transaction's structure: the transaction itself (type 0), a segment (type 1), a loop
 * (type 2) or a loop of one occurrence (type 3). Loops and transactions hold child nodes in
 * document order.
 */
public abstract class EdiLoopItem
{
    private int type = 0;
    private String name = "";
    private String value = "";
    private int minOccurs = 0;
    private int maxOccurs = 0;
    private int position = -1;
    private boolean processed = false;
    private EdiLoopItem owner = null;
    private Vector children = new Vector();

    //Resets the properties and sets the node type.
    protected void reset(int type)
    {
        this.type = type;
        name = "";
        value = "";
        minOccurs = 0;
        maxOccurs = 0;
        position = -1;
        processed = false;
        children.clear();
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    //Returns the structure tagname.
    public String getTagName()
    {
        return getName();
    }

    //Notes kept with the node.
    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public int getMinOccurs()
    {
        return minOccurs;
    }

    public void setMinOccurs(int value)
    {
        minOccurs = value;
    }

    //0 means no limit.
    public int getMaxOccurs()
    {
        return maxOccurs;
    }

    public void setMaxOccurs(int value)
    {
        maxOccurs = value;
    }

    public boolean isOptional()
    {
        return minOccurs <= 0;
    }

    //Position of the node in its table; -1 means no ordering.
    public int getPosition()
    {
        return position;
    }

    public void setPosition(int value)
    {
        position = value;
    }

    public boolean isProcessed()
    {
        return processed;
    }

    public void setProcessed(boolean value)
    {
        processed = value;
    }

    /*
     * children
     */
    public int getChildCount()
    {
        return children.size();
    }

    public EdiLoopItem getChild(int index)
    {
        return index < children.size() ? (EdiLoopItem) children.get(index) : null;
    }

    //Adds a child node; the node becomes the child's owner.
    public void addChild(EdiLoopItem child)
    {
        children.add(child);
        if (child != null)
            child.owner = this;
    }

    //The loop or transaction the node was added to, or null.
    public EdiLoopItem getOwnerNode()
    {
        return owner;
    }

    protected void setOwnerNode(EdiLoopItem value)
    {
        owner = value;
    }

    public boolean isLoopChild(int index)
    {
        EdiLoopItem child = getChild(index);
        return child != null && child.getType() == 2;
    }

    public boolean isSegmentChild(int index)
    {
        EdiLoopItem child = getChild(index);
        return child != null && child.getType() == 1;
    }

    public EdiLoopDef getLoopChild(int index)
    {
        return isLoopChild(index) ? (EdiLoopDef) getChild(index) : null;
    }

    public SequenceSegment getSegmentChild(int index)
    {
        return isSegmentChild(index) ? (SequenceSegment) getChild(index) : null;
    }

    /**
     * The segment definition a child starts with: the child itself when it is a segment, the first
     * segment of a loop otherwise.
     */
    public SequenceSegment getSegmentDef(int index)
    {
        EdiLoopItem child = getChild(index);
        if (child == null)
            return null;
        if (child.getType() == 1)
            return (SequenceSegment) child;
        return child.getSegmentDef(0);
    }

    //The child that gives the title of a position: the child itself.
    public EdiLoopItem getTitleNode(int index)
    {
        return getChild(index);
    }

    //The child that gives the alias of a position: the segment the child starts with.
    public EdiLoopItem getAliasNode(int index)
    {
        EdiLoopItem def = getSegmentDef(index);
        return def != null ? def : getChild(index);
    }

    /*
     * validation
     */
    //Reports a required node that did not occur before the given segment.
    public void reportMissing(ErrorReporter reporter, int category, String segmentName, int line, int column)
    {
        String what = (getType() == 1) ? "Segment " : "Loop ";
        reporter.onError(category, what + getTagName() + " is required, but it's missing.", 0,
            segmentName, "000", "8", "3", 0, line, column);
    }

    //Reports a node that occurred more often than allowed.
    public void reportOccurrenceError(ErrorReporter reporter, int occurrence, int category, String message, int line, int column)
    {
        // Loops report "loop occurs over maximum times", segments "segment exceeds maximum use".
        reporter.onError(category, message, occurrence, getTagName(), "000", "8",
            (getType() == 1) ? "5" : "4", 0, line, column);
    }

    //Returns the validator element of the node.
    public abstract XmlElement createValidator();

    //Adds the children's validators to the given element.
    public void validateChildren(XmlElement parent)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            parent.appendChild(getChild(i).createValidator());
        }
    }
}
