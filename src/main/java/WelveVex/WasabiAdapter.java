package WelveVex;

/**
 * A file publisher for row statements. All of its behaviour comes from AbstractFilePublisher.
 */
class WasabiAdapter
    extends AbstractFilePublisher<DefaultStatement, RowAttributes, RowResult>
    implements RowOperations {

    public WasabiAdapter(FileTransferClient client) {
        super(client);
    }

}
