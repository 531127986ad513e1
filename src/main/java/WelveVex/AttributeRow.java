package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One row of a result or metadata table as an item's attributes: the row's values, and the map
 * from each column name to the index of its value in the row. The row is read and written in
 * place, so a value set in the row after the item was made is what the item reads. An Appender
 * built over it (Appender(String, AttributeRow)) has an attribute for each column.
 */
public class AttributeRow {

	private final boolean multiValued;
	private final Map columnIndex;
	private final List values;
	private final Hashtable namespaces;

	/**
	 * @param multiValued whether the item made of the row adds a value when a name that has one
	 *            is set again (as Appender's flag).
	 * @param columnIndex the column names, each mapped to the Integer index of its value; null
	 *            for a row with no columns yet.
	 * @param values the row; a value past its end reads as null.
	 * @param namespaces the prefixes and URIs of the namespaces the column names use, or null.
	 */
	public AttributeRow(boolean multiValued, Map columnIndex, List values, Hashtable namespaces) {
		this.multiValued = multiValued;
		this.columnIndex = columnIndex;
		this.values = values;
		this.namespaces = namespaces;
	}

	public boolean isMultiValued() {
		return multiValued;
	}

	public Hashtable getNamespaces() {
		return namespaces;
	}

	/**
	 * The column names in the order of their indexes.
	 */
	public List<String> getNames() {
		List<String> names = new ArrayList<String>();
		if (columnIndex == null) {
			return names;
		}
		List<Integer> order = new ArrayList<Integer>();
		for (Object o : columnIndex.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			int index = ((Number) e.getValue()).intValue();
			int at = 0;
			while (at < order.size() && order.get(at) <= index) {
				at++;
			}
			order.add(at, index);
			names.add(at, String.valueOf(e.getKey()));
		}
		return names;
	}

	/**
	 * The index of the column's value, or -1 when the row has no such column.
	 */
	public int indexOf(String name) {
		Object index = columnIndex == null ? null : columnIndex.get(name);
		return index == null ? -1 : ((Number) index).intValue();
	}

	/**
	 * The value at the index as text, or null when it is null or past the end of the row.
	 */
	public String getText(int index) {
		if (values == null || index < 0 || index >= values.size()) {
			return null;
		}
		Object value = values.get(index);
		return value == null ? null : value.toString();
	}

	/**
	 * Sets the value at the index, growing the row with nulls when it is shorter.
	 */
	public void setText(int index, String value) {
		while (values.size() <= index) {
			values.add(null);
		}
		values.set(index, value);
	}
}
