/*
 * Infers a type per column from sample values: the first value for a column creates its
 * ValueTypeDetector, unless setColumnType made one first, and later values go to that same
 * detector. Unknown columns report "unknown" and size -1.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;

public class TypeRegistry {
	static public final String STRING_TYPE = "string";
	static public final String BOOLEAN_TYPE = "boolean";
	static public final String INTEGER_TYPE = "integer";
	static public final String LONG_TYPE = "long";
	static public final String DOUBLE_TYPE = "double";
	static public final String TIME_TYPE = "time";
	static public final String DECIMAL_TYPE = "decimal";
	static public final String DATE_TYPE = "date";
	static public final String DATETIME_TYPE = "datetime";
	static public final String CURRENCY_TYPE = "currency";
	static public final String UNKNOWN_TYPE = "unknown";

	private Hashtable<String, ValueTypeDetector> columnTypes = new Hashtable<String, ValueTypeDetector>();
	/**
	 * Lists columns in the order resolveColumnType first saw them; setColumnType does not add to
	 * it.
	 */
	private ArrayList<String> columnOrder = new ArrayList<String>();
	private TypeConversionOptions context;

	public TypeRegistry() {
		this(new TypeConversionOptions());
	}

	public TypeRegistry(TypeConversionOptions context) {
		this.context = context;
	}

	/**
	 * Both getters return the live collections, so changes through them alter this registry.
	 */
	public Hashtable<String, ValueTypeDetector> getColumnTypes() {
		return columnTypes;
	}

	public ArrayList<String> getColumnOrder() {
		return columnOrder;
	}

	public boolean hasColumn(String name) {
		return columnTypes.containsKey(name);
	}

	public String getColumnTypeName(String name) {
		if (columnTypes.containsKey(name))
			return columnTypes.get(name).getTypeName();
		else
			return UNKNOWN_TYPE;
	}

	public int getColumnSize(String name) {
		if (columnTypes.containsKey(name))
			return columnTypes.get(name).getLength();
		else
			return -1;
	}

	/**
	 * A null column throws NullPointerException, since Hashtable refuses null keys.
	 */
	public String resolveColumnType(String column, String value) {
		if (columnTypes.containsKey(column))
			return columnTypes.get(column).detect(value);
		else {
			// Each new detector gets the shared options; the column is recorded in both
			// collections.
			ValueTypeDetector td = new ValueTypeDetector(column, context);
			String type = td.detect(value);

			columnTypes.put(column, td);
			columnOrder.add(column);

			return type;
		}
	}

	/**
	 * An unseen column gets a detector without the options and is not added to columnOrder, so it
	 * is missing from getColumnOrder while hasColumn reports it.
	 */
	public void setColumnType(String column, String type) {
		if (columnTypes.containsKey(column))
			columnTypes.get(column).setTypeName(type);
		else {
			ValueTypeDetector td = new ValueTypeDetector(column);
			td.setTypeName(type);
			columnTypes.put(column, td);
		}
	}
}
