/*
 * A row source for a cross-apply table-valued function. It builds a SELECT over "#DUMMY" from its
 * leaf child nodes, and on each evaluation it substitutes values from the current parent row into
 * the table function's arguments before preparing the statement through a CrossApplyRewriter.
 * initialize must run first, because it reads the column count, column expressions, parameter
 * count and filter from the children and stores sql and the query parameters. getRows and
 * createCursor each re-prepare the statement through initColumns, the first to describe the output
 * columns and the second to open a cursor over the rows.
 */
package WelveVex;

/**
 * Cross apply function
 */
public class CrossApplyTable extends AbstractRowSource {

    public static String TYPE_NAME = "CA_TABLEVALUE";
    public static String ERROR_MESSAGE = "Cross apply function error";
    private String sql;
    private ConnectionFacade planner;
    private ParamList params;
    private int paramCount;
    private int columnCount;
    private SessionContext connection;
    private EvalContext context;

    public CrossApplyTable(String alias, TreeNode3 parent, EvalContext context) throws Exception {
        super(alias, parent);
        this.connection = context.getConfig();
        this.context = context;
        planner = new CrossApplyRewriter(connection, new NullDatabaseHandle());
    }

    /**
     * An index past the last child or a child that is not a leaf both raise the same generic
     * error.
     */
    private RowValue getParam(int i) throws Exception {
        if (size() <= i)
            throw new Exception(ERROR_MESSAGE);
        TreeNode3 param = (TreeNode3)get(i);

        if (!param.isLeaf())
            throw new Exception(ERROR_MESSAGE);
        return (RowValue)param;
    }

    private CdcReader initColumns() throws Exception {
        Cursor parms = getParentRow(null);
        // Parameter values are read from the parent row at i + columnCount + 2, the same positions
        // the parameters hold among the children in initialize; e.g. with 3 columns, the first
        // parameter value is read from position 5.
        RowValue[] cols = new RowValue[paramCount];
        for (int i = 0; i < paramCount; i++) {
            cols[i] = parms.getNode(i + columnCount + 2);
        }

        ParsedStatement statement = ParsedStatement.parse(sql);
        if (cols != null) {
            // Replace the function arguments with the current parameter values.
            CloneableArrayList temp = statement.getNode().getParent().getTableFunction().getPrimaryList();
            temp.clear();
            for (int i = 0; i < cols.length; ++i) {
                RowValue col = cols[i];
                Object val = col.getValue();
                temp.add(new SystemVariableNode(new ValueExpression(new Value(col.getCount(), val, null))));
            }
        }

        NormalizationOptionSet nCtx = NormalizationOptionSet.create(NormalizationOptionSet.DEFAULT);
        ParsedStatement.normalize(statement, connection, new ForwardingQuery(connection.getDialect()), nCtx);
        return planner.prepareQuery(new DataMetadata(statement, 1));
    }

    @Override
    protected void initialize(ResultSource source) throws Exception {
        params = source.getCursorInfo().getParameters();
        // Layout: column count, columns, parameter count, parameters, filter.
        int startIndex = 0;
        columnCount = (Integer)getParam(startIndex).getValue();
        startIndex = startIndex + columnCount + 1;
        paramCount = (Integer)getParam(startIndex).getValue();
        startIndex = startIndex + paramCount + 1;
        String filter = (String)getParam(startIndex).getValue();
        StringBuilder builder = new StringBuilder("SELECT ");
        for (int i = 0; i < columnCount; i++){
            if (i > 0)
                builder.append(",");
            builder.append((String)getParam(i + 1).getValue());
        }
        builder.append(" FROM ").append("#DUMMY");
        builder.append(filter);
        sql = builder.toString();
    }

    @Override
    protected ColumnInfo2[] getRows() throws Exception {
        CdcReader statement = initColumns();
        // The catalog name of the prepared statement's table is passed as both the catalog and the
        // schema of every output column.
        String catalog = statement.getMetadata().getStatement().getNode().getParent().getCatalogName();
        ResultSet2 rec = planner.executeStatement(statement, params, 2);
        // A null result or a null column list both yield an empty column array.
        if (rec == null)
            return new ColumnInfo2[0];

        try {
            ColumnInfo2[] columns = rec.getColumns();
            if (columns == null)
                return new ColumnInfo2[0];

            ColumnInfo2[] response = new ColumnInfo2[columns.length];
            for (int ii = 0; ii < columns.length; ii++) {
                ColumnInfo2 source = columns[ii];
                response[ii] = UpperCaseColumnInfo.fromColumnInfo(source.getIndex(), catalog, catalog, source.getColumnName(), source.getColumnLabel(), source);
            }
            return response;
        }
        finally {
            // The result set is closed even if building the column array throws.
            rec.close();
        }
    }

    @Override
    protected ResultSet2 createCursor(ItemList6 itemList) throws Exception {
        CdcReader statement = initColumns();
        return planner.executeStatement(statement, params, 0);
    }

    @Override
    protected RowValue readValue(ResultSet2 rec, int column) throws Exception {
        // The column's declared data type is read first and used to ask for the value in that
        // type.
        int valueType = rec.getColumns()[column].getDataType();
        Object value = rec.getValue(column, valueType);

        RowValue val;
        val = new DecimalValue(value, valueType, context.isUseRsbTime());
        return val;
    }
}
