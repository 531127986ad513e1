/*
 * Runs a one-column subquery, keeps its distinct non-null values in a sorted map and turns them
 * into either a literal SQL "IN (...)" clause or a list of one-value lists for placeholders. Both
 * getSql and getValues rerun the subquery through executeSubQuery and return null when it yields
 * no values.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Constructs a IN clause that can be used for a WHERE statement based
 * on the values of a subquery.
 */
public class InClauseFilter extends CorrelatedSubQuery {

    /**
     * The trailing true passed to the superclass is a flag whose meaning is set there.
     */
    InClauseFilter(ValueWrapper fieldInfo, String subquery, TreeNode3 element, boolean correlated, ExecutionContext context, EvalContext env) {
        super(fieldInfo, subquery, element, correlated,true, context, env);
    }

    @Override
    protected AbstractColumn createSubQuery(ValueWrapper ref, String alias, TreeNode3 element, boolean correlated, ExecutionContext context, EvalContext env) {
        // Lets the superclass create copies of this filter type, for example for a correlated
        // column.
        return new InClauseFilter(ref, alias, element, correlated, context, env);
    }

    @Override
    protected boolean isResultValid(ResultSet2 rs) throws Exception {
        // Only a single-column result can supply IN values.
        return rs.getColumnCount() == 1;
    }

    @Override
    protected RowValue buildResult(ResultSet2 rs) throws Exception {
        int type = rs.getColumns()[0].getType();
        // The map is keyed by the column's type, so values are sorted and compared as that type.
        SortedRowMap map = new SortedRowMap(type, this.getContext());
        while (rs.next()) {
            Object value = rs.getObject(0);
            if (value != null) {
                // addIfAbsent drops duplicates, so a subquery returning 5, 5, 7 yields the keys 5
                // and 7.
                map.addIfAbsent(new DecimalValue(value, type, this.getContext().isUseRsbTime()));
            }
        }
        return map;
    }

    public String getSql() throws Exception {
        return buildInClause();
    }

    public List<List<AbstractTaggedValue>> getValues() throws Exception {
        return buildValueLists();
    }

    /** IN clauses support Placeholders, so build a list of Placeholdered values. */
    protected List<List<AbstractTaggedValue>> buildValueLists() throws Exception {
        SortedRowMap map = (SortedRowMap)executeSubQuery();
        if (map.size() == 0) return null;
        List<List<AbstractTaggedValue>> valueLists = new ArrayList<List<AbstractTaggedValue>>();
        
        Iterator<RowValue> i = map.keySet().iterator();
        while (i.hasNext()) {
            RowValue v = i.next();
            if (v.isNull()) continue;
            //Convert the value to its string form
            String val = getContext().getFormatter(false).formatValue(v.getValue());
            List<AbstractTaggedValue> oneItem = new ArrayList<AbstractTaggedValue>();
            // Each value is sent as a STRING-typed placeholder, formatted by the context's
            // formatter.
            oneItem.add(new ValueExpression(new Value(ValueType.STRING, val)));
            valueLists.add(oneItem);
        }
        return valueLists;
    }
    
    protected String buildInClause() throws Exception {
        SortedRowMap map = (SortedRowMap)executeSubQuery();
        if (map.size() == 0) return null;
        StringBuilder sb = new StringBuilder();
        sb.append("IN (");
        boolean printed = false;
        Iterator<RowValue> i = map.keySet().iterator();
        while (i.hasNext()) {
            RowValue v = i.next();
            if (v.isNull()) continue;
            if (printed) sb.append(", ");
            //Convert the value to its string form
            String val = getContext().getFormatter(false).formatValue(v.getValue());
            if (val != null) {
                // Single quotes are doubled, so O'Brien becomes 'O''Brien'; values 1 and 2 give
                // "IN ('1', '2')".
                sb.append("'").append(val.replace("'", "''")).append("'");
            }
            printed = true;
        }
        // If every key was null, nothing was printed and no clause is returned.
        if (!printed) return null;
        sb.append(")");
        return sb.toString();
    }

}
