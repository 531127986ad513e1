package WelveVex;

/**
 * Two byte arrays read or written together, such as the r and s values of a DER signature.
 */
public class ByteArrayPair {
	public byte[] keyBytes;
	public byte[] valueBytes;

	public ByteArrayPair() {
	}
}
