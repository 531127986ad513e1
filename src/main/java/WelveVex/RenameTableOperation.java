package WelveVex;

/**
 * A RENAME TO alteration: the table is given its new name. The new name may be qualified by a
 * catalog and a schema.
 */
public final class RenameTableOperation extends AbstractColumnExpression {
    private TableReference newName;

    public RenameTableOperation(TableReference newName) {
        super(AlterOperation.RENAME_TABLE);
        setTable(newName);
    }

    public RenameTableOperation(String newName) {
        this(new TableReference(newName));
    }

    public TableReference getNewName() {
        return newName;
    }

    public TableReference getNewTable() {
        return newName;
    }

    public TableReference getDestination() {
        return newName;
    }

    public TableReference getTable() {
        return newName;
    }

    public void setTable(TableReference newName) {
        this.newName = newName == null || newName instanceof TableReference ? newName : new TableReference(newName);
    }
}
