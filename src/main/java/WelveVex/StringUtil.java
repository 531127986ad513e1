package WelveVex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

public class StringUtil extends ByteConstants {
	static final byte[] pemBeginMarker = stringToLatin1Bytes("-----BEGIN CERTIFICATE-----");
	static final byte[] pemEndMarker = stringToLatin1Bytes("-----END CERTIFICATE-----");

	public static long currentUnixTime() {
		// Seconds since the Unix epoch, masked to the low 32 bits so the value fits an unsigned
		// 32-bit field.
		return (System.currentTimeMillis() / 1000) & 0xFFFFFFFFL;
	}

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	public static byte[] orEmpty(byte[] bytes) {
		return bytes == null ? EMPTY_BYTES : bytes;
	}

	public static byte[] copyOf(byte[] bytes) {
		return bytes == null ? EMPTY_BYTES : rawCopy(bytes, 0, bytes.length);
	}

	public static byte[] copySlice(byte[] bytes, int start, int length) {
		if (bytes == null)
			return EMPTY_BYTES;

		// Start is clamped into 0..bytes.length and length is cut to what remains, so out-of-range
		// requests return a shorter or empty copy instead of throwing.
		if (start < 0)
			start = 0;
		else if (start > bytes.length)
			start = bytes.length;

		if (length < 0)
			length = 0;
		if (start + length > bytes.length)
			length = bytes.length - start;

		return rawCopy(bytes, start, length);
	}

	private static byte[] rawCopy(byte[] sourceData, int offset, int length) {
		byte[] destinationData = new byte[length];
		PlatformUtils.copyBytes(sourceData, offset, destinationData, 0, length);

		return destinationData;
	}

	static byte[] stringToBytes(String str) {
		return str == null ? EMPTY_BYTES : stringToPlatformBytes(str);
	}

	static String ensureTrailingCrlf(String str) {
		int i;

		if ((str == null) || (str.length() == 0))
			return "";

		// Trailing CR and LF characters are stripped before one CRLF is added, so "a\n\n" becomes
		// "a\r\n"; a string made only of line breaks gives "".
		for (i = str.length() - 1; i >= 0; i--)
			if ((str.charAt(i) != '\r') && (str.charAt(i) != '\n'))
				return str.substring(0, i + 1) + "\r\n";

		return "";
	}

	static final String[] charsetNames = { "ISO-2022-JP", "UTF-8", "SHIFT_JIS", "EUC-JP" };

	/**
	 * Returns the first candidate whose decode and re-encode reproduces the input bytes exactly,
	 * so the order of charsetNames decides between charsets that both round-trip; pure ASCII input
	 * matches the first entry. Returns "" when none matches.
	 */
	public static String detectCharset(byte[] textBytes) {
		for (int i = 0; i < charsetNames.length; i++)
			if (bytesEqual(textBytes, getBytesCharset(toStringCharset(textBytes, charsetNames[i]), charsetNames[i])))
				return charsetNames[i];

		return "";
	}

	static String getHeaderValue(String headers, String name) {
		int searchFrom = 0;
		String lowerHeaders = headers.toLowerCase();

		if (lowerHeaders.startsWith(name + ": ")) {
			searchFrom = 0;
		} else
			searchFrom = lowerHeaders.indexOf("\r\n" + (name + ": ")) + 2;

		// indexOf returns -1 when the name is absent, so searchFrom becomes 1 after adding 2; both
		// -1 and 1 mean "not found", while 0 means the header is the first line.
		if ((searchFrom == -1) || (searchFrom == 1))
			return "";

		// The value starts right after "name: ", so the offset skips the name plus the colon and
		// space; the name must be passed in lower case because only the headers are lowered.
		int semicolon = searchFrom + name.length() + 2;
		StringBuffer result = new StringBuffer();

		int crLf;
		// Folded header lines that begin with a space or tab are appended to the value, with the
		// CRLF dropped and the leading whitespace kept.
		do {
			crLf = lowerHeaders.indexOf("\r\n", semicolon);
			result.append((crLf == -1) ? headers.substring(semicolon) : headers.substring(semicolon, crLf));

			// This is a continuation line
			semicolon = crLf + 2;

		} while ((crLf != -1) && (crLf + 2 < headers.length()) && ((headers.charAt(crLf + 2) == ' ') ||
				(headers.charAt(crLf + 2) == '\t')));
		return result.toString();
	}

	static byte[] decodeBase64Strict(String base64) {
		try {
			byte[] bytes = decodeBase64Latin1(base64);

			// An empty decode result counts as invalid; the inner exception is caught at once and
			// replaced by the 202 error below, so callers see one error for both cases.
			if (bytes.length == 0)
				throw new ApiException(0, "");
			return bytes;

		} catch (Exception ex) {
			throw new ApiException(202, "The input is not a valid Base-64 string");
		}
	}

	static byte[] decodeBase64Bytes(byte[] bytes) {
		return transformBytes(1, bytes);
	}

	static byte[] decodeBase64Latin1(String str) {
		return transformBytes(1, stringToLatin1Bytes(str));
	}

	static byte[] encodeBase64Mime(byte[] bytes) {
		return encodeBase64Option(bytes, true);
	}

	static byte[] encodeBase64Option(byte[] bytes, boolean mimeDefaultCharset) {
		return encodeBase64Range(bytes, 0, bytes.length, mimeDefaultCharset);
	}

	static String encodeBase64String(byte[] bytes) {
		return bytesToString(encodeBase64Slice(bytes, 0, bytes.length));
	}

	static byte[] encodeBase64Slice(byte[] bytes, int offset, int length) {
		return encodeBase64Range(bytes, offset, length, true);
	}

	static byte[] encodeBase64Range(byte[] bytes, int offset, int length, boolean mimeDefaultCharset) {
		return encodeBase64Chunked(bytes, offset, length, mimeDefaultCharset, 76);
	}

	static byte[] encodeBase64Chunked(byte[] bytes, int offset, int length, boolean mimeDefaultCharset, int lineLength) {
		DataCoder coder = new DataCoder(null, new Object());

		coder.setUseLineBreaks(mimeDefaultCharset);
		coder.setNullTerminated(false);
		coder.setDecodedRange(bytes, offset, length);
		coder.setEncoding(1);
		coder.setLineLength(lineLength);

		try {
			coder.convert(2);

		} catch (ApiException exception) {
			return EMPTY_BYTES;
		}

		return coder.getEncodedData();
	}

	static String encodeBinaryText(byte[] data) {
		DataCoder coder = new DataCoder(null, new Object());
		coder.setUseLineBreaks(false);
		coder.setDecodedData(data);
		coder.setEncoding(14);

		try {
			coder.convert(2);

		} catch (ApiException exception) {
			return "";
		}

		return bytesToLatin1String(coder.getEncodedData());
	}

	static byte[] encodeBinaryBytes(String data) {
		return transformBytes(14, stringToPlatformBytes((data)));
	}

