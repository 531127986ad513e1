/*
 * Parses and holds a USE statement, keeping the token text that follows USE as the database name.
 */
package WelveVex;

public class UseStatement2 extends StatementNode {

  private String databaseName;

  /**
   * After USE, the expression parser runs and the current token's text becomes the name. Leftover
   * tokens or a null name raise a syntax error that gives the parser position.
   */
  public UseStatement2(TokenStream parser, SqlDialect sysId) throws Exception {
    super(sysId);

    /*
     * <use_statement> ::= USE <identifier>
     */
    parser.expect("USE");
    ExpressionParser.parse(this, parser);
    this.databaseName = parser.current().text;

    boolean errorFound = !parser.isAtEnd();

    if (errorFound || databaseName == null) {
      throw parser.syntaxError(ErrorFactory.format("Syntax error near [{0}]", Integer.valueOf(parser.position())));
    }
  }

  /**
   * Used by clone, which then fills in the name through copyFrom.
   */
  private UseStatement2(SqlDialect sysId) {
    super(sysId);
  }

  @Override
  protected void copyFrom(StatementNode other) {
    super.copyFrom(other);
    this.databaseName = ((UseStatement2)other).databaseName;
  }

  /**
   * Does nothing, so visitors never reach this node's contents.
   */
  @Override
  public void visit(Visitor visitor) throws Exception {
  }

  public String getDatabaseName() {
    return databaseName;
  }

  @Override
  public Object clone() {
    UseStatement2 oNode = new UseStatement2(null);
    oNode.copyFrom(this);
    return oNode;
  }
}
