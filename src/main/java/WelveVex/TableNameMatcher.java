package WelveVex;

/**
 * Decides whether two table references name the same table.
 */
interface TableNameMatcher {
   boolean matches(ColumnInfo t1, ColumnInfo t2);
}
