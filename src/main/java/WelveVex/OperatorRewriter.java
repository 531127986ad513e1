/*
 * Normalizes conditions so that a value compared to a parameter expression sits on the right side.
 * rewriteCondition hands each condition to rewriteComparison, which walks logical expressions
 * recursively and mirrors the operator when it swaps the sides of a comparison. Conditions of any
 * other kind come back unchanged.
 */
package WelveVex;

/**
 * Rewrites queries to normalize constants and variable positions.
 */
public class OperatorRewriter extends RewritingVisitor {
    @Override
    protected AbstractExpression rewriteCondition(AbstractExpression expression) throws Exception {
        return rewriteComparison(expression);
    }

    private static AbstractExpression rewriteComparison(final AbstractExpression expression) throws Exception {
        AbstractExpression newExpression = expression;
        // A new LogicalExpression is built even when neither side changed, and operands that are
        // not expressions are kept as they are.
        if (expression instanceof LogicalExpression) {
            final LogicalExpression logical = (LogicalExpression) expression;
            AbstractTaggedValue left = logical.getLeft();
            AbstractTaggedValue right = logical.getRight();
            if (left instanceof AbstractExpression) {
                left = rewriteComparison((AbstractExpression) left);
            }

            if (right instanceof AbstractExpression) {
                right = rewriteComparison((AbstractExpression) right);
            }

            newExpression = new LogicalExpression(left, logical.getOperator(), right);
        } else if (expression instanceof ComparisonCondition) {
            final ComparisonCondition c = (ComparisonCondition) expression;

            // Only a value on the left with a parameter on the right is swapped: 5 > x becomes x <
            // 5 and 5 >= x becomes x <= 5, while = and <> keep their operator.
            if (c.getRight() instanceof ParameterExpression && c.getLeft() instanceof ValueExpression) {
                switch (c.getOperator()) {
                    case EQUAL:
                        newExpression = new ComparisonCondition(c.getRight(), CompareOperator.EQUAL, c.getLeft());
                        break;
                    case BIGGER_EQUAL:
                        newExpression = new ComparisonCondition(c.getRight(), CompareOperator.SMALLER_EQUAL, c.getLeft());
                        break;
                    case BIGGER:
                        newExpression = new ComparisonCondition(c.getRight(), CompareOperator.SMALLER, c.getLeft());
                        break;
                    case SMALLER_EQUAL:
                        newExpression = new ComparisonCondition(c.getRight(), CompareOperator.BIGGER_EQUAL, c.getLeft());
                        break;
                    case SMALLER:
                        newExpression = new ComparisonCondition(c.getRight(), CompareOperator.BIGGER, c.getLeft());
                        break;
                    case NOT_EQUAL:
                        newExpression = new ComparisonCondition(c.getRight(), CompareOperator.NOT_EQUAL, c.getLeft());
                        break;
                    // Other operators leave the original comparison in place.
                    default:
                        break;
                }
            }
        }

        return newExpression;
    }
}
