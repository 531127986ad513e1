package WelveVex;

import java.util.List;

/**
* <b>Purpose:</b> Rewrites a stand-alone count(distinct(pk)) to count_distinct(pk).
*
*/
class CountDistinctRewriter extends ChainedVisitor {

  /**
  * Constructor.
  * @param chain  The next visitor in the chain.
  * @param errors  A collection of errors found during validation.
  */
  public CountDistinctRewriter(
      ChainedVisitor chain,
      List<Exception> errors) {
    super(chain, errors);
  }

  /**
  * Visits a query node; composite sources are visited side by side.
  * @param node  The node to visit.
  * @param criteria  The visit criteria.
  */
  @Override
  public void visit(StatementNode node, Criteria criteria) throws Exception {
      SelectQuery query;
      NamedNode item;
      AbstractTaggedValue arg;
      FunctionExpression newArg;
      // Nodes that are not queries are left untouched.
      if (!(node instanceof Query)) return;

      // Both sides of a composite source are rewritten on their own, and the composite node itself
      // is not treated as a select.
      if (node instanceof CompositeSource) {
        visit(((CompositeSource)node).getLeft(), criteria);
        visit(((CompositeSource)node).getRight(), criteria);
        return;
      }
      // Rewrite a stand-alone count(distinct(items))
      query = (SelectQuery) node;
      // Nested errors are collected before the select list is rewritten.
      query.visit(new ErrorCollectingVisitor3(this, errors, criteria));
      if (ClauseUtils.isNotEmpty(query.getTableRefs())) {
        for (int i = 0; i < query.getTableRefs().size(); i++) {
          item = query.getTableRefs().get(i);
          if (item instanceof FunctionExpression
              && StringUtils2.equalsIgnoreCase("COUNT", item.getName())
          ) {
            FunctionExpression count = (FunctionExpression) item;
            // Assumes COUNT has at least one argument; an empty argument list throws here.
            arg = count.getArgs().get(0);
            if (arg instanceof FunctionExpression) {
              FunctionExpression distinct = (FunctionExpression) arg;
              if (StringUtils2.equalsIgnoreCase("DISTINCT", distinct.getName())) {
                newArg = new FunctionExpression(
                    "COUNT_DISTINCT",
                    count.getAlias(),
                    distinct.getArgs());
                // Replaced in place at the same index, so the item order and the COUNT alias are
                // kept.
                query.getTableRefs().set(i, newArg);
              }
            }
          }
        }
      }
  }

}
