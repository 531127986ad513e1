package WelveVex;

/**
 * Receives a result set: column descriptions, then startRows, the rows, and endRows.
 */
public interface StatementExecutor {

    void addRow(TableInfo2 row) throws Exception;

    void addColumns(ColumnInfo desc, ColumnInfo2[] columnDesc) throws Exception;

    void startRows() throws Exception;

    void endRows() throws Exception;

    void setColumnInfo(ColumnInfo connection) throws Exception;
}
