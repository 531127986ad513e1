/*
 * Holds the state of one file transfer: a name, a byte buffer, running byte counts, size settings
 * and the local file or streams being read or written. openLocalFile opens the download target
 * under overwrite and resume rules driven by startByte, while the static openUploadFile opens a
 * source file and reports its length. setOutputStream and setUploadStream attach streams supplied
 * by the caller instead. close flushes and, when closeOnDone is set, closes whatever is attached,
 * then marks the transfer closed.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileTransfer2 {
    public IntStack settings = new IntStack();
    public long mark = 0;

    private byte[] buffer = null;

    /**
     * Resume offset: when it is above zero, openLocalFile requires the file to exist already and
     * opens it for appending.
     */
    private long startByte = 0;
    public long getStartByte() {
        return this.startByte;
    }
    public void setStartByte(long s) {
        this.startByte = s;
    }

    private long position = 0;
    public void setPosition(long p) {
        this.position = p;
    }
    public long getPosition() {
        return this.position;
    }

    private long bytesRead = 0;
    private long bytesWritten = 0;

    private long chunkSize = 0;
    private long blockSize = 0;

    private long maxLength = 0;

    /**
     * Starts true, so a new transfer counts as closed until a file or stream is attached.
     */
    private boolean closed = true;

    private OutputStream outputStream = null;
    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    private InputStream inputStream = null;
    public InputStream getInputStream() {
        return this.inputStream;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Decides whether close also closes the streams or only flushes and detaches them;
     * openLocalFile sets it to true because the stream it creates belongs to this object.
     */
    private boolean closeOnDone = true;

    private DateTimeUtil callback = null;
    public void setCallback(DateTimeUtil s) {
        this.callback =s ;
    }
    public DateTimeUtil getCallback() {
        return this.callback;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }
    public byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * @param bytesRead the number of bytes to add to the read count
     */
    public void addBytesRead(long bytesRead) {
        this.bytesRead += bytesRead;
    }
    public long getBytesRead() {
        return this.bytesRead;
    }

    /**
     * @param bytesWritten the number of bytes to add to the written count
     */
    public void addBytesWritten(long bytesWritten) {
        this.bytesWritten += bytesWritten;
    }
    public long getBytesWritten() {
        return this.bytesWritten;
    }

    /**
     * @param maxLength the maxLength to set
     */
    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
    }
    public long getMaxLength() {
        return this.maxLength;
    }

    /**
     * @param chunkSize the chunkSize to set
     */
    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }
    public long getChunkSize() {
        return this.chunkSize;
    }

    /**
     * @param blockSize the blockSize to set
     */
    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }
    public long getBlockSize() {
        return this.blockSize;
    }

    private String name = "";
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return this.name;
    }

    private String localFile = "";
    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }
    public String getLocalFile() {
        return this.localFile;
    }

    FileTransfer2(String name, byte[] buffer) {
        this.name = name;
        this.buffer = buffer;
    }

    /**
     * Errors from flush and close are swallowed, so close always finishes, detaches both streams
     * and sets closed. The output is flushed even when closeOnDone is false, before it is handed
     * back to its owner.
     */
    public void close() {
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
            }
            catch (IOException ex) {
            }

            if (this.closeOnDone) {
                try {
                    this.outputStream.close();
                }
                catch (IOException ex) {
                }
            }

            this.outputStream = null;
        }

        if (this.inputStream != null) {
            if (this.closeOnDone) {
                try {
                    this.inputStream.close();
                }
                catch (IOException ex) {
                }
            }
            this.inputStream = null;
        }

        this.closed = true;
    }

    public void openLocalFile(String localFile, boolean overwrite) throws SqlException {
        // An empty path opens nothing but still marks the transfer open, with no output stream.
        if (localFile.length() > 0) {
            File fi = new File(localFile);

            // An existing file is refused unless overwrite is set, but a resume with startByte
            // above zero may reuse it.
            if (!overwrite && fi.exists() && this.startByte == 0) {
                throw new SqlException(1108, "Cannot download file: LocalFile exists and Overwrite is set to false.");
            }

            if (this.startByte > 0 && !fi.exists()) {
                throw new SqlException(1107, "Cannot download file: LocalFile does not exist and StartByte > 0");
            }

            // Open a file for writing.
            try {
                // Append mode is used when not overwriting or when resuming: overwrite=true with
                // startByte=0 truncates the file, while startByte=100 writes after the bytes
                // already there.
                this.outputStream = new FileOutputStream(localFile, !overwrite || (this.startByte > 0));
            }
            catch (IOException ex2) {
                throw new SqlException(306, "Cannot create file: " + SqlException.getMessageText(ex2));
            }
        }
        this.localFile = localFile;
        this.closeOnDone = true;
        this.closed = false;
    }

    /**
     * Returns a new stream positioned startByte bytes into the file and writes the file length
     * into f[0], so f needs at least one element; the caller owns the stream.
     */
    public static InputStream openUploadFile(String localFile, long[] f, long startByte) throws SqlException {
        InputStream stream = null;
        if (localFile.length() == 0) {
            throw new SqlException(1107, "You must set LocalFile or UploadStream before attempting to upload.");
        }

        // Make sure the file exists.
        File fi = new File(localFile);
        if (!fi.exists()) {
            throw new SqlException(1107, "Cannot upload file: LocalFile does not exist.");
        }

        // Report the file length to the caller.
        f[0] = fi.length();

        // The length stored in f[0] is that of the whole file, not of what remains after
        // startByte.
        try {
            stream = new FileInputStream(localFile);
        }
        catch (IOException ex2) {
            throw new SqlException(303, "Cannot open LocalFile: " + SqlException.getMessageText(ex2));
        }

        if (startByte > 0) {
            try {
                stream.skip(startByte);
            }
            catch (IOException ex) {
                throw new SqlException(303, "Cannot seek into LocalFile: " + SqlException.getMessageText(ex));
            }
        }
        return stream;
    }

    /**
     * Attaching a stream reopens the transfer; with closeOnDone false, close only flushes and
     * detaches the stream and leaves it open for its owner.
     */
    public void setOutputStream(OutputStream stream, boolean closeOnDone) {
        this.closed = false;
        this.outputStream = stream;
        this.closeOnDone = closeOnDone;
    }

    /**
     * Resets position to zero for the new upload but leaves the byte counts unchanged.
     */
    public void setUploadStream(String localFile, InputStream stream, boolean closeOnDone) {
        this.localFile = localFile;
        this.closed = false;

        this.inputStream = stream;
        this.closeOnDone = closeOnDone;
        this.position = 0;
    }
}
