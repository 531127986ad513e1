package WelveVex;

import java.util.Vector;

/**
 * Holds its field definitions and parsing attributes apart from the base class child list.
 */
public class SequenceSegment extends EdiLoopItem {
    private String tag = "";
    private Vector elementDefs = new Vector();
    private Vector attributes = new Vector();

    public SequenceSegment() {
        super.reset(1);
    }

    //Resets the properties.
    public void reset() {
        super.reset(1);
        tag = "";
        elementDefs.clear();
        attributes.clear();
    }

    //Returns the structure tagname.
    @Override
    public String getTagName() {
        // Falls back to the name when no tag is set.
        return this.tag.length() > 0 ? this.tag : this.getName();
    }

    public void setTag(String value) {
        this.tag = value;
    }

    //Sets the transaction the segment belongs to when it is used outside the transaction's tree.
    public void setTransaction(EdiTransactionDef transaction) {
        setOwnerNode(transaction);
    }

    //Accesses child components.
    public int getElementDefCount() {
        return elementDefs.size();
    }

    //Accesses child components.
    public ColumnDescriptor getElementDef(int index) {
        // Out-of-range high indexes return null; negative ones throw.
        if (index < elementDefs.size()) {
            return (ColumnDescriptor) elementDefs.get(index);
        }
        return null;
    }

    public ElementGroup getChildField(int index) {
        // Throws ClassCastException if that child is a simple element.
        return (ElementGroup) getElementDef(index);
    }


    //Adds a child component.
    public void addChildNode(ColumnDescriptor child) {
        elementDefs.add(child);
    }

    //Add a simple element (field) to a segment or field definition.
    public void addSimpleElement(String name, int type, int minLength, int maxLength) {
        addSimpleElement(name, type, minLength, maxLength, false);
    }

    //Add a simple element (field) to a segment or field definition.
    public void addSimpleElement(String name, int type, int minLength, int maxLength, boolean deleted) {
        addSimpleElement(name, type, minLength, maxLength, deleted, "");
    }

    //Add a simple element (field) to a segment or field definition.
    public void addSimpleElement(String name, int type, int minLength, int maxLength, boolean deleted, String comment) {
        SchemaSimpleType element = new SchemaSimpleType();
        element.setName(name);
        element.setTypeCode(type);
        element.setMinLength(minLength);
        element.setMaxLength(maxLength);
        element.setComment(comment);
        // Deleted elements are marked by order 0 and stay in the child list, so indexes are
        // unchanged.
        if (deleted) {
            element.setOrder(0);
        }
        addChildNode(element);
    }

    //Add a composite element (field) to a segment or field definition.
    public void addCompositeElement(String name, boolean deleted) {
        addCompositeElement(name, deleted, "");
    }

    //Add a composite element (field) to a segment or field definition.
    public void addCompositeElement(String name, boolean deleted, String comment) {
        ElementGroup element = new ElementGroup();
        element.setName(name);
        element.setComment(comment);
        if (deleted) {
            element.setOrder(0);
        }
        addChildNode(element);
    }

    //Get the total minimum length for the child fields and composites.
    public int getChildLength() {
        int sum = 0;
        for (int i = 0; i < elementDefs.size(); i++) {
            // Deleted children still add their length.
            sum += ((ColumnDescriptor) elementDefs.get(i)).getLength();
        }
        return sum;
    }

    //Adds a parsing attribute to the list.
    public void addAttribute(RelationRule attr) {
        attributes.add(attr);
    }

    //Sets the segment's attributes list.
    public void setAttributes(Vector value) {
        // The list is kept, not copied, so later changes by the caller show here.
        attributes = value;
    }

    //Validates all of the segment's attributes.
    public void validateAttributes(DefaultFeatureChecker accessor, int pos, String value,
                                   int category, int type, int minOccurs, ErrorReporter context) {
        // Every attribute validates in insertion order; there is no early stop.
        for (int i = 0; i < attributes.size(); i++) {
            ((RelationRule) attributes.get(i)).validate(
                    accessor, pos, value, category, type, minOccurs, context);
        }
    }

    @Override
    public XmlElement createValidator() {
        Vector attributes = new Vector();
        attributes.add(SegmentFactory.newTextElement("tag", getTagName()));
        attributes.add(SegmentFactory.newTextElement("name", getName()));
        attributes.add(SegmentFactory.newNumberElement("minOccurs", getMinOccurs()));
        attributes.add(SegmentFactory.newNumberElement("maxOccurs", getMaxOccurs()));
        XmlElement entry = SegmentFactory.newGroup("seg", attributes, "");

        // Field definitions come before parsing attributes in the output group.
        for (int i = 0; i < getElementDefCount(); i++) {
            entry.appendChild(getElementDef(i).getOwner());
        }
        for (int i = 0; i < this.attributes.size(); i++) {
            entry.appendChild(((RelationRule) this.attributes.get(i)).toElement());
        }
        return entry;
    }
}
