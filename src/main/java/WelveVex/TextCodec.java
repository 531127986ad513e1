package WelveVex;

/**
 * The text and byte helpers under the name much of the core calls them by: everything StringUtil
 * has, and the members only these callers use, each handing on to StringUtil. An instance decodes
 * one percent-encoded text, as the parts of a URL are.
 */
public class TextCodec extends StringUtil {
	private String text = "";

	public void setText(String text) {
		this.text = nullToEmpty(text);
	}

	public String getText() {
		return text;
	}

	/**
	 * Decodes the percent-encoded text in place, so "a%40b" becomes "a@b".
	 */
	public void convert() {
		text = decodeStringWithMode(3, text);
	}

	static String bytesToText(byte[] bytes) {
		return bytes == null ? "" : bytesToString(bytes);
	}

	static String newString(byte[] bytes) {
		return bytesToText(bytes);
	}

	static String toString(byte[] bytes) {
		return bytesToText(bytes);
	}

	static String decodeText(byte[] bytes) {
		return bytesToText(bytes);
	}

	/**
	 * The bytes as text, used for a message carried in bytes.
	 */
	static String decode(byte[] bytes) {
		return bytesToText(bytes);
	}

	static String getString(byte[] bytes, int offset, int length) {
		return bytesToStringRange(bytes, offset, length);
	}

	static String getStringWithCharset(byte[] bytes, String charset) {
		return toStringCharset(bytes, charset);
	}

	static byte[] getBytes(String str) {
		return stringToBytes(str);
	}

	static byte[] getBytesWithCharset(String str, String charset) {
		return getBytesCharset(str, charset);
	}

	/**
	 * Base64 text of the bytes, on one line.
	 */
	static String encode(byte[] bytes) {
		return bytesToLatin1String(encodeBase64Option(bytes, false));
	}

	/**
	 * The bytes of Base64 text.
	 */
	static byte[] decode(String base64) {
		return decodeBase64Latin1(base64);
	}

	/**
	 * The bytes of data that is Base64 text (base64 set), or a copy of the data as it is.
	 */
	static byte[] decode(byte[] data, boolean base64) {
		return base64 ? decodeBase64Latin1(bytesToLatin1String(data)) : data.clone();
	}

	/**
	 * Decodes the data from the given format (see DataCoder.setEncoding), e.g. 8 turns hex text into
	 * bytes.
	 */
	static byte[] convert(int mode, byte[] data) {
		return transformBytes(mode, data);
	}

	/**
	 * Encodes data[offset, offset + length) into the given format, as text.
	 */
	static String convertRange(int mode, byte[] data, int offset, int length) {
		return bytesToLatin1String(encodeBytesRange(mode, data, offset, length));
	}

	static String convertToString(int mode, byte[] data, int offset, int length, boolean flag) {
		return bytesToStringTrimNul(transformBytesFlag(mode, data, offset, length, flag));
	}

	static String toHex(byte[] bytes) {
		return bytesToBase8Text(orEmpty(bytes));
	}

	static byte[] fromHex(String hex) {
		return stringToBase8Bytes(nullToEmpty(hex));
	}

	static long parseHex(String hex) {
		return parseHexLong(hex);
	}

	static int toInt(byte[] bytes, int offset, int length) {
		return readIntBigEndian(bytes, offset, length);
	}

	static String generateId() {
		return randomUuid();
	}
}
