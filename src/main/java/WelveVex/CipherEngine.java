/*
 * Cipher contract: encodeBlock fills a caller's array and returns an int, while decodeBlock
 * returns a fresh array.
 */
package WelveVex;

public interface CipherEngine {
    boolean isStreaming();

    int getInputBlockSize();

    int getOutputBlockSize();

    int encodeBlock(byte[] arr, int i, int i2, byte[] arr2, int i3) throws Exception;

    byte[] decodeBlock(byte[] arr, int i, int i2) throws Exception;
}
