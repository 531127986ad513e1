package WelveVex;

/**
 * Callback interface for a result's status, column descriptions, raw-byte rows with per-column
 * null flags, and errors.
 */
public interface ResultHandler2 {
    void onStatus(int rows, String message);

    void onColumn(int index, String columnName, int dataType, String typeName, boolean isKey);

    void onRow(String tableName, int index, byte[] row, String tn2, String tn3, String tn4, boolean[] columnNulls);

    void onError(String message, int errorCode, String sqlState);
}
