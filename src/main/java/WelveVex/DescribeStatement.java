package WelveVex;

/**
 *  Node holding a column reference parsed from the source.
 *
 */
final class DescribeStatement extends StatementNode
{

  /**
   *  Constructor. Parses the column from an input source.
   *
   */
  public DescribeStatement(TokenStream source, SqlDialect dialect) throws Exception
  {
    super(dialect);
    // Skips the current token before the table name is parsed.
    source.advance();
    TableReference table = ExpressionParser.parseDescribedTable(source);
    this.parent = new TableReference(table.getCatalog(), table.getSchema(), table.getTable());
    this.identifier = this.parent.getTable();
  }

  private DescribeStatement()
  {
    super(null);
  }

  @Override
  public void visit(Visitor value) throws Exception
  {
    value.visit(this.parent);
  }

  @Override
  public Object clone()
  {
    // The private constructor passes a null dialect; copyFrom then fills in the state.
    DescribeStatement clone = new DescribeStatement();
    clone.copyFrom(this);
    return clone;
  }

  @Override
  protected void copyFrom(StatementNode source)
  {
    super.copyFrom(source);
  }

}
