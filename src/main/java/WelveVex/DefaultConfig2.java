package WelveVex;

class DefaultConfig2 extends ColumnInfoFunction
{
	public DefaultConfig2()
	{
		// Uses DEFAULT_KIND and has no behaviour of its own.
		super(DEFAULT_KIND);
	}
}