	static String toAsciiDomain(String str) {
		if ((str == null) || (str.length() == 0))
			return "";

		char[] separator = { '.', '\u3002', '\uff0E', '\uff61' };
		String result = "";
		String encodeMarker = "xn--";

		// Index 0 is the ASCII full stop; the other ideographic and fullwidth full stops are
		// mapped onto it before splitting, so every label separator is treated alike.
		for (int i = 1; i < separator.length; i++)
			str = str.replace(separator[i], separator[0]);

		String[] labels = splitStringTrim(str, separator[0] + "", true);
		for (int i = 0; i < labels.length; i++) {
			// Only labels with a character above 0x7F get the "xn--" prefix and Punycode form;
			// ASCII labels are copied unchanged.
			if (!isAscii(labels[i]))
				result += encodeMarker + DataCoder.encodePunycode(labels[i]);
			else
				result += labels[i];

			if (i != labels.length - 1)
				result += separator[0];
		}

		return result;
	}

	static String encodeStringWithMode(int mode, String value) {
		return bytesToString(transformBytes(mode, stringToPlatformBytes(value)));
	}

	static String decodeStringWithMode(int mode, String value) {
		return bytesToStringTrimNul(transformBytes(mode, stringToUtf8Bytes(value)));
	}

	static byte[] transformBytes(int mode, byte[] bytes) {
		return transformBytes(mode, bytes, 0, bytes.length);
	}

	static byte[] transformBytes(int mode, byte[] bytes, int offset, int length) {
		DataCoder coder = new DataCoder(null, new Object());

		coder.setLenient(false);
		coder.setEncodedRange(bytes, offset, length);
		coder.setEncoding(mode);

		try {
			coder.convert(1);
		} catch (ApiException e) {
			return EMPTY_BYTES;
		}

		return coder.getDecodedData();
	}

	static String encodeStringModeAlt(int mode, String str) {
		return bytesToString(encodeBytesMode(mode, stringToPlatformBytes(str)));
	}

	static String decodeStringModeAlt(int mode, String str) {
		return bytesToStringTrimNul(encodeBytesMode(mode, stringToUtf8Bytes(str)));
	}

	static String encodeStringWrapped(int mode, String str) {
		return bytesToString(encodeBytesMode(mode, stringToPlatformBytes(str))).replaceAll("\r\n", "");
	}

	static String encodeStringWithFlag(int mode, String str, boolean flag) {
		return bytesToStringTrimNul(encodeBytesFlag(mode, stringToUtf8Bytes(str), flag));
	}

	static byte[] encodeBytesMode(int mode, byte[] data) {
		return transformBytesFlag(mode, data, 0, data.length, false);
	}

	static byte[] encodeBytesFlag(int mode, byte[] data, boolean flag) {
		return transformBytesFlag(mode, data, 0, data.length, flag);
	}

	static byte[] encodeBytesRange(int mode, byte[] data, int start, int length) {
		return transformBytesFlag(mode, data, start, length, false);
	}

	static byte[] transformBytesFlag(int mode, byte[] inputData, int start, int length, boolean flag) {
		DataCoder coder = new DataCoder(null, new Object());
		coder.setUpperCase(false);
		coder.setNullTerminated(flag);
		coder.setDecodedRange(inputData, start, length);
		coder.setEncoding(mode);

		try {
			coder.convert(2);
		} catch (ApiException e) {
			return EMPTY_BYTES;
		}

		return coder.getEncodedData();
	}

	static void parseUrl(String url, String[] outScheme, String[] outHost, String[] outPath, String[] outQuery,
			String[] outUser, String[] outPassword, int[] outPort, boolean[] outBracketed,
			boolean decodeScheme, boolean addPortNumbers, boolean encodePercent, boolean queryPart, String scheme1,
			int port1, String scheme2, int port2, String charset, DataCoder helper) {
		int pos;
		String literalIPv6 = null;

		// A '[' counts as an IPv6 literal only when nothing, a scheme "://" or credentials ending
		// in "@" come before it; the bracketed part is cut out so the colons inside it are not
		// read as a port, and it is restored as the host at the end.
		if ((pos = url.indexOf("[")) > -1) {
			// We may have an IPv6 literal address
			String portion = url.substring(0, pos).trim();
			if (portion.endsWith("://") || (portion.length() == 0) || portion.endsWith("@")) {
				// OK we have it!
				int end = url.indexOf("]", pos);
				literalIPv6 = url.substring(pos, end + 1);
				url = url.substring(0, pos) + url.substring(end + 1);
			}
		}

		// Detect querystring
		if ((pos = url.indexOf("?")) > -1) {
			outQuery[0] = url.substring(pos + 1);
			url = url.substring(0, pos);
		}

		// Detect scheme
		if ((pos = url.indexOf("://")) > -1) {
			String scheme = outScheme[0] = url.substring(0, pos);

			if (scheme.equalsIgnoreCase(scheme1))
				outPort[0] = port1;
			else if (scheme.equalsIgnoreCase(scheme2))
				outPort[0] = port2;

			url = url.substring(pos + 3);
			outPath[0] = "";
		}

		// In this branch pos is -1 only when no "://" was found, so with decodeScheme set the url
		// is resolved as relative to the directory of the path already in outPath[0]; outPath[0]
		// must be non-null on entry.
		if ((pos < 0) && decodeScheme) {
			if (url.charAt(0) == '/')
				outPath[0] = url;

			else {
				if ((url.charAt(0) == '.') && (url.charAt(1) == '/'))
					url = url.substring(2);

				// Walks back to the last '/' of the current path; for "/a/b.html" and "c.html" the
				// result is "/a/c.html", and with no '/' at all the url is rooted as "/c.html".
				pos = outPath[0].length();
				while ((pos > 0) && (outPath[0].charAt(pos - 1) != '/'))
					pos--;

				if (pos == 0)
					outPath[0] = "/" + url;
				else
					outPath[0] = substringRange(outPath[0], 0, pos) + url;
			}
		}

		else {
			// Detect path
			if ((pos = url.indexOf("/")) > -1) {
				outPath[0] = url.substring(pos);
				url = url.substring(0, pos);
			}

			// Detect port; a colon followed later by '@' belongs to the credentials
			if ((pos = url.indexOf(":")) > -1) {
				if (url.indexOf("@", pos) > -1)
					pos = url.indexOf(":", pos + 1);
			}

			if (pos > -1) {
				// A non-numeric port text makes Integer.parseInt throw NumberFormatException,
				// which is not caught here.
				outPort[0] = Integer.parseInt(url.substring(pos + 1).trim());
				url = url.substring(0, pos);
			}

			outHost[0] = url;

			if ((pos = url.indexOf("@")) > -1) {
				outHost[0] = url.substring(pos + 1);
				url = url.substring(0, pos);

				if ((pos = url.indexOf(":")) > -1) {
					outPassword[0] = url.substring(pos + 1);
					url = url.substring(0, pos);
				}

				outUser[0] = url;
			}
		}

		if (literalIPv6 != null) {
			outHost[0] = literalIPv6;
			outBracketed[0] = true;
		} else
			outBracketed[0] = false;

		// Now encode the path and query if needed
		boolean doEncode = decodeScheme ? encodePercent : queryPart;
		// An empty path is normalised to "/"; outQuery[0] must be non-null on entry because its
		// length is read without a null check.
		if (outPath[0].length() == 0)
			outPath[0] = "/";
		if (doEncode) {
			if (outPath[0].length() > 0)
				outPath[0] = encodeUrlComponent(helper, outPath[0], false, charset);
			if ((outQuery[0].length() > 0) && addPortNumbers)
				outQuery[0] = encodeUrlComponent(helper, outQuery[0], true, charset);
		}
	}

