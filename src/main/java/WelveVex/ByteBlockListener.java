/*
 * Receives byte-array ranges (data, offset, length) through four callbacks, each carrying one
 * boolean flag.
 */
package WelveVex;

public interface ByteBlockListener
{
    void onBlock(byte[] data, int offset, int length, boolean flag);

    void onChunk(byte[] data, int offset, int length, boolean flag);

    void onSegment(byte[] data, int offset, int length, boolean flag);

    void onFrame(byte[] data, int offset, int length, boolean flag);
}
