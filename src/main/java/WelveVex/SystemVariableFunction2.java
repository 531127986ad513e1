package WelveVex;

/**
 * SYSTEM_VARIABLE(name): the value of a system variable such as @@version, read from the
 * connection settings under the name without its @@ prefix; NULL for a variable not set.
 */
class SystemVariableFunction2 extends BaseFunction {

    public static final String FUNCTION_NAME = "SYSTEM_VARIABLE";

    public SystemVariableFunction2() {
        // 12 is the VARCHAR type code
        super(FUNCTION_NAME, 12, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext ctx, Object[] args) throws Exception {
        checkArgumentCount(args);
        if (args[0] == null || ctx == null || ctx.getConnectionConfig() == null) {
            return null;
        }
        String name = args[0].toString();
        if (name.startsWith("@@")) {
            name = name.substring(2);
        }
        return ctx.getConnectionConfig().getProperty(name);
    }
}
