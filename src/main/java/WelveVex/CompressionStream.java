/*
 * Compresses or decompresses bytes in raw, zlib or gzip form, chosen by mode. compress and
 * decompress wrap a caller's stream. setInput followed by flush or inflate works chunk by chunk
 * instead: a compressor over an internal buffer, or an inflater over a queue, is built on first
 * use and kept until finish or reset, so mode, level and noHeader must be set before that first
 * call. Each produced chunk goes to the listener, and also into history while a WithHistory call
 * runs.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompressionStream extends BaseControl {

    public static int MODE_RAW = 0;
    public static int MODE_ZLIB = 1;
    public static int MODE_GZIP = 2;

    /**
     * Holds one of the MODE_ values; any other value makes createInflater and createDeflater
     * return null.
     */
    public int mode = 0;
    /**
     * Pending bytes from setInput; flush and inflate consume them and set this back to null.
     */
    private byte[] input = null;
    private String password = "";
    private ByteSink11 listener = null;
    private ByteArrayOutputStream buffer = null;
    private OutputStream outputStream = null;
    private QueueInputStream tempBuffer = null;
    private BlockInputStream inflater = null;
    /**
     * True only inside finishWithHistory or inflateWithHistory; while set, emitOutput and
     * emitRange also append to history.
     */
    private boolean recording = false;
    private ByteBuilder3 history = new ByteBuilder3();
    /**
     * Consumes the leading bytes of inflate input before they reach the inflater; it is chosen by
     * mode on the first inflate and cleared by reset.
     */
    private BlockCopier decoder;

    private int level = 4;
    private boolean noHeader = false;
    private boolean flushOnWrite = false;

    /** Raised by the owning wrapper while it applies its defaults. */
    public boolean initializing = false;

    public CompressionStream(Object listener, Object source)
    {
        super(source);
        if (listener instanceof ByteSink11)
            this.listener = (ByteSink11) listener;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * Specifies whether to compress or decompress without the header data
     */
    public boolean isNoHeader()
    {
        return noHeader;
    }

    public void setNoHeader(boolean noHeader)
    {
        this.noHeader = noHeader;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * The zlib reader is marked as past its header; decompress then reads that header with
     * readZlibHeader, and inflate leaves it to the decoder.
     */
    private BlockInputStream createInflater(InputStream input)
    {
        try {
            BlockInputStream ret = null;
            if (MODE_GZIP == mode)
                ret = new GzipInputStream(input);
            else if (MODE_ZLIB == mode) {
                ret = new ZlibInputStream(input, false);
                ((ZlibInputStream)ret).setHeaderRead(true);
            } else if (MODE_RAW == mode)
                ret = new BlockInputStream(input);

            if (ret != null)
                ret.setCloseUnderlying(noHeader);

            return ret;
        }
        catch(IOException ex) {
            throw new SqlException(ex);
        }
    }

    /**
     * Builds an inflater for the current mode over the caller's stream and, for gzip (with the
     * password) or zlib, reads the header before handing the stream back.
     */
    public InputStream decompress(InputStream input) throws SqlException
    {
        BlockInputStream inflater = createInflater(input);
        if (inflater instanceof GzipInputStream) {
            try {
                ((GzipInputStream)inflater).readHeader(this.password);
            }
            catch(IOException ex) {
            }
        } else if (inflater instanceof ZlibInputStream) {
            try {
                ((ZlibInputStream)inflater).readZlibHeader();
            }
            catch(IOException ex) {
            }
        }
        return inflater;
    }

    private OutputStream createDeflater(OutputStream output)
    {
        PacketOutputStream ret = null;
        if (MODE_GZIP == mode)
            ret = new GzipOutput(output);
        else if (MODE_ZLIB == mode)
            ret = new DeflateOutputStream(output);
        else if (MODE_RAW == mode)
            ret = new PacketOutputStream(output);

        if (ret != null) {
            ret.setCompressed(noHeader);
            ret.setSequenceId(level);
        }
        return ret;
    }

    /**
     * With flushOnWrite set, the stream flushes the compressor after every write, so the data of
     * each write comes out at once.
     */
    public OutputStream compress(OutputStream output) throws SqlException
    {
        OutputStream deflater = createDeflater(output);
        // Without flushOnWrite the bare compressor is returned, and a null from an unknown mode is
        // returned as is.
        if (!flushOnWrite || deflater == null)
            return deflater;
        // out is the compressor here; flushing after each write pushes compressed bytes to the
        // caller's stream at once rather than on close.
        return new FilterOutputStream(deflater) {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                out.flush();
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                out.flush();
            }
        };
    }

    public void setFlushOnWrite(boolean flushOnWrite)
    {
        this.flushOnWrite = flushOnWrite;
    }

    /**
     * Compresses the pending input into the internal buffer and emits whatever the compressor has
     * produced so far. With finish, the compressor is flushed and closed so its trailing data
     * lands in the buffer, and the next call starts a fresh compressed stream.
     */
    public void flush(boolean finish) throws SqlException
    {
        try {
            if (outputStream == null) {
                if (buffer == null)
                    buffer = new ByteArrayOutputStream();

                outputStream = createDeflater(buffer);
            }

            if (input != null && input.length > 0) {
                outputStream.write(input, 0, input.length);
                input = null;
            }

            if (finish) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }

            // Emitted bytes are then dropped: reset empties the buffer so a later flush does not
            // send them twice, and on finish the buffer is released.
            byte[] data = buffer.toByteArray();
            emitOutput(data);

            if (finish)
                buffer = null;
            else
                buffer.reset();
        }
        catch(IOException ex) {
            throw new SqlException(ex);
        }
    }

    /**
     * Decodes the pending input and emits every decompressed byte available now; bytes that cannot
     * be decoded yet stay queued for the next call.
     */
    public void inflate() throws SqlException
    {
        try {
            if (tempBuffer == null)
                tempBuffer = new QueueInputStream();

            if (decoder == null) {
                if (MODE_GZIP == mode)
                    decoder = new FlagStateDecoder();
                else if (MODE_ZLIB == mode)
                    decoder = new WriteStateSink();
                else
                    decoder = new BlockCopier();
            }

            // While the decoder is not done, each whole chunk is consumed and nothing is inflated;
            // once it finishes, consume returns the offset from which the rest of the chunk is
            // queued.
            if (!decoder.isDone()) {
                int start = decoder.consume(input, 0, input.length);
                if (!decoder.isDone()) {
                    input = null;
                    return;
                }
                tempBuffer.appendRange(input, start, input.length);
                input = null;
            }

            // Input reaches this point only on calls after the decoder finished, since the branch
            // above sets input to null.
            if (input != null && input.length > 0) {
                tempBuffer.append(input);
                input = null;
            }

            // Built once over the shared queue, so chunks appended by later calls feed the same
            // decompression state.
            if (inflater == null) {
                inflater = createInflater(tempBuffer);
                inflater.setReturnZeroOnEmpty(true);
                inflater.markEndOfInput(true);
            }

            // Reads in 1 MiB pieces until nothing is available or a read returns no bytes.
            byte[] data = new byte[1048576];
            int count = 0;
            while (inflater.available() > 0) {
                count = inflater.read(data, 0, data.length);
                if (count > 0)
                    emitRange(data,0, count);
                else
                    break;
            }

            tempBuffer.compact();
        }
        catch(IOException ex) {
            throw new SqlException(ex);
        }
    }

    /**
     * Closes any open streams, ignoring close errors, and returns to raw mode with level 4 and
     * noHeader set to true, unlike the field's initial false.
     */
    public void reset()
    {
        noHeader = true;
        level = 4;
        mode = 0;

        if (outputStream != null) {
            try { outputStream.close(); } catch(IOException ex) {}
            outputStream = null;
        }

        if (buffer != null) {
            try { buffer.close(); } catch(IOException ex) {}
            buffer = null;
        }

        if (inflater != null) {
            try { inflater.close(); } catch(IOException ex) {}
            inflater = null;
        }

        if (tempBuffer != null) {
            try { tempBuffer.close(); } catch(IOException ex) {}
            tempBuffer = null;
        }

        input = null;
        decoder = null;
        history.reset();
        recording = false;
    }

    public void setInput(byte[] value)
    {
        input = value;
    }

    public byte[] getInput()
    {
        return input;
    }

    /**
     * Null or empty data is neither sent through writeBytes nor recorded.
     */
    private void emitOutput(byte[] data) {
        if (data != null && data.length > 0) {
            if (recording)
                history.appendBytes(data);

            if (listener != null)
                listener.writeBytes(data);
        }
    }

    /**
     * Copies the slice before handing it on through writeRaw, since inflate reuses the same read
     * array across loop passes.
     */
    private void emitRange(byte[] data, int start, int length) {
        if (data != null && data.length > 0 && length > 0) {
            byte[] cp1 = new byte[length];
            System.arraycopy(data, start, cp1, 0, length);
            if (recording)
                history.appendBytes(cp1);
            
            if (listener != null)
                listener.writeRaw(cp1);
        }
    }

    /**
     * Forwards error reports to the listener's logMessage and drops them when there is no
     * listener.
     */
    @Override
    public void onError(int code, String message) {
        if (listener != null)
            listener.logMessage(code, message);
    }

    /**
     * Returns the output recorded during the last history run
     */
    public byte[] getHistory() {
        return history.toByteArray();
    }

    /**
     * Sets the record mode on, resets the history, writes and flushes, then
     * sets record mode off
     */
    public void finishWithHistory() {

        try {
            recording = true;
            history.reset();
            flush(true);
        }
        finally {
            // The finally clears recording even when flush throws, so later output is not
            // recorded.
            recording = false;
        }
    }

    /**
     * Inflates while recording, so getHistory afterwards holds only the bytes this call emitted;
     * recording is switched off even on failure.
     */
    public void inflateWithHistory() {
        try {
            recording = true;
            history.reset();
            inflate();
        }
        finally {
            recording = false;
        }
    }
}
