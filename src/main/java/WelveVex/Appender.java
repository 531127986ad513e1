package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An item of the script engine: an ordered list of attributes, each a name and a value, with the
 * namespaces its prefixed names use and the items nested in it. One name may hold several values;
 * "name#n" addresses the n-th of them (from 1) and "name#" a new one at the end. Names are
 * compared without regard to case, and a name pattern may use '*' for any run of characters
 * ("*" is every attribute, "rss:*" every attribute with the prefix rss).
 *
 * The readers that take a boolean "decode" flag return the values as stored: an item keeps its
 * values in plain text, so there is nothing to unscramble or decode, and an absent attribute gives
 * null either way.
 */
public class Appender {

	/**
	 * The name and value of one attribute. An attribute of an item made over a row holds the
	 * row's column instead of a value of its own, and reads and writes the row in place.
	 */
	private static final class Entry {
		String name;
		String value;
		AttributeRow row;
		int column;

		Entry(String name, String value) {
			this.name = name;
			this.value = value;
		}

		String get() {
			return row == null ? value : row.getText(column);
		}

		void set(String value) {
			if (row == null) {
				this.value = value;
			} else {
				row.setText(column, value);
			}
		}
	}

	/** The name of the item; the script engine sets it when it binds the item to a variable. */
	public String name = "";
	private ArrayList<Entry> entries = new ArrayList<Entry>();
	private Hashtable<String, String> namespaces = new Hashtable<String, String>();
	private Vector<Appender> children = new Vector<Appender>();
	private boolean multiValued;
	private boolean pending;
	private StringBuilder text = new StringBuilder();
	private Vector<Appender> links = new Vector<Appender>();
	private Vector ignoredPrefixes = new Vector();

	public Appender() {
	}

	public Appender(String name) {
		this.name = name == null ? "" : name;
	}

	/**
	 * @param multiValued whether setValue on a name that has values adds one more value.
	 * @param pending the initial pending state.
	 */
	public Appender(String name, boolean multiValued, boolean pending) {
		this(name);
		this.multiValued = multiValued;
		this.pending = pending;
	}

	/**
	 * An item over one row of a table: an attribute for each of the row's columns, in column
	 * order, that reads and writes the row in place.
	 */
	public Appender(String name, AttributeRow row) {
		this(name, row.isMultiValued(), false);
		for (String column : row.getNames()) {
			Entry e = new Entry(column, null);
			e.row = row;
			e.column = row.indexOf(column);
			entries.add(e);
		}
		if (row.getNamespaces() != null) {
			namespaces.putAll(row.getNamespaces());
		}
	}

	// ---------------------------------------------------------------- copies

	/**
	 * A copy of the attributes and namespaces; with deep the nested items are copied too, else
	 * they are shared.
	 */
	public static Appender copy(Appender source, boolean deep) {
		Appender result = new Appender(source.name, source.multiValued, source.pending);
		for (Entry e : source.entries) {
			result.entries.add(new Entry(e.name, e.get()));
		}
		result.namespaces.putAll(source.namespaces);
		for (Appender child : source.children) {
			result.children.add(deep ? copy(child, true) : child);
		}
		return result;
	}

	public static Appender copyOf(Appender source, boolean deep) {
		return copy(source, deep);
	}

	// ---------------------------------------------------------------- names

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	private static String baseName(String key) {
		int p = key.lastIndexOf('#');
		return p >= 0 && isIndex(key, p + 1) ? key.substring(0, p) : key;
	}