	static String encodeUrlComponent(DataCoder coder, String value, boolean query, String charset) {
		// In a path '/' stays literal and '=' is encoded; in a query it is the other way round.
		// The settings stay on the passed helper after the call.
		coder.setCharacterSafe('/', !query);
		coder.setCharacterSafe('=', query);
		coder.setDecodedData(getBytesCharset(value, charset));
		coder.convert(2);

		return bytesToString(coder.getEncodedData());
	}

	static String encodeUriPercent(String value, String firstSet, String secondSet) {
		DataCoder coder = new DataCoder(null, new Object());
		coder.setEncoding(3);

		int i;
		for (i = 0; (firstSet != null) && (i < firstSet.length()); i++)
			coder.setCharacterSafe(firstSet.charAt(i), true);

		for (i = 0; (secondSet != null) && (i < secondSet.length()); i++)
			coder.setCharacterSafe(secondSet.charAt(i), false);

		coder.setDecodedData(stringToUtf8Bytes(value));
		coder.convert(2);

		return bytesToLatin1String(coder.getEncodedData());
	}

	static String normalizeUrlPath(String str) {
		StringBuilder result = new StringBuilder();
		int position = 0;

		int pos1 = str.indexOf("://");
		if (pos1 < 0)
			pos1 = 0;
		else
			pos1 += 3;

		int pos2 = str.indexOf("/", pos1);
		if (pos2 < 0)
			return str;

		// The part up to and including the first '/' after the authority is kept as is; only the
		// path and query are percent-encoded, and without any '/' the string is returned
		// unchanged.
		result.append(str, 0, pos2).append("/");
		if ((position = str.indexOf("?", pos2)) < 0)
			result.append(encodeUriPercent(str.substring(pos2 + 1), "/", null));
		else {
			// We have a query to take care of.
			result.append(encodeUriPercent(str.substring(pos2 + 1, position), "/", null));
			// The query is encoded from after the '?', with '=' kept and '/' forced to be
			// encoded.
			result.append("?").append(encodeUriPercent(str.substring(position + 1), "=", "/"));
		}

		return result.toString();
	}

	/**
	 * Only up to 4 bytes fit in the int result; with reverse set, bytes {0x01,0x02} give 0x0201,
	 * otherwise 0x0102.
	 */
	static int readIntWithOrder(byte[] data, int offset, int length, boolean reverse) {
		int result = 0;

		if (reverse) {
			// little-endian: least significant byte is stored first
			for (int i = 0; i < length; i++)
				result |= (data[offset++] & 0xff) << (8 * i);
		} else {
			// normal: most significant is stored first
			while (length-- > 0)
				result = result << 8 | (data[offset++] & 0xFF);
		}
		return result;
	}

	static int readIntBigEndian(byte[] data, int offset, int length) {
		return readIntWithOrder(data, offset, length, false);
	}

	static long readLongBigEndian(byte[] data, int offset, int length) {
		long result = 0;

		while (length-- > 0)
			result = result << 8 | (data[offset++] & 0xFF);

		return result;
	}

	static int parsePositiveInt(String str) throws ApiException {
		int value = -1;
		String exceptionMessage = "Invalid argument: could not parse a positive integer value from \"" + str + "\".";

		try {
			value = Integer.parseInt(str);
			if (value >= 0)
				return value;
		} catch (Exception exception) {
			exceptionMessage = "Error parsing positive integer: " + ApiException.getMessageText(exception);
		}

		throw new ApiException(202, exceptionMessage);
	}

