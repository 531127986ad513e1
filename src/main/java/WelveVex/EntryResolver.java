package WelveVex;

/**
 * The entry column mapper.
 */
class EntryResolver extends ResultBuilder {

    private CloneableArrayList<NamedNode> items;

    private CloneableArrayList<NamedNode> otherItems;

    private ColumnInfo2[] columns;

    private ColumnInfo2[] altColumns;

    /**
     * Constructs a new mapper instance.
     *
     * @param items The items to process.
     * @param otherItems The other items to process.
     * @param altColumns The columns that supply the data types, or null to use columns.
     * @param columns The source columns.
     */
    public EntryResolver(CloneableArrayList<NamedNode> items, CloneableArrayList<NamedNode> otherItems, ColumnInfo2[] altColumns, ColumnInfo2[] columns) {
        this.items = items;
        this.otherItems = otherItems;
        this.columns = columns;
        this.altColumns = altColumns;
    }

    /**
     * Builds and initializes the column info object.
     *
     * @param namedTable The table; not used here.
     * @param field The item to look up.
     * @return The column info object or null if nothing found.
     */
    @Override
    public ColumnInfo2 build(TableReference namedTable, NamedNode field) throws Exception {
        // Uses equals via indexOf to find the field. The index found selects entries in columns
        // and altColumns, so both arrays must line up with items.
        int index = items.indexOf(field);
        if (index > -1) {
            ColumnInfo2 originalColumn = columns[index];
            // When altColumns is given, the data type comes from it, while the table and column
            // names still come from the original column.
            ColumnInfo2 dataTypeColumn = altColumns == null ? originalColumn : altColumns[index];
            NamedNode currentColumn = items.get(index);
            // The item's name and alias win over the source column's names; null means fall back
            // to the source column.
            String tableName = currentColumn.getName() == null ? originalColumn.getTableName() : currentColumn.getName();
            String columnName = currentColumn.getAlias() == null ? originalColumn.getColumnName() : currentColumn.getAlias();
            return ColumnMetadata.fromColumnInfo(index, currentColumn.getNamespaceName(), null, tableName, columnName, dataTypeColumn);
        }
        // Unmatched items give null. otherItems is never read here.
        return null;
    }
}
