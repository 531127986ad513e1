/*
 * Holds one schema element: a name, min and max occurrence counts, a nillable flag, child nodes
 * and an attribute vector. A new node has an empty name, both counts at 1, is not nillable and has
 * empty vectors.
 */
package WelveVex;

import java.util.Vector;

class SchemaNode
    extends AbstractOptions {

    private String name;
    private int minOccurs;
    private int maxOccurs;
    private boolean nillable;
    private Vector children;
    private Vector attributes;

    public SchemaNode() {

        this.name = "";
        this.children = new Vector();
        this.attributes = new Vector();
        minOccurs = 1;
        maxOccurs = 1;
        nillable = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public void setMinOccurs(int minOccurs) {
        this.minOccurs = minOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    public void setMaxOccurs(int maxOccurs) {
        this.maxOccurs = maxOccurs;
    }

    public boolean isNillable() {
        return nillable;
    }

    public void setNillable(boolean nillable) {
        this.nillable = nillable;
    }

    /**
     * Returns the live vector, so callers that change it change this node's children.
     */
    public Vector getChildren() {
        return children;
    }

    public void addChild(SchemaNode node) {
        children.add(node);
    }

    public boolean hasChildren() {
        return children.size() > 0;
    }

    /**
     * Replaces the vector reference itself; passing null makes attributeCount throw a
     * NullPointerException.
     */
    public void setAttributes(Vector newVector) {
        attributes = newVector;
    }

    public Vector getAttributes() {
        return attributes;
    }

    public int attributeCount() {
        return attributes.size();
    }
}
