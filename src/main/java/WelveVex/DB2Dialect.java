/*
 * Adapts SQL generation and parsing to DB2, quoting identifiers with the default quoter.
 * getProcedure parses ALTER TABLE clauses for ADD, ALTER ... SET DATA TYPE, DROP and RENAME COLUMN
 * into action objects, and formatProcedure writes those kinds back as text. getView parses column
 * definitions, formatView writes them, and formatViewList builds the PRIMARY KEY clause. NEGATE
 * function expressions are formatted through a sub-dialect. Input that no branch recognises goes
 * to the base dialect.
 */
package WelveVex;

public class DB2Dialect extends DialectType
{
  private final static IdentifierQuoter QUOTER = IdentifierQuoter.DEFAULT;
  
  /**
   * Type names passed to DataTypeUtils.parseDataType by both getView and the ALTER ... SET DATA
   * TYPE parse.
   */
  private final static String[] DB2TypeNames = 
  {
    "SMALLINT", "INTEGER", "INT", "BIGINT", "DECIMAL", "DEC", "NUMERIC", "NUM", "FLOAT", 
    "REAL", "DOUBLE", "DECFLOAT", "CHARACTER", "CHAR", "VARCHAR", "CHARACTER VARYING", "CHAR VARYING", "CLOB", 
    "CHAR", "GRAPHIC", "VARGRAPHIC", "DBCLOB", "NCHAR", "NATIONAL CHAR", "NATIONAL CHARACTER", "NVARCHAR", "NCHAR VARYING", 
    "CHARACTER", "NCLOB", "BLOB", "DATE", "TIME", "TIMESTAMP", "XML", "DB2SECURITYLABEL"
  };
  
  @Override
  public String formatTableReference(TableReference table) throws Exception 
  {
    StringBuilder sb = new StringBuilder();
    // Only aliased tables produce text; an unaliased table yields an empty string, not null.
    if (table.isAliased())
    {
      sb.append(" ");
      // The leading space separates the alias from text written before it.
      sb.append(QUOTER.quote(table.getAlias()));
    }
    return sb.toString();
  }
  
  @Override
  public String formatExpression(Token text) throws Exception
  {
    // Quoted tokens keep their text; all others go through escapeIdentifier.
    if (text.quoted) {
      return text.text;
    }
    return StringUtils2.escapeIdentifier(text.text);
  }
  
  @Override
  public String formatProcedure(AlterTableAction action) throws Exception
  {
    if ((action instanceof AbstractColumnExpression))
    {
      AbstractColumnExpression act = (AbstractColumnExpression)action;
      CloneableArrayList cols = act.getArguments();
      AlterOperation actionKind = act.getSource();
      if (actionKind == AlterOperation.ADD_COLUMN)
      {
        // ADD, ALTER and DROP each require exactly one column; zero or several throw
        // DatabaseException.
        if (cols.size() != 1) {
          throw new DatabaseException("DB2Dialect", "Add column action must have one column definition.");
        }
        StringBuffer sb = new StringBuffer();
        sb.append(" ADD");
        // formatView output starts with a space, giving " ADD <quoted name> <type>" plus any NOT
        // NULL and DEFAULT.
        sb.append(formatView((ColumnInfo2)cols.get(0)));
        return sb.toString();
      }
      if (actionKind == AlterOperation.ALTER_COLUMN)
      {
        if (cols.size() != 1) {
          throw new DatabaseException("DB2Dialect", "Alter column action must have one column definition.");
        }
        StringBuffer sb = new StringBuffer();
        sb.append(" ALTER");
        ColumnInfo2 newCo = (ColumnInfo2)cols.get(0);
        sb.append(" ").append(QUOTER.quote(QuerySqlWriter.convert(newCo.name, QUOTER)));
        // ALTER writes only the new name and type; nullability and default are left out.
        sb.append(" SET DATA TYPE ").append(DataTypeUtils.formatType(newCo.dataType, newCo.length, newCo.scale));
        return sb.toString();
      }
      if (actionKind == AlterOperation.DROP_COLUMN)
      {
        StringBuffer sb = new StringBuffer();
        sb.append(" DROP");
        // The check comes after " DROP" is appended, but the builder is discarded on throw, so no
        // partial text is returned.
        if (cols.size() != 1) {
          throw new DatabaseException("DB2Dialect", "Drop column action must have one column definition.");
        }
        ColumnInfo2 dropCol = (ColumnInfo2)cols.get(0);
        sb.append(" ").append(QUOTER.quote(QuerySqlWriter.convert(dropCol.name, QUOTER)));
        return sb.toString();
      }
      if (actionKind == AlterOperation.RENAME_COLUMN)
      {
        // The cast expects RENAME_COLUMN actions to be RenameColumnAction, as getProcedure creates
        // them.
        RenameColumnAction renameAction = (RenameColumnAction)act;
        StringBuffer sb = new StringBuffer();
        sb.append(" RENAME COLUMN");
        sb.append(" ").append(QUOTER.quote(QuerySqlWriter.convert(renameAction.getColumn().getName(), QUOTER)));
        sb.append(" TO ").append(QUOTER.quote(QuerySqlWriter.convert(renameAction.getTarget().getName(), QUOTER)));
        return sb.toString();
      }
    }
    // Non-column actions, and column actions of other kinds, use the base formatting.
    return super.formatProcedure(action);
  }
  
