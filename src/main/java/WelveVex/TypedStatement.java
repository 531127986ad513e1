package WelveVex;

/**
 * Publisher specialised for statements, file attributes and result metadata.
 */
class TypedStatement extends AbstractFilePublisher<Statement2, FileAttributes, ResultMeta>
		implements ColumnDataListener
{

    public TypedStatement(FileTransferClient client) {
        super(client);
    }
    
}
