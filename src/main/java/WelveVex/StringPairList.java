/*
 * Stores pairs as two parallel lists that add and clear keep at the same length; getKey and
 * getValue return an empty string for an out-of-range index instead of throwing.
 */
package WelveVex;

class StringPairList implements Cloneable {

    private StringList keys = new StringList();
    private StringList values = new StringList();

    public void add(String key, String value) {
        keys.add(key);
        values.add(value);
    }

    public String getKey(int idx) {
        if (idx > -1 && idx < keys.size())
            return keys.get(idx);

        return "";
    }

    public String getValue(int idx) {
        if (idx > -1 && idx < values.size())
            return values.get(idx);

        return "";
    }

    public int size() {
        return keys.size();
    }

    public void clear()
    {
        keys.clear();
        values.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the clone shares both lists with this object.
        return super.clone();
    }
}
