/*
 * A forward-only row set over a result set, with given columns.
 */
package WelveVex;

class ElementHolder extends ForwardOnlyRowSet {
  public ElementHolder(Connection2 connection, ResultSet2 rs, ColumnInfo2[] columns) {
    super(connection, rs);
    this.columns = columns;
  }
}
