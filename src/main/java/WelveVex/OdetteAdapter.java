package WelveVex;

/**
 * Binds the generic publisher base to this module's statement, attribute and metadata types.
 */
class OdetteAdapter extends AbstractFilePublisher<Statement2, FileAttributes, ResultMeta>
    implements FilePublisherApi
{

    public OdetteAdapter(FileTransferClient client)
    {
        super(client);
    }
}
