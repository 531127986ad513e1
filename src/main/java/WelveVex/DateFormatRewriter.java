/*
 * Rewrites a two-argument STR_TO_DATE call into DATE_FORMAT with the same argument list; matches
 * checks the node type, the name case-insensitively and the argument count, so rewrite's cast only
 * runs on matched nodes.
 */
package WelveVex;

//  STR_TO_DATE(str, format)  --> DATE_FORMAT(str, format)

final class DateFormatRewriter implements FunctionBuilderFactory {

    private static final String STR_TO_DATE_NAME = "STR_TO_DATE";

    @Override
    public AbstractTaggedValue rewrite(NamedNode item) throws Exception {
        FunctionExpression call = (FunctionExpression) item;

        // The alias is carried over only when the call has one; otherwise the constructor without
        // an alias is used.
        if (call.hasAlias()) {
            return new FunctionExpression("DATE_FORMAT", call.getAlias(), call.getArgs());
        }

        return new FunctionExpression("DATE_FORMAT", call.getArgs());
    }

    @Override
    public boolean matches(NamedNode item) {
        if (!(item instanceof FunctionExpression)) return false;

        FunctionExpression call = (FunctionExpression) item;
        return StringUtil2.equalsIgnoreCase(STR_TO_DATE_NAME, call.getName()) && call.getArgs().size() == 2;
    }
}
