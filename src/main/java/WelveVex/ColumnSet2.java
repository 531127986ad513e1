package WelveVex;

import java.lang.reflect.Method;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base of the driver's system tables (sys_catalogs, sys_tables, sys_foreignkeys and the others
 * the SystemTableFactory makes). A table lays out its fixed columns in initColumns, from 0 up to
 * columnOffset, and the customized columns of columnDefs after them; fetchColumns reads its rows
 * from the connection, narrowed by the criteria of the SELECT's WHERE clause
 * ("Name = ?", "Name LIKE ?", "Name IN (?, ...)", joined by AND), and each row is an item over a
 * Vector whose slots follow the columns.
 */
abstract class ColumnSet2 {

	/**
	 * A criterion on one column: value is the value compared with "=", name the pattern given
	 * with LIKE; either is null when the WHERE clause has no such criterion.
	 */
	public static class Resolution {
		public String value;
		public String name;

		public Resolution(String value, String name) {
			this.value = value;
			this.name = name;
		}
	}

	protected final String tableName;
	protected BoolFlags options = new BoolFlags();
	/** The fixed columns come first; the customized ones start at columnOffset. */
	protected int columnOffset;
	protected TypeInfo2[] columnDefs = new TypeInfo2[0];
	ColumnInfo2[] columns;
	/** Each column name mapped to the Integer index of its value in a row. */
	protected Map<String, Integer> columnIndex;

