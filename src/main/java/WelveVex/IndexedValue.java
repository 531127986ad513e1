package WelveVex;

/**
 * Immutable pair of a position and its table.
 */
class IndexedValue
{
    public final TableReference table;
    public final int index;

    IndexedValue(int index, TableReference table)
    {
        this.index = index;
        this.table = table;
    }
}