	private static boolean isIndex(String key, int from) {
		for (int i = from; i < key.length(); i++) {
			if (!Character.isDigit(key.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The value index a key names: n for "name#n", 0 for "name#" (a new value) and -1 for a plain
	 * name.
	 */
	private static int indexOfKey(String key) {
		int p = key.lastIndexOf('#');
		if (p < 0 || !isIndex(key, p + 1)) {
			return -1;
		}
		return p + 1 == key.length() ? 0 : Integer.parseInt(key.substring(p + 1));
	}

	private static boolean matches(String pattern, String name) {
		if (pattern == null || pattern.length() == 0 || pattern.equals("*")) {
			return true;
		}
		return glob(pattern.toLowerCase(), 0, name.toLowerCase(), 0);
	}

	private static boolean glob(String p, int pi, String s, int si) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			if (c == '*') {
				for (int k = si; k <= s.length(); k++) {
					if (glob(p, pi + 1, s, k)) {
						return true;
					}
				}
				return false;
			}
			if (si >= s.length() || c != s.charAt(si)) {
				return false;
			}
			pi++;
			si++;
		}
		return si == s.length();
	}

	/**
	 * The entries named name (without index suffix), in order.
	 */
	private ArrayList<Entry> named(String name) {
		ArrayList<Entry> result = new ArrayList<Entry>();
		for (Entry e : entries) {
			if (e.name.equalsIgnoreCase(name)) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * The attribute a key names, looked for in this item and then in the linked items.
	 */
	private Entry find(String key) {
		ArrayList<Entry> list = named(baseName(key));
		int index = indexOfKey(key);
		Entry e;
		if (index <= 0) {
			e = list.isEmpty() ? null : list.get(0);
		} else {
			e = index <= list.size() ? list.get(index - 1) : null;
		}
		for (int i = 0; e == null && i < links.size(); i++) {
			e = links.get(i).find(key);
		}
		return e;
	}

	private boolean isIgnored(String key) {
		int p = key.indexOf(':');
		if (p < 0) {
			return false;
		}
		String prefix = key.substring(0, p);
		for (Object o : ignoredPrefixes) {
			if (prefix.equalsIgnoreCase(String.valueOf(o))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- reading

	/**
	 * The value of the attribute (the first one when the name has several), or null.
	 */
	public String getValue(String key) {
		Entry e = find(key);
		return e == null ? null : e.get();
	}

	/**
	 * The value, or null (see the class comment for the decode flag).
	 */
	public String getValue(String key, boolean decode) throws DatabaseException {
		return getValue(key);
	}

	public String getRaw(String key) {
		return getValue(key);
	}

	public String getParam(String key) {
		return getValue(key);
	}

	public String getAttribute(String key) {
		return getValue(key);
	}

	public String getPropertyValue(String key) {
		return getValue(key);
	}

	public String getHeader(String key) {
		return getValue(key);
	}

	public String resolve(String key) {
		return getValue(key);
	}

	public String getValue(String key, String defaultValue) {
		String value = getValue(key);
		return value == null ? defaultValue : value;
	}

	public String getAttribute(String key, boolean decode) throws DatabaseException {
		return getValue(key);
	}

	public String getParamValue(String key, boolean decode) throws DatabaseException {
		return getValue(key);
	}

	public String getString(String key) {
		return getValue(key);
	}

	public String getString(String key, boolean decode) throws DatabaseException {
		return getValue(key);
	}

	public String getFirstValue(String key, boolean decode) throws DatabaseException {
		return getValue(key);
	}

	public String findString(String key, boolean decode) {
		return getValue(key);
	}

	public String resolveString(String key, boolean decode) throws DatabaseException {
		return getValue(key);
	}

	/**
	 * The index-th value (from 1) of the name, or null.
	 */
	public String resolveStringAt(String key, boolean decode, int index) throws DatabaseException {
		return getValueAt(key, index);
	}

	/**
	 * The index-th value (from 1) of the name, or null.
	 */
	public String getValueAt(String key, int index) {
		ArrayList<Entry> list = named(baseName(key));
		return index >= 1 && index <= list.size() ? list.get(index - 1).get() : null;
	}

	public String getIndexedParam(String key, int index) {
		return getValueAt(key, index);
	}

	public int getCount(String key) {
		return named(baseName(key)).size();
	}

	public int countOf(String key) {
		return getCount(key);
	}

	public int getValueCount(String key) {
		return getCount(key);
	}

	public int getParamCount(String key) {
		return getCount(key);
	}

	public int getAttributeCount(String key) {
		return getCount(key);
	}

	public boolean hasProperty(String key, String value) {
		for (Entry e : named(baseName(key))) {
			if (value == null || value.equals(e.get())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The position of the first attribute with the name, or -1.
	 */
	public int getIndex(String key) {
		String n = baseName(key);
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).name.equalsIgnoreCase(n)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(String key, boolean decode) throws DatabaseException {
		return getIndex(key);
	}

	/**
	 * The values of all attributes whose names match the pattern, in order.
	 */
	public Vector getValues(String pattern, boolean decode) {
		Vector result = new Vector();
		for (Entry e : entries) {
			if (matches(pattern, e.name)) {
				result.add(e.get());
			}
		}
		return result;
	}

	public Vector getAll(String pattern, boolean decode) {
		return getValues(pattern, decode);
	}

	public Vector getAttributes(String pattern, boolean decode) {
		return getValues(pattern, decode);
	}

	public Vector getParamsMatching(String pattern) {
		return getValues(pattern, true);
	}

	public Vector getVector(String pattern) {
		return getValues(pattern, true);
	}

	/**
	 * The values of all attributes, in order.
	 */
	public Vector getVector() {
		return getValues("*", true);
	}

	/**
	 * The distinct names that match the pattern, in their first order. Attributes whose own name
	 * holds a '*' (wildcard attributes) are listed only with wildcardAttributes.
	 */
	public Vector getNames(String pattern, boolean wildcardAttributes) {
		Vector result = new Vector();
		HashMap<String, Boolean> seen = new HashMap<String, Boolean>();
		for (Entry e : entries) {
			if (!matches(pattern, e.name) || (!wildcardAttributes && e.name.indexOf('*') >= 0)) {
				continue;
			}
			if (seen.put(e.name.toLowerCase(), Boolean.TRUE) == null) {
				result.add(e.name);
			}
		}
		return result;
	}

	public Vector getAttributeNames(String pattern, boolean wildcardAttributes) {
		return getNames(pattern, wildcardAttributes);
	}

	public Vector getColumnNames(String pattern, boolean wildcardAttributes) {
		return getNames(pattern, wildcardAttributes);
	}

	public Vector getElementNames(String pattern, boolean wildcardAttributes) {
		return getNames(pattern, wildcardAttributes);
	}

	public Vector getFieldNames(String pattern, boolean wildcardAttributes) {
		return getNames(pattern, wildcardAttributes);
	}

	public Vector getNames(String pattern) {
		return getNames(pattern, false);
	}

	public Vector findNames(String pattern) {
		return getNames(pattern, false);
	}

	/**
	 * The distinct names of all attributes.
	 */
	public String[] getNames() {
		Vector names = getNames("*", false);
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * The distinct names under the given prefix path: for "a" the names "a:x" and "a:y" give "x"
	 * and "y".
	 */
	public String[] getChildren(String query) {
		Vector result = new Vector();
		String prefix = query == null || query.length() == 0 ? "" : query + ":";
		for (Object n : getNames(prefix + "*", false)) {
			String rest = ((String) n).substring(prefix.length());
			int p = rest.indexOf(':');
			String child = p >= 0 ? rest.substring(0, p) : rest;
			if (!result.contains(child)) {
				result.add(child);
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	public String getNameAt(int position) {
		return entries.get(position).name;
	}

	/**
	 * Which value of its name (from 1) the attribute at the position is.
	 */
	public int getIndexAt(int position) {
		String n = entries.get(position).name;
		int index = 0;
		for (int i = 0; i <= position; i++) {
			if (entries.get(i).name.equalsIgnoreCase(n)) {
				index++;
			}
		}
		return index;
	}

	/**
	 * The value at the position; with isHexEncode 1 as the hexadecimal form of its UTF-8 bytes.
	 */
	public String getValueIndex(int position, int isHexEncode) {
		String value = entries.get(position).get();
		if (isHexEncode != 1 || value == null) {
			return value;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : value.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		}
		return hex.toString();
	}

	public ArrayList getEntries() {
		ArrayList result = new ArrayList();
		for (Entry e : entries) {
			result.add(new String[] { e.name, e.get() });
		}
		return result;
	}

	/**
	 * The first value of each name.
	 */
	public HashMap getMap() {
		HashMap result = new HashMap();
		for (Entry e : entries) {
			if (!result.containsKey(e.name)) {
				result.put(e.name, e.get());
			}
		}
		return result;
	}

	public boolean isFlag() {
		return multiValued;
	}

	public boolean isPending() {
		return pending;
	}

	// ---------------------------------------------------------------- writing

	/**
	 * Sets the value: "name#n" replaces the n-th value (adding it when it is the next one),
	 * "name#" adds a value, and a plain name replaces all its values by this one, unless the item
	 * is multi-valued and the name already has values, when it adds one.
	 */
	public void setValue(String key, String value) {
		String n = baseName(key);
		if (isIgnored(n)) {
			return;
		}
		int index = indexOfKey(key);
		if (index == 0 || (index < 0 && multiValued && getCount(n) > 0)) {
			entries.add(new Entry(n, value));
			return;
		}
		if (index > 0) {
			ArrayList<Entry> list = named(n);
			if (index <= list.size()) {
				list.get(index - 1).set(value);
			} else {
				entries.add(new Entry(n, value));
			}
			return;
		}
		ArrayList<Entry> list = named(n);
		if (list.isEmpty()) {
			entries.add(new Entry(n, value));
			return;
		}
		list.get(0).set(value);
		for (int i = 1; i < list.size(); i++) {
			entries.remove(list.get(i));
		}
	}

	public void setRaw(String key, String value) {
		setValue(key, value);
	}

	public void put(String key, String value) {
		setValue(key, value);
	}

	public void putValue(String key, String value) {
		setValue(key, value);
	}

	public void set(String key, String value) {
		setValue(key, value);
	}

	public void setField(String key, String value) {
		setValue(key, value);
	}

	public void setEntry(String key, String value) {
		setValue(key, value);
	}

	public void setHeader(String key, String value) {
		setValue(key, value);
	}

	public void setAttribute(String key, String value) throws DatabaseException {
		setValue(key, value);
	}

	public void setProperty(String key, String value) {
		setValue(key, value);
	}

	public void putProperty(String key, String value) throws DatabaseException {
		setValue(key, value);
	}

	/**
	 * Sets the value only when the name has none.
	 */
	public void setDefault(String key, String value) {
		if (getValue(key) == null) {
			setValue(key, value);
		}
	}

	public void setValueAt(String key, String value, int index) {
		setValue(baseName(key) + "#" + index, value);
	}

	/**
	 * Adds a value after the ones the name has.
	 */
	public void addValue(String key, String value) {
		if (!isIgnored(baseName(key))) {
			entries.add(new Entry(baseName(key), value));
		}
	}

	public void addAttribute(String key, String value) {
		addValue(key, value);
	}

	public void addField(String key, String value) {
		addValue(key, value);
	}

	public void addProperty(String key, String value) throws DatabaseException {
		addValue(key, value);
	}

	/**
	 * Replaces the values of the name by the given ones, in order; null removes the name.
	 */
	public void setValues(String key, Vector values) {
		remove(key);
		if (values != null) {
			for (Object v : values) {
				entries.add(new Entry(baseName(key), v == null ? null : v.toString()));
			}
		}
	}

	public void setList(String key, Vector values) {
		setValues(key, values);
	}

	/**
	 * Gives the attribute at the position a new name.
	 */
	public void setNameAt(int position, String name) {
		entries.get(position).name = baseName(name);
	}

	/**
	 * Sets the value of the attribute at the position; with isHexEncode 1 the given text is the
	 * hexadecimal form of the value's UTF-8 bytes.
	 */
	public void setValueAtIndex(int position, String value, int isHexEncode) {
		if (isHexEncode == 1 && value != null) {
			byte[] bytes = new byte[value.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
			}
			value = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
		}
		entries.get(position).set(value);
	}

	/**
	 * Sets the values of the attributes in order, one for each attribute.
	 */
	public void setVector(Vector values) {
		for (int i = 0; i < values.size() && i < entries.size(); i++) {
			Object v = values.get(i);
			entries.get(i).set(v == null ? null : v.toString());
		}
	}

	/**
	 * Replaces all attributes by the map's names and values.
	 */
	public void setMap(HashMap map) {
		entries.clear();
		for (Object k : map.keySet()) {
			Object v = map.get(k);
			entries.add(new Entry(String.valueOf(k), v == null ? null : v.toString()));
		}
	}

	public void setEntries(ArrayList list) {
		entries.clear();
		for (Object o : list) {
			String[] pair = (String[]) o;
			entries.add(new Entry(pair[0], pair[1]));
		}
	}

	public void setFlag(boolean multiValued) {
		this.multiValued = multiValued;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * Removes the attribute: "name#n" its n-th value, a plain name all of its values.
	 */
	public void remove(String key) {
		int index = indexOfKey(key);
		ArrayList<Entry> list = named(baseName(key));
		if (index > 0) {
			if (index <= list.size()) {
				entries.remove(list.get(index - 1));
			}
		} else {
			entries.removeAll(list);
		}
	}

	public void removeProperty(String key) throws DatabaseException {
		remove(key);
	}

	/**
	 * Removes every attribute whose name matches the pattern.
	 */
	public void removeAll(String pattern) {
		ArrayList<Entry> drop = new ArrayList<Entry>();
		for (Entry e : entries) {
			if (matches(pattern, e.name)) {
				drop.add(e);
			}
		}
		entries.removeAll(drop);
	}

	public void setSelection(String pattern) {
		removeAll(pattern);
	}

	public void setWildcard(String pattern) {
		removeAll(pattern);
	}

	/**
	 * Attributes whose prefix (the part of the name before ':') is in the list are not stored.
	 */
	public void setIgnorePrefixes(Vector prefixes) {
		this.ignoredPrefixes = prefixes == null ? new Vector() : prefixes;
	}

	/**
	 * Reads of names this item lacks go on to the linked items, in the order they were linked.
	 */
	public void link(Appender other) {
		if (other != null && other != this) {
			links.add(other);
		}
	}

	/**
	 * Drops the attributes, the text and the links.
	 */
	public void reset() {
		entries.clear();
		links.clear();
		text.setLength(0);
	}

	/**
	 * Drops everything the item holds: attributes, nested items, text and links.
	 */
	public void close() {
		reset();
		children.clear();
	}

	public void setText(String value) {
		text.setLength(0);
		if (value != null) {
			text.append(value);
		}
	}

	public void appendText(String value) {
		if (value != null) {
			text.append(value);
		}
	}

	public void removeValues(String pattern) {
		removeAll(pattern);
	}

	public void clear(String pattern) {
		removeAll(pattern);
	}

	public void clear() {
		entries.clear();
		children.clear();
	}

	/**
	 * Copies the attributes of the other item into this one: with replace they take the place of
	 * this item's values of the same names, else they are added after them.
	 */
	public void copyFrom(Appender other, boolean replace) {
		if (other == null || other == this) {
			return;
		}
		if (replace) {
			for (Object n : other.getNames("*", true)) {
				remove((String) n);
			}
		}
		for (Entry e : other.entries) {
			entries.add(new Entry(e.name, e.get()));
		}
		namespaces.putAll(other.namespaces);
	}

	public void copyFrom(Appender other) {
		copyFrom(other, true);
	}

	public void putAll(Appender other) {
		copyFrom(other, true);
	}

	/**
	 * Copies the attributes of a metadata row, replacing the values of the same names.
	 */
	public void copyFrom(MetadataTable other) throws DatabaseException {
		if (other == null) {
			return;
		}
		for (String n : other.getNames()) {
			remove(n);
			for (int i = 1; ; i++) {
				String v = other.getValueAt(n, i);
				if (v == null) {
					break;
				}
				addValue(n, v);
			}
		}
	}

	/**
	 * Adds the attributes of the other item that this one does not have yet.
	 */
	public void merge(Appender other) {
		if (other == null || other == this) {
			return;
		}
		for (Object n : other.getNames("*", true)) {
			if (getCount((String) n) == 0) {
				for (Entry e : other.named((String) n)) {
					entries.add(new Entry(e.name, e.get()));
				}
			}
		}
		for (String prefix : other.namespaces.keySet()) {
			if (!namespaces.containsKey(prefix)) {
				namespaces.put(prefix, other.namespaces.get(prefix));
			}
		}
	}

	// ---------------------------------------------------------------- namespaces

	public void declareNamespace(String prefix, String uri) {
		namespaces.put(prefix == null ? "" : prefix, uri == null ? "" : uri);
	}

	public void addNamespace(String prefix, String uri) {
		declareNamespace(prefix, uri);
	}

	public String getNamespaceUri(String prefix) {
		return namespaces.get(prefix == null ? "" : prefix);
	}

	public String getNamespace(String prefix) {
		return getNamespaceUri(prefix);
	}

	public Hashtable getNamespaces() {
		return namespaces;
	}

	public HashMap getNamespaceMap() {
		return new HashMap(namespaces);
	}

	// ---------------------------------------------------------------- nested items

	public void addAppender(Appender child) {
		children.add(child);
	}

	public void append(Appender child) {
		children.add(child);
	}

	/**
	 * Adds a nested item, or with merge merges it into the nested item of the same name.
	 */
	public void appendItem(Appender child, boolean merge) {
		if (merge) {
			for (Appender c : children) {
				if (c.name.equalsIgnoreCase(child.name)) {
					c.merge(child);
					return;
				}
			}
		}
		children.add(child);
	}

	public void setChild(Appender child, boolean merge) throws DatabaseException {
		appendItem(child, merge);
	}

	public void addNested(Appender child, boolean deep) {
		children.add(deep ? copy(child, true) : child);
	}

	/**
	 * The nested item of the name, looked for in the nested items' own nested items too with
	 * recurse; null when there is none.
	 */
	public Appender getChild(String name, boolean recurse) throws DatabaseException {
		for (Appender c : children) {
			if (c.name.equalsIgnoreCase(name)) {
				return c;
			}
		}
		if (recurse) {
			for (Appender c : children) {
				Appender found = c.getChild(name, true);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
