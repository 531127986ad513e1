/*
 * Declares paired read and write operations for database metadata: catalogs, schemas, procedures,
 * tables, columns, indexes, primary keys, foreign keys and privileges. Each list method looks rows
 * up by catalog plus schema and object names or patterns. Each save method takes similar lookup
 * keys together with the rows to store.
 */
package WelveVex;

public interface MetadataProvider {
    NameList[] listCatalogs() throws Exception;
    SchemaDescriptor[] listSchemas(String catalog) throws Exception;
    TableInfo2[] listProcedures(String catalog, String schemaPattern, String procedurePattern, String[] types) throws Exception;
    LookupSpec[] listTables(String catalog, String schemaPattern, String tablePattern) throws Exception;
    ColumnInfo2[] listColumns(String catalog, String schemaPattern, String tablePattern) throws Exception;
    ProcedureParamInfo[] listIndexes(String catalog, String schema, String table) throws Exception;
    ImmutableCatalogEntry[] listPrimaryKeys(String catalog, String schema, String table) throws Exception;
    PrimaryKeyInfo[] listForeignKeys(String catalog, String schema, String childTable) throws Exception;
    ForeignKeyInfo[] listPrivileges(String catalog, String schema, String table, int flags) throws Exception;
    /**
     * Each save method takes the same array type that its matching list method returns, so a
     * listed result can be passed back together with its lookup keys.
     */
    void saveCatalogs(NameList[] catalogs) throws Exception;
    void saveSchemas(String catalog, SchemaDescriptor[] schemas) throws Exception;
    void saveProcedures(String catalog, String schemaPattern, String procedurePattern, String[] procedureTypes, TableInfo2[] rows) throws Exception;
    void saveTables(String catalog, String userName, String securable, LookupSpec[] tables) throws Exception;
    void saveColumns(String catalog, String schemaPattern, String procedureNamePattern, ColumnInfo2[] columns) throws Exception;
    void saveIndexes(String catalog, String securable, String table, ProcedureParamInfo[] attributes) throws Exception;
    void savePrimaryKeys(String catalog, String schema, String securable, ImmutableCatalogEntry[] columns) throws Exception;
    void saveForeignKeys(String catalog, String schema, String table, PrimaryKeyInfo[] fkRows) throws Exception;
    void savePrivileges(String catalog, String procname, String schema, int flags, ForeignKeyInfo[] rows) throws Exception;
}
