/*
 * Exposes connection, transaction and metadata operations for a provider whose behavior is defined
 * by named scripts. Each operation looks up a script such as sys_transaction, sys_tables or
 * sys_tablecolumns. When the script is present, the operation runs it through executeCall with a
 * Hashtable of named inputs and turns the returned MetadataTable rows into descriptor objects.
 * When the script is absent, most operations fall back to the inherited delegate. One lazily
 * created SchemaResolver serves every script call. The generatingSchema flag keeps getColumns2 and
 * open from re-entering schema-file generation while it is already running.
 */
package WelveVex;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Script-backed implementation layered over BaseMetaData; the inherited delegate field supplies
 * the fallback for operations whose script is missing, and the inherited executeWithScript runs
 * data and call scripts.
 */
public class ScriptedConnection extends BaseMetaData {

    /**
     * Recognized values of the GenerateSchemaFiles property, compared ignoring case; getColumns2
     * acts on ON_USE and open acts on ON_START.
     */
    public static final String NEVER = "Never";
    public static final String ON_USE = "OnUse";
    public static final String ON_START = "OnStart";
    public static final String ON_CREATE = "OnCreate";

    /**
     * Column names handed to the OptionCollector in buildColumnDescriptors; filled once by
     * initColumnNames and shared by every instance because it is static.
     */
    private static String[] columnNames = null;
    /**
     * True while getColumns2 or open is generating schema files, so that nested metadata calls
     * made by the generation scripts do not start another round of generation; it is reset in a
     * finally block.
     */
    private boolean generatingSchema = false;
    /** The connection whose scripts this runs. */
    private final ProviderConnection context;
    /**
     * Created on first use by getConnection; read it only through that method, never directly,
     * because it may still be null.
     */
    private SchemaResolver resolver;

    /**
     * The same properties object is cast to CDataConnection for the superclass and to
     * ProviderConnection for context, so it must implement both types or construction fails with a
     * ClassCastException.
     */
    public ScriptedConnection(ConnectionProperties properties, ConnectionFacade connection) {
        super((CDataConnection) properties, connection);
        this.context = (ProviderConnection) properties;
    }

    /**
     * Maps a bare script name to the resolved script name, e.g. "sys_transaction" is looked up as
     * "sys_transaction.rsd"; null means the resolver has no such script, and every caller treats
     * null or empty as "script not available".
     */
    private String loadScript(String s) throws DatabaseException {
        s += ".rsd";
        DnsSettings settings = getConnection().findObject(s);
        if (settings == null) {
            return null;
        }
        return StringUtils2.resolveName(settings.thirdText, s);
    }

    /**
     * The resolver of this connection's scripts, made on first use.
     */
    private SchemaResolver getConnection() {
        if (this.resolver == null) {
            // Built from the inherited session and delegate, so it must not be created before
            // those fields are set by the superclass constructor.
            this.resolver = new SchemaResolver(this.session, this.delegate);
        }
        return this.resolver;
    }

    /**
     * The scripts bundled with the driver for the connection's dialect.
     */
    private SystemTableScripts getResources() throws DatabaseException {
        return getConnection().getDialect();
    }

    /**
     * Runs a script with the variables as its inputs and gives the rows it returns. The request
     * carries the statement's binding and parameters, the row limit, the action (behavior) and the
     * kind of call; a script that cannot be found is an invalid object.
     */
    private List executeCall(CdcReader reader, DataMetadata binding, ParamList params, int maxRows, String script, Hashtable variables, int behavior, CallType callType) throws DatabaseException {
        // Looks the script up again by the exact name given, so callers may pass either a resolved
        // name from loadScript or a full path.
        SchemaResolver resolver = getConnection();
        DnsSettings sr = resolver.findObject(script);
        if (sr == null) {
            // A missing script is reported as an invalid object name carrying the script name as
            // its single argument.
            throw Messages3.create("ConnectionException", "Invalid object name '{0}'.", new Object[]{script});
        }
        ScriptOutputCollector collector = new ScriptOutputCollector();
        // A null variables table becomes an empty Hashtable, so scripts always receive a non-null
        // input table.
        CommandRequest request = new CommandRequest(null, binding, params, maxRows, script, behavior, callType, variables == null ? new Hashtable() : variables);
        // execute binds the request to the collector; runObject then runs the bound call against
        // the script found above, and the collector gathers the rows the script returns.
        resolver.runObject(resolver.execute(request, collector), sr);
        return collector.drainStatements();
    }

    /**
     * The rows of a script run without a statement; with info set, only its info block (its
     * info:* attributes, such as info:methods) is read.
     */
    private List loadRows(String script, boolean info) throws DatabaseException {
        Hashtable options = new Hashtable();
        if (info) {
            options.put("@info", "1");
        }
        // No statement, binding or parameters are passed, with row limit 0, behavior 0 and call
        // type CALL_OPERATION.
        return executeCall(null, null, null, 0, script, options, 0, CallType.CALL_OPERATION);
    }

    /**
     * The catalog a script row reports: its own, or the connection's default when it gives none.
     */
    private String getCatalogName(String catalog) {
        return StringUtils2.isNullOrEmpty(catalog) ? context.getDefaultCatalog() : catalog;
    }

    /**
     * The schema a script row reports: its own, or the connection's default when it gives none.
     */
    private String getSchemaName(String schema) {
        return StringUtils2.isNullOrEmpty(schema) ? context.getDefaultSchema() : schema;
    }

    @Override
    public boolean getAutoCommit() throws Exception {
        // Each transaction method follows the same pattern: when sys_transaction exists it is
        // called with a Verb input and no statement; otherwise the call goes to the delegate, and
        // without a delegate it does nothing.
        String t = loadScript("sys_transaction");
        if (!StringUtils2.isNullOrEmpty(t)) {
            Hashtable p = new Hashtable();
            p.put("Verb", "GETAUTOCOMMIT");
            List ret = executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
            // Only the autocommit column of the first row is read; a missing or unparsable value
            // gives true, and an empty result also falls through to true without consulting the
            // delegate.
            if (ret != null && ret.size() > 0)
                return StringUtils2.toBoolean(((MetadataTable) ret.get(0)).getRaw("autocommit"), true);
        } else if (this.delegate != null)
            return this.delegate.getAutoCommit();
        // Reached when the script returned no rows, or when neither a script nor a delegate
        // exists.
        return true;
    }

    @Override
    public void setAutoCommit(boolean value) throws Exception {
        String t = loadScript("sys_transaction");
        if (!StringUtils2.isNullOrEmpty(t)) {
            Hashtable p = new Hashtable();
            p.put("Verb", "SETAUTOCOMMIT");
            // The flag is passed to the script as the text "true" or "false".
            p.put("AutoCommit", value ? "true" : "false");
            executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
        } else if (this.delegate != null)
            this.delegate.setAutoCommit(value);
    }

    @Override
    public void begin() throws Exception {
        String t = loadScript("sys_transaction");
        if (!StringUtils2.isNullOrEmpty(t)) {
            Hashtable p = new Hashtable();
            // Any rows returned by the script for BEGIN are discarded.
            p.put("Verb", "BEGIN");
            executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
        } else if (this.delegate != null)
            this.delegate.begin();
    }

    @Override
    public void commit() throws Exception {
        String t = loadScript("sys_transaction");
        if (!StringUtils2.isNullOrEmpty(t)) {
            Hashtable p = new Hashtable();
            // As with BEGIN, the script's result rows are ignored; only a thrown exception signals
            // failure.
            p.put("Verb", "COMMIT");
            executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
        } else if (this.delegate != null)
            this.delegate.commit();
    }

    @Override
    public void rollback() throws Exception {
        String t = loadScript("sys_transaction");
        if (!StringUtils2.isNullOrEmpty(t)) {
            Hashtable p = new Hashtable();
            // Errors from the script propagate to the caller unchanged.
            p.put("Verb", "ROLLBACK");
            executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
        } else if (this.delegate != null)
            this.delegate.rollback();
    }

