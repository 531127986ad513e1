package WelveVex;

/**
 * A Pair whose mode is always set to 5 (HL7) at construction.
 */
public class FixedArityBuffer extends Pair {
    public FixedArityBuffer(Object buffer, Object command) {
        super(buffer, command);
        setMode(5);
    }
}
