/*
 * Write-side contract for an output target. Values go in as strings by position, by key and
 * position, with a type name, or as a whole row. Queries go in as text with catalog, schema and
 * parameters, or as a binary block with flags. Raw text and byte payloads can also be written.
 */
package WelveVex;

public interface OutputWriter {
    void setStringAt(int index, String value);

    void setIndexedValue(String key, int index, String value);

    void setNullableAt(int index, String value);

    void setRawAt(int index, String value);

    void setTypedValue(int index, String value, String typeName);

    void setRow(String[] row);

    void setQuery(String sql, String catalog, String schema, String[] params, boolean flag);

    void setBinaryParams(byte[] data, String typeName, String name, String catalog, String schema,
                         String sql, boolean[] flags);

    void setText(String text);

    void setBytes(byte[] bytes);

    void setRawBytes(byte[] bytes);
}
