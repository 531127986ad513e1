package WelveVex;

/**
 * A text formatter, as the plugin registry finds it: the Function2 calls and description names,
 * and the two below.
 */
public interface ConfigResolver extends Function2 {

    /**
     * Keys and values are paired arrays describing the setting to resolve: the attribute values
     * and the formatter's parameters, formatted as evaluate does.
     */
    public default String resolve(String[] keys, String[] values) throws DatabaseException {
        return evaluate(keys, values);
    }

    /**
     * The formatter's name, as its error messages and descriptions show it.
     */
    public default String getName() {
        return StringUtil2.nameOf(this);
    }
}
