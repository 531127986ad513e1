/*
 * Declares a COUNT_BIG aggregate of type BIGINT whose invoke returns 1 whatever its arguments.
 */
package WelveVex;

import java.sql.Types;

/**
 * COUNT_BIG aggregate function
 */
class CountBigFunction extends AggregateFunction2 {

	public CountBigFunction(boolean distinct) {
		super( "COUNT_BIG", Types.BIGINT, distinct );
	}

	@Override
	public Object invoke(FunctionCallContext c, Object[] args) throws Exception {
		return 1;
	}

}
