/*
 * Rewrites a two-argument IFNULL(value, fallback) as a CASE expression that returns value when it
 * is not null and fallback otherwise, keeping any alias.
 */
package WelveVex;

final class IfNullFunction implements RowFilter
{
    private static final String FUNCTION_NAME = "IFNULL";

    @Override
    public AbstractTaggedValue translate(final NamedNode columnItem) throws Exception {
        final FunctionExpression functionExpression = (FunctionExpression)columnItem;
        final AbstractTaggedValue value = functionExpression.getArgs().get(0);
        final AbstractTaggedValue fallback = functionExpression.getArgs().get(1);
        // rewritten as CASE WHEN value IS NOT NULL THEN value ELSE fallback
        final CloneableArrayList caseArgs = new CloneableArrayList();
        caseArgs.add(null);
        // IS_NOT against an empty value expression forms the "value IS NOT NULL" test.
        caseArgs.add(new ComparisonCondition(value, CompareOperator.IS_NOT, ValueExpression.empty()));
        caseArgs.add(value);
        caseArgs.add(fallback);
        if (functionExpression.hasAlias()) {
            return new FunctionExpression("CASE", functionExpression.getAlias(), caseArgs);
        }
        return new FunctionExpression("CASE", caseArgs);
    }

    @Override
    public boolean matches(final NamedNode columnItem) {
        if (!(columnItem instanceof FunctionExpression)) {
            return false;
        }
        final FunctionExpression functionExpression = (FunctionExpression)columnItem;
        // Only calls with exactly two arguments match, so translate can read args 0 and 1 without
        // bounds checks.
        return StringUtil2.namesMatch("IFNULL", functionExpression.getName()) && 2 == functionExpression.getArgs().size();
    }
}
