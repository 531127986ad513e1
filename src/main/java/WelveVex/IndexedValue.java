package WelveVex;

/**
 * Immutable pair of a position and its column.
 */
class IndexedValue
{
    public final ColumnInfo value;
    public final int index;

    IndexedValue(int index, ColumnInfo value)
    {
        this.index = index;
        this.value = value;
    }
}
