package WelveVex;

/**
* Box class for carrying an array of objects.
*/
public final class ObjectArrayHolder {

    /** The wrapped array. */
    public Object[] items;

    /**
     * Creates a box object for the specified array.
     *
     * @param items the array to box
     */
    public ObjectArrayHolder(Object[] items) {
        this.items = items;
    }

}
