package WelveVex;

/**
 * A helper class, used by objects that cache values.
 */
class TimedValue {
    /**
     * The time at which the value was retrieved.
     */
    public long timestamp;

    /**
     * The cached value.
     */
    public Object value;

    /**
     * Returns a value indicating whether the object is older than told.
     *
     * @param secondsOld The expected age.
     * @return Returns true if the object is older than expected.
     */
    public boolean isOlderThan(int secondsOld) {
        long elapsed = System.currentTimeMillis() - timestamp;
        // For example, isOlderThan(5) is true once 5000 ms have passed. A very large count can
        // overflow the int product.
        return (elapsed >= secondsOld * 1000);
    }

    public TimedValue copy() {
        TimedValue copyOf = new TimedValue();
        copyOf.timestamp = timestamp;
        // value must be an Object[], or this throws ClassCastException. The clone is shallow, so
        // the array elements are shared.
        copyOf.value = ((Object[]) value).clone();

        return copyOf;
    }

    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
