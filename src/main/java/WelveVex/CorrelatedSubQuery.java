/*
 * Evaluates a sub-query as a single value. The constructor binds it to the nearest
 * ExecutionContext. resolve and run call executeSubQuery, which copies the query's placeholders
 * into a ParamList, builds a request and cursor on that root, and passes the cursor to the
 * subclass hooks isResultValid and buildResult. The built value is kept in cachedResult, which
 * getRowCount also reads; when cacheResult is false, resolve clears it so each call re-runs the
 * query. Subclasses supply the validation, the value building and the createSubQuery factory that
 * copy relies on.
 */
package WelveVex;

import java.util.List;

public abstract class CorrelatedSubQuery extends ValueFunction
{
  private ValueWrapper query;
  private ExecutionContext rootNode;
  private EvalContext context;
  /**
   * Last value built by executeSubQuery; it is null until the first successful run, and again each
   * time resolve clears it.
   */
  private RowValue cachedResult;
  private String alias;
  private boolean cacheResult;
  private boolean correlated;
  
  CorrelatedSubQuery(ValueWrapper query, String alias, TreeNode3 parentNode,
    boolean correlated, boolean cacheResult, ExecutionContext rootNode, EvalContext context)
  {
      super(query, parentNode, alias, alias);
      this.query = query;

      // Get the top-most execution root at the time of sub-query execution.
      ConnectionFacade execContext = rootNode.getDelegate();
      try
      {
        // Walks up the delegate chain through getParent3 until it reaches an ExecutionContext or
        // runs out of parents.
        while (execContext != null)
        {
          if (execContext instanceof ExecutionContext)
            break;

          execContext = execContext.getParent3();
        }
      }
      catch (Exception e) { }
      // When the walk ends at null, the rootNode passed in is used instead.
      this.rootNode = execContext != null ? (ExecutionContext)execContext : rootNode;
  
      this.context = context;
      this.alias = alias;
      this.cacheResult = cacheResult;
      this.correlated = correlated;
  }

  protected abstract AbstractColumn createSubQuery(ValueWrapper query, String alias,
    TreeNode3 parentNode, boolean correlated, ExecutionContext rootNode, EvalContext context);

  protected abstract boolean isResultValid(ResultSet2 result) throws Exception;
  protected abstract RowValue buildResult(ResultSet2 result) throws Exception;
    
  protected ColumnInfo2 createColumnInfo(int ordinal, int dataType)
  {  
    return new ColumnMetadata(ordinal, "", "", getAlias(), getAlias(),
        alias, alias, dataType, 0, 2000, 0, 0,
        false, false, false, true, 
        true, false, false, null, null, null);
	}

  /**
   * Reports VARCHAR whatever dataType is passed; getColumnInfoOrDefault calls this first and falls
   * back on failure.
   */
  protected ColumnInfo2 getColumnInfo(int ordinal, int dataType) throws Exception
  {  
	return createColumnInfo(ordinal, java.sql.Types.VARCHAR);
  }

  /**
   * Adds one ColumnValue per placeholder of the query, with its name, int value and raw value, so
   * the cursor runs with current parameter values; the null chain it returns goes to buildRequest
   * unchanged.
   */
  protected ProcessorChain collectColumns(Query reader, ParamList paramList)
  {
    List<ValueExpression> localVars = reader.getPlaceholders();
    for (ValueExpression variable : localVars)
      paramList.add(new ColumnValue(variable.getName(), variable.getIntValue(), variable.getRawValue()));
    return null;
  }

  protected EvalContext getContext()
  {
    return context;
  }

  protected RowValue executeSubQuery() throws Exception
  {
    // Once cached, the result is returned without re-running the query; resolve clears it first
    // when cacheResult is false.
    if (cachedResult != null)
      return cachedResult;

    ParamList paramList = new ParamList();
    ProcessorChain cmdMasks = collectResultColumns(paramList);

    ResultSet2 result = null;
    
    try
    {
      // Execute the query
      Query reader = query.getValue();
      
      if (DebugFlags.debugEnabled)
        DebugFlags.log("*** Executing correlated or scalar sub-query *** ->\n\t" + reader);

      // A local named query hides the field from here on; the request is built on the evaluation
      // context's connection and the root found by the constructor.
      ExtendedConnection query = rootNode.buildRequest(context.getConnection(), new ParsedStatement(reader), cmdMasks);
      
      // Try to get the result set with current parameters.
      result = rootNode.createCursor(query, paramList, 0, false);
      
      // If the subclass rejects the cursor, the query is rendered as SQL in the default dialect
      // for the error message, and nothing is cached.
      if (!validateResult(result))
      {
        // The sub-query result is not usable -- fail it!
        String textQuery = DialectBase.createDefault().toSql(reader);
        throw new Exception("Sub-query is wrong or not supported: " + textQuery);
      }
       
      cachedResult = buildResultSet(result);
      return cachedResult;
    }
    finally
    {
      // The cursor is closed on every path, whether the value was built or an exception was
      // thrown.
      if (result != null) result.close();
    }
  }

  public int getRowCount()
  {
    // -99 marks that no result has been built yet.
    return cachedResult != null ? cachedResult.getRowCount() : -99;
  }

  public boolean isDependent()
  {
    // Counts as dependent when flagged correlated or when the parent node is hidden.
    return (getParent() != null && getParent().isHidden()) || correlated;
  }

  public void replaceChild(TableSource2 fromChild, TableSource2 toChild)
  {
  }
  
  public List<TableSource2> getChildren()
  {
    return null;
  }

  public boolean isCacheable()
  {
    return true;
  }

  public int compareWith(RowValue second, EvalContext env)
  {
    try
    {
      // Gives 0 only for another sub-query with the same target type; everything else, including a
      // throwing getTargetType, gives -1.
      return (second instanceof CorrelatedSubQuery && 
        getTargetType() == ((CorrelatedSubQuery)second).getTargetType()) ? 0 : -1;
    }
    catch (Exception e)
    {
      return -1;
    }
  }
    
  public void visit(ResultSource location) throws Exception {}

  public RowValue resolve(ItemList6 data) throws Exception
  {
    if (!cacheResult)
      cachedResult = null;
    
    return executeSubQuery();
  }
  
  public RowValue run(ItemList6 row) throws Exception
  {
    return resolve(row);
  }

  protected AbstractColumn copy() throws Exception
  {
    // Re-creates the sub-query through the subclass factory with the same query, alias, parent,
    // flags, root and context.
    return createSubQuery(query, alias, getParent(), correlated, rootNode, context);
  }

  public ColumnInfo2 getColumnInfoOrDefault(int ordinal, int dataType)
  {
    ColumnInfo2 result = null;
    
    try
    {
      result = getColumnInfo(ordinal, dataType);
    }
    catch (Exception e) { }
    
    // Falls back to a VARCHAR description when getColumnInfo throws or returns null.
    if (result == null)
      result = createColumnInfo(ordinal, java.sql.Types.VARCHAR);
    
    return result;
  }

  /**
   * This and the next two helpers call the abstract hooks and rethrow any exception unchanged.
   */
  private ProcessorChain collectResultColumns(ParamList paramList) throws Exception
  {
    try
    {
      return collectColumns(query.getValue(), paramList);
    }
    catch (Exception e)
    {      
      throw e;
    }
  }

  private boolean validateResult(ResultSet2 reader) throws Exception
  {
    try
    {
      return isResultValid(reader);      
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  private RowValue buildResultSet(ResultSet2 result) throws Exception
  {
    try
    {
      return buildResult(result);
    }
    catch (Exception e)
    {
      throw e;
    }
  }
}
