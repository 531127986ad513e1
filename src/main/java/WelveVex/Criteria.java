package WelveVex;

/**
 * The metadata that the visitors of a parsed statement look up while they resolve and rewrite
 * it: the columns, tables, views, keys and indexes of a named object.
 */
public interface Criteria
{
	/**
	 * The columns of the named table or view.
	 */
	ColumnInfo2[] getTables(String catalog, String schema, String table) throws Exception;

	ColumnInfo2[] getKeys(String catalog, String schema, String table) throws Exception;

	ImmutableCatalogEntry[] getIndexes(String catalog, String schema, String table) throws Exception;

	TableInfo2[] findTables(String catalog, String schema, String table) throws Exception;

	TableInfo2[] findTablesIgnoreCase(String catalog, String schema, String table) throws Exception;

	TableInfo2[] getViews(String catalog, String schema, String table) throws Exception;

	default ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception
	{
		return getTables(catalog, schema, table);
	}

	default ColumnInfo2[] getColumnInfos(String catalog, String schema, String table) throws Exception
	{
		return getTables(catalog, schema, table);
	}
}
