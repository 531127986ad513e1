package WelveVex;

/**
 * Binds the generic file publisher to statements, file attributes and result metadata.
 */
class LinodeAdapter extends AbstractFilePublisher<Statement2, FileAttributes, ResultMeta> implements ResultSetListener {
   public LinodeAdapter(FileTransferClient client) {
      super(client);
   }

   // The connection events of a request (connected, connection status, disconnected, redirect,
   // cookie and status line) are not storage events; they are ignored here.
   @Override
   public void onColumnName(int index, String columnName) {
   }

   @Override
   public void onTableColumn(String tableName, int index, String columnName) {
   }

   @Override
   public void onColumnLabel(int index, String columnLabel) {
   }

   @Override
   public void onFlagArray(String key, boolean[] values) {
   }

   @Override
   public void onColumnDescriptor(String name, String datatype, String direction, String dbtype, String precision, boolean fixed) {
   }

   @Override
   public void onNamedIndex(String key, int index, String value) {
   }

   /**
    * The end of a transfer, with its direction.
    */
   @Override
   public void onRowIndex(int rowIndex) {
      sendLevel(rowIndex);
   }

   /**
    * An error, with its code and description.
    */
   @Override
   public void onParameterName(int index, String parameterName) {
      sendMessage(index, parameterName);
   }

   /**
    * A response header, with its name and value.
    */
   @Override
   public void onKeyValue(String key, String value) {
      handlePair(key, value);
   }

   /**
    * A log entry, with its level, message and type.
    */
   @Override
   public void onIndexedText(int index, String key, String value) {
      sendEntry(index, key, value);
   }

   /**
    * The server's certificate, to be accepted through flags[0].
    */
   @Override
   public void onBinaryColumn(byte[] value, String rawName, String datatype, String direction, boolean[] flags) {
      sendBlob(value, rawName, datatype, direction, flags);
   }

   /**
    * A secure-connection status message.
    */
   @Override
   public void onMessage(String message) {
      sendWarning(message);
   }

   /**
    * The start of a transfer, with its direction.
    */
   @Override
   public void onCount(int count) {
      sendSize(count);
   }

   /**
    * A block of transferred data.
    */
   @Override
   public void onLongBlock(int blockIndex, long offset, int size, byte[] data) {
      sendData(blockIndex, offset, size, data);
   }
}
