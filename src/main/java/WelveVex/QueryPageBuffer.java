/*
 * Holds up to maxRows rows of strings in one flat array of maxRows times column-count cells, where
 * cell (r, c) sits at r * columns + c. open adds a row by advancing rowCount, and setString writes
 * only into that newest row. isReady reports a full page, reset empties the page for reuse, and
 * close hands the buffer back to its owner. getRowTotal returns the column count and getWidth
 * returns the row count.
 */
package WelveVex;

import java.util.Arrays;

// Fixed-size page of string rows; cells are stored row by row in a single array.
class QueryPageBuffer implements ResultSession2 {
    private String[] buffer;
    private int rowCount;
    private PageBufferBase owner;
    private int maxRows;
    private String[] columnNames;

    public QueryPageBuffer(PageBufferBase owner, String[] columnNames, int maxRows) {
        this.owner = owner;
        this.columnNames = columnNames;
        this.maxRows = maxRows;
        // The array is allocated once. getRowTotal is safe to call here because columnNames is
        // assigned just above. With 3 columns and maxRows 10 the array has 30 cells.
        this.buffer = new String[maxRows * getRowTotal()];
    }

    @Override
    public void open() throws DatabaseException {
        if (this.rowCount >= this.maxRows) {
            throw Messages3.create("QueryPageBuffer", "Too many rows added to the page.",
                    new Object[0]);
        }
        // rowCount is also the number of the row now being filled, so open must come before the
        // setString calls for that row.
        this.rowCount++;
    }

    @Override
    public void setString(int columnIndex, String value) throws DatabaseException {
        if (columnIndex < 0 || columnIndex >= getRowTotal()) {
            throw Messages3.create("QueryPageBuffer", "Invalid column index", new Object[0]);
        }
        if (this.rowCount <= 0) {
            throw Messages3.create("QueryPageBuffer", "Invalid row.", new Object[0]);
        }
        int rowIndex = this.rowCount - 1;
        // Example: with 4 columns and the third row open (rowCount 3), column 1 lands at index 2 *
        // 4 + 1 = 9.
        this.buffer[rowIndex * getRowTotal() + columnIndex] = value;
    }

    @Override
    public boolean isReady() {
        return this.rowCount == this.maxRows;
    }

    @Override
    public void reset() {
        this.rowCount = 0;
        // Nulling every cell stops values from the previous page from showing through columns left
        // unset on the next one.
        Arrays.fill(this.buffer, null);
    }

    @Override
    public String[] getNames() {
        return this.columnNames;
    }

    @Override
    public int getRowTotal() {
        return this.columnNames.length;
    }

    @Override
    public int getWidth() {
        return this.rowCount;
    }

    @Override
    public String getCell(int rowIndex, int columnIndex) throws DatabaseException {
        if (rowIndex < 0 || rowIndex >= this.rowCount) {
            throw Messages3.create("QueryPageBuffer", "Invalid row index", new Object[0]);
        }
        if (columnIndex < 0 || columnIndex >= getRowTotal()) {
            throw Messages3.create("QueryPageBuffer", "Invalid column index", new Object[0]);
        }
        return this.buffer[rowIndex * getRowTotal() + columnIndex];
    }

    @Override
    public void close() throws DatabaseException {
        // Cells are not cleared here; reset does that separately.
        this.owner.release(this);
    }
}
