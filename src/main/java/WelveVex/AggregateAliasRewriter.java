/*
 * Rewrites calls to the population standard-deviation and variance functions so that each known
 * spelling becomes one target function name while keeping the output column name. matches picks
 * out the nodes to change and rewrite builds the replacement.
 */
package WelveVex;

final class AggregateAliasRewriter implements FunctionBuilderFactory {

    /**
     * In each row the last entry is the target name and the earlier entries are the names
     * rewritten to it. The target itself never matches, and names are compared case-sensitively.
     */
    private static final String[][] aliasNames = {
        {"STDDEV_POP", "STDDEV", "STDEVP"}, {"VAR_POP", "VARIANCE", "VARP"}};

    @Override
    public AbstractTaggedValue rewrite(NamedNode item) throws Exception {
        FunctionExpression call = (FunctionExpression) item;
        String aliasName = null;
        for(int i = 0; i<aliasNames.length; i++){
            String[] names = aliasNames[i];
            for(int j = 0; j<names.length-1; j++){
                if(names[j].equals(item.getName())){
                    aliasName = names[names.length-1];
                    break;
                }
            }
            if(aliasName != null){
                break;
            }
        }
        if(aliasName == null){
            return item;
        }
        // Without an alias the old name becomes the alias, so STDDEV(x) turns into STDEVP(x) still
        // labelled STDDEV.
        if(call.hasAlias()){
            return new FunctionExpression(aliasName, call.getAlias(), call.getArgs());
        }else{
            return new FunctionExpression(aliasName, call.getName(), call.getArgs());
        }
    }

    @Override
    public boolean matches(NamedNode item) {
        if(!(item instanceof FunctionExpression)){
            return false;
        }
        for(int i = 0; i<aliasNames.length; i++){
            String[] names = aliasNames[i];
            for(int j = 0; j<names.length-1; j++){
                if(names[j].equals(item.getName())){
                    return true;
                }
            }
        }
        return false;
    }
}
