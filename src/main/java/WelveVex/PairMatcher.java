/*
 * Treats two table references as matching when either one's table name equals the other's alias,
 * ignoring case; a null reference always matches.
 */
package WelveVex;

final class PairMatcher implements TableNameMatcher
{

    @Override
    public boolean matches(TableReference t1, TableReference t2)
    {
        if (t1 == null || t2 == null)
            return true;
        boolean m1 = StringUtils2.equalsIgnoreCase(t1.getTable(), t2.getAlias());
        boolean m2 = StringUtils2.equalsIgnoreCase(t2.getTable(), t1.getAlias());
        return m1 || m2;
    }
}
