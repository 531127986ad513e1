package WelveVex;

/**
 * Binds the generic file publisher to statements, file attributes and result metadata.
 */
class DataAdapter extends AbstractFilePublisher<Statement2, FileAttributes, ResultMeta> implements ResultSetListener {
   public DataAdapter(FileTransferClient client) {
      super(client);
   }
}
