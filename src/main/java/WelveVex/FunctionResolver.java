package WelveVex;

/**
 * Looks up the functions a query may call: by name, type and precedence, or from the function
 * call node itself, and registers the functions a session defines.
 *
 * The lookups stand under two sets of names: findFunction, resolveFunction and
 * registerLocalFunction, and createNode, parseNode and writeNode. Each name of a pair answers
 * through the other, so an implementation provides one name of each pair.
 */
public interface FunctionResolver {

    boolean isAggregateFunction(TableReference ci, FunctionExpression fCall);

    boolean getServerFuncSeparateParams();

    default Invocable findFunction(String funcName, int type, String precedence) {
        return createNode(funcName, type, precedence);
    }

    default Invocable createNode(String funcName, int type, String precedence) {
        return findFunction(funcName, type, precedence);
    }

    default Invocable resolveFunction(FunctionExpression node) throws Exception {
        return parseNode(node);
    }

    default Invocable parseNode(FunctionExpression node) throws Exception {
        return resolveFunction(node);
    }

    default void registerLocalFunction(Invocable function) throws Exception {
        writeNode(function);
    }

    default void writeNode(Invocable function) throws Exception {
        registerLocalFunction(function);
    }

    /**
     * The same lookup as resolveFunction.
     */
    default Invocable findFunction(FunctionExpression node) throws Exception {
        return resolveFunction(node);
    }

    /**
     * Looks a function up by the text of its name, with the default type and precedence.
     */
    default Invocable find(AbstractTaggedValue name) throws Exception {
        return findFunction(String.valueOf(name), 1, null);
    }

    /**
     * Whether the given table's source can run the function itself. A resolver that knows nothing of
     * the table's source runs every function in the engine.
     */
    default boolean accepts(TableReference table, FunctionExpression operation) {
        return false;
    }
}