  @Override
  public AlterTableAction getProcedure(TokenStream ts) throws Exception
  {
    // peek does not consume, so unmatched input reaches the base parser with this token still
    // first.
    Token tok = ts.peek();
    if (tok.matchesText("ADD"))
    {
      CloneableArrayList cols = new CloneableArrayList();
      ts.next();
      cols.add(getView(ts));
      return new AddColumnOperation(cols, false, false);
    }
    if (tok.matchesText("ALTER"))
    {
      CloneableArrayList cols = new CloneableArrayList();
      // The mark lets reset rewind over the ALTER keyword and column name consumed below.
      int mark = ts.mark();
      ts.next();
      Token colNameTok = ts.next();
      ColumnInfo2 col = new ColumnInfo2();
      col.name = DataTypeUtils.resolveColumnName(colNameTok, this);
      // ALTER without SET DATA TYPE goes back to the ALTER keyword for the base dialect.
      if (ts.peek().matchesText("SET"))
      {
        ts.next();
        if (ts.peek().matchesText("DATA"))
        {
          ts.next();
          ts.expect("TYPE");
          NameAndValues dt = DataTypeUtils.parseDataType(ts, DB2TypeNames);
          col.dataType = dt.getName();
          // Only the first type value is kept, so DECIMAL(10,2) stores length 10 and drops the
          // scale 2.
          if (dt.getValues().length >= 1) {
            col.length = dt.getValues()[0];
          }
          cols.add(col);
          return new AlterColumnStatement(cols);
        }
      }
      ts.reset(mark);
    }
    else
    {
      if (tok.matchesText("DROP"))
      {
        CloneableArrayList cols = new CloneableArrayList();
        ts.next();
        // The token straight after DROP is read as the column name.
        Token colNameTok = ts.next();
        ColumnInfo2 col = new ColumnInfo2();
        col.name = DataTypeUtils.resolveColumnName(colNameTok, this);
        cols.add(col);
        return new DropColumnCommand(cols, false);
      }
      if (tok.matchesText("RENAME"))
      {
        ts.next();
        // COLUMN is optional. The old name is parsed as an expression and the new one as a plain
        // name.
        if (ts.peek().matchesText("COLUMN")) {
          ts.next();
        }
        ParameterExpression colRef = ExpressionParser.parseExpression(ts, this);
        ts.expect("TO");
        String newName = DataTypeUtils.resolveColumnName(ts.next(), this);
        return new RenameColumnAction(colRef, new ParameterExpression(newName));
      }
    }
    return super.getProcedure(ts);
  }
  
  @Override
  public String formatView(ColumnInfo2 col) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    sb.append(" ").append(quote(col.name));
    sb.append(" ").append(DataTypeUtils.formatType(col.dataType, col.length, col.scale));
    // Primary-key columns are written NOT NULL even when nullable is set.
    if ((!col.nullable) || (col.primaryKey)) {
      sb.append(" NOT NULL");
    }
    if (!StringUtils2.isEmpty(col.defaultValue)) {
      // The default text is appended as stored, without quoting.
      sb.append(" DEFAULT ").append(col.defaultValue);
    }
    return sb.toString();
  }
  
  @Override
  public String formatViewList(CloneableArrayList<ColumnInfo2> cols) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    // Primary-key names are joined with ", ", so keys ID and CODE give PRIMARY KEY(ID, CODE) with
    // each name quoted. With no keys the base dialect decides.
    for (ColumnInfo2 col : cols) {
      if (col.primaryKey)
      {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(quote(col.name));
      }
    }
    if (sb.length() > 0)
    {
      sb.insert(0, "PRIMARY KEY(");
      sb.append(")");
      return sb.toString();
    }
    return super.formatViewList(cols);
  }
  
  @Override
  public ColumnInfo2 getView(TokenStream ts) throws Exception
  {
    Token text = ts.next();
    ColumnInfo2 col = new ColumnInfo2();
    col.name = formatExpression(text);
    NameAndValues dt = DataTypeUtils.parseDataType(ts, DB2TypeNames);
    col.dataType = dt.getName();
    // Type values map in order, so DECIMAL(10,2) gives length 10 and scale 2.
    if (dt.getValues().length >= 1) {
      col.length = dt.getValues()[0];
    }
    if (dt.getValues().length >= 2) {
      col.scale = dt.getValues()[1];
    }
    // PRIMARY KEY is read before NOT NULL, so only that order is recognised after the type.
    if (ts.peek().matchesText("PRIMARY"))
    {
      ts.next();
      ts.expect("KEY");
      col.primaryKey = true;
    }
    if (ts.peek().matchesText("NOT"))
    {
      ts.next();
      ts.expect("NULL");
      col.nullable = false;
    }
    return col;
  }
  
  @Override
  public String formatTable(AbstractTaggedValue expr) throws Exception
  {
    if ((expr instanceof FunctionExpression))
    {
      FunctionExpression fe = (FunctionExpression)expr;
      // NEGATE matches ignoring case and is formatted by a sub-dialect built from this one with
      // the DB2 quoter.
      if (StringUtils2.equalsIgnoreCase(fe.getName(), "NEGATE"))
      {
        DialectBase subDialect = DialectBase.createFor(this);
        subDialect.setGenerator(QUOTER);
        return DataTypeUtils.formatNegatedList(fe, subDialect);
      }
    }
    return super.formatTable(expr);
  }
  
  private String quote(String s)
  {
    // Names pass through QuerySqlWriter.convert with the same quoter before being quoted.
    return QUOTER.quote(QuerySqlWriter.convert(s, QUOTER));
  }
}
