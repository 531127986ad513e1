/*
 * Names unnamed value placeholders in criteria and column clauses by replacing each with a
 * ValueExpression named "@" plus a number. The new placeholder is added to the current node's
 * children and to those of stacked nodes. Arrays are rewritten element by element, and column
 * parameter expressions are rebuilt around a renamed inner value. IS and IS NOT comparisons are
 * left as they are.
 */
package WelveVex;

public class PlaceholderRewriter extends RewritingVisitor {
    private int nextIndex = -1;

    public void setStartIndex(int newVal) {
        nextIndex = newVal;
    }

    @SuppressWarnings("unchecked")
	@Override
    protected AbstractTaggedValue rewriteValue(AbstractTaggedValue expr) throws Exception {
        if (clauseType == QueryClause.CRITERIA || clauseType == QueryClause.COLUMNS) {
            if (expr instanceof ValueExpression) {
                ValueExpression holder = (ValueExpression) expr;
                if (!holder.hasName()) {
                    // With setStartIndex(5), the first placeholder is "@6" and the next "@7". At
                    // the default -1, a node already holding two children gives "@3", and
                    // nextIndex stays -1.
                    int next = nextIndex != -1 ? ++nextIndex : currentNode.getChildren().size() + 1;
                    String name = "@" + next;
                    ValueExpression newHolder = new ValueExpression(name, holder.getTagValue());
                    currentNode.getChildren().add(newHolder);
                    // The new placeholder is also added to every enclosing node on contextStack
                    // that has a children list.
                    for (int i = contextStack.size() - 1; i >= 0; i--) {
                        NodeContextPair item = contextStack.elementAt(i);
                        if (item.node != null && item.node.getChildren() != null) {
                            item.node.getChildren().add(newHolder);
                        }
                    }
                    return newHolder;
                }
            } else if (expr instanceof TypeArray) {
                AbstractTaggedValue[] elements = ((TypeArray) expr).getElements();
                for (int i = 0; i < elements.length; i++) {
                    // Elements are replaced inside the existing array, so the same array object is
                    // returned.
                    elements[i] = rewriteValue(elements[i]);
                }
                return expr;
            }
        }
        return super.rewriteValue(expr);
    }

    @Override
    protected NamedNode rewriteCall(NamedNode expr) throws Exception {
        if (clauseType == QueryClause.COLUMNS && expr instanceof ParameterExpression) {
            ParameterExpression colRef = (ParameterExpression) expr;
            if (colRef.getExpression() != null) {
                AbstractTaggedValue newExpr = rewriteValue(colRef.getExpression());
                // A new ParameterExpression is built only when the inner expression changed, and it keeps
                // the original name.
                if (newExpr != colRef.getExpression()) {
                    return new ParameterExpression(colRef.getName(), newExpr);
                }
            }
        }
        return super.rewriteCall(expr);
    }

    @Override
    protected AbstractExpression rewriteCondition(AbstractExpression expr) throws Exception {
        if (expr instanceof ComparisonCondition) {
            ComparisonCondition binExp = (ComparisonCondition) expr;
            // Returned before the base rewrite runs, so this rewriter renames nothing inside these
            // comparisons.
            if (CompareOperator.IS == binExp.getOperator() || CompareOperator.IS_NOT == binExp.getOperator()) return expr;
        }
        return super.rewriteCondition(expr);
    }
}
