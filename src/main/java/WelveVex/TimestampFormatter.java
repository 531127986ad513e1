package WelveVex;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Turns date-time parameter values into what the MySQL server reads: the wall-clock time in the
 * server's time zone (in GMT when the connection converts date-times to GMT), without quotes.
 */
final class TimestampFormatter {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	private TimestampFormatter() {
	}

	/**
	 * The value as text, for example 2024-03-01 13:45:00.000.
	 */
	public static String formatValue(DateTimeValue value, MysqlConnectionImpl connection) {
		if (value == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		format.setTimeZone(zoneOf(connection));
		return format.format(value.toDate());
	}

	/**
	 * The value as a Timestamp holding the same wall-clock fields as formatValue gives, for the
	 * binary protocol.
	 */
	public static Object parseValue(DateTimeValue value, MysqlConnectionImpl connection) {
		if (value == null)
			return null;
		return Timestamp.valueOf(formatValue(value, connection));
	}

	private static TimeZone zoneOf(MysqlConnectionImpl connection) {
		if (connection == null)
			return TimeZone.getDefault();
		if (connection.isUsingSomething())
			return TimeZone.getTimeZone("GMT");
		ServerSession session = connection.getServerSession();
		Calendar calendar = session == null ? null : session.getCalendar();
		return calendar == null ? TimeZone.getDefault() : calendar.getTimeZone();
	}
}
