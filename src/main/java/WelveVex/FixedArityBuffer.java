package WelveVex;

/**
 * A EdiWriter whose mode is always set to 5 (HL7) at construction.
 */
public class FixedArityBuffer extends EdiWriter {
    public FixedArityBuffer(Object buffer, Object command) {
        super(buffer, command);
        setMode(5);
    }
}
