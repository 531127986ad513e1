package WelveVex;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * The text helpers under the name the crypto, WebDAV, OData and operation classes call them by:
 * all of StringUtil2's, and the members only these callers use.
 */
public class TextUtil extends StringUtil2 {

	protected TextUtil() {
	}

	/**
	 * Whether an algorithm name is the one given, ignoring case ("SHA256" matches "sha256").
	 */
	public static boolean matchesAlgorithm(String algorithm, String name) {
		return equalsIgnoreCase(algorithm, name);
	}

	/**
	 * The value of a JSON string token: with unquote its quotes are taken off; its escapes are
	 * decoded.
	 */
	public static String toValueString(String token, boolean unquote) {
		return unescape(token, unquote);
	}

	public static String escapeXml(String s) { return xmlEscape(s); }

	/**
	 * Each record separator in the value becomes a line break.
	 */
	public static String normalize(String value, String separator) {
		if (value == null || isEmpty(separator)) return value;
		return value.replace(separator, "\n");
	}

	/**
	 * Values of a settings list as they are kept: trimmed and out of their quotes.
	 */
	public static String normalizeValue(String value) {
		return normalize(value, true);
	}

	/**
	 * Backslashes as forward slashes, so that paths of either form compare.
	 */
	public static String normalizeSlashes(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	public static boolean matchesGlobIgnoreCase(String name, String pattern) {
		return wildcardMatch(pattern, name, true);
	}

	public static String[] splitStringTrim(String s, String separator, boolean trim) {
		return split(s, trim, separator);
	}

	/**
	 * Header lines ending in a line break; "" for none.
	 */
	public static String ensureTrailingCrlf(String value) {
		if (isEmpty(value)) return "";
		return value.endsWith("\r\n") ? value : value + "\r\n";
	}

	public static byte[] stringToLatin1Bytes(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * The text in the platform's default charset.
	 */
	public static byte[] stringToPlatformBytes(String s) {
		return s == null ? null : s.getBytes();
	}

	/**
	 * UTF-8 text of a buffer, without the NUL characters that pad its end.
	 */
	public static String bytesToStringTrimNul(byte[] data) {
		if (data == null) return null;
		int end = data.length;
		while (end > 0 && data[end - 1] == 0) end--;
		return new String(data, 0, end, StandardCharsets.UTF_8);
	}

	public static byte[] toUtf8(String s) { return toUtf8Bytes(s); }

	public static String fromUtf8(byte[] bytes) { return decodeUtf8(bytes); }

	/**
	 * Whether the bytes are well-formed UTF-8.
	 */
	public static boolean isUtf8(byte[] bytes) {
		if (bytes == null) return false;
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	/**
	 * The Base64 text of the bytes, as bytes; urlSafe gives the URL alphabet.
	 */
	public static byte[] encodeBase64Option(byte[] bytes, boolean urlSafe) {
		return encodeBytes(bytes, urlSafe);
	}

	/**
	 * The UTF-8 text a Base64 value holds, such as the user:password of a Basic credential.
	 */
	public static String decodeString(String base64) {
		return decodeUtf8(decodeBase64(base64));
	}

	/**
	 * The query of a path ("name?a=1&amp;b=2") read into the parameters, with its values
	 * URL-decoded; the path before the query is returned.
	 */
	public static String extractQueryParams(String path, Metadata params) {
		if (path == null) return null;
		int q = path.indexOf('?');
		if (q < 0) return path;
		for (String pair : path.substring(q + 1).split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String name = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
			params.setValue(name, eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
		}
		return path.substring(0, q);
	}

	/**
	 * An endpoint name in the colon form of error codes: "rsb.file" gives "rsb:file".
	 */
	public static String toColonName(String name) {
		return name == null ? null : name.replace('.', ':');
	}

	/**
	 * A URL with the characters a URL cannot hold (spaces, non-ASCII and control characters)
	 * percent-encoded in UTF-8; what is already encoded stays.
	 */
	public static String normalizeUrlPath(String url) {
		if (url == null) return null;
		StringBuilder sb = new StringBuilder(url.length());
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xFF;
			if (c <= 0x20 || c >= 0x7F || c == '"' || c == '<' || c == '>' || c == '`' || c == '{' || c == '}' || c == '|' || c == '^') {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
