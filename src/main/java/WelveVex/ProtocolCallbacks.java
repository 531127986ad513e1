/*
 * Extends MetaDataSink with thirteen callbacks that receive column, row, table, index, enum and
 * blob details, plus warnings, notices, info, status and plain messages. Implementations decide
 * what each call does, because this interface holds no code of its own.
 */
package WelveVex;

public interface ProtocolCallbacks extends MetaDataSink {
   /**
    * Takes per-column details as separate arrays together with a count.
    */
   void handleColumnDefinitions(String catalog, String schema, String table, int columnCount, int[] types, boolean[] flags, int[] sizes, String[] names);

   void handleRowMetadata(String catalog, String schema, String table, String key, String value, boolean[] flags, String[] names, boolean[] options, int[] sizes, String[] labels);

   /**
    * Warnings, notices and info calls all share the same shape of source, code and message.
    */
   void handleWarning(String source, int code, String message);

   void handleFlags(String source, int index, boolean[] flags);

   void handleNotice(String source, int code, String message);

   void handleInfo(String source, int code, String message);

   void handleTableInfo(String source, int index, String catalog, String schema, String table, String type, String remarks, int count, String comment, long size, String engine, boolean[] flags);

   void handleBinaryData(String source, int index, byte[] data, int length, String type);

   void handleMessage(String message);

   void handleEnumValues(String source, int index, String[] values, String catalog, String schema, String table, String column);

   void handleBlob(String source, int index, String catalog, String schema, String table, String column, String type, long length, byte[] data);

   void handleStatus(String source, String status, int code);

   void handleIndexInfo(String catalog, String schema, String table, String indexName, String column, String type, int position, String order, String[] columns, String filter, int cardinality);
}
