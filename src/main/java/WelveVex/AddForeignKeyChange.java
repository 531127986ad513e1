/*
 * Holds an ALTER change that adds a foreign key: the local key columns, the referenced table and
 * the referenced columns, kept exactly as passed to the constructor and returned by the getters.
 */
package WelveVex;

public class AddForeignKeyChange
  extends AbstractColumnExpression
{
  private final TableReference table;
  private final CloneableArrayList<NamedNode> columns;
  private final CloneableArrayList<NamedNode> referencedColumns;
  
  public AddForeignKeyChange(CloneableArrayList<NamedNode> columns, TableReference table, CloneableArrayList<NamedNode> referencedColumns)
  {
    // The base receives the ADD_FOREIGN_KEY operation and a new empty list, because the key
    // columns are kept in this class's own fields.
    super(AlterOperation.ADD_FOREIGN_KEY, new CloneableArrayList<>(), false, false, false);
    this.columns = columns;
    this.table = table;
    this.referencedColumns = referencedColumns;
  }
  
  public CloneableArrayList<NamedNode> getColumns()
  {
    return columns;
  }
  
  public TableReference getTable()
  {
    return table;
  }
  
  public CloneableArrayList<NamedNode> getReferencedColumns()
  {
    return referencedColumns;
  }
}
