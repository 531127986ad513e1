/*
 * Decodes one date-time column value into a DateTimeValue or a formatted string. The value arrives
 * either as fixed-layout text or as a packed binary record. A caller passes the raw slice to
 * setBytes, then calls getValue with a java.sql.Types code, and setUseCalendar chooses the binary
 * readers over the text reader. The slice and the wasNull flag are state shared across these
 * calls, and the parse methods can set wasNull themselves when they read a zero date with
 * zeroDateAsNull on. reset clears the slice and the flag but keeps useCalendar as it was set.
 */
package WelveVex;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

class DateTimeColumnReader implements ValueReader
{

	private final ColumnInfo2 columnInfo;

	private final boolean zeroDateAsNull;

	private final boolean returnTimestamp;

	private final ValueConverter2 calendar;

	private final Calendar calendarInstance;

	private final String encoding;

	/**
	 * Slice of the current column value, valid from setBytes until the next reset.
	 */
	private byte[] data;

	private int offset;

	private int length;

	/**
	 * Set by setBytes for a negative length and by the parsers for a zero date; while true,
	 * getValue returns null until reset.
	 */
	private boolean wasNull;

	/**
	 * When true the value is read as the binary layout of 0, 4, 7 or 11 bytes; otherwise it is
	 * read as text.
	 */
	private boolean useCalendar;

	private boolean useNanosFormat;

	public DateTimeColumnReader(String encoding, ColumnInfo2 column, ValueConverter2 calendar, boolean returnTimestamps, boolean zeroDateAnsNull, boolean useNanosFormat, Calendar cal)
	{
		columnInfo = column;
		this.calendar = calendar;
		returnTimestamp = returnTimestamps;
		zeroDateAsNull = zeroDateAnsNull;
		calendarInstance = cal;
		this.encoding = encoding;
		this.useNanosFormat = useNanosFormat;
	}

	/**
	 * Date, timestamp, JAVA_OBJECT and the -99 code give a DateTimeValue and TIME gives null; any
	 * other code gives a string, formatted from binary or decoded from text.
	 */
	public Object getValue(int handle) throws Exception
	{
		if(wasNull)
		{
			return null;
		}

		switch(handle)
		{
			case Types.DATE:
			case Types.TIMESTAMP:
			case -99:
			case Types.JAVA_OBJECT:
				if(useCalendar)
					return parseBinaryTimestamp(calendarInstance, data, offset, length, returnTimestamp);
				else
					return parseTextTimestamp(calendarInstance, data, offset, length, encoding, returnTimestamp);
			// TIME values are not decoded; the break falls through to the trailing null return.
			case Types.TIME:
				break;
			default:
				if(useCalendar)
				{
					return formatTimestampString(data, offset, length);
				}

				return decodeString(data, offset, length);
		}

		return null;
	}

	/**
	 * useCalendar and the constructor settings are kept, so one reader can be reused from row to
	 * row.
	 */
	public void reset()
	{
		data = null;
		offset = 0;
		length = 0;
		wasNull = false;
	}

