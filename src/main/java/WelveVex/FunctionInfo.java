package WelveVex;

/**
 * A function as a lookup finds it: its name and the call. A SQL function is one the SQL engine
 * runs (an Invocable), so a query can name it in the SQL it writes; any other function is only
 * called here.
 */
public interface FunctionInfo
{
    String getName();

    Object invoke(FunctionCallContext context, Object[] args) throws Exception;

    /**
     * True for a function of the SQL engine.
     */
    default boolean isSqlFunction()
    {
        return this instanceof Invocable;
    }

    /**
     * The name a function gives in its messages: the name of a FunctionInfo, else the simple name
     * of its class.
     */
    static String nameOf(Object function)
    {
        if (function instanceof FunctionInfo)
        {
            String name = ((FunctionInfo) function).getName();
            if (name != null)
                return name;
        }
        return StringUtils2.nameOf(function);
    }
}
