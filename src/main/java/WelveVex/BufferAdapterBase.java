package WelveVex;

/**
 * Reads and writes a long as a given number of bytes; the subclass chooses the byte order.
 */
abstract class BufferAdapterBase
{
	/**
	 * Writes the low length bytes of x into data, starting at index.
	 */
	public abstract void writeLong(long x, byte[] data, int index, int length);

	/**
	 * Reads length bytes from data, starting at index, as a long.
	 */
	public abstract long readLong(byte[] data, int index, int length);
}
