/*
 * Rewrites an IF call into CASE by copying its arguments behind one leading null and keeping the
 * call's alias.
 */
package WelveVex;

//  IF(cond, a, b)  --> CASE(NULL, cond, a, b) 

final class CaseFunctionRewriter implements FunctionBuilderFactory {

    @Override
    public AbstractTaggedValue rewrite(NamedNode item) throws Exception {
        FunctionExpression call = (FunctionExpression) item;

        CloneableArrayList<AbstractTaggedValue> args = new CloneableArrayList<>();

        args.add(null);

        for (AbstractTaggedValue arg : call.getArgs()) {
            args.add(arg);
        }

        return new FunctionExpression("CASE", call.getAlias(), args);
    }

    @Override
    public boolean matches(NamedNode item) {
        // Matches on the name alone, case-insensitively; the number of arguments is not checked
        // before rewrite runs.
        return item instanceof FunctionExpression && StringUtil2.equalsIgnoreCase("IF", item.getName());
    }
}
