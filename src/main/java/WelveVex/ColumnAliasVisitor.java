/*
 * Gives every unaliased function column in each plain select of a query tree a generated alias.
 * Composite sources are split and both sides are visited recursively. For a leaf select, a new
 * ErrorCollectingVisitor3 is first passed over the node. The column list is then rebuilt and
 * written back only when at least one alias was generated.
 */
package WelveVex;

import java.util.Iterator;
import java.util.List;

final class ColumnAliasVisitor extends ChainedVisitor {
   public ColumnAliasVisitor(ChainedVisitor parent, List<Exception> errors) {
      super(parent, errors);
   }

   @Override
   public void visit(StatementNode node, Criteria criteria) throws Exception {
      // Nodes that are not a Query are left alone.
      if (node instanceof Query) {
         if (node instanceof CompositeSource) {
            // Both sides go back through this method, so nested composites reach every leaf
            // select.
            this.visit(((CompositeSource)node).getLeft(), criteria);
            this.visit(((CompositeSource)node).getRight(), criteria);
         } else {
            node.visit(new ErrorCollectingVisitor3(this, this.errors, criteria));
            // Any Query that is not a CompositeSource is handled as a SelectQuery here.
            SelectQuery select = (SelectQuery)node;
            int functionCount = 0;
            CloneableArrayList columns = new CloneableArrayList<>();
            Iterator iterator = select.getTableRefs().iterator();

            NamedNode item;
            while(iterator.hasNext()) {
               item = (NamedNode)iterator.next();
               if (item.hasAlias()) {
                  columns.add(item);
               } else if (item instanceof FunctionExpression) {
                  // Unaliased function columns get generated aliases c1, c2, ...
                  ++functionCount;
                  // Example: the columns f(x), a, g(y) become f(x) c1, a, g(y) c2. Only unaliased
                  // functions advance the counter, so the named column between them does not use
                  // up a number.
                  columns.add(new FunctionExpression(item.getName(), "c" + functionCount, ((FunctionExpression)item).getArgs(), ((FunctionExpression)item).getResultMeta()));
               } else {
                  columns.add(item);
               }
            }

            // With no generated alias, the original list is kept and the select is not changed.
            if (functionCount > 0) {
               select.setTableRefs(columns);
            }
         }

      }
   }
}
