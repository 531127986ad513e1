package WelveVex;

/**
 * A RENAME TO alteration: the table is given its new name. The new name may be qualified by a
 * catalog and a schema.
 */
public final class RenameTableOperation extends AbstractColumnExpression {
    private ColumnInfo newName;

    public RenameTableOperation(ColumnInfo newName) {
        super(AlterOperation.RENAME_TABLE);
        setTable(newName);
    }

    public RenameTableOperation(String newName) {
        this(new ColumnInfo(newName));
    }

    public ColumnInfo getNewName() {
        return newName;
    }

    public ColumnInfo getNewTable() {
        return newName;
    }

    public ColumnInfo getDestination() {
        return newName;
    }

    public ColumnInfo getTable() {
        return newName;
    }

    public void setTable(ColumnInfo newName) {
        this.newName = newName == null || newName instanceof ColumnInfo ? newName : new ColumnInfo(newName);
    }
}