    @Override
    public int getTransactionIsolation() throws Exception {
        // No script is consulted for reading the level; -1 stands for "unknown" and is accepted
        // again by setTransactionIsolation.
        if (this.delegate != null)
            return this.delegate.getTransactionIsolation();
        return -1;
    }

    @Override
    public void setTransactionIsolation(int value) throws Exception {
        String t = loadScript("sys_transaction");
        if (!StringUtils2.isNullOrEmpty(t)) {
            Hashtable p = new Hashtable();
            p.put("Verb", "SETISOLATIONLEVEL");
            // Translates the numeric level into the name the script expects, e.g. 4096 becomes
            // "READ COMMITTED" and 1048576 becomes "SERIALIZABLE"; this check only applies when
            // the script exists, since the delegate receives the raw value.
            switch (value) {
                // unknown and default levels map to REPEATABLE READ
                case -1:
                case 65536:
                    p.put("IsolationLevel", "REPEATABLE READ");
                    break;

                case 1048576:
                    p.put("IsolationLevel", "SERIALIZABLE");
                    break;

                case 256:
                    p.put("IsolationLevel", "READ UNCOMMITTED");
                    break;

                case 4096:
                    p.put("IsolationLevel", "READ COMMITTED");
                    break;

                default:
                    // Any other value, for example 2, is rejected before the script runs, so no
                    // SETISOLATIONLEVEL call is made.
                    throw new DatabaseException("ConnectionException", Messages3.create("Feature is not supported."));
            }

            executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
        } else if (this.delegate != null)
            this.delegate.setTransactionIsolation(value);
    }

    /**
     * Warnings are not kept, so there is nothing to clear.
     */
    @Override
    public void clearWarnings() throws Exception {

    }

    @Override
    public NameList[] getCatalogs2() throws Exception {
        // Catalogs from the delegate come first and script rows are appended after them;
        // duplicates between the two are not merged.
        List list = new ArrayList();
        if (delegate != null) {
            NameList[] catalogs = delegate.getCatalogs2();
            if (catalogs != null) {
                for (NameList catalog : catalogs) {
                    list.add(catalog);
                }
            }
        }

        // Unlike most lookups here, a missing sys_catalogs script is an error even when the
        // delegate already supplied catalogs.
        String t = loadScript("sys_catalogs");
        if (StringUtils2.isNullOrEmpty(t)) {
            throw Messages3.create("ConnectionException", "Invalid object name '{0}'.", new Object[]{"sys_catalogs.rsd"});
        }

        // Called with no inputs and call type CALL_CONNECT.
        List array = executeCall(null, null, null, 0, t, null, 0, CallType.CALL_CONNECT);
        if (array != null) {
            OptionCollector collector = new OptionCollector(null);
            for (Iterator iterator = array.iterator(); iterator.hasNext(); ) {
                MetadataTable mt = (MetadataTable) iterator.next();
                // BaseCatalogName becomes the catalog name; the remaining fields of the row are
                // gathered as options.
                String name = mt.getRaw("BaseCatalogName");
                List options = collector.collect(mt);
                list.add(new NameList(name, options));
            }
        }
        return (NameList[]) list.toArray(new NameList[list.size()]);
    }

    @Override
    public SchemaDescriptor[] getTables2(String catalog) throws Exception {
        List list = new ArrayList();
        if (delegate != null) {
            SchemaDescriptor[] schemas = delegate.getTables2(catalog);
            if (schemas != null) {
                for (SchemaDescriptor schema : schemas) {
                    list.add(schema);
                }
            }
        }

        String t = loadScript("sys_schemas");
        if (StringUtils2.isNullOrEmpty(t)) {
            throw Messages3.create("ConnectionException", "Invalid object name '{0}'.", new Object[]{"sys_schemas.rsd"});
        }
        Hashtable p = new Hashtable();
        // A null catalog leaves CatalogName unset, so the script lists schemas of every catalog.
        if (catalog != null)
            p.put("CatalogName", catalog);
        List array = executeCall(null, null, null, 0, t, p, 0, CallType.CALL_CONNECT);
        if (array != null) {
            for (Iterator iterator = array.iterator(); iterator.hasNext(); ) {
                MetadataTable mt = (MetadataTable) iterator.next();
                // Options here are the raw name/value pairs from collectColumnOptions rather than
                // an OptionCollector.
                List options = collectColumnOptions(mt);
                list.add(new SchemaDescriptor(mt.getRaw("BaseCatalogName"), mt.getRaw("BaseSchemaName"), options));
            }
        }
        return (SchemaDescriptor[]) list.toArray(new SchemaDescriptor[list.size()]);
    }

    @Override
    public TableInfo2[] getProcedures2(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception {
        TableInfo2[] tables = getTableList(catalog, schemaPattern, tableNamePattern, types);
        if (tables != null) {
            return tables;
        }
        if (this.delegate != null) {
            return this.delegate.getProcedures2(catalog, schemaPattern, tableNamePattern, types);
        }
        return new TableInfo2[0];
    }

    @Override
    public ColumnInfo2[] getColumns2(String catalog, String schema, String tableName) throws Exception {
        // Script columns win; null from getTableColumns means no sys_tablecolumns script, and only
        // then is the delegate asked.
        ColumnInfo2[] columns = getTableColumns(catalog, schema, tableName);
        if (null == columns) {
            if (this.delegate != null) {
                columns = this.delegate.getColumns2(catalog, schema, tableName);
            }
        }

        // Schema-file generation on use runs once per outermost call; the guard prevents recursion
        // through metadata calls made by the CreateSchema script.
        if (!generatingSchema) {
            boolean wasInTransaction = false;
            try {
                generatingSchema = true;
                String generateSchemaFiles = context.getStringProperty("GenerateSchemaFiles");
                boolean isIgnore = context.getBooleanProperty("_ignore_generateschemafiles", false);
                // The _ignore_generateschemafiles property suppresses generation even when
                // GenerateSchemaFiles is OnUse.
                if (StringUtils2.equalsIgnoreCase(ON_USE, generateSchemaFiles) && !isIgnore) {
                    // wasInTransaction records whether D.push ran, so that the finally block calls
                    // D.pop exactly when a push happened.
                    if (D.getCurrent() != null) {
                        D.push();
                        wasInTransaction = true;
                    }
                    // With no table name, the columns span several tables; a schema is created
                    // each time the catalog, schema or table changes from the previous column. For
                    // example, columns A.x, A.y, B.z give createSchema(A) and then
                    // createSchema(B), and a table that reappears later in the list is created
                    // again.
                    if (tableName == null) {
                        String lastCatalog = null;
                        String lastSchema = null;
                        String lastTable = null;
                        for (ColumnInfo2 col : columns) {
                            if (!StringUtils2.equal(lastTable, col.getTable()) ||
                                    !StringUtils2.equal(lastSchema, col.getSchema()) ||
                                    !StringUtils2.equal(lastCatalog, col.getCatalog())) {
                                createSchema(col.getCatalog(), col.getSchema(), col.getTable());
                                lastCatalog = col.getCatalog();
                                lastSchema = col.getSchema();
                                lastTable = col.getTable();
                            }
                        }

                    } else {
                        createSchema(catalog, schema, tableName);
                    }
                }


            } finally {
                if (wasInTransaction) {
                    D.pop();
                }
                // Reset in finally so that a failed generation does not leave the guard set and
                // block later generations.
                generatingSchema = false;
            }
        }

        if (columns != null) {
            return columns;
        }

        // Callers always get an array, never null, even when neither a script nor a delegate
        // produced columns.
        return new ColumnInfo2[0];
    }

    @Override
    public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String tableName) throws Exception {
        // Indexes come only from the delegate; without one the result is null, not an empty array.
        if (this.delegate != null)
            return this.delegate.getIndexes3(catalog, schema, tableName);
        return null;
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String tableName, int scope) throws Exception {
        // Foreign keys come only from the delegate; null without one.
        ForeignKeyInfo[] version = null;
        if (delegate != null) {
            version = delegate.getForeignKeys2(catalog, schema, tableName, scope);
        }
        return version;
    }

