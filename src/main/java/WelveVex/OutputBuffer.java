/*
 * Byte output contract: buffered and raw writes of array slices, flushing, and attaching a sink.
 */
package WelveVex;

public interface OutputBuffer {

	void flushBuffer();

	void writeBytes(byte[] buf, int offset, int length);

	void writeBytesRaw(byte[] buf, int offset, int length);

	void attachSink(DataSink3 sink);

}
