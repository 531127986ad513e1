package WelveVex;

/**
 * An EDIFACT reader: an EDI parser created with mode 1.
 */
public class EdifactReader extends EdiParser {
    /**
     * Constructs the parser.
     *
     * @param key   the key for the pair
     * @param value the value to use for this pair
     */
    public EdifactReader(Object key, Object value) {
        super(key, value);
        // Every EdifactReader is created with mode 1.
        setMode(1);
    }
}
