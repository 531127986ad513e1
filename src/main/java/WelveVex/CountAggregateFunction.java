package WelveVex;

import java.sql.Types;

/**
 * The COUNT aggregate: its result column is an INTEGER whatever it counts, a '*' included.
 */
class CountAggregateFunction extends AggregateFunction
{
	public CountAggregateFunction()
	{
		super(COUNT_NAME, Types.INTEGER);
	}

	@Override
	protected FunctionOperand createColumnExpression(FunctionOperand[] arguments)
	{
		return new ColumnValuePair(new ColumnMetadata(-1, "", "", "", "", getName(), getName(), Types.INTEGER, 0,
				10, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
	}
}
