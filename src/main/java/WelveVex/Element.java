/*
 * Holds a named node with an index, a count and a list of child elements that is created on the
 * first addChild.
 */
package WelveVex;

import java.util.Vector;

class Element extends ResultBase {
    private String name;
    private int index;
    private int count;
    private Vector children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Vector getChildren() {
        return children;
    }

    /**
     * The Vector is created only on the first add, so getChildren returns null until then;
     * hasChildren checks for that null before asking for the size.
     */
    public void addChild(Element addme) {
        if (children == null) {
            children = new Vector();
        }
        children.add(addme);
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }
}
