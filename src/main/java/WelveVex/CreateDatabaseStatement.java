/*
 * Parses a database-creation statement from a token stream positioned at the DATABASE keyword. The
 * statement has an optional IF NOT EXISTS, a required name, then comma-separated name = value
 * options kept in source order. The accessors expose these parsed parts, and clone copies them
 * into a new statement.
 */
package WelveVex;

final class CreateDatabaseStatement extends StatementNode {

  public static final String DRIVER_OPTION = "DRIVER";
  public static final String VERSION_OPTION = "VERSION";
  public static final String DBURL_OPTION = "DBURL";

  private String databaseName;
  private boolean ifNotExists = false;
  
  private CloneableArrayList<KeyValuePair3> options = new CloneableArrayList<KeyValuePair3>();

  public CreateDatabaseStatement( ) {
    super(null);
  }

  public CreateDatabaseStatement( TokenStream t ) throws Exception {
    super(null);
    t.expect("DATABASE");
    if ( t.peek().matchesText("IF") ) {
      t.next();
      t.expect("NOT");
      t.expect("EXISTS");
      this.ifNotExists = true;
    }
    // An empty token here means the name is missing, and parsing fails with that token and the
    // stream position.
    Token tok = t.next();
    if ( tok.isEmpty() ) {
      throw t.createError(ErrorFactory.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{tok.text, t.getPosition()}));
    }
    this.databaseName = tok.text;
    // The loop stops at the end of the tokens, or at the first option not followed by a comma;
    // duplicate option names are all kept.
    while ( (tok=t.next()).isEmpty()==false ) {
      t.expect("=");
      Token val = t.next();
      KeyValuePair3 p = new KeyValuePair3();
      // DRIVER, DBURL and VERSION are stored under the constant names; any other option keeps its
      // text as written.
      if ( StringUtil2.areEqual( DRIVER_OPTION,tok.text) ) {
        p.name = DRIVER_OPTION;
        p.value = val.text;
      } else if ( StringUtil2.areEqual( DBURL_OPTION,tok.text) ) {
        p.name = DBURL_OPTION;
        p.value = val.text;
      } else if ( StringUtil2.areEqual( VERSION_OPTION,tok.text) ) {
        p.name = VERSION_OPTION;
        p.value = val.text;
      } else {
        p.name = tok.text;
        p.value = val.text;
      }
      this.options.add(p);
      if ( t.peek().matchesText(",") ) {
        t.next();
      } else {
        break;
      }
    }
  }

  /**
   * Returns the first option with a matching name, or null; when names repeat, the later entries
   * are never found here.
   */
  public KeyValuePair3 findOption( String optName ) {
    for( KeyValuePair3 p : this.options ) {
      if ( StringUtil2.areEqual(p.name,optName) ) return p;
    }
    return null;
  }

  public int getOptionCount( ) {
    return this.options.size();
  }

  public KeyValuePair3 getOption( int i ) {
    return this.options.get(i);
  }

  public String getDatabaseName( ) {
    return databaseName;
  }

  public boolean isIfNotExists( ) {
    return ifNotExists;
  }
  
  /**
   * Has an empty body, so visitors never descend into this statement.
   */
  public void visit( Visitor visitor ) throws Exception {
  }
  
  public Object clone( ) {
    CreateDatabaseStatement s = new CreateDatabaseStatement();
    s.databaseName = this.databaseName;
    s.ifNotExists = this.ifNotExists;
    s.options = (CloneableArrayList<KeyValuePair3>) this.options.clone();
    return s;
  }
}
