/*
 * Runs statements against cached result sets. preprocess maps the target table name, clones the
 * query under the mapped key and, for inserts, registers each value as a column of the cached
 * result. It also builds one string converter for each value position that needs one. executeQuery
 * dispatches on the statement kind. Inserts write rows into the cached result. Create, delete and
 * drop are handed to the result set manager and report zero rows. Anything else is prepared and
 * run by that manager. The resultMeta and binders fields are filled by preprocess and read by the
 * insert paths, so preprocess must run before executeQuery.
 */
package WelveVex;

import java.util.Locale;
import java.util.Vector;

/**
 * Executes statements against cached result sets.
 */

class CachedStatementExecutor extends BaseStatement2 {

    @Override
    public CdcReader prepare() throws Exception {
        // The order matters: preprocess reads the query and parameters that these two calls set
        // up.
        this.initialize();
        this.initializeParameters();

        preprocess();

        // This is built after preprocess so that it wraps the cloned query with the mapped table
        // name.
        preparedStatement = new PreparedQuery(connection, new Binding(query, 1));

        return null;
    }

    @Override
    protected void preprocess() throws Exception {

        // Without a node or an identifier, queryKey, query and binders are left as they were.
        if (query.getNode() == null) {
            return;
        }

        String sql = query.getNode().getIdentifier();
        if (sql == null) {
            return;
        }

        // Only the table part of the key is replaced; catalog and schema carry over from the old
        // key.
        sql = JavaTypeMapper.mapName(sql);

        queryKey = new TableReference(queryKey.getCatalog(), queryKey.getSchema(), sql);

        // The LastResultInfo table is created on first use so that later reads of it find a table.
        if (StringUtil2.equalsName("LastResultInfo", sql)) {
            BulkRowsManager bulk = connection.getBulkRowsManager();
            if (!bulk.tableExists("LastResultInfo")) {
                bulk.createResultsTable();
            }
        }

        // Clone the query
        ParsedStatement cloned = (ParsedStatement) query.clone();
        // The clone is re-parented to the mapped key and then replaces query, so every later step
        // sees the mapped name.
        cloned.getNode().setParent(queryKey);
        query = cloned;

        if (query.asInsert() != null) {
            // Cache the Column Meta Data
            QueryStats resultColMeta = loadResultMeta();

            CloneableArrayList<NamedNode> values = query.asInsert().getValues();

            int valCount = values.size();
            // binders is parallel to the value list, so binders[i] belongs to values.get(i). An
            // entry stays null unless the conditions below hold.
            binders = new SubstringConverter[valCount];

            // Create/Cache the ResultSet

            resultMeta = this.connection.getCacheConnector().getResultSetManager().getResult(queryKey, true);

            for (int i = 0; i < values.size(); i++) {
                NamedNode fc = values.get(i);
                resultMeta.addColumnDef(fc);

                // Format any Strings according to the datatype
                if (!fc.isWildcard() && fc.evaluate().getValue() instanceof String && resultColMeta != null && resultColMeta.hasColumnNamed(fc.getName())) {
                    ColumnInfo2 colMetaRow = resultColMeta.getColumn(fc.getName());

                    int sqlType = colMetaRow.getSqlType();
                    // Only these five type codes get a converter, sized by the column precision
                    // and using the server and client formatters. Any other column keeps its
                    // string as convertValue returns it.
                    if (3 == (sqlType) || 8 == (sqlType) || 6 == (sqlType) || 93 == (sqlType) || 91 == (sqlType)) {
                        int prec = colMetaRow.getPrecision();
                        binders[i] = new SubstringConverter(connection.getServerFormatter(), connection.getClientFormatter(), sqlType, prec);
                    }
                }
            }// For each value in the query
        }
    }

