package WelveVex;

/**
 * Reads at most a given number of rows from another result set; the rows past the limit are not
 * read.
 */
class LimitedCursor extends ForwardOnlyRowSet {
    private final int maxRows;
    private int rowsRead;

    public LimitedCursor(ResultSet2 cursor, int maxRows) {
        super(null, cursor);
        this.maxRows = maxRows;
    }

    @Override
    public boolean next() throws Exception {
        if (this.rowsRead >= this.maxRows) {
            return false;
        }
        if (!super.next()) {
            return false;
        }
        this.rowsRead++;
        return true;
    }
}
