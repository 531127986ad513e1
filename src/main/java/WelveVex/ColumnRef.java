package WelveVex;

/**
 * A column that refers to a column of another table through a foreign key.
 */
public class ColumnRef
{
	public final String columnName;
	public final String catalogName;
	public final String schemaName;
	public final String tableName;
	public final String referencedColumnName;

	public ColumnRef(String columnName, String catalogName, String schemaName, String tableName,
			String referencedColumnName)
	{
		this.columnName = columnName;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.referencedColumnName = referencedColumnName;
	}
}
