/*
 * Holds the column list for a MERGE update branch, passing MERGE_UPDATE mode to the base;
 * getColumns returns the same list object it was given.
 */
package WelveVex;

public class MergeUpdateResult extends ResultWrapper2 {
  private CloneableArrayList<NamedNode> updateColumns;
  
  public MergeUpdateResult(CloneableArrayList<NamedNode> updateColumns) {
    super(MergeMode.MERGE_UPDATE);
    this.updateColumns = updateColumns;
  }
  
  public CloneableArrayList<NamedNode> getColumns() {
    return this.updateColumns;
  }
}
