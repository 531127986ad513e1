package WelveVex;

import java.util.Vector;

class AlgorithmHolder {
  private TableReference table;
  
  private Vector<ParameterInfo> handlers = new Vector<ParameterInfo>();
  
  /**
   * Handlers accumulate across calls and are never cleared. The table is cloned, so later changes
   * made by the caller do not affect matching. Always returns 0.
   */
  public int setup(TableReference table, Vector<ParameterInfo> parameters) {
    if (parameters != null)
      for (int i = 0; i < parameters.size(); i++)
        this.handlers.add(parameters.get(i));  
    this.table = (TableReference)table.clone();
    return 0;
  }
  
  /**
   * A null catalog matches any catalog. Table names compare case-insensitively.
   */
  public boolean matches(TableReference table) {
    String str = this.table.getCatalog();
    return ((str != null && !str.equalsIgnoreCase(table.getCatalog())) ? false : this.table.getTable().equalsIgnoreCase(table.getTable()));
  }
  
  public Vector<ParameterInfo> getHandlers() {
    return this.handlers;
  }
}
