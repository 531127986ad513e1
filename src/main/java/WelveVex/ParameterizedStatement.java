/*
 * Result set whose columns, row count and raw cells come from a ResultPage. Without a page it
 * reports 0 columns, 0 rows and null cells. bindValue swaps in a new page and repositions the
 * cursor through absolute(-1).
 */
package WelveVex;

import java.util.Hashtable;

/**
 * A result set whose rows are taken from a <code>ResultPage</code>.
 */
class ParameterizedStatement extends BaseResultSet
{
    private ResultPage rows;

    public ParameterizedStatement(SessionContext connection,
            StatementNode tree, ResultPage rows) {
        super(connection, tree);

        this.rows = rows;
    }

    @Override
    public void initialize(Hashtable properties)
            throws Exception
    {
        super.initialize(properties);
    }

    @Override
    public int getColumnCount() {
        if(rows != null) {
            return rows.getWidth();
        } else {
            return 0;
        }
    }

    /**
     * The rows of the page; none without a page.
     */
    @Override
    public int getAvailableRowCount() {
        return rows != null ? rows.getRowTotal() : 0;
    }

    @Override
    public String getRawValue(int ordinal)
            throws Exception {
        if(rows!=null) {
            // Reads the cell in the current rowIndex at the given ordinal.
            return rows.getCell(rowIndex, ordinal);
        } else {
            return null;
        }
    }

    @Override
    void bindValue(Object dataSource) throws Exception {
        if (this.rows!=null) {}
        // The source must be a ResultPage, or the cast fails.
        this.rows = (ResultPage) dataSource;
        // Repositioned through absolute(-1) each time the page changes, so the cursor no longer
        // points into the old page.
        this.absolute(-1);
    }

}
