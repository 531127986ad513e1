package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The text helpers under the name most of the core calls them by: everything StringUtils2 has,
 * and the members only these callers use. Where a member is another name for one of
 * StringUtils2's, it hands on to that one.
 */
public class StringUtil2 extends StringUtils2 {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
	public static final String lineSeparator = LINE_SEPARATOR;
	public static final String NEWLINE = LINE_SEPARATOR;

	/**
	 * The certificate store kinds, by their position as codes.
	 */
	private static final String[] CERT_STORE_TYPES = { "USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE",
			"JKSBLOB", "PEMKEY_FILE", "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_BLOB",
			"P7BFILE", "P7BBLOB", "SSHPUBLIC_KEY_FILE", "PPKFILE", "PPKBLOB", "XMLFILE", "XMLBLOB", "JWKFILE",
			"JWKBLOB", "SECURITY_KEY", "BCFKSFILE", "BCFKSBLOB" };

	protected StringUtil2() {
	}

	/* ------------------------------------------------------------------------------------------
	 * Comparing
	 * ------------------------------------------------------------------------------------------ */

	public static boolean matchesIgnoreCase(String a, String b) { return equalsIgnoreCase(a, b); }
	public static boolean isSame(String a, String b) { return equalsIgnoreCase(a, b); }
	public static boolean isSameText(String a, String b) { return equalsIgnoreCase(a, b); }
	public static boolean textMatches(String a, String b) { return equalsIgnoreCase(a, b); }
	public static boolean equalsName(String a, String b) { return equalsIgnoreCase(a, b); }
	public static boolean equalsIdentifier(String a, String b) { return equalsIgnoreCase(a, b); }
	public static boolean sameString(String a, String b) { return isEqual(a, b); }
	public static boolean equalsFrom(String a, int offsetA, String b, int offsetB) { return matchesFrom(a, offsetA, b, offsetB); }

	public static boolean matches(String a, int offsetA, String b, int offsetB) { return matchesFrom(a, offsetA, b, offsetB); }
	public static boolean matches(String a, String b, boolean ignoreCase) { return equalsWithFlag(a, b, ignoreCase); }
	public static boolean equalsText(String a, String b, boolean ignoreCase) { return equalsWithFlag(a, b, ignoreCase); }

	/**
	 * Whether the value is one of the list, ignoring case; never for no list.
	 */
	public static boolean matchesAny(String value, String[] values) {
		return values != null && values.length > 0 && contains(values, value, true);
	}

	public static boolean startsWithIgnoreCase(String s, String prefix) { return startsWith(s, prefix, true); }

	/**
	 * With trim, leading white space of the text is skipped first.
	 */
	public static boolean startsWithIgnoreCase(String s, String prefix, boolean trim) {
		return startsWith(trim && s != null ? s.trim() : s, prefix, true);
	}

	public static boolean wildcardMatch(String pattern, String value, boolean ignoreCase) {
		return matchesPattern(value, pattern, ignoreCase);
	}

	public static boolean hasText(String s) { return !isBlank(s); }
	public static boolean isOperator(String operator, String name) { return equalsIgnoreCase(operator, name); }
	public static boolean containsString(String[] values, String value) { return arrayContains(values, value, true); }

