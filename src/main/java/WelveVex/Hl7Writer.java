package WelveVex;

/**
 * An EdiWriter whose mode is always set to 5 (HL7) at construction.
 */
public class Hl7Writer extends EdiWriter {
    public Hl7Writer(Object buffer, Object command) {
        super(buffer, command);
        setMode(5);
    }
}
