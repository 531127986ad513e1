/*
 * Parses and holds a DROP TABLE, DROP VIEW or DROP LOCAL VIEW statement with an optional IF
 * EXISTS. The parsing constructor reads the object kind into tableType, then parseTableName reads
 * IF EXISTS and the qualified name. The name is kept twice, as identifier and inside the parent
 * TableReference, and setTable and parseTableName set both together.
 */
package WelveVex;

public class DropTableStatement2 extends StatementNode
{
  private boolean ifExists = false;
  private String tableType = "TABLE";

  public DropTableStatement2(SqlDialect dialect)
  {
    super(dialect);
  }

  public boolean isIfExists() {
    return this.ifExists;
  }

  @Override
  public void visit(Visitor visitor)
    throws Exception
  {
  }

  public DropTableStatement2(TokenStream cursor, SqlDialect dialect)
    throws Exception
  {
    super(dialect);
    // Skips the current token, the keyword that comes before TABLE, LOCAL or VIEW.
    cursor.advance();
    Token t = cursor.peek();
    if (t.matchesText("TABLE"))
    {
      cursor.advance();
      this.tableType = "TABLE";
    }
    else if (t.matchesText("LOCAL"))
    {
      cursor.advance();
      cursor.expect("VIEW");
      this.tableType = "LOCAL VIEW";
    }
    else
    {
      // Any other token must be VIEW, and expect handles the case where it is not.
      cursor.expect("VIEW");
      this.tableType = "VIEW";
    }

    parseTableName(cursor);
  }

  @Override
  public Object clone()
  {
    // The clone starts with a null dialect and takes all its state from copyFrom.
    DropTableStatement2 clone = new DropTableStatement2(null);
    clone.copyFrom(this);
    return clone;
  }

  public String getTableType()
  {
    return this.tableType;
  }

  public void setTableType(String tableType) {
    this.tableType = tableType;
  }

  /**
   * The name of the table to drop.
   */
  public String getTableName()
  {
    return getIdentifier();
  }

  /**
   * The table to drop, with its catalog and schema.
   */
  public TableReference getTableRef()
  {
    return getParent();
  }

  public void setIfExists(boolean ifExists) {
    this.ifExists = ifExists;
  }

  /**
   * Sets the table to drop, kept in parent and identifier.
   */
  public void setTable(TableReference table) {
    this.parent = table;
    // A null table clears both parent and identifier.
    this.identifier = table == null ? null : table.getTable();
  }

  @Override
  protected void copyFrom(StatementNode other)
  {
    super.copyFrom(other);
    DropTableStatement2 that = (DropTableStatement2)other;

    this.ifExists = that.ifExists;
    this.tableType = that.tableType;
  }

  private void parseTableName(TokenStream c)
    throws Exception
  {
    Token t = c.peek();

    if (t.matchesText("IF"))
    {
      c.advance();
      c.expect("EXISTS");
      this.ifExists = true;
      t = c.peek();
    }

    // An empty token here means the input ran out, as in "DROP TABLE IF EXISTS" with nothing after
    // it.
    if (t.isEmpty()) {
      throw c.createError(ErrorFactory.format("Expected table name but statement ended prematurely."));
    }

    TableReference table = ExpressionParser.readTableName(c, getContext());
    this.identifier = table.getTable();
    // The parent is rebuilt from the parsed catalog and schema, with the table name passed for
    // both name arguments.
    this.parent = new TableReference(table.getCatalog(), table.getSchema(), this.identifier, this.identifier);
  }
}
