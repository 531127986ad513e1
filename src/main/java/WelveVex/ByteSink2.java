/*
 * Accepts bytes as array slices given by offset and length, then closes.
 */
package WelveVex;

public interface ByteSink2 {
    void write(byte[] data, int offset, int length);
    void close();
}
