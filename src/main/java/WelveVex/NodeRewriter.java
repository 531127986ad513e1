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
    try {
      new NotPushdownRewriter().rewriteQuery(statement);
    }
    catch (Exception x) {
      // A failed rewrite is logged and the statement goes on unchanged.
      if (this.context != null) {
        this.context.log(2, this.catalogName, StringUtil2.getErrorMessage(x));
      }
    }
    if (this.parent != null) {
      return this.parent.transform(statement);
    }
    return statement;
  }
}
