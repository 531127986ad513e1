package WelveVex;

/**
 * Column info taken from a fixed array of result columns: a node is matched to the column of the
 * same name, ignoring case.
 */
class ColumnArrayMetadata extends ResultBuilder {
    private ColumnInfo2[] columns;

    public ColumnArrayMetadata(ColumnInfo2[] columns) {
        this.columns = columns;
    }

    /**
     * The table is not looked at; a node with no column of its name returns null.
     */
    @Override
    public ColumnInfo2 build(TableReference namedTable, NamedNode transform) throws Exception {
        if (columns == null || transform == null) {
            return null;
        }
        for (ColumnInfo2 column : columns) {
            if (StringUtils2.equalsIgnoreCase(column.getName(), transform.getName())) {
                return column;
            }
        }
        return null;
    }
}
