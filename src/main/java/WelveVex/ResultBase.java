package WelveVex;

/**
 * Base of the values and results that hold raw bytes: gives them the shared empty byte array and
 * the character encoding their text is read and written in.
 */
class ResultBase extends Asn1OctetString {

	/**
	 * The empty byte array that stands for no data.
	 */
	static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Gets the character set of the data; without one of its own, the shared encoding.
	 *
	 * @return The character set name.
	 */
	public String getCharset() {
		return getEncoding();
	}

	/**
	 * Gets the encoding used to turn the data into text: the encoding shared by the whole process,
	 * the platform's unless a component has set another.
	 *
	 * @return The encoding name.
	 */
	public String getEncoding() {
		return ByteEncoder.defaultEncoding();
	}
}
