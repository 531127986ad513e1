package WelveVex;

import java.util.List;

/**
 * A correlated subquery that gives values: the outer columns it refers to are bound for each
 * outer row, as in a CompositeGroup, and its one column is returned. A single-valued one gives
 * the value of its only row (NULL when there is none); otherwise the set of its values.
 */
public class ValueListFilter extends CompositeGroup
{
	private boolean singleValue;
	private ColumnInfo2 cachedTable;

	public ValueListFilter(boolean singleValue, List<GroupChildNode> children, ValueWrapper pathRef, String nodeName,
			TreeNode3 parent, boolean hidden, ExecutionContext execCtx, EvalContext evalCtx)
	{
		super(children, pathRef, nodeName, parent, hidden, execCtx, evalCtx);
		this.singleValue = singleValue;
	}

	@Override
	protected AbstractColumn createSubQuery(ValueWrapper pathRef, String nodeName, TreeNode3 parent, boolean hidden,
			ExecutionContext execCtx, EvalContext evalCtx)
	{
		return new ValueListFilter(singleValue, copyChildren(), pathRef, nodeName, parent, hidden, execCtx, evalCtx);
	}

	/**
	 * One column; a single-valued subquery may also give at most one row.
	 */
	@Override
	protected boolean isResultValid(ResultSet2 result) throws Exception
	{
		return result != null && result.getColumnCount() == 1 && (!singleValue || result.getRowCount() <= 1);
	}

	@Override
	protected RowValue buildResult(ResultSet2 result) throws Exception
	{
		ColumnInfo2[] columns = result.getColumns();
		int type = columns[0].getType();
		this.cachedTable = this.createColumnInfo(0, columns[0].getDisplaySize());
		if (singleValue)
		{
			return result.next() ? new DecimalValue(result.getValue(0), type, this.getContext().isUseRsbTime())
					: TypedValue.NULL_VALUE;
		}
		SortedRowMap values = new SortedRowMap(type, this.getContext());
		while (result.next())
		{
			Object value = result.getValue(0);
			if (value != null)
			{
				values.addIfAbsent(new DecimalValue(value, type, this.getContext().isUseRsbTime()));
			}
		}
		return values;
	}

	/**
	 * A value, not a group: it is composite only inside a composite parent.
	 */
	@Override
	public boolean isComposite()
	{
		return getParent() != null && getParent().isComposite();
	}

	@Override
	public ColumnInfo2 getColumnInfoOrDefault(int index, int size)
	{
		return this.cachedTable != null ? this.cachedTable : super.getColumnInfoOrDefault(index, size);
	}
}
