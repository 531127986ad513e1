package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Manages a target output stream.
 */
public class StreamWriter {

    private int mode = 0;

    private BlockCompressOutputStream binaryWriter = null;
    private ChunkedWriter textWriter = null;

    /**
     * Create the resource with the given output stream.
     * @param output The target output stream.
     * @param archive Passed to the underlying writer.
     * @param fileLength File size, passed to the mode 0 writer.
     * @param mode 0 selects the block writer, any other value the chunked writer.
     */
    public StreamWriter(OutputStream output, ArchiveInterface archive, long fileLength, int mode) throws IOException {

        this.mode = mode;

        // Only one of the two writers is ever created. Mode decides which field is used, and the
        // other stays null.
        if (mode == 0){
            binaryWriter = new BlockCompressOutputStream(output, archive, fileLength);
            binaryWriter.writeHeader();
        }
        else {
            textWriter = new ChunkedWriter(output, archive);
            textWriter.writeHeader();
        }
    }

    /**
     * Write the given buffer
     * @param buffer a buffer with bytes that will be written
     * @param offset offset of bytes to be copied
     * @param length number of bytes to be copied
     * @throws java.io.IOException if error happened
     */
    public void write(byte[] buffer, int offset, int length) throws IOException {

        if (mode == 0)
            binaryWriter.write(buffer, offset, length);
        else
            textWriter.write(buffer, offset, length);
    }

    /**
     * Finish the active writer.
     * @throws java.io.IOException if error happened
     */
    public void close() throws IOException {

        if (mode == 0){
            // Mode 0 only flushes the block writer and leaves it and the output open, while the
            // other mode closes its writer.
            binaryWriter.flush();
        }
        else {
            textWriter.close();
        }
    }
}
