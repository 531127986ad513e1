/*
 * Callback interface for receiving table and column metadata piece by piece; every method returns
 * void, so an implementation only collects what it is handed. The first four methods each take a
 * schema, an int index and one value; onTableName and onTypeName add table and type names. The
 * rest take long positional lists mixing strings, numbers and parallel arrays, and parameter names
 * repeat across unlike types, so callers and implementations must match arguments by position and
 * declared type.
 */
package WelveVex;

public interface TableMetadataListener {

    /**
     * isNullable is an array, not a single flag, even though the call carries one index.
     */
    void onNullability(String schema, int index, boolean[] isNullable);
    void onColumnName(String schema, int index, String columnName);
    void onIndexName(String schema, int index, String indexName);
    void onKeyName(String schema, int index, String keyName);

    void onTableName(String schema, String tableName);
    void onTypeName(String schema, int index, String typeName, String indexName);

    void onRoutine(String schemaName, String tableName, String columnName, String indexName, String keyName,
                   boolean[] isNullable, boolean[] isVarchar, String[] tableName2, String[] columnName2,
                   String keyName2);
    void onProcedure(String routineFlag, String schemaName, String tableName, int index, String[] columnName,
                     int[] columnTypes);
    /**
     * Seventeen parameters; names such as isNullable and indexName are declared here as int[] and
     * long[], unlike in the methods above.
     */
    void onIndexDetails(String dummyColumnName, String tableName, String columnName, int index, int[] isNullable,
                        long[] indexName, String[] keyName, String[] tableName2, String[] columnName2,
                        int[] columnNames, long[] indexNames, long[] tableNames, long[] columnNames2,
                        int[] indexTypes, int[] keyTypes, String[] columnTypes, int[] flags);

    void onTableDetails(String rollupFlag, String routineFlag, String tableName, int index, long tableType,
                        String columnName, String keyName, int tableNames, long indexName, long keyName2,
                        long columnName2, int tableName2, int columnName3, String keyName3, boolean indexName2,
                        int[] tableName3);
    /**
     * onUniqueness, onIndexFlags and onKeyFlags share one shape: three strings, a boolean and an
     * int array.
     */
    void onUniqueness(String columnName1, String columnName2, String columnName3, boolean isUnique, int[] null2);

    void onIndexInfo(String columnName1, String tableName, String rollupFlag, int indexType, long columnName2,
                     String routineFlag, String columnName3, int rollupType, long keyName, long tableName2,
                     long indexName, int columnName4, int keyName2, String columnName5, boolean rollupFlag2,
                     int[] rollupType2);
    void onIndexFlags(String tableName, String columnName, String indexName, boolean isUnique, int[] indexTypes);

    void onColumnDetails(String rollupFlag, String routineFlag, String tableName, int index, int tableName2,
                         int columnName, long keyName, String indexName, String columnName2, int keyName2,
                         long indexName2, long columnName3, long keyName3, int columnName4, int indexName3,
                         String columnName5, String[] rollupFlag2, boolean tableName3, int[] routineFlag2);
    void onRowCount(String columnName, String tableName, String indexName, long rowCount, int columnCount,
                    int[] indexTypes);
    void onRowFlag(String columnName1, String tableName1, String columnName2, long count, boolean flag, int[] indexTypes);

    void onIndexMeta(String tableName1, String tableName2, String tableName3, String columnName, int indexType,
                     boolean indexFlag, int[] indexTypes);
    void onKeyFlags(String keyName1, String keyName2, String keyName3, boolean flag, int[] keyIndexes);
    /**
     * Same three leading strings as onKeyFlags, with a fourth string in place of the boolean.
     */
    void onPartition(String keyName1, String keyName2, String keyName3, String columnName, int[] keyIndexes);
}
