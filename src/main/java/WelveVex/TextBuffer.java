package WelveVex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable buffer of bytes that the components use both for binary data and for text. Only
 * data[0, count) is content. Positions, lengths and single-character operations (charAt,
 * setCharAt, indexOf(char)) work on bytes, a byte standing for the character of the same code
 * (0-255); strings go in and come out as UTF-8, so text of ASCII characters has one byte per
 * character.
 *
 * Two-index methods that keep a part (keepRange, retain, retainRange, delete and replace with two
 * ints) keep [start, end); one-index methods that cut the head (deleteLeading, removeLeading,
 * removeFirst, dropFirst, truncate, ...) remove the first n bytes.
 */
public class TextBuffer {
	private static final byte[] EMPTY = new byte[0];
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private byte[] data = EMPTY;
	private int count;

	public TextBuffer() {
	}

	// ---------------------------------------------------------------- static helpers

	private static byte[] encode(String text) {
		return text == null ? EMPTY : text.getBytes(StandardCharsets.UTF_8);
	}

	private static String decode(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.UTF_8);
	}

	/**
	 * Formats a message. Both placeholder styles found in the callers are filled: {0}, {1}, ...
	 * take the argument of that index, and printf conversions (%s, %d, %x, %X, with flags, width
	 * and the C length modifiers l, ll, h) take the arguments in order. %% gives a percent sign.
	 */
	public static String format(String pattern, Object... args) {
		if (pattern == null) {
			return "";
		}
		if (args == null) {
			args = new Object[0];
		}
		StringBuilder out = new StringBuilder();
		int next = 0;
		int n = pattern.length();
		for (int i = 0; i < n; i++) {
			char c = pattern.charAt(i);
			if (c == '{') {
				int close = pattern.indexOf('}', i + 1);
				if (close > i + 1 && isDigits(pattern, i + 1, close)) {
					int index = Integer.parseInt(pattern.substring(i + 1, close));
					out.append(index < args.length ? String.valueOf(args[index]) : pattern.substring(i, close + 1));
					i = close;
					continue;
				}
				out.append(c);
			} else if (c == '%' && i + 1 < n) {
				if (pattern.charAt(i + 1) == '%') {
					out.append('%');
					i++;
					continue;
				}
				int j = i + 1;
				StringBuilder spec = new StringBuilder("%");
				while (j < n && "-+ #0".indexOf(pattern.charAt(j)) >= 0) {
					spec.append(pattern.charAt(j++));
				}
				while (j < n && Character.isDigit(pattern.charAt(j))) {
					spec.append(pattern.charAt(j++));
				}
				while (j < n && (pattern.charAt(j) == 'l' || pattern.charAt(j) == 'h')) {
					j++;
				}
				if (j >= n) {
					out.append(pattern, i, n);
					break;
				}
				char conv = pattern.charAt(j);
				Object arg = next < args.length ? args[next] : null;
				switch (conv) {
				case 'd':
				case 'i':
				case 'u':
					next++;
					out.append(String.format(spec.append('d').toString(), toLong(arg)));
					break;
				case 'x':
				case 'X':
					next++;
					out.append(String.format(spec.append(conv).toString(), toLong(arg)));
					break;
				case 's':
				case 'c':
					next++;
					out.append(String.format(spec.append('s').toString(), String.valueOf(arg)));
					break;
				default:
					out.append(pattern, i, j + 1);
					break;
				}
				i = j;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static boolean isDigits(String s, int from, int to) {
		for (int i = from; i < to; i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static long toLong(Object arg) {
		if (arg instanceof Number) {
			return ((Number) arg).longValue();
		}
		if (arg instanceof Character) {
			return (Character) arg;
		}
		if (arg == null) {
			return 0;
		}
		try {
			return Long.parseLong(arg.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Compares two texts by their characters, as String.compareTo; null sorts first.
	 */
	public static int compare(String left, String right) {
		if (left == null || right == null) {
			return left == right ? 0 : (left == null ? -1 : 1);
		}
		return left.compareTo(right);
	}

	public static int compareDescending(String left, String right) {
		return -compare(left, right);
	}

	/**
	 * Compares the contents byte by byte as unsigned values; a null buffer sorts first.
	 */
	private static int compare(TextBuffer left, TextBuffer right) {
		if (left == null || right == null) {
			return left == right ? 0 : (left == null ? -1 : 1);
		}
		int n = Math.min(left.count, right.count);
		for (int i = 0; i < n; i++) {
			int d = (left.data[i] & 0xFF) - (right.data[i] & 0xFF);
			if (d != 0) {
				return d;
			}
		}
		return left.count - right.count;
	}

	// ---------------------------------------------------------------- size and raw access

	private void ensureCapacity(int extra) {
		int needed = count + extra;
		if (needed > data.length) {
			data = Arrays.copyOf(data, Math.max(needed, Math.max(64, data.length * 2)));
		}
	}

	public int length() {
		return count;
	}

	public int size() {
		return count;
	}

	public int getLength() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	/**
	 * The buffer's own array, exactly length() bytes long; writes into it change the buffer.
	 */
	public byte[] getBytes() {
		if (data.length != count) {
			data = Arrays.copyOf(data, count);
		}
		return data;
	}

	public byte[] getBuffer() {
		return getBytes();
	}

	public byte[] getData() {
		return getBytes();
	}

	/**
	 * A copy of the content.
	 */
	public byte[] toBytes() {
		return Arrays.copyOf(data, count);
	}

	public byte[] toByteArray() {
		return toBytes();
	}

	/**
	 * A copy of the content; the buffer keeps it until it is cleared or cut.
	 */
	public byte[] drain() {
		return toBytes();
	}

	/**
	 * A copy of the bytes from position to the end.
	 */
	public byte[] bytesFrom(int position) {
		return Arrays.copyOfRange(data, position, count);
	}

	public byte[] getBytesFrom(int position) {
		return bytesFrom(position);
	}

	public byte[] sliceFrom(int position) {
		return bytesFrom(position);
	}

	public byte byteAt(int index) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("Index " + index + " out of bounds for length " + count);
		}
		return data[index];
	}

	public void setByteAt(int index, byte value) {
		byteAt(index);
		data[index] = value;
	}

	public char charAt(int index) {
		return (char) (byteAt(index) & 0xFF);
	}

	public char get(int index) {
		return charAt(index);
	}

	public void setCharAt(int index, char value) {
		setByteAt(index, (byte) value);
	}

	public void clear() {
		count = 0;
	}

	public void reset() {
		count = 0;
	}

	/**
	 * Cuts the content to newLength bytes, or pads it with zero bytes up to it.
	 */
	public void setLength(int newLength) {
		if (newLength < 0) {
			newLength = 0;
		}
		if (newLength > count) {
			ensureCapacity(newLength - count);
			Arrays.fill(data, count, newLength, (byte) 0);
		}
		count = newLength;
	}

	// ---------------------------------------------------------------- replacing the content

	public void setBytes(byte[] bytes) {
		setBytes(bytes, 0, bytes == null ? 0 : bytes.length);
	}

	public void setBytes(byte[] bytes, int length) {
		setBytes(bytes, 0, length);
	}

	public void setBytes(byte[] bytes, int offset, int length) {
		if (bytes == null || length <= 0) {
			count = 0;
			return;
		}
		byte[] copy = Arrays.copyOfRange(bytes, offset, offset + length);
		data = copy;
		count = length;
	}

	public void setData(byte[] bytes) {
		setBytes(bytes);
	}

	public void setData(byte[] bytes, int length) {
		setBytes(bytes, 0, length);
	}

	public void load(byte[] bytes, int length) {
		setBytes(bytes, 0, length);
	}

	public void setText(String text) {
		byte[] b = encode(text);
		setBytes(b, 0, b.length);
	}

	/** Same as setText. */
	public void setBuffer(String text) {
		setText(text);
	}

	public void setText(TextBuffer other) {
		if (other == null) {
			count = 0;
		} else if (other != this) {
			setBytes(other.data, 0, other.count);
		}
	}

	/**
	 * Sets the content to the first length bytes of the UTF-8 form of text.
	 */
	public void setTextPart(String text, int length) {
		byte[] b = encode(text);
		setBytes(b, 0, Math.min(length, b.length));
	}

	public void set(String text) {
		setText(text);
	}

	/**
	 * Sets the content to the first length characters of text.
	 */
	public void set(String text, int length) {
		setText(text == null ? null : text.substring(0, Math.min(length, text.length())));
	}

	public void set(long value) {
		setText(Long.toString(value));
	}

	public void setText(byte[] bytes) {
		setBytes(bytes);
	}

	public void set(TextBuffer other) {
		setText(other);
	}

	public void set(byte[] bytes) {
		setBytes(bytes);
	}

	public void set(byte[] bytes, int length) {
		setBytes(bytes, 0, length);
	}

	public void setValue(String text) {
		setText(text);
	}

	public void setValue(TextBuffer other) {
		setText(other);
	}

	public void setValue(long value) {
		setText(Long.toString(value));
	}

	public void setString(String text) {
		setText(text);
	}

	public void setContent(String text) {
		setText(text);
	}

	public void setContent(byte[] bytes) {
		setBytes(bytes);
	}

	public void assign(String text) {
		setText(text);
	}

	public void assign(TextBuffer other) {
		setText(other);
	}

	public void assign(byte[] bytes) {
		setBytes(bytes);
	}

	/**
	 * Sets the content to first followed by second.
	 */
	public void assign(String first, String second) {
		setText(first);
		append(second);
	}

	public void copyFrom(TextBuffer other) {
		setText(other);
	}

	public void copyFrom(String text) {
		setText(text);
	}

	public void replaceWith(TextBuffer other) {
		setText(other);
	}

	public void setLong(long value) {
		setText(Long.toString(value));
	}

	public void setNumber(long value) {
		setText(Long.toString(value));
	}

	public void setFormat(String pattern, Object... args) {
		setText(format(pattern, args));
	}

	public void setFormatted(String pattern, Object... args) {
		setText(format(pattern, args));
	}

	// ---------------------------------------------------------------- reading the content as text

	public String getText() {
		return decode(data, 0, count);
	}

	@Override
	public String toString() {
		return getText();
	}

	public String getValue() {
		return getText();
	}

	public String value() {
		return getText();
	}

	public String text() {
		return getText();
	}

	public String getString() {
		return getText();
	}

	public String asString() {
		return getText();
	}

	public String toText() {
		return getText();
	}

	public String contents() {
		return getText();
	}

	public String get() {
		return getText();
	}

	public String substring(int start) {
		return substring(start, count);
	}

	public String substring(int start, int end) {
		if (start < 0 || end > count || start > end) {
			throw new IndexOutOfBoundsException("begin " + start + ", end " + end + ", length " + count);
		}
		return decode(data, start, end - start);
	}

	/**
	 * The text before the first '=' (the whole text when there is none).
	 */
	public String getLeft() {
		int p = indexOf('=');
		return p < 0 ? getText() : substring(0, p);
	}

	/**
	 * The text after the first '=' (empty when there is none).
	 */
	public String getRight() {
		int p = indexOf('=');
		return p < 0 ? "" : substring(p + 1);
	}

	public String toLowerCase() {
		return getText().toLowerCase();
	}

	public String toUpperCase() {
		return getText().toUpperCase();
	}

	public int toInt() {
		return (int) toLong();
	}

	/**
	 * The content read as a decimal number after trimming; text that is not a number gives 0.
	 */
	public long toLong() {
		try {
			return Long.parseLong(getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int intValue() {
		return toInt();
	}

	public int parseInt() {
		return toInt();
	}

	public long parseLong() {
		return toLong();
	}

	// ---------------------------------------------------------------- appending

	public TextBuffer appendBytes(byte[] bytes, int offset, int length) {
		if (bytes != null && length > 0) {
			ensureCapacity(length);
			System.arraycopy(bytes, offset, data, count, length);
			count += length;
		}
		return this;
	}

	public TextBuffer appendBytes(byte[] bytes, int length) {
		return appendBytes(bytes, 0, length);
	}

	public TextBuffer appendBytes(byte[] bytes) {
		return appendBytes(bytes, 0, bytes == null ? 0 : bytes.length);
	}

	public TextBuffer appendAll(byte[] bytes) {
		return appendBytes(bytes);
	}

	public TextBuffer appendByte(byte value) {
		ensureCapacity(1);
		data[count++] = value;
		return this;
	}

	public TextBuffer appendByte(int value) {
		return appendByte((byte) value);
	}

	public TextBuffer append(String text) {
		return appendBytes(encode(text));
	}

	public TextBuffer append(char value) {
		return value < 0x80 ? appendByte((byte) value) : append(String.valueOf(value));
	}

	public TextBuffer append(int value) {
		return append(Integer.toString(value));
	}

	public TextBuffer append(long value) {
		return append(Long.toString(value));
	}

	public TextBuffer append(byte value) {
		return appendByte(value);
	}

	public TextBuffer append(Object value) {
		if (value instanceof TextBuffer) {
			return append((TextBuffer) value);
		}
		return append(String.valueOf(value));
	}

	public TextBuffer append(TextBuffer other) {
		if (other != null) {
			appendBytes(other.data, 0, other.count);
		}
		return this;
	}

	public TextBuffer append(byte[] bytes) {
		return appendBytes(bytes);
	}

	public TextBuffer append(byte[] bytes, int length) {
		return appendBytes(bytes, 0, length);
	}

	public TextBuffer append(byte[] bytes, int offset, int length) {
		return appendBytes(bytes, offset, length);
	}

	public TextBuffer add(String text) {
		return append(text);
	}

	public TextBuffer add(byte[] bytes, int length) {
		return appendBytes(bytes, 0, length);
	}

	public TextBuffer appendText(String text) {
		return append(text);
	}

	public TextBuffer appendText(String text, int length) {
		byte[] b = encode(text);
		return appendBytes(b, 0, Math.min(length, b.length));
	}

	public TextBuffer appendPart(String text, int length) {
		return appendText(text, length);
	}

	public TextBuffer appendString(String text) {
		return append(text);
	}

	public TextBuffer appendBuffer(TextBuffer other) {
		return append(other);
	}

	public TextBuffer appendChar(char value) {
		return append(value);
	}

	public TextBuffer appendInt(int value) {
		return append(Integer.toString(value));
	}

	public TextBuffer appendLong(long value) {
		return append(Long.toString(value));
	}

	public TextBuffer appendNumber(long value) {
		return append(Long.toString(value));
	}

	public TextBuffer appendFormat(String pattern, Object... args) {
		return append(format(pattern, args));
	}

	public TextBuffer appendFormatted(String pattern, Object... args) {
		return append(format(pattern, args));
	}

	public TextBuffer appendLine(String pattern, Object... args) {
		return append(format(pattern, args));
	}

	/**
	 * Appends text URL-encoded: letters, digits and - _ . ~ stay, every other byte of its UTF-8
	 * form becomes %XX.
	 */
	public TextBuffer appendEncoded(String text) {
		byte[] b = encode(text);
		for (byte x : b) {
			int c = x & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '~') {
				appendByte(x);
			} else {
				appendByte((byte) '%');
				appendByte((byte) HEX[c >> 4]);
				appendByte((byte) HEX[c & 15]);
			}
		}
		return this;
	}

	/**
	 * Appends text with the XML special characters escaped.
	 */
	public TextBuffer appendEscaped(String text) {
		if (text == null) {
			return this;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return append(out.toString());
	}

	/**
	 * Appends the bytes as upper-case hexadecimal digits.
	 */
	public TextBuffer appendHex(byte[] bytes) {
		if (bytes != null) {
			for (byte x : bytes) {
				appendByte((byte) HEX[(x >> 4) & 15]);
				appendByte((byte) HEX[x & 15]);
			}
		}
		return this;
	}

	/**
	 * Appends the first length bytes in Base64.
	 */
	public TextBuffer appendBase64(byte[] bytes, int length) {
		return append(java.util.Base64.getEncoder().encodeToString(Arrays.copyOf(bytes, length)));
	}

	// ---------------------------------------------------------------- stream-like writes

	public void write(int value) {
		appendByte((byte) value);
	}

	public void write(byte[] bytes) {
		appendBytes(bytes);
	}

	public void write(byte[] bytes, int length) {
		appendBytes(bytes, 0, length);
	}

	public void write(byte[] bytes, int offset, int length) {
		appendBytes(bytes, offset, length);
	}

	public void write(String text) {
		append(text);
	}

	// ---------------------------------------------------------------- searching

	public int indexOf(char c) {
		return indexOf(c, 0);
	}

	public int indexOf(char c, int from) {
		if (c >= 0x80 && c > 0xFF) {
			return indexOf(String.valueOf(c), from);
		}
		for (int i = Math.max(from, 0); i < count; i++) {
			if ((data[i] & 0xFF) == c) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfChar(char c) {
		return indexOf(c, 0);
	}

	public int indexFrom(char c, int from) {
		return indexOf(c, from);
	}

	public int lastIndexOf(char c) {
		for (int i = count - 1; i >= 0; i--) {
			if ((data[i] & 0xFF) == c) {
				return i;
			}
		}
		return -1;
	}

	public int lastIndexOfChar(char c) {
		return lastIndexOf(c);
	}

	public int indexOf(String text) {
		return indexOf(text, 0);
	}

	public int indexOf(String text, int from) {
		return indexOfBytes(encode(text), from);
	}

	public int indexOfString(String text) {
		return indexOf(text, 0);
	}

	public int find(String text) {
		return indexOf(text, 0);
	}

	public int indexOf(byte[] pattern) {
		return indexOfBytes(pattern, 0);
	}

	private int indexOfBytes(byte[] pattern, int from) {
		int n = pattern.length;
		outer:
		for (int i = Math.max(from, 0); i + n <= count; i++) {
			for (int j = 0; j < n; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public int lastIndexOf(String text) {
		byte[] pattern = encode(text);
		int n = pattern.length;
		outer:
		for (int i = count - n; i >= 0; i--) {
			for (int j = 0; j < n; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public boolean contains(String text) {
		return indexOf(text) >= 0;
	}

	public boolean containsText(String text) {
		return contains(text);
	}

	public boolean containsIgnoreCase(String text) {
		return text != null && getText().toLowerCase().contains(text.toLowerCase());
	}

	public boolean startsWith(String text) {
		return startsWith(text, 0);
	}

	public boolean startsWith(String text, int offset) {
		byte[] p = encode(text);
		if (offset < 0 || offset + p.length > count) {
			return false;
		}
		for (int i = 0; i < p.length; i++) {
			if (data[offset + i] != p[i]) {
				return false;
			}
		}
		return true;
	}

	public boolean endsWith(String text) {
		return startsWith(text, count - encode(text).length);
	}

	// ---------------------------------------------------------------- comparing

	public boolean equalsText(String text) {
		return text != null && contentEquals(encode(text));
	}

	public boolean isEqual(String text) {
		return equalsText(text);
	}

	public boolean textEquals(String text) {
		return equalsText(text);
	}

	public boolean valueEquals(String text) {
		return equalsText(text);
	}

	public boolean isText(String text) {
		return equalsText(text);
	}

	public boolean isEqualTo(String text) {
		return equalsText(text);
	}

	public boolean matchesText(String text) {
		return equalsText(text);
	}

	public boolean matches(String text) {
		return equalsText(text);
	}

	public boolean contentEquals(String text) {
		return equalsText(text);
	}

	public boolean isSame(TextBuffer other) {
		return other != null && contentEquals(other.data, other.count);
	}

	public boolean isSame(String text) {
		return equalsText(text);
	}

	/**
	 * Whether the content is the first length bytes of bytes.
	 */
	public boolean matches(byte[] bytes, int length) {
		return contentEquals(bytes, length);
	}

	public boolean equalsIgnoreCase(String text) {
		return text != null && getText().equalsIgnoreCase(text);
	}

	public boolean isEqualIgnoreCase(String text) {
		return equalsIgnoreCase(text);
	}

	public boolean sameText(String text) {
		return equalsIgnoreCase(text);
	}

	/**
	 * Whether the content is the text with '*' matching any run of characters and '?' any one
	 * character, ignoring case.
	 */
	public boolean matchesPattern(String pattern) {
		return pattern != null && wildcard(getText().toLowerCase(), 0, pattern.toLowerCase(), 0);
	}

	private static boolean wildcard(String s, int si, String p, int pi) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			if (c == '*') {
				for (int k = si; k <= s.length(); k++) {
					if (wildcard(s, k, p, pi + 1)) {
						return true;
					}
				}
				return false;
			}
			if (si >= s.length() || (c != '?' && c != s.charAt(si))) {
				return false;
			}
			si++;
			pi++;
		}
		return si == s.length();
	}

	/**
	 * Whether the name is excluded by the content, read as a list of wildcard patterns separated
	 * by '|' or ';' (see matchesPattern).
	 */
	public boolean isExcluded(String name) {
		if (name == null) {
			return false;
		}
		String lower = name.toLowerCase();
		for (String pattern : getText().split("[|;]")) {
			pattern = pattern.trim();
			if (pattern.length() > 0 && wildcard(lower, 0, pattern.toLowerCase(), 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a key id, ignoring case and a leading "0x", ends the content or the content ends it:
	 * a short key id matches the tail of a long id or a fingerprint.
	 */
	public boolean matchesId(String id) {
		if (id == null) {
			return false;
		}
		String mine = stripHexPrefix(getText()).toUpperCase();
		String other = stripHexPrefix(id).toUpperCase();
		if (mine.length() == 0 || other.length() == 0) {
			return false;
		}
		return mine.endsWith(other) || other.endsWith(mine);
	}

	private static String stripHexPrefix(String s) {
		s = s.trim();
		return s.startsWith("0x") || s.startsWith("0X") ? s.substring(2) : s;
	}

	public boolean contentEquals(byte[] bytes) {
		return bytes != null && contentEquals(bytes, bytes.length);
	}

	public boolean contentEquals(byte[] bytes, int length) {
		if (bytes == null || length != count) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (data[i] != bytes[i]) {
				return false;
			}
		}
		return true;
	}

	public boolean equalsBytes(byte[] bytes, int length) {
		return contentEquals(bytes, length);
	}

	public boolean bytesEqual(byte[] bytes, int length) {
		return contentEquals(bytes, length);
	}

	public int compareTo(TextBuffer other) {
		return compare(this, other);
	}

	/**
	 * Equal to a TextBuffer with the same bytes, to a String with the same text and to a byte
	 * array with the same bytes.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other instanceof TextBuffer) {
			return isSame((TextBuffer) other);
		}
		if (other instanceof String) {
			return equalsText((String) other);
		}
		if (other instanceof byte[]) {
			return contentEquals((byte[]) other);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = 1;
		for (int i = 0; i < count; i++) {
			h = 31 * h + data[i];
		}
		return h;
	}

	// ---------------------------------------------------------------- cutting and editing

	/**
	 * Keeps the bytes in [start, end).
	 */
	public void keepRange(int start, int end) {
		if (start < 0) {
			start = 0;
		}
		if (end > count) {
			end = count;
		}
		if (end <= start) {
			count = 0;
			return;
		}
		System.arraycopy(data, start, data, 0, end - start);
		count = end - start;
	}

	public void retain(int start, int end) {
		keepRange(start, end);
	}

	public void retainRange(int start, int end) {
		keepRange(start, end);
	}

	public void delete(int start, int end) {
		keepRange(start, end);
	}

	public void replace(int start, int end) {
		keepRange(start, end);
	}

	/**
	 * Removes the first n bytes.
	 */
	public void deleteLeading(int n) {
		keepRange(n, count);
	}

	public void delete(int n) {
		deleteLeading(n);
	}

	public void deleteFirst(int n) {
		deleteLeading(n);
	}

	public void removeLeading(int n) {
		deleteLeading(n);
	}

	public void removeFirst(int n) {
		deleteLeading(n);
	}

	public void dropFirst(int n) {
		deleteLeading(n);
	}

	public void removePrefix(int n) {
		deleteLeading(n);
	}

	public void removeBefore(int n) {
		deleteLeading(n);
	}

	public void deletePrefix(int n) {
		deleteLeading(n);
	}

	public void deleteHead(int n) {
		deleteLeading(n);
	}

	public void trimStart(int n) {
		deleteLeading(n);
	}

	public void discard(int n) {
		deleteLeading(n);
	}

	public void skip(int n) {
		deleteLeading(n);
	}

	public void keepFrom(int start) {
		deleteLeading(start);
	}

	public void truncate(int n) {
		deleteLeading(n);
	}

	public void removeChars(int n) {
		deleteLeading(n);
	}

	/**
	 * Keeps the first n bytes.
	 */
	public void trimTo(int n) {
		if (n < count) {
			count = Math.max(n, 0);
		}
	}

	private static boolean isSpace(byte b) {
		return b == ' ' || b == '\t' || b == '\r' || b == '\n';
	}

	public void trimLeft() {
		int i = 0;
		while (i < count && isSpace(data[i])) {
			i++;
		}
		keepRange(i, count);
	}

	public void trimRight() {
		while (count > 0 && isSpace(data[count - 1])) {
			count--;
		}
	}

	public void trim() {
		trimRight();
		trimLeft();
	}

	/**
	 * Replaces every occurrence of target with replacement.
	 */
	public void replace(String target, String replacement) {
		if (target == null || target.length() == 0) {
			return;
		}
		String text = getText();
		if (text.contains(target)) {
			setText(text.replace(target, replacement == null ? "" : replacement));
		}
	}

	public void replaceAll(String target, String replacement) {
		replace(target, replacement);
	}

	/**
	 * Turns backslashes into forward slashes, as in paths and URLs.
	 */
	public void normalize() {
		for (int i = 0; i < count; i++) {
			if (data[i] == '\\') {
				data[i] = '/';
			}
		}
	}

	/**
	 * If the content starts with token as a whole word, ignoring case, removes it and the blanks
	 * after it and returns true.
	 */
	public boolean consumeToken(String token) {
		byte[] t = encode(token);
		if (t.length == 0 || t.length > count) {
			return false;
		}
		for (int i = 0; i < t.length; i++) {
			if (Character.toUpperCase((char) (data[i] & 0xFF)) != Character.toUpperCase((char) (t[i] & 0xFF))) {
				return false;
			}
		}
		if (t.length < count) {
			char next = (char) (data[t.length] & 0xFF);
			if (Character.isLetterOrDigit(next) || next == '_') {
				return false;
			}
		}
		int end = t.length;
		while (end < count && isSpace(data[end])) {
			end++;
		}
		keepRange(end, count);
		return true;
	}

	/**
	 * Decodes the content from Base64 in place.
	 */
	public void decode() {
		byte[] decoded = java.util.Base64.getMimeDecoder().decode(toBytes());
		setBytes(decoded);
	}
}
