/*
 * Runs a query described by a request's metadata and appends its rows to the record store's
 * session. accept either parses the SQL under the "query" key and binds its parameters, or, when
 * none is given, reuses a statement, parameters and id already stored in the context and copies
 * the request's properties onto it. It then prepares and executes the statement on the data-access
 * facade or its parent, and registers itself as the result set's listener so that handleRow can
 * capture a cursor name. fillResult writes per-column schema records unless a continuation was
 * requested, then appends each row with one extra slot that can carry the cursor name.
 */
package WelveVex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

final class QueryHandler implements RowHandler2, Visitable2 {
    /**
     * Key in the request metadata whose raw value is the SQL text.
     */
    public static final String QUERY_KEY = "query";
    /**
     * Multi-valued key supplying positional parameter values when no named value exists.
     */
    public static final String PARAM_KEY = "param";
    /**
     * Set by handleRow while the result set is read, and copied into the extra "rows@next" slot of
     * a row.
     */
    private String cursorName;
    /**
     * True when the request carried a non-empty "rows@next" id; fillResult then skips writing the
     * schema records.
     */
    private boolean hasNextRows = false;
    /**
     * Formats non-string column values; replaced by the connection's converter when the context
     * holds a CDataConnection.
     */
    private ValueConverter2 connectionMode = ValueConverter2.template;

    @Override
    public String describe() {
        return "";
    }

    @Override
    public void accept(RecordStore context) throws DatabaseException {
        MetadataTable root = context.getRoot();
        ParamList parameters = new ParamList();

        ParsedStatement parsedQuery = buildStatement(root, parameters);
        // Continuation id; it is used only when no SQL is supplied and the stored statement is
        // reused.
        String queryId = context.readString("rows@next");

        if (context.getObjectValue("connection") instanceof CDataConnection) {
            this.connectionMode = ((CDataConnection) context.getObjectValue("connection")).getValueConverter();
        }

        DataMetadata query;
        // With no SQL in the request, fall back to the statement stored in the context, and stop
        // silently if there is none.
        if (parsedQuery == null) {
            parsedQuery = (ParsedStatement) context.getObjectValue("query");
            if (parsedQuery == null) {
                return;
            }
            parameters = (ParamList) context.getObjectValue("parameters");
            String connectionId = (String) context.getObjectValue("queryid");

            query = new DataMetadata(parsedQuery, parsedQuery.getNode() == null ? 4 : 1, connectionId);

            Hashtable properties = new Hashtable<>();
            query.setProperties(properties);

            // A name with more than one value becomes a String array of all its values, so two
            // "param" entries give a two-element array; a single value is stored raw.
            for (String propertyName : root.getNames()) {
                int propertyCount = root.getIndex(propertyName);
                Object propertyValue = propertyCount > 1 ? new String[propertyCount] : root.getRaw(propertyName);

                if (propertyCount > 1) {
                    for (int l = 0; l < propertyCount; l++) {
                        ((String[]) propertyValue)[l] = root.getValueAt(propertyName, l);
                    }
                }

                properties.put(propertyName, propertyValue);
            }

            // Flags the query as a continuation so that fillResult skips the schema records.
            if (queryId != null && queryId.length() > 0) {
                properties.put("rows@next", new NamedValue2(queryId));
                hasNextRows = true;
            }
        } else {
            query = new DataMetadata(parsedQuery, parsedQuery.getNode() == null ? 4 : 1);
        }

        if (parsedQuery == null) {
            return;
        }

        ConnectionFacade con = (ConnectionFacade) context.getObjectValue("dataaccess");
        CdcReader cachedKernelStatement = null;
        ResultSet2 kernelResultSet = null;

        try {
            // When a parent facade is present, it prepares and executes the statement instead of
            // the one taken from the context.
            ConnectionFacade dataSource = con.getParent3();

            if (dataSource != null) {
                cachedKernelStatement = dataSource.prepareQuery(query);
                kernelResultSet = dataSource.executeStatement(cachedKernelStatement, parameters, 0);
            } else {
                cachedKernelStatement = con.prepareQuery(query);
                kernelResultSet = con.executeStatement(cachedKernelStatement, parameters, 0);
            }

            // The listener must be set before fillResult reads rows, because handleRow supplies
            // the cursor name that fillResult writes.
            kernelResultSet.setListener(this);
            fillResult(context, kernelResultSet);
        } catch (Exception ex) {
            // Any failure in preparing, executing or reading is wrapped as an "ExecOperation"
            // DatabaseException.
            throw new DatabaseException("ExecOperation", StringUtils2.getMessage(ex), ex);
        } finally {
            // The result set is closed before its statement, and close failures are ignored so
            // they cannot replace the outcome of the try block.
            if (kernelResultSet != null) {
                try {
                    kernelResultSet.close();
                } catch (Exception fatal) {
                    // do nothing here
                }
            }

            if (cachedKernelStatement != null) {
                try {
                    cachedKernelStatement.close();
                } catch (Exception fatal) {
                    // do nothing here
                }
            }
        }
    }

