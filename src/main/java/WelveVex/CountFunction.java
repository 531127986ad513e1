package WelveVex;

import java.sql.Types;

/**
 * COUNT aggregate function
 */
class CountFunction extends AggregateFunction2 {

	public CountFunction(boolean distinct) {
		super( "COUNT", Types.INTEGER, distinct );
	}

	/**
	 * What one row adds to the count: 1, or 0 when the counted value is NULL. COUNT(*) has no
	 * argument and counts every row.
	 */
	@Override
	public Object invoke(FunctionCallContext c, Object[] args) throws Exception {
		if (args != null && args.length > 0 && args[0] == null) {
			return 0;
		}
		return 1;
	}

}
