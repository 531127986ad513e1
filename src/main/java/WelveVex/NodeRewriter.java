package WelveVex;

/**
 * The first step of the INFORMATION_SCHEMA rewrite chain: moves each NOT of the WHERE clause down
 * into the conditions under it, so the steps after it see plain comparisons; then hands the
 * statement on to the parent chain.
 */
final class NodeRewriter extends ChainedVisitor2 {

  public NodeRewriter(ChainedVisitor2 parent) {
    super(parent);
  }

  @Override
  public ParsedStatement transform(ParsedStatement statement) {
    return rewrite(this, new NotPushdownRewriter(), statement);
  }

  /**
   * Runs the rewriter over the statement for the step of the chain, then hands the statement on
   * to the step's parent.
   */
  static ParsedStatement rewrite(ChainedVisitor2 step, RewritingVisitor rewriter, ParsedStatement statement) {
    try {
      rewriter.rewriteQuery(statement);
    }
    catch (Exception x) {
      // A failed rewrite is logged and the statement goes on unchanged.
      if (step.context != null) {
        step.context.log(2, step.catalogName, StringUtil2.getErrorMessage(x));
      }
    }
    if (step.parent != null) {
      return step.parent.transform(statement);
    }
    return statement;
  }
}
