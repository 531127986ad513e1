package WelveVex;

/**
 * Interface for an object which wants to be updated when entries
 * of temporary buffers are updated. Applications that wishes to keep
 * a track of other object updates should use this interface.
 */
public interface BufferWriter {
    /**
     * Method fired after the temporary buffer was updated.
     * @param bufferName Name of the buffer/object that is updated
     * @param buf        Buffer contents changed
     * @param bufLen     Length of newly changed buffer
     * @param position   Position from where the buffer was updated
     */
    public void bufferUpdated(String bufferName, byte[] buf, int bufLen,
        int position);

    /**
     * Method fired when buffer contents are written.
     * @param bufferName Name of the buffer/object that is updated
     * @param buf        Buffer contents
     * @param recordOffset     Offset in the buffer
     * @param bufLen   Length of the data
     */
    public void bufferWritten(String bufferName, byte[] buf, int recordOffset,
        int bufLen);

    /**
     * Returns whether the writer has a version.
     * @return true if the writer has a version
     */
    public boolean hasVersion();

    /**
     * Returns the version number of the writer.
     * @return Version number of the writer
     */
    public int getVersion();

    /**
     * Log a statement.
     * @param levelNum The log level number.
     * @param title The log title.
     * @param cookie The message cookie.
     */
    void log(int levelNum, String title, String cookie);

    /**
     * Whether the writer wants buffer contents at all; a writer that is set takes them unless it
     * says otherwise.
     * @return true if buffer contents are to be passed on
     */
    default boolean isEnabled() {
        return true;
    }
}
