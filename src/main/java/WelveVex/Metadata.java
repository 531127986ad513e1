package WelveVex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An item of the feeds and operations: the Appender of the script engine under the name the
 * feed writers, the operations and the connections use for it, with the forms of its readers and
 * writers that they call. Several of them are other names for the same work: clearing the values
 * that match a pattern (clearValues, addName, append), reading a value (findValue, findItem,
 * getStringValue) or listing names (findProperties, findReferences, getPropertyNames).
 */
public class Metadata extends Appender {

    private String defaultPrefix;
    private boolean enabled;
    private ColumnSet columns;

    public Metadata() {
        super();
    }

    public Metadata(String name) {
        super(name);
    }

    /**
     * An item for one row of a column set.
     */
    public Metadata(String name, ColumnSet columns) {
        super(name);
        this.columns = columns;
    }

    // ---------------------------------------------------------------- copies

    /**
     * A copy of the item's attributes, namespaces and state. Nested items are not copied: the
     * copy is what a reader gets of the record.
     */
    public static Metadata copyStrict(Metadata source, boolean deep) {
        Metadata result = copyPlain(source, deep);
        result.setFlag(source.isFlag());
        result.setPending(source.isPending());
        result.defaultPrefix = source.defaultPrefix;
        result.enabled = source.enabled;
        result.columns = source.columns;
        return result;
    }

    /**
     * A copy of the item's attributes and namespaces.
     */
    public static Metadata copyPlain(Metadata source, boolean deep) {
        Metadata result = new Metadata(source.getName());
        result.copyFrom(source, false);
        return result;
    }

    /**
     * A new item of the same name with the attributes whose names match the pattern; with
     * namespaces the namespaces are carried too.
     */
    public Metadata select(String pattern, boolean namespaces) {
        Metadata result = new Metadata(getName());
        for (Object name : getNames(pattern, false)) {
            result.setValues((String) name, getValues((String) name, true));
        }
        if (namespaces) {
            Map<?, ?> uris = getNamespaces();
            for (Map.Entry<?, ?> uri : uris.entrySet()) {
                result.addNamespace((String) uri.getKey(), (String) uri.getValue());
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- reading

    public String findValue(String key, boolean required) {
        return findString(key, required);
    }

    public String findItem(String key, boolean required) {
        return findString(key, required);
    }

    public String getStringValue(String key) {
        return getValue(key);
    }

    public String getProperty(String key) {
        return getValue(key);
    }

    /**
     * The index-th value (from 1) of the name; an index below 1 is an error.
     */
    public String getValueAt(String key, boolean decode, int index) throws DatabaseException {
        if (index <= 0) {
            throw new DatabaseException("rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
        }
        return getValueAt(key, index);
    }

    public int countValues(String key, boolean decode) throws DatabaseException {
        return getCount(key);
    }

    public HashMap getAttributes() {
        return getMap();
    }

    // ---------------------------------------------------------------- names

    public Vector findNames(String pattern, boolean indexed) {
        return getNames(pattern == null ? "*" : pattern, indexed);
    }

    public Vector findProperties(String pattern) {
        return getNames(pattern == null ? "*" : pattern, false);
    }

    public Vector getPropertyNames(String pattern, boolean indexed) {
        return getNames(pattern == null ? "*" : pattern, indexed);
    }

    public Vector getColumnNames(String pattern) {
        return getNames(pattern == null ? "*" : pattern, false);
    }

    public List findReferences(String pattern) {
        return findProperties(pattern);
    }

    public int countReferences(String pattern) {
        return findReferences(pattern).size();
    }

    // ---------------------------------------------------------------- writing

    public void setHeader(String key, String value) {
        setValue(key, value);
    }

    public void putValues(String key, Vector values) {
        setValues(key, values);
    }

    /**
     * Sets the value of the name; null removes it.
     */
    public void replaceValue(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            setValue(key, value);
        }
    }

    /**
     * Sets the value, telling whether it could be set instead of failing.
     */
    public boolean trySetValue(String key, String value) {
        setValue(key, value);
        return true;
    }

    /**
     * Adds a value after the ones the name has.
     */
    public void appendValue(String key, String value) throws DatabaseException {
        addValue(key, value);
    }

    /**
     * Adds a value before the ones the name has.
     */
    public void prependValue(String key, String value) {
        Vector values = getValues(key, true);
        values.insertElementAt(value, 0);
        setValues(key, values);
    }

    public void insertValue(String key, String value) {
        prependValue(key, value);
    }

    public void removeAttribute(String key) throws DatabaseException {
        remove(key);
    }

    /**
     * Drops the values whose names match the pattern, so the item can take the next record.
     */
    public void clearValues(String pattern) {
        removeAll(pattern);
    }

    public void addName(String pattern) {
        removeAll(pattern);
    }

    public void append(String pattern) {
        removeAll(pattern);
    }

    /**
     * Writes the attributes of the other item into this one; with replace they take the place of
     * the values of the same names.
     */
    public void write(Metadata other, boolean replace) {
        copyFrom(other, replace);
    }

    /**
     * Merges the other item into this one: with replace its values take the place of this item's
     * values of the same names, else only the names this item lacks are added.
     */
    public void merge(Metadata other, boolean replace) {
        if (replace) {
            copyFrom(other, true);
        } else {
            merge(other);
        }
    }

    // ---------------------------------------------------------------- state

    /**
     * The prefix of the namespace that the item's unprefixed names belong to.
     */
    public void setDefaultPrefix(String prefix) {
        this.defaultPrefix = prefix;
    }

    public String getDefaultPrefix() {
        return defaultPrefix;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ColumnSet getColumnSet() {
        return columns;
    }
}
