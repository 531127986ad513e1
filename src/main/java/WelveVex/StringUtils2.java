package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

/**
 * The core's text helpers: null-safe comparisons, parsing with defaults, splitting and joining,
 * paths, encodings and the text of errors. Values are taken as Object where the callers pass
 * strings, arrays or other values alike; a null value counts as empty.
 */
public class StringUtils2 {

	public static final String LINE_BREAK = "\r\n";

	/**
	 * The locale numbers are written in when no other is given.
	 */
	public static final Locale DEFAULT_NUMBER_FORMAT = Locale.US;

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
	private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

	protected StringUtils2() {
	}

	/* ------------------------------------------------------------------------------------------
	 * Empty and blank
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * True for null, an empty text, and an empty array, collection or map.
	 */
	public static boolean isEmpty(Object value) {
		if (value == null) return true;
		if (value instanceof CharSequence) return ((CharSequence) value).length() == 0;
		if (value.getClass().isArray()) return Array.getLength(value) == 0;
		if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
		if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
		return value.toString().length() == 0;
	}

	public static boolean isNullOrEmpty(Object value) {
		return isEmpty(value);
	}

	public static boolean hasLength(Object value) {
		return !isEmpty(value);
	}

	/**
	 * True for null and for text of white space only.
	 */
	public static boolean isBlank(Object value) {
		return value == null || text(value).trim().length() == 0;
	}

	public static boolean isNullOrBlank(Object value) {
		return isBlank(value);
	}

	/* ------------------------------------------------------------------------------------------
	 * Comparisons; a null equals only a null
	 * ------------------------------------------------------------------------------------------ */

	public static boolean equalsIgnoreCase(Object a, Object b) {
		if (a == null || b == null) return a == b;
		return text(a).equalsIgnoreCase(text(b));
	}

	public static boolean equalsStrict(Object a, Object b) {
		if (a == null || b == null) return a == b;
		return text(a).equals(text(b));
	}

	public static boolean isEqual(Object a, Object b) { return equalsStrict(a, b); }
	public static boolean equal(Object a, Object b) { return equalsStrict(a, b); }
	public static boolean equals(Object a, Object b) { return equalsStrict(a, b); }
	public static boolean equalsSafe(Object a, Object b) { return equalsStrict(a, b); }
	public static boolean equalsNullSafe(Object a, Object b) { return equalsStrict(a, b); }
	public static boolean equalsString(Object a, Object b) { return equalsStrict(a, b); }

