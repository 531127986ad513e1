package WelveVex;

/**
 * Publisher specialised for statements, file attributes and result metadata.
 */
class DigitalOceanSpacesAdapter extends AbstractFilePublisher<Statement2, FileAttributes, ResultMeta>
		implements ColumnDataListener
{

    public DigitalOceanSpacesAdapter(FileTransferClient client) {
        super(client);
    }

    // The certificate events (a certificate of a chain being checked, a certificate listed from a
    // store) are not storage events; they are ignored here, as LinodeAdapter ignores connection
    // events.
    @Override
    public void onBinaryRange(byte[] data, String col, String table, String column, int index, int total) {
    }

    @Override
    public void onBinaryColumn(byte[] data, String col, String table, String column, boolean eot) {
    }

    /**
     * A log entry, with its level, message and type.
     */
    @Override
    public void onIndexedText(int pos, String substr, String term) {
        sendEntry(pos, substr, term);
    }
}
