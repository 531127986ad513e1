/*
 * Static helpers for building expression nodes. They provide shared numeric literal nodes and a
 * test that a node is a named user function. Factories carry a base function's alias onto a new
 * function or onto a wrapped binary expression.
 */
package WelveVex;

abstract class ExpressionFactory {
    /**
     * Shared literal nodes; every reference uses the same instance.
     */
    public static final ValueExpression THOUSAND = new ValueExpression(ValueType.NUMBER, "1000");
    public static final ValueExpression MILLION = new ValueExpression(ValueType.NUMBER, "1000000");
    public static final ValueExpression SIXTY = new ValueExpression(ValueType.NUMBER, "60");
    public static final ValueExpression HOUR_IN_SECONDS = new ValueExpression(ValueType.NUMBER, "3600");
    public static final ValueExpression SEVEN = new ValueExpression(ValueType.NUMBER, "7");
    public static final ValueExpression FOUR = new ValueExpression(ValueType.NUMBER, "4");
    public static final ValueExpression TEN = new ValueExpression(ValueType.NUMBER, "10");
    public static final ValueExpression TWO = new ValueExpression(ValueType.NUMBER, "2");
    
    protected static boolean isNamedFunction(String name, NamedNode node) {
        if (!(node instanceof FunctionExpression))
            return false;
        // Matches only user functions. The node's name loses its first two characters and is
        // trimmed before a case-insensitive compare, so a name shorter than two characters throws.
        if (!((FunctionExpression) node).isUserFunction() ||
                !StringUtils2.equalsIgnoreCase(node.getName()
                        .substring(2).trim(), name))
            return false;
        return true;
    }
    
    protected static FunctionExpression newFunctionLike(String name, CloneableArrayList<AbstractTaggedValue> args,
            FunctionExpression base) {
        // The new function takes the base's alias when it has one; otherwise it gets no user name.
        if (base.hasAlias())
            return newFunction(name, base.getAlias(), args);
        return newFunction(name, (String) null, args);
    }
    
    protected static FunctionExpression newFunction(String name,
            String userName, CloneableArrayList<AbstractTaggedValue> args) {
        if (userName != null)
            return new FunctionExpression(name, userName, args);
        return new FunctionExpression(name, args);
    }
    
    /**
     * Wraps the binary node in a ResolvedTypeRef named by whatever getAlias returns on the base
     * function.
     */
    protected static NamedNode newBetween(BinaryOperator op, AbstractTaggedValue min, AbstractTaggedValue max, FunctionExpression base) {
        BinaryExpression2 binExpr = new BinaryExpression2(op, min, max);
        return new ResolvedTypeRef(base.getAlias(), binExpr);
    }
}
