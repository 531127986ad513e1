package WelveVex;

/**
 * A SQL function the engine can call: its name, argument bounds and result type, the flags the
 * planner reads to decide where and when it runs, and the call itself.
 */
public interface Invocable extends FunctionInfo {
    String getName();

    int getMinArgs();

    int getMaxArgs();

    /**
     * The java.sql.Types code of the result; -99 when the result follows the arguments.
     */
    int getResultType();

    /**
     * Same as getResultType.
     */
    default int getReturnType() {
        return getResultType();
    }

    boolean isNonDeterministic();

    boolean isAggregate();

    /**
     * True for an aggregate that aggregates even without a GROUP BY over its arguments.
     */
    default boolean isAlwaysAggregate() {
        return false;
    }

    /**
     * A volatile function is never folded into a constant; by default that is a
     * non-deterministic one.
     */
    default boolean isVolatile() {
        return isNonDeterministic();
    }

    /**
     * True when the function must run on the data source rather than in the engine.
     */
    default boolean isServerSide() {
        return false;
    }

    /**
     * True when the underlying result set already holds the function's value, so it is read by
     * ordinal like a plain column.
     */
    default boolean isDirect() {
        return false;
    }

    boolean isSupported();

    Object invoke(FunctionCallContext context, Object[] args) throws Exception;

    /**
     * Describes the result column from the sources of the arguments.
     */
    FunctionOperand resolveResult(FunctionOperand[] sources) throws Exception;
}
