package WelveVex;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

/**
 * The static helpers of PlatformUtils, with the text, header and lookup helpers that its callers
 * also reach through this name.
 */
class CoreUtils extends PlatformUtils {
	public static boolean equalsIgnoreCase(String a, String b) {
		return StringUtils2.equalsIgnoreCase(a, b);
	}

	public static boolean isNullOrEmpty(String s) {
		return StringUtils2.isNullOrEmpty(s);
	}

	public static String getFunctionName(Object function) {
		return StringUtils2.getFunctionName(function);
	}

	public static String getMessage(Throwable ex) {
		return StringUtils2.getMessage(ex);
	}

	public static DateTimeValue parseDate(String value, DateTimeValue defaultValue, String format)
			throws DatabaseException {
		return StringUtils2.parseDate(value, defaultValue, format);
	}

	public static String valueOf(int i) {
		return String.valueOf(i);
	}

	/**
	 * Returns 0 when the text is not a number.
	 */
	public static int parseIntSafe(String value) {
		return StringUtils2.toInt(value, 0);
	}

	/**
	 * Splits at the delimiter, trims each token and drops empty ones.
	 */
	public static Vector splitTokens(String s, String delimiter) {
		return new Vector(Arrays.asList(StringUtils2.splitTokens(s, true, delimiter)));
	}

	public static String stripQuery(String url) {
		int queryPos = url.indexOf('?');
		return queryPos == -1 ? url : url.substring(0, queryPos);
	}

	/**
	 * Name lookups ignore case: String keys are stored lower-cased.
	 */
	public static void putEntry(Map map, Object key, Object value) {
		map.put(key instanceof String ? ((String) key).toLowerCase() : key, value);
	}

	public static Object getEntry(Map map, Object key) {
		return map.get(key instanceof String ? ((String) key).toLowerCase() : key);
	}

	/**
	 * Wakes every thread waiting on the object; the caller need not hold its monitor.
	 */
	public static void signal(Object o) {
		synchronized (o) {
			o.notifyAll();
		}
	}

	/**
	 * Waits on the object up to the given milliseconds; the caller need not hold its monitor. An
	 * interrupt ends the wait and stays set.
	 */
	public static void await(Object o, long millis) {
		synchronized (o) {
			try {
				o.wait(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Each header is one "Name: value" line; lines are joined with CRLF.
	 */
	public static String formatHeaders(Vector headers) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < headers.size(); i++) {
			buf.append(headers.elementAt(i)).append("\r\n");
		}
		return buf.toString();
	}

	/**
	 * Replaces the headers with those of the text, one HeaderField for each non-empty "Name: value"
	 * line.
	 */
	public static void parseHeaders(Vector headers, String text) {
		headers.clear();
		if (text == null) {
			return;
		}
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().length() == 0) {
				continue;
			}
			int colon = lines[i].indexOf(':');
			if ((lines[i].startsWith(" ") || lines[i].startsWith("\t")) && headers.size() > 0) {
				// a folded line continues the value of the header before it
				HeaderField last = (HeaderField) headers.lastElement();
				last.setValue(last.getValue() + " " + lines[i].trim());
			} else if (colon > 0) {
				headers.add(new HeaderField(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim()));
			} else {
				headers.add(new HeaderField(lines[i].trim(), ""));
			}
		}
	}

	/**
	 * URL-encodes the data's items as name=value pairs joined with '&'; an empty value is sent as
	 * "name= ".
	 */
	public static String buildFormBody(Appender data) {
		StringBuffer buf = new StringBuffer();
		Vector keys = data.getNames("*", true);
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			Vector vals = data.getValues(key, true);
			for (int j = 0; j < vals.size(); j++) {
				if (buf.length() > 0) {
					buf.append("&");
				}
				String val = StringUtils2.urlEncode((String) vals.elementAt(j));
				buf.append(StringUtils2.urlEncode(key)).append("=").append(val.length() == 0 ? " " : val);
			}
		}
		return buf.toString();
	}
}
