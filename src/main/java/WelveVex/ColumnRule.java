package WelveVex;

/**
 * A rule of RuleFilter: it tells whether a column reference in a clause scope, with the catalog,
 * schema and table it belongs to, is one it handles, and gives the reference that replaces it.
 */
abstract class ColumnRule
{
	/**
	 * True when the rule applies to the column of that name, seen in the scope (1 select list,
	 * 3 criteria, 4 group by, 5 having, 6 order by, 0 other) and owned by the table given by
	 * catalog, schema and name; a part that is not known is null.
	 */
	protected abstract boolean matches(int scope, String catalog, String schema, String table, String column);

	/**
	 * The item that replaces the matched one; an item the rule does not change is returned as is.
	 */
	protected abstract NamedNode rewrite(NamedNode item);
}
