package WelveVex;

import java.sql.Types;
import java.util.List;
import java.util.Vector;

/**
 * The UNPIVOT of a select: the columns of its list turn into rows. For each row of the source it
 * gives one row for each listed column whose value is not NULL, with the name of that column in
 * the name column and its value in the value column. The arguments of the call are the value
 * column, the name column and then the columns to turn.
 */
class UnpivotOperator extends AbstractRowSource
{
    private FunctionExpression function;
    private List<TableReference> tables;
    private EvalContext context;
    private String valueColumn;
    private String nameColumn;
    private String[] names;

    public UnpivotOperator(FunctionExpression function, TreeNode3 parent, List<TableReference> tables)
    {
        super(function.getName(), parent);
        this.function = function;
        this.tables = tables;
    }

    @Override
    protected void initialize(ResultSource source) throws Exception
    {
        context = source.getCursorInfo();
        CloneableArrayList<AbstractTaggedValue> args = function.getArgs();
        if (args.size() < 3) {
            throw new Exception("Wrong unpivot column list specified.");
        }
        valueColumn = nameOf(args.get(0));
        nameColumn = nameOf(args.get(1));
        names = new String[args.size() - 2];
        for (int i = 0; i < names.length; i++) {
            names[i] = nameOf(args.get(i + 2));
        }
    }

    /**
     * The name of a column of the call: its alias when it has one, else its name.
     */
    private static String nameOf(AbstractTaggedValue arg) throws Exception
    {
        if (!(arg instanceof NamedNode)) {
            throw new Exception("Wrong unpivot column list specified.");
        }
        NamedNode column = (NamedNode) arg;
        return StringUtils2.isNullOrEmpty(column.getAlias()) ? column.getName() : column.getAlias();
    }

    /**
     * The name column holds text; the value column takes the type of the first column turned.
     */
    @Override
    protected ColumnInfo2[] getRows() throws Exception
    {
        ColumnInfo2 first = ((TreeNode3) getNode(2)).slice(-1, 0);
        return new ColumnInfo2[] {
            new ColumnMetadata(0, "", "", "", "", nameColumn, nameColumn, Types.VARCHAR, 0, 2000, 0, 0,
                false, false, false, true, true, false, false, null, null, null),
            ColumnMetadata.fromColumnInfo(1, "", "", valueColumn, valueColumn, first)
        };
    }

    /**
     * The rows the current source row turns into.
     */
    @Override
    protected ResultSet2 createCursor(ItemList6 row) throws Exception
    {
        BaseCursor values = getParentRow(row);
        Vector rows = new Vector();
        for (int i = 0; i < names.length; i++) {
            RowValue value = values.getNode(i + 2);
            if (value == null || value.isNull()) {
                continue;
            }
            Vector turned = new Vector();
            turned.add(new DecimalValue(names[i], Types.VARCHAR, false));
            turned.add(value);
            rows.add(turned);
        }
        return new ResultSetBuilder(context.getConfig(), null).fetchRows(getColumnMeta(), rows).getResultSet();
    }

    @Override
    protected RowValue readValue(ResultSet2 rec, int column) throws Exception
    {
        Object value = rec.getValue(column);
        if (value instanceof RowValue) {
            return (RowValue) value;
        }
        return new DecimalValue(value, rec.getColumns()[column].getDataType(), context.isUseRsbTime());
    }
}
