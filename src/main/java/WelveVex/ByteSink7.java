package WelveVex;

/**
 * A running checksum fed with byte ranges; size returns the value over all bytes written so far.
 */
public interface ByteSink7 {
    void write(byte[] buf, int offset, int len);

    long size();
}
