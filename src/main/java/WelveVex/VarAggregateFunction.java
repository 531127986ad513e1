package WelveVex;

/**
 * A column info function built on the default definition.
 */
class VarAggregateFunction extends AvgAggregateFunction {

	public VarAggregateFunction() {

		super(DEFAULT_DEFINITION);

	}

}
