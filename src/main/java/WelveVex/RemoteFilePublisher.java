/*
 * Ties AbstractFilePublisher to Statement2, FileAttributes and ResultMeta over a given
 * FileTransferClient.
 */
package WelveVex;

class RemoteFilePublisher extends AbstractFilePublisher<Statement2, FileAttributes, ResultMeta>
    implements FilePublisherApi
{

    public RemoteFilePublisher(FileTransferClient client)
    {
        super(client);
    }
}
