/*
 * Holds a name, a PivotType column, lower and upper NamedNode bounds and child values. All are set
 * once in the constructor and returned unchanged by the getters.
 */
package WelveVex;

public class ResultHolder {
  private final PivotType column;
  private final NamedNode lowerBound;
  private final NamedNode upperBound;
  private final AbstractTaggedValue[] children;
  private final String name;

  public ResultHolder(PivotType column, NamedNode lowerBound, NamedNode upperBound, AbstractTaggedValue[] children, String name) {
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

  public NamedNode getLowerBound() {
    return lowerBound;
  }

  public NamedNode getUpperBound() {
    return upperBound;
  }

  /**
   * Returns the array that was passed to the constructor itself, so a caller's changes to it are
   * visible to every other user of this holder.
   */
  public AbstractTaggedValue[] getChildren() {
    return children;
  }
}
