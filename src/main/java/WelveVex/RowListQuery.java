/*
 * Variant of InClauseFilter that produces one list of value expressions per subquery row instead
 * of a single IN clause string. isResultValid accepts a result only when its column count equals
 * the count given at construction. buildResult gathers the rows into a RowCollection, and
 * buildValueLists turns each row into its own list of expressions.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

class RowListQuery extends InClauseFilter {
   private int type;

   RowListQuery(
      ValueWrapper tree3,
      String alias,
      TreeNode3 nextNode,
      boolean doubleQuote,
      ExecutionContext findNodeStart,
      EvalContext matchResult,
      int performGCStats) {
      super(tree3, alias, nextNode, doubleQuote, findNodeStart, matchResult);
      // Expected column count; only results with exactly this many columns pass isResultValid.
      this.type = performGCStats;
   }

   @Override
   protected AbstractColumn createSubQuery(
      ValueWrapper tree3,
      String alias,
      TreeNode3 nextNode,
      boolean doubleQuote,
      ExecutionContext findNodeStart,
      EvalContext matchResult) {
      // Nested subqueries keep the same expected column count.
      return new RowListQuery(tree3, alias, nextNode, doubleQuote, findNodeStart, matchResult, this.type);
   }

   @Override
   protected boolean isResultValid(ResultSet2 fireAction) throws Exception {
      return fireAction.getColumnCount() == this.type;
   }

   @Override
   protected RowValue buildResult(ResultSet2 result) throws Exception {
      RowCollection rl = new RowCollection(this.getContext());
      rl.fillFromResult(result, this.getContext());
      return rl;
   }

   @Override
   protected String buildInClause() throws Exception {
      // The string form always throws, so callers must use buildValueLists.
      throw new ParameterException("Method not supported");
   }

   @Override
   protected List<List<AbstractTaggedValue>> buildValueLists() throws Exception {
      RowCollection rowList = (RowCollection)this.executeSubQuery();
      int count = rowList.size();
      if (count == 0) {
         // An empty subquery result gives null, not an empty list.
         return null;
      } else {
         List<List<AbstractTaggedValue>> valueLists = new ArrayList<>();

         // Each row is a key of the RowCollection, so a result of 2 rows by 3 columns produces 2
         // lists of 3 expressions.
         for (RowValue result : rowList.keySet()) {
            MultiPassCursor row = (MultiPassCursor)result;
            List<AbstractTaggedValue> values = new ArrayList<>();

            for (RowValue column : row) {
               // SQL NULL becomes a NULL literal. Every other value is formatted to text by the
               // context's formatter and wrapped as a STRING value, whatever its original type.
               if (column.isNull()) {
                  values.add(new ValueExpression(new Value(ValueType.NULL, "NULL")));
               } else {
                  String strValue = this.getContext().getFormatter(false).formatValue(column.getValue());
                  values.add(new ValueExpression(new Value(ValueType.STRING, strValue)));
               }
            }

            valueLists.add(values);
         }

         return valueLists;
      }
   }
}
