package WelveVex;

import java.util.Vector;

class AlgorithmHolder {
  private TableReference algorithm;
  
  private Vector<ParameterInfo> handlers = new Vector<ParameterInfo>();
  
  /**
   * Handlers accumulate across calls and are never cleared. The column is cloned, so later changes
   * made by the caller do not affect matching. Always returns 0.
   */
  public int setup(TableReference column, Vector<ParameterInfo> parameters) {
    if (parameters != null)
      for (int i = 0; i < parameters.size(); i++)
        this.handlers.add(parameters.get(i));  
    this.algorithm = (TableReference)column.clone();
    return 0;
  }
  
  /**
   * A null catalog matches any catalog. Table names compare case-insensitively.
   */
  public boolean matches(TableReference column) {
    String str = this.algorithm.getCatalog();
    return ((str != null && !str.equalsIgnoreCase(column.getCatalog())) ? false : this.algorithm.getTable().equalsIgnoreCase(column.getTable()));
  }
  
  public Vector<ParameterInfo> getHandlers() {
    return this.handlers;
  }
}
