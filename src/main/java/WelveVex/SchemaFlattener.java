/*
 * Turns a tree of schema nodes into a flat, renumbered list of columns. Subclasses supply the
 * roots through countRoots and getNode, and extractNodes flattens each root depth-first. It
 * descends into struct nodes when FlattenObjects is on and into array nodes when flattenArrays
 * holds a map, and emits one column per remaining node, named by the path of node values joined
 * with the separator. applyProperty sets the shared options that drive this, so properties must be
 * applied before extraction.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class SchemaFlattener {
	/**
	 * Property names are matched with isSameName, and unrecognised names are ignored without
	 * error.
	 */
	public void applyProperty(String name, String value) throws DatabaseException {
		if (StringUtils2.isSameName("PeriodsSeparator", name)) {
			options.separator = StringUtils2.orDefault(value, ".");
		}
		else if (StringUtils2.isSameName("FlattenObjects", name)) {
			options.flattenObjects = StringUtils2.parseBoolean(value, false);
		}
		else if (StringUtils2.isSameName("FlattenArrays", name)) {
			options.flattenArrays = parseFlattenArrays(value);
		}
		else if (StringUtils2.isSameName("FullNameSyntax", name)) {
			// The default here is "Period" while Options starts with "PERIOD"; buildPath only
			// tests for JSONPATH case-insensitively, so both give plain joining.
			options.nameSyntax = StringUtils2.orDefault(value, "Period");
		}
	}

	protected abstract int countRoots(TableReference table);

	protected abstract Node getNode(TableReference table, int index);

	public ColumnInfo2[] getNodes() {
		// Passes a null table, so subclasses' countRoots and getNode must accept null.
		return extractNodes(null);
	}

	public ColumnInfo2[] extractNodes(TableReference table) {
		int length = countRoots(table);

		List<ColumnInfo2> col = new ArrayList<ColumnInfo2>();
		for (int index = 0; index < length; index++) {
			addAllRows(col, extractNode(table, index));
		}

		// перенумерация столбцов
		//
		for (int i = 0; i < col.size(); i++) {
			col.set(i, new ColumnInfo2(i, col.get(i)));
		}

		return col.toArray(new ColumnInfo2[col.size()]);
	}

	private ColumnInfo2[] extractNode(TableReference table, int index) {
		Node field = getNode(table, index);
		return flattenNode(new Object[0], field);
	}

	private ColumnInfo2[] flattenNode(Object[] key, Node field) {
		List<ColumnInfo2> col = new ArrayList<ColumnInfo2>();
		// Each level's key appends the node's own value, so a leaf's path runs from the root's
		// value down to its own.
		Object[] newKey = appendItem(key, field.getValue());

		if (options.flattenObjects && field.isStruct()) {
			int length = field.childCount();
			for (int index = 0; index < length; index++) {
				addAllRows(col, flattenNode(newKey, field.getChild(index)));
			}
		}
		else if (options.flattenArrays != null && field.isArray()) {
			// Arrays are descended only when flattenArrays is non-null, even if it is an empty
			// map.
			int length = resolveArrayLength(newKey, field);
			for (int index = 0; index < length; index++) {
				addAllRows(col, flattenNode(newKey, field.getChild(index)));
			}
		}
		else {
			ColumnInfo2 info = field.getInfo();
			col.add(new ColumnInfo2(-1, info.getCatalogName(), info.getSchemaName(), info.getTableName(), buildPath(newKey),
				info.getDataType(), info.getTypeName(), info.getColumnSize(), info.getPrecision(), info.getScale(),
				info.getNullable(), info.getAutoIncrement(), info.getReadOnly(), info.getPrimaryKey(), info.getUnique(),
				info.getDescription(), info.getDefaultValue(), info.getSourceColumn(), info.getSourceType(),
				HeaderListUtil.toPairList(info)));
		}

		return col.toArray(new ColumnInfo2[col.size()]);
	}

	private int resolveArrayLength(Object[] key, Node field) {
		// Keys are lowercased both here and in parseFlattenArrays, so lookups ignore case. With
		// the map {items=3} and path "Items", the length is 3 whatever the child count. A missing
		// key or a stored -1 falls back to childCount, and a negative result becomes 0.
		String args = buildPath(key).toLowerCase();
		int length = -1;
		if (options.flattenArrays != null && options.flattenArrays.containsKey(args)) {
			length = options.flattenArrays.get(args);
		}
		if (length == -1) {
			length = field.childCount();
		}
		if (length < 0) {
			length = 0;
		}
		return length;
	}

	private String buildPath(Object[] arr) {
		String syntax = options.nameSyntax;
		if (syntax != null && syntax.equalsIgnoreCase("JSONPATH")) {
			return joinPathWithIndices(arr, options.separator);
		}
		return joinPath(arr, options.separator);
	}

	// разбор значения свойства FlattenArrays
	//
	public static Hashtable<String, Integer> parseFlattenArrays(String input) throws DatabaseException {
		// Returns an empty map for blank input, and null when parseIntOr gives -1 or parseBoolean
		// gives false. Otherwise it parses comma-separated name=count pairs into a map with
		// lowercased names.
		Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
		if (StringUtils2.isNullOrBlank(input)) {
			return ht;
		}

		try {
			int len = StringUtils2.parseIntOr(input, -1);
			if (len == -1) {
				return null;
			}
		}
		catch (Exception e) {
			// не число
		}

		try {
			boolean flag = StringUtils2.parseBoolean(input, false);
			if (!flag) {
				return null;
			}
		}
		catch (Exception e) {
			// не логическое значение
		}

		String[] parts = StringUtils2.splitOn(input, ",");
		if (parts.length == 0) {
			throw Messages3.create("FlattenSchemaBuilder", "The value of the Flatten Array connection property is invalid", new Object[0]);
		}

		for (String part : parts) {
			// "a=b=c" and "a" are rejected, and so is "a=", because split drops the trailing empty
			// piece and leaves one element.
			String[] kvp = part.split("=");
			if (kvp.length != 2) {
				throw Messages3.create("FlattenSchemaBuilder", "The value of the Flatten Array connection property is invalid", new Object[0]);
			}

			String key = kvp[0].trim().toLowerCase();
			String val = kvp[1].trim();

			try {
				int len = StringUtils2.parseIntOr(val, 0);
				ht.put(key, len);
			}
			catch (Exception e) {
				throw Messages3.create("FlattenSchemaBuilder", "The value of the Flatten Array connection property is invalid", new Object[0]);
			}
		}

		return ht;
	}

	private static void addAllRows(List<ColumnInfo2> col, ColumnInfo2[] items) {
		for (ColumnInfo2 item : items) {
			col.add(item);
		}
	}

	private static Object[] appendItem(Object[] arr, Object item) {
		Object[] next = new Object[arr.length + 1];
		System.arraycopy(arr, 0, next, 0, arr.length);
		next[next.length - 1] = item;
		return next;
	}

	/**
	 * Integer items are written as [n] but still follow the separator, so the values "a", 2 and
	 * "b" with "." give "a.[2].b".
	 */
	private static String joinPathWithIndices(Object[] arr, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Object item : arr) {
			if (sb.length() > 0) {
				sb.append(separator);
			}

			if (item instanceof Integer) {
				// индекс элемента массива
				//
				sb.append("[").append(item).append("]");
			}
			else {
				sb.append(item);
			}
		}

		return sb.toString();
	}

	/**
	 * Same join with Integers written as plain text, so "a", 2 and "b" give "a.2.b".
	 */
	private static String joinPath(Object[] arr, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Object item : arr) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(item);
		}

		return sb.toString();
	}

	/**
	 * Shared by every flatten call; applyProperty updates it in place.
	 */
	private Options options = new Options();

	class Options {
		public String nameSyntax = "PERIOD";
		public String separator = ".";
		public boolean flattenObjects = false;
		/**
		 * null keeps arrays as single columns, and a map gives counts per lowercased path.
		 */
		public Hashtable<String, Integer> flattenArrays = null;

		public Options() {}
	}
}