	/**
	 * A negative length marks SQL NULL; the previous slice stays in place but is ignored, because
	 * getValue checks wasNull first.
	 */
	public void setBytes(byte[] data, int offset, int length)
	{
		if(length < 0)
		{
			wasNull = true;

			return;
		}

		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * Reads fixed positions of text laid out as YYYY-MM-DD HH:MM:SS, with an optional fraction
	 * after position 19; the separator characters are never checked.
	 */
	private Object parseTextTimestamp(Calendar cal, byte[] buf, int pos, int len, String defaultEncoding, boolean returnTimestamps) throws Exception
	{
		int year = Integer.parseInt(new String(buf, pos, 4, defaultEncoding));
		int month = Integer.parseInt(new String(buf, pos + 5, 2, defaultEncoding));
		int day = Integer.parseInt(new String(buf, pos + 8, 2, defaultEncoding));
		int hours = Integer.parseInt(new String(buf, pos + 11, 2, defaultEncoding));
		int minutes = Integer.parseInt(new String(buf, pos + 14, 2, defaultEncoding));
		int seconds = Integer.parseInt(new String(buf, pos + 17, 2, defaultEncoding));
		if(zeroDateAsNull && year == 0 && month == 0 && day == 0 && hours == 0 && minutes == 0 && seconds == 0)
		{
			wasNull = true;

			return null;
		}

		// A zero year, month or day, a month above 12, a day above 31, or any time part above 60
		// rejects the value; a zero date only gets here when zeroDateAsNull is off.
		if(year == 0 || month == 0 || month > 12 || day == 0 || day > 31 || hours > 60 || minutes > 60 || seconds > 60)
		{
			throw new Exception("Timestamp value is invalid.");
		}

		int nanos;

		// Nine fraction digits are already nanoseconds; shorter fractions are scaled up below.
		if(len == 29)
		{
			nanos = Integer.parseInt(new String(buf, pos + 20, len - 20, defaultEncoding));
		}
		else
		{
			// For example, a 23-byte value has the fraction "123", which is multiplied by 10^(9-3)
			// to give 123,000,000 nanoseconds; a 19-byte value has no fraction and gives 0.
			nanos = len == 19 ? 0 : Integer.parseInt(new String(buf, pos + 20, len - 20, defaultEncoding));

			nanos *= (int) Math.pow(10, 9 - (len - 20));
		}

		// This path builds the Timestamp straight from the fields, skipping the supplied Calendar
		// and the UTC conversion.
		if(useNanosFormat)
		{
			java.sql.Timestamp tstamp = new java.sql.Timestamp(year - 1900, month - 1, day, hours, minutes, seconds, nanos);

			return new DateTimeValue(tstamp);
		}

		// The fields are set on the shared Calendar, then setNanos replaces whatever sub-second
		// part the millisecond value carried.
		cal.set(year, month - 1, day, hours, minutes, seconds);

		try
		{
			java.sql.Timestamp tstamp = new java.sql.Timestamp(cal.getTimeInMillis());

			tstamp.setNanos(nanos);

			// returnTimestamps chooses the UTC-converted form over the value as built.
			if(returnTimestamps)
			{
				return new DateTimeValue(tstamp).toUtc();
			}
			else
			{
				return new DateTimeValue(tstamp);
			}
		}
		catch(Exception e)
		{
			throw MessageCatalog.formatException("Parse", "The data format of the value '{0}' is invalid for type '{1}'. " + e.getMessage(), new Object[]
										{
												new String(buf, pos, 19, defaultEncoding),
												"DateTime"
										});

		}
	}

	/**
	 * Reads the binary layout: a little-endian unsigned 16-bit year, then one unsigned byte each
	 * for month, day, hour, minute and second, then a little-endian 32-bit microsecond count.
	 */
	private Object parseBinaryTimestamp(Calendar cal, byte[] mysqlData, int offset, int length, boolean returnTimestamps)
														throws Exception
	{
		int year = 0;
		int month = 0;
		int day = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		int nanos = 0;

		boolean hasYearMonthDay = false;
		boolean hasHourMinSec = false;
		boolean hasFraction = false;

		// The length sets which groups are present: 0 means no value, 4 the date only, 7 the date
		// and time, and 11 the date, time and fraction. Groups that are absent stay zero.
		if(length == 0)
		{
			if(zeroDateAsNull)
			{
				wasNull = true;
			}

			// Null is returned for an empty value even when zeroDateAsNull is off; only the
			// wasNull flag differs.
			return null;
		}
		else if(length == 4)
		{
			hasYearMonthDay = true;
		}
		else if(length == 7)
		{
			hasYearMonthDay = true;
			hasHourMinSec = true;
		}
		else if(length == 11)
		{
			hasYearMonthDay = true;
			hasHourMinSec = true;
			hasFraction = true;
		}

		if(hasYearMonthDay)
		{
			year = BinaryReader.unsignedShortLittleEndianAt(mysqlData, offset);
			month = BinaryReader.unsignedByteAt(mysqlData, offset + 2);
			day = BinaryReader.unsignedByteAt(mysqlData, offset + 3);
		}

		if(hasHourMinSec)
		{
			hours = BinaryReader.unsignedByteAt(mysqlData, offset + 4);
			minutes = BinaryReader.unsignedByteAt(mysqlData, offset + 5);
			seconds = BinaryReader.unsignedByteAt(mysqlData, offset + 6);
		}

		if(hasFraction)
		{
			nanos = BinaryReader.intLittleEndianAt(mysqlData, offset + 7);
		}

		// Microseconds become nanoseconds; for example, 250000 becomes 250,000,000.
		if(nanos > 0)
		{
			nanos *= 1000;
		}

		if(useNanosFormat)
		{
			java.sql.Timestamp tstamp = new java.sql.Timestamp(year - 1900, month - 1, day, hours, minutes, seconds, nanos);

			return new DateTimeValue(tstamp);
		}

		cal.set(year, month - 1, day, hours, minutes, seconds);

		try
		{
			java.sql.Timestamp tstamp = new java.sql.Timestamp(cal.getTimeInMillis());

			tstamp.setNanos(nanos);

			if(returnTimestamps)
			{
				return new DateTimeValue(tstamp).toUtc();
			}
			else
			{
				return new DateTimeValue(tstamp);
			}
		}
		catch(Exception e)
		{
			throw MessageCatalog.formatException("Parse", "The data format of the value '{0}' is invalid for type '{1}'. " + e.getMessage(), new Object[]
										{
												new String(mysqlData, offset, 19),
												"DateTime"
										});

		}
	}

	private String decodeString(byte[] buf, int pos, int len) throws Exception
	{
		return new String(buf, pos, len, encoding);
	}

	/**
	 * Renders the same binary layout as text. For example, a 7-byte value with year 7, month 3,
	 * day 9, hour 4, minute 5 and second 6 gives "0007-03-09 04:05:06".
	 */
	private String formatTimestampString(byte[] mysqlData, int offset, int length)
														throws Exception
	{
		int year = 0;
		int month = 0;
		int day = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		int nanos = 0;

		boolean hasYearMonthDay = false;
		boolean hasHourMinSec = false;
		boolean hasFraction = false;

		// An empty value renders as the all-zero timestamp text, unless zeroDateAsNull asks for
		// null.
		if(length == 0)
		{
			if(zeroDateAsNull)
			{
				wasNull = true;

				return null;
			}
			else
			{
				return "0000-00-00 00:00:00";
			}
		}
		else if(length == 4)
		{
			hasYearMonthDay = true;
		}
		else if(length == 7)
		{
			hasYearMonthDay = true;
			hasHourMinSec = true;
		}
		else if(length == 11)
		{
			hasYearMonthDay = true;
			hasHourMinSec = true;
			hasFraction = true;
		}

		StringBuilder s = new StringBuilder();

		if(hasYearMonthDay)
		{
			year = BinaryReader.unsignedShortLittleEndianAt(mysqlData, offset);
			month = BinaryReader.unsignedByteAt(mysqlData, offset + 2);
			day = BinaryReader.unsignedByteAt(mysqlData, offset + 3);

			s.append(padNumber(year, 4)).append("-");
			s.append(padNumber(month, 2)).append("-");
			s.append(padNumber(day, 2));
		}

		if(hasHourMinSec)
		{
			hours = BinaryReader.unsignedByteAt(mysqlData, offset + 4);
			minutes = BinaryReader.unsignedByteAt(mysqlData, offset + 5);
			seconds = BinaryReader.unsignedByteAt(mysqlData, offset + 6);

			s.append(" ");
			s.append(padNumber(hours, 2)).append(":");
			s.append(padNumber(minutes, 2)).append(":");
			s.append(padNumber(seconds, 2));
		}

		// The fraction is printed as the raw microsecond count padded to six digits, so 42 gives
		// ".000042".
		if(hasFraction)
		{
			nanos = BinaryReader.intLittleEndianAt(mysqlData, offset + 7);

			s.append(".");
			s.append(padNumber(nanos, 6));
		}

		return s.toString();
	}

	public void setUseCalendar(boolean useCalendar)
	{
		this.useCalendar = useCalendar;
	}

	/**
	 * Zero-pads to the given width with String.format, so padNumber(5, 2) gives "05"; numbers
	 * wider than the width are not cut.
	 */
	private String padNumber(int number, int padding)
	{
		return String.format("%0" + padding + "d", number);
	}

}
