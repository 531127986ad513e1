package WelveVex;

//  STR_TO_DATE(str, format)  --> DATE_FORMAT(str, format)

final class DateFormatRewriter implements FunctionBuilderFactory {

    private static final String STR_TO_DATE_NAME = "STR_TO_DATE";

    @Override
    public Expression rewrite(ColumnItem item) throws Exception {
        FunctionCall call = (FunctionCall) item;

        // Keeps the alias when there is one, so the result column keeps the caller's name.
        if (call.hasAlias()) {
            return new FunctionCall("DATE_FORMAT", call.getAlias(), call.getArgs());
        }

        return new FunctionCall("DATE_FORMAT", call.getArgs());
    }

    @Override
    public boolean matches(ColumnItem item) {
        if (!(item instanceof FunctionCall)) return false;

        FunctionCall call = (FunctionCall) item;
        // Only the two-argument form is rewritten; any other arity is left as it is.
        return StringUtil2.equalsIgnoreCase(STR_TO_DATE_NAME, call.getName()) && call.getArgs().size() == 2;
    }
}
