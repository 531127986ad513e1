package WelveVex;

import java.sql.Time;
import java.util.TimeZone;

/**
 * Signed day-time interval kept as total seconds plus nanoseconds, both negated when negative.
 */
class TimeInterval
	extends TimeValue4
{

	private int totalSeconds;
	private int fractionalNanos;

	/**
	 * Creates a new instance of TimeInterval
	 */
	protected TimeInterval(boolean isNegative ,
							int days ,
							int hours ,
							int minutes ,
							int seconds ,
							int nanos)
	{
		totalSeconds = seconds;
		totalSeconds += minutes * 60;
		totalSeconds += hours * 3600;
		// Overflows int beyond about 24855 days.
		totalSeconds += days * 24 * 3600;
		fractionalNanos = nanos;
		if (isNegative)
		{
			totalSeconds = -totalSeconds;
			fractionalNanos = -fractionalNanos;
		}
	}

	/** @return the day part of the interval. */
	@Override
	public int getDay()
	{
		// Parts keep the interval's sign; e.g. -90061 seconds gives -1 day, -1 hour, -1 minute, -1
		// second.
		return (totalSeconds / 24 / 3600);
	}

	/** @return the hour part of the interval. */
	@Override
	public int getHour()
	{
		return (totalSeconds / 3600) % 24;
	}

	/** @return the minutes part of the interval. */
	@Override
	public int getMinute()
	{
		return (totalSeconds / 60) % 60;
	}

	/** @return the seconds part of the interval. */
	@Override
	public int getSecond()
	{
		return totalSeconds % 60;
	}

	/** @return the fraction part in millis of the interval. */
	@Override
	public int getDecimal()
	{
		return fractionalNanos / 1000 / 1000;
	}

	/** @return the fraction part in nanos of the interval. */
	@Override
	public long getLong()
	{
		return fractionalNanos;
	}

	@Override
	public Time getTime()
	{
		// Subtracts the default zone's raw offset so the Time shows the interval in local time;
		// daylight saving is not included.
		return new Time(totalSeconds * 1000L
			+ fractionalNanos / 1000 / 1000 - TimeZone.getDefault().getRawOffset());
	}

	/**
	 * Formats the interval as a string.
	 *
	 * @return the formated string.
	 */
	@Override
	public String format(TimeFormat fmt)
	{
		StringBuilder sb = new StringBuilder(23);
		int totalsec = Math.abs(totalSeconds);
		if (totalSeconds < 0)
			sb.append("-");
		int h = totalsec / 3600;
		// Flag bit 1 splits off days; without it hours can exceed 24, e.g. 90061 seconds prints
		// 25:01:01.
		if ((fmt.flags & 1) != 0)
		{
			int d = totalsec / 24 / 3600;
			h = (totalsec / 3600) % 24;
			sb.append(d).append(fmt.daySeparator);
		}
		int m = (totalsec / 60) % 60;
		int s = totalsec % 60;

		sb.append((h < 10) ? "0" : "").append(h)
			.append((m < 10) ? ":0" : ":").append(m)
			.append((s < 10) ? ":0" : ":").append(s);
		int nanos = Math.abs(fractionalNanos);
		if (nanos > 0)
		{
			appendFraction(sb , nanos);
		}
		return sb.toString();
	}

	/**
	 * Returns the hash code.
	 *
	 * @return the hash code.
	 */
	@Override
	public int hashCode()
	{
		return totalSeconds ^ fractionalNanos;
	}

	/**
	 * Compares this object with the specified object for order.
	 *
	 * @param other
	 * @return negative, 0 or positive int
	 */
	@Override
	public int compareTo(TimeValue4 other)
	{
		// Compares seconds first, then nanoseconds.
		if (other instanceof TimeInterval)
		{
			int mine = totalSeconds;
			int theirs = ((TimeInterval)other).totalSeconds;
			if (mine > theirs)
			{
				return 1;
			}
			if (mine < theirs)
			{
				return -1;
			}
			int bigger = fractionalNanos - ((TimeInterval)other).fractionalNanos;
			if (bigger > 0)
			{
				return 1;
			}
			if (bigger < 0)
			{
				return -1;
			}
			return 0;
		}
		return super.compareTo(other);
	}
}
