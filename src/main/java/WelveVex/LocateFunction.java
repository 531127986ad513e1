/*
 * Evaluates LOCATE with a shared IndexOfFunction2. The optional one-based start position is turned
 * into the zero-based value the searcher is given, and one is added to the returned index. A null
 * first or second argument gives null.
 */
package WelveVex;

public class LocateFunction extends BaseFunction {

    private static final IndexOfFunction2 searcher = new IndexOfFunction2();

    public LocateFunction() {
        super("LOCATE", 4, 2, 3);
    }
    @Override
    public Object invoke(FunctionCallContext ctx, Object[] args) throws Exception {
        this.checkArgumentCount(args);
        if (isNullValue(args[0]) || isNullValue(args[1])) return null;

        String searches = BaseObject.asString(args[0], (String) null);
        String fString = BaseObject.asString(args[1], (String) null);
        String result = null;
        if (args.length == 2) result = searcher.formatSingle(fString, new String[]{searches});
        else {
            int startPos = BaseObject.asInt(args[2], 0) - 1;
            result = searcher.formatSingle(fString, new String[]{searches, startPos + "", });
        }
        // For example, start 3 is passed as "2". A result of "4" becomes 5, and "-1" becomes 0.
        return BaseObject.asInt(result, -1) + 1;
    }
}
