package WelveVex;

/**
 * The metadata and query calls of a connection as the scripted metadata layer answers them:
 * readiness and transactions, the catalog listings (catalogs, schemas, tables, columns, keys,
 * indexes, procedures and their parameters), the queries it runs and the analysis of queries and
 * updates.
 */
public interface MetaDataProvider
{
	boolean isReady() throws Exception;

	void beginTransaction() throws Exception;

	int getUpdateCount() throws Exception;

	void clearWarnings() throws Exception;

	NameList[] getCatalogs() throws Exception;

	SchemaDescriptor[] getSchemas(String catalog) throws Exception;

	TableInfo2[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception;

	ColumnInfo2[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception;

	ImmutableCatalogEntry[] getForeignKeys(String catalog, String schemaPattern, String tableNamePattern) throws Exception;

	PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

	ForeignKeyInfo[] getIndexInfo(String catalogName, String schemaName, String tableName, int scope) throws Exception;

	LookupSpec[] getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws Exception;

	ProcedureParamInfo[] getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern) throws Exception;

	ResultSet2 executeQuery(CdcReader request, ParamList params, int maxRows) throws Exception;

	PushdownAnalysis query(DataMetadata metaData) throws Exception;

	PushdownAnalysis update(DataMetadata metaData) throws Exception;
}
