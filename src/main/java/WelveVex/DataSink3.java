package WelveVex;

/**
 * Target for outgoing bytes; write takes a slice given by offset and length.
 */
public interface DataSink3 {
	void write(byte[] data, int offset, int length);
}
