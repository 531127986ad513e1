package WelveVex;

/**
 * Turns each comparison of a constant with a column round, so the column stands on the left and
 * the constant on the right (5 > x becomes x < 5), as the schema filter after it looks for
 * TABLE_NAME and TABLE_SCHEMA constants; then hands the statement on to the parent chain.
 */
final class QueryOptimizerVisitor extends ChainedVisitor2 {

  public QueryOptimizerVisitor(ChainedVisitor2 parent) {
    super(parent);
  }

  @Override
  public ParsedStatement transform(ParsedStatement statement) {
    return NodeRewriter.rewrite(this, new OperatorRewriter(), statement);
  }
}
