/*
 * Rewrites a zero-argument UTC_TIME function node, matched case-insensitively, into
 * FORMAT(SYSUTCDATETIME(), 'HH:mm:ss'), keeping any alias. canRewrite checks type, name and
 * argument count; build checks only the name, returns other nodes unchanged, then casts to
 * FunctionExpression, so callers are expected to pass canRewrite first.
 */
package WelveVex;

final class UtcTimeRewriter implements FunctionBuilderFactory {
    private static final String UTC_TIME_NAME = "UTC_TIME";
    private static final ValueExpression FORMAT_PATTERN = new ValueExpression(ValueType.STRING, "HH:mm:ss");
    /**
     * The same constant instances go into every new argument list.
     */
    private static final FunctionExpression SYSUTC_FUNCTION = new FunctionExpression("SYSUTCDATETIME", new CloneableArrayList<AbstractTaggedValue>());

    @Override
    public AbstractTaggedValue build(NamedNode fn) throws Exception {
        if (!StringUtil2.equalsIgnoreCase(UTC_TIME_NAME, fn.getName())) {
            return fn;
        }
        FunctionExpression fba = (FunctionExpression) fn;
        CloneableArrayList args = new CloneableArrayList<>();
        args.add(SYSUTC_FUNCTION);
        args.add(FORMAT_PATTERN);
        if (fn.hasAlias()) {
            // The replacement node carries the same alias as the original.
            return new FunctionExpression("FORMAT", fba.getAlias(), args);
        }
        return new FunctionExpression("FORMAT", args);
    }

    @Override
    public boolean canRewrite(NamedNode fn) {
        if (!(fn instanceof FunctionExpression)) {
            return false;
        }
        FunctionExpression fba = (FunctionExpression) fn;
        return StringUtil2.equalsIgnoreCase(UTC_TIME_NAME, fba.getName()) && 0 == fba.getArgs().size();
    }
}
