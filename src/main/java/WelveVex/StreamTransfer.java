/*
 * Adapter over SevenZipWriter. Each constructor picks the target (a random-access file, an output
 * stream, or neither) and hands the options and base path to the writer. writeHeader passes flags
 * from the options. addStream or createItem turn their arguments into a CentralDirectoryRecord and
 * register it with the writer. finish completes the entries before closing the writer.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class StreamTransfer {
    private ArchiveSource options = null;
    private SevenZipWriter writer = null;
    private String basePath = "";

    public StreamTransfer(RandomAccessFile stream, ArchiveSource options, String basePath) {
        this.options = options;
        writer = new SevenZipWriter(stream, options, basePath);
    }

    public StreamTransfer(OutputStream stream, ArchiveSource options, String basePath) {
        this.options = options;
        writer = new SevenZipWriter(stream, options, basePath);
    }

    public StreamTransfer(ArchiveSource options, String basePath) {
        this.options = options;
        writer = new SevenZipWriter(options, basePath);
    }

    public void flush() {
        writer.flush();
    }

    public void writeHeader() {
        writer.writeHeader(options.isWritable(), options.isEmpty(), options.getPassword(-1));
    }

    public void finish() {
        writer.finishEntries();
        writer.close();
    }

    public CentralDirectoryRecord addStream(ArchiveSource options, boolean endsWithDirectorySeparator, int cdHeaderType, String name, int size, InputStream stream,
            long offset, long maxOffset) throws IOException {
        return createItem(writer, basePath, options, endsWithDirectorySeparator, cdHeaderType, name, size, stream, offset, maxOffset);
    }

    public static CentralDirectoryRecord createItem(SevenZipWriter writer, String basePath, ArchiveSource options, boolean endsWithDirectorySeparator,
            int cdHeaderType, String name, int size, InputStream stream, long offset, long maxOffset) throws IOException {
        CentralDirectoryRecord newItem = new CentralDirectoryRecord();
        newItem.count = cdHeaderType;
        // One trailing slash or backslash is stripped, and only when endsWithDirectorySeparator is
        // set: docs/ becomes docs, and docs// becomes docs/.
        if (endsWithDirectorySeparator && (name.endsWith("\\") || name.endsWith("/")))
            name = name.substring(0, name.length() - 1);
        newItem.name = name;
        newItem.type = size;

        newItem.compressed = true;
        // A non-negative offset wins; otherwise the length is left unknown (-1) with a stream,
        // or 0 without a stream.
        if (offset >= 0)
            newItem.length = offset;
        else if (stream != null)
            newItem.length = -1L;
        else
            newItem.length = 0L;
        newItem.startTime = maxOffset == 0 ? 0 : maxOffset;

        newItem.stream = stream;

        // This raises the -1 set above to Long.MAX_VALUE, so a stream without a non-negative
        // offset is recorded with the largest length.
        if (newItem.length < 0 && newItem.stream != null)
            newItem.length = Long.MAX_VALUE;
        // eof takes the same flag that controlled the trailing-separator strip.
        newItem.eof = endsWithDirectorySeparator;
        writer.addRecord(newItem);
        return newItem;
    }
}
