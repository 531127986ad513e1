/*
 * Extends RowEventHandler with callbacks for per-row null flags, table metadata and single field
 * descriptions.
 */
package WelveVex;

public interface ResultSink extends RowEventHandler {
    void handleFlags(int statementIndex, int rowIndex, boolean[] nullList);

    void onMetadata(String catalog, String schema, String table, int recursionLevel, String fieldNames, long fieldLengths, String enhancedNames);

    void onField(String schema, String table, String fieldName, int fieldType);
}
