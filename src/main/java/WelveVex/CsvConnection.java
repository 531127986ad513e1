/*
 * Presents a CSV exporter as a database connection. Most connection, metadata, query and
 * transaction calls go unchanged to the CsvExporter given at construction. A few methods answer
 * locally: the provider name is fixed as CSV, getSchema builds its own options, and execute2 runs
 * through a BatchExecutor built over this connection. The static strings name configuration keys;
 * the shown code only assigns them.
 */
package WelveVex;

import java.util.HashMap;
import java.util.Hashtable;

public class CsvConnection
extends BaseDatabase {
    /**
     * These keys are public, non-final statics that get their values once, in the static block
     * below.
     */
    public static String PREFERRED_DATE_FORMATS_KEY;
    public static String FILENAME_KEY;
    public static String CONNECTION_KEY;
    public static String DELIMITER_KEY;
    public static String OUTPUT_BOM_KEY;
    /**
     * Set once in the constructor and used by every forwarded call; apart from it and the batch
     * executor, the connection keeps no state of its own.
     */
    private CsvExporter delegate;
    /**
     * Created on the first execute2 call and reused by later calls on this connection.
     */
    private ExpressionEvaluator metadataHandler;

    static {
        PREFERRED_DATE_FORMATS_KEY = "preferreddateformats";
        FILENAME_KEY = "filename";
        CONNECTION_KEY = "_connection";
        DELIMITER_KEY = "delimiter";
        OUTPUT_BOM_KEY = "outputbom";
    }

    public CsvConnection(ConfigSource env, CsvExporter delegate) {
        super(env);
        this.delegate = delegate;
    }

    /**
     * The source URI is only handed to the exporter as its file name; the connection itself stores
     * nothing.
     */
    public void setSource(String uri) {
        this.delegate.setFileName(uri);
    }

    @Override
    public Hashtable getProperties() {
        return null;
    }

    /**
     * Builds a fresh QueryOptions object on each call, listing the supported statement kinds in
     * extraArgs.
     */
    @Override
    public QueryOptions getSchema() {
        QueryOptions dbmd = new QueryOptions();
        // extraArgs lists the statement kinds this connection accepts; each call returns a new
        // array, so changing one does not affect later calls.
        dbmd.extraArgs = new String[]{"CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT"};
        return dbmd;
    }

    @Override
    public Connection3 getParent3() throws Exception {
        return this.delegate.getParent3();
    }

    @Override
    public int getFetchSize() throws Exception {
        return this.delegate.getFetchSize();
    }

    @Override
    public boolean isClosed() throws Exception {
        return this.delegate.isClosed();
    }

    @Override
    public NameList[] getCatalogs2() throws Exception {
        return this.delegate.getCatalogs2();
    }

    @Override
    public SchemaDescriptor[] getTables2(String catalog) throws Exception {
        return this.delegate.getTables2(catalog);
    }

    @Override
    public TableInfo2[] getProcedures2(String catalog, String schemaPattern, String table, String[] type) throws Exception {
        return this.delegate.getProcedures2(catalog, schemaPattern, table, type);
    }

    @Override
    public ColumnInfo2[] getColumns2(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
        return this.delegate.getColumns2(catalog, schemaPattern, tableNamePattern);
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys2(String catalog, String schemaPattern, String table, int type) throws Exception {
        return this.delegate.getForeignKeys2(catalog, schemaPattern, table, type);
    }

    @Override
    public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
        return this.delegate.getPrimaryKeys2(catalog, schema, table);
    }

    @Override
    public LookupSpec[] fetchProcedures(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
        return this.delegate.fetchProcedures(catalog, schemaPattern, tableNamePattern);
    }

    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table) throws Exception {
        return this.delegate.fetchProcedureParameters(catalog, schema, table);
    }

    /**
     * Queries prepared here come from the exporter, and executeQuery, executeStatement and release
     * pass them back to that same exporter.
     */
    @Override
    public CdcReader prepareQuery(Binding query) throws Exception {
        return this.delegate.prepareQuery(query);
    }

    @Override
    public ResultMetadata executeQuery(CdcReader parsedQuery) throws Exception {
        return this.delegate.executeQuery(parsedQuery);
    }

    @Override
    public ResultSet2 executeStatement(CdcReader parsedQuery, ParamList parameters, int maxRows) throws Exception {
        return this.delegate.executeStatement(parsedQuery, parameters, maxRows);
    }

    /**
     * Transaction control (begin, commit, rollback and setAutoCommit) goes straight to the
     * exporter; this class adds no ordering checks of its own.
     */
    @Override
    public void begin() throws Exception {
        this.delegate.begin();
    }

    @Override
    public String getProviderName() {
        return "CSV";
    }

    @Override
    protected String buildConnectionString(HashMap<String, String> params) throws Exception {
        return null;
    }

    @Override
    protected DatabaseDialect createDriver(String driverClass, String url, HashMap<String, String> params) throws Exception {
        return null;
    }

    @Override
    protected QualifierStrippingDataAccess createQueryBuilder() {
        return null;
    }

    @Override
    public Object convertValue(Object value, int sqlType, int maxLength) throws Exception {
        return null;
    }

    @Override
    public void commit() throws Exception {
        this.delegate.commit();
    }

    @Override
    public void rollback() throws Exception {
        this.delegate.rollback();
    }

    @Override
    public void close() throws Exception {
        this.delegate.close();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        this.delegate.setAutoCommit(autoCommit);
    }

    @Override
    public void flush() throws Exception {
        this.delegate.flush();
    }

    /**
     * open and disconnect, like close and flush, are forwarded without any state tracking here, so
     * any required call order is the exporter's.
     */
    @Override
    public void open() throws Exception {
        this.delegate.open();
    }

    @Override
    public void disconnect() throws Exception {
        this.delegate.disconnect();
    }

    @Override
    public void setTimeout(int seconds) throws Exception {
        this.delegate.setTimeout(seconds);
    }

    @Override
    public void release(CdcReader parsedQuery) throws Exception {
        this.delegate.release(parsedQuery);
    }

    @Override
    public ResultAccumulator execute2(ResultSet2 select, TableReference rsbTableName, TableTransferSettings jdbcOptionNames) throws Exception {
        // The executor is built with this connection rather than with the exporter directly.
        if (this.metadataHandler == null) {
            this.metadataHandler = new BatchExecutor(this);
        }
        return this.metadataHandler.execute2(select, rsbTableName, jdbcOptionNames);
    }
}
