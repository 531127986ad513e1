package WelveVex;

/**
 * A Pair whose capacity is set to 5.
 */
public class FixedArityBuffer extends Pair {
    public FixedArityBuffer(Object buffer, Object command) {
        super(buffer, command);
        setCapacity(5);
    }
}
