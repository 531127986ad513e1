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
	 * The columns of the result, as getColumns: the name some callers use.
	 */
	default ColumnInfo2[] getColumnSet() throws Exception
	{
		return getColumns();
	}
}
