package WelveVex;

import java.sql.Types;

/**
 * Aggregate whose result column follows the type of its first argument,
 * widened as follows:
 * TINYINT -> INTEGER
 * INTEGER, SMALLINT -> BIGINT
 * Other types are kept.
 */
class SumAggregateFunction extends AggregateFunction {

	public SumAggregateFunction() {
		super(SUM_NAME);
	}
	
	/**
	 * Gives null when the first argument has no column info yet.
	 */
	@Override
	protected FunctionOperand createColumnExpression(FunctionOperand[] arguments) {
		
		ColumnInfo2 columnInfo = arguments[0].getColumn();

		if (columnInfo == null) {

			return null;
		}
		
		int type = columnInfo.getType();
		
		// Widens the type so sums are less likely to overflow, for example a SMALLINT sum is typed
		// BIGINT; other types, including BIGINT, pass unchanged.
		switch(type) {
		
		case Types.TINYINT:
			type = Types.INTEGER;
			break;
		
		case Types.INTEGER:
		case Types.SMALLINT:
			type = Types.BIGINT;
			break;
		}
		
		// The scale is fixed at 0 whatever the scale of the argument.
		ColumnInfo2 info = new UpperCaseColumnInfo(-1, "", "", "", "", getName(), getName(), type,
				0, columnInfo.getPrecision(), 0, 0, false, false, false, true, true, false, false, null,
				null, null);

		return new ColumnValuePair(info, null);
	}
}
