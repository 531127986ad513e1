package WelveVex;

/**
 * A file publisher for row statements. All of its behaviour comes from AbstractFilePublisher.
 */
class RowHandler
    extends AbstractFilePublisher<DefaultStatement, RowAttributes, RowResult>
    implements RowOperations {

    public RowHandler(FileTransferClient client) {
        super(client);
    }

}
