package WelveVex;

/**
 * The file publisher of the Wasabi provider (WasabiProvider). All of its behaviour comes from AbstractFilePublisher.
 */
class WasabiAdapter
    extends AbstractFilePublisher<DefaultStatement, WasabiFileAttributes, WasabiResultMeta>
    implements RowOperations {

    public WasabiAdapter(FileTransferClient client) {
        super(client);
    }

}
