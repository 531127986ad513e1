package WelveVex;

/**
 * The dialect hook of the MySQL builder: the statements of MysqlSqlBuilder with the names in
 * MySQL's backquotes (a backquote inside a name doubled), as double quotes would be string
 * literals to a server without ANSI_QUOTES.
 */
public class MysqlBackquoteSqlBuilder extends MysqlSqlBuilder
{
	@Override
	public ConnectionInfo getDefaultParser()
	{
		return ConnectionInfo.MYSQL;
	}

	/**
	 * MySQL renames a column with RENAME COLUMN a TO b, the clause the builder writes itself, so
	 * the hook leaves it to the builder.
	 */
	@Override
	public String formatProcedure(HdfsClientBase action) throws Exception
	{
		return null;
	}
}
