package WelveVex;

/**
 * A column info function built on the default definition.
 */
class DefaultHandler6 extends ColumnInfoFunction {

	public DefaultHandler6() {

		super(DEFAULT_DEFINITION);

	}

}
