package WelveVex;

import java.sql.Types;

/**
 * An aggregate whose result column is a DOUBLE whatever the type of its argument: AVG, and the
 * deviation and variance aggregates that the subclasses name.
 */
class AvgAggregateFunction extends AggregateFunction
{
	/** The sample standard deviation. */
	protected static final String defaultValue = STDEV_NAME;

	/** The population standard deviation. */
	protected static final String DEFAULT_KIND = STDEVP_NAME;

	/** The sample variance. */
	protected static final String DEFAULT_DEFINITION = VAR_NAME;

	/** The population variance. */
	protected static final String defaultFormat = VARP_NAME;

	public AvgAggregateFunction()
	{
		this(AVG_NAME);
	}

	protected AvgAggregateFunction(String name)
	{
		super(name, Types.DOUBLE);
	}

	/**
	 * The result keeps only the name of the function; its type is DOUBLE. Gives null when the
	 * argument has no column info yet.
	 */
	@Override
	protected FunctionOperand createColumnExpression(FunctionOperand[] arguments)
	{
		ColumnInfo2 columnInfo = arguments[0].getColumn();
		if (columnInfo == null) {
			return null;
		}
		return new ColumnValuePair(new ColumnMetadata(-1, "", "", "", "", getName(), getName(), Types.DOUBLE, 0,
				15, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
	}
}
