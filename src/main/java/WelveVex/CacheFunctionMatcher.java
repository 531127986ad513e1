package WelveVex;

import java.util.Hashtable;

/**
 * The function matcher of the queries a statement runs against its cache (see
 * CacheQueryStatement). The cache has no functions of the data source, so the lookups skip the
 * source: a name is found only among the functions registered on this matcher, by upper-case name,
 * and every other function is left to the engine.
 */
public class CacheFunctionMatcher implements FunctionResolver {
    private final Hashtable<String, Invocable> localFunctions = new Hashtable<String, Invocable>();

    public CacheFunctionMatcher() {
    }

    @Override
    public Invocable findFunction(String funcName, int type, String precedence) {
        return funcName == null ? null : localFunctions.get(funcName.toUpperCase());
    }

    @Override
    public Invocable resolveFunction(FunctionExpression node) throws Exception {
        return findFunction(node.getFunctionName(), 1, null);
    }

    /**
     * Registers a function under its name; a function without a name is ignored, and a name that is
     * already registered is refused.
     */
    @Override
    public void registerLocalFunction(Invocable function) throws Exception {
        String name = function == null ? null : function.getName();
        if (name == null || name.length() == 0) {
            return;
        }
        if (localFunctions.containsKey(name.toUpperCase())) {
            throw new DatabaseException("Functions", "The function '" + name + "' already exists.");
        }
        localFunctions.put(name.toUpperCase(), function);
    }

    /**
     * True when the call names a registered aggregate function.
     */
    @Override
    public boolean isAggregateFunction(TableReference ci, FunctionExpression fCall) {
        Invocable f = findFunction(fCall.getFunctionName(), 1, null);
        return f != null && f.isAggregate();
    }

    /**
     * The cache passes no function to a source, so it never splits the parameters of one.
     */
    @Override
    public boolean getServerFuncSeparateParams() {
        return false;
    }
}
