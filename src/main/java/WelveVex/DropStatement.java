package WelveVex;

/**
 * Holds the parsed form of DROP {DATABASE | USER} [IF EXISTS] name; the cursor has already
 * consumed DROP.
 */
final class DropStatement extends StatementNode {
  private String objectType;
  private String name;
  private boolean ifExists = false;

  public DropStatement(TokenStream t) throws Exception {
    super(null);
    Token kind = t.next();
    if (!kind.matchesText("DATABASE") && !kind.matchesText("USER")) {
      throw t.createError(ErrorFactory.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{kind.text, t.getPosition()}));
    }
    this.objectType = kind.text.toUpperCase();
    if (t.peek().matchesText("IF")) {
      t.next();
      t.expect("EXISTS");
      this.ifExists = true;
    }
    Token tok = t.next();
    // An empty token means input ran out before the name.
    if (tok.isEmpty()) {
      throw t.createError(ErrorFactory.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{tok.text, t.getPosition()}));
    }
    this.name = tok.text;
  }

  private DropStatement() {
    super(null);
  }

  @Override
  public void visit(Visitor visitor) throws Exception {}

  @Override
  public Object clone() {
    DropStatement s = new DropStatement();
    s.copyFrom(this);
    s.objectType = this.objectType;
    s.name = this.name;
    s.ifExists = this.ifExists;
    return s;
  }
}