	public static boolean sameText(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean namesMatch(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean namesEqual(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean areEqual(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean textEquals(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean equalsText(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean equalsRelaxed(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean isSameName(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean matches(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean matchesName(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean keyEquals(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean equalsIgnoreCaseStr(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean equalsIgnoreCaseText(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean matchesText(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean sameIgnoreCase(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean equalsValue(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean isEqualIgnoreCase(Object a, Object b) { return equalsIgnoreCase(a, b); }
	public static boolean isSameRealm(Object a, Object b) { return equalsIgnoreCase(a, b); }

	public static boolean equalsWithFlag(Object a, Object b, boolean ignoreCase) {
		return ignoreCase ? equalsIgnoreCase(a, b) : equalsStrict(a, b);
	}

	/**
	 * Compares the rest of a from offsetA with the rest of b from offsetB, ignoring case.
	 */
	public static boolean regionMatches(String a, int offsetA, String b, int offsetB) {
		if (a == null || b == null || offsetA > a.length() || offsetB > b.length()) return false;
		return a.substring(offsetA).equalsIgnoreCase(b.substring(offsetB));
	}

	public static boolean regionMatches(String a, int offsetA, String b, int offsetB, int length) {
		if (a == null || b == null) return false;
		return a.regionMatches(true, offsetA, b, offsetB, length);
	}

	public static boolean matchesFrom(String a, int offsetA, String b, int offsetB) {
		return regionMatches(a, offsetA, b, offsetB);
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/**
	 * Compares two content types by their media type, without their parameters.
	 */
	public static boolean isSameContentType(String a, String b) {
		if (a == null || b == null) return a == b;
		return mediaType(a).equalsIgnoreCase(mediaType(b));
	}

	private static String mediaType(String contentType) {
		int semi = contentType.indexOf(';');
		return (semi < 0 ? contentType : contentType.substring(0, semi)).trim();
	}

	public static boolean pathEquals(String a, String b) {
		if (a == null || b == null) return a == b;
		String na = new File(a).getAbsoluteFile().toPath().normalize().toString();
		String nb = new File(b).getAbsoluteFile().toPath().normalize().toString();
		return File.separatorChar == '\\' ? na.equalsIgnoreCase(nb) : na.equals(nb);
	}

	/* ------------------------------------------------------------------------------------------
	 * Searching
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * In an array or collection: whether an item equals the value. In a text: whether it holds the
	 * value.
	 */
	public static boolean contains(Object container, Object value) {
		return contains(container, value, false);
	}

	public static boolean contains(Object container, Object value, boolean ignoreCase) {
		if (container == null || value == null) return false;
		if (container.getClass().isArray() || container instanceof Collection) {
			for (Object item : items(container)) {
				if (ignoreCase ? equalsIgnoreCase(item, value) : equalsStrict(item, value)) return true;
			}
			return false;
		}
		String s = text(container);
		String v = text(value);
		return ignoreCase ? s.toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT)) : s.contains(v);
	}

	public static boolean containsIgnoreCase(Object container, Object value) {
		return contains(container, value, true);
	}

	public static boolean containsText(Object container, Object value) {
		return contains(container, value, true);
	}

	public static boolean containsText(Object container, Object value, boolean ignoreCase) {
		return contains(container, value, ignoreCase);
	}

	public static boolean containsValue(Object[] values, Object value) {
		return contains(values, value, true);
	}

	public static boolean arrayContains(Object[] values, Object value) {
		return contains(values, value, false);
	}

	public static boolean arrayContains(Object[] values, Object value, boolean ignoreCase) {
		return contains(values, value, ignoreCase);
	}

	/**
	 * Whether the text holds the word as a whole word, ignoring case.
	 */
	public static boolean containsWord(String text, String word) {
		if (text == null || word == null) return false;
		return Pattern.compile("(?i)(^|\\W)" + Pattern.quote(word) + "(\\W|$)").matcher(text).find();
	}

	/**
	 * True when no types are given, or when the type is one of them.
	 */
	public static boolean matchesAny(Object[] values, Object value) {
		if (values == null || values.length == 0) return true;
		return contains(values, value, true);
	}

	/**
	 * The index of the value in an array or list, ignoring case, or its index in a text; -1 when
	 * it is not there.
	 */
	public static int indexOf(Object container, Object value) {
		if (container == null || value == null) return -1;
		if (container.getClass().isArray() || container instanceof Collection) {
			List<Object> list = items(container);
			for (int i = 0; i < list.size(); i++) {
				if (equalsIgnoreCase(list.get(i), value)) return i;
			}
			return -1;
		}
		return text(container).indexOf(text(value));
	}

	public static int indexOfString(Object container, Object value) { return indexOf(container, value); }
	public static int indexOfValue(Object container, Object value) { return indexOf(container, value); }
	public static int indexOfIgnoreCase(Object container, Object value) {
		if (container != null && !(container.getClass().isArray() || container instanceof Collection) && value != null) {
			return text(container).toLowerCase(Locale.ROOT).indexOf(text(value).toLowerCase(Locale.ROOT));
		}
		return indexOf(container, value);
	}

	public static boolean startsWith(String s, String prefix) {
		return startsWith(s, prefix, false);
	}

	public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		if (s == null || prefix == null) return false;
		return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		if (s == null || suffix == null) return false;
		return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static boolean endsWithText(String s, String suffix, boolean ignoreCase) {
		return endsWith(s, suffix, ignoreCase);
	}

	/**
	 * Matches a value against a pattern with * and ?, ignoring case.
	 */
	public static boolean matchesPattern(String value, String pattern) {
		return matchesPattern(value, pattern, true);
	}

	public static boolean matchesPattern(String value, String pattern, boolean ignoreCase) {
		if (value == null || pattern == null) return value == pattern;
		return Pattern.compile(wildcardToRegex(pattern), ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(value).matches();
	}

	public static boolean matchesPath(String path, String pattern) {
		return matchesPattern(path, pattern, true);
	}

	private static String wildcardToRegex(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*') sb.append(".*");
			else if (c == '?') sb.append('.');
			else sb.append(Pattern.quote(String.valueOf(c)));
		}
		return sb.toString();
	}

	/**
	 * Turns a SQL LIKE pattern (% and _) into a wildcard pattern (* and ?).
	 */
	public static String toLikePattern(String like) {
		if (like == null) return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < like.length(); i++) {
			char c = like.charAt(i);
			if (c == '%') sb.append('*');
			else if (c == '_') sb.append('?');
			else sb.append(c);
		}
		return sb.toString();
	}

	/* ------------------------------------------------------------------------------------------
	 * Defaults
	 * ------------------------------------------------------------------------------------------ */

	public static <T> T defaultIfNull(T value, T defaultValue) {
		return value == null ? defaultValue : value;
	}

	public static String nullToDefault(String value, String defaultValue) { return value == null ? defaultValue : value; }
	public static String nullToEmpty(String value) { return value == null ? "" : value; }
	public static String trimToEmpty(String value) { return value == null ? "" : value.trim(); }

	public static String defaultIfEmpty(String value, String defaultValue) { return isEmpty(value) ? defaultValue : value; }
	public static String valueOrDefault(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }
	public static String defaultString(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }
	public static String orDefault(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }
	public static String firstNonEmpty(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }
	public static String coalesce(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }
	public static String withDefault(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }
	public static String getStringOr(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }

	/* ------------------------------------------------------------------------------------------
	 * Parsing with defaults; an empty or unreadable value gives the default
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * Reads true/yes/on/1 and false/no/off/0, in any case.
	 */
	public static boolean toBoolean(Object value, boolean defaultValue) {
		if (value instanceof Boolean) return ((Boolean) value).booleanValue();
		if (isBlank(value)) return defaultValue;
		String s = text(value).trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1")) return true;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off") || s.equals("0")) return false;
		return defaultValue;
	}

	/**
	 * Reads a boolean as toBoolean does, but text that is no boolean is an error.
	 */
	public static boolean parseBoolean(Object value, boolean defaultValue) throws DatabaseException {
		if (!isBlank(value) && toBoolean(value, true) && !toBoolean(value, false)) {
			throw new DatabaseException("", "Invalid boolean value: " + text(value));
		}
		return toBoolean(value, defaultValue);
	}

	public static boolean toBooleanOrDefault(Object value, boolean defaultValue) { return toBoolean(value, defaultValue); }
	public static boolean parseBooleanOrDefault(Object value, boolean defaultValue) throws DatabaseException { return parseBoolean(value, defaultValue); }
	public static boolean parseBooleanOr(Object value, boolean defaultValue) { return toBoolean(value, defaultValue); }
	public static boolean toBool(Object value, boolean defaultValue) { return toBoolean(value, defaultValue); }
	public static boolean parseBool(Object value, boolean defaultValue) { return toBoolean(value, defaultValue); }
	public static boolean asBoolean(Object value, boolean defaultValue) { return toBoolean(value, defaultValue); }
	public static boolean booleanOrDefault(Object value, boolean defaultValue) { return toBoolean(value, defaultValue); }
	public static boolean getBooleanOr(Object value, boolean defaultValue) { return toBoolean(value, defaultValue); }

	/**
	 * Reads a nullable flag: YES/NO as well as the boolean forms.
	 */
	public static boolean parseFlag(Object value, boolean defaultValue) { return toBoolean(value, defaultValue); }
	public static boolean nullableFlag(Object value, boolean defaultValue) { return toBoolean(value, defaultValue); }

	public static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) return ((Number) value).intValue();
		if (isBlank(value)) return defaultValue;
		try {
			return Integer.parseInt(text(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int toInt(Object value) { return toInt(value, 0); }
	public static int parseInt(Object value) { return toInt(value, 0); }

	/**
	 * Reads an integer: an empty value gives the default, and text that is no integer is an error.
	 */
	public static int parseInt(Object value, int defaultValue) throws DatabaseException {
		if (value instanceof Number || isBlank(value)) return toInt(value, defaultValue);
		try {
			return Integer.parseInt(text(value).trim());
		} catch (NumberFormatException e) {
			throw new DatabaseException("", "Invalid integer value: " + text(value), e);
		}
	}

	public static int parseIntOrDefault(Object value, int defaultValue) throws DatabaseException { return parseInt(value, defaultValue); }
	public static int parseIntOr(Object value, int defaultValue) throws DatabaseException { return parseInt(value, defaultValue); }
	public static int getIntOr(Object value, int defaultValue) { return toInt(value, defaultValue); }
	public static int asInt(Object value, int defaultValue) { return toInt(value, defaultValue); }

	public static int parsePort(String value, int defaultValue) {
		int port = toInt(value, defaultValue);
		return port > 0 && port < 65536 ? port : defaultValue;
	}

	public static long toLong(Object value, long defaultValue) {
		if (value instanceof Number) return ((Number) value).longValue();
		if (isBlank(value)) return defaultValue;
		try {
			return Long.parseLong(text(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static short toShort(Object value, short defaultValue) {
		long l = toLong(value, defaultValue);
		return l < Short.MIN_VALUE || l > Short.MAX_VALUE ? defaultValue : (short) l;
	}

	public static double toDouble(Object value, double defaultValue) {
		if (value instanceof Number) return ((Number) value).doubleValue();
		if (isBlank(value)) return defaultValue;
		try {
			return Double.parseDouble(text(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double parseDouble(Object value, double defaultValue) { return toDouble(value, defaultValue); }
	public static double parseDoubleOrDefault(Object value, double defaultValue) { return toDouble(value, defaultValue); }

	public static float toFloat(Object value, float defaultValue) {
		return (float) toDouble(value, defaultValue);
	}

	/**
	 * Reads a number in the locale's format; the whole text must be the number.
	 */
	private static Number parseNumber(Object value, Locale locale) {
		if (value instanceof Number) return (Number) value;
		if (isBlank(value)) return null;
		String s = text(value).trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = NumberFormat.getInstance(locale == null ? DEFAULT_NUMBER_FORMAT : locale).parse(s, pos);
		return pos.getIndex() == s.length() ? n : null;
	}

	public static int toInt(Object value, int defaultValue, Locale locale) {
		Number n = parseNumber(value, locale);
		return n == null || n.longValue() < Integer.MIN_VALUE || n.longValue() > Integer.MAX_VALUE ? defaultValue : n.intValue();
	}

	public static long toLong(Object value, long defaultValue, Locale locale) {
		Number n = parseNumber(value, locale);
		return n == null ? defaultValue : n.longValue();
	}

	public static double toDouble(Object value, double defaultValue, Locale locale) {
		Number n = parseNumber(value, locale);
		return n == null ? defaultValue : n.doubleValue();
	}

	public static double parseDouble(Object value, double defaultValue, Locale locale) { return toDouble(value, defaultValue, locale); }

	public static float toFloat(Object value, float defaultValue, Locale locale) {
		Number n = parseNumber(value, locale);
		return n == null ? defaultValue : n.floatValue();
	}

	public static int toIntWithLocale(Object value, int defaultValue, Locale locale) { return toInt(value, defaultValue, locale); }
	public static long toLongWithLocale(Object value, long defaultValue, Locale locale) { return toLong(value, defaultValue, locale); }
	public static double toDoubleWithLocale(Object value, double defaultValue, Locale locale) { return toDouble(value, defaultValue, locale); }
	public static float toFloatWithLocale(Object value, float defaultValue, Locale locale) { return toFloat(value, defaultValue, locale); }

	public static short toShortWithLocale(Object value, short defaultValue, Locale locale) {
		Number n = parseNumber(value, locale);
		return n == null || n.longValue() < Short.MIN_VALUE || n.longValue() > Short.MAX_VALUE ? defaultValue : n.shortValue();
	}

	public static byte toByteWithLocale(Object value, byte defaultValue, Locale locale) {
		Number n = parseNumber(value, locale);
		return n == null || n.longValue() < Byte.MIN_VALUE || n.longValue() > Byte.MAX_VALUE ? defaultValue : n.byteValue();
	}

	/**
	 * Whether the text is a whole number, with an optional sign.
	 */
	public static boolean isNumeric(String s) {
		if (s == null || s.length() == 0) return false;
		int start = (s.charAt(0) == '-' || s.charAt(0) == '+') && s.length() > 1 ? 1 : 0;
		for (int i = start; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) return false;
		}
		return true;
	}

	/**
	 * 1 for a single entity, 0 for a collection ("*" or "Collection(...)").
	 */
	public static int toMultiplicity(String type) {
		if (type == null) return -1;
		String t = type.trim();
		return t.equals("*") || t.endsWith("*") || t.startsWith("Collection(") ? 0 : 1;
	}

	/* ------------------------------------------------------------------------------------------
	 * Writing values
	 * ------------------------------------------------------------------------------------------ */

	public static String intToString(int value) { return Integer.toString(value); }
	public static String fromInt(int value) { return Integer.toString(value); }
	public static String formatInt(int value) { return Integer.toString(value); }
	public static String longToString(long value) { return Long.toString(value); }
	public static String booleanToString(boolean value) { return value ? "true" : "false"; }
	public static String boolToString(boolean value) { return booleanToString(value); }
	public static String formatBoolean(boolean value) { return booleanToString(value); }

	/**
	 * A whole number in its plain form ("0060" or "60.0" gives "60"); other text trimmed as it is.
	 */
	public static String normalizeInteger(String s) {
		if (s == null) return null;
		String t = s.trim();
		try {
			return new java.math.BigDecimal(t).toBigIntegerExact().toString();
		} catch (RuntimeException e) {
			return t;
		}
	}

	public static String toPortString(int port) { return port > 0 ? Integer.toString(port) : ""; }

	/**
	 * A double without a trailing ".0" when it is whole.
	 */
	public static String formatDouble(double value) {
		if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		return Double.toString(value);
	}

	/**
	 * The text of a value: bytes as UTF-8, characters as they are, an error as its message.
	 */
	public static String toText(Object value) {
		if (value == null) return null;
		if (value instanceof byte[]) return new String((byte[]) value, StandardCharsets.UTF_8);
		if (value instanceof char[]) return new String((char[]) value);
		if (value instanceof Throwable) return getMessage(value);
		return value.toString();
	}

	public static String asString(Object value) { return toText(value); }
	public static String asText(Object value) { return toText(value); }
	public static String valueToString(Object value) { return toText(value); }

	public static String asString(Object value, String defaultValue) {
		return value == null ? defaultValue : toText(value);
	}

	/* ------------------------------------------------------------------------------------------
	 * Case and form
	 * ------------------------------------------------------------------------------------------ */

	public static String toUpperCase(String s) { return s == null ? null : s.toUpperCase(Locale.ROOT); }
	public static String toUpper(String s) { return toUpperCase(s); }
	public static String toLowerCase(String s) { return s == null ? null : s.toLowerCase(Locale.ROOT); }
	public static String toLower(String s) { return toLowerCase(s); }

	/**
	 * The key form of a name: trimmed and in lower case.
	 */
	public static String normalizeKey(String key) {
		return key == null ? null : key.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * A name without the quotes or brackets around it, trimmed.
	 */
	public static String normalize(Object value) {
		if (value == null) return null;
		return stripQuotes(text(value).trim());
	}

	public static String normalize(String value, boolean trim) {
		if (value == null) return null;
		return stripQuotes(trim ? value.trim() : value);
	}

	/**
	 * The text in upper case, as the token it stands for.
	 */
	public static String transform(String s) { return toUpperCase(s); }

	/**
	 * A qualified name, prefix:name; without a prefix the name alone.
	 */
	public static String prefixName(String prefix, String name) {
		return isEmpty(prefix) ? name : prefix + ":" + name;
	}

	public static String normalizeIdentifier(String name) { return normalize(name); }
	public static String normalizeName(String name) { return normalize(name); }

	/**
	 * The name without its quotes; the context only tells where the name was found.
	 */
	public static String normalizeName(String name, Object context) { return normalize(name); }

	/**
	 * Statement text with its keywords' case left to the database: trimmed, in lower case outside
	 * quoted parts.
	 */
	public static String normalizeCase(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		char quote = 0;
		for (char c : s.toCharArray()) {
			if (quote != 0) {
				if (c == quote) quote = 0;
				sb.append(c);
			} else if (c == '\'' || c == '"' || c == '`') {
				quote = c;
				sb.append(c);
			} else if (c == '[') {
				quote = ']';
				sb.append(c);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString().trim();
	}

	private static String stripQuotes(String s) {
		if (s.length() >= 2) {
			char first = s.charAt(0);
			char last = s.charAt(s.length() - 1);
			if ((first == '"' && last == '"') || (first == '\'' && last == '\'') || (first == '`' && last == '`') || (first == '[' && last == ']')) {
				return s.substring(1, s.length() - 1);
			}
		}
		return s;
	}

	/**
	 * Removes the quotes around a name; with trim, trimmed first.
	 */
	public static String unquote(String s, boolean trim) {
		if (s == null) return null;
		return stripQuotes(trim ? s.trim() : s);
	}

	/**
	 * Writes the name without its quotes into the builder.
	 */
	public static void unquote(String s, StringBuilder target) {
		if (s != null) target.append(stripQuotes(s.trim()));
	}

	public static String unwrap(String s, boolean trim) { return unquote(s, trim); }

	/**
	 * Double quotes around the text, with inner double quotes and backslashes escaped.
	 */
	public static String quote(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
		escapeTo(s, false, sb);
		return sb.append('"').toString();
	}

	/**
	 * A name in brackets, with inner closing brackets doubled.
	 */
	public static String quoteName(String name) {
		if (name == null) return null;
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * An identifier in double quotes, with inner double quotes doubled.
	 */
	public static String escapeIdentifier(String name) {
		if (name == null) return null;
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * The type name without a size or other suffix in parentheses, trimmed.
	 */
	public static String stripSuffix(String typeName) {
		if (typeName == null) return null;
		int p = typeName.indexOf('(');
		return (p < 0 ? typeName : typeName.substring(0, p)).trim();
	}

	/* ------------------------------------------------------------------------------------------
	 * Trimming and substrings
	 * ------------------------------------------------------------------------------------------ */

	public static String trim(String s) { return s == null ? null : s.trim(); }

	public static String trimLeft(String s) {
		if (s == null) return null;
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		return s.substring(i);
	}

	public static String trimRight(String s) {
		if (s == null) return null;
		int i = s.length();
		while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) i--;
		return s.substring(0, i);
	}

	public static String rtrim(Object s) { return s == null ? null : trimRight(toText(s)); }

	/**
	 * The text after the first c, or the whole text when there is none.
	 */
	public static String substringAfter(String s, char c) {
		if (s == null) return null;
		int p = s.indexOf(c);
		return p < 0 ? s : s.substring(p + 1);
	}

	/**
	 * The text before the last c, or the whole text when there is none.
	 */
	public static String substringBefore(String s, char c) {
		if (s == null) return null;
		int p = s.lastIndexOf(c);
		return p < 0 ? s : s.substring(0, p);
	}

	/**
	 * The start of a long value, for the log.
	 */
	public static String abbreviate(String s) {
		if (s == null || s.length() <= 64) return s;
		return s.substring(0, 61) + "...";
	}

	/* ------------------------------------------------------------------------------------------
	 * Replacing and formatting
	 * ------------------------------------------------------------------------------------------ */

	public static String replace(String s, String target, String replacement) {
		if (s == null || target == null || target.length() == 0) return s;
		return s.replace(target, replacement == null ? "" : replacement);
	}

	public static String replaceAll(String s, String regex, String replacement) {
		return s == null ? null : s.replaceAll(regex, replacement);
	}

	public static String replacePattern(String s, String regex, String replacement) { return replaceAll(s, regex, replacement); }
	public static String replaceRegex(String s, String regex, String replacement) { return replaceAll(s, regex, replacement); }

	/**
	 * Puts the arguments in place of {0}, {1}, ...; a placeholder without an argument stays.
	 */
	public static String format(String pattern, Object... args) {
		if (pattern == null) return null;
		if (args == null || args.length == 0) return pattern;
		StringBuilder sb = new StringBuilder(pattern.length() + 16);
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			if (c == '{') {
				int close = pattern.indexOf('}', i + 1);
				if (close > i + 1) {
					String index = pattern.substring(i + 1, close);
					if (isNumeric(index) && Integer.parseInt(index) < args.length && Integer.parseInt(index) >= 0) {
						Object arg = args[Integer.parseInt(index)];
						sb.append(arg == null ? "" : toText(arg));
						i = close + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	public static String formatMessage(String pattern, Object... args) { return format(pattern, args); }
	public static String formatTemplate(String pattern, Object... args) { return format(pattern, args); }
	public static String formatSingle(String pattern, Object arg) { return format(pattern, new Object[] { arg }); }
	public static String formatOne(String pattern, Object arg) { return format(pattern, new Object[] { arg }); }

	/**
	 * Puts each value in place of ${name} or {name} in the template.
	 */
	public static String replaceTokens(String template, Map<String, String> values) {
		if (template == null || values == null) return template;
		String result = template;
		for (Map.Entry<String, String> e : values.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue();
			result = result.replace("${" + e.getKey() + "}", v).replace("{" + e.getKey() + "}", v);
		}
		return result;
	}

	/**
	 * Fills ${name} placeholders of a pattern (names in lower case) from the name=value pairs of a
	 * connection string; a pattern without a placeholder's value leaves the url as it is.
	 */
	public static String applyPattern(String url, String pattern) {
		if (url == null || pattern == null) return url;
		Map<String, String> values = new Hashtable<String, String>();
		for (String part : url.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) values.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT), part.substring(eq + 1).trim());
		}
		java.util.regex.Matcher m = Pattern.compile("\\$\\{([^}]*)\\}").matcher(pattern);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = values.get(m.group(1).toLowerCase(Locale.ROOT));
			if (v == null) return url;
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Replaces the values of the named settings of a connection string with asterisks.
	 */
	public static String maskValues(String connectionString, String[] names) {
		if (connectionString == null || names == null) return connectionString;
		StringBuilder sb = new StringBuilder();
		String[] parts = connectionString.split(";", -1);
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			int eq = part.indexOf('=');
			if (eq > 0 && contains(names, part.substring(0, eq).trim(), true)) {
				part = part.substring(0, eq + 1) + "********";
			}
			if (i > 0) sb.append(';');
			sb.append(part);
		}
		return sb.toString();
	}

	/* ------------------------------------------------------------------------------------------
	 * Splitting and joining
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * Splits at any of the separator characters; with trim the parts are trimmed, with
	 * removeEmpty empty parts are left out, and with quotes a separator inside quotes does not
	 * split.
	 */
	public static String[] splitAny(String s, boolean trim, char[] separators, boolean removeEmpty, boolean quotes) {
		if (s == null) return new String[0];
		List<String> parts = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quotes && quote == 0 && (c == '"' || c == '\'')) {
				quote = c;
				cur.append(c);
			} else if (quote != 0) {
				if (c == quote) quote = 0;
				cur.append(c);
			} else if (indexOfChar(separators, c) >= 0) {
				addPart(parts, cur.toString(), trim, removeEmpty);
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		addPart(parts, cur.toString(), trim, removeEmpty);
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Splits at each occurrence of the separator text.
	 */
	private static String[] splitText(String s, String separator, boolean trim, boolean removeEmpty) {
		if (s == null) return new String[0];
		if (separator == null || separator.length() == 0) return new String[] { trim ? s.trim() : s };
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int p;
		while ((p = s.indexOf(separator, start)) >= 0) {
			addPart(parts, s.substring(start, p), trim, removeEmpty);
			start = p + separator.length();
		}
		addPart(parts, s.substring(start), trim, removeEmpty);
		return parts.toArray(new String[parts.size()]);
	}

	private static int indexOfChar(char[] chars, char c) {
		for (int i = 0; i < chars.length; i++) if (chars[i] == c) return i;
		return -1;
	}

	private static void addPart(List<String> parts, String part, boolean trim, boolean removeEmpty) {
		if (trim) part = part.trim();
		if (removeEmpty && part.length() == 0) return;
		parts.add(part);
	}

	public static String[] split(String s, String separator) { return splitText(s, separator, false, false); }
	public static String[] split(String s, char separator) { return splitAny(s, false, new char[] { separator }, false, false); }
	public static String[] split(String s, boolean trim, String separator) { return splitText(s, separator, trim, false); }
	public static String[] split(String s, boolean trim, char separator) { return splitAny(s, trim, new char[] { separator }, false, false); }
	public static String[] split(String s, boolean trim, String separator, boolean removeEmpty) { return splitText(s, separator, trim, removeEmpty); }
	public static String[] split(String s, boolean trim, char separator, boolean removeEmpty, boolean quotes) { return splitAny(s, trim, new char[] { separator }, removeEmpty, quotes); }

	/**
	 * A comma separated list, without its empty items.
	 */
	public static String[] splitList(String s, boolean trim) { return splitAny(s, trim, new char[] { ',' }, true, false); }
	public static String[] splitList(String s, boolean trim, char separator, boolean removeEmpty, boolean quotes) { return splitAny(s, trim, new char[] { separator }, removeEmpty, quotes); }
	public static String[] splitOn(String s, String separators) { return split(s, separators); }
	public static String[] splitOn(String s, boolean trim, String separators) { return split(s, trim, separators); }
	public static String[] splitTokens(String s, boolean trim, String separators) { return split(s, trim, separators, true); }
	public static String[] splitTrim(String s, boolean trim, char separator) { return splitAny(s, trim, new char[] { separator }, false, false); }
	public static String[] splitBy(String s, String separators) { return split(s, separators); }
	public static String[] splitPath(String path, String separators) { return split(path, false, separators, true); }

	/**
	 * The lines of a text, split at the separator.
	 */
	public static String[] splitLines(String text, String separator) {
		if (text == null) return new String[0];
		if (separator == null || separator.length() == 0) separator = LINE_BREAK;
		return text.split(Pattern.quote(separator), -1);
	}

	/**
	 * Joins the items of an array or collection with the separator.
	 */
	public static String join(String separator, Object items) {
		return join(separator, items, false);
	}

	/**
	 * With skipEmpty, empty items are left out.
	 */
	public static String join(String separator, Object items, boolean skipEmpty) {
		if (items == null) return null;
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object item : items(items)) {
			if (skipEmpty && isEmpty(item)) continue;
			if (!first) sb.append(separator);
			sb.append(item == null ? "" : toText(item));
			first = false;
		}
		return sb.toString();
	}

	public static String joinWith(Object items, String separator) { return join(separator, items, false); }

	public static <T> void addAll(Collection<T> target, T[] items) {
		if (target != null && items != null) Collections.addAll(target, items);
	}

	public static <T> ArrayList<T> toArrayList(T[] items) {
		ArrayList<T> list = new ArrayList<T>();
		if (items != null) Collections.addAll(list, items);
		return list;
	}

	public static <T> ArrayList<T> toArrayList(Collection<T> items) {
		return items == null ? new ArrayList<T>() : new ArrayList<T>(items);
	}

	public static String[] toArray(Collection<String> items) {
		return items == null ? new String[0] : items.toArray(new String[items.size()]);
	}

	public static String[] copyArray(String[] items) {
		return items == null ? null : items.clone();
	}

	public static Enumeration keys(Map map) {
		return map == null ? Collections.emptyEnumeration() : Collections.enumeration(new ArrayList<Object>(map.keySet()));
	}

	/* ------------------------------------------------------------------------------------------
	 * The text of errors and of the code
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * The message of an error, or its class name when it has none; any other value as text.
	 */
	public static String getMessage(Object error) {
		if (error == null) return "";
		if (error instanceof Throwable) {
			Throwable t = (Throwable) error;
			String msg = t.getMessage();
			return msg == null || msg.length() == 0 ? t.getClass().getName() : msg;
		}
		return toText(error);
	}

	public static String errorMessage(Object error) { return getMessage(error); }
	public static String getErrorMessage(Object error) { return getMessage(error); }
	public static String messageOf(Object error) { return getMessage(error); }
	public static String errorText(Object error) { return getMessage(error); }
	public static String getErrorText(Object error) { return getMessage(error); }
	public static String getMessageText(Object error) { return getMessage(error); }
	public static String getExceptionMessage(Object error) { return getMessage(error); }
	public static String exceptionMessage(Object error) { return getMessage(error); }
	public static String toMessage(Object error) { return getMessage(error); }
	public static String exceptionText(Object error) { return getMessage(error); }

	/**
	 * The class of an error and its message, followed by those of its causes.
	 */
	public static String describe(Object error) {
		if (!(error instanceof Throwable)) return getMessage(error);
		StringBuilder sb = new StringBuilder();
		Throwable t = (Throwable) error;
		while (t != null) {
			if (sb.length() > 0) sb.append(" Caused by: ");
			sb.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage() == null ? "" : t.getMessage());
			t = t.getCause() == t ? null : t.getCause();
		}
		return sb.toString();
	}

	public static String describeException(Object error) { return describe(error); }
	public static String describeError(Object error) { return describe(error); }

	public static String errorName(Object error) {
		return error == null ? "" : error.getClass().getSimpleName();
	}

	public static String toStackTrace(Object error) {
		if (!(error instanceof Throwable)) return getMessage(error);
		StringWriter sw = new StringWriter();
		((Throwable) error).printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String getStackTraceText(Object error) { return toStackTrace(error); }
	public static String stackTraceOf(Object error) { return toStackTrace(error); }

	/**
	 * The first error of the type in the chain of causes, or null.
	 */
	public static Throwable findCauseOfType(Throwable error, Class<?> type) {
		Throwable t = error;
		while (t != null) {
			if (type.isInstance(t)) return t;
			t = t.getCause() == t ? null : t.getCause();
		}
		return null;
	}

	public static boolean isCausedBy(Throwable error, Class<?> type) {
		return findCauseOfType(error, type) != null;
	}

	/**
	 * The calling methods, "class.method(file:line)", skipping the innermost frames.
	 */
	public static String[] getCallStack(int skip) {
		StackTraceElement[] frames = new Throwable().getStackTrace();
		List<String> lines = new ArrayList<String>();
		for (int i = Math.max(skip, 1); i < frames.length; i++) lines.add(frames[i].toString());
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * The simple class name of an object: a function, formatter or operation names itself so.
	 */
	public static String nameOf(Object o) { return o == null ? "" : o.getClass().getSimpleName(); }
	public static String getClassName(Object o) { return nameOf(o); }
	public static String getFunctionName(Object o) { return nameOf(o); }
	public static String className(Object o) { return nameOf(o); }
	public static String getName(Object o) { return nameOf(o); }
	public static String getShortName(Object o) { return nameOf(o); }
	public static String getTypeName(Object o) { return nameOf(o); }

	/**
	 * The name of a log verbosity level, as the Verbosity property writes it.
	 */
	public static String levelName(int level) { return Integer.toString(level); }

	public static Class<?> toClassName(String name) throws ClassNotFoundException {
		return Class.forName(name.trim().replace('/', '.'));
	}

	public static Object instantiate(Class<?> type) throws Exception {
		return type.getDeclaredConstructor().newInstance();
	}

	/* ------------------------------------------------------------------------------------------
	 * Escaping
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * Writes the text with JSON escapes; with escapeSlash '/' is escaped too.
	 */
	public static void escapeTo(String s, boolean escapeSlash, StringBuilder out) {
		if (s == null) return;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				case '\b': out.append("\\b"); break;
				case '\f': out.append("\\f"); break;
				case '/':
					if (escapeSlash) out.append("\\/");
					else out.append(c);
					break;
				default:
					if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
					else out.append(c);
			}
		}
	}

	public static String xmlEscape(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String escape(String s) { return xmlEscape(s); }

	/**
	 * With attribute, quotes are escaped too; otherwise only &lt;, &gt; and &amp;.
	 */
	public static String xmlEncode(String s, boolean attribute) {
		if (s == null) return null;
		if (attribute) return xmlEscape(s);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Tabs and line breaks as \t, \n and \r, and backslashes doubled.
	 */
	public static String tsvEscape(String s) {
		if (s == null) return null;
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	public static String urlEncode(String s) {
		return urlEncode(s, false);
	}

	/**
	 * Encodes for a URL; strict gives RFC 3986 (%20 for space, ~ kept, * encoded).
	 */
	public static String urlEncode(String s, boolean strict) {
		if (s == null) return null;
		try {
			String e = URLEncoder.encode(s, "UTF-8");
			return strict ? e.replace("+", "%20").replace("*", "%2A").replace("%7E", "~") : e;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String urlDecode(String s) {
		if (s == null) return null;
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Text is URL encoded; bytes are written as URL-safe Base64 without padding.
	 */
	public static String encode(Object value) {
		if (value == null) return null;
		if (value instanceof byte[]) return Base64.getUrlEncoder().withoutPadding().encodeToString((byte[]) value);
		return urlEncode(toText(value));
	}

	/**
	 * The Base64 form of the bytes; with urlSafe, the URL-safe alphabet.
	 */
	public static byte[] encode(byte[] bytes, boolean urlSafe) {
		if (bytes == null) return null;
		return (urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder()).encode(bytes);
	}

	public static byte[] encodeBytes(byte[] bytes, boolean urlSafe) { return encode(bytes, urlSafe); }

	public static String toBase64(byte[] bytes) { return bytes == null ? null : Base64.getEncoder().encodeToString(bytes); }

	public static String encodeBase64(Object value) {
		if (value == null) return null;
		return toBase64(value instanceof byte[] ? (byte[]) value : toText(value).getBytes(StandardCharsets.UTF_8));
	}

	public static String base64Encode(String s) { return encodeBase64(s); }

	public static byte[] decodeBase64(String s) {
		if (s == null) return null;
		return Base64.getMimeDecoder().decode(s.trim());
	}

	/**
	 * The verifier of a token: its Base64 form.
	 */
	/**
	 * The bytes that Base64 text, given as bytes, stands for.
	 */
	public static byte[] unpackRaw(byte[] base64) throws EngineException2 {
		if (base64 == null) return null;
		try {
			return Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new EngineException2("Invalid Base64 data: " + e.getMessage());
		}
	}

	public static byte[] unpack(byte[] base64) throws EngineException2 { return unpackRaw(base64); }

	public static String toVerifier(String token) {
		return token == null ? null : encodeBase64(token);
	}

	public static String toHex(byte[] bytes) { return encodeHex(bytes, false); }
	public static String toHexString(byte[] bytes) { return encodeHex(bytes, false); }
	public static String encodeHex(byte[] bytes) { return encodeHex(bytes, false); }

	public static String encodeHex(byte[] bytes, boolean lowerCase) {
		if (bytes == null) return null;
		return new String(toHexChars(bytes, lowerCase));
	}

	public static char[] toHexChars(byte[] bytes, boolean lowerCase) {
		char[] digits = lowerCase ? HEX_LOWER : HEX_UPPER;
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = digits[(bytes[i] >> 4) & 0xF];
			out[2 * i + 1] = digits[bytes[i] & 0xF];
		}
		return out;
	}

	/**
	 * The bytes that hex digits, given as bytes, stand for.
	 */
	public static byte[] hexToBytes(byte[] hex) {
		if (hex == null) return null;
		byte[] out = new byte[hex.length / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) ((Character.digit(hex[2 * i], 16) << 4) | Character.digit(hex[2 * i + 1], 16));
		}
		return out;
	}

	/* ------------------------------------------------------------------------------------------
	 * Bytes and text
	 * ------------------------------------------------------------------------------------------ */

	public static byte[] getBytes(String s) { return s == null ? null : s.getBytes(StandardCharsets.UTF_8); }

	public static byte[] getBytes(String s, String encoding) {
		return s == null ? null : s.getBytes(Charset.forName(encoding));
	}

	public static byte[] toBytes(String s, String encoding) { return getBytes(s, encoding); }

	public static String decodeUtf8(byte[] bytes) { return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8); }
	public static String bytesToString(byte[] bytes) { return decodeUtf8(bytes); }
	public static String toLatin1String(byte[] bytes) { return bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1); }

	public static String toUtf8String(Object value) {
		return value instanceof byte[] ? decodeUtf8((byte[]) value) : toText(value);
	}

	public static String toStringWithCharset(byte[] bytes, String charset) {
		if (bytes == null) return null;
		return new String(bytes, isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
	}

	/* ------------------------------------------------------------------------------------------
	 * Random values
	 * ------------------------------------------------------------------------------------------ */

	public static int randomInt(int bound) { return RANDOM.nextInt(bound); }
	public static String newGuid() { return UUID.randomUUID().toString(); }
	public static String uniqueId() { return UUID.randomUUID().toString().replace("-", ""); }
	public static String randomId() { return uniqueId(); }

	/**
	 * 43 random characters of the URL-safe alphabet.
	 */
	public static String randomString() {
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/* ------------------------------------------------------------------------------------------
	 * System
	 * ------------------------------------------------------------------------------------------ */

	public static String getSystemProperty(String name, String defaultValue) {
		try {
			return System.getProperty(name, defaultValue);
		} catch (SecurityException e) {
			return defaultValue;
		}
	}

	public static String getProperty(String name, String defaultValue) { return getSystemProperty(name, defaultValue); }

	/**
	 * A setting from the system properties, else from the environment.
	 */
	public static String getSystemSetting(String name, String defaultValue) {
		String v = getSystemProperty(name, null);
		if (v == null) {
			try {
				v = System.getenv(name);
			} catch (SecurityException e) {
				v = null;
			}
		}
		return v == null ? defaultValue : v;
	}

	public static String getOsName() { return getSystemProperty("os.name", ""); }

	/**
	 * Lines on the Java runtime and the system, for the log; more with a higher level.
	 */
	public static String[] getEnvironmentInfo(int level) {
		List<String> lines = new ArrayList<String>();
		lines.add("Java Version: " + getSystemProperty("java.version", ""));
		lines.add("OS: " + getOsName() + " " + getSystemProperty("os.version", "") + " (" + getSystemProperty("os.arch", "") + ")");
		if (level >= 3) {
			lines.add("Java Vendor: " + getSystemProperty("java.vendor", ""));
			lines.add("Default Charset: " + Charset.defaultCharset().name());
			lines.add("Default Locale: " + Locale.getDefault());
			lines.add("Max Memory: " + Runtime.getRuntime().maxMemory());
		}
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * Whether the HTTP requests go through the platform's HTTP client (system property
	 * UsePlatformHTTPClient).
	 */
	public static boolean usePlatformHttpClient() {
		return toBoolean(getSystemSetting("UsePlatformHTTPClient", null), false);
	}

	public static boolean isPlatformHttpRequired() { return usePlatformHttpClient(); }

	/**
	 * Waits on the monitor for at most the time; with ignoreInterrupt an interrupt ends the wait
	 * quietly.
	 */
	public static void waitOn(Object monitor, int millis, boolean ignoreInterrupt) throws InterruptedException {
		synchronized (monitor) {
			try {
				monitor.wait(millis);
			} catch (InterruptedException e) {
				if (!ignoreInterrupt) throw e;
			}
		}
	}

	/* ------------------------------------------------------------------------------------------
	 * Paths and files
	 * ------------------------------------------------------------------------------------------ */

	public static String joinPath(String dir, String name) {
		if (isEmpty(dir)) return name;
		if (isEmpty(name)) return dir;
		return new File(dir, name).getPath();
	}

	/**
	 * With absoluteWins, an absolute name is returned as it is.
	 */
	public static String joinPath(String dir, String name, boolean absoluteWins) {
		if (absoluteWins && name != null && isAbsolutePath(name)) return name;
		return joinPath(dir, name);
	}

	public static String combinePath(String dir, String name) { return joinPath(dir, name, true); }
	public static String appendPath(String dir, String name, boolean absoluteWins) { return joinPath(dir, name, absoluteWins); }
	public static String resolvePath(String dir, String name) { return joinPath(dir, name, true); }

	/**
	 * A schema name resolved under the root, or the root itself.
	 */
	public static String resolveName(String root, String name) {
		if (isEmpty(name)) return root;
		return joinPath(root, name, true);
	}

	public static boolean isAbsolutePath(String path) {
		if (path == null) return false;
		return new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\") || (path.length() > 1 && path.charAt(1) == ':');
	}

	public static boolean isAbsolute(String path) { return isAbsolutePath(path) || isRemotePath(path); }

	/**
	 * Whether the location is a URL of another machine (http, https, ftp, ...), not a file.
	 */
	public static boolean isRemotePath(String location) {
		String scheme = getScheme(location);
		return scheme != null && !scheme.equalsIgnoreCase("file") && !scheme.equalsIgnoreCase("jar");
	}

	/**
	 * The scheme of a URL, or null for a path (a drive letter is no scheme).
	 */
	public static String getScheme(String location) {
		if (location == null) return null;
		int colon = location.indexOf(':');
		if (colon <= 1) return null;
		String scheme = location.substring(0, colon);
		for (char c : scheme.toCharArray()) {
			if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) return null;
		}
		return scheme;
	}

	/**
	 * The file path of a file: URL; any other location as it is.
	 */
	public static String fileUrlToPath(String location) {
		if (location == null || !startsWith(location, "file:", true)) return location;
		try {
			return new File(new URI(location)).getPath();
		} catch (Exception e) {
			return urlDecode(location.substring(5).replaceFirst("^//", ""));
		}
	}

	public static String toFilePath(String uri) { return fileUrlToPath(uri); }
	public static String toLocalPath(String uri) { return fileUrlToPath(uri); }

	/**
	 * A path with %NAME% environment variables and a leading ~ expanded, and with the separators
	 * of this system.
	 */
	public static String normalizePath(String path) {
		if (path == null) return null;
		StringBuffer sb = new StringBuffer();
		java.util.regex.Matcher m = Pattern.compile("%([^%]+)%").matcher(path);
		while (m.find()) {
			String name = m.group(1);
			String v = getSystemSetting(name, null);
			if (v == null && name.equalsIgnoreCase("APPDATA")) v = getSystemProperty("user.home", "");
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(v == null ? m.group(0) : v));
		}
		m.appendTail(sb);
		String s = sb.toString();
		if (s.startsWith("~")) s = getSystemProperty("user.home", "") + s.substring(1);
		return s.replace('\\', File.separatorChar).replace('/', File.separatorChar);
	}

	/**
	 * The root directory, normalized; with create it is made when missing.
	 */
	public static String normalizeRoot(String root, boolean create) {
		String path = normalizePath(root);
		if (create && path != null) createDirectories(path);
		return path;
	}

	public static String resolveSchemaName(String root, boolean create) { return normalizeRoot(root, create); }

	public static String getFileName(String path) { return path == null ? null : new File(path).getName(); }
	public static String getDirectory(String path) { return path == null ? null : new File(path).getParent(); }
	public static boolean fileExists(String path) { return path != null && new File(path).exists(); }
	public static boolean isFile(String path) { return path != null && new File(path).isFile(); }
	public static boolean isDirectory(String path) { return path != null && new File(path).isDirectory(); }
	public static long lastModified(String path) { return path == null ? 0L : new File(path).lastModified(); }
	public static boolean deleteFile(String path) { return path != null && new File(path).delete(); }
	public static boolean createDirectory(String path) { return path != null && (new File(path).isDirectory() || new File(path).mkdirs()); }
	public static boolean createDirectories(String path) { return createDirectory(path); }

	public static String[] listFilesMatching(String dir, String pattern) {
		List<String> names = new ArrayList<String>();
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && matchesPattern(f.getName(), pattern, true)) names.add(f.getPath());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Whether the path names an entry in a jar: "jar:file:/x.jar!/entry" or "/x.jar!/entry".
	 */
	public static boolean isJarPath(String path) {
		return path != null && (startsWith(path, "jar:", true) || path.toLowerCase(Locale.ROOT).contains(".jar!"));
	}

	private static String jarFilePath(String path) {
		String p = path;
		if (startsWith(p, "jar:", true)) p = p.substring(4);
		int bang = p.indexOf('!');
		if (bang >= 0) p = p.substring(0, bang);
		return fileUrlToPath(p);
	}

	public static String jarEntryName(String path) {
		int bang = path.indexOf('!');
		String entry = bang < 0 ? "" : path.substring(bang + 1);
		return entry.startsWith("/") ? entry.substring(1) : entry;
	}

	/**
	 * The entries of the jar directory that the path names.
	 */
	public static String[] listJarEntries(String path) throws IOException {
		String prefix = jarEntryName(path);
		if (prefix.length() > 0 && !prefix.endsWith("/")) prefix += "/";
		List<String> names = new ArrayList<String>();
		JarFile jar = new JarFile(jarFilePath(path));
		try {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry e = entries.nextElement();
				if (!e.isDirectory() && e.getName().startsWith(prefix)) names.add(e.getName());
			}
		} finally {
			jar.close();
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Creates the lock file of a path ("path.lock") holding the owner's id, and returns that id;
	 * null when another owner holds the lock.
	 */
	public static String acquireLock(String owner, String path) throws IOException {
		String id = owner == null ? java.lang.management.ManagementFactory.getRuntimeMXBean().getName() : owner;
		File lock = new File(path + ".lock");
		if (lock.getParentFile() != null) lock.getParentFile().mkdirs();
		if (!lock.createNewFile()) return null;
		writeText(id, lock.getPath(), false);
		return id;
	}

	public static void writeText(String text, String path, boolean append) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8);
		try {
			w.write(text == null ? "" : text);
		} finally {
			w.close();
		}
	}

	/**
	 * The text of a file; with latin1 read as ISO-8859-1, else as UTF-8.
	 */
	public static String readText(String path, boolean latin1) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		return new String(bytes, latin1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
	}

	/**
	 * The bytes of a stream, a file or a path.
	 */
	public static byte[] readBytes(Object input) throws IOException {
		if (input == null) return null;
		if (input instanceof byte[]) return (byte[]) input;
		if (input instanceof File) return Files.readAllBytes(((File) input).toPath());
		if (input instanceof InputStream) {
			InputStream in = (InputStream) input;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			return out.toByteArray();
		}
		return Files.readAllBytes(new File(toText(input)).toPath());
	}

	/**
	 * The UTF-8 text of a resource of the class path; null when there is none.
	 */
	public static String readResource(String name) throws IOException {
		String n = name.startsWith("/") ? name : "/" + name;
		InputStream in = StringUtils2.class.getResourceAsStream(n);
		if (in == null) return null;
		try {
			return decodeUtf8(readBytes(in));
		} finally {
			in.close();
		}
	}

	/* ------------------------------------------------------------------------------------------
	 * Settings tables
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * Copies into the target each value of the source that the target does not have yet.
	 */
	public static void copyMissing(MetadataTable target, MetadataTable source) throws DatabaseException {
		String[] names = source.getNames();
		if (names == null) return;
		for (String name : names) {
			String value = source.getRaw(name);
			if (!isEmpty(value) && isEmpty(target.getRaw(name))) target.setRaw(name, value);
		}
	}

	/**
	 * The values whose names match the pattern ("OAuthParam:*"), by their name without the part
	 * before the *; null when none matches.
	 */
	public static Hashtable collectPrefixed(MetadataTable settings, String pattern) throws DatabaseException {
		String[] names = settings.getNames();
		int star = pattern.indexOf('*');
		String prefix = star < 0 ? pattern : pattern.substring(0, star);
		Hashtable<String, String> result = null;
		if (names == null) return null;
		for (String name : names) {
			if (!matchesPattern(name, pattern, true)) continue;
			String value = settings.getRaw(name);
			if (value == null) continue;
			if (result == null) result = new Hashtable<String, String>();
			result.put(name.substring(Math.min(prefix.length(), name.length())), value);
		}
		return result;
	}

	public static void setOption(MetadataTable table, String name, String value) throws DatabaseException {
		table.setRaw(name, value);
	}

	public static void putOption(Column3 item, String name, String value) {
		item.setRaw(name, value);
	}

	/**
	 * Tells an operation's store to use the platform HTTP client, with the named system settings
	 * copied into it.
	 */
	public static void configurePlatform(RecordStore store, String[] names) throws DatabaseException {
		store.writeString("UsePlatformHTTPClient", "true");
		if (names == null) return;
		for (String name : names) {
			String value = getSystemSetting(name, null);
			if (value != null) store.writeString(name, value);
		}
	}

	public static void applyPlatformSettings(RecordStore store, String[] names) throws DatabaseException {
		configurePlatform(store, names);
	}

	/**
	 * The catalog a schema program ran for: its CatalogName, else the program's name without its
	 * extension.
	 */
	public static String getCatalogFor(RecordStore store, String program) throws DatabaseException {
		String value = store.readString("CatalogName");
		return isEmpty(value) ? programName(program) : value;
	}

	/**
	 * The table a schema program ran for: its TableName, else the program's name without its
	 * extension.
	 */
	public static String getTableFor(RecordStore store, String program) throws DatabaseException {
		String value = store.readString("TableName");
		return isEmpty(value) ? programName(program) : value;
	}

	/* ------------------------------------------------------------------------------------------
	 * Dates
	 * ------------------------------------------------------------------------------------------ */

	/**
	 * A date from text in the format, or in any format DateTimeValue knows when none is given; the
	 * default for empty text.
	 */
	public static DateTimeValue parseDate(String value, DateTimeValue defaultValue, String format) throws DatabaseException {
		if (isBlank(value)) return defaultValue;
		return isBlank(format) ? DateTimeValue.parse(value) : DateTimeValue.parseWithPattern(value, format);
	}

	/**
	 * As parseDate, with the default also for text that is no date.
	 */
	public static DateTimeValue parseDateOrDefault(String value, DateTimeValue defaultValue, String format) {
		try {
			return parseDate(value, defaultValue, format);
		} catch (DatabaseException e) {
			return defaultValue;
		}
	}

	private static String programName(String program) {
		if (program == null) return null;
		String name = getFileName(program);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/* ------------------------------------------------------------------------------------------
	 * Helpers
	 * ------------------------------------------------------------------------------------------ */

	private static String text(Object value) {
		return value == null ? "" : toText(value);
	}

	private static List<Object> items(Object container) {
		List<Object> list = new ArrayList<Object>();
		if (container == null) return list;
		if (container.getClass().isArray()) {
			int n = Array.getLength(container);
			for (int i = 0; i < n; i++) list.add(Array.get(container, i));
		} else if (container instanceof Collection) {
			list.addAll((Collection<?>) container);
		} else if (container instanceof Enumeration) {
			list.addAll(Collections.list((Enumeration<?>) container));
		} else {
			list.add(container);
		}
		return list;
	}
}
