package WelveVex;

/**
 * Byte buffer that the upload, key and hash components keep their binary content in. It is the
 * TextBuffer under the name these components use for it, with the two raw-array members they add.
 */
public class ByteBuffer2 extends TextBuffer {

	public ByteBuffer2() {
	}

	/**
	 * The buffer's own array, exactly length() bytes long, for reading into in place.
	 */
	public byte[] array() {
		return getBytes();
	}

	/**
	 * Sets the content to the first length bytes of bytes.
	 */
	public void setRange(byte[] bytes, int length) {
		setBytes(bytes, 0, length);
	}
}
