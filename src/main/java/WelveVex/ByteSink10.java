package WelveVex;

/**
 * Represents a sink of binary data which can write
 * binary stream to some destination.
 */
public abstract class ByteSink10 {
	/**
	 * Writes the contents of the specified array of bytes in order of elements,
	 * starting from the first element.
	 * @param bytes the bytes to write
	 */
	public abstract void write(byte[] bytes);
}
