package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects bytes in memory and writes them to the blob only when the stream is closed.
 */
class BlobOutputStream extends OutputStream {
    private StoreEntry blob = null;
    private ByteArrayOutputStream baos = null;

    /**
     * Constructs an OutputStream which uses the specified writer-oriented
     * blob data handle.
     *
     @param blob the blob data wrapper.
     @param extendAccess true if need to persist original byte data,
     otherwise does not need.
     */
    public BlobOutputStream(StoreEntry blob, boolean extendAccess) {
        super();
        this.blob = blob;
        this.baos = new ByteArrayOutputStream();
        // When extendAccess is set, new writes are appended after the blob's existing content.
        if (extendAccess) {
            byte[] bytes = blob.getContent();
            if ((bytes != null) && (bytes.length > 0)) {
                baos.write(bytes, 0, bytes.length);
            }
        }
    }
    /**
     * Writes a byte of data to the stream.
     *
     @param b the byte of data to be written.
     @throws IOException an error occurred when writing byte,
     especially the stream has been closed.
     */
    @Override
    public void write(int b) throws IOException {
        // Keeps only the low 8 bits of b, as OutputStream requires.
        byte[] bytes = new byte[]{(byte) (b & 0xff)};
        write(bytes, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (baos == null) throw new IOException("The stream is closed.");
        baos.write(b, off, len);
    }
    /**
     * Closes this output stream and releases any system resources
     * associated with this stream.
     * <p>
     * Once the stream has been closed, further write operations will throw an
     * IOException. Closing a previously closed stream has no effect.
     *
     @throws IOException if an I/O error occurs
     */
    @Override
    public void close() throws IOException {
        // A second close does nothing; the blob is written exactly once.
        if (baos == null) return;
        baos.flush();
        blob.setBytes(baos.toByteArray());
        baos.close();
        baos = null;
    }


}
