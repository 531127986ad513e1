package WelveVex;

/**
 * A MySQL SET statement (SET [GLOBAL | SESSION] variable = value, SET NAMES ...): construction
 * consumes the statement, from SET to its end.
 */
final class SetStatement extends StatementNode {
  public SetStatement(TokenStream cursor, SqlDialect dialect) throws Exception {
    super(dialect);
    cursor.expect("SET");
    while (!cursor.atEnd()) {
      cursor.next();
    }
  }

  private SetStatement() {
    super(null);
  }

  @Override
  public void visit(Visitor visitor) throws Exception {}

  @Override
  public Object clone() {
    SetStatement clone = new SetStatement();
    clone.copyFrom(this);
    return clone;
  }
}
