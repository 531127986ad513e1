/*
 * Produces SQL text for one dialect, with names quoted in double quotes. Table renames and column
 * renames become RENAME statements. Column definitions and primary-key clauses are built from
 * ColumnInfo2 flags. formatCatalog and formatProcedure return null for any statement they do not
 * handle. Every name passes through quoteName, which doubles the closing quote character inside
 * the name through formatQualifiedName and then wraps the result using the static quoteStyle
 * syntax.
 */
package WelveVex;

import java.util.ArrayList;

public class MysqlSqlBuilder extends SqlDialect 
{
	private static SqlSyntax quoteStyle = new SqlSyntax("\"%s\"", "?", false, true, false, false, false);
	
	public MysqlSqlBuilder()
	{
	}

	@Override
	public String formatCatalog(StatementNode tab) throws Exception
	{
		// Only an ALTER TABLE whose definition is a table rename gives output, in the form RENAME
		// TABLE old TO new. When the statement has no parent table, the old name is left out.
		if (tab instanceof AlterTableNode) {
			AbstractColumnExpression group = ((AlterTableNode) tab).getDefinition();
			if (group instanceof RenameTableOperation) {
				RenameTableOperation rtg = (RenameTableOperation) group;
				StringBuilder sql = new StringBuilder();
				sql.append("RENAME TABLE ");
				if (tab.getParent() != null)
					sql.append(formatTableName(tab.getParent()));
				sql.append(" TO ");
				sql.append(formatTableName(rtg.getNewTable()));
				return sql.toString();
			}
		}
		return null;
	}

	@Override
	public String formatView(ColumnInfo2 col) throws Exception
	{
		StringBuilder fs = new StringBuilder();
		fs.append(quoteName(col.name));
		fs.append(" ").append(DataTypeUtils.formatType(col.dataType, col.length, col.scale));
		if (!col.nullable || col.primaryKey)
			fs.append(" NOT NULL");
		if (col.unique)
			fs.append(" UNIQUE");
		if (!StringUtils2.isNullOrEmpty(col.identity))
			fs.append(" IDENTITY");
		if (!StringUtils2.isNullOrEmpty(col.defaultValue))
			fs.append(" DEFAULT ").append(col.defaultValue);
		return fs.toString();
	}

	@Override
	public String formatViewList(CloneableArrayList<ColumnInfo2> cols) throws Exception
	{
		StringBuilder pks = new StringBuilder();
		for(ColumnInfo2 col : cols) {
			if (col.primaryKey) {
				if (pks.length() > 0) {
					pks.append(", ");
				}
				pks.append(quoteName(col.name));
			}
		}
		if (pks.length() > 0) {
			pks.insert(0, "PRIMARY KEY(");
			pks.append(")");
			return pks.toString();
		} else {
			return super.formatViewList(cols);
		}
	}

	@Override
	public String formatProcedure(AlterTableAction action) throws Exception
	{
		// The cast to RenameColumnAction depends on the RENAME_COLUMN source check. The leading
		// space lets the result follow other statement text.
		if (action instanceof AbstractColumnExpression) {
			AbstractColumnExpression alter = (AbstractColumnExpression) action;
			if (AlterOperation.RENAME_COLUMN == alter.getSource()) {
				StringBuilder rename = new StringBuilder();
				rename.append(" RENAME ");
				RenameColumnAction rca = (RenameColumnAction) action;
				rename.append(quoteName(rca.getColumn().getName()));
				rename.append(" TO ");
				rename.append(quoteName(rca.getTarget().getName()));
				return rename.toString();
			}
		}
		return null;
	}
	
	@Override
	public String formatQualifiedName(String name, String prefix, String suffix)
	{
		if (StringUtils2.isNullOrEmpty(name))
			return name;
		if ((null != prefix && 0 == prefix.length()) || (null != suffix && 0 == suffix.length()))
			return name;
		if (null == prefix || null == suffix)
		{
			prefix = "\"";
			suffix = "\"";
		}
		char start = prefix.charAt(0),
			end = suffix.charAt(0);
		StringBuilder formatted = new StringBuilder();
		for(int nc = 0; nc < name.length(); nc++)
		{
			char c = name.charAt(nc);
			if (end == c)
				formatted.append(c);
			formatted.append(c);
		}
		return formatted.toString();
	}
	
	@Override
	public SqlSyntax getDefaultParser()
	{
		return quoteStyle;
	}

	/**
	 * Non-null parts with index below 3 are kept in order. Later parts are inserted at position i
	 * - 3, which moves them to the front. For parts c, s, t, x the result is x, c, s, t, joined
	 * with dots.
	 */
	private String formatTableName(TableReference table)
	{
		ArrayList<String> names = new ArrayList<String>();
		String[] parts = table.getParts();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) {
				String part = quoteName(parts[i]);
				if (i < 3) {
					names.add(part);
				} else {
					names.add(i - 3, part);
				}
			}
		}
		return StringUtils2.join(Token.DOT.text, names);
	}

	/**
	 * The quote pair comes from formatting an empty string. Its whole text goes in as prefix and
	 * its second half as suffix, but only their first characters matter. The escaped name is then
	 * formatted again to wrap it.
	 */
	private String quoteName(String name)
	{
		String quotes = getDefaultParser().format("");
		return getDefaultParser().format(formatQualifiedName(name, quotes, quotes.substring(quotes.length() / 2)));
	}
}
