package WelveVex;

/**
 * A piece of code, such as the name of a variable, that CodeBuilder.newInstance writes as it is
 * instead of as a quoted string.
 */
class RawExpression {
  String expression;

  @Override
  public String toString() {
    return expression;
  }
}
