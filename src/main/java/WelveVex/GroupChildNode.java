package WelveVex;

/**
 * A column of an outer query that a subquery or group refers to. It stands in the group for that
 * column: visiting, resolving and evaluating go to the outer column, and the value evaluated
 * against the current outer row is kept as the result that the matching nodes of the subquery
 * take over (see ProcessorChain).
 */
public class GroupChildNode extends AbstractColumn
{
    /** The outer column this node binds. */
    private final QueryNode2 column;

    /** The value of the outer column for the current outer row, or null. */
    private RowValue result;

    public GroupChildNode(QueryNode2 column)
    {
        super(column.getTargetType(), column.getSourceType(), column.getName2(), column.getSettings(), column.getAlias(), null, column.getParent());
        this.column = column;
    }

    /**
     * The outer column this node binds.
     */
    public QueryNode2 getColumn()
    {
        return this.column;
    }

    @Override
    protected AbstractColumn createInstance() throws Exception
    {
        return new GroupChildNode(this.column);
    }

    @Override
    public void addChild(QueryNode2 expression) throws Exception
    {
        this.column.addChild(expression);
    }

    @Override
    public void dispose()
    {
        this.result = null;
        if (this.column instanceof AbstractColumn)
            ((AbstractColumn)this.column).dispose();
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) throws Exception
    {
        return this.column.appendTo(sb);
    }

    @Override
    public void initialize() throws Exception
    {
        this.column.initialize();
    }

    @Override
    public boolean isLeaf()
    {
        return this.column.isLeaf();
    }

    @Override
    public void visit(ResultSource context) throws Exception
    {
        this.column.visit(context);
    }

    @Override
    public RowValue resolve(ItemList6 inputRow) throws Exception
    {
        return this.column.resolve(inputRow);
    }

    @Override
    public RowValue evaluate(ItemList6 row) throws Exception
    {
        return this.column.evaluate(row);
    }

    /**
     * A node matches this binding when it matches the outer column.
     */
    @Override
    public boolean adopt(TreeNode3 queryNode, ResultSource context) throws Exception
    {
        return this.column.adopt(queryNode, context);
    }

    @Override
    public void setResult(RowValue result)
    {
        this.result = result;
    }

    @Override
    public RowValue getResult()
    {
        return this.result;
    }

    @Override
    public Object getValue()
    {
        return this.column.getValue();
    }

    @Override
    public boolean isNull()
    {
        return this.column.isNull();
    }

    @Override
    public boolean isConstant()
    {
        return this.column.isConstant();
    }

    @Override
    public int getCount()
    {
        return this.column.getCount();
    }

    @Override
    public int getRowIndex()
    {
        return this.column.getRowIndex();
    }

    @Override
    public int compareToRow(RowValue right, EvalContext context)
    {
        return this.column.compareToRow(right, context);
    }
}
