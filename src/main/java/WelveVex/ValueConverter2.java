package WelveVex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Turns values into text and text into values of a java.sql.Types code, in a locale. The client
 * converter reads what the user gives, the server converter what the source returns; template is
 * the one used when no session is at hand.
 */
public class ValueConverter2
{
	public static final ValueConverter2 template = new ValueConverter2(Locale.US);

	private Locale locale;
	private String format;
	private boolean suppressFractionPadding;

	public ValueConverter2(Locale locale)
	{
		this.locale = locale;
	}

	public static ValueConverter2 fromClientConfig(ProviderConnection connection)
	{
		return new ValueConverter2(parseClientLocale(connection.getProperty("ClientCulture")));
	}

	public static ValueConverter2 fromServerConfig(ProviderConnection connection)
	{
		return new ValueConverter2(parseCultureLocale(connection.getProperty("culture")));
	}

	/**
	 * "Current" or nothing is the default locale, "Invariant" the root locale, anything else a
	 * language tag such as en-US.
	 */
	public static Locale parseClientLocale(String culture)
	{
		if (culture == null || culture.length() == 0 || culture.equalsIgnoreCase("Current"))
			return Locale.getDefault();
		if (culture.equalsIgnoreCase("Invariant"))
			return Locale.ROOT;
		return Locale.forLanguageTag(culture.replace('_', '-'));
	}

	public static Locale parseCultureLocale(String culture)
	{
		return parseClientLocale(culture);
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * The pattern dates and times are written with; none means the pattern of their kind.
	 */
	public void setFormat(String format)
	{
		this.format = format;
	}

	/**
	 * When set, fractions of a second are written without trailing zeros.
	 */
	public void setSuppressFractionPadding(boolean suppress)
	{
		this.suppressFractionPadding = suppress;
	}

	public String formatValue(Object value)
	{
		if (value == null)
			return null;
		if (value instanceof String)
			return (String) value;
		if (value instanceof DateTimeValue) {
			DateTimeValue date = (DateTimeValue) value;
			if (format != null)
				return date.format(format);
			if (date.getWeekOffset() == 1)
				return date.format("yyyy-MM-dd");
			return date.getWeekOffset() == 2 ? formatTime(date) : formatDateTime(date);
		}
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		if (value instanceof byte[]) {
			StringBuilder sb = new StringBuilder();
			for (byte b : (byte[]) value)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		}
		if (value instanceof java.util.Date)
			return formatValue(new DateTimeValue((java.util.Date) value));
		return value.toString();
	}

	/**
	 * A date and time written as formatValue writes them.
	 */
	public String format(DateTimeValue value)
	{
		return formatValue(value);
	}

	public String adapt(DateTimeValue value)
	{
		return formatValue(value);
	}

	public String formatDateTime(DateTimeValue value)
	{
		return value == null ? null : value.format("yyyy-MM-dd") + " " + formatTime(value);
	}

	public String formatDate(DateTimeValue value)
	{
		return value == null ? null : value.format("yyyy-MM-dd");
	}

	private String formatTime(DateTimeValue value)
	{
		String fraction = suppressFractionPadding ? trimZeros(value.getMillisecond()) : pad(value.getMillisecond());
		return value.format("HH:mm:ss") + (fraction.length() > 0 ? "." + fraction : "");
	}

	public String formatValueWithPattern(DateTimeValue value, String pattern)
	{
		return value == null ? null : value.format(pattern);
	}

	/**
	 * A converter with the same locale and settings, that can be changed apart from this one.
	 */
	public ValueConverter2 copy()
	{
		ValueConverter2 c = new ValueConverter2(locale);
		c.format = format;
		c.suppressFractionPadding = suppressFractionPadding;
		return c;
	}

	private static String pad(int millis)
	{
		return millis == 0 ? "" : String.format("%03d", millis);
	}

	private static String trimZeros(int millis)
	{
		String s = pad(millis);
		while (s.endsWith("0"))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	/**
	 * The value as an SQL literal: text quoted with its quotes doubled, numbers and booleans as
	 * they are, NULL for none.
	 */
	public String toSqlString(Object value)
	{
		if (value == null)
			return "NULL";
		if (value instanceof Number)
			return formatValue(value);
		if (value instanceof Boolean)
			return ((Boolean) value) ? "1" : "0";
		return "'" + formatValue(value).replace("'", "''") + "'";
	}

	public Object execute(String value, int type, int scale) throws Exception
	{
		return convertValue(value, type, scale);
	}

	/**
	 * The text read as a value of the type given; decimals are rounded to the scale when it is
	 * above 0.
	 */
	public Object convertValue(String value, int type, int scale) throws Exception
	{
		if (value == null)
			return null;
		String text = value.trim();
		switch (type) {
			case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
			case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
				return value;
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
				return Integer.valueOf(parseNumber(text).intValue());
			case Types.BIGINT:
				return Long.valueOf(parseNumber(text).longValue());
			case Types.REAL:
				return Float.valueOf(parseNumber(text).floatValue());
			case Types.FLOAT: case Types.DOUBLE:
				return Double.valueOf(parseNumber(text).doubleValue());
			case Types.DECIMAL: case Types.NUMERIC: {
				BigDecimal decimal = parseNumber(text);
				return scale > 0 ? decimal.setScale(scale, RoundingMode.HALF_UP) : decimal;
			}
			case Types.BIT: case Types.BOOLEAN:
				return Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes"));
			case Types.DATE: {
				DateTimeValue date = DateTimeValue.parse(text);
				date.setWeekOffset(1);
				return date;
			}
			case Types.TIME: {
				DateTimeValue time = DateTimeValue.parse(text);
				time.setWeekOffset(2);
				return time;
			}
			case Types.TIMESTAMP:
				return DateTimeValue.parse(text);
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
				return value.getBytes(StandardCharsets.UTF_8);
			default:
				return value;
		}
	}

	/**
	 * A number written in the locale, or in plain digits.
	 */
	private BigDecimal parseNumber(String text) throws Exception
	{
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			NumberFormat nf = NumberFormat.getInstance(locale == null ? Locale.US : locale);
			return new BigDecimal(nf.parse(text).toString());
		}
	}
}