	static int parseInteger(String str) throws ApiException {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception exception) {
			throw new ApiException(202, "Error parsing integer: " + ApiException.getMessageText(exception));
		}
	}

	/**
	 * Drops leading zero bytes from the high end but still writes least significant first, so
	 * 0x0102 gives {0x02,0x01}; zero gives a single byte {0}.
	 */
	static byte[] intToMinimalBytes(int value) {
		int length = 4;
		int mask = 0xFF000000;
		while ((length > 1) && ((value & mask) == 0)) {
			length--;
			mask = mask >>> 8;
		}

		byte[] result = new byte[length];
		int i = 0;
		while (i < length) {
			result[i++] = (byte) value;
			value = value >>> 8;
		}

		return result;
	}

	static byte[] intToBytes(int val, int length) {
		// Big-endian and at most 4 bytes; a shorter length keeps only the low bytes, so
		// intToBytes(0x010203, 2) gives {0x02,0x03}.
		length = Math.min(length, 4);
		byte[] result = new byte[length];

		int i = 0;
		while (i < length) {
			result[length - i++ - 1] = (byte) (val & 0xFF);
			val = val >> 8;
		}

		return result;
	}

	static int readIntBounded(byte[] data, int start, int length) {
		// The read is clamped to 4 bytes and to the end of data, so it never runs past the array.
		length = Math.min(Math.min(length, 4), data.length - start);
		int result = 0;
		for (int i = start; i < (start + length); i++)
			result = result << 8 | (data[i] & 0xFF);

		return result;
	}

	static String toHexByte(int i) throws ApiException {
		try {
			String output = intToHex(i).toUpperCase();
			// Only the first two hex digits are kept, so callers must pass 0..255; for larger
			// values the high digits are returned, and single digits are padded with '0'.
			if (output.length() > 2)
				return output.substring(0, 2);

			if (output.length() >= 2)
				return output;

			return "0" + output;

		} catch (Exception exception) {
			throw new ApiException(202, "Invalid argument.");
		}
	}

	static String toHexString(byte[] buffer) throws ApiException {
		return toHexStringSeparated(buffer, " ");
	}

	static String toHexStringSeparated(byte[] buffer, String separator) throws ApiException {
		if (buffer == null)
			return "";

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < buffer.length; i++) {
			result.append(toHexByte(buffer[i] & 0xFF));
			if (i < buffer.length - 1)
				result.append(separator);
		}

		return result.toString();
	}

	public static byte[] decodePemCertificate(byte[] data) {
		return decodePem(data, "CERTIFICATE");
	}

	static byte[] encodePemCertificate(byte[] data) {
		return encodePem(data, "CERTIFICATE");
	}

	static byte[] encodePem(byte[] data, String keyword) {
		return encodePemDashes(data, keyword, 5);
	}

	static byte[] encodePemDashes(byte[] data, String keyword, int count) {
		return encodePemWithTrailer(data, keyword, count, "");
	}

	static byte[] encodePemWithTrailer(byte[] data, String keyword, int count, String trailer) {
		return encodePemFull(data, keyword, count, 72, trailer);
	}

	static byte[] encodePemFull(byte[] data, String keyword, int count, int totalLineLength, String extraDashes) {
		if ((data == null) || (data.length == 0))
			return EMPTY_BYTES;

		if (extraDashes == null)
			extraDashes = "";
		else if ((extraDashes.length() > 0) && (!extraDashes.endsWith("\r\n")))
			extraDashes += "\r\n";

		String dashes1 = "";
		String dashes2 = "";
		// count dashes are padded with spaces up to a width of 5; with count 5 the markers read
		// "-----BEGIN X-----".
		for (int i = 0; i < count; i++)
			dashes1 += '-';
		for (int i = count; i < 5; i++)
			dashes2 += ' ';

		byte[] beginMarker = stringToLatin1Bytes(dashes1 + dashes2 + "BEGIN " + keyword.toUpperCase() + dashes2 +
				dashes1 + "\r\n");
		byte[] endMarker = stringToLatin1Bytes(dashes1 + dashes2 + "END " + keyword.toUpperCase() + dashes2 +
				dashes1 + "\r\n");

		// Input with a byte above 0x7F in its first 5000 bytes is taken to be binary and Base64
		// encoded at totalLineLength; other input is taken to be Base64 text already and written
		// as is.
		if (hasHighBit(data)) {
			DataCoder helper = new DataCoder(null, new Object());
			helper.setDecodedRange(data, 0, data.length);
			helper.setEncoding(1);
			helper.setLineLength(totalLineLength);
			helper.convert(2);
			data = helper.getEncodedData();
		}

		// Only add a line break when the body does not already end with one
		byte[] lineBreak = ByteBuilder.endsWith(data, CRLF) ? EMPTY_BYTES : CRLF;

		return new ByteBuilder().appendBytes(beginMarker).appendString(extraDashes).appendBytes(data)
				.appendBytes(lineBreak).appendBytes(endMarker).toByteArray();
	}

	static boolean hasHighBit(byte[] data) {
		// Only the first 5000 bytes are checked, so a high byte further on is not seen.
		int count = Math.min(5000, data.length);

		for (int i = 0; i < count; i++) {
			if (data[i] < 0)
				return true;
		}

		return false;
	}

	static boolean isPrintableAscii(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			int val = data[i] & 0xFF;

			// Accepts tab, LF, CR, space and bytes 43..122, so characters such as '!', '"' and '('
			// count as not printable here.
			if ((((val < 43) && (val != 32) && (val != 13) && (val != 10) && (val != 9)) || (val > 122)))
				return false;
		}

		return true;
	}

	static byte[] decodePem(byte[] data, String keyword) {
		if ((data == null) || (data.length == 0))
			return EMPTY_BYTES;

		int position = 0;

		byte[] beginMarker = stringToLatin1Bytes("-----BEGIN " + keyword.toUpperCase() + "-----");
		byte[] endMarker = stringToLatin1Bytes("-----END " + keyword.toUpperCase() + "-----");

		ByteBuilder builder = new ByteBuilder();
		builder.assign(data);
		position = builder.indexOf(beginMarker);

		/*
		 * Without a BEGIN marker the data may be a file name; read the PEM content
		 * from that file.
		 */
		if (position == -1) {
			File file = new File(bytesToString(data));

			if (file.exists()) {
				InputStream inputStream = null;
				try {
					inputStream = new BufferedInputStream(new FileInputStream(file));
					data = new byte[(int) file.length()];

					int bytesRead;
					int pos = 0;
					while ((bytesRead = inputStream.read(data, pos, data.length - pos)) > 0)
						pos += bytesRead;

					inputStream.close();
					builder.assign(data);
				} catch (IOException ex) {
					return EMPTY_BYTES;
				}
			}

			position = builder.indexOf(beginMarker);
		}

		if (position >= 0)
			position += beginMarker.length;
		else if (position < 0)
			position = 0;

		int endPosition = builder.indexOf(endMarker, position);
		if (endPosition < position)
			endPosition = data.length;

		data = copySlice(data, position, endPosition - position);

		// Only text without high bytes is Base64 decoded; otherwise the slice is returned raw.
		if (!hasHighBit(data))
			data = decodeBase64Bytes(data);
		return data;
	}

	static boolean certificatesEqual(byte[] firstCertificate, byte[] secondCertificate) {
		return ByteBuilder.equalsBytes(decodePemCertificate(firstCertificate), decodePemCertificate(secondCertificate));
	}

	static boolean bytesEqual(byte[] first, byte[] second) {
		if ((first == null) && (second == null))
			return true;

		if ((first == null) || (second == null) || (first.length != second.length))
			return false;

		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i])
				return false;
		}

		return true;
	}

	public static String trimChars(String str, char[] charsToTrim) {
		if (isNullOrEmpty(str))
			return "";
		if ((charsToTrim == null) || (charsToTrim.length == 0))
			return str;

		int start = str.length();
		int end = str.length() - 1;
		boolean found;

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			found = false;

			for (int j = 0; j < charsToTrim.length; j++) {
				if (c == charsToTrim[j]) {
					found = true;
					break;
				}
			}

			if (!found) {
				start = i;
				break;
			}
		}

		for (int i = str.length() - 1; i >= 0; i--) {
			char c = str.charAt(i);
			found = false;

			for (int j = 0; j < charsToTrim.length; j++) {
				if (c == charsToTrim[j]) {
					found = true;
					break;
				}
			}

			if (!found) {
				end = i;
				break;
			}
		}

		return str.substring(start, end + 1);
	}

	public static int roundUpToMultiple(int num, int multiple) {
		int r = num % multiple;
		// For 10 and multiple 8 the result is 16; multiple must be non-zero.
		return (r == 0) ? num : num + (multiple - r);
	}

	public static String joinStrings(String separator, String[] strings) {
		return joinStringsRange(separator, strings, 0, strings != null ? strings.length : 0);
	}

	public static String joinStringsRange(String separator, String[] strings, int start, int end) {
		int min;
		StringBuffer buf = new StringBuffer();

		if (strings == null)
			return "";

		// end is bounded by strings.length, and the separator is skipped only for the first
		// index of the range.
		end = Math.min(end, strings.length);
		for (min = start; min < end; min++) {
			if (min != start)
				buf.append(separator);
			buf.append(strings[min]);
		}

		return buf.toString();
	}

	public static String[] splitString(String str, String separators, boolean trim, boolean noEmptyStrings) {
		char[] sep;

		if ((str == null) || (str.length() == 0))
			return new String[0];

		char[] array = str.toCharArray();
		sep = separators.toCharArray();
		Vector vec = new Vector();

		int i, j, begin, end = 0, e;
		for (i = begin = 0; i < array.length; i++)
			for (j = 0; j < sep.length; j++)
				if (array[i] == sep[j]) {
					// e remembers the separator position because trimming moves end; the next
					// token always starts right after the separator.
					e = end = i;
					if (trim) {
						while ((begin < end) && (Character.isWhitespace(array[begin])))
							begin++;
						while ((begin < end) && (Character.isWhitespace(array[end - 1])))
							end--;
					}

					// An empty token is kept only when noEmptyStrings is true, even though the
					// name suggests the opposite.
					if ((begin != end) || noEmptyStrings)
						vec.add(str.substring(begin, end));
					begin = e + 1;
					break;
				}

		if (begin < str.length()) {
			String d_last = str.substring(begin);

			if (trim)
				d_last = d_last.trim();
			if ((d_last.length() > 0) || noEmptyStrings)
				vec.add(d_last);
		}

		return (String[]) vec.toArray(new String[0]);
	}

	public static String[] splitStringTrim(String str, String separators, boolean noEmptyStrings) {
		// The third parameter is passed on as trim, and empty tokens are always dropped.
		return splitString(str, separators, noEmptyStrings, false);
	}

	public static String[] splitStringDefault(String str, String separators) {
		return splitStringTrim(str, separators, false);
	}

	public static int indexOfObject(Object[] strings, Object item) {
		for (int i = 0; i < strings.length; i++)
			if (item.equals(strings[i]))
				return i;

		return -1;
	}

	public static boolean containsObject(Object[] strings, Object item) {
		return indexOfObject(strings, item) >= 0;
	}

	static String newStringCharset(byte[] bytes, String charset) {
		try {
			return new String(bytes, 0, bytes.length, charset);
		} catch (Exception exception) {
			return "";
		}
	}

	static String toStringCharsetFallback(byte[] data, int offset, int length, String charset) {
		// When the charset is empty, unknown or fails, the bytes are read as ISO-8859-1, so every
		// byte maps to one char and no exception escapes.
		if (length == 0)
			return "";

		if ((charset != null) && (charset.length() > 0)) {
			try {
				return new String(data, offset, length, charset);
			} catch (Exception exception) {
			}
		}
		return bytesToLatin1StringRange(data, offset, length);
	}

	static String toStringCharset(byte[] bytes, String charset) {
		return toStringCharsetFallback(bytes, 0, bytes.length, charset);
	}

	static String bytesToString(byte[] bytes) {
		return new String(bytes);
	}

	static String bytesToStringRange(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length);
	}

	static String bytesToLatin1String(byte[] bytes) {
		try {
			return new String(bytes, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			return new String(bytes);
		}
	}

	static String bytesToLatin1StringRange(byte[] bytes, int offset, int length) {
		try {
			return new String(bytes, offset, length, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			return new String(bytes, offset, length);
		}
	}

	static String bytesToStringTrimNul(byte[] bytes) {
		// A single trailing NUL is dropped; a null array passes the first test and then throws
		// NullPointerException on bytes.length.
		if ((bytes == null) || (bytes.length <= 0) || (bytes[bytes.length - 1] != '\0'))
			return bytesToUtf8String(bytes, 0, bytes.length);

		return bytesToUtf8String(bytes, 0, bytes.length - 1);
	}

	static String bytesToStringUntil(byte[] bytes, int pos) {
		if ((bytes == null) || (pos <= 0) || (bytes[pos - 1] != '\0'))
			return bytesToUtf8String(bytes, 0, pos);

		return bytesToUtf8String(bytes, 0, pos - 1);
	}

	static String bytesToUtf8String(byte[] bytes, int offset, int length) {
		try {
			return new String(bytes, offset, length, "UTF8");
		} catch (UnsupportedEncodingException ex) {
			return new String(bytes, offset, length);
		}
	}

	public static byte[] getBytesCharset(String str, String charset) throws ApiException {
		try {
			if ((charset == null) || (charset.length() == 0))
				return str.getBytes();
			else
				return str.getBytes(charset);

		} catch (Exception ex) {
			throw new ApiException(ex);
		}
	}

	static byte[] stringToPlatformBytes(String str) {
		return str.getBytes();
	}

	static byte[] stringToLatin1Bytes(String str) {
		try {
			return str.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			return str.getBytes();
		}
	}

	static byte[] stringToUtf8Bytes(String str) {
		try {
			return str.getBytes("UTF8");
		} catch (UnsupportedEncodingException ex) {
			return str.getBytes();
		}
	}

	static String intToHex(int num) {
		return Integer.toHexString(num);
	}

	static long parseHexInt(String str) {
		return Integer.parseInt(str, 16);
	}

	static long parseHexLong(String str) {
		return Long.parseLong(str, 16);
	}

	public static char charAtBuffer(StringBuffer buf, int pos) {
		return buf.charAt(pos);
	}

	public static String substringBuilder(StringBuilder b, int start, int end) {
		return b.substring(start, end);
	}

	public static String substringFrom(String s, int pos) {
		return s.substring(pos);
	}

	public static String substringRange(String s, int start, int end) {
		return s.substring(start, end);
	}

	public static boolean equalsIgnoreCaseStr(String str, String value) {
		return str.equalsIgnoreCase(value);
	}

	public static int compareStrings(String str, String value) {
		return str.compareTo(value);
	}

	public static long parseDecimalLong(String str) {
		return parseLongRadix(str, 10);
	}

	public static long parseLongRadix(String str, int radix) {
		return Long.parseLong(str, radix);
	}

	static String bytesToBase8Text(byte[] data) {
		return bytesToLatin1String(encodeBytesMode(8, data));
	}

	static byte[] stringToBase8Bytes(String data) {
		return transformBytes(8, stringToLatin1Bytes(data));
	}

	static String longToHexString(long value, int length) {
		return bytesToString(encodeBytesMode(8, longToBytes(value, length)));
	}

	static String longToHexStringFlag(long value, int length, boolean upperCase) {
		return bytesToString(DataCoder.encodeHex(longToBytes(value, length), upperCase));
	}

	static boolean isHexDigits(byte[] bytes) {
		int lowerStart = 97;
		int lowerEnd = 102;
		int upperStart = 65;
		int upperEnd = 70;
		int digitStart = 48;
		int digitEnd = 57;

		for (int i = 0; i < bytes.length; i++) {
			int k = bytes[i] & 0xff;
			if (!((k >= lowerStart) && (k <= lowerEnd)) && !((k >= upperStart) && (k <= upperEnd))
					&& !((k >= digitStart) && (k <= digitEnd)))
				return false;
		}

		return true;
	}

	/**
	 * Reads a 32 bit big-endian signed integer at the specified position in an
	 * array of bytes
	 * 
	 */
	public static int readInt32(byte[] buffer, int pos) {
		return (int) readLongBigEndianBounded(buffer, pos, 4);
	}

	/**
	 * Reads a 32 bit signed integer at the beginning of an array of bytes
	 * 
	 */
	public static int readIntAtStart(byte[] buffer) {
		return readInt32(buffer, 0);
	}

	/**
	 * Reads a long value big-endian
	 * 
	 */
	public static long readLongBigEndianBounded(byte[] buffer, int pos, int length) {
		long result = 0;

		// Stops at the end of the buffer, so a short buffer yields a value built from fewer bytes
		// instead of throwing.
		while ((length > 0) && (pos < buffer.length)) {
			result = result << 8;
			result |= buffer[pos++] & 0xFF;
			length--;
		}

		return result;
	}

	/**
	 * Reads a long value little-endian
	 * 
	 */
	public static long readLongLittleEndian(byte[] buffer, int pos, int length) {
		long result = 0;

		// Bytes are taken from the last one back to the first, so the byte at pos ends up least
		// significant; if pos + length passes the end, nothing is read and 0 is returned.
		while ((length > 0) && (pos + length <= buffer.length)) {
			result = result << 8;
			result |= buffer[pos + length - 1] & 0xFF;
			length--;
		}

		return result;
	}

	/**
	 * Converts an integer into 4-byte array (big-endian)
	 * 
	 */
	public static byte[] intToBytes4(int val) {
		return longToBytes(val, 4);
	}

	/**
	 * Converts an long into 8-byte array (big-endian)
	 * 
	 */
	public static byte[] longToBytes8(long val) {
		return longToBytes(val, 8);
	}

	/**
	 * Converts a long value into specified length (big-endian)
	 * 
	 */
	public static byte[] longToBytes(long val, int length) {
		byte[] result = new byte[length];
		writeLongBigEndian(val, result, 0, length);
		return result;
	}

	/**
	 * Writes a long value big-endian
	 * 
	 */
	public static void writeLongBigEndian(long val, byte[] buffer, int pos, int length) {
		// The lowest byte goes to the last position; bits above 8*length are dropped.
		for (int i = pos + length - 1; i >= pos; i--) {
			buffer[i] = (byte) (val & 0xFF);
			val = val >> 8;
		}
	}

	/**
	 * Writes a long value little-endian
	 * 
	 */
	public static void writeLongLittleEndian(long val, byte[] buffer, int pos, int length) {
		for (int i = pos; i < pos + length; i++) {
			buffer[i] = (byte) (val & 0xFF);
			val = val >> 8;
		}
	}

	/**
	 * Joins the specified strings in order, with the specified separator
	 */
	public static String joinWithSeparator(String[] strings, String separator) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < strings.length; i++)
			buf.append(strings[i] + ((i < strings.length - 1) ? separator : ""));

		return buf.toString();
	}

	/**
	 * Checks if the passed string is null or is an empty ("") string
	 */
	public static boolean isNullOrEmpty(String str) {
		return (str == null) || (str.length() <= 0);
	}

	/*
	 * Generates a random UUID string
	 */
	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	/*
	 * Converts any byte array to a GUID-string
	 */
	public static String guidBytesToString(byte[] bytes) {
		if ((bytes == null) || (bytes.length <= 0))
			return "";

		// The array is changed in place; the first three groups are swapped from little-endian
		// GUID order into UUID order before the two longs are read.
		if (bytes.length < 16)
			throw new ApiException(202, "Too short GUID bytes");

		try {
			// GUID byte order: swap the first three groups to most-significant byte first
			byte b;

			b = bytes[0];
			bytes[0] = bytes[3];
			bytes[3] = b;

			b = bytes[1];
			bytes[1] = bytes[2];
			bytes[2] = b;

			b = bytes[4];
			bytes[4] = bytes[5];
			bytes[5] = b;

			b = bytes[6];
			bytes[6] = bytes[7];
			bytes[7] = b;

			return new UUID(readLongBigEndianBounded(bytes, 0, 8), readLongBigEndianBounded(bytes, 8, 8)).toString();
		} catch (Exception exception) {
			throw new ApiException(exception, 202, "Invalid GUID bytes");
		}
	}

	/*
	 * Converts any GUID-conformant string to a byte array
	 */
	public static byte[] guidStringToBytes(String str) {
		byte[] bytes;
		byte b;

		if (isNullOrEmpty(str))
			return EMPTY_BYTES;

		// Dashes are removed and the hex is decoded, then the same three groups are swapped back
		// to GUID byte order; bytes past the first 16 are kept.
		bytes = transformBytes(8, stringToPlatformBytes((str.replaceAll("\\-", ""))));
		if (bytes.length < 16)
			throw new ApiException(202, "Too short GUID string");

		b = bytes[0];
		bytes[0] = bytes[3];
		bytes[3] = b;

		b = bytes[1];
		bytes[1] = bytes[2];
		bytes[2] = b;

		b = bytes[4];
		bytes[4] = bytes[5];
		bytes[5] = b;

		b = bytes[6];
		bytes[6] = bytes[7];
		bytes[7] = b;

		return bytes;
	}

	/*
	 * Base64 text of the bytes on one line, read back by decodeBytes
	 */
	public static String encodeBytes(byte[] bytes) {
		return bytesToLatin1String(encodeBase64Option(orEmpty(bytes), false));
	}

	public static byte[] decodeBytes(String str) {
		return decodeBase64Latin1(nullToEmpty(str));
	}

	/*
	 * The first length bytes, or all of them when there are fewer
	 */
	public static byte[] truncateBytes(int length, byte[] bytes) {
		return copySlice(bytes, 0, length);
	}

	/*
	 * Exactly length bytes: longer input is cut, shorter input padded with zero bytes
	 */
	public static byte[] resizeBytes(int length, byte[] bytes) {
		byte[] result = new byte[length];
		byte[] source = orEmpty(bytes);
		PlatformUtils.copyBytes(source, 0, result, 0, Math.min(length, source.length));

		return result;
	}

	/*
	 * An identifier in the case the database folds unquoted names to (lower case), so that a
	 * quoted name matches the one the server stored
	 */
	public static String applyCase(String name) {
		return name == null ? null : name.toLowerCase(java.util.Locale.ROOT);
	}

	/*
	 * Concatenates two byte arrays
	 */
	public static byte[] concatBytes(byte[] first, byte[] second) {
		byte[] concatenation = new byte[first.length + second.length];
		PlatformUtils.copyBytes(first, 0, concatenation, 0, first.length);
		PlatformUtils.copyBytes(second, 0, concatenation, first.length, second.length);

		return concatenation;
	}

	/*
	 * Reverses a byte array
	 */
	public static void reverseBytes(byte[] bytes) {
		if (bytes == null)
			return;

		for (int i = bytes.length - 1, j = 0; i > j; i--, j++) {
			byte b = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = b;
		}
	}

	/*
	 * Checks whether the given string consists of only pure US-ASCII characters
	 */
	public static boolean isAscii(String str) {
		int i;

		if (isNullOrEmpty(str))
			return true;

		for (i = 0; i < str.length(); i++) {
			// Any char with a bit at or above 0x80 set makes the string non-ASCII; null or empty
			// counts as ASCII.
			if ((str.charAt(i) & 0xFF80) > 0)
				return false;
		}

		return true;
	}

	/*
	 * Checks whether the given input represents a valid UTF-8 content or not
	 */
	public static boolean isValidUtf8(byte[] input) {
		boolean ascii = true;

		for (int i = 0; i < input.length; i++) {
			if ((input[i] & 0xFF) >= 128) {
				ascii = false;
				break;
			}
		}

		if (ascii)
			return true;
		// Valid UTF-8 is judged by an exact round trip; invalid sequences decode to replacement
		// characters and so re-encode to different bytes.
		return ByteBuilder.equalsBytes(StringUtil.stringToUtf8Bytes(StringUtil.bytesToUtf8String(input, 0,
				input.length)), input);
	}

	/*
	 * Returns true if the data contains non-ASCII (> 127) bytes and is valid
	 * UTF-8
	 */
	public static boolean isNonAsciiUtf8(byte[] input) {
		boolean ascii = true;

		for (int i = 0; i < input.length; i++) {
			if ((input[i] & 0xFF) >= 128) {
				ascii = false;
				break;
			}
		}

		if (ascii)
			return false;
		return ByteBuilder.equalsBytes(StringUtil.stringToUtf8Bytes(StringUtil.bytesToUtf8String(input, 0,
				input.length)), input);
	}

  // define the xml entities hashtable
  private static Hashtable xmlEntities = null;
  
  public static final String UTF8                   = "utf-8";

  /**
   * Returns whether a String is null or zero length.
   
   * @param str  String to check
   * @return     true if null or zero length; false otherwise
   */
  public static boolean isEmpty(String str)
  {
    return ((str == null) || (str.length() <= 0));
  }

  /**
   * Utility wrapper to convert a {@link java.lang.String} into a byte array
   * using a <em>specific</em> destination character set.  This differs from
   * {@link java.lang.String#getBytes()}, which uses the platform's default
   * character set.
   * 
   * @param str     this string to converted
   * @param encoding  character set encoding of the destination byte array
   * @return String as bytes
   * @exception  DatabaseException  if either character
   * set encoding is unsupported or conversion fails
   */
  public static byte[] getBytes(String str, String encoding)
          throws DatabaseException
  {
    byte result[] = null;

    if ( str == null )
    {
      return null;
    }

    try
    {
      // A null encoding or an unsupported one is wrapped in a DatabaseException.
      result = str.getBytes(encoding);
    }
    catch ( Exception e )
    {
      throw new DatabaseException("getBytes",
              StringUtil2.messageOf(e));
    }

    return result;
  }

  /**
   * Utility wrapper to convert a byte array into a <code>String</code>
   * object using a <em>specific</em> source character set.
   * 
   * @param data      bytes to be converted into a string
   * @param encoding  character set encoding of the source byte array  
   * @exception  DatabaseException  if either character
   * set encoding is unsupported or conversion fails
   */
  public static String toString(byte[] data, String encoding)
          throws DatabaseException
  {

    if ( data == null )
    {
      return null;
    }

    return decodeString(data, 0, data.length, encoding);
  }

  /**
   * Utility wrapper to convert a byte array-region into a String object
   * using a specific character set encoding.
   * 
   * @param data      bytes to be converted into a string
   * @param start where in the data buffer to start
   * @param byteCount the number of bytes to decode
   * @param encoding  character set encoding of the source byte array
   * @return the decoded String
   * @exception  DatabaseException  if either character
   * set encoding is unsupported or conversion fails
   */
  public static String decodeString(byte[] data, int start, int byteCount, String encoding)
          throws DatabaseException
  {
    String text = null;

    if ( data == null )
    {
      return null;
    }

    try
    {
      text = new String(data, start, byteCount, encoding);
    }
    catch ( Exception e )
    {
      throw new DatabaseException("getString",
              StringUtil2.messageOf(e));
    }

    return text;
  }

  /**
   * Helper to convert a {@link java.lang.String} into a byte array
   * using the 'utf-8' encoding, and then returning a
   * Base64 encoded String of those bytes.
   * 
   * @param src       string to be encoded
   * @exception  DatabaseException  if either character
   * set encoding is unsupported or conversion fails
   * @return encoded string
   */
  public static String normalizeUtf8(String src)
          throws DatabaseException
  {
    // Null input returns "" and empty input also returns "". The output is Base64 text, not
    // normalized text.
    return base64Encode(getBytes(src, UTF8));
  }

  /**
   * Helper to encode a byte array using Base64 encoding.
   *
   * <b>Implementation</b>
   * <ul>
   * <li>if the specified array is <code>null</code> or empty, an empty String will be
   * returned</li>
   * <li>otherwise the Base64 encoding of the data is returned</li>
   * </ul>
   * @param data byte data to be converted
   * @return Base64 encoded equivalent
   * @exception  DatabaseException  if the encoding fails
   * 
   */
  public static String base64Encode(byte[] data) throws DatabaseException
  {
    String base64String = "";
    if (data != null)
    {
      if (data.length > 0)
      {
        try
        {
          base64String = encodeBase64String(data);
        }
        catch (Exception e)
        {
          // for safety, but this should never occur
          throw new DatabaseException("Base64Encode", e.getMessage() );
        }
      }
      else
      {
        base64String = "";
      }
    }
    else
    {
      base64String = "";
    }
    
    return base64String;
  }

  /**
   * Get an int from the specified string. If the string is empty the specified default value
   * will be returned.
   *
   * @return a valid int value from the string or the specified default value if
   *         the string is empty.
   * @throws DatabaseException If an error occurs while parsing the int from the String
   */
  public static int parseInt(String input, int defaultValue) throws DatabaseException
  {
    if (isEmpty(input))
    {
      return defaultValue;
    }
    else
    {
      try
      {
        // get a NumberFormat instance for the current locale
        NumberFormat nf = NumberFormat.getInstance();

        // parse the String
        return nf.parse(input).intValue();
      }
      catch (Exception e)
      {
        throw new DatabaseException("getValueAsInt", "Error parsing int value [" + input + "].");
      }
    }
  }

  /**
   * Parses a boolean value, ignoring case and surrounding whitespace.
   *
   * @param input is the value to be parsed
   * @param defaultValue in case {@link #isEmpty input} is empty
   * @return a <code>booolean</code> value determined from the following:
   *         <ol>
   *         <li><code>true</code> is returned if the value equals "y", "yes", "1", or "true".</li>
   *         <li><code>false</code> is returned if the value equals "n", "no", "0", or "false".</li>
   *         <li>A {@link DatabaseException } will be thrown for any other value.</li>
   *         </ol>
   * @throws DatabaseException if the value cannot be interpreted as either a boolean value
   */
  public static boolean parseBoolean(String input, boolean defaultValue) throws DatabaseException
  {
    if (isEmpty(input))
    {
      return defaultValue;
    }

    // Whitespace-only input is not empty here, so it trims to "" and throws instead of returning
    // the default.
    String value = input.trim().toLowerCase();
    if (value.equals("1") || value.equals("y") || value.equals("yes") || value.equals("true"))
    {
      return true;
    }
    else if (value.equals("0") || value.equals("n") || value.equals("no") || value.equals("false"))
    {
      return false;
    }
    throw new DatabaseException("getValueAsBool",
            "Error parsing boolean value [" + value + "].");
  }

  /**
   * if input is null or empty then defaultValue, else the input
   * @param input
   * @param defaultValue 
   * @return input, or defaultValue if input is null or empty
   */
  public static String defaultIfEmpty(String input, String defaultValue) {
      return isEmpty(input) ? defaultValue : input;
  }

  /**
   * Replace special character by their corresponding convenient xml entities
   * @param input source to convert Entities
   * @return converted to Entities
   */
  public static String escapeXml(String input)
  {
    // The map is filled lazily on first use. The field is unsynchronized, so concurrent first
    // calls may each build one.
    if (xmlEntities == null)
    {
      xmlEntities = new Hashtable();
      xmlEntities.put("39", "&apos;");
      xmlEntities.put("34", "&quot;");
      xmlEntities.put("38", "&amp;");
      xmlEntities.put("60", "&lt;");
      xmlEntities.put("62", "&gt;");
    }
    
    StringBuffer retVal = new StringBuffer();
    for (int i = 0; i < input.length(); i++)
    {
      char c = input.charAt(i);
      // Keys are decimal character codes as strings. For example, '<' is 60, so it is looked up
      // under "60".
      if (xmlEntities.containsKey("" + (int)c))
      {
        retVal.append(xmlEntities.get("" + (int)c));
      }
      else
      {
        retVal.append(c);
      }
    }
    return retVal.toString();
  }
  
  /**
   * Xor the content of an array with another array.
   * 
   * @param from  the array with the data to be xor'ed
   * @param with  the array with the data used to xor
   * @return the result of the xor operation (same length as 'from')
   * */
  public static byte[] xorBytes(byte[] from, byte[] with)
  {
    // first handle the easy cases
    if ((from == null) || (from.length == 0))
    {
      return new byte[0];
    }
    
    // An empty key gives an empty result rather than an unchanged copy.
    if ((with == null) || (with.length == 0))
    {
      return new byte[0];
    }
    
    byte[] xorResult = new byte[from.length];
    
    // now apply the xor
    int index = 0;
    int maxLenFrom = from.length;
    
    for (int i = 0; i < maxLenFrom; i++)
    {
      // The key repeats cyclically. For example, with a 2-byte key, indexes 0, 1, 2, 3 of from use
      // key bytes 0, 1, 0, 1.
      xorResult[i] = (byte) (from[i] ^ with[index++ % with.length]);
    }
    
    return xorResult;
  }

	/* The forms the callers use; each hands on to the helper above, or to StringUtil2's. */

	public static byte[] copyRange(byte[] bytes, int offset, int length) {
		return copySlice(bytes, offset, length);
	}

	public static byte[] subArray(byte[] bytes, int offset, int length) {
		return copySlice(bytes, offset, length);
	}

	public static byte[] copyBytes(byte[] bytes) {
		return copyOf(bytes);
	}

	public static byte[] toBytes(String str) {
		return stringToUtf8Bytes(str);
	}

	public static byte[] toBytes(String str, String charset) {
		return getBytesCharset(str, charset);
	}

	/** The bytes from start up to end (not included), clamped to the array as copySlice clamps. */
	public static byte[] slice(byte[] bytes, int start, int end) {
		return copySlice(bytes, start, end - start);
	}

	public static String toText(byte[] bytes) {
		return bytesToString(bytes);
	}

	public static String encodeBase64(byte[] bytes, boolean lineBreaks) {
		return bytesToString(encodeBase64Option(bytes, lineBreaks));
	}

	public static String toBase64(byte[] bytes) {
		return encodeBase64(bytes, false);
	}

	public static byte[] fromBase64(String str) {
		return decodeBase64Latin1(str);
	}

	public static String newId() {
		return randomUuid();
	}

	public static long parseNumber(String str) {
		return parseDecimalLong(str.trim());
	}

	public static int toInt(String str) {
		return StringUtil2.toInt(str);
	}

	public static int toInt(String str, int defaultValue) {
		return StringUtil2.toInt(str, defaultValue);
	}

	public static String[] split(String str, String separators) {
		return splitStringDefault(str, separators);
	}

	public static String[] split(String str, char separator) {
		return splitStringDefault(str, String.valueOf(separator));
	}

	public static String[] split(String str, String separators, boolean trim) {
		return splitStringTrim(str, separators, trim);
	}

	public static String[] split(String str, String separators, boolean trim, boolean keepEmpty) {
		return splitString(str, separators, trim, keepEmpty);
	}

	/**
	 * The tokens between the delimiters; white space and commas when none are given.
	 */
	public static Vector splitTokens(String str, String delimiters) {
		Vector tokens = new Vector();
		java.util.StringTokenizer st = new java.util.StringTokenizer(nullToEmpty(str),
				delimiters == null ? " \t\r\n," : delimiters);
		while (st.hasMoreTokens())
			tokens.add(st.nextToken());
		return tokens;
	}

	public static String join(String[] strings, String separator) {
		return joinWithSeparator(strings, separator);
	}

	public static String joinRange(String separator, String[] strings, int start, int end) {
		return joinStringsRange(separator, strings, start, end);
	}

	public static String joinWith(String separator, String[] strings) {
		return joinStrings(separator, strings);
	}

	public static boolean contains(String[] strings, String item) {
		return StringUtil2.arrayContains(strings, item, false);
	}

	public static boolean contains(String str, String part, boolean ignoreCase) {
		return StringUtil2.contains(str, part, ignoreCase);
	}

	public static boolean containsIgnoreCase(String str, String part) {
		return StringUtil2.containsIgnoreCase(str, part);
	}

	public static boolean equalsIgnoreCase(String str, String value) {
		return StringUtil2.equalsIgnoreCase(str, value);
	}

	public static boolean sameText(String str, String value) {
		return StringUtil2.equalsIgnoreCase(str, value);
	}

	public static boolean textEquals(String str, String value) {
		return StringUtil2.equalsIgnoreCase(str, value);
	}

	public static boolean equalsNoCase(String str, String value) {
		return StringUtil2.equalsIgnoreCase(str, value);
	}

	public static boolean endsWith(String str, String suffix, boolean ignoreCase) {
		return StringUtil2.endsWith(str, suffix, ignoreCase);
	}

	public static String replace(String str, String target, String replacement) {
		return StringUtil2.replace(str, target, replacement);
	}

	public static String combinePath(String dir, String name) {
		return StringUtil2.combinePath(dir, name);
	}

	public static String normalize(String str) {
		return StringUtil2.normalize(str);
	}

	public static String normalizeText(String sql) {
		return StringUtil2.normalizeCase(sql);
	}

	public static String toKey(String name) {
		return StringUtil2.toKey(name);
	}

	public static String format(String pattern, String[] args) {
		return StringUtil2.format(pattern, (Object[]) args);
	}

	public static String escape(String str) {
		return StringUtil2.escape(str);
	}

	public static String jsonEscape(String str) {
		return StringUtil2.escapeJson(str, false);
	}

	public static String getMessage(Throwable error) {
		return StringUtil2.getMessage(error);
	}

	public static String errorText(Throwable error) {
		return StringUtil2.errorText(error);
	}

	public static String exceptionText(Throwable error) {
		return StringUtil2.exceptionText(error);
	}

	public static String getTypeName(Object o) {
		return StringUtil2.getTypeName(o);
	}

	/**
	 * The escaped full message of an error, for the detail of a fault.
	 */
	public static String detailOf(DatabaseException error) {
		String detail = error.getFullMessage();
		return escape(isEmpty(detail) ? StringUtil2.describe(error) : detail);
	}

	/**
	 * A SQL LIKE pattern (% and _) as a wildcard pattern (* and ?).
	 */
	public static String toPattern(String like) {
		return StringUtil2.toLikePattern(like);
	}

	public static boolean hasWildcard(String like) {
		return like != null && (like.indexOf('%') >= 0 || like.indexOf('_') >= 0);
	}

	/**
	 * Whether the value matches the SQL LIKE pattern, ignoring case.
	 */
	public static boolean like(String pattern, String value) {
		return StringUtil2.matchesPattern(value, toPattern(pattern), true);
	}

	public static boolean matchesGlobIgnoreCase(String value, String pattern) {
		return StringUtil2.matchesPattern(value, pattern, true);
	}
}
