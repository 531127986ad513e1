/*
 * Receives column information through setters: per-index name, value, type, size and detail, a
 * whole array of names, complete columns with a binary variant, a catalog name, and raw byte data
 * that can be set or appended.
 */
package WelveVex;

public interface ColumnSink3 {

    void setName(int index, String name);
    void setValue(String value, int index, String key);

    void setType(int index, String type);
    void setSize(int index, String size);
    void setDetail(int index, String key, String value);

    void setNames(String[] names);

    void addColumn(String columnName, String columnType, String colTypeArray, String[] keyTypes, boolean primaryKeyFlag);
    void addBinaryColumn(byte[] array, String schemaName, String tableName, String columnName, String indexName,
                         String keyName, boolean[] tableNames);

    void setCatalog(String catalogName);
    void setData(byte[] dataArray);
    void appendData(byte[] dataArray);
}
