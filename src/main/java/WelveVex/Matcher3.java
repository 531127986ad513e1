package WelveVex;

/**
 * Looks up the functions a query may call: by name, type and precedence, or from the function
 * call node itself.
 */
public interface Matcher3 {
    Invocable findFunction(String funcName, int type, String precedence);

    Invocable resolveFunction(FunctionExpression node) throws Exception;

    void registerLocalFunction(Invocable function) throws Exception;

    boolean isAggregateFunction(ColumnInfo ci, FunctionExpression fCall);

    boolean getServerFuncSeparateParams();

    /**
     * The same lookup as resolveFunction.
     */
    default Invocable findFunction(FunctionExpression node) throws Exception {
        return resolveFunction(node);
    }

    /**
     * Looks a function up by the text of its name, with the default type and precedence.
     */
    default Invocable find(Expression name) throws Exception {
        return findFunction(String.valueOf(name), 1, null);
    }

    /**
     * Whether the given table's source can run the function itself. A matcher that knows nothing of
     * the table's source runs every function in the engine.
     */
    default boolean accepts(TableName table, FunctionExpression operation) {
        return false;
    }
}
