/*
 * Maps REPEAT calls to REPLICATE: isRepeat matches the REPEAT name, and rewrite turns a
 * two-argument call into REPLICATE with the same argument list, returning other calls unchanged.
 */
package WelveVex;

class RepeatFunction extends ExpressionFactory implements RowFilter {
    private static final String REPEAT_NAME = "REPEAT";

    @Override
    public AbstractTaggedValue rewrite(NamedNode node) throws Exception {
        CloneableArrayList args = ((FunctionExpression) node).getArgs();
        if (args.size() == 2) {
            return newFunctionLike("REPLICATE", args, (FunctionExpression) node);
        }

        return node;
    }

    @Override
    public boolean isRepeat(NamedNode node) {
        return isNamedFunction(REPEAT_NAME, node);
    }
}
