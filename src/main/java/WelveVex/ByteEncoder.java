package WelveVex;

import java.nio.charset.Charset;

/**
 * Turns text into bytes and back in one character encoding shared by the whole process: the
 * platform's until a component sets another.
 */
class ByteEncoder {
	private static String encoding = Charset.defaultCharset().name();

	static String defaultEncoding() {
		return encoding;
	}

	static String getCharsetName() {
		return encoding;
	}

	/**
	 * An empty or null name restores the platform's encoding.
	 */
	static void setDefaultEncoding(String name) {
		encoding = StringUtil.isNullOrEmpty(name) ? Charset.defaultCharset().name() : name;
	}

	static byte[] toBytes(String text) {
		return StringUtil.getBytesCharset(StringUtil.nullToEmpty(text), encoding);
	}

	static String decodeRange(byte[] bytes, int offset, int length) {
		return bytes == null ? "" : StringUtil.toStringCharsetFallback(bytes, offset, length, encoding);
	}

	static String toText(byte[] bytes) {
		return bytes == null ? "" : decodeRange(bytes, 0, bytes.length);
	}

	static String decode(byte[] bytes) {
		return toText(bytes);
	}

	static String decodeBytes(byte[] bytes) {
		return toText(bytes);
	}

	/**
	 * Base64 of the bytes, with MIME line breaks when asked.
	 */
	static byte[] encode(byte[] bytes, boolean lineBreaks) {
		return StringUtil.encodeBase64Option(StringUtil.orEmpty(bytes), lineBreaks);
	}
}
