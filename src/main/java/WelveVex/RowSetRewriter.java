/*
 * Replaces expressions in a SELECT with a ParameterExpression naming the alias of a matching
 * aliased table-reference entry. visit walks both sides of a composite source and runs
 * ErrorCollectingVisitor3 over each single select. Then, depending on clauseType, it rewrites
 * either the select items (GROUPBY) or the group-by items (ORDERBY). ColumnRewriter holds the
 * aliased entries and their formatted keys; it is prepared anew for each select and then handed to
 * ExpressionUtils.transform for each expression.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

final class RowSetRewriter extends ChainedVisitor
{
  /**
   * Selects which list is rewritten: GROUPBY rewrites select items, and ORDERBY rewrites group-by
   * items.
   */
  private final QueryClause clauseType;
  /**
   * One rewriter is reused for every select visited; prepare replaces its state each time.
   */
  private final ColumnRewriter columnRewriter = new ColumnRewriter();

  public RowSetRewriter( ChainedVisitor parentVisitor, List<Exception> errors,QueryClause clauseType )
  {
    super( parentVisitor, errors );
    this.clauseType = clauseType;
  }

  @Override
  public void visit( StatementNode n, Criteria delegate )
      throws Exception
  {
    // Nodes that are not Query are left untouched.
    if( !( n instanceof Query ) )
    {
      return;
    }

    if( n instanceof CompositeSource )
    {
      visit( ( ( CompositeSource ) n ).getLeft(), delegate );
      visit( ( ( CompositeSource ) n ).getRight(), delegate );
      return;
    }

    SelectQuery select = ( SelectQuery ) n;
    // If there are no tables, we'll ignore...
    if( select.getFirstTable() == null )
    {
      return;
    }

    // The error-collecting pass runs on every select that has a table, before the early returns
    // below.
    n.visit( new ErrorCollectingVisitor3( this, errors, delegate ) );

    // There is nothing to rewrite when the list for this clause is empty.
    if( clauseType == QueryClause.GROUPBY
        && select.getSelectItems().size() == 0 )
    {
      return;
    }

    if( clauseType == QueryClause.ORDERBY
        && select.getGroupByItems().size() == 0 )
    {
      return;
    }

    // Only columns with aliases will be substituted...
    CloneableArrayList<NamedNode> matchedColumns
        = new CloneableArrayList<NamedNode>();
    // Only table-reference entries with an alias can be substituted, since the replacement refers
    // to that alias.
    for( NamedNode column : select.getTableRefs() )
    {
      if( column.hasAlias() )
      {
        matchedColumns.add( column );
      }
    }

    columnRewriter.prepare( matchedColumns );

    if( clauseType == QueryClause.GROUPBY )
    {
      CloneableArrayList items = select.getSelectItems();
      for( int i = 0; i < items.size(); i++ )
      {
        AbstractTaggedValue rewritten
            = ExpressionUtils.transform( ( AbstractTaggedValue ) items.get( i ), null, columnRewriter );
        // An item is replaced only when transform returned a different object.
        if( rewritten != items.get( i ) )
        {
          items.set( i, rewritten );
        }
      }
      select.setSelectItems( items, select.isDistinct() );
    }

    if( clauseType == QueryClause.ORDERBY )
    {
      CloneableArrayList items = select.getGroupByItems();
      for( int i = 0; i < items.size(); i++ )
      {
        ExpressionRef orderItem = ( ExpressionRef ) items.get( i );
        AbstractTaggedValue expression = orderItem.getExpression();
        AbstractTaggedValue rewritten
            = ExpressionUtils.transform( expression, null, columnRewriter );
        // A new ExpressionRef is built so that meta, outer and negated flags carry over with the
        // new expression.
        if( rewritten != expression )
        {
          items.set( i, new ExpressionRef(
              rewritten, orderItem.getMeta(),
              orderItem.isOuter(), orderItem.isNegated() ) );
        }
      }
      select.setGroupByItems( items );
    }
  }

  class ColumnRewriter
      implements NodeRule
  {
    /**
     * Parallel lists: columnKeys at index i is the formatted key of columns at index i, or null
     * when that entry has none.
     */
    private CloneableArrayList<NamedNode> columns;
    private ArrayList<String> columnKeys;
    /**
     * Stays null when the default dialect cannot be created; then no expression matches and every
     * rewrite returns its input.
     */
    private DialectBase sqlFormatter;

    public ColumnRewriter()
    {
      try
      {
        sqlFormatter = DialectBase.createDefault();
      }
      catch( Exception ex )
      {
        // Do nothing...
      }
    }

    /**
     * Only FunctionExpression entries get a key, through formatField; a failing format, or any
     * other entry type, records null so that the indexes still line up.
     */
    public void prepare( CloneableArrayList<NamedNode> columns )
    {
      this.columns = columns;
      columnKeys = new ArrayList<String>();

      for( NamedNode column : columns )
      {
        boolean found = false;
        try
        {
          if( sqlFormatter != null
              && column instanceof FunctionExpression )
          {
            columnKeys.add( sqlFormatter.formatField( column ) );
            found = true;
          }
        }
        catch( Exception ex )
        {
          // Do nothing...
        }

        if( !found )
        {
          columnKeys.add( null );
        }
      }
    }

    /**
     * Formats the source with formatTable and reports true when the text equals any non-empty key;
     * a format failure counts as no match.
     */
    @Override
    public boolean matches( AbstractTaggedValue source, AbstractTaggedValue rewritten )
    {
      if( sqlFormatter != null
        && source instanceof FunctionExpression )
      {
        String term = null;
        try
        {
          term = sqlFormatter.formatTable( source );
        }
        catch( Exception ex )
        {
          return false;
        }

        for( int i = 0; i < columns.size(); i++ )
        {
          String key = columnKeys.get( i );
          if( !StringUtil2.isNullOrEmpty( key ) )
          {
            if( term.equals( key ) )
            {
              // Found it...
              return true;
            }
          }
        }

        // Didn't find it...
        return false;
      }

      return false;
    }

    /**
     * Returns a ParameterExpression named by the alias of the first entry whose key equals the
     * formatted source, or the source itself when nothing matches or formatting fails.
     */
    @Override
    public AbstractTaggedValue rewrite( AbstractTaggedValue source, AbstractTaggedValue rewritten )
    {
      if( sqlFormatter != null
        && source instanceof FunctionExpression )
      {
        String term = null;
        try
        {
          term = sqlFormatter.formatTable( source );
        }
        catch( Exception ex )
        {
          return source;
        }

        for( int i = 0; i < columns.size(); i++ )
        {
          NamedNode column = columns.get( i );
          String key = columnKeys.get( i );
          if( !StringUtil2.isNullOrEmpty( key ) )
          {
            if( term.equals( key ) )
            {
              // Found it...
              return new ParameterExpression( column.getAlias() );
            }
          }
        }

        // Didn't find it...
        return source;
      }

      return source;
    }
  }
}
