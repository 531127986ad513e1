/*
 * Takes length bytes from data, starting at offset, on each write call.
 */
package WelveVex;

public interface ByteSink6 {//类似一个输出流

    void write(byte[] data, int offset, int length) throws Exception;
}
