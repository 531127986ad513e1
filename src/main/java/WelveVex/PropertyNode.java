/*
 * Named tree node whose value is either a String leaf or a Vector of child nodes. getChildCount
 * gives 0 and getStringValue null when the value is not of that kind, so check before calling
 * getChild, whose casts throw on a String value.
 */
package WelveVex;

import java.util.Vector;

class PropertyNode {
    private String name;
    private Object value;

    public PropertyNode(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean isString() {
        return value instanceof String;
    }

    public int getChildCount() {
        if (value instanceof Vector) {
            return ((Vector) value).size();
        }
        return 0;
    }

    public PropertyNode getChild(int index) {
        return (PropertyNode) ((Vector) value).get(index);
    }

    public String getStringValue() {
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }
}
