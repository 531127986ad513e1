/*
 * Evaluates one function call as a result column. evaluate visits each argument, prepares the
 * function source in a ScopedContext over those arguments and builds the column description,
 * recording its SQL type in resultType. evaluateValue and evaluateLazy later collect argument
 * values, call the source's Invocable with typeContext and wrap the result in a DecimalValue of
 * that type. Because of this, evaluate has to run before either value method, or resultType keeps
 * its placeholder value. ScopedContext lets names inside the call resolve to columns of the
 * arguments first, and WrappedContext adapts the parent context for invoke.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class FunctionNode extends ExpressionColumn
{
  private StreamHandler source;
  /**
   * Stays at Integer.MAX_VALUE unless setLimit is called while this node has no parent.
   */
  private int limit = Integer.MAX_VALUE;
  private String alias;
  /**
   * Holds -99 until evaluate stores the column type; both value methods pass it to DecimalValue.
   */
  private int resultType = -99;
  private EvaluationContext parentContext;
  private FunctionCallContext typeContext;
  
  public FunctionNode(FunctionExpression functionCall, StreamHandler source, String defaultAlias, TreeNode3 aColumnSource,
      EvaluationContext parentContext)
  {
    super(functionCall, defaultAlias, aColumnSource);
    
    // An empty alias on the call falls back to the defaultAlias given by the caller.
    this.alias = functionCall.getAlias();
    if (StringUtils.isEmpty(alias)) {
      alias = defaultAlias;
    }
    
    this.parentContext = parentContext;
    // Built once and reused for every invoke call, so each invocation sees the same parent
    // context.
    this.typeContext = new WrappedContext(parentContext);
    this.source = source;
    
    // a call without arguments still gets a single NULL argument
    if (functionCall.getArgs().size() == 0)
    {
      addArgument(null, new NullNode(aColumnSource));
    }
  }
  
  @Override
  protected ColumnInfo2 evaluate(ResultSource resultSource) throws Exception
  {
    // Each argument is visited with the result source before the function is prepared, so argument
    // columns are in place when ScopedContext searches them.
    for (Iterator<TableSource2> i = getArguments().iterator(); i.hasNext();)
    {
        i.next().visit(resultSource);
    }
    
    EvaluationContext context = new ScopedContext(parentContext, getArguments());
    
    // The returned type, precision, scale and display size become the column's metadata; scale is
    // passed here, unlike the fixed 0 used by some other aggregate columns.
    ConversionInfo conversionInfo = source.prepare(context);
    
    ColumnInfo2 column = new UpperCaseColumnInfo(-1, "", "", "", "", getName(),
        alias, conversionInfo.type, 0, conversionInfo.precision, conversionInfo.scale, conversionInfo.displaySize,
        false, false, false, true, true, false, false, null, null, null);
    
    // Read back from the built column so the value methods use exactly the type reported for this
    // column.
    resultType = column.getType();
    
    return column;
  }
  
  @Override
  public void setLimit(int limit)
  {
    // A limit given to a node that has a parent is ignored and the current limit stays.
    if (getParent() == null)
    {
      this.limit = limit;
    }
  }
  
  @Override
  public int getLimit()
  {
    return limit;
  }
  
  @Override
  protected RowValue evaluateValue(ItemList6 itemList) throws Exception
  {
    List list = new ArrayList();
    
    for (Iterator<TableSource2> i = getArguments().iterator(); i.hasNext();)
    {
      TableSource2 currentField = i.next();
      // NullNode arguments add nothing to the list, so a call written with no arguments reaches
      // invoke with an empty array, not with one null.
      if ((currentField instanceof NullNode))
      {
        continue;
      }
      else
      {
        RowValue value = currentField.resolve(itemList);
        list.add(value.getValue());
      }
    }
    
    Invocable invocable = source.getInvocable(parentContext);
    
    // The UseRSBTime setting is read on every evaluation, default false, and passed with
    // resultType to build the returned value.
    RowValue value = new DecimalValue(invocable.invoke(typeContext, list.toArray()), resultType, parentContext.getSettings().getBooleanOption(ConnectorProperty.UseRSBTime, false));
    
    return value;
  }
  
  @Override
  protected RowValue evaluateLazy(ItemList6 itemList) throws Exception
  {
    List list = new ArrayList();
    
    for (Iterator<TableSource2> i = getArguments().iterator(); i.hasNext();)
    {
      TableSource2 currentField = i.next();
      if ((currentField instanceof NullNode))
      {
        continue;
      }
      
      RowValue value = currentField.evaluate(itemList);
      // Unlike evaluateValue, a null from a lazy argument is kept as a null entry, so argument
      // positions still line up with the call.
      if (null != value)
      {
        list.add(value.getValue());
      }
      else
      {
        list.add(null);
      }
    }
    
    Invocable invocable = source.getInvocable(parentContext);
    
    RowValue value = new DecimalValue(invocable.invoke(typeContext, list.toArray()), resultType, parentContext.getSettings().getBooleanOption(ConnectorProperty.UseRSBTime, false));
    
    return value;
  }
  
  /**
   * Delegates every lookup to the parent context except resolve, which first looks for the name
   * among the function's own argument trees.
   */
  class ScopedContext extends EvaluationContext
  {
    private EvaluationContext parent;
    private List<TableSource2> children;
    
    public ScopedContext(EvaluationContext parent, List<TableSource2> children)
    {
      this.parent = parent;
      this.children = children;
    }
    
    @Override
    public ConnectionProperties getSchema()
    {
      return parent.getSchema();
    }
    
    @Override
    public ValueConverter getMetadata()
    {
      return parent.getMetadata();
    }
    
    @Override
    public ValueConverter getColumns()
    {
      return parent.getColumns();
    }
    
    @Override
    public Matcher2 getMatcher()
    {
      return parent.getMatcher();
    }
    
    @Override
    public ColumnInfo2 resolve(NamedNode node) throws Exception
    {
      // A node without a namespace searches by alias alone; otherwise its namespace name must also
      // match the candidate's path.
      ColumnInfo2 column = findMatch(children, node.getAlias(), node.getNamespace() == null ? null : node.getNamespace().getNamespaceName());
      
      if (column != null)
      {
        return column;
      }
      
      // Names not found in the arguments go to the parent, so argument columns hide outer columns
      // of the same alias.
      return parent.resolve(node);
    }
    
    @Override
    public Invocable resolveSource(FunctionExpression functionCall) throws Exception
    {
      return parent.resolveSource(functionCall);
    }
    
    @Override
    public boolean isCacheable()
    {
      return parent.isCacheable();
    }
    
    // searches the argument trees for a column with the given alias and, if set, path
    private ColumnInfo2 findMatch(List<TableSource2> fields, String alias, String namespace)
    {
      for (Iterator i1 = fields.iterator(); i1.hasNext();)
      {
        TableSource2 field = (TableSource2)i1.next();
        List leafNodes = Arrays.asList(field.getChildArray());
        for (Iterator i2 = leafNodes.iterator(); i2.hasNext();)
        {
          TreeNode3 currentNode = (TreeNode3)i2.next();
          List children = currentNode.getChildren();
          if (children != null)
          {
            ColumnInfo2 column = findMatch(children, alias, namespace);
            if (column != null)
            {
              return column;
            }
          }
          else if (((currentNode instanceof QueryNode2)) && (!currentNode.isLeaf()) && (StringUtils.equalsIgnoreCase(currentNode.getAlias(), alias)) && ((StringUtils.isEmpty(namespace)) || (StringUtils.equalsIgnoreCase(currentNode.getPath(), namespace))))
          {
            // The first match in depth-first order wins; nodes with a child list are only searched
            // through and are never matched themselves.
            return currentNode.slice(-1, 0);
          }
        }
      }
      return null;
    }

	@Override
	public Hashtable<String, Object> getOptions() {
		return parent.getOptions();
	}
  }
  
  /**
   * Placeholder argument whose value is always NULL_VALUE; preparing it does nothing, and a copy
   * is a new NullNode on the same column source.
   */
  class NullNode extends ValueFunction
  {
    public NullNode(TreeNode3 aColumnSource)
    {
      super(new ValueExpression(ValueType.NULL, null), aColumnSource, null);
    }
    
    @Override
    public void prepare(ResultSource resultSource) throws Exception {}
    
    @Override
    public RowValue getValue(ItemList6 itemList) throws Exception
    {
      return TypedValue.NULL_VALUE;
    }
    
    @Override
    public RowValue getValueLazy(ItemList6 itemList)
    throws Exception
    {
      return TypedValue.NULL_VALUE;
    }
    
    @Override
    protected AbstractColumn copy() throws Exception
    {
      return new NullNode(getColumnSource());
    }
  }
  
  /**
   * Presents the parent EvaluationContext as a FunctionCallContext for invoke(), mapping schema,
   * matcher, metadata and columns onto the accessor's getters.
   */
  static class WrappedContext extends FunctionCallContext
  {
    private EvaluationContext context;
    
    public WrappedContext(EvaluationContext context)
    {
      this.context = context;
    }
    
    @Override
    public ConnectionProperties getConnectionConfig()
    {
      return context.getSchema();
    }
    
    @Override
    public Matcher2 getComparisonMatcher()
    {
      return context.getMatcher();
    }
    
    @Override
    public ValueConverter getReadConverter()
    {
      return context.getMetadata();
    }
    
    @Override
    public ValueConverter getWriteConverter()
    {
      return context.getColumns();
    }
  }
}
