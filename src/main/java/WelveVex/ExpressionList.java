/*
 * Keeps parsed conditions and reduces them. filter returns the conditions propagated at least to
 * min, or null when none qualify. simplify splits the conditions into propagated and other ones,
 * deduplicates the propagated ones by sorting, then intersects them in turn and returns the other
 * conditions plus the intersection results. It returns this when fewer than two are propagated,
 * null when a pair cannot be intersected, and an empty list when an intersection is empty.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Holds a list of parsed comparison predicates
 */
class ExpressionList extends ArrayList<Condition> {

    public ExpressionList filter(OptimizationKind min) {
        ExpressionList list = null;
        Iterator<Condition> iter = this.iterator();
        while (iter.hasNext()) {
            Condition expr = iter.next();
            if (expr.isPropagatedAtLeast(min)) {
                if (list == null)
                    list = new ExpressionList();

                list.add(expr);
            }
        }
        return list;
    }

    /**
     * Rebuilds the list in comparator order through a TreeMap; conditions the comparator finds
     * equal share one key, and the value kept is the last of them added.
     */
    private void sort(SortKeyComparator cmp) {

        if (size() < 2)
            return;

        TreeMap<Condition, Condition> map =
                new TreeMap<Condition, Condition>(cmp);

        Iterator<Condition> iter = this.iterator();

        while (iter.hasNext()) {
            Condition expr = iter.next();
            map.put(expr, expr);
        }

        this.clear();

        Iterator<Condition> iter2 = map.values().iterator();

        while (iter2.hasNext()) {
            Condition expr = iter2.next();
            this.add(expr);
        }
    }

    public ExpressionList simplify(RowEntry header, TableMetaCache matcher, EvalContext ctx)
            throws Exception
    {
        ExpressionList mixedList = null;
        ExpressionList propagatedList = null;

        // Resolves the header's position first, because each intersect call reads
        // header.getPosition().
        if (matcher != null)
            header.resolvePosition(matcher);

        Iterator<Condition> iter = this.iterator();

        // first we separate propagated from other expressions
        while (iter.hasNext()) {
            Condition expr = iter.next();
            if (expr.getNode().isPropagated()) {
                if (propagatedList == null)
                    propagatedList = new ExpressionList();
                propagatedList.add(expr);
            } else {
                if (mixedList == null)
                    mixedList = new ExpressionList();
                mixedList.add(expr);
            }
        }

        // intersection needs two or more propagated expressions,
        // otherwise the list is used as-is
        if (propagatedList == null || propagatedList.size() < 2)
            return this;

        if (mixedList == null)
            mixedList = new ExpressionList();

        // sort with the context's comparator; equal expressions collapse into one
        propagatedList.sort(ctx.getSortKeyComparator());

        // if only one expression remains after sorting then we
        // combine it with the mixed expressions and return
        if (propagatedList.size() < 2) {
            iter = propagatedList.iterator();

            while(iter.hasNext()) {
                Condition expr = iter.next();
                mixedList.add(expr);
            }

            return mixedList;
        }

        HashSet<Condition> exprset = new HashSet<Condition>();

        Condition[] exprs;
        Condition expr1;
        Condition expr2 = null;

        expr1 = propagatedList.get(0);

        // expr1 carries the running result: if a and b intersect to [x], the next step intersects
        // c with x; when a step yields several conditions, expr1 falls back to that step's expr2.
        // Every step's results go into the set, not only the last step's.
        for (int i = 1; i < propagatedList.size(); i++) {

            expr2 = propagatedList.get(i);

            // result is null if the expressions cannot be intersected
            exprs = expr2.intersect(expr1, header.getPosition(), ctx);
            if (exprs == null)
                return null;

            // An empty result clears the other conditions and returns the empty list at once.
            if (exprs.length == 0) {
                mixedList.clear();
                return mixedList;
            }

            for (Condition expr : exprs) {
                expr1 = expr;
                exprset.add(expr1);
            }

            if (exprs.length > 1)
                expr1 = expr2;
        }

        for (Condition expr : exprset)
            mixedList.add(expr);

        return mixedList;
    }
}