    /**
     * Executes the prepared statement.
     */
    @Override
    protected ResultSet2 executeQuery() throws Exception {
        ResultSetManager resultMgr = this.connection.getCacheConnector().getResultSetManager();
        StatementNode modExp2Node = query.getNode();
        ResultSet2 result;

        // The presence of a select query decides between copying rows from a query and inserting
        // literal values.
        if (modExp2Node instanceof InsertStatement2) {
            if (((InsertStatement2) modExp2Node).getSelectQuery() != null) {  // insert into ... select ...
                result = insertSelect((InsertStatement2) modExp2Node, resultMeta);
            } else {
                result = insertValues((InsertStatement2) modExp2Node, resultMeta);  // insert into ... values
            }
        } else if (modExp2Node instanceof CreateTableStatement) {

            // Create, delete and drop change the cached tables through the manager and report a
            // count of 0.
            resultMgr.applyCreate((CreateTableStatement) modExp2Node);
            result = new ResultSetBuilder(connection, null).fetchCount(0).getResultSet();

        } else if (modExp2Node instanceof DeleteStatement) {

            resultMgr.applyUpdate((DeleteStatement) modExp2Node);
            result = new ResultSetBuilder(connection, null).fetchCount(0).getResultSet();

        } else if (modExp2Node instanceof DropTableStatement2) {

            resultMgr.applyDelete((DropTableStatement2) modExp2Node);
            result = new ResultSetBuilder(connection, null).fetchCount(0).getResultSet();

        } else {
            // The prepared query overwrites the preparedStatement that prepare set, and it is run
            // with this statement's maxRows, parameters and flags.
            preparedStatement = resultMgr.prepareQuery(new Binding(query, maxRows, null, null));
            result = resultMgr.execute(preparedStatement, parameters, flags);
        }

        return result;
    }

    /**
     * Implements INSERT INTO ... VALUES (...) statements
     */
    private ResultSet2 insertValues(InsertStatement2 insertNode, ColumnRegistry resultMeta) throws Exception {
        // The check reads the field, not the parameter. When no cached result exists, nothing is
        // stored, but a count of 1 is still returned.
        if (this.resultMeta != null) {
            Vector<String> row;
            String value;
            int idx;
            String lookup;
            // Each wildcard value takes the next parameter in order, so the Nth wildcard binds to
            // parameter N-1.
            int columnPtr = 0;
            CloneableArrayList<NamedNode> values = insertNode.getValues();

            // Size the row to the column count.
            row = new Vector<String>(resultMeta.size());
            // setSize fills the row with nulls, so any column index can be set, and columns the
            // insert does not name stay null.
            row.setSize(resultMeta.size());

            for (int i = 0; i < values.size(); i++) {
                NamedNode fc = values.get(i);

                // The slot is found by column name, not list position. For example, VALUES for (b,
                // a) against columns [a, b] puts the first value at index 1.
                idx = resultMeta.indexOf(fc.getName());
                if (fc.isWildcard()) {
                    // Get the value from the collection of parameters
                    if (columnPtr >= parameters.size()) {
                        throw new DatabaseException("CDataStatement", Messages3.format("Unable to bind the parameter: {0}.", new Object[]{((ValueExpression) fc.getParent()).getName()}));
                    }
                    ColumnValue param = parameters.get(columnPtr++);
                    if (param != null) {
                        // The bound value is rendered with the connection codec and the default
                        // locale.
                        lookup = Value.formatValue(param.getValue(), null, this.connection.getCodec(), Locale.getDefault());
                    } else {
                        throw new DatabaseException("CDataStatement", Messages3.format("Unable to bind the parameter: {0}.", new Object[]{((ValueExpression) fc.getParent()).getName()}));
                    }
                } else {
                    // Get the value from the column value
                    value = convertValue(fc, i);
                    lookup = value;
                }

                row.set(idx, (lookup == null ? (String) RsbConnectionBase.syncLock : lookup));
            } // for each value in the query

            // The row is added once, after every value has been placed.
            resultMeta.addExpression(row);
        }
        return new ResultSetBuilder(connection, null).fetchCount(1).getResultSet();

    }

