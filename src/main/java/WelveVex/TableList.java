/*
 * Gives typed access to a ColumnCollection whose items are TableInfo2 records. Lookups by index or
 * by name return catalog, schema, name, type, remarks, the system flag and extra info. The
 * overridden hooks matches, valueOf, tableNameOf and compare cast items to TableInfo2 and route to
 * table-specific versions, so the base class's matching, field reading and ordering work on table
 * fields. findTableIndex does a linear search using compareTables. The two error hooks throw
 * DatabaseException with the bad index or name in the message.
 */
package WelveVex;

public class TableList extends ColumnCollection {

    public TableList(TableInfo2[] tables) {
        super(tables);
    }

    public TableList() {
        // Starts with no tables.
        this(new TableInfo2[0]);
    }

    public TableInfo2 getTable(int index) throws DatabaseException {
        return (TableInfo2) getItem(index);
    }

    public TableInfo2 getTable(String name) throws DatabaseException {
        return (TableInfo2) getByName(name);
    }

    public String getCatalogName(int index) throws DatabaseException {
        return ((TableInfo2) getItem(index)).getCatalogName();
    }

    public String getCatalogName(String name) throws DatabaseException  {
        return ((TableInfo2) getByName(name)).getCatalogName();
    }

    public String getSchemaName(int index) throws DatabaseException {
        return ((TableInfo2) getItem(index)).getSchemaName();
    }

    public String getSchemaName(String name) throws DatabaseException  {
        return ((TableInfo2) getByName(name)).getSchemaName();
    }

    public String getTableName(int index) throws DatabaseException {
        return ((TableInfo2) getItem(index)).getTableName();
    }

    public String getTableName(String name) throws DatabaseException {
        return ((TableInfo2) getByName(name)).getTableName();
    }

    public String getTableType(int index) throws DatabaseException {
        return ((TableInfo2) getItem(index)).getTableType();
    }

    public String getTableType(String name) throws DatabaseException {
        return ((TableInfo2) getByName(name)).getTableType();
    }

    public String getTableRemarks(int index) throws DatabaseException {
        return ((TableInfo2) getItem(index)).getRemarks();
    }

    public String getTableRemarks(String name) throws DatabaseException {
        return ((TableInfo2) getByName(name)).getRemarks();
    }

    public boolean isSystemTable(int index) throws DatabaseException {
        return ((TableInfo2) getItem(index)).isSystemTable();
    }

    public boolean isSystemTable(String name) throws DatabaseException {
        return ((TableInfo2) getByName(name)).isSystemTable();
    }

    /**
     * Returns the current items as a new TableInfo2 array in list order.
     */
    public TableInfo2[] buildNameIndex() {
        return items.toArray(new TableInfo2[items.size()]);
    }

    public int findTableIndex(String catalog, String schema, String table)  {
        int count = size();
        // The probe carries only the three names, because compareTables reads nothing else.
        TableInfo2 key = new TableInfo2(catalog, schema, table, null, null, null, false, null);

        for(int index = 0; index < count; ++index) {
            try {
                // A lookup that throws is skipped and the search goes on; -1 means no table
                // matched all three names.
                int result = compareTables(key, getTable(index));
                if (result == 0) {
                    return index;
                }
            } catch (Exception ignored) {
            }
        }

        return -1;
    }

    @Override
    public String getExtraInfo(int index, String name) throws DatabaseException {
        return ((TableInfo2) getItem(index)).getExtraInfo(name);
    }

    @Override
    public String getExtraInfoByName(String tableName, String name) throws DatabaseException  {
        return ((TableInfo2) getByName(tableName)).getExtraInfo(name);
    }

    /**
     * The name argument is not used; it returns the names of every extra-info entry of the table
     * at index.
     */
    @Override
    public String[] getExtraInfoArray(int index, String name) throws DatabaseException {
        return ((TableInfo2) getItem(index)).getExtraInfoNames();
    }

    @Override
    public String[] getExtraInfoList(String tableName) throws DatabaseException  {
        return ((TableInfo2) getByName(tableName)).getExtraInfoNames();
    }

    /**
     * Compares catalog, then schema, then table name, each ignoring case, and the first non-zero
     * result wins. When either record is null the result is 0, so null equals anything.
     */
    public int compareTables(TableInfo2 first, TableInfo2 second) {
        if (first != null && second != null) {
            int result = compareNamesIgnoreCase(first.getCatalogName(), second.getCatalogName());
            if (result != 0) {
                return result;
            }

            result = compareNamesIgnoreCase(first.getSchemaName(), second.getSchemaName());
            if (result != 0) {
                return result;
            }

            return compareNamesIgnoreCase(first.getTableName(), second.getTableName());
        }

        return 0;
    }

    protected String tableNameOf(TableInfo2 table) {
        return table.getTableName();
    }

    protected String valueOf(TableInfo2 table, String field) {
        if (StringUtils2.namesMatch("CatalogName", field)) {
            return table.getCatalogName();
        } else if (StringUtils2.namesMatch("SchemaName", field)) {
            return table.getSchemaName();
        } else if (StringUtils2.namesMatch("TableName", field)) {
            return table.getTableName();
        } else if (StringUtils2.namesMatch("InternalTableName", field)) {
            return table.getExtraInfo("InternalTableName");
        } else {
            // An unrecognised field name falls back to the table name; for example, "Remarks"
            // yields the table name, not the remarks.
            return StringUtils2.namesMatch("TableType", field) ? table.getTableType() : table.getTableName();
        }
    }

    protected boolean matchesFilter(TableInfo2 table, int filterType, String pattern, String field) {
        // Filter type 1001 ignores pattern and field and keeps only tables that are not system
        // tables.
        if (filterType == 1001) {
            return !table.isSystemTable();
        } else {
            // A table name filter also matches the internal table name
            if (field != null && field.equals("TableName")) {
                String internalName = table.getExtraInfo("InternalTableName");
                // Goes to the base matching with the "InternalTableName" field; a hit there is
                // enough, and otherwise the normal table-name match below decides.
                if (internalName != null && internalName.length() > 0 && super.matches(table, filterType, pattern, "InternalTableName")) {
                    return true;
                }
            }

            return super.matches(table, filterType, pattern, field);
        }
    }

    @Override
    protected void throwIndexOutOfRange(int index) throws DatabaseException {
        throw new DatabaseException("SqlException", Messages3.format("Invalid table index [{0}].", Integer.valueOf(index)));
    }

    @Override
    protected void throwKeyNotFound(String name) throws DatabaseException {
        throw new DatabaseException("SqlException", Messages3.format("Invalid table name '{0}'", new Object[]{name}));
    }

    @Override
    protected boolean matches(Object item, int filterType, String pattern, String field) {
        return this.matchesFilter((TableInfo2) item, filterType, pattern, field);
    }

    @Override
    protected String valueOf(Object item, String field) {
        return this.valueOf((TableInfo2) item, field);
    }

    @Override
    protected String tableNameOf(Object item) {
        return this.tableNameOf((TableInfo2) item);
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareTables((TableInfo2) first, (TableInfo2) second);
    }
}
