/*
 * Manages a session's bulk-row work tables and the LastResultInfo results table. Most operations
 * first pass the table name through resolveTable, which picks the connection (a new channel for a
 * "#CACHE" name, otherwise the cache connector's result set manager) and strips the suffix. The
 * resolved table is then either handled directly through the in-memory store's registry or turned
 * into an SQL statement that is parsed, prepared and executed on that connection; write and DDL
 * statements are closed in a finally block. getColumns builds and caches the results-table layout,
 * which createResultsTable and getResultTable reuse.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BulkRowsManager
{
    public static final String LAST_RESULT_INFO = "LastResultInfo";
    public static final String AFFECTED_ROWS = "AffectedRows";
    public static final String AFFECTED_ROWS_COLUMN = "AffectedRows";
    public static final String SUCCESS_COLUMN = "Success";
    public static final String ERROR_STATUS_CODE_COLUMN = "ErrorStatusCode";
    public static final String ERROR_MESSAGE_COLUMN = "ErrorMessage";
    public static final String ERROR_DESCRIPTION_COLUMN = "ErrorDescription";
    /**
     * Resolves, like any name without a '#' suffix, to the cache connector's result set manager
     * under the plain name LastResultInfo.
     */
    public static TableReference LAST_RESULT_INFO_TABLE = new TableReference("LastResultInfo");
    
    /**
     * Lazily built by getColumns and then kept for the life of this object, so later changes to
     * the session's bulk-info provider or option are not seen.
     */
    public List<ColumnInfo2> columns;
    /**
     * Supplies logging, the connections, the bulk-info columns and the date/time format used when
     * binding parameters.
     */
    private ProviderConnection session;
    
    public BulkRowsManager (ProviderConnection session) 
    {
        this.session = session;
    }
    
    /**
     * Returns the results-table layout: the five fixed columns followed by any extra columns from
     * the session.
     */
    public List<ColumnInfo2> getColumns() 
    {
        if (this.columns == null) 
        {
            this.columns = new ArrayList<ColumnInfo2>();
            // The fixed columns occupy positions 0 to 4 in the order Success, ErrorStatusCode,
            // ErrorMessage, ErrorDescription, AffectedRows; withResultColumns builds the same five
            // in the same order.
            this.columns.add(new ColumnInfo2(0, null, null, "LastResultInfo", "Success", 16, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));
            this.columns.add(new ColumnInfo2(1, null, null, "LastResultInfo", "ErrorStatusCode", 12, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));
            this.columns.add(new ColumnInfo2(2, null, null, "LastResultInfo", "ErrorMessage", 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
            this.columns.add(new ColumnInfo2(3, null, null, "LastResultInfo", "ErrorDescription", 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
            this.columns.add(new ColumnInfo2(4, null, null, "LastResultInfo", "AffectedRows", 4, 10, 11, 0, false, false, false, true, false, false, false, null, null, null));
            // A provider takes precedence: the ExternalBulkInfoColumns option is read only when
            // the session returns no provider.
            final ColumnProvider provider = this.session.getBulkInfoColumns();
            if (provider != null) {
                final ColumnInfo2[] columns2 = provider.getColumns();
                // A provider whose column array is null adds nothing, and the option is not
                // consulted as a fallback in that case.
                if (columns2 != null) {
                    for (int i = 0; i < columns2.length; ++i) {
                        this.columns.add(columns2[i]);
                    }
                }
            }
            else {
                // The option may hold full column definitions or just names; a value of any other
                // type adds no columns.
                final Object property = session.getOption(ConnectorProperty.ExternalBulkInfoColumns);
                if (property instanceof ColumnInfo2[]) {
                    final ColumnInfo2[] array = (ColumnInfo2[])property;
                    for (int j = 0; j < array.length; ++j) {
                        this.columns.add(array[j]);
                    }
                }
                else if (property instanceof String[]) {
                    final String[] array2 = (String[])property;
                    for (int k = 0; k < array2.length; ++k) {
                        // Each bare name becomes a column of type code 12 with length 255.
                        this.columns.add(new ColumnInfo2(array2[k], 12, 255));
                    }
                }
            }
        }
        // The cached list itself is returned, so a caller that modifies it changes the layout for
        // every later call.
        return this.columns;
    }
    
    /**
     * The name the statements use for the bulk rows of the table: the table name with "#TEMP"
     * after it, which resolveTable and the query engine map back to the table of the bulk store.
     */
    public static TableReference getBulkTable(final TableReference table) {
        return new TableReference(table.getCatalog(), table.getSchema(), table.getTable() + "#TEMP");
    }
    
    /**
     * The String overloads in this class wrap the name in a single-part TableReference and
     * delegate to the TableReference form.
     */
    public ConnectionFacade getTable(final String s) throws Exception {
        return this.getTable(new TableReference(s));
    }
    
    /**
     * Returns only the connection the name resolves to, not the table; a "#CACHE" name yields a
     * new channel on each call.
     */
    public ConnectionFacade getTable(final TableReference tableName) throws Exception {
        final TableRef resolveTable = this.resolveTable(tableName);
        if (resolveTable != null) {
            return resolveTable.source;
        }
        return null;
    }
    
    /**
     * Builds "SELECT * FROM [name]" over the stripped name and only prepares it on the resolved
     * connection; executing it is up to the caller.
     */
    public CdcReader selectAll(final TableReference obj) throws Exception {
        this.session.logMessage("Query data from BulkRows table:" + obj.getQuoted(), 3);
        final TableRef resolveTable = this.resolveTable(obj);
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ").append(qualifiedName(resolveTable));
        return resolveTable.source.prepareQuery(new Binding(ParsedStatement.parse(sb.toString()), 1));
    }
    
    public MetadataTable[] fetchRows(final String s) throws Exception {
        return this.fetchRows(new TableReference(s));
    }
    
    /**
     * Requires the resolved source to be a ResultSetManager, because it is cast without a check.
     */
    public MetadataTable[] fetchRows(final TableReference obj) throws Exception {
        final TableRef resolveTable = this.resolveTable(obj);
        this.session.logMessage("Query data from BulkRows table:" + obj.getQuoted(), 3);
        return ((ResultSetManager)resolveTable.source).fetchRows(resolveTable.tableName);
    }
    
    /**
     * An in-memory result set manager is read directly through its stored result; any other source
     * is queried with SELECT *.
     */
    public ExternalDataSource openResultSet(final TableReference obj) throws Exception {
        final TableRef resolveTable = this.resolveTable(obj);
        if (resolveTable.source instanceof ResultSetManager) {
            this.session.logMessage("Query data from BulkRows table:" + obj.getQuoted(), 3);
            return new ResultCursor(((ResultSetManager)resolveTable.source).getResult(resolveTable.tableName, false));
        }
        final CdcReader selectAll = this.selectAll(obj);
        // getTable resolves the name a second time to obtain the same kind of connection that
        // prepared the query.
        return new StatementResultCursor(selectAll, this.getTable(obj).executeStatement(selectAll, null, 0));
    }
    
    /**
     * Only in-memory sources (MemoryTableStore) can take a raw row vector; every other source is
     * rejected as unsupported.
     */
    public void addRows(final TableReference tableName, final Vector expression) throws Exception {
        final TableRef resolveTable = this.resolveTable(tableName);
        if (resolveTable.source instanceof MemoryTableStore) {
            // create returns null for a table that was never created, which is reported as a
            // missing table rather than creating one.
            final ColumnRegistry registry = ((MemoryTableStore)resolveTable.source).create(resolveTable.tableName);
            if (registry == null) {
                throw new DatabaseException("", Messages3.format("The table [{0}] does not exist.", new Object[] { tableName.getTable() }));
            }
            registry.addExpression(expression);
        }
        else {
            throw new DatabaseException("", Messages3.get("Feature is not supported."));
        }
    }
    
    public void insertData(final String s, final MetadataTable metadataTable) throws Exception {
        this.insertData(new TableReference(s), metadataTable);
    }
    
    /**
     * Writes one row: the result set manager is filled directly, while other sources receive a
     * parameterised INSERT covering every column the source reports.
     */
    public void insertData(final TableReference tableName, final MetadataTable metadataTable) throws Exception {
        this.session.logMessage("Insert data to BulkRows table:" + tableName.getQuoted(), 3);
        final TableRef resolveTable = this.resolveTable(tableName);
        if (resolveTable.source instanceof ResultSetManager) {
            this.writeRows(resolveTable, metadataTable);
        }
        else {
            ColumnInfo2[] columns2;
            try {
                // The target's own column list drives the statement, so fields of the row that
                // match no column are ignored.
                columns2 = resolveTable.source.getColumns2(resolveTable.tableName.getCatalog(), resolveTable.tableName.getSchema(), resolveTable.tableName.getTable());
            }
            catch (Exception ex) {
                // Lookup failures are rethrown as DatabaseException carrying the original message
                // and cause.
                throw new DatabaseException("", ErrorCodeException.messageOf(ex), ex);
            }
            if (columns2 == null || columns2.length <= 0) {
                throw Messages3.error("", "Unable to retrieve columns for table [{0}].", new Object[] { resolveTable.tableName.getQuoted() });
            }
            final StringBuilder sb = new StringBuilder();
            final StringBuilder sb2 = new StringBuilder();
            final ParamList list = new ParamList();
            for (final ColumnInfo2 columnInfo2 : columns2) {
                if (sb.length() > 0) {
                    sb.append(", ");
                    sb2.append(", ");
                }
                final String columnName = columnInfo2.getName();
                sb.append("[" + columnName + "]");
                // Parameters are named by their position in the list, starting at "0".
                final String paramName = list.size() + "";
                sb2.append("@" + paramName);
                final int i = columnInfo2.getDataType();
                // Values are looked up by the table's column name and converted only for
                // boolean-coded columns; see convertValue.
                list.add(new ColumnValue(paramName, columnInfo2.getDataType(), this.convertValue(metadataTable.getRaw(columnName), i, 0)));
            }
            // Example: columns ID and Name give "INSERT INTO [T] ([ID], [Name]) VALUES (@0, @1)".
            final String sql = "INSERT INTO " + qualifiedName(resolveTable) + " (" + sb.toString() + ") VALUES (" + sb2.toString() + ")";
            final ParsedStatement parse = ParsedStatement.parse(sql);
            CdcReader prepareQuery = null;
            ResultSet2 executeStatement = null;
            try {
                // Parameters are bound into the parsed statement before it is prepared, using the
                // session's date/time format.
                Converters.bindParameters(parse, list, this.session.getDateTimeFormat());
                prepareQuery = resolveTable.source.prepareQuery(new Binding(parse, 1));
                executeStatement = resolveTable.source.executeStatement(prepareQuery, list, -100);
            }
            catch (Exception ex2) {
                this.session.logMessage(ErrorCodeException.messageOf(ex2), 3);
                throw ex2;
            }
            finally {
                // The result is closed before the prepared query; both are closed whether or not
                // execution succeeded.
                if (executeStatement != null) {
                    executeStatement.close();
                }
                if (prepareQuery != null) {
                    prepareQuery.close();
                }
            }
        }
    }
    
    public void updateData(final String s, final MetadataTable metadataTable, final String str, final String str2) throws Exception {
        this.updateData(new TableReference(s), metadataTable, str, str2);
    }
    
    /**
     * Updates the rows whose column str equals str2, setting each row field whose name matches a
     * table column.
     */
    public void updateData(final TableReference tableName, final MetadataTable metadataTable, final String str, final String str2) throws Exception {
        this.session.logMessage("Update data to BulkRows table:" + tableName.getQuoted(), 3);
        final TableRef resolveTable = this.resolveTable(tableName);
        ColumnInfo2[] columns2;
        try {
            columns2 = resolveTable.source.getColumns2(resolveTable.tableName.getCatalog(), resolveTable.tableName.getSchema(), resolveTable.tableName.getTable());
        }
        catch (Exception ex) {
            throw ex;
        }
        if (columns2 == null || columns2.length <= 0) {
            throw Messages3.error("BulkRows", "Unable to retrieve columns for table [{0}].", new Object[] { resolveTable.tableName.getQuoted() });
        }
        final StringBuilder sb = new StringBuilder();
        final ParamList list = new ParamList();
        for (final ColumnInfo2 columnInfo2 : columns2) {
            // Matching ignores case, but the SET clause uses the row's spelling of the name
            // together with the column's data type.
            for (final String s : metadataTable.getNames()) {
                if (StringUtils2.equalsIgnoreCase(columnInfo2.getName(), s)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append("[" + s + "]");
                    final String paramName = list.size() + "";
                    sb.append("= @" + paramName);
                    list.add(new ColumnValue(paramName, columnInfo2.getDataType(), this.convertValue(metadataTable.getRaw(s), columnInfo2.getDataType(), 0)));
                }
            }
        }
        // The key parameter always comes last, after all SET parameters, and is typed with code 12
        // holding str2 as given.
        final String keyParamName = list.size() + "";
        list.add(new ColumnValue(keyParamName, 12, str2));
        // Example: matched fields A and B with str "ID" give "UPDATE [T] SET [A]= @0, [B]= @1
        // WHERE ID = @2".
        final String sql = "UPDATE " + qualifiedName(resolveTable) + " SET " + sb.toString() + " WHERE " + str + " = @" + keyParamName;
        final ParsedStatement parse = ParsedStatement.parse(sql);
        CdcReader prepareQuery = null;
        ResultSet2 executeStatement = null;
        try {
            Converters.bindParameters(parse, list, this.session.getDateTimeFormat());
            prepareQuery = resolveTable.source.prepareQuery(new Binding(parse, 1));
            executeStatement = resolveTable.source.executeStatement(prepareQuery, list, 0);
            executeStatement.close();
        }
        catch (Exception ex2) {
            this.session.logMessage(ErrorCodeException.messageOf(ex2), 3);
            throw ex2;
        }
        finally {
            if (executeStatement != null) {
                executeStatement.close();
            }
            if (prepareQuery != null) {
                prepareQuery.close();
            }
        }
    }
    
    public void clearTable(final String s) throws Exception {
        this.clearTable(new TableReference(s));
    }
    
    /**
     * In-memory tables have their scopes cleared in place and are kept; other sources run "DELETE
     * FROM [name]".
     */
    public void clearTable(final TableReference tableName) throws Exception {
        this.session.logMessage("Clear data from BulkRows table:" + tableName.getQuoted(), 3);
        final TableRef resolveTable = this.resolveTable(tableName);
        if (resolveTable.source instanceof ResultSetManager) {
            final ColumnRegistry registry = ((ResultSetManager)resolveTable.source).create(resolveTable.tableName);
            // A table that does not exist in the store is silently skipped.
            if (registry != null) {
                registry.clearScopes();
            }
        }
        else {
            final String sql = "DELETE FROM " + qualifiedName(resolveTable);
            CdcReader prepareQuery = null;
            ResultSet2 executeStatement = null;
            try {
                prepareQuery = resolveTable.source.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
                executeStatement = resolveTable.source.executeStatement(prepareQuery, null, 0);
            }
            catch (Exception ex) {
                this.session.logMessage(ErrorCodeException.messageOf(ex), 3);
                throw ex;
            }
            finally {
                if (executeStatement != null) {
                    executeStatement.close();
                }
                if (prepareQuery != null) {
                    prepareQuery.close();
                }
            }
        }
    }
    
    public void createTable(final String s, final ColumnInfo2[] array) throws Exception {
        this.createTable(new TableReference(s), array);
    }
    
    /**
     * Creates the table only if it does not already exist; an existing table is left as it is,
     * even if its columns differ from the array.
     */
    public void createTable(final TableReference tableName, final ColumnInfo2[] array) throws Exception {
        this.session.logMessage("Create BulkRows table:" + tableName.getQuoted(), 3);
        final TableRef resolveTable = this.resolveTable(tableName);
        if (!TableUtil.tableExists(resolveTable.source, resolveTable.tableName)) {
            final CreateTableStatement createTableStatement = new CreateTableStatement(null);
            createTableStatement.setTable(resolveTable.tableName);
            final CloneableArrayList<ColumnInfo2> list = new CloneableArrayList<ColumnInfo2>();
            for (final ColumnInfo2 columnInfo2 : array) {
                final ColumnInfo2 column = new ColumnInfo2();
                column.name = columnInfo2.getName();
                // Each column is rebuilt for DDL with its type name and with length and scale as
                // strings, as the statement builder expects.
                column.dataType = JavaTypeMapper.getTypeName(columnInfo2.getDataType());
                column.length = columnInfo2.getLength() + "";
                column.scale = columnInfo2.getScale() + "";
                list.add(column);
            }
            createTableStatement.setColumns(list);
            // The DDL text comes from the default query builder and is then parsed again to be run
            // on the resolved connection.
            final String sql = QueryBuilder.createDefault().toSql(createTableStatement);
            final ParsedStatement parse = ParsedStatement.parse(sql);
            CdcReader prepareQuery = null;
            ResultSet2 executeStatement = null;
            try {
                prepareQuery = resolveTable.source.prepareQuery(new Binding(parse, 1));
                executeStatement = resolveTable.source.executeStatement(prepareQuery, null, 0);
            }
            catch (Exception ex) {
                this.session.logMessage(ErrorCodeException.messageOf(ex), 3);
                throw ex;
            }
            finally {
                if (executeStatement != null) {
                    executeStatement.close();
                }
                if (prepareQuery != null) {
                    prepareQuery.close();
                }
            }
        }
    }
    
    /**
     * Uses the full getColumns layout, including any extra columns supplied by the session.
     */
    public void createResultsTable() throws Exception {
        this.session.logMessage("Create BulkRows Results table.", 3);
        final List<ColumnInfo2> columns = this.getColumns();
        this.createTable(BulkRowsManager.LAST_RESULT_INFO_TABLE, columns.toArray(new ColumnInfo2[columns.size()]));
    }
    
    /**
     * Builds a new array with the five fixed result columns first and the given columns after
     * them; a null array gives just the five.
     */
    public ColumnInfo2[] withResultColumns(final ColumnInfo2[] array) throws Exception {
        final ArrayList list = new ArrayList();
        list.add(new ColumnInfo2(0, null, null, "LastResultInfo", "Success", 16, 1, 1, 0, false, false, false, true, false, false, false, null, null, null));
        list.add(new ColumnInfo2(1, null, null, "LastResultInfo", "ErrorStatusCode", 12, 10, 10, 0, false, false, false, true, false, false, false, null, null, null));
        list.add(new ColumnInfo2(2, null, null, "LastResultInfo", "ErrorMessage", 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
        list.add(new ColumnInfo2(3, null, null, "LastResultInfo", "ErrorDescription", 12, 2000, 2000, 0, false, false, false, true, false, false, false, null, null, null));
        list.add(new ColumnInfo2(4, null, null, "LastResultInfo", "AffectedRows", 4, 10, 11, 0, false, false, false, true, false, false, false, null, null, null));
        if (array != null) {
            for (final ColumnInfo2 column : array) {
                list.add(column);
            }
        }
        return (ColumnInfo2[])list.toArray(new ColumnInfo2[list.size()]);
    }
    
    /**
     * Unlike the no-argument form, this one uses only the fixed columns plus the caller's, not the
     * session's extra columns.
     */
    public void createResultsTable(final ColumnInfo2[] array) throws Exception {
        this.createTable("LastResultInfo", this.withResultColumns(array));
    }
    
    public boolean tableExists(final String s) throws Exception {
        return this.tableExists(new TableReference(s));
    }
    
    /**
     * The existence check relies on column metadata: a failed lookup, a null result or an empty
     * result all count as absent.
     */
    public boolean tableExists(final TableReference tableName) throws Exception {
        final TableRef resolveTable = this.resolveTable(tableName);
        ColumnInfo2[] columns2;
        try {
            columns2 = resolveTable.source.getColumns2(resolveTable.tableName.getCatalog(), resolveTable.tableName.getSchema(), resolveTable.tableName.getTable());
        }
        catch (Exception ex) {
            return false;
        }
        return columns2 != null && columns2.length > 0;
    }
    
    public void dropTable(final String s) throws Exception {
        this.dropTable(new TableReference(s));
    }
    
    /**
     * In-memory tables are removed from their manager only if they exist; other sources run "DROP
     * TABLE [name]", which lets a missing table fail as an error.
     */
    public void dropTable(final TableReference tableName) throws Exception {
        this.session.logMessage("Drop BulkRows table:" + tableName.getQuoted(), 3);
        final TableRef resolveTable = this.resolveTable(tableName);
        if (resolveTable.source instanceof ResultSetManager) {
            final ColumnRegistry registry = ((ResultSetManager)resolveTable.source).create(resolveTable.tableName);
            if (registry != null) {
                ((ResultSetManager)resolveTable.source).removeEntry(registry);
            }
        }
        else {
            final String sql = "DROP TABLE " + qualifiedName(resolveTable);
            ResultSet2 executeStatement = null;
            CdcReader prepareQuery = null;
            try {
                prepareQuery = resolveTable.source.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
                executeStatement = resolveTable.source.executeStatement(prepareQuery, null, 0);
            }
            catch (Exception ex) {
                this.session.logMessage(ErrorCodeException.messageOf(ex), 3);
                throw ex;
            }
            finally {
                if (executeStatement != null) {
                    executeStatement.close();
                }
                if (prepareQuery != null) {
                    prepareQuery.close();
                }
            }
        }
    }
    
    /**
     * The connection is chosen from the resolved name, but the three parts are passed to
     * getColumns2 exactly as given.
     */
    public ColumnInfo2[] getColumnMetadata(final String s, final String s2, final String s3) throws Exception {
        return this.resolveTable(new TableReference(s, s2, s3)).source.getColumns2(s, s2, s3);
    }
    
    /**
     * Holds nothing of its own to release, since connections are obtained from the session on each
     * call.
     */
    public void close() {
    }
    
    /**
     * Returns null unless the results table resolves to an in-memory store; any failure is wrapped
     * in a DatabaseException.
     */
    public ColumnSet getResultTable() throws DatabaseException {
        try {
            final TableRef resolveTable = this.resolveTable(BulkRowsManager.LAST_RESULT_INFO_TABLE);
            if (!(resolveTable.source instanceof MemoryTableStore)) {
                return null;
            }
            final ColumnRegistry result = ((ResultSetManager)resolveTable.source).getResult(BulkRowsManager.LAST_RESULT_INFO_TABLE, true);
            // A result with no index map has no columns yet, so the full getColumns layout is
            // added once before use.
            if (result.getIndexMap() == null) {
                final List list = this.getColumns();
                for (int size = list.size(), i = 0; i < size; ++i) {
                    result.addColumn((ColumnInfo2)list.get(i));
                }
            }
            // The returned set describes only the five fixed columns, even when the stored result
            // also holds extra session columns.
            return new ColumnSet(result, this.withResultColumns(null));
        }
        catch (Exception ex) {
            throw new DatabaseException("", StringUtils2.describe(ex), ex);
        }
    }
    
    // "#TEMP" / "#CACHE" の接尾辞を取り除き、"#CACHE" の場合はキャッシュ側の接続を使う
    private TableRef resolveTable(final TableReference tableName) throws Exception {
        // Examples: "Orders#TEMP" becomes "Orders" on the result set manager; "Orders#CACHE"
        // becomes "Orders" on a new channel; "Orders" and "Orders#X" are kept unchanged on the
        // result set manager.
        String logicName = tableName.getTable();
        // Only the text after the last '#' is checked, so "a#b#TEMP" resolves to "a#b".
        final int lastIndexOf = logicName.lastIndexOf("#");
        ConnectionFacade source = null;
        if (lastIndexOf > -1) {
            final String suffix = logicName.substring(lastIndexOf + 1);
            if (StringUtils2.sameText(suffix, "TEMP")) {
                logicName = logicName.substring(0, lastIndexOf);
            }
            else if (StringUtils2.equalsIgnoreCase(suffix, "CACHE")) {
                // Each "#CACHE" resolution opens a channel of its own.
                source = this.session.createChannel(false);
                logicName = logicName.substring(0, lastIndexOf);
            }
        }
        if (source == null) {
            source = this.session.getCacheConnector().getResultSetManager();
        }
        // The stripped name is used as both table name and alias, and catalog and schema are
        // carried over unchanged.
        final TableReference tn = new TableReference(tableName.getCatalog(), tableName.getSchema(), logicName, logicName);
        final String logicalTable = tn.getQuoted();
        return new TableRef(source, tn, logicalTable);
    }
    
    private void writeRows(final TableRef tableRef, final MetadataTable table) throws Exception {
        // Rows can only be added to a table created earlier; a missing one raises "does not
        // exist".
        final ColumnRegistry create = ((MemoryTableStore)tableRef.source).create(tableRef.tableName);
        if (create == null) {
            throw new DatabaseException("", Messages3.format("The table [{0}] does not exist.", new Object[] { tableRef.tableName.getTable() }));
        }
        // Flagged rows give a name-to-position map, and the values are read by position; other
        // rows are read by name.
        if (table.isFlag()) {
            final HashMap<String, Integer> map = table.getMap();
            final Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                // Row names are registered as columns first, so indexOf below finds a slot for
                // each of them.
                create.addColumnName(iterator.next());
            }
            final Vector expression = new Vector(create.size());
            // setSize pads the row with nulls to the registry's width, so columns the row does not
            // supply stay null.
            expression.setSize(create.size());
            final Iterator<String> iterator2 = map.keySet().iterator();
            while (iterator2.hasNext()) {
                final String key = iterator2.next();
                // Each value is placed at the registry's index for its name, not at its position
                // in the incoming row.
                expression.set(create.indexOf(key), table.getNameAt((int)map.get(key)));
            }
            create.addExpression(expression);
        }
        else {
            final String[] names = table.getNames();
            for (int length = names.length, i = 0; i < length; ++i) {
                create.addColumnName(names[i]);
            }
            final Vector<String> expression2 = new Vector<String>(create.size());
            expression2.setSize(create.size());
            for (int j = 0; j < names.length; ++j) {
                // Same placement by registry index as above, taking the raw value stored under
                // each name.
                expression2.set(create.indexOf(names[j]), table.getRaw(names[j]));
            }
            create.addExpression(expression2);
        }
    }
    
    private static String quoteIdentifier(final TableRef tableRef, final String s) throws Exception {
        return QueryBuilder.createDefault().getOptions().quote(s);
    }
    
    /**
     * Bracket-quotes every present part of the name, e.g. table Orders gives [Orders].
     */
    private static String qualifiedName(final TableRef tableRef) throws Exception {
        return tableRef.tableName.quoteWith('[', ']');
    }
    
    /**
     * Only type code 16 with a non-null value is converted; every other value is returned as the
     * original string.
     */
    private Object convertValue(final String s, final int n, final int n2) throws DatabaseException {
        if (n == 16 && s != null) {
            // "1", "y", "yes", "true" and "T" (ignoring case) give true; anything else, such as
            // "0" or "no", gives false.
            return s.equals("1") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("T");
        }
        return s;
    }
    
    /**
     * Result of resolveTable: the connection to use, the name with its suffix removed, and that
     * name's quoted form.
     */
    class TableRef
    {
        public final ConnectionFacade source;
        public final TableReference tableName;
        public final String fullName;
        
        public TableRef(final ConnectionFacade source, final TableReference tableName, final String fullName) {
            this.source = source;
            this.tableName = tableName;
            this.fullName = fullName;
        }
    }
}
