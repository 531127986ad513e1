package WelveVex;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ValueParser {
	/**
	 * Null input gives 0. Surrounding whitespace is trimmed; any other bad text throws
	 * DatabaseException.
	 */
	public static int parseInt(String value) throws DatabaseException {
		if (value == null) {
			return 0;
		}

		try {
			return Integer.parseInt(value.trim());
		} catch (Exception ex) {
			throw new DatabaseException("rsb:StrFormat", "Error parsing integer value [" + value + "]");
		}
	}

	public static long parseLong(String value) throws DatabaseException {
		if (value == null) {
			return 0L;
		}

		try {
			return Long.parseLong(value.trim());
		} catch (Exception ex) {
			throw new DatabaseException("rsb:StrFormat", "Error parsing long value [" + value + "]");
		}
	}

	/**
	 * Accepts 1/0, yes/no and true/false, case-insensitive after trimming; null is false and
	 * anything else throws.
	 */
	public static boolean parseBoolean(String value) throws DatabaseException {
		if (value == null) {
			return false;
		}

		value = value.trim();
		if (value.equals("1") || value.toLowerCase().equals("yes") || value.toLowerCase().equals("true")) {
			return true;
		} else if (value.equals("0") || value.toLowerCase().equals("no") || value.toLowerCase().equals("false")) {
			return false;
		} else {
			throw new DatabaseException("rsb:StrFormat", "Error parsing boolean value [" + value + "]");
		}
	}

	/**
	 * Null input becomes an empty string. When parsing fails, the input is returned unchanged.
	 */
	public static String normalizeDate(String value) throws DatabaseException {
		if (value == null) {
			value = "";
		}

		try {
			// convert the date string to Date first and then to a normalized string
			DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM hh:mm:ss z");
			// A value that cannot be parsed leaves the value as it was.
			Date dt = dateFormat.parse(value);
			value = dt.toString();
		} catch (java.lang.IllegalArgumentException ie) {
			// the value could not be formatted as a date, so keep it unchanged
		} catch (ParseException pe) {
			// we won't be able to convert this date so ignore the exception
		}
		return value;
	}
}
