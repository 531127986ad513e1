/*
 * Drives UnixCompressCodec to compress one plain file or stream into an archive and to decompress
 * an archive back. Two similar names carry the two sides: the inherited filename names the
 * archive, and fileName names the uncompressed file. Streams given through setInputStream or
 * setInputData (plain side), setArchiveStream (archive side) and setOutputStream take precedence
 * over those paths. compress and decompress refuse to start while isBusy reports the component in
 * use, and they set state while running. reset clears the plain-side settings and several
 * inherited options.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompressComponent extends AbstractFileExtractor implements ArchiveInterface {
    private InputStream inputStream3 = null;
    private String fileComment = "";
    private String fileName = "";
    /**
     * Starts as EMPTY_BYTES, and getData falls back to EMPTY_BYTES when it is null, so callers
     * never receive null.
     */
    private byte[] data = EMPTY_BYTES;
    /** Raised by the owning wrapper while it applies its defaults. */
    public boolean initializing = false;

    public CompressComponent(Object listener, Object target) {
        super(target);
        if (listener instanceof ExtendedHandler)
            this.listener = (ExtendedHandler) listener;
    }

    @Override
    public void write(byte[] bytes, int off, int len) {
        // The slice starting at off with length len is copied out and written.
        writeChunk(java.util.Arrays.copyOfRange(bytes, off, off + len), len, filename, bytesProcessed);
    }

    public String resetState() {
        return fileName;
    }

    public void makeDirectories(String dir) throws SqlException {
        // Only a compression in progress (state 2) blocks this call; the converted path becomes
        // the plain-side file that compress reads and decompress writes.
        if (state == 2) {
            throwError(125, "Component is busy.");
        }

        fileName = toPlatformPath(dir);
    }

    public void setArchive(byte[] data) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        closeAndReset();

        setInputBytes(data);
        filename = "";
    }

    public void setInputData(byte[] data) {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        closeAndReset();

        InputStream is = new ByteArrayInputStream(data);
        // Keeping the array lets getData return the same bytes that feed the input stream.
        this.data = data;
        setInputStream(is);
    }

    public byte[] getData() {
        if (data != null) {
            return data;
        } else {
            return EMPTY_BYTES;
        }
    }

    @Override
    protected String getProperty(AttributeParser path) throws SqlException {
        // Each property acts as both getter and setter: a path without a value returns the current
        // setting as a string, and a path with a value stores it and returns an empty string. Any
        // other name goes to the base class.
        if (path.matchesName("writetoprogressevent")) {
            if (path.isValueless())
                return "" + getStreamingMode();
            else {
                setStreamingMode(path.getBooleanValue());
                return "";
            }
        } else if (path.matchesName("FileComment")) {
            if (path.isValueless()) {
                return fileComment;
            } else {
                fileComment = path.getRawValue();
                return "";
            }
        } else {
            return super.getProperty(path);
        }
    }

    public void setInputStream(InputStream is) {
        this.inputStream3 = is;
    }

    public void setArchiveStream(InputStream is) {
        this.inputStream = is;
    }

    public void setOutputStream(OutputStream os) {
        this.outputStream = os;
    }

    public void compress() throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }

        // The listener can veto through cancel[0]; when it does, compress returns before opening
        // any file.
        boolean[] cancel = { false };
        notifyStateChange(0, cancel);
        if (cancel[0])
            return;

        OutputStream output = outputStream;
        // Without a caller-supplied output stream, the archive file named by filename is created;
        // failing to create it gives error 112.
        if (output == null) {
            try {
                output = new FileOutputStream(filename);
            } catch (IOException exc) {
                throw new SqlException(112, "Unable to write to specified archive file.");
            }
        }

        InputStream input = inputStream3;
        // The plain input is the stream from setInputStream or setInputData if present, otherwise
        // the file named by fileName.
        if (input == null) {
            try {
                input = new FileInputStream(fileName);
            } catch (IOException exc) {
                throw new SqlException(111, "File " + fileName + " not found.");
            }
        }

        try {
            state = 2;
            // available() is only an estimate of the bytes left; it is passed to the codec as the
            // total for progress reporting.
            totalSize = input.available();
            UnixCompressCodec.compress(input, output, listener, totalSize);

            notifyStatus(0);
            processEvents(0);
        } catch (java.io.IOException ioe) {
            throw new SqlException(150, ioe.getMessage());
        } finally {
            state = 1;
            try {
                // A caller-supplied output stream stays open unless closeStreamAfterCompress is
                // set, while one opened here is closed; the input is closed either way. Errors
                // while closing are swallowed.
                if (closeStreamAfterCompress || outputStream == null) {
                    if (output != null)
                        output.close();
                }

                if (input != null)
                    input.close();
            } catch (IOException exc) {
            }
        }
    }

    public void decompress() throws SqlException {
        aborted = false;
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }

        // Decompression needs either an archive stream or an archive file name.
        if (inputStream == null && filename.equals("")) {
            throwError(119, "A valid archive stream or filename must be specified.");
        }
        if (writeToFile && fileName.length() == 0) {
            // Derive the output file name from the archive name.
            String baseName = getBaseName(filename);

            // With no target name given, one is derived from the archive's base name, e.g.
            // "data.txt.Z" gives "data.txt" and "data.bin" gives "data.bin.uncompressed";
            // lastIndexOf means only the final ".Z" is cut.
            String name;
            if (baseName.endsWith(".Z"))
                name = baseName.substring(0, baseName.lastIndexOf(".Z"));
            else
                name = baseName + ".uncompressed";
            fileName = fileName.length() == 0 ? name : fileName;
        }

        InputStream input = inputStream;
        OutputStream output = null;
        try {
            if (input == null)
                input = new FileInputStream(filename);
            // When writeToFile is false, output stays null and the codec receives a null output
            // stream.
            if (writeToFile) {
                // Parent directories are created first so a target path in folders that do not
                // exist yet can still be opened.
                createParentDirectories(fileName);

                output = new FileOutputStream(fileName);
            }
        } catch (IOException exc) {
            throw new SqlException(exc);
        }

        try {
            state = 3;

            boolean[] abort = { false };
            notifyStateChange(0, abort);

            totalSize = input.available();
            UnixCompressCodec.decompress(input, output, listener, totalSize);

            notifyStatus(0);
            processEvents(0);
        } catch (IOException ioe) {
            throw new SqlException(ioe);
        } finally {
            // After decompression state goes back to 0, and both streams are closed, including an
            // archive stream passed in by the caller.
            state = 0;
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException exc) {
            }
        }
    }

    public void reset() {
        setFilename("");
        setIgnoreErrors(false);
        setStreamingMode(false);
        setEncoding("");
        aborted = false;

        inputStream3 = null;
        data = EMPTY_BYTES;
        fileName = "";
        fileComment = "";
    }

    @Override
    protected void closeCurrentStream() {
    }
}
