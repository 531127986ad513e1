package WelveVex;

/**
 * Holds the parsed form of ALTER DATABASE name opt = value [, opt = value ...] or of ALTER USER
 * name IDENTIFIED BY password; the cursor has already consumed ALTER.
 */
final class AlterDatabaseStatement extends StatementNode {
  private boolean user = false;
  private String name;
  private String password;
  private CloneableArrayList<KeyValuePair3> options = new CloneableArrayList<KeyValuePair3>();

  public AlterDatabaseStatement(TokenStream t) throws Exception {
    super(null);
    Token kind = t.next();
    if (kind.matchesText("USER")) {
      this.user = true;
    } else if (!kind.matchesText("DATABASE")) {
      throw t.createError(ErrorFactory.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{kind.text, t.getPosition()}));
    }
    Token tok = t.next();
    // An empty token means input ran out before the name.
    if (tok.isEmpty()) {
      throw t.createError(ErrorFactory.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{tok.text, t.getPosition()}));
    }
    this.name = tok.text;
    if (this.user) {
      t.expect("IDENTIFIED");
      t.expect("BY");
      this.password = t.next().text;
      return;
    }
    // Options are name = value pairs separated by commas, as in CREATE DATABASE.
    while (!(tok = t.next()).isEmpty()) {
      t.expect("=");
      KeyValuePair3 p = new KeyValuePair3();
      p.name = tok.text;
      p.value = t.next().text;
      this.options.add(p);
      if (!t.peek().matchesText(",")) {
        break;
      }
      t.next();
    }
  }

  private AlterDatabaseStatement() {
    super(null);
  }

  /** True for ALTER USER, false for ALTER DATABASE. */
  public boolean isUser() {
    return user;
  }

  public String getName() {
    return name;
  }

  public int getOptionCount() {
    return this.options.size();
  }

  public KeyValuePair3 getOption(int i) {
    return this.options.get(i);
  }

  @Override
  public void visit(Visitor visitor) throws Exception {}

  @Override
  public Object clone() {
    AlterDatabaseStatement s = new AlterDatabaseStatement();
    s.copyFrom(this);
    s.user = this.user;
    s.name = this.name;
    s.password = this.password;
    s.options = (CloneableArrayList<KeyValuePair3>) this.options.clone();
    return s;
  }
}
