package WelveVex;

import java.util.List;

/**
 * The description of a column of a query's result: a ColumnInfo2 that also knows the table and
 * base names it was read from.
 */
public class ColumnMetadata extends ColumnInfo2
{
	public ColumnMetadata(int ordinal, String catalogName, String schemaName, String tableName, String baseTableName,
		String columnName, String label, int dataType, int typeCode, int columnSize, int precision, int scale,
		boolean generated, boolean owned, boolean hidden, boolean nullable, boolean readOnly, boolean key,
		boolean autoIncrement, String description, String references, List<String> attributes)
	{
		super(ordinal, catalogName, schemaName, tableName, baseTableName, columnName, columnName, dataType, typeCode,
			columnSize, precision, scale, generated, owned, hidden, nullable, readOnly, key, autoIncrement, description,
			references, attributes);
		this.label = label;
	}

	private ColumnMetadata()
	{
	}

	/**
	 * The column described by info, at that position, under the schema, table, name and label
	 * given; a null schema or table keeps the one of info.
	 */
	public static ColumnMetadata fromColumnInfo(int ordinal, String schemaName, String tableName, String name, String label,
		ColumnInfo2 info)
	{
		ColumnMetadata m = new ColumnMetadata();
		info.copyTo(m);
		m.ordinal = ordinal;
		if (schemaName != null)
			m.schemaName = schemaName;
		if (tableName != null)
			m.tableName = tableName;
		m.columnName = name;
		m.label = label;
		return m;
	}
}
