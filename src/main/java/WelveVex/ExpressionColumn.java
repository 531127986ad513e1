package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * A column for a function call of the statement. Its arguments are columns of their own, visited
 * before the column describes its result. The base class gives the value of the call expression
 * itself; a subclass such as FunctionNode computes it from the argument values instead.
 */
public class ExpressionColumn extends FunctionColumn
{
    /** The argument columns, in call order. */
    private final List<TableSource2> arguments = new ArrayList<TableSource2>();

    /** The result description made by the last visit, or null. */
    private ColumnInfo2 columnInfo;

    /** The most rows the column is asked to produce. */
    private int limit = Integer.MAX_VALUE;

    public ExpressionColumn(FunctionExpression call, String alias, TreeNode3 parent)
    {
        super(call, call, call.getName(), null, alias, defaultName, parent);
    }

    public ExpressionColumn(FunctionExpression call, TreeNode3 parent, TableReference settings)
    {
        super(call, call, call.getName(), settings, call.getAlias(), defaultName, parent);
    }

    public List<TableSource2> getArguments()
    {
        return this.arguments;
    }

    /**
     * Appends an argument column. Arguments are matched by position, so the name of a named
     * argument is not kept.
     */
    public void addArgument(String name, TableSource2 argument)
    {
        this.arguments.add(argument);
    }

    @Override
    public void addChild(QueryNode2 expression) throws Exception
    {
        addArgument(null, expression);
    }

    public ColumnInfo2 getColumnInfo()
    {
        return this.columnInfo;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public int getLimit()
    {
        return this.limit;
    }

    @Override
    public void initialize(ResultSource source) throws Exception
    {
        this.columnInfo = evaluate(source);
    }

    /**
     * Visits the arguments and describes the result of the call.
     */
    protected ColumnInfo2 evaluate(ResultSource source) throws Exception
    {
        for (TableSource2 argument : this.arguments)
        {
            argument.visit(source);
        }
        super.initialize(source);
        return slice(-1, 0);
    }

    @Override
    public RowValue computeValue(ItemList6 row) throws Exception
    {
        return evaluateValue(row);
    }

    @Override
    public RowValue getValueLazy(ItemList6 row) throws Exception
    {
        return evaluateLazy(row);
    }

    protected RowValue evaluateValue(ItemList6 row) throws Exception
    {
        return super.computeValue(row);
    }

    protected RowValue evaluateLazy(ItemList6 row) throws Exception
    {
        return evaluateValue(row);
    }
}