	public static boolean isInteger(String s) {
		if (isBlank(s)) return false;
		try {
			Long.parseLong(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isUrl(String s) {
		return s != null && Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://").matcher(s).find();
	}

	/* ------------------------------------------------------------------------------------------
	 * Errors
	 * ------------------------------------------------------------------------------------------ */

	public static boolean isOfType(Throwable error, Class<?> type) { return isCausedBy(error, type); }
	public static boolean isCauseOfType(Throwable error, Class<?> type) { return isCausedBy(error, type); }
	public static boolean hasCause(Throwable error, Class<?> type) { return isCausedBy(error, type); }
	public static Throwable findCause(Throwable error, Class<?> type) { return findCauseOfType(error, type); }
	public static String exceptionToString(Throwable error) { return describe(error); }
	public static String formatException(Throwable error) { return errorMessage(error); }

	/* ------------------------------------------------------------------------------------------
	 * Names of functions and formatters, as their error messages and descriptions show them
	 * ------------------------------------------------------------------------------------------ */

	public static String functionName(Object o) { return nameOf(o); }
	public static String formatterName(Object o) { return nameOf(o); }
	public static String getFormatterName(Object o) { return nameOf(o); }
	public static String getDisplayName(Object o) { return nameOf(o); }
	public static String simpleName(Object o) { return nameOf(o); }
	public static String sourceName(Object o) { return nameOf(o); }
	public static String typeName(Object o) { return nameOf(o); }

	/* ------------------------------------------------------------------------------------------
	 * Converting and formatting
	 * ------------------------------------------------------------------------------------------ */

	public static String valueOf(int value) { return String.valueOf(value); }
	public static String valueOf(long value) { return String.valueOf(value); }
	public static String formatNumber(int value) { return String.valueOf(value); }
	public static String formatNumber(double value) { return formatDouble(value); }
	public static String toStringValue(Object value) { return toText(value); }
	public static String lowerCase(String s) { return toLower(s); }
	public static String concat(String a, String b) { return nullToEmpty(a) + nullToEmpty(b); }
	public static String formatAll(String pattern, String[] args) { return format(pattern, (Object[]) args); }
	public static int relationTypeCode(String type) { return toMultiplicity(type); }
	public static double parseDoubleOr(Object value, double defaultValue) { return parseDouble(value, defaultValue); }
	public static long parseLongOrDefault(Object value, long defaultValue) { return toLong(value, defaultValue); }
	public static String ifEmpty(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }
	public static String cleanValue(String value) { return value == null ? null : value.trim(); }
	public static String normalizeText(String value, boolean trim) { return normalize(value, trim); }
	public static String convertToString(byte[] bytes, String charset) { return toStringWithCharset(bytes, charset); }

	/**
	 * A decimal number; the default when the text is empty or no number.
	 */
	public static BigDecimal toDecimal(String s, BigDecimal defaultValue) {
		if (isBlank(s)) return defaultValue;
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static BigDecimal toBigDecimal(String s, BigDecimal defaultValue) { return toDecimal(s, defaultValue); }
	public static BigDecimal parseDecimalOrDefault(String s, BigDecimal defaultValue) { return toDecimal(s, defaultValue); }

	/**
	 * The plain text of a decimal, without an exponent or trailing zeros.
	 */
	public static String formatDecimal(BigDecimal value) {
		if (value == null) return null;
		if (value.signum() == 0) return "0";
		return value.stripTrailingZeros().toPlainString();
	}

	/**
	 * A size in bytes from a number with an optional KB, MB or GB unit ("10MB"); 0, no limit,
	 * when the text is empty or no size.
	 */
	public static long parseSize(String s) {
		if (isBlank(s)) return 0L;
		String t = s.trim().toUpperCase(Locale.ROOT);
		long factor = 1L;
		if (t.endsWith("B")) t = t.substring(0, t.length() - 1).trim();
		if (t.endsWith("K")) factor = 1024L;
		else if (t.endsWith("M")) factor = 1024L * 1024L;
		else if (t.endsWith("G")) factor = 1024L * 1024L * 1024L;
		if (factor > 1L) t = t.substring(0, t.length() - 1).trim();
		try {
			return Long.parseLong(t) * factor;
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/**
	 * The SSLEnabledProtocols flags; the current flags when the text is empty.
	 */
	public static int parseProtocols(String s, int current) throws DatabaseException {
		if (isBlank(s)) return current;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new DatabaseException("SSLEnabledProtocols", "Invalid value for SSLEnabledProtocols: " + s);
		}
	}

	/**
	 * The code of a certificate store kind (PFXFILE, JKSBLOB, ...) or its number; -1 for an
	 * unknown kind. AUTO is 99.
	 */
	public static int toCertStoreType(String s) {
		if (s == null) return -1;
		String t = s.trim();
		if (t.equalsIgnoreCase("AUTO")) return 99;
		for (int i = 0; i < CERT_STORE_TYPES.length; i++) {
			if (CERT_STORE_TYPES[i].equalsIgnoreCase(t)) return i;
		}
		return isInteger(t) ? Integer.parseInt(t) : -1;
	}

	/**
	 * A name as a locked schema reports it: in upper case.
	 */
	public static String convertName(String name) { return transform(name); }

	public static String[] sortedCopy(String[] items) {
		if (items == null) return null;
		String[] copy = items.clone();
		Arrays.sort(copy);
		return copy;
	}

	public static Vector toVector(String[] items) {
		Vector v = new Vector();
		if (items != null) v.addAll(Arrays.asList(items));
		return v;
	}

	public static List<String> asList(String... items) { return Arrays.asList(items); }

	public static Enumeration mapKeys(Hashtable table) { return keys(table); }
	public static Enumeration keysEnumeration(Map map) { return keys(map); }

	public static Date now() { return new Date(); }

	public static DateTimeValue parseValue(String value, DateTimeValue defaultValue, String format) throws DatabaseException {
		return parseDate(value, defaultValue, format);
	}

	/* ------------------------------------------------------------------------------------------
	 * Trimming, splitting and names
	 * ------------------------------------------------------------------------------------------ */

	public static String trimLeading(String s) { return trimLeft(s); }

	public static String trimChar(String s, char c) { return trim(s, String.valueOf(c)); }

	public static String unwrapQuotes(String s, boolean trim) { return unquote(s, trim); }
	public static String unquote(String s) { return unquote(s, true); }

	/**
	 * The text without any of the given characters at its start and end.
	 */
	public static String trim(String s, String chars) {
		if (s == null || isEmpty(chars)) return s;
		int start = 0;
		int end = s.length();
		while (start < end && chars.indexOf(s.charAt(start)) >= 0) start++;
		while (end > start && chars.indexOf(s.charAt(end - 1)) >= 0) end--;
		return s.substring(start, end);
	}

	public static String[] splitOn(String s, char separator) { return split(s, separator); }
	public static String[] splitLines(String text, boolean trim, String separator, boolean removeEmpty) {
		return split(text, trim, separator, removeEmpty);
	}

	public static String[] splitString(String s, String separator) { return split(s, separator); }
	public static String[] splitText(String s, boolean trim, String separator) { return split(s, trim, separator); }
	public static String[] splitByString(String s, boolean trim, String separator) { return split(s, trim, separator); }

	/**
	 * A comma separated list.
	 */
	public static String[] splitValues(String s, boolean trim) { return splitList(s, trim); }

	/**
	 * Splits at the separators, a comma when none is given.
	 */
	public static String[] splitValues(String s, boolean trim, char[] separators, boolean removeEmpty, boolean quotes) {
		return splitAny(s, trim, separators == null || separators.length == 0 ? new char[] { ',' } : separators,
				removeEmpty, quotes);
	}

	/**
	 * Splits as above; with unescape a backslash in a part takes the character after it as it is,
	 * and is dropped ("a\\b" gives "a\b"), so the parts stay the same in number.
	 */
	public static String[] splitValues(String s, boolean trim, char[] separators, boolean removeEmpty, boolean quotes,
			boolean unescape) {
		String[] parts = splitValues(s, trim, separators, removeEmpty, quotes);
		if (!unescape) return parts;
		for (int i = 0; i < parts.length; i++) {
			StringBuilder sb = new StringBuilder(parts[i].length());
			for (int j = 0; j < parts[i].length(); j++) {
				char c = parts[i].charAt(j);
				if (c == '\\' && j + 1 < parts[i].length()) c = parts[i].charAt(++j);
				sb.append(c);
			}
			parts[i] = sb.toString();
		}
		return parts;
	}

	/**
	 * Splits name=value pairs joined by '&amp;' into the two vectors; flag 1 URL-decodes the names,
	 * flag 2 the values.
	 */
	public static void parseParameterPairs(String text, Vector names, Vector values, int flags) {
		if (isEmpty(text)) return;
		for (String pair : split(text, "&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			names.add((flags & 1) != 0 ? urlDecode(name) : name);
			values.add((flags & 2) != 0 ? urlDecode(value) : value);
		}
	}

	/**
	 * A name with each character that is no letter, digit or '_' replaced by '_'.
	 */
	public static String sanitizeName(String name) {
		if (name == null) return null;
		StringBuilder sb = new StringBuilder(name.length());
		for (char c : name.toCharArray()) sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		return sb.toString();
	}

	public static String toSafeName(String name) { return sanitizeName(name); }

	public static String toKey(String s) { return normalizeKey(s); }

	/**
	 * A variable name for a type: its simple name, starting in lower case.
	 */
	public static String toVariableName(String type) {
		if (isEmpty(type)) return "var";
		String name = sanitizeName(type.substring(type.lastIndexOf('.') + 1));
		if (name.length() == 0 || Character.isDigit(name.charAt(0))) name = "v" + name;
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/* ------------------------------------------------------------------------------------------
	 * Escaping and encoding
	 * ------------------------------------------------------------------------------------------ */

	public static void appendQuoted(String s, boolean escapeSlash, StringBuilder out) {
		out.append('"');
		escapeTo(s, escapeSlash, out);
		out.append('"');
	}

	/**
	 * The JSON string of a text; null gives null.
	 */
	public static String quoteString(String s) {
		if (s == null) return "null";
		StringBuilder sb = new StringBuilder(s.length() + 2);
		appendQuoted(s, false, sb);
		return sb.toString();
	}

	public static String escapeJson(String s, boolean escapeSlash) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		escapeTo(s, escapeSlash, sb);
		return sb.toString();
	}

	/**
	 * The text of a JSON string: with unquote the quotes around it are taken off first, and the
	 * backslash escapes are replaced by their characters.
	 */
	public static String unescape(String s, boolean unquote) {
		if (s == null) return null;
		if (unquote && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
		if (s.indexOf('\\') < 0) return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				sb.append(c);
				continue;
			}
			char n = s.charAt(++i);
			switch (n) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					if (i + 4 < s.length()) {
						sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
						i += 4;
					} else {
						sb.append(n);
					}
					break;
				default: sb.append(n);
			}
		}
		return sb.toString();
	}

	public static String decode(String s, boolean unquote) { return unescape(s, unquote); }

	public static String escapeHtml(String s) { return xmlEscape(s); }
	public static String escapeXmlText(String s) { return xmlEncode(s, false); }
	public static String escapeRegex(String s) { return s == null ? null : Pattern.quote(s); }

	public static String csvEscape(String s) { return quoteIfNeeded(s, ','); }
	public static String psvEscape(String s) { return quoteIfNeeded(s, '|'); }

	/**
	 * A field of a delimited text: in quotes, with its quotes doubled, when it holds the
	 * delimiter, a quote or a line break.
	 */
	private static String quoteIfNeeded(String s, char delimiter) {
		if (s == null) return null;
		if (s.indexOf(delimiter) < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0) return s;
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}

	/**
	 * application/x-www-form-urlencoded, in UTF-8.
	 */
	public static String formEncode(String s) { return urlEncode(s, false); }

	/**
	 * RFC 3986 percent encoding, in UTF-8.
	 */
	public static String percentEncode(String s) { return urlEncode(s, true); }
	public static String escapeForQuery(String s, boolean strict) { return urlEncode(s, strict); }

	/**
	 * A URL or a parameter with its percent escapes decoded, for comparing; the text as it is
	 * when it cannot be decoded.
	 */
	public static String normalizeUrl(String s) {
		if (s == null) return null;
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String normalizeUrlForSignature(String s) { return normalizeUrl(s); }

	public static String base64UrlEncode(String s) { return s == null ? null : base64UrlEncodeBytes(s.getBytes(StandardCharsets.UTF_8)); }

	public static String base64UrlEncodeBytes(byte[] bytes) {
		return bytes == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	public static String encodeBase64Text(String s) { return s == null ? null : toBase64(s.getBytes(StandardCharsets.UTF_8)); }

	/**
	 * Base64 text decoded; MIME line breaks are allowed.
	 */
	public static byte[] decodeBytes(String base64) {
		return base64 == null ? null : Base64.getMimeDecoder().decode(base64);
	}

	public static byte[] decodeBase64Bytes(String base64) { return decodeBytes(base64); }
	public static byte[] decodeKey(String key) { return decodeBytes(key); }

	/**
	 * A binary token as the Base64 text that the authentication messages take.
	 */
	public static String decodeBytes(byte[] bytes) { return toBase64(bytes); }

	public static String decodeBytes(byte[] bytes, String charset) { return toStringWithCharset(bytes, charset); }
	public static String bytesToString(byte[] bytes, String charset) { return toStringWithCharset(bytes, charset); }

	/**
	 * Bytes as Base64 text.
	 */
	public static String encodeBytes(byte[] bytes) { return toBase64(bytes); }

	public static byte[] toBytes(String s) { return getBytes(s); }
	public static byte[] encode(String s, String charset) { return getBytes(s, charset); }
	public static String newString(byte[] bytes, String charset) { return toStringWithCharset(bytes, charset); }
	public static String fromBytes(byte[] bytes) { return bytesToString(bytes); }

	public static String decode(byte[] bytes, int offset, int length, String charset) {
		if (bytes == null) return null;
		try {
			return new String(bytes, offset, length, isEmpty(charset) ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, offset, length, StandardCharsets.UTF_8);
		}
	}

	public static byte[] toUtf8Bytes(String s) { return getBytes(s); }
	public static byte[] stringToBytes(String s, String charset) { return getBytes(s, charset); }
	public static byte[] toAsciiBytes(String s) { return s == null ? null : s.getBytes(StandardCharsets.US_ASCII); }

	public static byte[] fromHex(String hex) { return hex == null ? null : hexToBytes(hex.getBytes(StandardCharsets.US_ASCII)); }

	/**
	 * Hex digits as text, in lower case.
	 */
	public static String hexText(String hex) { return hex == null ? null : hex.toLowerCase(Locale.ROOT); }

	public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(data);
	}

	public static String generateNonce() { return UUID.randomUUID().toString().replace("-", ""); }

	/**
	 * The Java name of a charset; UTF-8 when none or an unknown one is given. The path is the
	 * file the text goes to.
	 */
	public static String getJavaCharset(String path, String charset) {
		if (isBlank(charset)) return "UTF-8";
		try {
			return Charset.forName(charset.trim()).name();
		} catch (Exception e) {
			return "UTF-8";
		}
	}

	/* ------------------------------------------------------------------------------------------
	 * Settings tables
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * Copies the source's values into the target; without overwrite only those the target lacks.
	 */
	public static void copyValues(MetadataTable source, MetadataTable target, boolean overwrite) throws DatabaseException {
		if (!overwrite) {
			copyMissing(target, source);
			return;
		}
		String[] names = source.getNames();
		if (names == null) return;
		for (String name : names) target.setRaw(name, source.getRaw(name));
	}

	public static void loadSettings(MetadataTable source, MetadataTable target, boolean overwrite) throws DatabaseException {
		copyValues(source, target, overwrite);
	}

	public static void applySettings(MetadataTable source, MetadataTable target, boolean overwrite) throws DatabaseException {
		copyValues(source, target, overwrite);
	}

	/**
	 * Sets the value when the table has none for the name.
	 */
	public static void applyDefault(MetadataTable table, String name, String value) throws DatabaseException {
		if (isEmpty(table.getRaw(name))) table.setRaw(name, value);
	}

	/**
	 * The values whose names match the pattern ("param:*"), by their names after the prefix.
	 */
	public static Hashtable collectParams(Column3 settings, String pattern) {
		try {
			Hashtable result = collectPrefixed(settings, pattern);
			return result == null ? new Hashtable() : result;
		} catch (DatabaseException e) {
			// The plain reads of a Column3 do not fail.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adds an error rule to a request's settings: the paths of the error code and message, the
	 * paths and values that make the request be retried, and how the values match.
	 */
	public static void addRule(Column3 params, String[] codePaths, String[] messagePaths, String[] retryPaths,
			String[] retryValues, String match) throws DatabaseException {
		for (String p : codePaths) params.addValue("errorcodepath", p);
		for (String p : messagePaths) params.addValue("errormessagepath", p);
		for (String p : retryPaths) params.addValue("errorretrypath", p);
		for (String v : retryValues) params.addValue("errorretryvalue", v);
		if (!isEmpty(match)) params.setRaw("retrymatch", match);
	}

	public static String getPropertyOr(String name, String defaultValue) { return getSystemProperty(name, defaultValue); }
	public static String getPropertyOrDefault(String name, String defaultValue) { return getSystemProperty(name, defaultValue); }

	/* ------------------------------------------------------------------------------------------
	 * Threads
	 * ------------------------------------------------------------------------------------------ */

	public static void notifyAllOn(Object monitor) {
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	public static void wakeWaiters(Object monitor) { notifyAllOn(monitor); }
	public static void waitOn(Object monitor, int millis) { pause(monitor, millis); }

	/**
	 * Waits on the monitor for at most the time given; an interrupt ends the wait and stays set.
	 */
	public static void pause(Object monitor, int millis) {
		try {
			waitOn(monitor, millis, false);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/* ------------------------------------------------------------------------------------------
	 * Platform, files and paths
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * Windows, Mac or Unix; null for another system.
	 */
	public static String getPlatform() {
		String os = getOsName().toLowerCase(Locale.ROOT);
		if (os.startsWith("windows")) return "Windows";
		if (os.startsWith("mac") || os.startsWith("darwin")) return "Mac";
		if (os.contains("nux") || os.contains("nix") || os.contains("bsd") || os.contains("aix") || os.contains("sunos")) return "Unix";
		return null;
	}

	public static String getPlatformName() { return getPlatform(); }

	public static String expandPath(String path) { return normalizePath(path); }

	/**
	 * The path of a name in the application data folder; with create the folders up to it are
	 * made.
	 */
	public static String getAppDataPath(String name, boolean create) {
		String dir = AppDataPaths.getDataDir();
		if (dir == null) dir = getSystemProperty("user.home", "");
		String path = isEmpty(name) ? dir : joinPath(dir, name);
		if (create) {
			File parent = new File(path).getParentFile();
			if (parent != null) parent.mkdirs();
		}
		return path;
	}

	/**
	 * The folder a location setting names, expanded; "" when none is set.
	 */
	public static String resolveFolder(String location) {
		return isBlank(location) ? "" : expandPath(location.trim());
	}

	/**
	 * Whether the location is no folder of this machine, but a URL.
	 */
	public static boolean isSpecialPath(String location) { return isRemotePath(location); }

	/**
	 * The name joined to a folder that must be a valid path of this system.
	 */
	public static String combineValidPath(String dir, String name) throws IOException {
		return joinPath(new File(dir).getCanonicalPath(), name);
	}

	public static String resolveOutputPath(String dir, String name) { return joinPath(expandPath(dir), name); }

	/**
	 * The canonical form of a path; null when it has none.
	 */
	public static String toCanonicalPath(String path) {
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			return null;
		}
	}

	public static String getParentDir(String path) { return getDirectory(path); }
	public static String getParentDirectory(String path) { return getDirectory(path); }

	/**
	 * The root of a path ("C:\" or "/"); "" for a relative path.
	 */
	public static String getPathRoot(String path) {
		if (isEmpty(path)) return "";
		File root = new File(path).toPath().getRoot() == null ? null : new File(path).toPath().getRoot().toFile();
		return root == null ? "" : root.getPath();
	}

	/**
	 * The first folder of an entry name ("META-INF" for "META-INF/x.sf"); the separator itself for
	 * a name that starts with one, and "" for a name without a folder.
	 */
	public static String getRootFolder(String entryName) {
		if (isEmpty(entryName)) return "";
		for (int i = 0; i < entryName.length(); i++) {
			char c = entryName.charAt(i);
			if (c == '/' || c == '\\') return i == 0 ? String.valueOf(c) : entryName.substring(0, i);
		}
		return "";
	}

	public static boolean pathExists(String path) { return fileExists(path); }
	public static boolean directoryExists(String path) { return isDirectory(path); }
	public static boolean removeFile(String path) { return deleteFile(path); }

	/**
	 * A file whose folder is missing cannot be written.
	 */
	public static boolean isInvalid(String path) {
		File parent = path == null ? null : new File(path).getAbsoluteFile().getParentFile();
		return parent != null && !parent.isDirectory();
	}

	/**
	 * Makes the missing folders of a file's path.
	 */
	public static void repair(String path) {
		File parent = path == null ? null : new File(path).getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
	}

	/**
	 * The files of a folder whose names match the wildcard pattern.
	 */
	public static File[] listFiles(String dir, String pattern) {
		String[] names = listFilesMatching(dir, pattern);
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) files[i] = new File(names[i]);
		return files;
	}

	/**
	 * A new folder name under the temporary folder; the folder is not made.
	 */
	public static String createTempName() {
		return joinPath(getSystemProperty("java.io.tmpdir", "."), UUID.randomUUID().toString());
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static boolean deleteRecursively(String path) {
		return path != null && deleteTree(new File(path));
	}

	private static boolean deleteTree(File f) {
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null) {
			for (File c : children) deleteTree(c);
		}
		return f.delete();
	}

	/**
	 * All the bytes of a stream; a failed read is a DatabaseException.
	 */
	public static byte[] readStreamBytes(InputStream in) throws DatabaseException {
		try {
			return readBytes(in);
		} catch (IOException e) {
			throw new DatabaseException("readStreamBytes", errorMessage(e), e);
		}
	}

	public static byte[] readAll(InputStream in) throws DatabaseException { return readStreamBytes(in); }

	public static String readFile(String path) throws DatabaseException { return readFile(path, "UTF-8"); }

	public static String readFile(String path, String charset) throws DatabaseException {
		try {
			return toStringWithCharset(readBytes(new File(path)), charset);
		} catch (IOException e) {
			throw new DatabaseException("readFile", "Cannot read the file " + path + ": " + errorMessage(e), e);
		}
	}

	public static String readFileText(String path, String charset) throws DatabaseException { return readFile(path, charset); }

	/**
	 * The text of a resource of the class path in the charset; null when there is none.
	 */
	public static String readResource(String name, String charset) throws IOException {
		InputStream in = StringUtil2.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
		if (in == null) return null;
		try {
			return toStringWithCharset(readBytes(in), charset);
		} finally {
			in.close();
		}
	}

	/**
	 * The text of a file when the value names one; otherwise the value is the content itself.
	 */
	public static String loadContent(String value) throws DatabaseException {
		if (isEmpty(value) || !new File(value).isFile()) return value;
		return readFile(value, "UTF-8");
	}

	/**
	 * The bytes of a file of the connection's file system, read as a public file: a protected
	 * file is refused.
	 */
	public static byte[] readBytes(RecordStore connection, String path) throws DatabaseException {
		return ProtectedFiles.readAllBytes(connection, path, ProtectedFiles.PROTECTION_NONE);
	}
}
