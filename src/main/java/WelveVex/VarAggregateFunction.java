package WelveVex;

/**
 * The VAR aggregate, built on DEFAULT_DEFINITION (VAR_NAME).
 */
class VarAggregateFunction extends AvgAggregateFunction {

	public VarAggregateFunction() {

		super(DEFAULT_DEFINITION);

	}

}
