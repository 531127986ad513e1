/*
 * Base for a metadata source that both answers lookups (the list methods) and stores their results
 * (the save methods), leaving the fetching and storage themselves to subclasses. The constructor
 * only sets empty defaults, and init() must run next to read the catalog and schema options from
 * the SessionContext and fill the table, view and combined type lists. loadRoot and loadTable are
 * the two concrete loaders, and both funnel into the subclass's fetchRows with a type constant and
 * the filter "*". resolveCatalog and resolveSchema read the flags set by init, so calling them
 * earlier sees every flag false and both defaults null.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractMetadata implements MetadataCacheStore, MetadataProvider
{

    /**
     * Type keys handed to fetchRows; ROOT and TABLE are what loadRoot and loadTable pass, and
     * TABLE and VIEW are also the fallback type lists in init.
     */
    public static final String ROOT = "ROOT";
    public static final String CATALOG = "CATALOG";
    public static final String SCHEMA = "SCHEMA";
    public static final String TABLE = "TABLE";
    public static final String VIEW = "VIEW";
    public static final String PROCEDURE = "PROCEDURE";
    public static final String COLUMNS = "COLUMNS";
    public static final String INDEXES = "INDEXES";
    public static final String PARAMETERS = "PARAMETERS";
    public static final String PRIMARYKEYS = "PRIMARYKEYS";
    public static final String IMPORTED_FOREIGNKEYS = "IMPORTED_FOREIGNKEYS";
    public static final String EXPORTED_FOREIGNKEYS = "EXPORTED_FOREIGNKEYS";


    protected SessionContext config;
    /**
     * Logger taken from the session context once, at construction.
     */
    protected Logger3 sqlHelper;

    /**
     * Filled by init only when the matching multiple-catalogs or multiple-schemas option is off;
     * stays null otherwise.
     */
    protected String defaultCatalog;
    protected String defaultSchema;

    protected boolean multipleCatalogs;
    protected boolean multipleSchemas;
    /**
     * When set together with one of the multiple flags, the resolve methods drop the other
     * qualifier entirely.
     */
    protected boolean onlyCatalogOrSchema;

    protected String[] tableTypes;
    protected String[] viewTypes;
    /**
     * Table types followed by view types, appended by init; a second init call appends them again,
     * giving duplicates.
     */
    protected List<String> allTypes;

    protected AbstractMetadata(SessionContext config) {
        this.config = config;

        this.sqlHelper = config.getLogger();
        this.defaultCatalog = null;
        this.defaultSchema = null;
        this.multipleCatalogs = false;
        this.multipleSchemas = false;
        this.onlyCatalogOrSchema = false;
        this.tableTypes = null;
        this.viewTypes = null;
        this.allTypes = new ArrayList<String>();
    }

    /**
     * All three options default to false when unset, which means a single catalog and a single
     * schema, each taken from the session's defaults.
     */
    public void init() throws Exception {
        this.multipleCatalogs =
                config.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs,
                        false);
        this.multipleSchemas =
                config.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas,
                        false);
        this.onlyCatalogOrSchema =
                config.getBooleanOption(ConnectorProperty.SupportsOnlyCatalogOrSchema,
                        false);

        if (!this.multipleCatalogs)
            this.defaultCatalog = config.getDefaultCatalog();

        if (!this.multipleSchemas)
            this.defaultSchema = config.getDefaultSchema();

        // When the context adapts to ColumnNames, its key names become the table types and its
        // value names the view types; otherwise the lists are just TABLE and VIEW.
        ColumnNames columnNames =
                (ColumnNames) config.adapt(ColumnNames.class);
        if (columnNames != null) {
            this.tableTypes = columnNames.getKeyNames();
            this.viewTypes = columnNames.getValueNames();
        } else {
            this.tableTypes = new String[]{ TABLE };
            this.viewTypes = new String[]{ VIEW };
        }

        for (String type: this.tableTypes) {
            this.allTypes.add(type);
        }

        for (String type: this.viewTypes) {
            this.allTypes.add(type);
        }
    }

    public abstract void close() throws Exception;

    public abstract void fetchRows(String catalog, String schema, String name, String type, String filter) throws Exception;

    @Override
    public abstract NameList[] listCatalogs() throws Exception;

    @Override
    public abstract SchemaDescriptor[] listSchemas(String catalog) throws Exception;

    @Override
    public abstract TableInfo2[] listProcedures(String catalog, String schema, String name, String[] types) throws Exception;

    @Override
    public abstract LookupSpec[] listTables(String catalog, String schema, String name) throws Exception;

    @Override
    public abstract ColumnInfo2[] listColumns(String catalog, String schema, String name) throws Exception;

    @Override
    public abstract ProcedureParamInfo[] listIndexes(String catalog, String schema, String name) throws Exception;

    @Override
    public abstract ImmutableCatalogEntry[] listPrimaryKeys(String catalog, String schema, String name) throws Exception;

    @Override
    public abstract PrimaryKeyInfo[] listForeignKeys(String catalog, String schema, String name) throws Exception;

    @Override
    public abstract ForeignKeyInfo[] listPrivileges(String catalog, String schema, String name, int type) throws Exception;

    @Override
    public abstract void saveCatalogs(NameList[] catalogs) throws Exception;

    @Override
    public abstract void saveSchemas(String catalog, SchemaDescriptor[] schemas) throws Exception;

    @Override
    public abstract void saveProcedures(String catalog, String schema, String name, String[] types, TableInfo2[] infoes) throws Exception;

    @Override
    public abstract void saveTables(String catalog, String schema, String name, LookupSpec[] tables) throws Exception;

    @Override
    public abstract void saveColumns(String catalog, String schema, String name, ColumnInfo2[] columns) throws Exception;

    @Override
    public abstract void saveIndexes(String catalog, String schema, String name, ProcedureParamInfo[] indexes) throws Exception;

    @Override
    public abstract void savePrimaryKeys(String catalog, String schema, String name, ImmutableCatalogEntry[] keys) throws Exception;

    @Override
    public abstract void saveForeignKeys(String catalog, String schema, String name, PrimaryKeyInfo[] keys) throws Exception;

    @Override
    public abstract void savePrivileges(String catalog, String schema, String name, int type, ForeignKeyInfo[] privileges) throws Exception;

    @Override
    public abstract void addTable(TableInfo2 table) throws Exception;

    @Override
    public abstract void setIndexesOf(TableReference table, ColumnInfo2[] indexes) throws Exception;

    @Override
    public abstract void closeStatements() throws Exception;

    @Override
    public void loadRoot() throws Exception {
        fetchRows(null, null, null, ROOT, "*");
    }

    @Override
    public void loadTable(TableReference table) throws Exception {
        fetchRows(table.getCatalog(), table.getSchema(), table.getTable(),
                TABLE, "*");
    }

    public abstract Object query(String catalog, String schema, String name, String filter) throws Exception;

    public abstract Object queryRaw(String catalog, String schema, String name, String filter) throws Exception;

    public abstract long getCount();

    /**
     * With multipleCatalogs false and a default catalog "main", null becomes "main" and "sales"
     * stays "sales"; with multipleSchemas and onlyCatalogOrSchema both true the result is null
     * whatever is passed, so only the schema qualifies names.
     */
    protected String resolveCatalog(String catalog) {
        if (this.multipleSchemas && this.onlyCatalogOrSchema) {
            return null;
        }

        if (catalog == null && !this.multipleCatalogs) {
            catalog = this.defaultCatalog;
        }

        return catalog;
    }

    /**
     * Mirror of resolveCatalog: a null schema falls back to the default only in single-schema
     * mode, and multiple catalogs combined with onlyCatalogOrSchema yields null for any input.
     */
    protected String resolveSchema(String schema) {
        if (this.multipleCatalogs && this.onlyCatalogOrSchema) {
            return null;
        }

        if (schema == null && !this.multipleSchemas) {
            schema = this.defaultSchema;
        }

        return schema;
    }
}
