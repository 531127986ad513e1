/*
 * Table-collection policy: it collects only simple tables whose name ExpressionParser accepts,
 * descends into nested queries and joins, and copies each collected reference as catalog, schema
 * and table only.
 */
package WelveVex;

final class TableSourceRule implements RefPolicy
{
    @Override
    public TableReference createEntry(final TableReference ref, final TableKind type) {
        return new TableReference(ref.getCatalog(), ref.getSchema(), ref.getTable());
    }
    
    @Override
    public boolean shouldCollect(final TableReference ref, final TableKind type) {
        return TableKind.SimpleTable == type && ExpressionParser.accepts(ref.getTable());
    }
    
    @Override
    public boolean shouldDescend(final TableReference ref, final TableKind type) {
        return TableKind.NestedQuery == type || TableKind.NestedJoin == type;
    }
}
