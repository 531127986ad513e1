package WelveVex;

/**
 * A pair of values, created with mode 1.
 */
public class ColumnGroup extends EdiParser {
    /**
     * Constructs the parser.
     *
     * @param key   the key for the pair
     * @param value the value to use for this pair
     */
    public ColumnGroup(Object key, Object value) {
        super(key, value);
        // Every ColumnGroup is created with mode 1.
        setMode(1);
    }
}
