package WelveVex;

/**
 * Pairs two values with the fixed type code 7 and exposes the integer value under plain getter and
 * setter names.
 */
public class TaggedValue extends TypedPair {
    public TaggedValue(Object t, Object u) {
        super(t, u, 7);
    }

    public void setValue(int value) {
        setIntValue(value);
    }

    public int getValue() {
        return getIntValue();
    }
}
