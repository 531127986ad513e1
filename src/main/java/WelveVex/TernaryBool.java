package WelveVex;

/** Represents a value on a boolean domain, with an unknown third value. */
public class TernaryBool extends TypedValue {
    /** The true value. */
    public static TernaryBool TRUE = new TernaryBool(Boolean.valueOf(true));

    /** The false value. */
    public static TernaryBool FALSE = new TernaryBool(Boolean.valueOf(false));

    /** The unknown value. */
    public static TernaryBool UNKNOWN = new TernaryBool();

    /**
     * Performs an OR operation of two ternary values.
     *
     * @param left  The first value.
     * @param right The second value.
     * @return The resulting value.
     */
    public static TernaryBool or(final RowValue left, final RowValue right) {
        // TRUE wins as soon as either side is TRUE, even when the other side is UNKNOWN.
        if (left.equals(TernaryBool.TRUE) || right.equals(TernaryBool.TRUE))
            return TernaryBool.TRUE;

        // FALSE only when both sides are FALSE; any other mix, such as FALSE with UNKNOWN, falls
        // through to UNKNOWN.
        if (left.equals(TernaryBool.FALSE) && right.equals(TernaryBool.FALSE))
            return TernaryBool.FALSE;

        return TernaryBool.UNKNOWN;
    }

    /**
     * Performs an AND operation of two ternary values.
     *
     * @param left  The first value.
     * @param right The second value.
     * @return The resulting value.
     */
    public static TernaryBool and(final RowValue left, final RowValue right) {
        // TRUE only when both sides are TRUE.
        if (left.equals(TernaryBool.TRUE) && right.equals(TernaryBool.TRUE))
            return TernaryBool.TRUE;

        // FALSE dominates, so FALSE AND UNKNOWN gives FALSE rather than UNKNOWN.
        if (left.equals(TernaryBool.FALSE) || right.equals(TernaryBool.FALSE))
            return TernaryBool.FALSE;

        return TernaryBool.UNKNOWN;
    }

    /**
     * Tests whether two ternary values match.
     *
     * @param left  The first value.
     * @param right The second value.
     * @return The resulting value, which may be unknown if either is unknown.
     */
    public static TernaryBool equivalent(final RowValue left, final RowValue right) {
        // UNKNOWN on either side makes the result UNKNOWN, including UNKNOWN compared with
        // UNKNOWN.
        if (left.equals(TernaryBool.UNKNOWN) || right.equals(TernaryBool.UNKNOWN))
            return TernaryBool.UNKNOWN;

        return left.equals(right) ? TernaryBool.TRUE : TernaryBool.FALSE;
    }

    /** Creates an unknown value. */
    private TernaryBool() {
        // A null value marks the unknown state; copy, hashCode and toString all test for it.
        super(null, null);
    }

    /**
     * Initializes a new instance of the TernaryBool class.
     *
     * @param value The boolean value, which may be null.
     */
    private TernaryBool(final Boolean value) {
        super(value, value == null
                ? TypedValue.NULL_VALUE.toString()
                : (value.booleanValue() ? "true" : "false"));
    }

    /** Returns a string representation of this object. */
    public String toString() {
        return this.getValue() == null
                ? TypedValue.NULL_VALUE.toString() : super.toString();
    }

    /** Creates a copy of the object. */
    public RowValue copy() throws Exception {
        final Object value = this.getValue();

        return value == null
                ? new TernaryBool()
                : new TernaryBool(((Boolean) value));
    }

    /** Computes a hash-code of this object which is usable in hash table keys. */
    public int hashCode() {
        final Object value = this.getValue();

        // The unknown value hashes to Integer.MIN_VALUE + 1, so it differs from both the true and
        // the false hash.
        if (value == null)
            return 0 + Integer.MIN_VALUE + 1;

        // True hashes to Integer.MAX_VALUE and false hashes to 0.
        return ((Boolean) value).booleanValue() ? 0 + Integer.MAX_VALUE : 0;
    }
}
