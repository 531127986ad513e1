package WelveVex;

/**
* Microsoft SQL Server dialect.
*/
public class SqlServerDialect
  extends DialectType
{
  /**
  * Identifier quoter.
  */
  private static final SqlSyntax identifierQuoter = SqlSyntax.BRACKETS;
  
  /**
  * Escapes every end quote in a name by doubling it. Brackets are used
  * when a quote is missing.
  *
  * @param objectString Name of the object to escape.
  * @param startQuote The prefix quoter.
  * @param endQuote The terminating quoter.
  * @return The escaped name, or the name unchanged when it is empty or a
  * quote is empty.
  */
  @Override
  public String formatQualifiedName(
    String objectString,
    String startQuote,
    String endQuote)
  {
    // Null or empty names are returned unchanged.
    if (StringUtils2.isNullOrEmpty(objectString))
    {
      return objectString;
    }
    else if (
        startQuote != null && 0 == startQuote.length()
        || endQuote != null && 0 == endQuote.length())
    {
      return objectString;
    }
    
    if (null == startQuote || null == endQuote)
    {
      startQuote = "[";
      endQuote = "]";
    }
    
    // Note: will assume the quoters are a single char.
    
    char startChar = startQuote.charAt(0); // [
    char endChar = endQuote.charAt(0); // ]
    
    final StringBuilder sb = new StringBuilder();    
    for (int i = 0; i < objectString.length(); i++)
    {
      final char temp = objectString.charAt(i);
      
      if (temp == endChar) // Search for the end quote.
      {
        // Every end-quote character is doubled, so a]b becomes a]]b; the result has no surrounding
        // quotes.
        sb.append(temp); // Escapes the end quote.
      }
      sb.append(temp);
    }
    return sb.toString();
  }
  
  /**
  * Formats ADD, ALTER and DROP column actions in SQL Server syntax.
  *
  * @param procedure Define the root parse tree element to write out. 
  */
  @Override
  public String formatProcedure(AlterTableAction procedure)
    throws Exception
  {
    if (procedure instanceof AbstractColumnExpression)
    {
      final AbstractColumnExpression actions =
        (AbstractColumnExpression)procedure;
      final CloneableArrayList columns = actions.getArguments();
      
      if (actions.getSource() == AlterOperation.ADD_COLUMN)
      {
        // Each action accepts exactly one column; anything else throws.
        if (columns.size() == 1)
        {
          final StringBuffer sb = new StringBuffer();
          sb.append(" ADD ");
          sb.append(formatView((ColumnInfo2)columns.get(0)));
          return sb.toString();
        }
        else
        {
          throw new DatabaseException(
            "SqlServerDialect",
            "Add column action must have one column definition.");
        }
      }
      else if (actions.getSource() == AlterOperation.ALTER_COLUMN)
      {
        if (columns.size() == 1)
        {
          final StringBuffer sb = new StringBuffer();
          sb.append(" ALTER COLUMN");
          final ColumnInfo2 column = (ColumnInfo2)columns.get(0);
          sb.append(" ").append(quoteName(column.name)); // Name
          // ALTER COLUMN writes only name and type, so nullability and defaults are not emitted.
          sb.append(" ").append(DataTypeUtils.formatType(column.typeName, column.length, column.scale)); // Type
          
          return sb.toString();
        }
        else
        {
          throw new DatabaseException(
            "SqlServerDialect",
            "Alter column action must have one column definition.");
        }
      }
      else if (actions.getSource() == AlterOperation.DROP_COLUMN)
      {
        if (columns.size() == 1)
        {
          final StringBuffer sb = new StringBuffer();
          sb.append(" DROP COLUMN");
          final ColumnInfo2 column = (ColumnInfo2)columns.get(0);
          sb.append(" ").append(quoteName(column.name));
          return sb.toString();
        }
        else
        {
          throw new DatabaseException(
            "SqlServerDialect",
            "Drop column action must have one column definition.");
        }
      }
    }
    return super.formatProcedure(procedure);
  }
  
  /**
  * Parses ADD, ALTER COLUMN and DROP COLUMN actions.
  */
  @Override
  public AlterTableAction getProcedure(
    TokenStream tokens)
    throws Exception
  {
    final Token current = tokens.peek();
    if (current.matchesText("ADD"))
    {
      tokens.next();
      final CloneableArrayList columns = new CloneableArrayList<>();
      columns.add(getView(tokens));
      return new AddColumnOperation(columns, false, false);
    }
    else if (current.matchesText("ALTER"))
    {
      final CloneableArrayList columns = new CloneableArrayList<>();
      tokens.next(); // ALTER
      tokens.expect("COLUMN");
      final Token token = tokens.next();
      final ColumnInfo2 column = new ColumnInfo2();
      column.name = DataTypeUtils.resolveColumnName(
        token,
        this);
      final NameAndValues parts = DataTypeUtils.parseDataType(tokens, null);
      column.typeName = parts.getName();
      if (parts.getValues().length >= 1)
      {
        // The first type argument is kept as the length and the second, when given, as the scale.
        column.length = parts.getValues()[0];
      }
      if (parts.getValues().length >= 2)
      {
        column.scale = parts.getValues()[1];
      }
      columns.add(column);
      return new AlterColumnStatement(columns);
    }
    else if (current.matchesText("DROP"))
    {
      final CloneableArrayList columns = new CloneableArrayList<>();
      tokens.next(); // DROP
      tokens.expect("COLUMN");
      final Token token = tokens.next();
      final ColumnInfo2 column = new ColumnInfo2();
      column.name = DataTypeUtils.resolveColumnName(
        token,
        this);
      columns.add(column);
      return new DropColumnCommand(columns, false);
    }
    return super.getProcedure(tokens);
  }
  
  /**
  * Formats a column definition in MSSQL specific format.
  */
  @Override
  public String formatView(final ColumnInfo2 column)
    throws Exception
  {
    StringBuilder sb = new StringBuilder();
    sb.append(quoteName(column.name));
    sb.append(" ").append(DataTypeUtils.formatType(column.typeName, column.length, column.scale));
    
    if (!column.nullable)
    {
      sb.append(" NOT NULL");
    }
    if (column.unique)
    {
      sb.append(" UNIQUE");
    }
    if (!StringUtils2.isNullOrEmpty(column.identity))
    {
      sb.append(" IDENTITY");
    }
    if (!StringUtils2.isNullOrEmpty(column.defaultValue))
    {
      sb.append(" DEFAULT ").append(column.defaultValue);
    }
    return sb.toString();
  }
  
  @Override
  public ColumnInfo2 getView(final TokenStream tokens)
    throws Exception
  {
    return DataTypeUtils.parseColumnDefinition(
      tokens,
      null,
      this);
  }
  
  /**
  * Formats primary keys in target DBMS specific way.
  *
  */
  @Override
  public String formatViewList(
    final CloneableArrayList<ColumnInfo2> columns) throws Exception
  {
    final StringBuilder sb = new StringBuilder();
    for (ColumnInfo2 column : columns)
    {
      if (column.primaryKey)
      {
        if (sb.length() > 0)
        {
          sb.append(", ");
        }
        sb.append(quoteName(column.name));
      }
    }
    if (sb.length() > 0)
    {
      // Primary key columns are listed in their column order; with none, the base dialect decides.
      sb.insert(0, "PRIMARY KEY(");
      sb.append(")");
      return sb.toString();
    }
    return super.formatViewList(columns);
  }
  
  /**
  * Formats @@ system variables and NEGATE functions in SQL Server syntax.
  * Returns null for any other expression.
  *
  */
  @Override
  public String formatTable(final AbstractTaggedValue statement)
    throws Exception
  {
    if (statement instanceof SystemVariableNode)
    {
      final SystemVariableNode variable = (SystemVariableNode)statement;
      if (variable.getChild() instanceof ValueExpression)
      {
        final ValueExpression scalar = (ValueExpression)variable.getChild();
        // Only names starting with @@ are written here; other variables fall through to null.
        if (scalar.hasName() && scalar.getName().startsWith("@@"))
        {
          return scalar.getName();
        }
      }
    }
    else if (statement instanceof FunctionExpression)
    {
      FunctionExpression formula = (FunctionExpression)statement;
      if (StringUtils2.equalsIgnoreCase(formula.getFunctionName(), "NEGATE"))
      {
        final QueryBuilder pv = QueryBuilder.createFor(this);
        pv.setQuoter(identifierQuoter);
        return DataTypeUtils.formatNegatedList(formula, pv);
      }
    }
    return null;
  }
  
  /**
  * Escapes a name for brackets and quotes it with the identifier quoter.
  *
  * @param name Source to quote.
  * @return Returns the quoted name.
  */
  private String quoteName(String name)
  {
    // The name is escaped for brackets first, then wrapped by the bracket quoter, so a]b is
    // written as [a]]b].
    return identifierQuoter.quote(formatQualifiedName(
      name,
      "[",
      "]"));
  }
}
