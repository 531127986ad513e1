/*
 * Immutable pairing of a SQL text with a command kind and, when classified, the parsed statement.
 * classify tests the statement against a fixed chain of node classes and takes the first match,
 * falling back to OTHERS. The public two-argument constructor takes the kind directly and leaves
 * the statement null.
 */
package WelveVex;

final class StatementInfo
{
 private final String text;
 private final SqlCommandType kind;
 private final StatementNode statement;

 private StatementInfo(String text_,SqlCommandType kind_,StatementNode statement_)
 {
  text=text_;
  kind=kind_;
  statement=statement_;
 }

 public StatementInfo(String text_,SqlCommandType kind_)
 {
  this(text_,kind_,null);
 }

 public static StatementInfo classify(String text_,StatementNode statement_)
 {
  // A null statement stays OTHERS, since instanceof is false for null.
  SqlCommandType type=SqlCommandType.OTHERS;
  // The tests run in this order and stop at the first match, so if a class extends one tested
  // earlier, the earlier kind wins.
  if(statement_ instanceof AlterDatabaseStatement)
  {
   type=SqlCommandType.ALTER;
  }
  else if(statement_ instanceof CreateUserStatement)
  {
   type=SqlCommandType.CREATE_USER;
  }
  else if(statement_ instanceof CreateDatabaseStatement)
  {
   type=SqlCommandType.CREATE_DATABASE;
  }
  else if(statement_ instanceof CreateTableStatement)
  {
   type=SqlCommandType.CREATE_TABLE;
  }
  else if(statement_ instanceof DropStatement)
  {
   type=SqlCommandType.DROP;
  }
  else if(statement_ instanceof DeleteStatement)
  {
   type=SqlCommandType.DELETE;
  }
  else if(statement_ instanceof GrantStatement)
  {
   type=SqlCommandType.GRANT;
  }
  else if(statement_ instanceof FromClause)
  {
   // A FromClause node is classed as REVOKE, and further down a LimitClause as SELECT_VARIABLE.
   type=SqlCommandType.REVOKE;
  }
  else if(statement_ instanceof InsertStatement2)
  {
   type=SqlCommandType.INSERT;
  }
  else if(statement_ instanceof ShowStatement)
  {
   ShowStatement showStatement=(ShowStatement)statement_;
   // Show types 4 and 33 are the only ones given their own kind; any other value gives
   // SHOW_OTHERS.
   if(showStatement.getShowType()==4)
   {
    type=SqlCommandType.SHOW_COLUMNS;
   }
   else if(showStatement.getShowType()==33)
   {
    type=SqlCommandType.SHOW_TABLES;
   }
   else
   {
    type=SqlCommandType.SHOW_OTHERS;
   }
  }
  else if(statement_ instanceof Query)
  {
   type=SqlCommandType.SELECT;
  }
  else if(statement_ instanceof LimitClause)
  {
   type=SqlCommandType.SELECT_VARIABLE;
  }
  else if(statement_ instanceof SetStatement)
  {
   type=SqlCommandType.SET;
  }
  else if(statement_ instanceof UpsertCommand)
  {
   type=SqlCommandType.UPSERT;
  }
  else if(statement_ instanceof UpdateStatement2)
  {
   type=SqlCommandType.UPDATE;
  }
  else if(statement_ instanceof UseStatement2)
  {
   type=SqlCommandType.USE;
  }
  else if(statement_ instanceof CallStatement)
  {
   // CallStatement and ProcedureCallParser both map to EXEC.
   type=SqlCommandType.EXEC;
  }
  else if(statement_ instanceof ProcedureCallParser)
  {
   type=SqlCommandType.EXEC;
  }
  else if(statement_ instanceof DescribeStatement)
  {
   type=SqlCommandType.DESCRIBE;
  }

  return new StatementInfo(text_,type,statement_);
 }

 public String getText()
 {
  return text;
 }

 public StatementNode getStatement()
 {
  return statement;
 }

 public SqlCommandType getKind()
 {
  return kind;
 }

}
