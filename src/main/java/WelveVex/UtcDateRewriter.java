/*
 * Rewrites a call to UTC_DATE with no arguments into FORMAT(SYSUTCDATETIME(), 'yyyy-MM-dd'). The
 * original alias is kept when there is one.
 */
package WelveVex;

final class UtcDateRewriter
    implements FunctionBuilderFactory {

    private static final String UTC_DATE_NAME = "UTC_DATE";
    private static final ValueExpression FORMAT_PATTERN =
        new ValueExpression(ValueType.STRING, "yyyy-MM-dd");
    /**
     * One shared static instance is put into the argument list of every rewritten call.
     */
    private static final FunctionExpression
        SYSUTCDATETIME_EXPR =
        new FunctionExpression("SYSUTCDATETIME", new CloneableArrayList<AbstractTaggedValue>());

    @Override
    public AbstractTaggedValue rewrite(NamedNode item) throws Exception {

        // A name that does not match is returned unchanged. Otherwise the item is assumed to be a
        // FunctionExpression, as matches checks.
        if (!StringUtil2.textEquals(UTC_DATE_NAME, item.getName()))
            return item;
        // rewrite checks only the name, so a matching name on a node that is not a
        // FunctionExpression throws ClassCastException here, and argument counts are not checked.
        FunctionExpression function = (FunctionExpression)item;
        CloneableArrayList args = new CloneableArrayList();
        args.add(SYSUTCDATETIME_EXPR);
        args.add(FORMAT_PATTERN);

        // The alias is carried over so a selected column keeps its output name after the rewrite.
        if (item.hasAlias())
            return new FunctionExpression("FORMAT", function.getAlias(), args);
        return new FunctionExpression("FORMAT", args);
    }

    @Override
    public boolean matches(NamedNode item) {

        if (!(item instanceof FunctionExpression))
            return false;

        FunctionExpression functionCall = (FunctionExpression)item;

        // Name comparison goes through textEquals, and any argument disqualifies the call, so
        // UTC_DATE(x) is left alone.
        return StringUtil2.textEquals(UTC_DATE_NAME, functionCall.getName()) &&
            0 == functionCall.getArgs().size();
    }
}
