package WelveVex;

/**
 * The dialect hook of the MySQL builder: the statements of MysqlSqlBuilder with the names in
 * MySQL's backquotes (a backquote inside a name doubled), as double quotes would be string
 * literals to a server without ANSI_QUOTES.
 */
public class MysqlBackquoteSqlBuilder extends MysqlSqlBuilder
{
	@Override
	public SqlSyntax getDefaultParser()
	{
		return SqlSyntax.MYSQL;
	}

	/**
	 * MySQL numbers a column with AUTO_INCREMENT, not IDENTITY: the column is written by the
	 * builder without its identity, and AUTO_INCREMENT after it (MySQL takes the column
	 * attributes in any order).
	 */
	@Override
	public String formatView(ColumnInfo2 col) throws Exception
	{
		if (StringUtils2.isNullOrEmpty(col.identity))
			return super.formatView(col);
		ColumnInfo2 plain = new ColumnInfo2(col.getOrdinal(), col);
		plain.identity = null;
		return super.formatView(plain) + " AUTO_INCREMENT";
	}

	/**
	 * MySQL renames a column with RENAME COLUMN a TO b, the clause the builder writes itself, so
	 * the hook leaves it to the builder.
	 */
	@Override
	public String formatProcedure(AlterTableAction action) throws Exception
	{
		return null;
	}
}
