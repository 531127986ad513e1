/*
 * Passes a wrapped result set through unchanged except for one extra trailing boolean column,
 * "_cdatasync_deleted", whose value is always false. Row movement, row count, closing and the
 * listener all go to the wrapped set. getColumns builds the widened column array once and caches
 * it until close, and getColumnCount adds one to the wrapped count, so the extra column sits at
 * the last zero-based index.
 */
package WelveVex;

/**
 * Wraps a result set and adds a "_cdatasync_deleted" column that is always false.
 */
class SyncDeleteWrapper implements ResultSet2 {
    private ResultSet2 supportedSchemes;
    /**
     * Cached column array with the extra column appended; null until the first getColumns call and
     * again after close.
     */
    private ColumnInfo2[] previousStatements;

    public SyncDeleteWrapper(ResultSet2 schemes) {
        this.supportedSchemes = schemes;
    }

    @Override
    public boolean previous() throws Exception {
        return supportedSchemes.previous();
    }

    @Override
    public boolean next() throws Exception {
        return supportedSchemes.next();
    }

    @Override
    public boolean absolute(int index) throws Exception {
        return supportedSchemes.absolute(index);
    }

    @Override
    public void close() throws Exception {
        supportedSchemes.close();
        previousStatements = null;
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        if (previousStatements == null) {
            ColumnInfo2[] iterator = supportedSchemes.getColumns();
            int length = iterator.length;

            ColumnInfo2[] next = new ColumnInfo2[length + 1];
            for(int i = 0; i < length; i++) {
                next[i] = iterator[i];
            }
            next[length] = new UpperCaseColumnInfo(length, "", "", "", "", "_cdatasync_deleted", "_cdatasync_deleted", 16, 0, 0,
                    0, 0, false, false, false, true, true, false, false, null, null, null);
            previousStatements = next;
        }

        return previousStatements;
    }

    @Override
    public Object getValue(int index) throws Exception {
        // An index equal to the wrapped column count is the added column: with 3 wrapped columns,
        // index 3 returns false and 0 to 2 go to the wrapped set.
        if (index == supportedSchemes.getColumnCount())
            return Boolean.FALSE;
        else
            return supportedSchemes.getValue(index);
    }

    @Override
    public Object getValue(int row, int column) throws Exception {
        if (row == supportedSchemes.getColumnCount())
            return Boolean.FALSE;
        else
            return supportedSchemes.getValue(row, column);
    }

    @Override
    public int getColumnCount() {
        return supportedSchemes.getColumnCount() + 1;
    }

    @Override
    public int getRowCount() throws Exception {
        return supportedSchemes.getRowCount();
    }

    @Override
    public void setListener(Options2 listener) {
        supportedSchemes.setListener(listener);
    }
}
