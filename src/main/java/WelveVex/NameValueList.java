package WelveVex;

import java.util.Vector;

/**
 * Represents a list of name-value pairs.
 */
public class NameValueList {
    private Vector<ParamDescriptor> params = new Vector<ParamDescriptor>();

    /**
     * Returns a value indicating whether the list contains a name-value pair with the specified name.
     *
     * @param name The name of the item.
     * @return <b>true</b> if the list contains a name-value pair with the specified name.
     */
    public boolean contains(String name) {
        // findEntry normalizes the name, as findValues does. A null name finds no entry and returns
        // false.
        return this.params.contains(findEntry(name));
    }

    /**
     * Gathers the values from every entry whose short or long name equals the normalized name.
     * Returns null when nothing matches or every match has no values, never an
     * empty array.
     */
    private String[] findValues(String name) {
        if (name != null) {
            name = NameNormalizer.normalize(name);
        }
        Vector values = null;
        for (ParamDescriptor param : this.params) {
            if (name.equals(param.getShortName()) || name.equals(param.getLongName())) {
                if (values == null) {
                    values = new Vector();
                }

                values.addAll(param.getValues());
            }
        }

        if (values == null || values.isEmpty()) {
            return null;
        }

        return (String[]) values.toArray(new String[values.size()]);
    }

    /**
     * The first value of the name-value pair with the specified name.
     *
     * @param name The name of the item.
     * @return The first value of the name-value pair with the specified name.
     */
    public String getFirstValue(String name) {
        String[] values = findValues(name);
        // Null when no entry matches; otherwise the first value, taken in list insertion order.
        return values == null ? null : values[0];
    }

    private ParamDescriptor findEntry(String entryName) {
        // A null name matches nothing.
        if (entryName == null) {
            return null;
        }

        // Only the first matching entry is returned, so a duplicate name added later is shadowed
        // here.
        entryName = NameNormalizer.normalize(entryName);
        for (ParamDescriptor param : params) {
            if (entryName.equals(param.getShortName()) || entryName.equals(param.getLongName())) {
                return param;
            }
        }

        return null;
    }

    /**
     * Returns a value indicating whether any items are stored in the list.
     *
     * @return <b>true</b> if no items are stored in the list.
     */
    public boolean isEmpty() {
        return this.params.size() == 0;
    }

    /**
     * Duplicates are allowed; entries keep their insertion order.
     */
    void add(ParamDescriptor param) {
        this.params.add(param);
    }
}
