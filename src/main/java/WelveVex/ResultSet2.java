package WelveVex;

/**
 * The result of a statement, as the engine, the providers and the JDBC classes hand it on. It is a
 * Cursor2 under the name most of its callers use.
 */
public interface ResultSet2 extends Cursor2
{
	@Override
	ColumnInfo2[] getColumns() throws Exception;

	/**
	 * Moves back one row; a result that reads forward only has none to go back to.
	 */
	default boolean previous() throws Exception
	{
		return false;
	}

	/**
	 * Moves to the 0-based row given; a result that reads forward only cannot.
	 */
	default boolean absolute(int index) throws Exception
	{
		return false;
	}
}
