/*
 * Adds only a constructor passing the client to AbstractFilePublisher.
 */
package WelveVex;

class S3Adapter
    extends AbstractFilePublisher<Statement2, FileAttributes, ResultMeta>
    implements EntityOperations {

    public S3Adapter(FileTransferClient client) {
        super(client);
    }
}
