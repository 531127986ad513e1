package WelveVex;

import java.util.List;

/**
 * Replaces the select-list aliases used in the GROUPBY select items or the ORDERBY group-by items
 * of each select reached from the visited node with the expressions they name: the reverse of
 * RowSetRewriter.
 */
final class GroupOrderRewriter extends ChainedVisitor
{
  private final QueryClause clauseType;

  public GroupOrderRewriter( ChainedVisitor parentVisitor, List<Exception> errors, QueryClause clauseType )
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

    // A composite is handled by visiting both sides in turn, left before right.
    if( n instanceof CompositeSource )
    {
      visit( ( ( CompositeSource ) n ).getLeft(), delegate );
      visit( ( ( CompositeSource ) n ).getRight(), delegate );
      return;
    }

    SelectQuery select = ( SelectQuery ) n;
    // A select without tables is left as it is.
    if( select.getFirstTable() == null )
    {
      return;
    }

    // Nested nodes are visited first, so inner selects are rewritten before this one.
    n.visit( new ErrorCollectingVisitor3( this, errors, delegate ) );

    CloneableArrayList<NamedNode> columns = select.getTableRefs();

    if( clauseType == QueryClause.GROUPBY && select.getSelectItems() != null )
    {
      CloneableArrayList<AbstractTaggedValue> items = select.getSelectItems();
      for( int i = 0; i < items.size(); i++ )
      {
        AbstractTaggedValue rewritten = replaceAlias( items.get( i ), columns );
        // Only changed entries are written back, so unchanged items keep their identity.
        if( rewritten != items.get( i ) )
        {
          items.set( i, rewritten );
        }
      }
      select.setSelectItems( items, select.isDistinct() );
    }

    if( clauseType == QueryClause.ORDERBY && select.getGroupByItems() != null )
    {
      CloneableArrayList<ExpressionRef> items = select.getGroupByItems();
      for( int i = 0; i < items.size(); i++ )
      {
        ExpressionRef orderItem = items.get( i );
        AbstractTaggedValue expression = orderItem.getExpression();
        AbstractTaggedValue rewritten = replaceAlias( expression, columns );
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

  /**
   * An unqualified column named by the alias of a select item becomes a copy of what that item
   * selects: the column under its own name, the function call, or the expression the item wraps.
   * Anything else is returned as it is.
   */
  private static AbstractTaggedValue replaceAlias( AbstractTaggedValue value, CloneableArrayList<NamedNode> columns )
  {
    if( !( value instanceof ParameterExpression ) || columns == null )
    {
      return value;
    }

    NamedNode item = ExpressionUtil.resolve( ( NamedNode ) value, columns );
    if( item == value || !item.hasAlias() )
    {
      return value;
    }

    if( item instanceof ParameterExpression )
    {
      return new ParameterExpression( item.getNamespace(), item.getName() );
    }
    if( item instanceof FunctionExpression )
    {
      FunctionExpression call = ( FunctionExpression ) ( ( FunctionExpression ) item ).clone();
      return new FunctionExpression( call.getName(), call.getArgs(), call.getResultMeta() );
    }
    if( item.getChild() != null )
    {
      return ( AbstractTaggedValue ) item.getChild().clone();
    }
    return value;
  }
}
