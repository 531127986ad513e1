/*
 * Rewrites a VARP call as VAR_POP with the same parameter list, and keeps the alias when the node
 * has one.
 */
package WelveVex;

class VarPopFunction extends ColumnNameMatcher {

    private String functionName;

    public VarPopFunction() {
        functionName = "VARP";
        name = functionName;
    }

    @Override
    public AbstractTaggedValue translate(NamedNode node) throws Exception {
        CloneableArrayList params = ((FunctionExpression)node).getParameters();
        if (node.hasAlias())
            return new FunctionExpression("VAR_POP", node.getAlias(), params);
        else
            return new FunctionExpression("VAR_POP", params);
    }
}
