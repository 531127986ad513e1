package WelveVex;

/**
 * Immutable holder; the children array is returned as given, not copied.
 */
public class ResultHolder {
  private final PivotType column;
  private final ColumnItem lowerBound;
  private final ColumnItem upperBound;
  private final Expression[] children;
  private final String name;

  public ResultHolder(PivotType column, ColumnItem lowerBound, ColumnItem upperBound, Expression[] children, String name) {
    this.column = column;
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.children = children;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public PivotType getColumn() {
    return column;
  }

  public ColumnItem getLowerBound() {
    return lowerBound;
  }

  public ColumnItem getUpperBound() {
    return upperBound;
  }

  public Expression[] getChildren() {
    return children;
  }
}