    public void fillResult(RecordStore recordStore, ResultSet2 rs) throws Exception {
        // Maps lower-cased column names to value positions; a null name falls back to the base
        // column name, and a repeated name keeps the later index.
        HashMap columnNames = new HashMap<>();
        ColumnInfo2[] columns = rs.getColumns();

        if (columns == null) {
            return;
        }

        for (int k = 0; k < columns.length; k++) {
            ColumnInfo2 column = columns[k];
            columnNames.put((column.getColumnName() != null ? column.getColumnName() : column.getBaseColumnName()).toLowerCase(), k);
        }

        // Adds an extra slot after the real columns: columns Id and NAME map to id=0, name=1 and
        // rows@next=2.
        columnNames.put("rows@next", columns.length);

        // Writes one schema record per column, each flagged with @isschema and flushed on its own.
        if (!hasNextRows) {
            for (int l = 0; l < columns.length; l++) {
                ColumnInfo2 column = columns[l];
                recordStore.writeString("Ordinal", l + "");
                recordStore.writeString("@isschema", "true");
                recordStore.writeString("IsKey", column.isKey() ? "true" : "false");
                recordStore.writeString("NumericScale", column.getScale() + "");
                recordStore.writeString("NumericPrecision", column.getPrecision() + "");
                recordStore.writeString("ColumnSize", column.getColumnSize() + "");
                recordStore.writeString("DataTypeName", JavaTypeMapper.toJavaTypeName(column.getType()));
                recordStore.writeString("Description", column.getDescription());
                recordStore.writeString("IsAutoIncrement", column.isAutoIncrement() ? "true" : "false");

                recordStore.writeString("BaseCatalogName", column.getCatalogName());
                recordStore.writeString("BaseSchemaName", column.getSchemaName());
                recordStore.writeString("BaseTableName", column.getBaseTableName());
                recordStore.writeString("TableName", column.getTableName());

                recordStore.writeString("BaseColumnName", column.getBaseColumnName());
                recordStore.writeString("ColumnName", column.getColumnName());

                recordStore.flush();
            }
        }

        // Requires the record store to be a ProcedureInvoker; rows are appended to its connection,
        // not to the record store itself.
        ScriptExecutionContext session = ((ProcedureInvoker) recordStore).getConnection();
        Vector currentRowData = null;
        boolean queryIdIsNotEmpty = false;

        while (rs.next()) {
            // Sized one slot larger than the column count; the last slot stays null unless the
            // cursor name is placed there.
            currentRowData = new Vector(columns.length + 1);
            currentRowData.setSize(columns.length + 1);

            for (int l = 0; l < columns.length; l++) {
                Object originalColumnValue = rs.getValue(l, 12);

                // String values pass through unchanged, while all other values are formatted by
                // connectionMode.
                if (!(originalColumnValue instanceof String)) {
                    currentRowData.set(l, connectionMode.formatValue(originalColumnValue));
                } else {
                    currentRowData.set(l, originalColumnValue);
                }
            }

            // Only the first row read after the cursor name becomes known carries it.
            if (!queryIdIsNotEmpty && cursorName != null) {
                currentRowData.set((Integer) columnNames.get("rows@next"), cursorName);
                queryIdIsNotEmpty = true;
            }

            AttributeRow row = new AttributeRow(false, columnNames, currentRowData, null);

            session.append(new Appender(null, row));
        }

        // If the cursor name arrived only after the last row was appended, it is written into that
        // last row's vector.
        if (!queryIdIsNotEmpty && cursorName != null && currentRowData != null) {
            currentRowData.set((Integer) columnNames.get("rows@next"), cursorName);
        }
    }

    private static ParsedStatement buildStatement(MetadataTable root, ParamList parameters) throws DatabaseException {
        String sql = root.getRaw(QUERY_KEY);

        // Missing or empty SQL returns null, which tells accept to use the stored statement
        // instead.
        if (StringUtils2.isNullOrEmpty(sql)) {
            return null;
        }

        ParsedStatement query = ParsedStatement.parse(sql);

        // A parse that yields no tree but reports an error fails at once with the parse message.
        if (null == query.getNode() && query.getError() != null) {
            throw new DatabaseException("", StringUtils2.getMessage(query.getError()));
        }

        CloneableArrayList params = query.getNode().getParameters();

        for (int k = 0; k < params.size(); k++) {
            String paramName = ((ValueExpression) params.get(k)).getName();
            // The named lookup drops a leading "@", so parameter "@id" reads key "id"; if that
            // value is empty, the k-th "param" value is used instead.
            String originalParam = paramName.startsWith("@") ? paramName.substring(1) : paramName;
            String paramValue = root.getRaw(originalParam);

            if (StringUtils2.isNullOrEmpty(paramValue)) {
                paramValue = root.getValueAt(PARAM_KEY, k);
            }

            ColumnValue parameterAccessor = new ColumnValue(paramName, paramValue);
            parameters.add(parameterAccessor);
        }

        try {
            // Binding formats date values with Value.DATE_FORMAT, and any failure is wrapped like
            // an execution error.
            Converters.bindParameters(query, parameters, Value.DATE_FORMAT);
            return query;
        } catch (Exception ex) {
            throw new DatabaseException("ExecOperation", StringUtils2.getMessage(ex), ex);
        }
    }

    @Override
    public void handle(Object msg) throws Exception {
        // do nothing here
    }

    @Override
    public void handleRow(NamedValue2 row) throws Exception {
        // Records the cursor name reported by the result set, for fillResult to place in a row's
        // extra slot.
        cursorName = row.getName();
    }
}
