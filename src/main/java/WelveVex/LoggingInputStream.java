package WelveVex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a stream through unchanged while writing what is read to the log under a file
 * extension: first the headers of that layer, then the data.
 */
class LoggingInputStream extends FilterInputStream {

    private final TraceSink logger;
    private final String extension;

    LoggingInputStream(InputStream in, TraceSink logger, String extension, String headers) {
        super(in);
        this.logger = logger;
        this.extension = extension;
        if (logger != null && !StringUtil.isNullOrEmpty(headers)) {
            byte[] text = StringUtil.stringToPlatformBytes(headers + "\r\n");
            logger.writeLog(extension, text, 0, text.length);
        }
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0 && logger != null) {
            logger.appendLog(extension, new byte[] { (byte) b }, 0, 1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = super.read(buffer, offset, length);
        if (n > 0 && logger != null) {
            logger.appendLog(extension, buffer, offset, n);
        }
        return n;
    }
}