	protected ColumnSet2(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The naming options of the columns; set before initColumns.
	 */
	public void setOptions(BoolFlags options) {
		this.options = options != null ? options : new BoolFlags();
	}

	/**
	 * Adds the customized columns after the fixed ones the subclass laid out, and maps every
	 * column name to its index.
	 */
	public void initColumns() throws Exception {
		for (int i = 0; i < columnDefs.length; i++) {
			columnDefs[i].setConfig(options);
			columns[columnOffset + i] = columnDefs[i].createDataType(columnOffset + i, tableName);
		}
		columnIndex = new HashMap<String, Integer>();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null) {
				columnIndex.put(columns[i].getName(), Integer.valueOf(i));
			}
		}
	}

	/**
	 * The rows of the table that the query's criteria select.
	 */
	public abstract List<? extends MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception;

	// ---------------------------------------------------------------- columns

	/**
	 * The customized columns the setting holds: TypeInfo2 definitions, or a text of
	 * "Name" or "Name:Attribute" entries separated by commas; none when the setting is empty.
	 */
	protected TypeInfo2[] parseColumnDefs(ConnectorProperty property) {
		Object option = ConnectionFactory.defaultProperties.getOption(property);
		if (option instanceof TypeInfo2[]) {
			return (TypeInfo2[]) option;
		}
		List<TypeInfo2> defs = new ArrayList<TypeInfo2>();
		if (option != null) {
			for (String entry : option.toString().split(",")) {
				entry = entry.trim();
				if (entry.length() == 0) continue;
				int colon = entry.indexOf(':');
				defs.add(colon < 0 ? new TypeInfo2(entry, entry)
						: new TypeInfo2(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim()));
			}
		}
		return defs.toArray(new TypeInfo2[defs.size()]);
	}

	/**
	 * Fills the customized columns of the row from the attributes of the object the row
	 * describes: each column from the attribute its definition targets.
	 */
	protected void fillRow(Vector row, Object source) throws Exception {
		for (int i = 0; i < columnDefs.length; i++) {
			TypeInfo2 def = columnDefs[i];
			row.set(columnOffset + i, attributeOf(source, def.targetName != null ? def.targetName : def.sourceName));
		}
	}

	private static String attributeOf(Object source, String name) throws Exception {
		if (source == null) return null;
		if (source instanceof ColumnSource) return ((ColumnSource) source).getAttribute(name);
		if (source instanceof Column) return ((Column) source).getProperty(name);
		if (source instanceof ForeignKeyInfo) return ((ForeignKeyInfo) source).getProperty(name);
		for (String getter : new String[] { "getProperty", "getAttribute" }) {
			try {
				Method m = source.getClass().getMethod(getter, String.class);
				Object value = m.invoke(source, name);
				return value == null ? null : value.toString();
			} catch (NoSuchMethodException e) {
				// try the next name
			}
		}
		return null;
	}

	private ColumnInfo2 column(int index, String name, int type, int size, int precision, boolean pseudo) {
		String table = options.locked ? StringUtil2.convertName(tableName) : tableName;
		String column = options.locked ? StringUtil2.convertName(name) : name;
		return new ColumnMetadata(index,
				options.locked ? StringUtil2.convertName("Acme") : "Acme",
				options.locked ? StringUtil2.convertName("MySQL") : "MySQL",
				table, table, column, column, type, 0, size, precision, 0,
				false, false, pseudo, true, false, false, false, null, null, null);
	}

	protected ColumnInfo2 createVarchar(int index, String name, int size) {
		return column(index, name, Types.VARCHAR, size, 0, false);
	}

	/** A column that is given as a criterion of the query and not filled in the rows. */
	protected ColumnInfo2 createPseudoVarchar(int index, String name, int size) {
		return column(index, name, Types.VARCHAR, size, 0, true);
	}

	protected ColumnInfo2 createBoolean(int index, String name) {
		return column(index, name, Types.BOOLEAN, 1, 1, false);
	}

	protected ColumnInfo2 createBooleanColumn(int index, String name, boolean pseudo) {
		return column(index, name, Types.BOOLEAN, 1, 1, pseudo);
	}

	protected ColumnInfo2 createSmallint(int index, String name) {
		return column(index, name, Types.SMALLINT, 5, 5, false);
	}

	protected ColumnInfo2 createInteger(int index, String name) {
		return column(index, name, Types.INTEGER, 10, 10, false);
	}

	protected ColumnInfo2 createBigint(int index, String name) {
		return column(index, name, Types.BIGINT, 19, 19, false);
	}

	protected ColumnInfo2 createTimestamp(int index, String name) {
		return column(index, name, Types.TIMESTAMP, 23, 23, false);
	}

	/**
	 * The ODBC type code of a java.sql.Types code: the date and time types take their ODBC 3
	 * codes, every other code is the same.
	 */
	protected static int mapSqlType(int sqlType) {
		switch (sqlType) {
			case Types.DATE: return 91;
			case Types.TIME: return 92;
			case Types.TIMESTAMP: return 93;
			default: return sqlType;
		}
	}

	/**
	 * Whether an error met while the rows are read is thrown; an error that only says the
	 * source does not support the listing gives an empty table instead.
	 */
	protected boolean isReportable(ConnectionFacade connection, Exception e) {
		return !(e instanceof UnsupportedOperationException || e instanceof SQLFeatureNotSupportedException);
	}

	// ---------------------------------------------------------------- criteria

	/**
	 * The value the query compares the column with, by "=" or LIKE; null when there is none.
	 */
	protected String resolveValue(Query query, String column, ParamList params) throws Exception {
		for (ComparisonCondition c : criteria(query)) {
			if (c.getOperator() == CompareOperator.EQUAL || c.getOperator() == CompareOperator.LIKE) {
				if (StringUtils2.equalsIgnoreCase(column, c.getColumnName())) {
					return valueOf(query, c.getRight(), params);
				}
			}
		}
		return null;
	}

	/**
	 * The values the query allows for the column, from "= value" or "IN (values)"; null when
	 * there is no such criterion.
	 */
	protected String[] resolveParamValues(Query query, String column, ParamList params) throws Exception {
		for (ComparisonCondition c : criteria(query)) {
			if (!StringUtils2.equalsIgnoreCase(column, c.getColumnName())) continue;
			if (c.getOperator() == CompareOperator.EQUAL) {
				return new String[] { valueOf(query, c.getRight(), params) };
			}
			if (c.getOperator() == CompareOperator.IN && c.getRight() instanceof TypeArray) {
				AbstractTaggedValue[] items = ((TypeArray) c.getRight()).getElements();
				String[] values = new String[items.length];
				for (int i = 0; i < items.length; i++) {
					values[i] = valueOf(query, items[i], params);
				}
				return values;
			}
		}
		return null;
	}

	/**
	 * The "=" value and the LIKE pattern the query gives for the column.
	 */
	protected Resolution resolveReference(Query query, String column, ParamList params) throws Exception {
		Resolution res = new Resolution(null, null);
		for (ComparisonCondition c : criteria(query)) {
			if (!StringUtils2.equalsIgnoreCase(column, c.getColumnName())) continue;
			if (c.getOperator() == CompareOperator.EQUAL && res.value == null) {
				res.value = valueOf(query, c.getRight(), params);
			} else if (c.getOperator() == CompareOperator.LIKE && res.name == null) {
				res.name = valueOf(query, c.getRight(), params);
			}
		}
		return res;
	}

	/**
	 * The comparisons the WHERE clause requires, those joined by AND.
	 */
	private static List<ComparisonCondition> criteria(Query query) {
		List<ComparisonCondition> list = new ArrayList<ComparisonCondition>();
		if (query != null) collect(query.getCondition(), list);
		return list;
	}

	private static void collect(AbstractTaggedValue expr, List<ComparisonCondition> list) {
		if (expr instanceof ComparisonCondition) {
			list.add((ComparisonCondition) expr);
		} else if (expr instanceof LogicalExpression && ((LogicalExpression) expr).getOperator() == LogicalOperator.And) {
			collect(((LogicalExpression) expr).getLeft(), list);
			collect(((LogicalExpression) expr).getRight(), list);
		}
	}

	/**
	 * The text of an operand: a literal's value, or the bound parameter a placeholder stands for,
	 * by its name or else by its position among the placeholders of the WHERE clause.
	 */
	private static String valueOf(Query query, AbstractTaggedValue operand, ParamList params) throws Exception {
		if (!(operand instanceof ValueExpression)) {
			return operand == null || !operand.isConstructed() ? null : operand.getTagValue().getString((String) null);
		}
		ValueExpression v = (ValueExpression) operand;
		if (v.isConstructed()) return v.getStringValue();
		if (params == null) return null;
		if (v.hasName()) {
			String name = v.getName().startsWith("@") || v.getName().startsWith(":") ? v.getName().substring(1) : v.getName();
			for (ColumnValue p : params) {
				String pn = p.getName();
				if (pn != null && (pn.equalsIgnoreCase(v.getName()) || pn.equalsIgnoreCase(name) || pn.equalsIgnoreCase("@" + name))) {
					return p.getStringValue();
				}
			}
		}
		List<ValueExpression> placeholders = new ArrayList<ValueExpression>();
		placeholders(query.getCondition(), placeholders);
		for (int i = 0; i < placeholders.size(); i++) {
			if (placeholders.get(i) == v) {
				return i < params.size() ? params.get(i).getStringValue() : null;
			}
		}
		return null;
	}

	private static void placeholders(AbstractTaggedValue expr, List<ValueExpression> list) {
		if (expr instanceof ValueExpression) {
			if (!expr.isConstructed()) list.add((ValueExpression) expr);
		} else if (expr instanceof LogicalExpression) {
			placeholders(((LogicalExpression) expr).getLeft(), list);
			placeholders(((LogicalExpression) expr).getRight(), list);
		} else if (expr instanceof ComparisonCondition) {
			placeholders(((ComparisonCondition) expr).getLeft(), list);
			placeholders(((ComparisonCondition) expr).getRight(), list);
		} else if (expr instanceof TypeArray) {
			for (AbstractTaggedValue item : ((TypeArray) expr).getElements()) placeholders(item, list);
		}
	}
}
