/*
 * Time of day with microseconds and a zone offset written as hhmm, such as 200 for +02:00 or -530
 * for -05:30. The constructor stores the time as seconds shifted to offset zero, and the day,
 * hour, minute and second getters add the offset back. compareTo compares the shifted seconds, so
 * equal instants in different zones are equal. format prints hh:mm:ss, a fraction when there are
 * microseconds, and the offset.
 */
package WelveVex;

import java.sql.Time;
import java.util.Calendar;
import java.util.Locale;

class TimeValue extends TimeValue4 {
    private static final long SECONDS_PER_DAY = 86400L;
    private int microseconds;
    /**
     * Seconds of the day at offset zero; may fall below 0, e.g. 01:00 at offset 200 stores -3600.
     */
    private int totalSeconds;
    private short timezoneOffset;
    private static TimeZoneCache calendarFactory = new TimeZoneCache();


    protected TimeValue(int hours, int minutes, int seconds, int microSeconds, short timeZoneOffset) {
        this.totalSeconds = hours * 3600 + minutes * 60 + seconds;
        // Example: 10:15:00 at offset 200 is 36900 - 7200 = 29700; Java's truncating division
        // keeps the sign for negative offsets such as -530.
        this.totalSeconds -= timeZoneOffset / 100 * 3600 + timeZoneOffset % 100 * 60;
        this.microseconds = microSeconds;
        this.timezoneOffset = timeZoneOffset;
    }

    @Override
    public int getDay() {
        // Zero for any time given with hours below 24, since the local seconds then stay under
        // 86400.
        return (this.totalSeconds + this.getOffsetSeconds()) / 24 / 3600;
    }

    @Override
    public int getHour() {
        // Undoes the shift: 29700 + 7200 = 36900 gives hour 10, and the minute and second getters
        // give 15 and 0.
        return (this.totalSeconds + this.getOffsetSeconds()) / 3600 % 24;
    }

    @Override
    public int getMinute() {
        return (this.totalSeconds + this.getOffsetSeconds()) / 60 % 60;
    }

    @Override
    public int getSecond() {
        return (this.totalSeconds + this.getOffsetSeconds()) % 60;
    }

    @Override
    public int getDecimal() {
        return this.microseconds / 1000000;
    }

    @Override
    public long getLong() {
        return (long)this.microseconds;
    }

    @Override
    public Time getTime() {
        return new Time((long)(this.totalSeconds * 1000 + (this.microseconds / 1000000)));
    }

    @Override
    public String format(TimeFormat layout) {
        StringBuilder sb = new StringBuilder(22);
        // The calendar uses the zone the cache returns for this offset, and the US locale when the
        // layout has none.
        Calendar calendar = Calendar.getInstance(calendarFactory.getTimeZone(Integer.valueOf(this.timezoneOffset)), layout.locale == null ? Locale.US : layout.locale);
        calendar.setTimeInMillis((long)(this.totalSeconds * 1000));
        // 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND.
        int hours = calendar.get(11);
        int minutes = calendar.get(12);
        int seconds = calendar.get(13);
        sb.append(hours < 10 ? "0" : "").append(hours);
        sb.append(minutes < 10 ? ":0" : ":").append(minutes);
        sb.append(seconds < 10 ? ":0" : ":").append(seconds);
        // A fraction is printed only for nonzero microseconds.
        if (this.microseconds > 0) {
            appendFraction(sb, this.microseconds);
        }

        if (this.timezoneOffset != 0) {
            // The hhmm offset prints as a sign and hh:mm; e.g. -530 gives abs 530, 5 hours and 30
            // minutes, so "-05:30".
            sb.append(this.timezoneOffset < 0 ? "-" : "+");
            int offsetHrs = Math.abs(this.timezoneOffset);
            int offsetMins = offsetHrs % 100;
            offsetHrs /= 100;
            sb.append(offsetHrs < 10 ? "0" : "").append(offsetHrs).append(":").append(offsetMins < 10 ? "0" : "").append(offsetMins);
        } else if ((layout.flags & 2) != 0) {
            sb.append("Z");
        } else {
            sb.append("+00:00");
        }

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Matches compareTo among TimeValues: equal seconds and microseconds give equal hashes.
        return this.totalSeconds ^ this.microseconds;
    }

    private int getOffsetSeconds() {
        // Same hhmm-to-seconds rule as the constructor, e.g. 200 gives 7200 and -530 gives -19800.
        return this.timezoneOffset / 100 * 3600 + this.timezoneOffset % 100 * 60;
    }


    @Override
    public int compareTo(TimeValue4 other) {
        // Because both sides store offset-zero seconds, 10:00 at 200 and 08:00 at 0 both hold
        // 28800 and compare equal.
        if (other instanceof TimeValue) {
            // Compares in UTC seconds, with microseconds as the tie-break.
            int thisSecs = this.totalSeconds;
            int otherSecs = ((TimeValue)other).totalSeconds;
            if (thisSecs > otherSecs) {
                return 1;
            } else if (thisSecs < otherSecs) {
                return -1;
            } else {
                int microDiff = this.microseconds - ((TimeValue)other).microseconds;
                if (microDiff > 0) {
                    return 1;
                } else {
                    return microDiff < 0 ? -1 : 0;
                }
            }
        } else {
            return super.compareTo(other);
        }
    }

    @Override
    public int compareToDateTime(DateTimeValue other) {
        // Both times are brought to offset-zero seconds of the day before comparing; the other
        // side's zone offset is already in seconds.
        long thisSecondOfDay = normalizeSeconds((long)this.totalSeconds);
        long otherSecondOfDay = (long)(other.getHour() * 3600 + other.getMinute() * 60 + other.getSecond());
        int tzOffset = other.getZoneOffsetSeconds();
        if (tzOffset != 0) {
            otherSecondOfDay = normalizeSeconds(otherSecondOfDay - (long)tzOffset);
        }

        if (thisSecondOfDay == otherSecondOfDay) {
            int microSeconds = this.microseconds / 1000000;
            int milliseconds = other.getMillisecond();
            return microSeconds == milliseconds ? 0 : (microSeconds > milliseconds ? 1 : -1);
        } else {
            return thisSecondOfDay > otherSecondOfDay ? 1 : -1;
        }
    }

    private static long normalizeSeconds(long seconds) {
        // Wraps at most one day each way: -3600 becomes 82800, 90000 becomes 3600, and exactly
        // 86400 is kept.
        seconds = seconds < 0L ? seconds + 86400L : (seconds > 86400L ? seconds - 86400L : seconds);
        return seconds;
    }
}