    /**
     * Implements INSERT INTO ... SELECT ... statements, using caching.
     */
    private ResultSet2 insertSelect(InsertStatement2 insertNode, ColumnRegistry resultMeta) throws Exception {
        int inserted = 0;

        if (this.resultMeta != null) {
            Vector<String> row;
            String lookup;

            // For each row in the source result, add a row to the cache.
            Query selectQuery = insertNode.getSelectQuery();
            QueryStatementFactory srcStatement = new QueryStatementFactory();
            ParsedStatement modExp2SrcNode = new ParsedStatement(selectQuery);
            // The source select runs with this statement's parameters through a fresh statement
            // factory.
            ResultSet2 source = srcStatement.prepare(this.connection, modExp2SrcNode).execute(parameters);

            while (source.next()) {
                int colIdx = 0;
                int idx;

                // Expand columns into array
                CloneableArrayList<NamedNode> values2 = expandRows(selectQuery);

                // Size the row to the column count.
                row = new Vector<String>(resultMeta.size());
                row.setSize(resultMeta.size());

                for (int i = 0; i < values2.size(); i++) {
                    NamedNode fc = values2.get(i);

                    idx = resultMeta.indexOf(fc.getName());

                    // Each source column is read in order as a String and stored at the target
                    // column with the same name.
                    lookup = (String) source.getValue(colIdx++, 12);
                    row.set(idx, lookup);
                } // for each value in the query

                resultMeta.addExpression(row);
                // inserted counts copied source rows, so an empty source reports 0.
                inserted++;
            } // for each row in source
        }
        return new ResultSetBuilder(connection, null).fetchCount(inserted).getResultSet();
    }

    /**
     * Loads and Caches the ResultSet Meta Data
     */
    private QueryStats loadResultMeta() {
        // The key's table name is mapped the same way preprocess maps it.
        String base = queryKey.getTable();
        if (base != null) {
            base = JavaTypeMapper.mapName(base);
        }

        ColumnLookupOptions options = new ColumnLookupOptions();
        options.expandSchemas = true;
        options.includeSystem = false;
        options.includeHidden = false;

        // Any lookup failure is logged under "META" and turned into null, and the caller then
        // skips building converters.
        try {
            return new QueryStats(connection.fetchColumns(queryKey.getCatalog(), queryKey.getSchema(), base, options));
        } catch (Exception e) {
            connection.logEvent(StringUtil2.messageOf(e), 1, "META", "Cache ");
        }
        return null;
    }

    /**
     * Format the Column Value
     */
    private String convertValue(NamedNode modExp2Node, int idx) throws Exception {
        // A NULL kind gives null. A String with a converter at the same position is reformatted.
        // Every other value uses its plain string form.
        Value val = modExp2Node.evaluate();
        Object value = val.getValue();
        if (val.getKind() == ValueType.NULL) {
            return null;
        } else if (value instanceof String && binders[idx] != null) {
            return this.binders[idx].format((String) value);
        } else {
            return val.getString((String) null);
        }
    }

    /**
     * Expand wildcards when caching from another Source
     */
    private CloneableArrayList<NamedNode> expandRows(Query node) throws Exception {
        CloneableArrayList<NamedNode> modExp2Nodes = new CloneableArrayList<NamedNode>();

        CloneableArrayList<NamedNode> columns = node.getSelectList();
        for (int i = 0; i < columns.size(); i++) {
            NamedNode fc = columns.get(i);
            if (fc instanceof WildcardSelectItem) {
                ColumnInfo2[] userColumns;

                // Get all Columns from the table
                if (ColumnCollector3.isEmptyName(node.getIdentifier())) {
                    userColumns = resultMeta.getColumns();
                } else {
                    TableReference ti = node.getTableInfo();
                    userColumns = connection.getColumnInfos(ti.getCatalog(), ti.getSchema(), ti.getTable());
                }

                // Add each column as if it were explicitly named
                for (ColumnInfo2 userColumn : userColumns) {
                    // Each column becomes a node carrying its name, so that indexOf in
                    // insertSelect can resolve it like an explicitly named column.
                    modExp2Nodes.add(new ParameterExpression(userColumn.getName()));
                }
            } else {
                modExp2Nodes.add(fc);
            }
        }

        return modExp2Nodes;
    }

    /**
     * This is set by preprocess for inserts only; it is null for other statements.
     */
    private ColumnRegistry resultMeta;
    private SubstringConverter[] binders;
}
