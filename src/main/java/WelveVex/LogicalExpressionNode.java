/*
 * Evaluates an AND or OR node over two child views with three-valued logic, and settles the result
 * early when only one child has a value.
 */
package WelveVex;

/**
 * LogicalExpressionNode is a view node that represents the results of logical operation (and or or)
 * between two views.
 */
public class LogicalExpressionNode extends SourceBackedView implements TreeNode3
{
    private LogicalOperator operator;
    private boolean propagatesNull;
	private JoinSpec condition;

    public LogicalExpressionNode(LogicalExpression box, TreeNode3 parent, JoinSpec spec, boolean propagatesNull)
	{
        super("LOGICAL", parent, box);
        this.operator = box.getOperator();
		this.condition = spec;
        this.propagatesNull = propagatesNull;
    }
	
	@Override
	public JoinSpec getSelection()
	{
		return condition;
	}

    public LogicalOperator getOperator()
    {
        return operator;
    }
	
	@Override
	public void visit(ResultSource rset) throws Exception {
        super.visit(rset);
        RowValue lValue = getLeft().getResult();
        RowValue rValue = getRight().getResult();
        // With neither child evaluated, the result stays unset.
        if(lValue == null && rValue == null)
            return;
        if(lValue != null && rValue != null)
            setResult(combine(lValue, rValue));
        else {
            // With one side known, AND can settle on FALSE and OR on TRUE without the other side;
            // for example, a left FALSE under AND gives FALSE. Any other single value leaves the
            // result unset.
            RowValue partialResult = lValue != null ? lValue : rValue;
            if(getOperator() == LogicalOperator.And && partialResult.equals(TernaryBool.FALSE) ||
                    getOperator() == LogicalOperator.Or && partialResult.equals(TernaryBool.TRUE))
                setResult(partialResult);
        }
    }

    @Override
    protected RowValue combine(RowValue v1, RowValue v2)
	{
        if(getOperator() == LogicalOperator.And)
            return TernaryBool.and(v1, v2);
        if(getOperator() == LogicalOperator.Or)
            return TernaryBool.or(v1, v2);
		// Any other operator fails the assertion; UNKNOWN is the value returned after it.
		Assertions.check(false, "Not expected logical operator " + operator);
        return TernaryBool.UNKNOWN;
	}

    @Override
    protected RowValue combineAlt(RowValue v1, RowValue v2)
    {
        return combine(v1, v2);
    }

    @Override
    public boolean isHidden()
    {
        return super.isHidden() || propagatesNull;
    }
	
    @Override
    public boolean isComposite()
    {
        return true;
    }
	
	@Override
	public boolean isReadOnly()
	{
		// Any attached join condition makes the node read-only.
		return null != condition || super.isReadOnly();
	}


	@Override
	public String getPath() {
		// Yields the alias of the condition's table, or null when there is no condition or it has
		// no table.
		return null == condition ? null : 
				null == condition.getTable() ? null :	
				condition.getTable().getAlias();
	}
}
