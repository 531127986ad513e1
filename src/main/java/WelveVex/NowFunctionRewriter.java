/*
 * Replaces an argument-less NOW() call, matched case-insensitively, with CURRENT_TIMESTAMP and
 * keeps any existing alias.
 */
package WelveVex;

final class NowFunctionRewriter implements FunctionBuilderFactory {
    private static final String NOW_NAME = "NOW";

    @Override
    @SuppressWarnings("unchecked")
    public AbstractTaggedValue rewrite(NamedNode origin) throws Exception {
        // Rechecks the name so that a node not vetted by matches comes back unchanged; unlike
        // matches, this check does not require zero arguments.
        if(!StringUtil2.equalsIgnoreCase(NOW_NAME, origin.getName())){
            return origin;
        }
        FunctionExpression call = (FunctionExpression) origin;
        if(origin.hasAlias()){
            return new FunctionExpression("CURRENT_TIMESTAMP", call.getAlias(), call.getArgs());
        }else{
            // Without an alias no name is supplied, unlike the aggregate rewriter, which keeps the
            // old name.
            return new FunctionExpression("CURRENT_TIMESTAMP", call.getArgs());
        }
    }

    @Override
    public boolean matches(NamedNode origin) {
        if(!(origin instanceof FunctionExpression)){
            return false;
        }
        FunctionExpression call = (FunctionExpression) origin;
        return StringUtil2.equalsIgnoreCase(NOW_NAME, call.getName())
                && 0 == call.getArgs().size();
    }
}
