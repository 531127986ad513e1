package WelveVex;

import java.util.Vector;

/**
 * A result made from rows held in memory, each row a Vector of column values. A maximum row count
 * can cut it short, and reset moves it back before the first row.
 */
class VectorResultSet extends ForwardOnlyRowSet {
    private final Vector rows;
    /**
     * The most rows next() gives; a negative value means no limit.
     */
    private int maxRows = -1;
    private int rowsRead;

    public VectorResultSet(SessionContext settings, ColumnInfo2[] columns, Vector rows) throws Exception {
        super(settings, null);
        this.columns = columns;
        this.rows = rows;
        reset();
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /**
     * Starts the rows over from before the first one.
     */
    public void reset() throws Exception {
        this.resultSet = new ResultSetBuilder(this.connection, null).fetchRows(this.columns, this.rows).getResultSet();
        this.rowsRead = 0;
    }

    @Override
    public boolean next() throws Exception {
        if (this.maxRows >= 0 && this.rowsRead >= this.maxRows) {
            return false;
        }
        if (!super.next()) {
            return false;
        }
        this.rowsRead++;
        return true;
    }
}
