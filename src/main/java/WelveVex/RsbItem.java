/*
 * Holds attributes as a map from name to a Vector of string values. Names are parsed by
 * Utils.parseItemNameCached under the item's case-sensitivity setting into a qualified name plus
 * index and wildcard flags. setAttribute and addValue write through parsed names, while
 * appendValue, replaceValue and replaceValues use the raw key. getValues and getValue read values
 * back, falling back to prefix-qualified names. copy and mergeFrom move attributes between items
 * by handing over newly built vectors, and collectMatching gathers the names that fit a query into
 * a caller's map.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class RsbItem {
    private HashMap attributes; // maps attribute names to values. There will not be any holes in the values vector.
    private Vector prefixes = null; // prefixes tried when an unqualified name is not found directly.
    private boolean caseSensitive = false; // the case-sensitivity setting that was passed when this item was created.

    public RsbItem(boolean _caseSensitive) {
        attributes = new HashMap();
        caseSensitive = _caseSensitive;
    }

    /**
     * Each attribute gets its own new Vector holding the same string elements, so adding or
     * removing values on the copy leaves the source untouched; the prefix list is not carried
     * over.
     */
    public static RsbItem copy(RsbItem item) throws DatabaseException {
        if (item == null)
            return null;

        RsbItem clone = new RsbItem(item.isCaseSensitive());
        for (Enumeration e = Utils.keysEnumeration(item.attributes); e.hasMoreElements();) {
            String attr = (String)e.nextElement();
            Vector clonedValues = new Vector((Vector)item.attributes.get(attr));
            clone.replaceValues(attr, clonedValues);
        }
        return clone;
    }

    public void mergeFrom(RsbItem item) throws DatabaseException {
        if (item == null)
            return;
        for (Enumeration e = Utils.keysEnumeration(item.attributes); e.hasMoreElements();) {
            String attr = (String)e.nextElement();
            Vector values = new Vector((Vector)item.attributes.get(attr));
            // When both items use the same case rule, the vector replaces this item's values
            // outright. Otherwise each value is re-set as attr#1, attr#2 and so on so that this
            // item's parser handles the name, and invalid names are skipped. Example: merging
            // x=[a,b] into x=[p,q,r] gives [a,b,r].
            if (item.isCaseSensitive() == isCaseSensitive())
                replaceValues(attr, values);
            else {
                for (int i = 0; i < values.size(); i++)
                    setAttribute(attr + "#" + (i + 1), (String)values.elementAt(i), true);
            }
        }
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean _caseSensitive) throws DatabaseException {
        // Switching to case-insensitive is refused whenever attributes exist, even if the item is
        // already case-insensitive; switching to case-sensitive is always allowed.
        if (!_caseSensitive && attributes.size() > 0) {
            throw new DatabaseException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
        }
        caseSensitive = _caseSensitive;
    }

    public HashMap getAttributes() {
        // Returns the live map, so changes made through it bypass name parsing.
        return attributes;
    }

    public void setAttributes(HashMap map) {
        // The map is stored by reference and must hold Vector values, since getValues and toString
        // cast them.
        attributes = map;
    }

    public Vector getPrefixes() {
        // Created lazily; once non-null, getValues consults it for unqualified names.
        if (prefixes == null) {
            prefixes = new Vector();
        }
        return prefixes;
    }

    public void setPrefixes(Vector vector) {
        prefixes = vector;
    }

    public void collectMatching(QueryParams wantedName, HashMap selected, boolean selectIndexedAttributes) {
        // Entries go straight into the caller's map and any entries it already holds are kept;
        // each stored value is an empty string, so only the keys matter.
        HashMap foundAttrs = selected;
        for (Enumeration e = Utils.keysEnumeration(attributes); e.hasMoreElements();) {
            String full = (String)e.nextElement();
            boolean selectDS = false;
            boolean selectAttr = false;
            int p;

            String ds = "";
            String attr;

            // split "ds:attr" into its parts; a ':' that follows an '@' does not separate them
            p = full.indexOf(':');
            if (p!=-1) {
                // Example: in "a@b:c" the colon at 3 follows the '@' at 1, so the whole name is
                // the attribute; "x:y@z" still splits into x and y@z.
                int at = full.indexOf('@');
                if (at>=0 && p>at) {
                    p = -1;
                }
            }
            if (p!=-1) {
                ds = full.substring(0,p);
                attr = full.substring(p+1);
            } else {
                attr = full;
            }

            // A requested prefix is matched as a wildcard pattern against the prefix part, which
            // is empty for unqualified names. With no prefix requested, only unqualified names
            // qualify, unless feature 5 is supported and the name is "*".
            if (wantedName.prefix != null) {
                selectDS = WildcardMatcher3.matchPattern(ds,wantedName.prefix);
            }
            else {
                if (ds.equals("")) {
                    selectDS = true;
                }
                if (FeatureSupport.isFeatureSupported(5) && wantedName.name.equals("*"))
                    selectDS = true;
            }

            // A null requested name leaves selectAttr false, so that name is not selected.
            if (wantedName.name != null) {
                if (wantedName.isWildcard)
                    selectAttr = WildcardMatcher3.matchPattern(attr,wantedName.name);
                else
                    selectAttr = wantedName.name.equals(attr);
            }

            if (selectDS && selectAttr) {
                Vector values = (Vector)attributes.get(full);
                // An index of -1 expands into one key per value: three values under x give x#1,
                // x#2 and x#3.
                if (wantedName.hasIndex && wantedName.index == -1) {
                    for (int i = 0; i < values.size(); i++)
                        foundAttrs.put(full + "#" + (i+1), "");
                }
                else
                    foundAttrs.put(full, "");
            }
        }
    }

    public Vector getValues(String name) {
        Vector values = (Vector)attributes.get(name);

        // A direct lookup wins; only names without ':' fall back to the prefixes, tried in list
        // order. Example: with prefixes [a, b], "x" tries "x", then "a:x", then "b:x".
        if (values == null && prefixes != null && name.indexOf(':') == -1) {
            for (int i = 0; i < prefixes.size(); i++) {
                String prefix = (String)prefixes.elementAt(i);
                values = (Vector)attributes.get(prefix + ":" + name);
                if (values != null) { // not null means found
                    break;
                }
            }
        }

        return values;
    }

    public Object getValue(String name, int index) throws DatabaseException {
        Vector values = getValues(name);
        if (values == null)
            return null;
        // A negative index means no index was given, which is allowed only while at most one value
        // exists; the index here is zero-based, unlike the #n form. Example: for [p, q], index 1
        // gives q, index 5 gives null and index -1 throws.
        if (values.size() > 1 && index < 0)
            throw new DatabaseException("rsb:item", "More than one value is available for the attribute '" + name + "'. "+
                                                     "Please be explicit by using a name of the form attrname#1.");
        if (index < 0)
            index = 0;
        return (index < values.size()) ? values.get(index) : null;
    }

    public boolean setAttribute(String attrName, String value, boolean ignoreErrors) throws DatabaseException {
        // Each failure below either returns false or throws, depending on ignoreErrors.
        QueryParams attr = Utils.parseItemNameCached(attrName, caseSensitive);
        if (attr == null)
            if (ignoreErrors)
                return false;
            else
                throw new DatabaseException("rsb:item", "Invalid attribute name: '" + attrName + "'.");
        if (attr.isWildcard)
            if (ignoreErrors)
                return false;
            else
                throw new DatabaseException("rsb:item", "Attribute '" + attrName + "' is a meta attribute used to find the number of values available. It cannot be set.");

        String fullname = attr.qualifiedName;

        if (attr.hasIndex) { // indexed
            Vector values = (Vector)attributes.get(fullname);

            // A null value for a missing attribute returns false even when ignoreErrors is false.
            if (values == null) { // new attribute
                if (value == null)
                    return false;
                else
                    values = new Vector();
            }
            if (value != null) {
                if (attr.index == -1) { // append to values
                    values.add(value);
                }
                else { // set value at specified index, extending vector if needed
                    // The cap is checked before gaps are filled, so at most 32768 slots are ever
                    // allocated.
                    if (attr.index > 32768) {
                        if (ignoreErrors)
                            return false;
                        else
                            throw new DatabaseException("rsb:item", "An attribute cannot hold more than 32768 values.");
                    }
                    // Gaps are padded with empty strings: setting x#3 to c on [a] gives [a, "",
                    // c].
                    for (int i = values.size(); i < attr.index; i++)
                        values.insertElementAt("", values.size());
                    values.setElementAt(value, attr.index - 1);
                }

                // Stores the vector, which matters when it was created above; for an existing one
                // it puts back the same object.
                attributes.put(fullname, values);
            }
            else if (values.size() >= attr.index && attr.index > 0) { // remove value at specified index, if it exists
                values.removeElementAt(attr.index - 1);
                // The key is dropped once its last value goes, so no empty vector remains; a null
                // value with index -1 or past the end changes nothing yet still returns true.
                if (values.size() == 0)
                    attributes.remove(fullname);
            }
        }
        else { // not indexed
            // value can be null, representing a removal
            replaceValue(fullname, value);
        }
        return true;
    }

    // removes other values and creates a newly allocated vector
    public void replaceValue(String fullname, String value) {
        // A non-null value becomes a one-element vector and earlier values are discarded; a null
        // value deletes the key.
        if (value != null) {
            // create vector
            Vector values = new Vector();
            values.insertElementAt(value, 0);
            attributes.put(fullname, values);
        }
        else
            attributes.remove(fullname);
    }

    // values can be null, and caller can safely hand over the ownership of the vector
    public void replaceValues(String fullname, Vector values) {
        // copy and mergeFrom pass vectors they have just built, so the stored vector is not shared
        // with the source item.
        if (values != null) {
            attributes.put(fullname, values);
        }
        else
            attributes.remove(fullname);
    }

    public void addValue(String attrName, String value) throws DatabaseException {
        // A null value is ignored without error; indexed and wildcard names are rejected because
        // this method only appends to the end.
        if (value == null)
            return;
        QueryParams attr = Utils.parseItemNameCached(attrName, caseSensitive);
        if (attr == null)
            throw new DatabaseException("rsb:item", "Invalid attribute name: '" + attrName + "'.");
        if (attr.isWildcard || attr.hasIndex)
            throw new DatabaseException("rsb:item", "Attribute '" + attrName + "' is a meta attribute used to find the number of values available. It cannot be set.");

        String fullname = attr.qualifiedName;
        Vector values = (Vector)attributes.get(fullname);
        if (values == null)
            values = new Vector();

        values.add(value);
        attributes.put(fullname, values);
    }

    public void appendValue(String attrName, String value) {
        // The name is used as the raw map key with no parsing, so case handling and #n indexes do
        // not apply: "x#2" is stored under that literal key.
        if (value != null) {
            Vector values = (Vector)attributes.get(attrName);
            if (values == null)
                values = new Vector();

            values.add(value);
            attributes.put(attrName, values);
        }
    }

    public void removeAttributes(Vector names) throws DatabaseException {
        // Null clears everything by installing a new map, so a map obtained earlier from
        // getAttributes no longer reflects this item; otherwise the names are removed as raw keys.
        if (names == null) {
             attributes = new HashMap();
        } else {
            for (int i = 0; i < names.size(); i++) {
                attributes.remove(names.elementAt(i));
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        // Each attribute is rendered as name=v1, v2 followed by " \r\n", for example "x=a, b";
        // attributes appear in key enumeration order.
        for (Enumeration e = Utils.keysEnumeration(attributes); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            str.append(name).append("=");
            Vector values = getValues(name);
            for (int i = 0; i < values.size(); i++) {
                str.append((String)values.get(i));
                if (i != values.size() - 1)
                    str.append(", ");
            }
            str.append(" \r\n");
        }
        return str.toString();
    }
}
