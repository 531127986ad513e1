package WelveVex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The PIVOT of a select: the values gathered for each row by the pivot aggregation turn into
 * columns, one for each value of the pivot list. The first argument of the call is the aggregate
 * and the others are the values of the list; a value with nothing gathered gives NULL, or 0 for a
 * COUNT.
 */
class PivotOperator extends AbstractRowSource
{
    private FunctionExpression function;
    private List<TableReference> tables;
    private List<String> keys;
    private boolean countPivot;

    public PivotOperator(FunctionExpression function, TreeNode3 parent, List<TableReference> tables)
    {
        super(function.getName(), parent);
        this.function = function;
        this.tables = tables;
    }

    @Override
    protected void initialize(ResultSource source) throws Exception
    {
        CloneableArrayList<AbstractTaggedValue> args = function.getArgs();
        if (args.size() < 2 || !(args.get(0) instanceof FunctionExpression)) {
            throw new Exception("Wrong pivot column specified.");
        }
        FunctionExpression aggregate = (FunctionExpression) args.get(0);
        countPivot = StringUtils2.equalsIgnoreCase(aggregate.getName(), AggregateFunction.COUNT_NAME);
        for (AbstractTaggedValue arg : aggregate.getArgs()) {
            if (arg instanceof NamedNode
                    && StringUtils2.equalsIgnoreCase(((NamedNode) arg).getName(), PivotAggregator.PIVOT_COUNT_AGGREGATION_MARKER)) {
                countPivot = true;
            }
        }
        keys = new ArrayList<String>();
        for (int i = 1; i < args.size(); i++) {
            if (!(args.get(i) instanceof NamedNode)) {
                throw new Exception("Wrong pivot column specified.");
            }
            keys.add(((NamedNode) args.get(i)).getName());
        }
    }

    /**
     * One column for each value of the list, named by its alias when it has one; the columns take
     * the type of the aggregate, INTEGER for a COUNT.
     */
    @Override
    protected ColumnInfo2[] getRows() throws Exception
    {
        CloneableArrayList<AbstractTaggedValue> args = function.getArgs();
        ColumnInfo2 aggregate = ((TreeNode3) getNode(0)).slice(-1, 0);
        ColumnInfo2[] columns = new ColumnInfo2[keys.size()];
        for (int i = 0; i < columns.length; i++) {
            NamedNode column = (NamedNode) args.get(i + 1);
            String name = StringUtils2.isNullOrEmpty(column.getAlias()) ? column.getName() : column.getAlias();
            if (countPivot) {
                columns[i] = new ColumnMetadata(i, "", "", "", "", name, name, Types.INTEGER, 0, 10, 0, 0,
                    false, false, false, true, true, false, false, null, null, null);
            } else {
                columns[i] = ColumnMetadata.fromColumnInfo(i, "", "", name, name, aggregate);
            }
        }
        return columns;
    }

    /**
     * The row of the current group: the gathered values read by the values of the list; none when
     * the aggregate gathered nothing.
     */
    @Override
    protected ResultSet2 createCursor(ItemList6 row) throws Exception
    {
        BaseCursor values = getParentRow(row);
        RowValue gathered = values.getNode(0);
        if (gathered == null || !(gathered.getValue() instanceof PivotRowAggregates)) {
            return null;
        }
        StaticResultSet result = new StaticResultSet(getColumnMeta(), keys, countPivot);
        result.loadRow(gathered);
        return result;
    }

    @Override
    protected RowValue readValue(ResultSet2 rec, int column) throws Exception
    {
        return (RowValue) rec.getValue(column);
    }
}
