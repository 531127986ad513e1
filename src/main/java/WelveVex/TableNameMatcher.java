package WelveVex;

/**
 * Decides whether two table references name the same table.
 */
interface TableNameMatcher {
   boolean matches(TableReference t1, TableReference t2);
}
