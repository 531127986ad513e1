/*
 * Walks a parsed query tree depth-first and gathers each ParameterExpression it reaches, in
 * visiting order; despite its name, collectColumns returns only those parameter nodes. The visit
 * methods call one another by runtime type. Conditions split into their sides. Expressions split
 * into function arguments, wrapped children, binary operands and array elements. Sources split
 * into union sides, or a select's table refs, WHERE clause and joined tables. Unmatched types and
 * null values in the instanceof-dispatching methods add nothing.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ExpressionWalker {
    /**
     * A fresh list is returned on each call, and a null or unrecognised condition gives an empty
     * one. The same parameter node appears twice if it is reached twice.
     */
    public static List<NamedNode> collectColumns(AbstractExpression condition) {
        ArrayList nodes = new ArrayList();
        visitCondition(nodes, condition);
        return nodes;
    }
    
    /**
     * ParameterExpression is the only node this walker records. Functions recurse into each
     * argument, and FieldRef or ResolvedTypeRef into their single child; other node kinds
     * contribute nothing.
     */
    private static void visitNode(List<NamedNode> nodes, NamedNode expr) {
        if (expr instanceof FunctionExpression) {
            FunctionExpression fe = (FunctionExpression) expr;
            for (Iterator iter = fe.getArgs().iterator(); iter.hasNext();) {
                AbstractTaggedValue node = (AbstractTaggedValue) iter.next();
                visitExpression(nodes, node);
            }
        } else if (expr instanceof FieldRef || expr instanceof ResolvedTypeRef)
            visitExpression(nodes, expr.getChild());
        else if (expr instanceof ParameterExpression) {
            nodes.add(expr);
        }
    }
    
    /**
     * The nested source is visited first. Only when a join condition exists does the walk go into
     * the joined table and then the primary list of this table's source.
     */
    private static void visitTable(List<NamedNode> nodes, TableReference source) {
        visitSource(nodes, source.getNested());
        JoinSpec condition = source.getCondition();
        if (condition != null) {
            visitTable(nodes, condition.getTable());
            for (Iterator iter = source.getSource().getPrimaryList().iterator(); iter.hasNext();) {
                visitExpression(nodes, (AbstractTaggedValue) iter.next());
            }
        }
    }
    
    /**
     * A composite source is walked left, then right. A select visits table refs, then WHERE, then
     * table sources, which fixes the order of the collected parameters.
     */
    private static void visitSource(List<NamedNode> nodes, Query source) {
        if (source instanceof CompositeSource) {
            CompositeSource se = (CompositeSource) source;
            visitSource(nodes, se.getLeft());
            visitSource(nodes, se.getRight());
        } else if (source instanceof SelectQuery) {
            SelectQuery select = (SelectQuery) source;
            for (Iterator iter = select.getTableRefs().iterator(); iter.hasNext();) {
                NamedNode node = (NamedNode) iter.next();
                visitNode(nodes, node);
            }
            visitCondition(nodes, select.getWhereClause());
            for (Iterator iter = select.getTableSources().iterator(); iter.hasNext();) {
                TableReference table = (TableReference) iter.next();
                visitTable(nodes, table);
            }
        }
    }
    
    /**
     * The AbstractExpression test comes after the NamedNode, ValueWrapper and BinaryExpression2
     * tests, so a value that matches an earlier test takes that branch.
     */
    private static void visitExpression(List<NamedNode> nodes, AbstractTaggedValue expression) {
        if (expression instanceof NamedNode)
            visitNode(nodes, (NamedNode) expression);
        else if (expression instanceof ValueWrapper)
            visitSource(nodes, ((ValueWrapper) expression).getValue());
        else if (expression instanceof BinaryExpression2) {
            visitExpression(nodes, ((BinaryExpression2) expression).getLeft());
            visitExpression(nodes, ((BinaryExpression2) expression).getRight());
        } else if (expression instanceof AbstractExpression)
            visitCondition(nodes, (AbstractExpression) expression);
        else if (expression instanceof TypeArray) {
            AbstractTaggedValue[] table = ((TypeArray) expression).getElements();
            for (int i = 0; i < table.length; i++)
                visitExpression(nodes, table[i]);
        }
    }
    
    private static void visitCondition(List<NamedNode> nodes, AbstractExpression condition) {
        if (condition instanceof LogicalExpression) {
            LogicalExpression le = (LogicalExpression) condition;
            visitExpression(nodes, le.getLeft());
            visitExpression(nodes, le.getRight());
        } else if (condition instanceof NotExpression)
            visitExpression(nodes, ((NotExpression) condition).getWrapped());
        else if (condition instanceof WrappedExpression)
            visitSource(nodes, ((WrappedExpression) condition).getExpression());
        else if (condition instanceof SubqueryNode) {
            SubqueryNode sre = (SubqueryNode) condition;
            visitExpression(nodes, sre.getLeft());
            AbstractTaggedValue inner = sre.getRight();
            // The inner side of a subquery is cast to ValueWrapper, so any other kind throws
            // ClassCastException.
            if (inner != null)
                visitSource(nodes, ((ValueWrapper) inner).getValue());
        } else if (condition instanceof ComparisonCondition) {
            ComparisonCondition rce = (ComparisonCondition) condition;
            if (rce.getLeft() != null) {
                visitExpression(nodes, rce.getLeft());
                // The right side is skipped when the raw text is PREDICT TRUE, compared ignoring
                // case. The extra operand below is visited even when the left side is null.
                if (!StringUtils2.equalsIgnoreCase("PREDICT TRUE", rce.getRawText()))
                    visitExpression(nodes, rce.getRight());
            }
            visitExpression(nodes, rce.getExtra());
        }
    }
}
