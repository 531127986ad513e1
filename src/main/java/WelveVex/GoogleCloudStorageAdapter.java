package WelveVex;

/**
 * Binds the generic file publisher to the Google Cloud Storage provider's statement, file
 * attribute and metadata types; all of its behaviour comes from AbstractFilePublisher.
 */
class GoogleCloudStorageAdapter extends AbstractFilePublisher<Statement2, FileAttributes, ResultMeta>
{
    public GoogleCloudStorageAdapter(FileTransferClient client)
    {
        super(client);
    }
}
