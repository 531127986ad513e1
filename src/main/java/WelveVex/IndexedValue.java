package WelveVex;

/**
 * Immutable pair of a position and its column.
 */
class IndexedValue
{
    public final TableReference value;
    public final int index;

    IndexedValue(int index, TableReference value)
    {
        this.index = index;
        this.value = value;
    }
}
