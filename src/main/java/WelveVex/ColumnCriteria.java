package WelveVex;

/**
 * An equality condition of a query on one column, as the criteria rewriter registers it: the
 * column name, the compared value as text, the operator, and the table the column was qualified
 * with (null when it was not qualified).
 */
class ColumnCriteria {
  private String column;
  private String value;
  private TableReference table;
  private CompareOperator operator;

  public String getColumn() {
    return column;
  }

  public void setColumn(String column) {
    this.column = column;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public TableReference getTable() {
    return table;
  }

  public void setTable(TableReference table) {
    this.table = table;
  }

  public void setOperator(CompareOperator operator) {
    this.operator = operator;
  }
}
