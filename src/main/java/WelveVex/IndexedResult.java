/*
 * Result metadata extended with an index, set by the constructor and returned by getIndex.
 */
package WelveVex;

class IndexedResult extends ResultMetadata {
    private int index = -1;

    public IndexedResult(UpperCaseColumnInfo[] columns, ColumnMetadata[] counts, int index) {
        super(columns, counts);
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