    @Override
    public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String tableName) throws Exception {
        List list = new ArrayList();
        String t = loadScript("sys_indexes");
        if (StringUtils2.isNullOrEmpty(t)) {
            throw new ParameterException("Get_indexes is not supported.");
        }

        Hashtable p = new Hashtable();
        // Only the filters the caller supplied are sent, so null arguments widen the listing.
        if (catalog != null)
            p.put("CatalogName", catalog);
        if (schema != null)
            p.put("SchemaName", schema);
        if (tableName != null)
            p.put("TableName", tableName);
        List arr;
        try {
            arr = executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
        } catch (DatabaseException e) {
            // When CaseSensitive is enabled and the script failed with SQL state "404", the
            // message gets a hint about identifier case, with the data source name filling {0};
            // any other failure is rethrown unchanged. The same handling is repeated in
            // fetchProcedures, fetchProcedureParameters, getTableColumns and getTableList.
            boolean isCaseSensitive = this.context.getBooleanOption(ConnectorProperty.CaseSensitive, false);
            if (isCaseSensitive && StringUtils2.equal("404", e.getSqlState())) {
                String msg = e.getMessage() + "\r\n" + "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";
                throw Messages3.create(e.getSqlState(), msg, e, new Object[] {DriverConstants.datasourceName});
            } else {
                throw e;
            }
        }
        // Row-level BaseCatalogName is honored when either multi-schema or multi-catalog support
        // is enabled, but BaseSchemaName only with multi-schema support; otherwise the connection
        // defaults are used.
        boolean pureSchemaSupport = context.isOptionEnabled(ConnectorProperty.SupportsMultipleSchemas);
        boolean pureCatalogSupport = context.isOptionEnabled(ConnectorProperty.SupportsMultipleCatalogs);
        Hashtable nameCache = new Hashtable();
        int position = 0;
        String sOrdinalN = null;
        // rows without a TableName keep the table of the previous row
        String tname = tableName;
        for (Iterator iterator = arr.iterator(); iterator.hasNext(); ) {
            MetadataTable mt = (MetadataTable) iterator.next();
            String bcat = context.getDefaultCatalog();
            String bsch = context.getDefaultSchema();
            if (pureSchemaSupport || pureCatalogSupport) {
                if (mt.getRaw("BaseCatalogName") != null)
                    bcat = mt.getRaw("BaseCatalogName");

                if (pureSchemaSupport)
                    if (mt.getRaw("BaseSchemaName") != null)
                        bsch = mt.getRaw("BaseSchemaName");
            }

            if (mt.getRaw("TableName") != null)
                tname = mt.getRaw("TableName");
            String colName = mt.getRaw("ColumnName");
            String iName = mt.getRaw("IndexName");
            // A missing or unparsable IndexType gives 3.
            int iType = StringUtils2.toInt(mt.getRaw("IndexType"), 3);
            boolean isKey = StringUtils2.toBoolean(mt.getRaw("IsKey"), false);
            // A key column is always reported as unique, whatever IsUnique says.
            boolean unique = isKey ? true : StringUtils2.toBoolean(mt.getRaw("IsUnique"), false);

            // A row without IndexName gets a derived name from catalog, schema, table and either
            // "PRIMARYKEY" or the column name, so all key columns of one table share one index
            // while other columns each get their own.
            if (StringUtils2.isNullOrEmpty(iName)) {
                iName = Converters.buildIndexName(bcat, bsch, tname, isKey ? "PRIMARYKEY" : colName);
            }

            // position is the column's 0-based ordinal within its index. For example, rows PK(id),
            // PK(region), IX(name) give positions 0, 1, 0. Because nameCache keeps the last
            // position per name, rows of one index need not be adjacent.
            if (nameCache.containsKey(iName)) {
                position = ((Integer) nameCache.get(iName)).intValue() + 1;
            }
            else {
                position = 0;
            }

            sOrdinalN = mt.getRaw("IndexSortOrder");
            if (sOrdinalN == null) {
                // A missing sort order is reported as "A".
                sOrdinalN = "A";
            }

            nameCache.put(iName, position);

            // getCatalogName and getSchemaName replace an empty catalog or schema with the
            // connection default.
            list.add(new ImmutableCatalogEntry(getCatalogName(bcat), getSchemaName(bsch), tname, iName, colName, unique, isKey, iType, sOrdinalN, position, null));
        }

        return (ImmutableCatalogEntry[]) list.toArray(new ImmutableCatalogEntry[list.size()]);
    }

    @Override
    public LookupSpec[] fetchProcedures(String catalog, String schema, String procName) throws Exception {
        List list = new ArrayList();
        String t = loadScript("sys_sps");
        if (!StringUtils2.isNullOrEmpty(t)) {
            Hashtable p = new Hashtable();
            if (catalog != null)
                p.put("CatalogName", catalog);
            if (schema != null)
                p.put("SchemaName", schema);
            if (procName != null)
                p.put("ProcedureName", procName);
            List arr;

            try {
                arr = executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
            } catch (DatabaseException e) {
                boolean isCaseSensitive = this.context.getBooleanOption(ConnectorProperty.CaseSensitive, false);
                if (isCaseSensitive && StringUtils2.equal("404", e.getSqlState())) {
                    String msg = e.getMessage() + "\r\n" + "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";
                    throw Messages3.create(e.getSqlState(), msg, e, new Object[] {DriverConstants.datasourceName});
                } else {
                    throw e;
                }
            }
            OptionCollector collector = new OptionCollector(null);
            for (Iterator iterator = arr.iterator(); iterator.hasNext(); ) {
                MetadataTable mt = (MetadataTable) iterator.next();
                String bcat = mt.getRaw("BaseCatalogName");
                String bsch = mt.getRaw("BaseSchemaName");
                String dMethod = mt.getRaw("ProcedureName");
                String sType = mt.getRaw("ProcedureType");
                if (StringUtils2.isNullOrEmpty(sType)) {
                    // A row without ProcedureType is reported as a PROCEDURE.
                    sType = "PROCEDURE";
                }
                String sDesc = mt.getRaw("Description");

                // A filter matches when it is null, when the row lacks the value, or when the two
                // are equal ignoring case; e.g. catalog "Main" matches a row with "MAIN" and a row
                // with no BaseCatalogName.
                boolean catMatch = catalog == null || bcat == null || catalog.equalsIgnoreCase(bcat);
                boolean schMatch = schema == null || bsch == null || schema.equalsIgnoreCase(bsch);
                if (catMatch && schMatch) {
                    List options = collector.collect(mt);
                    list.add(new LookupSpec(getCatalogName(bcat), getSchemaName(bsch), dMethod, sType, sDesc, options));
                }
            }
        }

        if (delegate != null) {
            LookupSpec methods[] = delegate.fetchProcedures(catalog, schema, procName);
            if (methods != null) {
                for (LookupSpec method : methods) {
                    list.add(method);
                }
            }
        }
        return (LookupSpec[]) list.toArray(new LookupSpec[list.size()]);
    }

    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procName) throws Exception {
        String t = loadScript("sys_spparams");
        if (!StringUtils2.isNullOrEmpty(t)) {
            Hashtable p = new Hashtable();
            D scope = D.getCurrent();
            if (scope != null)
                scope.put("description", "Stored procedure listing from sys script.");
            if (procName != null)
                p.put("ProcedureName", procName);
            if (catalog != null)
                p.put("CatalogName", catalog);
            if (schema != null)
                p.put("SchemaName", schema);

            List array;
            try {
                array = executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
            } catch (DatabaseException e) {
                boolean isCaseSensitive = this.context.getBooleanOption(ConnectorProperty.CaseSensitive, false);
                if (isCaseSensitive && StringUtils2.equal("404", e.getSqlState())) {
                    String msg = e.getMessage() + "\r\n" + "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";
                    throw Messages3.create(e.getSqlState(), msg, e, new Object[] {DriverConstants.datasourceName});
                } else {
                    throw e;
                }
            }
            // Parameter ordinals start at 0 and advance only for rows that name a procedure, so
            // skipped rows leave no gaps.
            int position = 0;

            List result = new ArrayList();
            OptionCollector collector = new OptionCollector(null);
            for (Iterator iterator = array.iterator(); iterator.hasNext(); ) {
                MetadataTable mt = (MetadataTable) iterator.next();
                String bcat = mt.getRaw("BaseCatalogName");
                String bsch = mt.getRaw("BaseSchemaName");
                String psp = mt.getRaw("ProcedureName");
                if (!StringUtils2.isNullOrEmpty(psp)) {
                    String name = mt.getRaw("ParameterName");
                    String type = mt.getRaw("Direction");
                    String typeName = mt.getRaw("DataTypeName");
                    String size = mt.getRaw("ColumnSize");
                    // A missing ColumnSize is passed on as "2000"; a missing NumericScale stays
                    // null.
                    if (StringUtils2.isNullOrEmpty(size)) size = "2000";
                    String scale = mt.getRaw("NumericScale");
                    String description = mt.getRaw("Description");
                    // Parameters default to nullable and not required when the row omits those
                    // flags.
                    boolean nullable = StringUtils2.toBoolean(mt.getRaw("IsNullable"), true);
                    boolean required = StringUtils2.toBoolean(mt.getRaw("IsRequired"), false);
                    List options = collector.collect(mt);
                    ProcedureParamInfo par = ColumnFactory.createParameter(getCatalogName(bcat), getSchemaName(bsch),
                        psp, name, type, nullable, required, typeName, size, scale, description, position++, options);
                    result.add(par);
                }
            }
            return (ProcedureParamInfo[]) result.toArray(new ProcedureParamInfo[result.size()]);
        }
        if (this.delegate != null) {
            return this.delegate.fetchProcedureParameters(catalog, schema, procName);
        }
        return new ProcedureParamInfo[0];
    }

    @Override
    public ResultSet2 executeStatement(CdcReader reader, ParamList paramList, int option) throws Exception {
        ResultSet2 rs = null;

        DataMetadata binding = reader.getBinding();
        ParsedStatement cmd = binding.getPayload();
        // Parameters are checked against the parsed statement unless the option flag is set.
        if (!FlagUtils.isFlagSet(option))
            Converters.validateParams(cmd, paramList, context.getCodec());
        // The parsed statement is dispatched by kind, in this order: CREATE TABLE, DROP TABLE,
        // ALTER TABLE, and then everything else through sys_data or sys_call.
        CreateTableStatement createTableStmt = cmd.asCreate();
        if (createTableStmt != null) {
            rs = executeCreateTable(binding);
        } else {
            DropTableStatement2 dropTableStmt = cmd.asDrop();
            if (dropTableStmt != null) {
                rs = executeDropTable(binding);
            } else {
                AlterTableNode alterTableStmt = cmd.asAlterTable();
                if (alterTableStmt != null) {
                    rs = executeAlterTable(binding);
                } else {
                    int commandType = binding.getType();
                    String tName = resolveObjectName(cmd, commandType);
                    // A quoted object name is unquoted before it is passed to the script as Table.
                    if (ColumnCollector3.isQuoted(tName))
                        tName = StringUtil2.unquote(tName);
                    // Only command type 1 that is not a procedure call reads data through
                    // sys_data.rsd; every other statement goes through sys_call.rsd, both under
                    // the connection's base path.
                    boolean readData = commandType == 1 && !cmd.isProcedureCall().booleanValue();
                    String script = null;

                    if (readData) {
                        script = StringUtils2.joinPath(context.getBasePath(), "sys_data.rsd");
                    } else {
                        script = StringUtils2.joinPath(context.getBasePath(), "sys_call.rsd");
                    }
                    Hashtable p = null;
                    // The inputs are chosen in order of precedence: none when the binding needs no
                    // parameters; resolved procedure parameters for type 4 or procedure calls,
                    // using the driver result only when the reader is a PreparedQuery; collected
                    // values when RequiresInputArgs is set; otherwise none.
                    if (Converters.needsNoParams(context, binding)) {
                        p = new Hashtable();
                    } else if (binding.getType() == 4 || cmd.isProcedureCall()) {
                        CallableParameterInfo driverResult = null;
                        if (reader instanceof PreparedQuery) {
                            PreparedQuery is = (PreparedQuery) reader;
                            driverResult = is.getDriverResult();
                        }
                        p = resolveParams(binding, paramList, driverResult);
                    } else if (context.getBooleanOption(ConnectorProperty.RequiresInputArgs, false)) {
                        p = new ValueCollector(context).collectValues(binding, paramList);
                    } else {
                        p = new Hashtable();
                    }

                    if (p != null) {
                        // The resolved table name is added under "Table" to whatever input table
                        // was chosen.
                        p.put("Table", tName);
                    }

                    // Calls the superclass directly; the override in this class forwards to it
                    // unchanged anyway.
                    rs = super.executeWithScript(reader, binding, paramList, option, script, p);
                }
            }
        }

        // A null result, for example from the CREATE, DROP or ALTER handlers when no sys_tables
        // script exists, falls back to the delegate.
        if (rs == null && delegate != null) {
            rs = delegate.executeStatement(reader, paramList, option);
        }

        return rs;
    }

    @Override
    public void testConnection() throws Exception {
        // The delegate is tested first, so its failure stops the script-based test.
        if (this.delegate != null)
            this.delegate.testConnection();
        // A TestConnectionOp option holding a class takes precedence; an instance of it is
        // inserted into a resolver call instead of running sys_connect.
        Class testConnection = (Class) context.getOption(ConnectorProperty.TestConnectionOp);
        Visitable2 op = (testConnection == null) ? null : (Visitable2) StringUtils2.instantiate(testConnection);
        if (op != null) {
            ScriptOutputCollector collector = null;
            CommandRequest cmd = null;
            getConnection().execute(cmd, collector).insertNode(op);
        } else {
            String t = loadScript("sys_connect");
            // Without an operation class or a sys_connect script, the test fails with state "600".
            if (StringUtils2.isNullOrEmpty(t))
                throw Messages3.create("600", "This provider does not support testing connections.", new Object[0]);
            executeCall(null, null, null, 0, t, null,0, CallType.CALL_CONNECT);
        }
    }

    @Override
    public void open() throws Exception {
        // The delegate is opened before any script runs, so connect scripts can rely on it.
        if (delegate != null) {
            delegate.open();
        }

        // With connection pooling enabled, sys_connect.rsd runs on open when it exists as a file
        // under the base path or as a bundled script.
        if (context.isOptionEnabled(ConnectorProperty.UseConnectionPooling)) {
            String t = "sys_connect.rsd";
            if (StringUtils2.fileExists(StringUtils2.joinPath(context.getBasePath(), t)) ||
                    getResources().hasScript(t)) {
                executeCall(null, null, null, 0, StringUtils2.joinPath(context.getBasePath(), t), null, 0, CallType.CALL_CONNECT);
            }
        }

        if (!generatingSchema) {
            boolean wasInTransaction = false;
            try {
                generatingSchema = true;
                String generateSchemaFiles = context.getStringProperty("GenerateSchemaFiles");
                boolean isIgnore = context.getBooleanProperty("_ignore_generateschemafiles", false);
                // OnStart generation covers every table and view reported by the context; the
                // guard and the push/pop pairing work as in getColumns2.
                if (StringUtils2.equalsIgnoreCase(ON_START, generateSchemaFiles) && !isIgnore) {
                    if (D.getCurrent() != null) {
                        D.push();
                        wasInTransaction = true;
                    }
                    generateSchemaFiles(null, null);
                }


            } finally {
                if (wasInTransaction) {
                    D.pop();
                }
                generatingSchema = false;
            }
        }
    }

    @Override
    public void close() throws Exception {
        // The delegate is closed first; sys_disconnect then runs with an empty input table.
        if (this.delegate != null)
            this.delegate.close();
        try {
            String t = loadScript("sys_disconnect");
            if (!StringUtils2.isNullOrEmpty(t))
                executeCall(null, null, null, 0, t, new Hashtable(), 0, CallType.CALL_DISCONNECT);
        } catch (Exception ex) {
            // A failing disconnect script is only logged at INFO, so close itself never fails
            // because of it.
            context.logEvent(ErrorCodeException.messageOf(ex), 0, "INFO", "Connec");
        }
    }

    @Override
    protected ResultSet2 executeWithScript(CdcReader reader, DataMetadata definition, ParamList paramList, int option, String script, Hashtable request) throws Exception {
        return super.executeWithScript(reader, definition, paramList, option, script, request);
    }

    /**
     * Turns sys_tablecolumns rows into column descriptors; visible columns are numbered first, and
     * hidden ones are appended after them. With filtered false, hidden rows are dropped instead.
     */
    ColumnInfo2[] buildColumnDescriptors(String table, List<MetadataTable> array, boolean filtered) throws DatabaseException {
        int position = 0;
        // Flags for multi-schema and multi-catalog support, which decide whether row-level
        // BaseSchemaName and BaseCatalogName override the defaults.
        boolean oracle = context.isOptionEnabled(ConnectorProperty.SupportsMultipleSchemas);
        boolean oracleX = context.isOptionEnabled(ConnectorProperty.SupportsMultipleCatalogs);

        List list = new ArrayList();
        List deferred = new ArrayList();

        boolean normalized = context.getBooleanProperty("Normalizeschema", false);
        // catalog and schema start at the connection defaults and carry over between rows, so a
        // row without BaseCatalogName keeps the value set by an earlier row.
        String catalog = context.getDefaultCatalog();
        String schema = context.getDefaultSchema();
        boolean toUpper = context.isUpperCaseNames();
        initColumnNames();
        OptionCollector collector = new OptionCollector(columnNames);
        AbstractTypeDescriptorProvider provider = context.getTypeProvider();
        int N = array.size();
        for (int i = 0; i < N; i++) {
            MetadataTable mt1 = array.get(i);
            String type = mt1.getRaw("DataTypeName");
            String sType = type;
            // An empty DataTypeName falls back to SystemDataType.
            if (StringUtils2.isNullOrEmpty(sType)) {
                sType = mt1.getRaw("SystemDataType");
            }
            String references = mt1.getRaw("References");
            boolean isReference = !StringUtils2.isNullOrEmpty(references);

            boolean isKey = StringUtils2.toBoolean(mt1.getRaw("IsKey"), false);
            boolean isReadOnly = StringUtils2.toBoolean(mt1.getRaw("IsReadOnly"), false);
            boolean isGenerated = StringUtils2.toBoolean(mt1.getRaw("IsDBGenerated"), false);
            boolean isAutoIncrement = StringUtils2.toBoolean(mt1.getRaw("IsAutoIncrement"), false);
            // Scale is taken from NumericScale, then decimal_digits, then scale; precision is
            // taken from NumericPrecision, then precision.
            String N1 = mt1.getRaw("NumericScale");
            if (N1 == null)
                N1 = mt1.getRaw("NumericScale");
            if (N1 == null)
                N1 = mt1.getRaw("decimal_digits");
            if (N1 == null) {
                N1 = mt1.getRaw("scale");
            }
            String N2 = mt1.getRaw("NumericPrecision");
            if (N2 == null)
                N2 = mt1.getRaw("precision");
            // mapTypeName returns null for a type it does not know, which selects the string
            // branch below.
            String sColumnType = mapTypeName(sType);
            String contentSize = mt1.getRaw("ColumnSize");
            // longvarchar always uses LONG_VARCHAR_SIZE. Otherwise a missing or unparsable
            // ColumnSize becomes -1.
            int size = StringUtils2.equal("longvarchar", sType) ? LONG_VARCHAR_SIZE : ((contentSize == null) ? -1 : StringUtils2.toInt(contentSize, -1));
            int jtype, typeCode, digits, N4;
            if (sColumnType == null) {
                // unknown types are exposed as strings
                jtype = ColumnFactory.getSqlType(sType);
                ConversionInfo descriptor = null;
                try {
                    // For unknown types the descriptor supplies only the size; digits and radix
                    // are forced to 0, and the column is reported as VARCHAR.
                    descriptor = provider.createDescriptor(jtype, Integer.valueOf(size), N2, N1, (isKey || isReference));
                } catch (Exception ex) {
                    // Any failure building a descriptor is wrapped as a DatabaseException with
                    // code "DataTypeDescriptor".
                    throw new DatabaseException("DataTypeDescriptor", StringUtils2.messageOf(ex), ex);
                }
                size = descriptor.columnSize;
                digits = 0;
                N4 = 0;
                sColumnType = "string";
                typeCode = Types.VARCHAR;
            } else {
                typeCode = JavaTypeMapper.toTypeCode(sColumnType);
                ConversionInfo descriptor = null;
                try {
                    // Keys and referencing columns are flagged to the provider when the descriptor
                    // is built; the descriptor supplies size, digits and radix.
                    descriptor = provider.createDescriptor(typeCode, Integer.valueOf(size), N2, N1, (isKey || isReference));
                } catch (Exception ex) {
                    throw new DatabaseException("DataTypeDescriptor", StringUtils2.messageOf(ex), ex);
                }
                size = descriptor.columnSize;
                digits = descriptor.decimalDigits;
                N4 = descriptor.radix;
            }
            String isNullable = mt1.getRaw("IsNullable");
            if (isNullable == null)
                isNullable = mt1.getRaw("is_nullable");
            // A column without a nullability flag is nullable unless it is a key.
            boolean bnullable = StringUtils2.toBoolean(isNullable, !isKey);
            // Without IsOwnedByDB, a column counts as owned only when it is both a key and
            // read-only.
            boolean isOwnedByDB = StringUtils2.toBoolean(mt1.getRaw("IsOwnedByDB"), (isKey && isReadOnly));

            boolean hidden = StringUtils2.toBoolean(mt1.getRaw("IsHidden"), false);

            // With Normalizeschema on, a row whose Normalized flag is present and false is hidden.
            if (!hidden && normalized) {
                String normalizedFlag = mt1.getRaw("Normalized");
                if (!StringUtils2.isNullOrEmpty(normalizedFlag) && !StringUtils2.toBoolean(normalizedFlag, true))
                    hidden = true;
            }
            if (filtered || !hidden) {
                if (oracle || oracleX) {
                    if (mt1.getRaw("BaseCatalogName") != null)
                        catalog = mt1.getRaw("BaseCatalogName");
                    if (oracle && mt1.getRaw("BaseSchemaName") != null)
                        schema = mt1.getRaw("BaseSchemaName");
                }
                String tableName = mt1.getRaw("TableName");
                // Rows without TableName belong to the table the caller asked for.
                if (tableName == null)
                    tableName = table;

                String columnName = mt1.getRaw("ColumnName");
                int pos = -1;

                // Upper-casing writes back into catalog and schema, which carry over to the
                // following rows.
                if (toUpper) {
                    if (catalog != null)
                        catalog = catalog.toUpperCase();
                    if (schema != null)
                        schema = schema.toUpperCase();
                    if (tableName != null)
                        tableName = tableName.toUpperCase();
                    if (columnName != null)
                        columnName = columnName.toUpperCase();
                }
                // Visible columns take consecutive positions from 0; hidden ones get a placeholder
                // 0 and are renumbered at the end. For example, rows v1, h1, v2 end up as v1=0,
                // v2=1, h1=2.
                if (hidden) {
                    pos = 0;
                } else {
                    pos = position;
                    position++;
                }
                int spos = pos;
                // rsbType comes from the mapped type name, which is "string" for unknown types.
                int rsbType = JavaTypeMapper.toTypeCode(sColumnType);
                String desc = mt1.getRaw("Description");
                List options = collector.collect(mt1);
                if (hidden) {
                    deferred.add(new ColumnInfo2(pos, catalog, schema, tableName, columnName, typeCode, rsbType, size, digits, N4, isGenerated, isOwnedByDB, hidden, bnullable, isReadOnly, isKey, isAutoIncrement, desc, references, options));
                } else {
                    list.add(new ColumnInfo2(spos++, catalog, schema, tableName, columnName, typeCode, rsbType, size, digits, N4, isGenerated, isOwnedByDB, hidden, bnullable, isReadOnly, isKey, isAutoIncrement, desc, references, options));
                }
            }
        }
        // hidden columns are appended after the visible ones
        for (ColumnInfo2 desc : (List<ColumnInfo2>) deferred) {
            // Each hidden column is copied with the next free position, continuing after the last
            // visible one.
            list.add(ColumnInfo2.copyWithPosition(desc, position++, desc.getCatalog(), desc.getSchema(),
                desc.getTable(), desc.getColumn(), desc.getType(), desc.getTypeCode(), desc.getSize(), desc.getDecimalDigits(),
                desc.getRadix(), desc.isGenerated(), desc.isOwned(), desc.isHidden(), desc.isNullable(), desc.isReadOnly(),
                desc.isKey(), desc.isAutoIncrement(), desc.getDescription(), desc.getReferences(), desc.getOptions(),
                desc.getDisplaySize()));
        }
        return (ColumnInfo2[]) list.toArray(new ColumnInfo2[list.size()]);
    }

    private ColumnInfo2[] getTableColumns(String catalog, String schema, String tableName) throws Exception {
        // Returns null only when sys_tablecolumns is missing, which lets getColumns2 fall back to
        // the delegate.
        List list = new ArrayList();
        String t = loadScript("sys_tablecolumns");
        if (!StringUtils2.isNullOrEmpty(t)) {
            Hashtable p = new Hashtable();
            if (tableName != null)
                p.put("TableName", tableName);
            if (catalog != null)
                p.put("CatalogName", catalog);
            if (schema != null)
                p.put("SchemaName", schema);
            // When the context has a column cache, the script is not run and the empty list yields
            // an empty column array.
            if (list.size() == 0 && !context.hasColumnCache())
                try {
                    list = executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
                } catch (DatabaseException e) {
                    boolean isCaseSensitive = this.context.getBooleanOption(ConnectorProperty.CaseSensitive, false);
                    if (isCaseSensitive && StringUtils2.equal("404", e.getSqlState())) {
                        String msg = e.getMessage() + "\r\n" + "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";
                        throw Messages3.create(e.getSqlState(), msg, e, new Object[] {DriverConstants.datasourceName});
                    } else {
                        throw e;
                    }
                }
            // filtered is true here, so hidden columns are kept and placed last.
            return buildColumnDescriptors(tableName, (List<MetadataTable>) list, true);
        }
        return null;
    }

    private TableInfo2[] getTableList(String catalog, String schema, String tableName, String[] types) throws Exception {
        // Returns null when sys_tables is missing, so callers can tell "no script" from "no
        // tables".
        String t = loadScript("sys_tables");
        if (StringUtils2.isNullOrEmpty(t))
            return null;
        Hashtable p = new Hashtable();
        if (catalog != null)
            p.put("CatalogName", catalog);
        if (schema != null)
            p.put("SchemaName", schema);
        if (tableName != null)
            p.put("TableName", tableName);
        // The requested types are passed to the script as a list under TableType and are also
        // applied as a filter below.
        if (types != null)
            p.put("TableType", Arrays.asList(types));
        List ret = null;
        List result = new ArrayList();
        if (ret == null || ret.size() < 1)
            try {
                ret = executeCall(null, null, null, 0, t, p, 0, CallType.CALL_TABLE_META);
            } catch (DatabaseException e) {
                boolean isCaseSensitive = this.context.getBooleanOption(ConnectorProperty.CaseSensitive, false);
                if (isCaseSensitive && StringUtils2.equal("404", e.getSqlState())) {
                    String msg = e.getMessage() + "\r\n" + "Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.";
                    throw Messages3.create(e.getSqlState(), msg, e, new Object[] {DriverConstants.datasourceName});
                } else {
                    throw e;
                }
            }

        String[] skipTables = null;
        Hashtable skipTablesMap = new Hashtable();
        // Tables named in ReplicationSkipGetDeleted are put into a map under lower-cased keys.
        skipTables = context.getStringArray(ConnectorProperty.ReplicationSkipGetDeleted);

        for (String skipTable : skipTables) {
            skipTablesMap.put(skipTable.toLowerCase(), true);
        }

        OptionCollector collector = new OptionCollector(null);
        for (Iterator iterator = ret.iterator(); iterator.hasNext(); ) {
            MetadataTable mt = (MetadataTable) iterator.next();
            String sType = mt.getRaw("TableType");
            // When types are given, a row must carry a TableType that is in the list; rows without
            // a type are dropped.
            if (types != null && (StringUtils2.isNullOrEmpty(sType) || !StringUtils2.contains(types, sType)))
                continue;

            String bcat = mt.getRaw("BaseCatalogName");
            String bsch = mt.getRaw("BaseSchemaName");
            String tname = mt.getRaw("TableName");
            String desc = mt.getRaw("Description");
            boolean hidden = StringUtils2.toBoolean(mt.getRaw("IsHidden"), false);
            boolean catMatch = catalog == null || bcat == null || catalog.equalsIgnoreCase(bcat);
            boolean schMatch = schema == null || bsch == null || schema.equalsIgnoreCase(bsch);
            if (catMatch && schMatch) {
                boolean supportsGetDeleted = StringUtils2.toBoolean(mt.getRaw("SupportGetDeleted"), true);
                // A table in the skip list is marked as not supporting GetDeleted even when its
                // row says it does; the row's own flag defaults to true.
                if (supportsGetDeleted && skipTablesMap.containsKey(StringUtils2.normalizeKey(tname))) {
                    supportsGetDeleted = false;
                }
                // The final flag is written back into the row before options are collected, so the
                // options carry it as "true" or "false".
                mt.setRaw("SupportGetDeleted", supportsGetDeleted ? "true" : "false");
                List options = collector.collect(mt);
                result.add(new TableInfo2(getCatalogName(bcat), getSchemaName(bsch), tname, sType, null, desc, hidden, options));
            }
        }
        return (TableInfo2[]) result.toArray(new TableInfo2[result.size()]);
    }

    private ResultSet2 executeCreateTable(DataMetadata binding) throws Exception {
        // Returns null when sys_tables is missing, so executeStatement falls back to the delegate.
        ParsedStatement command = binding.getPayload();
        String t = loadScript("sys_tables");
        if (StringUtils2.isNullOrEmpty(t))
            return null;

        CreateTableStatement createTableStmt = command.asCreate();
        Hashtable p = new Hashtable();
        // The script receives the table name, the original SQL and one list per column attribute.
        p.put("table", createTableStmt.getTableName());
        p.put("query", command.getSql());
        putColumnArrays(p, createTableStmt.getColumns(), false);

        boolean executeCreate = false;

        // When the context supports "create", the script-info and existence checks below are
        // skipped.
        if (context.isSupported("create")) {
            executeCreate = true;
        }

        if (!executeCreate) {
            // Otherwise the script's info block must list a method containing "post" (checked in
            // lower case) before CREATE TABLE is allowed.
            List ret = loadRows(t, true);
            String methods = ((MetadataTable)ret.get(0)).getRaw("info:methods");
            if (methods == null || !methods.toLowerCase().contains("post")) {
                throw Messages3.create("ExecuteException", "The query cannot be executed: [CREATE TABLE] is not supported.", new Object[0]);
            }
            // An existing table gives an empty result set under IF NOT EXISTS, and an error
            // otherwise.
            if (context.getTableList(null, null, createTableStmt.getTableName()).getCount() > 0) {
                if (createTableStmt.isIfNotExists()) {
                    return new ResultSetBuilder(context, null).fetchRows(new ColumnInfo2[0], new Vector<Vector>()).getResultSet();
                } else {
                    throw Messages3.create("ExecuteException", "The table [{0}] already exists.", new Object[]{createTableStmt.getTableName()});
                }
            }
        }

        // The script runs against a fresh reader over the same command with behavior 1 and call
        // type CALL_TABLE_DATA; the reader is closed even when the script fails.
        CdcReader reader = new PreparedQuery(context, new DataMetadata(command, 1, null, null));
        try {
            executeCall(reader, reader.getBinding(), null, 0, t, p, 1, CallType.CALL_TABLE_DATA);

            ResultSetBuilder builder = new ResultSetBuilder(context, null);
            // Success is reported as an update count of 0.
            return builder.fetchCount(0).getResultSet();
        } finally {
            reader.close();
        }
    }

    private ResultSet2 executeDropTable(DataMetadata definition) throws Exception {
        ParsedStatement command = definition.getPayload();
        String t = loadScript("sys_tables");
        if (StringUtils2.isNullOrEmpty(t))
            return null;

        // Mirrors executeCreateTable, but requires "delete" in info:methods and runs the script
        // with behavior 3.
        DropTableStatement2 dropTableStmt = command.asDrop();
        Hashtable p = new Hashtable();
        p.put("table", dropTableStmt.getTableName());
        p.put("query", command.getSql());

        boolean executeDrop = false;

        if (context.isSupported("drop")) {
            executeDrop = true;
        }

        if (!executeDrop) {
            List ret = loadRows(t, true);
            String methods = ((MetadataTable)ret.get(0)).getRaw("info:methods");
            if (methods == null || !methods.toLowerCase().contains("delete")) {
                throw Messages3.create("ExecuteException", "The query cannot be executed: [DROP TABLE] is not supported.", new Object[0]);
            }
            TableReference tableName = dropTableStmt.getTableRef();
            // Unlike create, the existence check uses the catalog and schema of the statement's
            // table reference.
            if (context.getTableList(tableName.getCatalog(), tableName.getSchema(), tableName.getTable()).getCount() <= 0) {
                if (dropTableStmt.isIfExists()) {
                    // A missing table under IF EXISTS gives an update count of -1 instead of an
                    // error.
                    return new ResultSetBuilder(context, null).fetchCount(-1).getResultSet();
                } else {
                    throw Messages3.create("ExecuteException", "The table [{0}] does not exist.", new Object[]{dropTableStmt.getTableName()});
                }
            }
        }

        CdcReader reader = new PreparedQuery(context, new DataMetadata(command, 1, null, null));
        try {
            executeCall(reader, reader.getBinding(), null, 0, t, p, 3, CallType.CALL_TABLE_DATA);

            ResultSetBuilder builder = new ResultSetBuilder(context, null);
            return builder.fetchCount(0).getResultSet();
        } finally {
            reader.close();
        }
    }

    private ResultSet2 executeAlterTable(DataMetadata definition) throws Exception {
        ParsedStatement command = definition.getPayload();
        // Availability is checked on the file under the base path or the bundled resource rather
        // than through loadScript, and the bare name "sys_tables.rsd" is what executeCall looks
        // up.
        String t = "sys_tables.rsd";
        String scriptPath = StringUtils2.joinPath(context.getBasePath(), t);
        File scriptFile = new File(scriptPath);
        if (!scriptFile.exists() && !getResources().hasScript(t)) {
            return null;
        }

        AlterTableNode alterTableStmt = command.asAlterTable();
        Hashtable p = new Hashtable();
        p.put("table", alterTableStmt.getTableName());
        p.put("query", command.getSql());
        AbstractColumnExpression columnDefinition = alterTableStmt.getDefinition();
        // The alter kind is passed to the script as the alteroption text.
        switch (columnDefinition.getSource()) {
            case ADD_COLUMN:
                p.put("alteroption", "ADD COLUMN");
                break;

            case ALTER_COLUMN:
                p.put("alteroption", "ALTER COLUMN");
                break;

            case DROP_COLUMN:
                p.put("alteroption", "DROP COLUMN");
                break;
        }
        putColumnArrays(p, columnDefinition.getArguments(), columnDefinition.getSource() == AlterOperation.DROP_COLUMN);

        boolean executeAlter = false;

        if (context.isSupported("alter")) {
            executeAlter = true;
        }

        if (!executeAlter) {
            List ret = loadRows(t, true);
            String methods = ((MetadataTable)ret.get(0)).getRaw("info:methods");
            // Requires "merge" in info:methods; the script then runs with behavior 2.
            if (methods == null || !methods.toLowerCase().contains("merge")) {
                throw Messages3.create("ExecuteException", "The query cannot be executed: [ALTER TABLE] is not supported.", new Object[0]);
            }
            TableReference tableName = alterTableStmt.getTableRef();
            if (context.getTableList(tableName.getCatalog(), tableName.getSchema(), tableName.getTable()).getCount() <= 0) {
                if (alterTableStmt.isIfExists()) {
                    // A missing table under IF EXISTS gives an empty result set.
                    return new ResultSetBuilder(context, null).fetchRows(new ColumnInfo2[0], new Vector<Vector>()).getResultSet();
                } else {
                    throw Messages3.create("ExecuteException", "The table [{0}] does not exist.", new Object[]{alterTableStmt.getTableName()});
                }
            }
        }

        CdcReader reader = new PreparedQuery(context, new DataMetadata(command, 1, null, null));
        try {
            executeCall(reader, reader.getBinding(), null, 0, t, p, 2, CallType.CALL_TABLE_DATA);

            ResultSetBuilder builder = new ResultSetBuilder(context, null);
            return builder.fetchCount(0).getResultSet();
        } finally {
            reader.close();
        }
    }

    /**
     * Puts one list per column attribute, with entries at the same index describing the same
     * column. For example, columns id (key) and name give columnname [id, name] and iskey ["true",
     * "false"]. Flags are stored as text; a null column list adds nothing.
     */
    private static void putColumnArrays(Hashtable p, CloneableArrayList<ColumnInfo2> columns, boolean dropColumn) throws DatabaseException {
        if (columns != null) {
            ArrayList names = new ArrayList();
            ArrayList dataTypes = new ArrayList();
            ArrayList rsbTypes = new ArrayList();
            ArrayList iss = new ArrayList();
            ArrayList sizes = new ArrayList();
            ArrayList scales = new ArrayList();
            ArrayList isn = new ArrayList();
            ArrayList cdefaults = new ArrayList();
            ArrayList autoIncrements = new ArrayList();
            for (ColumnInfo2 col : columns) {
                names.add(col.name);
                dataTypes.add(col.dataType);
                rsbTypes.add(col.rsbDataType);
                iss.add(col.isKey ? "true" : "false");
                sizes.add(col.columnSize);
                scales.add(col.scale);
                isn.add(col.isNullable ? "true" : "false");
                cdefaults.add(col.columnDefault);
                autoIncrements.add(col.autoIncrement);
            }
            p.put("columnname", names);
            p.put("datatype", dataTypes);
            p.put("rsbdatatype", rsbTypes);
            p.put("iskey", iss);
            p.put("columnsize", sizes);
            p.put("scale", scales);
            p.put("isnullable", isn);
            p.put("columndefault", cdefaults);
            p.put("autoincrement", autoIncrements);
        }
    }

    /**
     * Flattens the first value of each non-null field into alternating name and value entries in
     * getNames order; for example fields A=1, B=null, C="x" give [A, 1, C, "x"].
     */
    private static List<String> collectColumnOptions(MetadataTable mt) throws DatabaseException {
        String[] names = mt.getNames();
        List list = new ArrayList();

        for (String name : names) {
            Object value = mt.getValueAt(name, 0);
            if (value != null) {
                list.add(name);
                list.add(mt.getValueAt(name, 0));
            }
        }
        return list;
    }

    /**
     * Maps a script's method list to a routine kind: empty or just GET gives a view, a comma list
     * containing GET plus others gives a table, and anything without GET is an error; for example
     * "get, post" gives ST_TABLE and "POST" throws.
     */
    private static RoutineKind toSchemaType(String method) throws DatabaseException {
        if (StringUtils2.isNullOrEmpty(method)) {
            return RoutineKind.ST_VIEW;
        }

        if (method.contains(",")) {
            Vector v = new Vector();
            String items[] = StringUtils2.split(method, true, ", ");
            for (String item : items) {
                v.add(item.toUpperCase());
            }
            if (v.contains("GET")) {
                if (v.size() > 1) {
                    return RoutineKind.ST_TABLE;
                } else {
                    return RoutineKind.ST_VIEW;
                }
            } else {
                throw Messages3.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{method});
            }
        } else {
            if (method.equalsIgnoreCase("GET")) {
                return RoutineKind.ST_VIEW;
            }
            throw Messages3.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{method});
        }
    }

    /**
     * Returns the text from the last dot on, including the dot; e.g. "a.b.rsd" gives ".rsd", a
     * name without a dot gives "", and null gives null.
     */
    private static String getSuffix(String name) {
        if (name == null)
            return null;
        int j = name.lastIndexOf('.');
        if (j == -1)
            return "";
        return name.substring(j,name.length());
    }

    /**
     * Same as getSuffix, but lower-cased; null stays null.
     */
    private static String getSuffixLower(String name) {
        String tCode = null;
        tCode = getSuffix(name);
        if (tCode != null)
            tCode = tCode.toLowerCase();
        return tCode;
    }

    /**
     * Fills the static name list on the first call only; later calls keep the existing array.
     */
    private static void initColumnNames() {
        if (columnNames == null) {
            columnNames = new String[] {
                    "IsKey", "IsReadOnly",
                    "IsDBGenerated", "IsAutoIncrement",
                    "NumericScale", "ColumnSize",
                    "IsNullable", "TableName",
                    "IsOwnedByDB", "IsHidden",
                    "ColumnName", "BaseCatalogName",
                    "BaseSchemaName", "Description",
                    "References", "DataTypeName",
                    "decimal_digits" , "scale"};
        }
    }

    /**
     * Writes a schema file named after the table into the data directory by running the
     * CreateSchema script; the connection must allow it (permission 0x800), otherwise the call
     * fails before anything is written.
     */
    private void createSchema(String catalog, String schema, String tableName) throws DatabaseException {
        if (!context.hasPermission(0x800)) {
            throw Messages3.create("CreateSchema", "The provider does not allow the \"{0}\" operation.",
                    new Object[] {"CREATE SCHEMA"});
        }

        String command = "CreateSchema";
        String rsdCommand = tableName + ".rsd";
        try {
            // Nothing is written when ColumnFactory.detectSourceType reports that the table comes
            // from script info; if detection throws, generation goes ahead.
            if (ColumnFactory.detectSourceType(context.getBasePath(), getResources(), tableName) == DataSourceType.FROM_SCRIPTINFO) {
                return;
            }
        } catch (Exception ex) {

        }
        Hashtable p = new Hashtable();
        String fileNameId = "FileName";
        String dataDir = context.getBasePath();
        // The data directory is created when it does not exist yet, because the script writes into
        // it.
        if (!StringUtils2.fileExists(dataDir)) {
            StringUtils2.createDirectories(dataDir);
        }
        p.put("TableName", tableName);
        // The target file is <base path>/<table>.rsd.
        p.put(fileNameId, StringUtils2.joinPath(dataDir, rsdCommand));

        // SchemaName is sent only with multi-schema support, falling back to the schema property
        // when the caller gave none; CatalogName follows the same rule with multi-catalog support.
        if (context.isOptionEnabled(ConnectorProperty.SupportsMultipleSchemas)) {
            if (StringUtils2.isNullOrEmpty(schema)) {
                schema = context.getStringProperty("schema");
            }

            if (!StringUtils2.isNullOrEmpty(schema)) {
                p.put("SchemaName", schema);
            }
        }

        if (context.isOptionEnabled(ConnectorProperty.SupportsMultipleCatalogs)) {
            if (StringUtils2.isNullOrEmpty(catalog)) {
                catalog = context.getStringProperty("catalog");
            }

            if (!StringUtils2.isNullOrEmpty(catalog)) {
                p.put("CatalogName", catalog);
            }

        }
        try {
            // Runs CreateSchema.rsb with behavior 1; a failure is only logged at INFO, so one bad
            // table does not stop a generation loop, though the permission check above does throw.
            executeCall(null, null, null, 0, command + "." + "rsb", p, 1, CallType.CALL_TABLE_DATA);
        } catch (Exception e) {
            context.logEvent(StringUtils2.messageOf(e), 0, "INFO", "Connec");
        }
    }

    /**
     * The parameters are in (schema, catalog) order, while the queries below take catalog first.
     */
    private void generateSchemaFiles(String schema, String catalog) throws DatabaseException {
        TableInfo2[] tableList = new TableInfo2[0];
        TableInfo2[] viewList = new TableInfo2[0];

        try {
            // System objects are excluded, and schema expansion follows ExpandCatalogSchemas,
            // defaulting to true.
            MetadataLookupOptions flags = new MetadataLookupOptions();
            flags.expandSchemas = context.getBooleanOption(ConnectorProperty.ExpandCatalogSchemas, true);
            flags.includeSystem = false;
            tableList = context.queryTables(catalog, schema, null, flags);
        } catch (Exception ex) {
            // A failed table lookup is logged and leaves the list empty, so views are still
            // processed.
            context.logException(ex, 0);
        }

        try {
            MetadataLookupOptions flags = new MetadataLookupOptions();
            flags.expandSchemas = context.getBooleanOption(ConnectorProperty.ExpandCatalogSchemas, true);
            flags.includeSystem = false;
            viewList = context.queryViews(catalog, schema, null, flags);
        } catch (Exception ex) {
            context.logException(ex, 0);
        }

        for (int i = 0; i < tableList.length; i++) {
            TableInfo2 tble = tableList[i];
            // Only entries typed TABLE, compared ignoring case, get a schema file from the table
            // list.
            if (StringUtils2.equalsIgnoreCase("TABLE", tble.getType())) {
                createSchema(tble.getCatalogName(), tble.getSchemaName(), tble.getTableName());
            }
        }

        for (int i = 0; i < viewList.length; i++) {
            TableInfo2 tble = viewList[i];
            // Only entries typed VIEW, compared ignoring case, get a schema file from the view
            // list.
            if (StringUtils2.equalsIgnoreCase("VIEW", tble.getType())) {
                createSchema(tble.getCatalogName(), tble.getSchemaName(), tble.getTableName());
            }
        }
    }
}
