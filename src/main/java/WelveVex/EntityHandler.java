package WelveVex;

/**
 * A file publisher for Statement2 and FileAttributes. All of its behaviour comes from
 * AbstractFilePublisher.
 */
class EntityHandler
    extends AbstractFilePublisher<Statement2, FileAttributes, ResultMeta>
    implements EntityOperations {

    public EntityHandler(FileTransferClient client) {
        super(client);
    }
}
