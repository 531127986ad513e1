package WelveVex;

/**
 * A MySQL transaction or lock statement (LOCK, UNLOCK, BEGIN, END, COMMIT, ROLLBACK): the parser
 * has consumed its keyword, and construction consumes the rest of the statement.
 */
final class TransactionStatement extends StatementNode {
  public TransactionStatement(TokenStream cursor, SqlDialect dialect) throws Exception {
    super(dialect);
    while (!cursor.atEnd()) {
      cursor.next();
    }
  }

  private TransactionStatement() {
    super(null);
  }

  @Override
  public void visit(Visitor visitor) throws Exception {}

  @Override
  public Object clone() {
    TransactionStatement clone = new TransactionStatement();
    clone.copyFrom(this);
    return clone;
  }
}
