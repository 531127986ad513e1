/*
 * Time value stored as a millisecond count that may include whole days. Day, hour, minute, second
 * and fraction are each derived by division and remainder. getTime subtracts the default zone's
 * raw offset, so formatting in that zone shows the stored clock time. Comparisons use the
 * millisecond count directly.
 */
package WelveVex;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

class TimeValue3 extends TimeValue4
{
	protected long millis;

	protected TimeValue3( long millis )
	{
		this.millis = millis;
	}

	protected TimeValue3(int days, int hours, int minutes, int seconds, int millis)
	{
		// For example, 1 day, 2 h, 3 min, 4 s and 5 ms give ((24+2)*3600+180+4)*1000+5 = 93784005.
		this.millis = (((long) days * 24 + hours) * 3600 + minutes * 60L + seconds) * 1000L + millis;
	}

	@Override
	public int getDay()
	{
		// 93784005 gives day 1, and the hour getter yields 26 % 24 = 2.
		return (int)(millis / 24 / 3600 / 1000);
	}

	@Override
	public int getHour()
	{
		return (int)(millis / 3600 / 1000 % 24);
	}

	@Override
	public int getMinute()
	{
		return (int)(this.millis / 60 / 1000) % 60;
	}

	@Override
	public int getSecond()
	{
		return (int)(this.millis / 1000) % 60;
	}

	@Override
	public int getDecimal()
	{
		return (int)(millis % 1000);
	}

	@Override
	public long getLong()
	{
		// Turns the millisecond fraction into nanoseconds: 5 ms gives 5000000.
		return (millis % 1000) * 1000L * 1000L;
	}

	@Override
	public Time getTime()
	{
		return new Time( this.millis - TimeZone.getDefault().getRawOffset() );
	}

	@Override
	public String format(TimeValue4.TimeFormat format)
	{
		String fmt = format.pattern;
		if ( fmt == null )
		{
			// Without a pattern, milliseconds are printed only when non-zero; the locale defaults
			// to US.
			if ( this.getDecimal() == 0 )
				fmt = "HH:mm:ss";
			else
				fmt = "HH:mm:ss.SSS";
		}
		return new SimpleDateFormat(fmt, format.locale == null ? Locale.US : format.locale).format( this.getTime() );
	}

	@Override
	public int hashCode()
	{
		// Folds the high and low 32 bits together by XOR.
		return (int) millis ^ (int) (millis >> 32);
	}

	@Override
	public int compareTo(TimeValue4 value)
	{
		if (value instanceof TimeValue3)
		{

			long diff = millis - ((TimeValue3) value).millis;
			if (diff > 0)
			{
				return 1;
			}
			else if (diff < 0)
			{
				return -1;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return super.compareTo(value);
		}
	}

	@Override
	public int compareToDateTime(DateTimeValue val)
	{
		// Only the time-of-day fields of the other value are used; its date part is ignored.
		long n = 0 * 24 * 3600
					+ val.getHour() * 3600
					+ val.getMinute() * 60
					+ val.getSecond();

		n = (n * 1000) + val.getMillisecond();
		if ( this.millis == n)
			return 0;

		if ( this.millis > n )
			return 1;

		return -1;
	}
}
