package WelveVex;

/**
 * Schema collection over SchemaDescriptor items (a catalog and schema name each), as the schema
 * lookups of a connection gather, filter and return them.
 */
public class SchemaList extends ColumnCollection {

    public SchemaList(SchemaDescriptor[] items) {
        super(items);
    }

    public SchemaList() {
        super(new SchemaDescriptor[0]);
    }

    /**
     * The index of the first schema with this catalog and schema name, ignoring case, or -1.
     */
    public int indexOf(String catalog, String schema) {
        for (int i = 0; i < this.items.size(); i++) {
            SchemaDescriptor item = (SchemaDescriptor) this.items.get(i);
            if (compareNamesIgnoreCase(catalog, item.getCatalogName()) == 0
                    && compareNamesIgnoreCase(schema, item.getSchemaName()) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a fresh array copy of the items in their current order.
     */
    @Override
    public SchemaDescriptor[] toArray() {
        return this.items.toArray(new SchemaDescriptor[this.items.size()]);
    }

    /**
     * Unrecognised field names fall back to the schema name.
     */
    protected String valueOf(SchemaDescriptor item, String field) {
        if (StringUtils2.namesMatch("CatalogName", field)) {
            return item.getCatalogName();
        }
        return item.getSchemaName();
    }

    @Override
    protected String valueOf(Object item, String field) {
        return this.valueOf((SchemaDescriptor) item, field);
    }

    @Override
    protected String tableNameOf(Object item) {
        return ((SchemaDescriptor) item).getSchemaName();
    }

    @Override
    protected void throwIndexOutOfRange(int index) throws DatabaseException {
        throw new DatabaseException("SqlException", Messages3.format("Invalid schema index [{0}].", Integer.valueOf(index)));
    }

    @Override
    protected void throwKeyNotFound(String name) throws DatabaseException {
        throw new DatabaseException("SqlException", Messages3.format("Invalid schema name '{0}'", new Object[]{name}));
    }

    /**
     * Orders by catalog, then schema name.
     */
    @Override
    public int compare(Object first, Object second) {
        SchemaDescriptor a = (SchemaDescriptor) first;
        SchemaDescriptor b = (SchemaDescriptor) second;
        if (a == null || b == null) {
            return 0;
        }
        int result = compareNamesIgnoreCase(a.getCatalogName(), b.getCatalogName());
        return (result != 0) ? result : compareNamesIgnoreCase(a.getSchemaName(), b.getSchemaName());
    }
}
