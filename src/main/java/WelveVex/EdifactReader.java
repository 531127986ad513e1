package WelveVex;

/**
 * An EDIFACT reader: an EDI parser created with mode 1.
 */
public class EdifactReader extends EdiParser {
    /**
     * Constructs the parser.
     *
     * @param listener the listener the parser reports to
     * @param owner    the facade that owns the parser
     */
    public EdifactReader(Object listener, Object owner) {
        super(listener, owner);
        // Every EdifactReader is created with mode 1.
        setMode(1);
    }
}
