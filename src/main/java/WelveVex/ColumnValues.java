/*
 * Pairs an int array with a value array that are read by the same index; size() counts only the
 * values, so the int array must be at least as long.
 */
package WelveVex;

class ColumnValues extends AbstractPlaceholder {

    private int[] ints;
    private Object[] values;

    public ColumnValues(int[] ints, Object[] value) {
        this.ints = ints;
        this.values = value;
    }

    public int size() {
        return this.values.length;
    }

    public int getInt(int index) {
        return this.ints[index];
    }

    public Object getValue(int index) {
        return this.values[index];
    }
}
