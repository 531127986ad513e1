package WelveVex;

/**
 * A result that also holds the output parameters of the statement that made it: their
 * definitions, a value by name, and the return value.
 */
public interface ParameterSource {
    /**
     * The output parameters; an empty array when there are none.
     */
    ColumnDescriptor[] getParameterDefs();

    /**
     * The value of the named output parameter, converted to the java.sql.Types code given; null
     * for an unknown name.
     */
    Object resolve(String name, int type) throws Exception;

    /**
     * The return value of the statement, converted to the java.sql.Types code given.
     */
    Object fetch(int type) throws Exception;
}
