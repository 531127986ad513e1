package WelveVex;

/**
 * A scalar or aggregate SQL function of the engine: BaseFunction under the name its subclasses
 * extend, with the name, result type and argument bounds given to the constructor.
 */
public abstract class Function extends BaseFunction {

    public Function(String name, int resultType, int minArgs, int maxArgs) {
        super(name, resultType, minArgs, maxArgs);
    }

    /**
     * Same as getResultType: the java.sql.Types code of the result, -99 when it follows the
     * arguments.
     */
    public int getType() {
        return getResultType();
    }

    /**
     * Returns true if the function is able to check the values of "*" arguments right away or
     * delay that test until runtime; only aggregates do.
     */
    public boolean isWildcard() {
        return false;
    }
}
