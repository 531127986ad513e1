package WelveVex;

/**
 * Receives what a CompressionStream produces: the compressed output, the decompressed output and
 * its error messages.
 */
public interface ByteSink11 {
	void writeBytes(byte[] buffer);

	void writeRaw(byte[] buffer);

	void logMessage(int level, String value);
}
