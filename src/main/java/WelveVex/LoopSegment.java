/*
 * Defines a repeating loop in an EDI structure, whose tag is taken from its first child (a segment
 * child is preferred) and whose validator is an XML "loop" element carrying the name, the
 * occurrence bounds and the children's own validators.
 */
package WelveVex;

import java.util.Vector;

public class LoopSegment extends EdiLoopItem {
    public LoopSegment() {
        reset(3);
        setName("*");
    }

    //Returns the structure tagname.
    @Override
    public String getTagName() {
        if (isSegmentChild(0)) {
            return getSegmentChild(0).getTagName();
        }
        if (getChildCount() > 0) {
            return getChild(0).getTagName();
        }
        return "";
    }

    @Override
    public String toString() {
        // Prints, for example, "{ N1[0,5] }" for tag N1 with bounds 0 and 5.
        return "{ " + getTagName() + "[" + getMinOccurs() + "," + getMaxOccurs() + "] }";
    }

    @Override
    public XmlElement createValidator() {
        Vector attributes = new Vector();
        attributes.add(SegmentFactory.newTextElement("name", getName()));
        attributes.add(SegmentFactory.newNumberElement("minOccurs", getMinOccurs()));
        attributes.add(SegmentFactory.newNumberElement("maxOccurs", getMaxOccurs()));
        XmlElement entry = SegmentFactory.newGroup("loop", attributes, "");
        this.validateChildren(entry);
        return entry;
    }
}
