/*
 * Presents a ResourceLookup as item attributes. Reads go through findEntries, which returns every
 * value stored for a name, and writes go through findValue(name, value). Operations the lookup
 * cannot express either throw a DatabaseException that names the lookup's kind or return
 * placeholder results.
 */
package WelveVex;

import java.util.HashMap;
import java.util.Vector;

public class ItemAttributes extends Metadata {

    /**
     * The backing lookup; every read and write of this class goes to it.
     */
    ResourceLookup store = null;
    public String tempName = "_dyntemp";

    public ItemAttributes(ResourceLookup lookup) {
        store = lookup;
        // The lookup's kind replaces the default name and appears in error messages.
        tempName = lookup.getKind();
    }

    //======================================================================
    private Object findValueAt(String name, int index)
            throws DatabaseException {
        // Takes a zero-based index; a negative index means the caller gave none, which is allowed
        // only when there is at most one value.
        Vector values = asVector(store.findEntries(name));
        if (values == null) return null;
        if (values.size() > 1 && index < 0) {
            throw new DatabaseException("rsb:item", "More than one value is available for the attribute '" + name + "'. Please be explicit by using a name of the form attrname#1.");
        }
        if (index < 0) index = 0;
        // An index past the last value yields null rather than an error.
        if (index < values.size()) return values.get(index);   //Return existing attribute value
        return null;
    }

    //======================================================================
    public void copyFrom(Metadata otherOpenSourceXml, boolean append)
            throws DatabaseException {
        throw new DatabaseException("rsb:item", "CopyFrom operation is not supported by " + this.tempName);
    }

    //======================================================================
    @Override
    public String getValueAt(String name, boolean unscrambleOrDecode, int valueIndex)
            throws DatabaseException {
        // Indexes are 1-based here, so 0 or a negative index fails at once.
        if (valueIndex <= 0) throw new DatabaseException("rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
        // Example: valueIndex 2 becomes 1 and returns the second stored value, or null if only one
        // exists.
        valueIndex--; //convert to a zero-based index
        Object result = findValueAt(name, valueIndex);
        if (result == null) return null;
        return result.toString();
    }

    //======================================================================
    @Override
    public int countValues(String name, boolean unscrambleOrDecode)
            throws DatabaseException {
        // A missing name counts as zero values.
        Vector values = store.findEntries(name);
        return values == null ? 0 : values.size();
    }

    //======================================================================
    @Override
    public String getValue(String name, boolean unscrambleOrDecode)
            throws DatabaseException {
        // Always asks for the first value.
        return getValueAt(name, unscrambleOrDecode, 1);
    }

    //======================================================================
    @Override
    public Vector getValues(String name, boolean unscrambleOrDecode) {
        // A lookup failure is swallowed, and null is returned, the same as for a name with no
        // entries.
        try {
            return asVector(store.findEntries(name));
        } catch (DatabaseException ex) {
        }
        return null;
    }

    //======================================================================
    @Override
    public void setValues(String name, Vector values) {
        // Only the first element is stored; a null or empty vector changes nothing, and store
        // errors are ignored.
        if (values != null && values.size() > 0)
            try {
                store.findValue(name, (String) values.elementAt(0));
            } catch (DatabaseException ex) {
            }
    }

    //======================================================================
    @Override
    public void setValue(String name, String value) {
        try {
            store.findValue(name, value);
        } catch (DatabaseException ex) {
        }
    }

    //======================================================================
    @Override
    public Vector findNames(String substitution, boolean wildCardAttr) {
        // A null pattern becomes "*", which lists every name.
        if (substitution == null) substitution = "*";
        String[] names = store.listNames();
        Vector result = new Vector();
        for (int i = 0; names != null && i < names.length; i++) {
            String item = names[i];
            // The third argument passes true to matchesOptionalCase for each name.
            if (WildcardMatcher.matchesOptionalCase(item, substitution, true))
                result.add(item);
        }
        return result;
    }

    //======================================================================
    @Override
    public void insertValue(String name, String value) {
        //TODO: Not yet implemented
    }

    //======================================================================
    @Override
    public void prependValue(String name, String value) {
        //TODO: Not yet implemented
    }

    //======================================================================
    @Override
    public boolean trySetValue(String name, String value) {
        // Same write as setValue, but the outcome is reported as a boolean instead of being
        // ignored.
        try {
            store.findValue(name, value);
            return true;
        } catch (DatabaseException ex) {
            return false;
        }
    }

    //======================================================================
    @Override
    public void putValue(String name, String value) {
        // Appender.putValue declares no checked exception, so a store failure is passed on
        // unchecked.
        try {
            store.findValue(name, value);
        } catch (DatabaseException ex) {
            // The original DatabaseException stays available as the cause.
            throw new WrappedDriverException(ex);
        }
    }

    //======================================================================
    @Override
    public void appendValue(String name, String value)
            throws DatabaseException {
        throw new DatabaseException("rsb:item", "appendAttr operation is not supported by " + this.tempName);
    }

    //======================================================================
    @Override
    public String getAttribute(String name) {
        return null; //TODO: not implemented
    }

    //======================================================================
    @Override
    public void removeAttribute(String name) throws DatabaseException {
        // Removal is expressed as storing a null value for the name.
        store.findValue(name, null);
    }

    //======================================================================
    @Override
    public HashMap getAttributes() {
        return new HashMap(); //TODO: not implemented
    }

    private static Vector asVector(Vector source) {
        return source;
    }
}
