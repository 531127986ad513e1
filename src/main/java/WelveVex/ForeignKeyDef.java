/*
 * Holds a foreign-key constraint. The superclass receives FOREIGN_KEY and the constrained nodes,
 * the referenced table is fixed at construction, and the referenced nodes stay null until
 * setReferences is called.
 */
package WelveVex;

public class ForeignKeyDef extends SourceDescriptor
{
  private CloneableArrayList<NamedNode> row;
  private final TableReference table;
  
  public ForeignKeyDef(CloneableArrayList<NamedNode> nodes, TableReference table)
  {
    super(ConstraintType.FOREIGN_KEY, nodes);
    this.table = table;
  }
  
  public void setReferences(CloneableArrayList<NamedNode> references) {
    row = references;
  }
  
  public CloneableArrayList<NamedNode> getReferences() {
    return row;
  }
  
  public TableReference getTable() {
    return table;
  }
}
