/*
 * Holds an expression together with its sort metadata and its outer and negated flags, all fixed
 * at construction; clone builds a new holder that shares the same expression and meta objects.
 */
package WelveVex;

public class ExpressionRef implements Convertible {
  private final AbstractTaggedValue expression;
  private final SortOrder meta;
  private final boolean outer;
  private final boolean negated;

  public ExpressionRef(AbstractTaggedValue expression, SortOrder meta, boolean outer, boolean negated) {
    this.expression = expression;
    this.meta = meta;
    this.outer = outer;
    this.negated = negated;
  }

  /**
   * Returns the name of a named node or the string of a value expression's tag value, and null for
   * any other expression.
   */
  public String getColumnName() {
    if (expression instanceof NamedNode)
      return ((NamedNode) expression).getName();
    if (expression instanceof ValueExpression)
      return ((ValueExpression) expression).getTagValue().getString("");
    return null;
  }

  public SortOrder getMeta() {
    return meta;
  }

  public AbstractTaggedValue getExpression() {
    return expression;
  }

  public boolean isOuter() {
    return outer;
  }

  public boolean isNegated() {
    return negated;
  }

  @Override
  public Object clone() {
    return new ExpressionRef(expression, meta, outer, negated);
  }
}
