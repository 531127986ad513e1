/*
 * List of row values that also serves as a pool handle and an aggregate state. accumulate appends
 * values in order and getNode reads them back by index. Validity is the scrollable flag, which
 * close clears. Copies made through copyList keep both the flag and the owner.
 */
package WelveVex;

class CursorState extends ChecksumList implements PoolHandle, AggregateState {

    private boolean scrollable;
    private Toggleable owner;

    public CursorState(int i, boolean scrollable, Toggleable owner) {
        super(i);
        this.scrollable = scrollable;
        this.owner = owner;
    }

    /**
     * Used only by copyList. The owner reference is shared with the copy, not duplicated.
     */
    private CursorState(CursorState source) throws Exception {
        super(source);
        this.scrollable = source.scrollable;
        this.owner = source.owner;
    }

    @Override
    public boolean isValid() { return scrollable; }

    /**
     * close only clears the flag. The items stay in the list.
     */
    @Override
    public void close() { scrollable = false; }

    @Override
    public Toggleable getDelegate() { return owner; }

    /**
     * Adds the value as the next item of the list.
     */
    @Override
    public void accumulate(RowValue value) { addItem(value); }

    @Override
    public RowValue getNode(int index) { return getItem(index); }

    @Override
    protected ChecksumList copyList() throws Exception {
        return new CursorState(this);
    }

}
