package WelveVex;

/**
 * A sink for collecting table information.
 * 
 */
public interface ColumnInfoSink extends RowEventHandler
{
	/**
	 * Add a column definition.
	 * @param table The table name.
	 * @param name The column name.
	 * @param sqlType The column type.
	 * @param typeName The column type name.
	 * @param length The column length.
	 * @param label The column label.
	 * @param description The description of the column.
	 * @param remarks The column remarks.
	 * @param defValue The column default value.
	 * @param autoInc True for auto-increment.
	 * @param nullable True if the column is nullable.
	 * @param charLength The character length.
	 */
	public void addColumn(String table, String name, int sqlType, String typeName, long length, String label, String description, String remarks, String defValue, boolean autoInc, boolean nullable, int charLength);
	
	/**
	 * Record flag values.
	 */
	public void recordFlags(int flag, int fileType, boolean[] udt);
	
	/**
	 * Add a range.
	 * @param name The name.
	 * @param offset The offset.
	 * @param length The length.
	 */
	public void addRange(String name, int offset, int length);
	
	/**
	 * Adds an index information.
	 * @param indexName The name of the index.
	 * @param columnName The name of the column.
	 * @param tableName The table name.
	 * @param position The ordinal position.
	 */
	public void addIndex(String indexName, String columnName, String tableName, boolean nullable, int position);
	
	/**
	 * Adds constraint information.
	 * @param table The table name.
	 * @param name The name of the constraint.
	 * @param definition The constraint definition.
	 * @param referenceName The name of reference.
	 * @param declaration The declaration.
	 */
	public void addConstraint(String table, String name, String definition, String referenceName, String declaration);
		
	
	/**
	 * Finish adding columns, indexes and constraints for a table.
	 * @param name The table name.
	 */
	public void finishTable(String name);
}
