/*
 * Holds one point in time, either as a plain java.util.Date or as a GregorianCalendar built from
 * that Date when first needed, and adds calendar arithmetic, field getters, pattern-based
 * formatting and a layered text parser. Caller-supplied patterns are tried first, and a failure
 * falls back to a chain that tries, in order, a per-thread cache of patterns keyed by text length,
 * the locale's short date, whole numbers as ticks, the built-in PARSE_PATTERNS list and the
 * locale's standard styles. Every text match must consume the whole normalized string. Numeric
 * forms (seconds or milliseconds since 1970, 100-nanosecond ticks since year 1 or since 1601, and
 * the Date(...) form) go through fixed epoch offsets, and the sub-millisecond part is kept in
 * separate fraction fields. toUtc marks its results as Timestamp-derived, and getTicks, toZone,
 * toLocal and format branch on that mark, while zone names resolve through TimeZone and then
 * through static tables filled once by the static block at the end.
 */
package WelveVex;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Date and time value with parsing, formatting and time zone helpers
 */

/*
 * Internally, the class either wraps a Date value (dateValue field), or a Calendar value, depending
 * on how it was constructed. Once the calendar is in use, the dateValue field is null. If the DateTimeValue
 * instance was constructed by passing in a Date value, only the dateValue field is populated. If the
 * instance is constructed explicitly, or any calendar method is called on it, the calendar field is
 * populated and the dateValue field set to null.
 */

public class DateTimeValue {
    /**
     * Null while the value lives only in dateValue. ensureCalendar builds it from dateValue on the
     * first calendar-based call, and from then on it is the only holder of the value. Constructors
     * that take date parts or ticks create it directly in the default time zone, so every field
     * getter reads wall-clock fields in that zone unless a constructor or factory switches the
     * zone to GMT.
     */
    private GregorianCalendar calendar = null;
    /**
     * Set only by the two Date constructors. toUtc, toLocal, toZone and addTimeOffset return
     * instances built this way, so their results stay Date-backed until a getter, an add method or
     * format calls ensureCalendar and moves the value into the calendar.
     */
    private Date dateValue;
    /**
     * True for values produced by toUtc or passed in with the flag, whose instant has been shifted
     * so that a default-zone reading of it shows UTC wall-clock time. getTicks adds the zone
     * offset back for them. toUtc and toZone return them unchanged, toLocal only rebuilds these,
     * and format skips its own UTC shift for patterns ending in Z when this is set.
     */
    private boolean fromTimestamp = false;
    /**
     * Sub-millisecond part in 100-nanosecond ticks, kept outside the calendar because Calendar
     * stops at milliseconds. setFractionFromTicks limits it to the last four decimal digits.
     * getTicks and the file pattern of format add it back as the lowest four digits of the tick
     * count.
     */
    private int fraction = 0;
    /**
     * Text form of the fraction as it was set, so setFractionFromTicks(45) stores 45 without
     * leading zeros. format left-pads it to four digits before writing it into a pattern. It stays
     * empty until a fraction is set, and toUtc, toLocal, toZone and addTimeOffset copy it to their
     * results only when it is non-empty.
     */
    private String fractionText = "";

    /**
     * Represents one day
     */
    public static final int INTERVAL_DAY = 0;
    /**
     * Represents one hour
     */
    public static final int INTERVAL_HOUR = 1;
    /**
     * Represents one minute
     */
    public static final int INTERVAL_MINUTE = 2;
    /**
     * Represents one second
     */
    public static final int INTERVAL_SECOND = 3;
    /**
     * Represents one millisecond
     */
    public static final int INTERVAL_MILLISECOND = 4;
    /**
     * Represents one week
     */
    public static final int INTERVAL_WEEK = 5;
    /**
     * Represents one month
     */
    public static final int INTERVAL_MONTH = 6;
    /**
     * Represents one quarter (3 months)
     */
    public static final int INTERVAL_QUARTER = 7;
    /**
     * Represents one year
     */
    public static final int INTERVAL_YEAR = 8;

    /**
     * Used by toString and by format whenever the pattern is null or empty. Because it ends in
     * zzz, format's last step inserts a colon before the final two characters of every string it
     * produces.
     */
    private static String DEFAULT_PATTERN = "yyyy-MM-dd'T'HH:mm:sszzz";

    public static final int KIND_UNSPECIFIED = 0;

    public static final int KIND_UTC = 1;

    public static final int KIND_LOCAL = 2;

    private int weekOffset = 0;

    /**
     * Indexes into cachedFormats, filled by initFormats. In the DATETIME names the first style is
     * the date style and the second the time style, so FORMAT_DATETIME_SHORT_MEDIUM holds
     * getDateTimeInstance(SHORT, MEDIUM). The 24 constants run from 0 to 23, matching the array
     * length.
     */
    private static final int FORMAT_DATETIME_SHORT_SHORT = 0;
    private static final int FORMAT_DATETIME_SHORT_MEDIUM = 1;
    private static final int FORMAT_DATETIME_SHORT_LONG = 2;
    private static final int FORMAT_DATETIME_SHORT_FULL = 3;
    private static final int FORMAT_DATETIME_MEDIUM_SHORT = 4;
    private static final int FORMAT_DATETIME_MEDIUM_MEDIUM = 5;
    private static final int FORMAT_DATETIME_MEDIUM_LONG = 6;
    private static final int FORMAT_DATETIME_MEDIUM_FULL = 7;
    private static final int FORMAT_DATETIME_LONG_SHORT = 8;
    private static final int FORMAT_DATETIME_LONG_MEDIUM = 9;
    private static final int FORMAT_DATETIME_LONG_LONG = 10;
    private static final int FORMAT_DATETIME_LONG_FULL = 11;
    private static final int FORMAT_DATETIME_FULL_SHORT = 12;
    private static final int FORMAT_DATETIME_FULL_MEDIUM = 13;
    private static final int FORMAT_DATETIME_FULL_LONG = 14;
    private static final int FORMAT_DATETIME_FULL_FULL = 15;
    private static final int FORMAT_DATE_SHORT = 16;
    private static final int FORMAT_DATE_MEDIUM = 17;
    private static final int FORMAT_DATE_LONG = 18;
    private static final int FORMAT_DATE_FULL = 19;
    private static final int FORMAT_TIME_SHORT = 20;
    private static final int FORMAT_TIME_MEDIUM = 21;
    private static final int FORMAT_TIME_LONG = 22;
    private static final int FORMAT_TIME_FULL = 23;
    /**
     * Appended to numbers to turn them into strings, and also used as the lock object in
     * initFormats.
     */
    private static final String EMPTY_STRING = "";

    /**
     * One array for all instances and threads, created by initFormats with the default locale and
     * zone current at that first call. format picks from it for the one-letter standard patterns,
     * so those outputs follow that captured locale rather than the locale argument.
     */
    private static DateFormat[] cachedFormats = null;
    /**
     * TimeZone's GMT zone, with zero offset and no daylight saving. The parsers set it on a format
     * when outUtc is true, and format compares the calendar's zone with it to decide whether to
     * print in GMT.
     */
    private static TimeZone UTC_ZONE = TimeZone.getTimeZone("GMT");
    /**
     * Memo of toJavaPattern results keyed by the input pattern text. It is static and has no
     * clearing method, so every converted pattern stays for the life of the class.
     */
    private static HashMap convertedPatterns = new HashMap();

    /**
     * Per-instance SimpleDateFormat handed out by getPatternFormat. Its pattern and time zone are
     * changed on every call, so its settings belong to whichever caller asked for it last.
     * threadDefault gives each thread its own instance, and with it its own copy of this object.
     */
    private SimpleDateFormat patternFormat = null;
    /**
     * Short date format for the locale first passed to getDateFormat. The parse chain tries it
     * before the built-in pattern list.
     */
    private SimpleDateFormat dateFormat = null;

    /**
     * Maps tz-database IDs to the zone names returned by toWindowsZoneName. windowsToIanaZones
     * holds the reverse direction used by toIanaZoneId, and windowsZoneAliases maps variant
     * spellings onto that reverse table's keys. All four maps are filled once by initZoneTables,
     * which is called from the static block.
     */
    private static HashMap<String, String> ianaToWindowsZones = new HashMap<String, String>();
    private static HashMap<String, String> windowsToIanaZones = new HashMap<String, String>();
    private static HashMap<String, String> windowsZoneAliases = new HashMap<String, String>();
    /**
     * Maps zone abbreviations to signed offset text in hhmm form, such as CET to +0100. It is
     * filled together with the zone name tables.
     */
    private static HashMap abbreviationOffsets = new HashMap();

    /**
     * Initializes an DateTimeValue instance using the current system date and time
     */
    public DateTimeValue() {
        // GregorianCalendar() starts at the current instant in the default zone and locale.
        // initCalendar then sets the first-week rule that getWeekOfYear depends on.
        this.calendar = new GregorianCalendar();
        initCalendar();
    }

    /**
     * Initializes an DateTimeValue instance using a 100 nanosecond tick count since 1/1/0001 UTC
     * @param ticks The tick count
     */
    public DateTimeValue(long ticks) {
        this(ticks, false);
    }

    /**
     * Initializes an DateTimeValue instance using the specified 100 nanosecond tick interval;
     * the value represents the tick amount since either 1/1/0001 UTC or 1/1/1601 UTC
     * @param fileTime Specifies whether the date should be calculated from 1/1/1601 UTC or 1/1/0001 UTC
     */
    public DateTimeValue(long ticks, boolean fileTime) {
        // The starting date is overwritten by setTimeInMillis in both branches below, so only the
        // default zone and the week rule from initCalendar carry through to the result.
        this.calendar = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
        initCalendar();
        if (fileTime) {
            // With fileTime set, the ticks count from 1601. ticksToFileTimeMillis removes the
            // 11644473600000 ms between 1601 and 1970, then the calendar takes the resulting
            // instant.
            this.calendar.setTimeInMillis(ticksToFileTimeMillis(ticks));
            setFractionFromTicks(ticks);
        }
        else {
            // Example for the year-1 epoch: 621355968000012345 ticks divide to 62135596800001 ms.
            // Subtracting the 62135596800000 ms gap to 1970 gives 1 ms after 1970-01-01 UTC, and
            // setFractionFromTicks keeps the 2345 ticks that the division dropped.
            this.calendar.setTimeInMillis(ticksToUnixMillis(ticks));
            setFractionFromTicks(ticks);
        }
    }

    /**
     * Initializes an DateTimeValue instance using the specified 100 nanosecond tick interval relative to either 1/1/1601 UTC or 1/1/0001 UTC,
     * and an option to produce local values when formatting the result.
     */
    public DateTimeValue(long ticks, boolean fileTime, boolean local) {
        this(ticks, fileTime);
        // With local set, the tick count is read as default-zone wall-clock time. The instant is
        // moved back by the raw offset, so with a raw offset of +1 hour, ticks that mean 12:00 UTC
        // end up as an instant the default zone displays as 12:00 instead of 13:00.
        if (local) {
            this.calendar.setTimeZone(TimeZone.getDefault());
            // Subtract offset
            addMilliseconds(-1 * TimeZone.getDefault().getRawOffset());
            // Daylight saving is tested at the instant already moved by the raw offset, and if it
            // applies there its savings are subtracted too.
            if (this.calendar.getTimeZone().inDaylightTime(this.calendar.getTime())) {
                addMilliseconds(-1 * TimeZone.getDefault().getDSTSavings());
            }
        }
        else {
            // Without local, the calendar reads fields in GMT, so getHour and the other getters
            // show the UTC wall clock of the tick value.
            this.calendar.setTimeZone(UTC_ZONE);
        }
    }

    /**
     * Initializes an DateTimeValue instance using a Date instance
     */
    public DateTimeValue(Date dateValue) {
        // No calendar is built here. ensureCalendar makes one from this Date on the first
        // calendar-based call. The Date is held by reference, and getJavaDate hands the same
        // object back.
        this.dateValue = dateValue;
    }

    /**
     * Initializes the DateTimeValue instance using a Date instance, denoting whether it came
     * from a Timestamp or not
     */
    public DateTimeValue(Date date, boolean fromTimestamp) {
        this(date);
        // Marks the value as already shifted in the way toUtc shifts, which changes what getTicks,
        // toUtc, toLocal, toZone and format do with it.
        this.fromTimestamp = fromTimestamp;
    }

    /**
     * Initializes the DateTimeValue instance using the passed in date parts
     * @param month One-based, starting with January
     */
    public DateTimeValue(int year, int month, int day) {
        // month - 1 converts to Calendar's zero-based months. GregorianCalendar is lenient by
        // default, so out-of-range parts roll over: month 13 becomes January of the next year and
        // day 32 of January becomes 1 February.
        this.calendar = new GregorianCalendar(year, month - 1, day);
        initCalendar();
    }

    /**
     * Initializes the DateTimeValue instance using the passed in date and time parts
     * @param month One-based, starting with January
     */
    public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
        this.calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        initCalendar();
    }

    /**
     * Initializes the DateTimeValue instance using the passed in date and time parts
     * @param month One-based, starting with January
     */
    public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this.calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        // The six-part GregorianCalendar constructor has no millisecond parameter and leaves that
        // field at zero, so milliseconds are set separately before initCalendar runs.
        this.calendar.set(Calendar.MILLISECOND, millisecond);
        initCalendar();
    }

    /**
     * Turns Calendar's pair of era and positive year into a single signed year: 1 BC gives 0 and 2
     * BC gives -1. This is the inverse of the era handling in setCalendarFields, so a year read
     * here can be passed back through fieldsToMillis.
     */
    private static int getYearWithEra(Calendar cal)
    {
        int year = cal.get(Calendar.YEAR);

        if (cal.get(Calendar.ERA) == GregorianCalendar.BC)
        {
            year = 1 - year;
        }

        return year;
    }

    /**
     * One Calendar per thread for fieldsToMillis, so field-by-field conversions reuse an instance
     * without sharing it between threads. Calendar.getInstance gives it the default zone and
     * locale of the thread's first call.
     */
    private static final ThreadLocal<Calendar> threadCalendar = new ThreadLocal<Calendar>();

    /**
     * Creates the calling thread's calendar on first use and returns the same object afterwards.
     */
    private static Calendar getThreadCalendar()
    {
        Calendar cal = threadCalendar.get();

        if (cal == null)
        {
            cal = Calendar.getInstance();
            threadCalendar.set(cal);
        }

        return cal;
    }

    /**
     * Writes the fields onto a calendar that fieldsToMillis has just cleared. month is one-based
     * here and shifted to Calendar's zero base. Year 0 is written as 1 BC and year -1 as 2 BC,
     * matching getYearWithEra.
     */
    private static void setCalendarFields(Calendar calendar, int year, int month, int day, int hour, int minute, int second,
            int millisecond)
    {
        // The Calendar API doesn't let us set negative years, so have to apply an era for anything before year 1
        if (year <= 0)
        {
            calendar.set(Calendar.ERA, GregorianCalendar.BC);
            calendar.set(Calendar.YEAR, 1 - year);
        }
        else
        {
            calendar.set(Calendar.ERA, GregorianCalendar.AD);
            calendar.set(Calendar.YEAR, year);
        }

        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
    }

    /**
     * clear() unsets the fields left by the previous call on this thread, so nothing carries over
     * between conversions. The result is the epoch milliseconds at which the given wall-clock
     * fields occur in the thread calendar's zone.
     */
    private static long fieldsToMillis(int year, int month, int day, int hour, int minute, int second, int millisecond)
    {
        Calendar cal = getThreadCalendar();
        cal.clear();

        setCalendarFields(cal, year, month, day, hour, minute, second, millisecond);

        return cal.getTime().getTime();
    }

    /**
     * Sets the time-of-day fields of a {@link java.sql.Date} object to zero based on the local time zone,
     * reading the date fields in the zone of the given calendar.
     */
    public static java.sql.Date truncateToSqlDate(java.util.Date date, Calendar localizedUserCalendar)
    {
        // Cloning keeps the caller's calendar unchanged while its zone is used to read the day.
        // Example: with that calendar eight hours behind UTC, an instant at 01:00 UTC reads as the
        // previous day, and the result is midnight of that previous day in the default zone.
        Calendar cal = (Calendar) localizedUserCalendar.clone();
        cal.setTimeInMillis(date.getTime());

        long millis = fieldsToMillis(getYearWithEra(cal), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        return new java.sql.Date(millis);
    }

    /**
     * Rebuilds a {@link java.sql.Timestamp} in the local time zone from its date and time fields as read in the zone
     * of the given calendar, keeping its nanoseconds.
     */
    public static Timestamp truncateToTimestamp(java.sql.Timestamp timestamp, Calendar localizedUserCalendar)
    {
        // Reads all date and time fields in the given calendar's zone and rebuilds the same
        // wall-clock reading in the default zone. The instant therefore moves by the difference
        // between the two zones' offsets.
        Calendar cal = (Calendar) localizedUserCalendar.clone();
        cal.setTimeInMillis(timestamp.getTime());

        long millis = fieldsToMillis(getYearWithEra(cal), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));

        Timestamp result = new Timestamp(millis);
        // setNanos replaces the whole sub-second part, milliseconds included, with the source's
        // nanoseconds, so precision finer than a millisecond survives the rebuild.
        result.setNanos(timestamp.getNanos());
        return result;
    }

    /**
     * Gets an DateTimeValue instance that acts like a static instance in the context of a single thread
     */
    public static DateTimeValue threadDefault() {
        // Each thread gets its own instance on first use. The static parse helpers call their
        // instance methods on it, so its lazily built dateFormat and patternFormat are reused
        // within the thread and never shared across threads.
        if (threadDefaultValue.get() == null) {
            threadDefaultValue.set(new DateTimeValue(2000, 0, 1, 0, 0, 0));
        }
        return threadDefaultValue.get();
    }

    private static ThreadLocal<DateTimeValue> threadDefaultValue = new ThreadLocal<DateTimeValue>();
    /**
     * Per-thread map from an input length (the raw text length, as an Integer key) to a Vector of
     * Java patterns that have fully parsed text of that length, in the order they first succeeded.
     */
    private static ThreadLocal<HashMap> threadPatternCache = new ThreadLocal<HashMap>();

    /**
     * Lazily creates the calling thread's map. clearPatternCache empties only this map, so other
     * threads keep their caches.
     */
    private static HashMap getThreadPatternCache() {
        if (threadPatternCache.get() == null) {
            threadPatternCache.set(new HashMap());
        }
        return threadPatternCache.get();
    }

    /**
     * Java SimpleDateFormat patterns tried in order by parse until one consumes the whole text, so
     * a pattern that only matches a prefix never wins. Where several patterns match fully, the
     * earlier one wins. They are used as they stand without toJavaPattern. The input has already
     * been through normalizeDateString, which in most cases cuts fractions to three digits and
     * rewrites trailing offsets to +hhmm.
     */
    protected static final String[] PARSE_PATTERNS =
    {
            "yyyy-MM-dd'T'HH:mm:sszzz",
            "yyyyMMdd'T'HHmmss",
            "yyyy-MM-dd'T'HH:mm:ss ZZZZ",
            "yyyy-MM-dd'T'HH:mm:ss ZZZ",
            "yyyy-MM-dd'T'HH:mm:ss ZZ",
            "yyyy-MM-dd'T'HH:mm:ss Z",

            "yyyy-MM-dd'T'HH:mm:ssZZZZ",
            "yyyy-MM-dd'T'HH:mm:ssZZZ",
            "yyyy-MM-dd'T'HH:mm:ssZZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",

            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",

            "yyyy-MM-dd'T'HHmmss.SSSZZZZ",
            "yyyy-MM-dd'T'HHmmss.SSSZZZ",
            "yyyy-MM-dd'T'HHmmss.SSSZZ",
            "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmss.SSS",

            "yyyy-MM-dd'T'HH:mmZZZZ",
            "yyyy-MM-dd'T'HH:mmZZZ",
            "yyyy-MM-dd'T'HH:mmZZ",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm",

            "yyyy-MM-dd hh:mm:ss.SSS a",
            "yyyy-MM-dd hh:mm:ss.SSS a ZZZZ",
            "yyyy-MM-dd hh:mm:ss.SSS a ZZZ",
            "yyyy-MM-dd hh:mm:ss.SSS a ZZ",
            "yyyy-MM-dd hh:mm:ss.SSS a Z",

            "yyyy-MM-dd hh:mm:ss a",
            "yyyy-MM-dd hh:mm:ss aZZZZ",
            "yyyy-MM-dd hh:mm:ss aZZZ",
            "yyyy-MM-dd hh:mm:ss aZZ",
            "yyyy-MM-dd hh:mm:ss aZ",

            "MM/dd/yy hh:mm:ss.SSS a",
            "MM/dd/yy hh:mm:ss.SSS aZZZZ",
            "MM/dd/yy hh:mm:ss.SSS aZZZ",
            "MM/dd/yy hh:mm:ss.SSS aZZ",
            "MM/dd/yy hh:mm:ss.SSS aZ",

            "MM/dd/yy HH:mm:ss.SSS a",
            "MM/dd/yy HH:mm:ss.SSS aZZZZ",
            "MM/dd/yy HH:mm:ss.SSS aZZZ",
            "MM/dd/yy HH:mm:ss.SSS aZZ",
            "MM/dd/yy HH:mm:ss.SSS aZ",

            "MM/dd/yy HH:mm:ss a",
            "MM/dd/yy HH:mm:ss aZZZZ",
            "MM/dd/yy HH:mm:ss aZZZ",
            "MM/dd/yy HH:mm:ss aZZ",
            "MM/dd/yy HH:mm:ss aZ",

            "MM/dd/yy hh:mm:ss a",
            "MM/dd/yy hh:mm:ss aZZZZ",
            "MM/dd/yy hh:mm:ss aZZZ",
            "MM/dd/yy hh:mm:ss aZZ",
            "MM/dd/yy hh:mm:ss aZ",

            "MM/dd/yy HH:mm:ss.SSS",
            "MM/dd/yy HH:mm:ss.SSSZZZZ",
            "MM/dd/yy HH:mm:ss.SSSZZZ",
            "MM/dd/yy HH:mm:ss.SSSZZ",
            "MM/dd/yy HH:mm:ss.SSSZ",
            "MM/dd/yy HH:mm:ss",
            "MM/dd/yy HH:mm:ssZZZZ",
            "MM/dd/yy HH:mm:ssZZZ",
            "MM/dd/yy HH:mm:ssZZ",
            "MM/dd/yy HH:mm:ssZ",
            "MM/dd/yy HH:mm",
            "MM/dd/yy",

            "MM/dd/yyyy hh:mm:ss.SSS a",
            "MM/dd/yyyy hh:mm:ss.SSS aZZZZ",
            "MM/dd/yyyy hh:mm:ss.SSS aZZZ",
            "MM/dd/yyyy hh:mm:ss.SSS aZZ",
            "MM/dd/yyyy hh:mm:ss.SSS aZ",
            "MM/dd/yyyy hh:mm:ss a",
            "MM/dd/yyyy hh:mm:ss a ZZZZ",
            "MM/dd/yyyy hh:mm:ss a ZZZ",
            "MM/dd/yyyy hh:mm:ss a ZZ",
            "MM/dd/yyyy hh:mm:ss a Z",

            "MM/dd/yyyy HH:mm:ss.SSS a",
            "MM/dd/yyyy HH:mm:ss.SSS aZZZZ",
            "MM/dd/yyyy HH:mm:ss.SSS aZZZ",
            "MM/dd/yyyy HH:mm:ss.SSS aZZ",
            "MM/dd/yyyy HH:mm:ss.SSS aZ",

            "MM/dd/yyyy HH:mm:ss a",
            "MM/dd/yyyy HH:mm:ss aZZZZ",
            "MM/dd/yyyy HH:mm:ss aZZZ",
            "MM/dd/yyyy HH:mm:ss aZZ",
            "MM/dd/yyyy HH:mm:ss aZ",

            "MM/dd/yyyy HH:mm:ss.SSS",
            "MM/dd/yyyy HH:mm:ss.SSSZZZZ",
            "MM/dd/yyyy HH:mm:ss.SSSZZZ",
            "MM/dd/yyyy HH:mm:ss.SSSZZ",
            "MM/dd/yyyy HH:mm:ss.SSSZ",
            "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy HH:mm:ssZZZZ",
            "MM/dd/yyyy HH:mm:ssZZZ",
            "MM/dd/yyyy HH:mm:ssZZ",
            "MM/dd/yyyy HH:mm:ssZ",
            "MM/dd/yyyy HH:mm",
            "MM/dd/yyyy",
            "MMM dd, yyyy",
            "MMM dd yyyy",
            "MMM dd yyyy hh:mma",
            "MMM dd yyyy hh:mmaZZZZ",
            "MMM dd yyyy hh:mmaZZZ",
            "MMM dd yyyy hh:mmaZZ",
            "MMM dd yyyy hh:mmaZ",
            "MMM dd yyyy hh:mm a",
            "MMM dd yyyy hh:mm aZZZZ",
            "MMM dd yyyy hh:mm aZZZ",
            "MMM dd yyyy hh:mm aZZ",
            "MMM dd yyyy hh:mm aZ",
            "MMM dd yyyy h:mm a ZZZ",
            "MMM dd HH:mm",
            "yyyy-MM-dd HH:mm:ss ZZZZ",
            "yyyy-MM-dd HH:mm:ss ZZZ",
            "yyyy-MM-dd HH:mm:ss ZZ",
            "yyyy-MM-dd HH:mm:ss Z",

            "yyyy-MM-dd HH:mm:ssZZZZ",
            "yyyy-MM-dd HH:mm:ssZZZ",
            "yyyy-MM-dd HH:mm:ssZZ",
            "yyyy-MM-dd HH:mm:ssZ",
            "yyyy-MM-dd HH:mm:ss.SSSZZZZ",
            "yyyy-MM-dd HH:mm:ss.SSSZZZ",
            "yyyy-MM-dd HH:mm:ss.SSSZZ",
            "yyyy-MM-dd HH:mm:ss.SSSZ",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",

            "yyyy-MM-dd HHmmss.SSSZZZZ",
            "yyyy-MM-dd HHmmss.SSSZZZ",
            "yyyy-MM-dd HHmmss.SSSZZ",
            "yyyy-MM-dd HHmmss.SSSZ",
            "yyyy-MM-dd HHmmss.SSS",
            "yyyy-MM-dd HH:mmZZZZ",
            "yyyy-MM-dd HH:mmZZZ",
            "yyyy-MM-dd HH:mmZZ",
            "yyyy-MM-dd HH:mmZ",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "yyyy-MM-dd z",
            "yyyy/MM/dd HH:mm:ss ZZZ",
            "yyyy/MM/dd HH:mm:ssZZZ",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd'T'HH:mm:ss ZZZ",
            "yyyy/MM/dd'T'HH:mm:ssZZZ",
            "yyyy/MM/dd'T'HH:mm:ss",
            "yyyy/MM/dd",
            "yyyy/MM/dd z",
            "MM-dd-yy HH:mm:ss a",
            "MM-dd-yy HH:mm:ss",
            "MM-dd-yy hh:mmaa",
            "MM-dd-yy HH:mm",
            "MM-dd-yy",
            "MM-dd-yyyy hh:mm:ss a",
            "MM-dd-yyyy HH:mm:ss a",
            "MM-dd-yyyy HH:mm:ss",
            "MM-dd-yyyy HH:mm",
            "MM-dd-yyyy",
            "d-MMM-yy",
            "HH:mm:ss",
            "EEE, dd MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.S ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.S ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.S ZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSS ZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSS ZZ",
            "EEE, dd MMM yy HH:mm:ss.SS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.S ZZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSS ZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSS ZZ",
            "EEE, d MMM yyyy HH:mm:ss.SS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.S ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss ZZZ",
            "EEE, d MMM yyyy HH:mm:ss ZZ",
            "EEE, d MMM yy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSS ZZZ",
            "EEE, d MMM yy HH:mm:ss.SSS ZZ",
            "EEE, d MMM yy HH:mm:ss.SS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.S ZZZZ",
            "EEE, d MMM yy HH:mm:ss ZZZZ",
            "EEE, d MMM yy HH:mm:ss ZZZ",
            "EEE, d MMM yy HH:mm:ss ZZ",
            "EEE dd MMM yyyy HH:mm:ss ZZZZ",
            "EEE dd MMM yyyy HH:mm:ss ZZZ",
            "EEE dd MMM yyyy HH:mm:ss ZZ",
            "EEE dd MMM yyyy HH:mm:ss Z",
            "EEE dd MMM yyyy HH:mm:ss",
            "EEE, dd MMM yy HH:mm ZZZZ",
            "EEE, dd MMM yy HH:mm ZZZ",
            "EEE, dd MMM yy HH:mm ZZ",
            "EEE, dd MMM yy HH:mm Z",
            "EEE, dd MMM yy HH:mm:ss ZZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZ",
            "EEE, dd MMM yy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZ",
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yy HH:mm:ss ZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZ",
            "EEE, dd MMM yy HH:mm:ss Z",
            "EEE, dd MMM yy HH:mm:ss",
            "EEE, MMM dd yy HH:mm:ss ZZZ",
            "EEE, MMM dd yy HH:mm:ss ZZ",
            "EEE, MMM dd yy HH:mm:ss Z",
            "EEE, MMM dd yy HH:mm:ss",
            "dd MMM yy HH:mm:ss ZZZ",
            "dd MMM yy HH:mm:ss ZZ",
            "dd MMM yy HH:mm:ss Z",
            "dd MMM yy HH:mm ZZZZ",
            "dd MMM yy HH:mm ZZZ",
            "dd MMM yy HH:mm ZZ",
            "dd MMM yy HH:mm Z",
            "dd MMM yyyy HH:mm:ss ZZZZ",
            "dd MMM yyyy HH:mm:ss ZZZ",
            "dd MMM yyyy HH:mm:ss ZZ",
            "dd MMM yyyy HH:mm:ss Z",
            "dd MMM yyyy HH:mm ZZZZ",
            "dd MMM yyyy HH:mm ZZZ",
            "dd MMM yyyy HH:mm ZZ",
            "dd MMM yyyy HH:mm Z",

            "EEE MMM d HH:mm:ss ZZZ yyyy",
            "dd.MM.yyyy" };

    /**
     * @param value
     * @return "value" to DateTimeValue instance
     */
    public static DateTimeValue parse(String value)
        throws DatabaseException
    {
        // Same as parseUtc with outUtc false: the US locale is used, and text without its own
        // offset is read in the default zone.
        return parseUtc(value, false);
    }

    /**
     * @param value Value
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param localeByName Specifies whether the locale should be determined from the default value or en-US regardless of locale
     * @return "value" to DateTimeValue instance
     */
    public static DateTimeValue parseWithLocaleFlag(String value, boolean outUtc, boolean localeByName)
        throws DatabaseException
    {
        return parseWithLocale(value, outUtc, localeByName ? Locale.getDefault() : Locale.US);
    }

    /**
     * @return "value" to DateTimeValue instance
     */
    public static DateTimeValue parseUtc(String value, boolean outUtc)
        throws DatabaseException
    {
        return parseWithLocale(value, outUtc, Locale.US);
    }

    /**
     * @return "value" to DateTimeValue instance
     */
    public static DateTimeValue parseWithLocale(String value, boolean outUtc, Locale locale)
        throws DatabaseException
    {
        // Delegates to the calling thread's default instance, so the parse chain can reuse that
        // instance's cached format objects.
        return threadDefault().parse(value, outUtc, locale);
    }

    /**
     * Parses the specified string value using the specified format
     */
    public static DateTimeValue parseWithPattern(String value, String pattern)
        throws DatabaseException
    {
        return parseWithPattern(value, pattern, false);
    }

    /**
     * Parses the specified string value using the specified format.
     */
    public static DateTimeValue parseWithPattern(String value, String pattern, boolean outUtc)
        throws DatabaseException
    {
        // Turns pattern conversion on and records failed patterns as errors. A pattern that fails
        // therefore makes the call fall back to the full parse chain instead of returning nothing.
        return DateTimeValue.parseWithPattern(value, pattern, outUtc, true, Locale.US);
    }

    /**
     * Parses the specified string value using the specified format.
     * @param value The input string
     * @param pattern One or more patterns separated by semicolons
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern(s) to Java format patterns
     */
    public static DateTimeValue parseWithPattern(String value, String pattern, boolean outUtc, boolean convertPattern, Locale locale)
        throws DatabaseException
    {
        return parseWithPattern(value, pattern, outUtc, convertPattern, true, locale);
    }

    /**
     * Parses the specified string value using the specified format.
     * @param value The input string
     * @param pattern One or more patterns separated by semicolons
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern(s) to Java format patterns
     */
    public static DateTimeValue parseWithPattern(String value, String pattern, boolean outUtc, boolean convertPattern, boolean errorOnFail,
            Locale locale)
        throws DatabaseException
    {
        return parseWithPattern(value, pattern, outUtc, convertPattern, errorOnFail, locale, false);
    }

    /**
     * Parses the specified string value using the specified format.
     * @param value The input string
     * @param pattern One or more patterns separated by semicolons
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern(s) to Java format patterns
     * @param utcForUnix If true, numeric Unix and tick values are returned as UTC values
     */
    public static DateTimeValue parseWithPattern(String value, String pattern, boolean outUtc, boolean convertPattern, boolean errorOnFail,
            Locale locale, boolean utcForUnix)
        throws DatabaseException
    {
        // valueLength is taken before normalizeDateString trims the text, so the pattern cache is
        // keyed by the raw length, the same key that parse looks up.
        int valueLength = value.length();
        CryptoException invalidFormat = null;
        String originalValue = value;
        DateTimeValue output = null;

        // The patterns below see the normalized text. originalValue is kept for reading fraction
        // digits and for the fallback parse, which normalizes it again.
        value = normalizeDateString(value);

        if (!StringHelper.isNullOrEmpty(pattern))
        {
            // The pattern string is split on semicolons, and the alternatives are tried left to
            // right until one produces a result.
            String[] patterns = StringHelper.split(pattern, true, ';');

            STRING_PATTERN: for (int index = 0; index < patterns.length; index++)
            {
                try
                {
                    pattern = patterns[index];

                    // The numeric tokens read the whole text as a number. Each token applies only
                    // within its size range, and a number outside that range gives no result from
                    // that token, so the loop goes on to the next pattern.
                    if (pattern.equals("UNIX") || pattern.equals("UNIXMILIS") || pattern.equals("TICKS") || pattern.equals("FILETICKS"))
                    {
                        boolean numeric = StringHelper.isNumeric(value, true);

                        // A leading sign is allowed: if the whole text is not accepted as numeric,
                        // the text after a leading - or + is checked instead.
                        if (!numeric && value.length() > 1 && (value.charAt(0) == '-' || value.charAt(0) == '+'))
                        {
                            numeric = StringHelper.isNumeric(value.substring(1), true);
                        }

                        if (numeric)
                        {
                            double convertedTicks = StringHelper.toDouble(value, 0.5);

                            if (convertedTicks != 0.5)
                            {
                                // UNIX applies only below 10000000000 and reads the number as
                                // whole seconds; the cast drops any decimals. Example: 1500000000
                                // becomes fromUnixSeconds(1500000000, true) when utcForUnix is
                                // false.
                                if (pattern.equals("UNIX") && (long)convertedTicks < 10000000000L)
                                {
                                    output = DateTimeValue.fromUnixSeconds((long)convertedTicks, !utcForUnix);
                                }

                                // Account for whether or not the original value had a fraction
                                boolean scientific = (originalValue.contains("E") || originalValue.contains("e"));

                                // A dot exactly eight characters from the end leaves seven digits
                                // after it. For 1500000000.1234567 the digits 123 are added as
                                // milliseconds and 4567 are kept as the tick fraction. Text in
                                // scientific notation, or any call with utcForUnix set, skips this
                                // step.
                                if (utcForUnix == false && scientific == false &&
                                        (originalValue.indexOf('.') == originalValue.length() - 8))
                                {
                                    output.addMilliseconds(StringHelper.toInt(
                                            originalValue.substring(originalValue.length() - 7, originalValue.length() - 4)));
                                    output.setFractionFromTicks((long)StringHelper.toInt(originalValue.substring(originalValue.length() - 4)));
                                }
                                else if (pattern.equals("UNIXMILIS") && (long)convertedTicks < 10000000000000L)
                                {
                                    output = DateTimeValue.fromUnixMillis((long)convertedTicks, !utcForUnix);
                                }
                                else if (pattern.equals("TICKS") && (long)convertedTicks > 500000000000000000L)
                                {
                                    output = DateTimeValue.fromTicks((long)convertedTicks, !utcForUnix);
                                }
                                else if (pattern.equals("FILETICKS") &&
                                        ((long)convertedTicks > 50000000000000000L &&
                                                (long)convertedTicks < 200000000000000000L))
                                {
                                    output = new DateTimeValue((long)convertedTicks, true);
                                }

                                if (output != null)
                                {
                                    return output;
                                }
                            }
                        }
                        else
                        {
                            // Non-numeric text under a numeric token records an error. A later
                            // pattern that matches does not clear it, so the result then comes
                            // from the fallback parse.
                            invalidFormat = new CryptoException("Error parsing Date value [" + value + "].");
                        }
                    }

                    else if (pattern.equals("ODATA"))
                    {
                        // ODATA handles only text that contains Date(. Other text under this token
                        // gives no result and leaves any earlier error as it was.
                        if (StringHelper.isNullOrEmpty(value) == false && value.indexOf("Date(") > -1)
                        {
                            return parseJsonDate(value, false);
                        }
                    }
                    else
                    {
                        if (convertPattern)
                        {
                            // After the first conversion of a given pattern, toJavaPattern returns
                            // the result from its shared memo.
                            pattern = DateTimeValue.toJavaPattern(pattern);
                        }

                        ParsePosition p = new ParsePosition(0);
                        // A new strict SimpleDateFormat is made for each attempt, in the given
                        // locale and in the default zone unless outUtc switches it to GMT. An
                        // offset in the text overrides that zone for this parse.
                        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
                        sdf.setLenient(false);

                        if (outUtc)
                        {
                            sdf.setTimeZone(UTC_ZONE);
                        }

                        output = new DateTimeValue(sdf.parse(value, p));

                        // SimpleDateFormat.parse with a ParsePosition stops at the first mismatch
                        // without throwing, so any unconsumed text rejects the pattern. With
                        // errorOnFail false the rejection clears any earlier error; with it true
                        // the rejection records one.
                        if (value.length() != p.getIndex())
                        {
                            output = null;
                            invalidFormat = errorOnFail ? new CryptoException("Error parsing Date value [" + value + "].") : null;
                        }
                        else
                        {
                            // Fraction digits are read from the original text, because
                            // normalizeDateString has already cut the normalized copy to three
                            // digits.
                            applyFractionalSeconds(output, originalValue, pattern);
                        }

                        if (output != null)
                        {
                            // Records the pattern under this raw length, so parse tries it first
                            // the next time this thread sees text of the same length.
                            cachePattern(valueLength, pattern);

                            break STRING_PATTERN;
                        }
                    }
                }
                catch (Exception error)
                {
                    // Any exception, including ones from the numeric branches, records an error,
                    // and the loop moves on to the next pattern.
                    invalidFormat = new CryptoException("Error parsing Date value [" + value + "].");
                }
            }
        }

        // A result is returned only when no error is outstanding. Otherwise parseUtc runs the
        // whole parse chain on the original text with the US locale.
        if (output != null && invalidFormat == null)
        {
            return output;
        }
        else
        {
            // Falling back on standard parsing
            return parseUtc(originalValue, outUtc);
        }
    }

    public DateTimeValue parse2(String value)
        throws DatabaseException
    {
        return parse(value, false);
    }

    /**
     * @param value Value
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param localeByName Specifies whether the locale should be determined from the default value or en-US regardless of locale
     * @return "value" to DateTimeValue instance
     */
    public DateTimeValue parse(String value, boolean outUtc, boolean localeByName)
        throws DatabaseException
    {
        return parse(value, outUtc, localeByName ? Locale.getDefault() : Locale.US);
    }

    /**
     * @return "value" to DateTimeValue instance
     */
    public DateTimeValue parse(String value, boolean outUtc)
        throws DatabaseException
    {
        return parse(value, outUtc, Locale.US);
    }

    /**
     * Parses the specified string value by trying the cached patterns for its length, the built-in patterns
     * and the locale's date and time formats.
     */
    public DateTimeValue parse(String value, boolean outUtc, Locale locale)
        throws DatabaseException
    {
        // Null or empty input throws at once, since every later step assumes a non-empty string.
        if (StringHelper.isNullOrEmpty(value))
        {
            throw new CryptoException("The date value is null or empty");
        }

        String originalValue = value;
        int valueLength = value.length();
        value = normalizeDateString(value);
        DateTimeValue output = null;
        DateFormat format;

        // First step: patterns that have fully parsed text of the same raw length earlier on this
        // thread, tried in the order they were cached. The first success returns, and failures are
        // ignored.
        HashMap cachedPatterns = getThreadPatternCache();

        if (cachedPatterns.containsKey(valueLength))
        {
            Vector cachedFormats = (Vector)cachedPatterns.get(valueLength);

            if (cachedFormats != null)
            {
                for (int index = 0; index < cachedFormats.size(); index++)
                {
                    String pattern = (String)cachedFormats.get(index);

                    try
                    {
                        // parseWithPattern2 throws unless the whole normalized text is consumed,
                        // so an exception just means the next cached pattern is tried. Cached
                        // patterns are already in Java form, hence conversion is off.
                        return parseWithPattern2(originalValue, pattern, outUtc, false, locale);
                    }
                    catch (Exception error)
                    {
                        // Ignore
                    }
                }
            }
        }

        ParsePosition p = new ParsePosition(0);

        try
        {
            // Second step: the locale's short date format held by this instance. The locale of the
            // first getDateFormat call stays in effect for later calls, whatever locale they pass.
            format = this.getDateFormat(locale);
            format.setLenient(false);

            if (outUtc)
            {
                format.setTimeZone(UTC_ZONE);
            }

            // A failed parse yields a null Date and leaves the index at 0. The length check below
            // rejects it, and constructing a DateTimeValue from null does not throw by itself.
            output = new DateTimeValue(format.parse(value, p));

            // A full match caches the pattern and keeps the value in output, but the method
            // carries on with the later steps instead of returning here.
            if (value.length() != p.getIndex())
            {
                output = null;
            }
            else
            {
                String pattern = ((SimpleDateFormat)format).toPattern();
                cachePattern(valueLength, pattern);
                applyFractionalSeconds(output, originalValue, pattern);
            }
        }
        catch (Exception e)
        {}

        try
        {
            // Whole numbers are read as file-time ticks
            if (StringHelper.isInteger(value))
            {
                // Zero, negative numbers and text that toLong rejects (it is given -1 as its
                // fallback) skip this step. Any positive count goes to the 1601-based tick
                // constructor with no range check.
                long unixTicks = StringHelper.toLong(value, -1L);

                if (unixTicks > 0)
                {
                    return new DateTimeValue(unixTicks, true);
                }
            }
        }
        catch (Exception e)
        {}

        // Fourth step: the built-in list, each entry passed through the instance parseWithPattern
        // with conversion off. The first full match returns, and parseWithPattern2 has already
        // cached its pattern.
        for (int index = 0; index < PARSE_PATTERNS.length; index++)
        {
            try
            {
                return parseWithPattern(originalValue, PARSE_PATTERNS[index], outUtc, false);
            }
            catch (Exception formatError)
            {}
        }

        // Fifth step: the default locale's date-time formats for every pair of date and time
        // styles. DateFormat.SHORT is 3 and FULL is 0, so counting down runs SHORT, MEDIUM, LONG,
        // FULL, sixteen pairs in all.
        FORMAT_LOOP_0: for (int dateStyle = DateFormat.SHORT; dateStyle >= DateFormat.FULL; dateStyle--)
        {
            FORMAT_LOOP_1: for (int timeStyle = DateFormat.SHORT; timeStyle >= DateFormat.FULL; timeStyle--)
            {
                format = DateFormat.getDateTimeInstance(dateStyle, timeStyle);
                format.setLenient(false);
                // One ParsePosition serves every attempt in these loops, so its index is reset to
                // 0 before each one.
                p.setIndex(0);

                if (outUtc)
                {
                    format.setTimeZone(UTC_ZONE);
                }

                DateTimeValue otherOutput = new DateTimeValue(format.parse(value, p));

                // A partial parse moves on to the next style pair. Setting output to null here
                // also discards any result kept from the second step.
                if (value.length() != p.getIndex())
                {
                    output = null;

                    continue FORMAT_LOOP_1;
                }

                String pattern = ((SimpleDateFormat)format).toPattern();
                cachePattern(valueLength, pattern);
                applyFractionalSeconds(otherOutput, originalValue, pattern);

                return otherOutput;
            }
        }

        FORMAT_LOOP_0: for (int dateStyle = DateFormat.SHORT; dateStyle >= DateFormat.FULL; dateStyle--)
        {
            // Sixth step: date-only styles of the default locale, with the same strict
            // whole-string rule.
            format = DateFormat.getDateInstance(dateStyle);
            format.setLenient(false);
            p.setIndex(0);

            if (outUtc)
            {
                format.setTimeZone(UTC_ZONE);
            }

            DateTimeValue otherOutput = new DateTimeValue(format.parse(value, p));

            if (value.length() != p.getIndex())
            {
                output = null;

                continue FORMAT_LOOP_0;
            }

            String pattern = ((SimpleDateFormat)format).toPattern();
            cachePattern(valueLength, pattern);
            applyFractionalSeconds(otherOutput, originalValue, pattern);

            return otherOutput;
        }

        FORMAT_LOOP_0: for (int timeStyle = DateFormat.SHORT; timeStyle >= DateFormat.FULL; timeStyle--)
        {
            // Seventh step: time-only styles. A match here yields that time on 1970-01-01,
            // SimpleDateFormat's default for missing date fields.
            format = DateFormat.getTimeInstance(timeStyle);
            format.setLenient(false);
            p.setIndex(0);

            if (outUtc)
            {
                format.setTimeZone(UTC_ZONE);
            }

            DateTimeValue otherOutput = new DateTimeValue(format.parse(value, p));

            if (value.length() != p.getIndex())
            {
                output = null;

                continue FORMAT_LOOP_0;
            }

            String pattern = ((SimpleDateFormat)format).toPattern();
            cachePattern(valueLength, pattern);
            applyFractionalSeconds(otherOutput, originalValue, pattern);

            return otherOutput;
        }

        // Every step has failed by this point, so the method throws with the original text in the
        // message.
        if (output == null)
        {
            throw new CryptoException("Error parsing Date value [" + originalValue + "].");
        }
        else
        {
            return output;
        }
    }

    /**
     * Parses the value with the pattern given, in this instance's calendar, as parseWithPattern does.
     */
    public DateTimeValue parseWithPattern2(String value, String pattern)
        throws DatabaseException
    {
        return parseWithPattern2(value, pattern, false, true, Locale.US);
    }

    public DateTimeValue parseWithPattern(String value, String pattern, boolean outUtc, boolean convertPattern)
        throws Exception
    {
        return parseWithPattern2(value, pattern, outUtc, convertPattern, Locale.US);
    }

    public DateTimeValue parseWithPattern2(String value, String pattern, boolean outUtc, boolean convertPattern, Locale locale)
        throws DatabaseException
    {
        // Single-pattern strict parse using this instance's shared patternFormat. Unlike the
        // multi-pattern methods it does not split on semicolons, and it throws on a mismatch
        // instead of falling back.
        int valueLength = value.length();
        String originalValue = value;
        DateTimeValue output = null;

        value = normalizeDateString(value);

        if (convertPattern)
        {
            pattern = DateTimeValue.toJavaPattern(pattern);
        }

        SimpleDateFormat sdf = getPatternFormat(pattern, locale);
        sdf.setLenient(false);

        ParsePosition p = new ParsePosition(0);

        // With outUtc set, text that has no offset is read as GMT. Otherwise the format keeps the
        // default zone that getPatternFormat has just set.
        if (outUtc)
        {
            sdf.setTimeZone(UTC_ZONE);
        }
        else if (sdf.getTimeZone().equals(UTC_ZONE))
        {
            sdf.setTimeZone(TimeZone.getDefault());
        }

        output = new DateTimeValue(sdf.parse(value, p));

        if (value.length() != p.getIndex())
        {
            // The message quotes the normalized text, not the text the caller passed.
            throw new CryptoException("Error parsing Date value [" + value + "].");
        }

        applyFractionalSeconds(output, originalValue, pattern);
        // Caching happens only after a full match, under the raw length taken before
        // normalization.
        cachePattern(valueLength, pattern);

        return output;
    }

    /**
     * Appends the pattern to this length's list unless it is already there. Cached patterns are
     * therefore retried in the order they first succeeded, and a list never holds duplicates.
     */
    private static void cachePattern(int valueLength, String pattern)
    {
        HashMap cachedPatterns = getThreadPatternCache();

        if (cachedPatterns.containsKey(valueLength) == false)
        {
            Vector cachedFormats = new Vector();
            cachedFormats.add(pattern);
            cachedPatterns.put(valueLength, cachedFormats);
        }
        else
        {
            Vector cachedFormats = (Vector)cachedPatterns.get(valueLength);

            if (cachedFormats.contains(pattern) == false)
            {
                cachedFormats.add(pattern);
            }
        }
    }

    /**
     * Cuts the text at the first '(' and drops one space just before it, so GMT+0100 (CET) becomes
     * GMT+0100. Text with no parenthesis comes back unchanged.
     */
    private static String stripParenthetical(String value)
    {
        String output = value;

        // Strip off explanatory description delimited in parentheses
        if (value.indexOf('(') > -1)
        {
            output = value.substring(0, value.indexOf("("));

            if (output.endsWith(" "))
            {
                output = output.substring(0, output.length() - 1);
            }
        }

        return output;
    }

    /**
     * Built once per instance with the locale of the first call. Later locales are ignored because
     * the cached object is returned as it is.
     */
    private SimpleDateFormat getDateFormat(Locale locale)
    {
        if (this.dateFormat == null)
        {
            this.dateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
            this.dateFormat.setLenient(false);
        }

        return this.dateFormat;
    }

    /**
     * Starts from a short date format only to obtain a SimpleDateFormat in the requested locale,
     * then switches its pattern. The locale is fixed when the object is first created. The zone is
     * reset to the default on every call because format and the parsers set GMT on this object
     * without putting the old zone back.
     */
    private SimpleDateFormat getPatternFormat(String pattern, Locale locale)
    {
        if (this.patternFormat == null)
        {
            this.patternFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
            this.patternFormat.setLenient(false);
        }

        // Reset time zone on create and when reused
        this.patternFormat.setTimeZone(TimeZone.getDefault());

        if (patternFormat.toPattern().equals(pattern) == false)
        {
            patternFormat.applyPattern(pattern);
        }

        return patternFormat;
    }

    /**
     * Parses the specified string value using the specified pattern, converting the pattern to a Java pattern.
     */
    public DateTimeValue parseWithZone(String value, String pattern, boolean outUtc)
        throws Exception
    {
        // Goes through the five-argument parseWithPattern2 with conversion on and the US locale,
        // so a semicolon-separated string is applied as one pattern and a mismatch throws.
        return parseWithPattern(value, pattern, outUtc, true);
    }

    /**
     * Parses the specified string value using the specified pattern(s).
     */
    public DateTimeValue parseInZone(String value, String pattern)
        throws DatabaseException
    {
        // Goes through parseWithPattern3 to the multi-pattern path, with pattern conversion on,
        // errorOnFail on and the US locale.
        return parseWithPattern3(value, pattern, false);
    }

    /**
     * Parses the specified string value using the specified pattern(s), converting them to Java patterns.
     */
    public DateTimeValue parseWithPattern3(String value, String pattern, boolean outUtc)
        throws DatabaseException
    {
        return parseWithPattern(value, pattern, outUtc, true, true);
    }

    /**
     * Parses the specified string value using the specified pattern(s) and the en-US locale.
     */
    public DateTimeValue parseWithPattern(String value, String pattern, boolean outUtc, boolean convertPattern, boolean errorOnFail)
        throws DatabaseException
    {
        return parseWithPattern2(value, pattern, outUtc, convertPattern, errorOnFail, Locale.US);
    }

    /**
     * Parses the specified string value using the specified pattern(s).
     */
    public DateTimeValue parseWithPattern2(String value, String pattern, boolean outUtc, boolean convertPattern, boolean errorOnFail,
            Locale locale)
        throws DatabaseException
    {
        // Both utcForUnix and strictUnix are false on this path.
        return parseWithPattern(value, pattern, outUtc, convertPattern, errorOnFail, locale, false, false);
    }

    /**
     * Parses the specified string value using the specified format.
     * @param value The input string
     * @param pattern One or more patterns separated by semicolons. A value of null or empty string will fall back on the internal <c>parse</c> method.
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern to a Java pattern. This has no effect if the value is "UNIX", "UNIXMILIS", "TICKS", or "FILETICKS".
     * @param errorOnFail If true, a failed pattern is recorded as an error so that the standard parsing is used instead
     * @param locale Applies to parsing formats with names such as days of the week
     * @return The parsed instance
     */
    public DateTimeValue parseWithPattern2(String value, String pattern, boolean outUtc, boolean convertPattern, boolean errorOnFail,
            Locale locale, boolean utcForUnix)
        throws DatabaseException
    {
        return parseWithPattern(value, pattern, outUtc, convertPattern, errorOnFail, locale, utcForUnix, false);
    }

    /**
     * Parses the specified string value using the specified format.
     * @param value The input string
     * @param pattern One or more patterns separated by semicolons
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern(s) to Java format patterns
     * @param errorOnFail If true, a failed pattern is recorded as an error so that the standard parsing is used instead
     * @param locale Applies to parsing formats with names such as days of the week
     * @return The parsed instance
     */
    public DateTimeValue parseWithPattern(String value, String pattern, boolean outUtc, boolean convertPattern, boolean errorOnFail,
            Locale locale, boolean utcForUnix, boolean strictUnix)
        throws DatabaseException
    {
        DateTimeValue output = null;

        // A null or empty pattern goes straight to the full parse chain. Otherwise the pattern
        // string is split on semicolons and the pieces are tried by parseWithPatterns.
        if (StringHelper.isNullOrEmpty(pattern) == false)
        {
            String[] patterns = StringHelper.split(pattern, true, ';');

            output = parseWithPatterns(value, patterns, outUtc, convertPattern, errorOnFail, locale, strictUnix);
        }
        else
        {
            output = parse(value, outUtc, locale);
        }

        return output;
    }

    /**
     * Parses the specified string value using any of the specified formats.
     * @param value The input string
     * @param patterns The patterns to use
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern(s) to Java format patterns
     * @param errorOnFail If true, a failed pattern is recorded as an error so that the standard parsing is used instead
     * @param locale Applies to parsing formats with names such as days of the week
     * @return The parsed instance
     */
    public DateTimeValue parseWithPatterns(String value, String[] patterns, boolean outUtc, boolean convertPattern, boolean errorOnFail,
            Locale locale)
        throws DatabaseException
    {
        return parseWithPatterns(value, patterns, outUtc, convertPattern, errorOnFail, locale, false);
    }

    /**
     * Parses the specified string value using any of the specified formats.
     * @param value The input string
     * @param patterns The patterns to use
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern(s) to Java format patterns
     * @param errorOnFail If true, a failed pattern is recorded as an error so that the standard parsing is used instead
     * @param locale Applies to parsing formats with names such as days of the week
     * @param utcForUnix If true, numeric Unix and tick values are returned as UTC values
     * @return The parsed instance
     */
    public DateTimeValue parseWithPatterns(String value, String[] patterns, boolean outUtc, boolean convertPattern, boolean errorOnFail,
            Locale locale, boolean utcForUnix)
        throws DatabaseException
    {
        // Range checks on the numeric tokens are on for this path, because strictUnix is passed as
        // true.
        return parseWithPatterns(value, patterns, outUtc, convertPattern, errorOnFail, locale, utcForUnix, true);
    }

    /**
     * Parses the specified string value using any of the specified formats.
     * @param value The input string
     * @param patterns The patterns to use
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern(s) to Java format patterns
     * @param errorOnFail If true, a failed pattern is recorded as an error so that the standard parsing is used instead
     * @param locale Applies to parsing formats with names such as days of the week
     * @param utcForUnix If true, numeric Unix and tick values are returned as UTC values
     * @param strictUnix If true, numeric values outside the expected range of their kind are ignored
     * @return The parsed instance
     */
    public DateTimeValue parseWithPatterns(String value, String[] patterns, boolean outUtc, boolean convertPattern, boolean errorOnFail,
            Locale locale, boolean utcForUnix, boolean strictUnix)
        throws DatabaseException
    {
        // Handles tokens the same way as the static parseWithPattern, except that text patterns
        // use this instance's patternFormat, there is an extra UNIX_17 token, and strictUnix can
        // switch off the range checks on numbers.
        int valueLength = value.length();
        CryptoException invalidFormat = null;
        String originalValue = value;
        DateTimeValue output = null;

        value = normalizeDateString(value);

        // A null array skips the loop. With no result and no error, the fallback parse chain then
        // decides.
        if (patterns != null)
        {
            STRING_FORMAT: for (int index = 0; index < patterns.length; index++)
            {
                try
                {
                    String pattern = patterns[index];

                    // UNIX_17 exists only in this method. Its number is divided by 10000 and read
                    // as milliseconds, so 15000000000000000 becomes 1500000000000 ms.
                    if (pattern.equals("UNIX") || pattern.equals("UNIXMILIS") || pattern.equals("UNIX_17") || pattern.equals("TICKS") ||
                            pattern.equals("FILETICKS"))
                    {
                        boolean numeric = StringHelper.isNumeric(value, true);

                        if (!numeric && value.length() > 1 && (value.indexOf('-') == 0 || value.indexOf('+') == 0))
                        {
                            numeric = StringHelper.isNumeric(value.substring(1), true);
                        }

                        if (numeric)
                        {
                            double convertedTicks = StringHelper.toDouble(value, 0.5);

                            if (convertedTicks != 0.5)
                            {
                                // With strictUnix false, any numeric value is taken as seconds;
                                // with it true, only values below 10000000000 are.
                                if (pattern.equals("UNIX") && (strictUnix == false || (long)convertedTicks < 10000000000L))
                                {
                                    output = DateTimeValue.fromUnixSeconds((long)convertedTicks, !utcForUnix);

                                    // Account for whether or not the original value had a fraction
                                    boolean scientific = (originalValue.contains("E") || originalValue.contains("e"));

                                    // Here the fraction step sits inside the UNIX branch. For
                                    // 1500000000.1234567 it adds 123 ms and keeps 4567 as the tick
                                    // fraction, except for scientific notation or when utcForUnix
                                    // is set.
                                    if (utcForUnix == false && scientific == false &&
                                            (originalValue.indexOf('.') == originalValue.length() - 8))
                                    {
                                        output.addMilliseconds(StringHelper.toInt(
                                                originalValue.substring(originalValue.length() - 7, originalValue.length() - 4)));
                                        output.setFractionFromTicks((long)StringHelper.toInt(originalValue.substring(originalValue.length() - 4)));
                                    }
                                }
                                else if (pattern.equals("UNIXMILIS") && (strictUnix == false || (long)convertedTicks < 10000000000000L))
                                {
                                    output = DateTimeValue.fromUnixMillis((long)convertedTicks, !utcForUnix);
                                }
                                else if (pattern.equals("UNIX_17") && (strictUnix == false || (long)convertedTicks < 100000000000000000L))
                                {
                                    // The bound 100000000000000000 applies to the value before it
                                    // is divided by 10000.
                                    output = DateTimeValue.fromUnixMillis((long)convertedTicks / 10000, !utcForUnix);
                                }
                                else if (pattern.equals("TICKS") && (strictUnix == false || (long)convertedTicks > 500000000000000000L))
                                {
                                    // TICKS uses the year-1 epoch and FILETICKS the 1601 epoch.
                                    // Without strictUnix their range limits are skipped as well,
                                    // so any number under these tokens produces a value.
                                    output = DateTimeValue.fromTicks((long)convertedTicks, !utcForUnix);
                                }
                                else if (pattern.equals("FILETICKS") &&
                                        (strictUnix == false || ((long)convertedTicks > 50000000000000000L &&
                                                (long)convertedTicks < 200000000000000000L)))
                                {
                                    output = new DateTimeValue((long)convertedTicks, true);
                                }

                                if (output != null)
                                {
                                    return output;
                                }
                            }
                        }
                        else
                        {
                            // Non-numeric text under a numeric token records an error. That error
                            // stays even if a later pattern matches, so the result then comes from
                            // the fallback parse.
                            invalidFormat = new CryptoException("Error parsing Date value [" + value + "].");
                        }
                    }
                    else if (pattern.equals("ODATA"))
                    {
                        if (StringHelper.isNullOrEmpty(value) == false && value.indexOf("Date(") > -1)
                        {
                            return parseJsonDate(value, false);
                        }
                    }
                    else
                    {
                        if (convertPattern)
                        {
                            pattern = DateTimeValue.toJavaPattern(pattern);
                        }

                        // The shared instance format is reconfigured for each pattern. Its locale
                        // is the one from this instance's first getPatternFormat call, not
                        // necessarily the locale passed here.
                        SimpleDateFormat sdf = getPatternFormat(pattern, locale);

                        ParsePosition p = new ParsePosition(0);

                        if (outUtc)
                        {
                            sdf.setTimeZone(UTC_ZONE);
                        }
                        else if (sdf.getTimeZone().equals(UTC_ZONE))
                        {
                            sdf.setTimeZone(TimeZone.getDefault());
                        }

                        output = new DateTimeValue(sdf.parse(value, p));

                        // Leniency is not set here. patternFormat was made strict when it was
                        // created, and applyPattern does not change that setting.
                        if (p.getIndex() != value.length())
                        {
                            output = null;
                            invalidFormat = errorOnFail ? new CryptoException("Error parsing the Date value [" + value + "].") :
                                    null;
                        }
                        else
                        {
                            applyFractionalSeconds(output, originalValue, pattern);
                        }

                        if (output != null)
                        {
                            cachePattern(valueLength, pattern);

                            break STRING_FORMAT;
                        }
                    }
                }
                catch (Exception error)
                {
                    // An exception from any branch records an error, and the next pattern is
                    // tried.
                    invalidFormat = new CryptoException("Error parsing the Date value [" + value + "].");
                }
            }
        }

        // Any outstanding error sends the original text through parse with the same locale. The
        // recorded error object itself is never thrown.
        if (output != null && invalidFormat == null)
        {
            return output;
        }
        else
        {
            // Falling back on standard parsing
            return parse(originalValue, outUtc, locale);
        }
    }

    public static void applyFractionalSeconds(DateTimeValue output, String input, String pattern)
        throws DatabaseException
    {
        // Reads digits after the first dot in the original input. The first three (counted down by
        // precision) are the milliseconds the format has already parsed; up to four more (counted
        // down by fraction) build fractionValue, and the loop stops at the first non-digit.
        // Example: 04.1234567 gives 4567, and 04.12345 gives 45, which the padding below turns
        // into 4500.
        int precision = 3;
        int fraction = 4;
        int fractionValue = 0;

        // Only patterns containing .S, or the exact token UNIX, have fraction digits to read. Any
        // other pattern leaves the output unchanged.
        if (pattern.indexOf(".S") > -1 || pattern.equals("UNIX"))
        {
            // Digits after the first three (the milliseconds) are kept as a four-digit tick fraction
            int index = input.indexOf('.');

            if (input != null && index > -1)
            {
                char character;

                for (index++; index < input.length(); index++)
                {
                    character = input.charAt(index);

                    if (character >= '0' && character <= '9')
                    {
                        if (precision > 0)
                        {
                            precision--;
                        }
                        else if (fraction > 0)
                        {
                            fraction--;
                            fractionValue *= 10;
                            fractionValue += character - '0';
                        }
                        else
                        {
                            // Only the first four digits after the first three milliseconds are applied
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }

        // A result of 0, as from .1230000, leaves the stored fraction as it was. Otherwise missing
        // trailing digits are filled with zeros, so the stored value is always in ticks.
        if (fraction < 4 && fractionValue != 0)
        {
            while (fraction > 0)
            {
                fraction--;
                fractionValue *= 10;
            }

            output.setFractionFromTicks(fractionValue);
        }
    }

    /**
     * @return The current system date time
     */
    public static DateTimeValue now()
    {
        return new DateTimeValue();
    }

    /**
     * @return The current system date time in UTC
     */
    public static DateTimeValue nowUtc()
    {
        // toUtc returns a Timestamp-marked value whose default-zone reading shows the current UTC
        // wall clock.
        return new DateTimeValue().toUtc();
    }

    /**
     * Determines whether the specified year is a leap year.
     * @param year A four-digit year.
     * @return Returns <b>True</b> if "year" is a leap year; otherwise, <b>False</b>.
     */
    public static boolean isLeapYear(int year)
        throws DatabaseException
    {
        // Applies the Gregorian rule: a year divisible by 4 is a leap year, except a century year
        // unless it is divisible by 400. So 2004 and 2000 are leap years and 1900 and 200 are not.
        // Years outside 1 to 9999 throw.
        if (year >= 1 && year <= 9999)
        {
            if (year % 4 != 0)
            {
                return false;
            }

            if (year % 100 == 0)
            {
                return (year % 400 == 0);
            }

            return true;
        }
        else
        {
            throw new CryptoException("The year is out of range. (0 < year < 9999)");
        }
    }

    /**
     * Clears the internal cache that keeps track of what date patterns work for each text length
     */
    static public void clearPatternCache()
    {
        // Only the calling thread's cache is emptied.
        getThreadPatternCache().clear();
    }

    /**
     * Replaces the value of the current instance with the specified date
     */
    public void setDate(Date input)
    {
        // Builds a fresh default-zone calendar at the given instant. fraction, fractionText and
        // fromTimestamp keep their previous values.
        this.calendar = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
        this.calendar.setTime(input);
    }

    /**
     * Adds the specified number of days to the date represented by this instance
     */
    public void addDays(int days)
    {
        // Adding to DAY_OF_YEAR crosses year ends and keeps the wall-clock time across
        // daylight-saving changes, so one added day can be 23 or 25 elapsed hours. A Date-backed
        // value is first converted by ensureCalendar.
        ensureCalendar();
        this.calendar.add(Calendar.DAY_OF_YEAR, days);
    }

    /**
     * Adds the specified number of hours to the date represented by this instance
     */
    public void addHours(int hours)
    {
        ensureCalendar();
        // Hour addition is elapsed time, so across a daylight-saving change the wall clock can
        // move by a different number of hours than were added.
        this.calendar.add(Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * Adds the specified number of milliseconds to the date represented by this instance
     */
    public void addMilliseconds(int milliseconds)
    {
        ensureCalendar();
        this.calendar.add(Calendar.MILLISECOND, milliseconds);
    }

    /**
     * Adds the specified number of milliseconds to the date represented by this instance
     */
    public void addMilliseconds(long milliseconds)
    {
        // Calendar.add takes an int, so positive amounts above Integer.MAX_VALUE are added in
        // steps: 5000000000 is added as 2147483647 twice and then 705032706. Negative amounts skip
        // the loop and go straight to the cast, so they need to fit in an int.
        ensureCalendar();

        while (milliseconds > Integer.MAX_VALUE)
        {
            this.calendar.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
            milliseconds -= Integer.MAX_VALUE;
        }

        this.calendar.add(Calendar.MILLISECOND, (int)milliseconds);
    }

    /**
     * Adds the specified number of minutes to the date represented by this instance
     */
    public void addMinutes(int minutes)
    {
        ensureCalendar();
        this.calendar.add(Calendar.MINUTE, minutes);
    }

    /**
     * Adds the specified number of months to the date represented by this instance
     */
    public void addMonths(int months)
    {
        ensureCalendar();
        // A day that does not exist in the target month is pinned to that month's last day, so 31
        // January plus one month gives the end of February.
        this.calendar.add(Calendar.MONTH, months);
    }

    /**
     * Adds the specified number of seconds to the date represented by this instance
     */
    public void addSeconds(int seconds)
    {
        ensureCalendar();
        this.calendar.add(Calendar.SECOND, seconds);
    }

    /**
     * Adds the specified number of seconds to the date represented by this instance
     */
    public void addSeconds(long seconds)
    {
        // Same stepping as addMilliseconds(long), in seconds, and again negative amounts need to
        // fit in an int.
        ensureCalendar();

        while (seconds > Integer.MAX_VALUE)
        {
            this.calendar.add(Calendar.SECOND, Integer.MAX_VALUE);
            seconds -= Integer.MAX_VALUE;
        }

        this.calendar.add(Calendar.SECOND, (int)seconds);
    }

    /**
     * Adds the specified number of ticks (100 nanosecond intervals) to the date represented by this instance
     */
    public void addTicks(long ticks)
    {
        ensureCalendar();
        // Ticks are cut to whole milliseconds before they are added. 25000 ticks add 2 ms, the
        // remaining 5000 ticks are dropped, and fraction is not changed.
        long milliseconds = ticks / 10000;

        while (milliseconds > Integer.MAX_VALUE)
        {
            this.calendar.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
            milliseconds -= Integer.MAX_VALUE;
        }

        this.calendar.add(Calendar.MILLISECOND, (int)milliseconds);
    }

    /**
     * Sets the milliseconds part of the current instance to the specified "milliseconds"
     */
    protected void setMilliseconds(int milliseconds)
    {
        ensureCalendar();
        // Overwrites only the millisecond field. Values outside 0 to 999 roll into the seconds
        // because the calendar is lenient.
        this.calendar.set(Calendar.MILLISECOND, milliseconds);
    }

    /**
     * Stores the sub-millisecond fraction of the current instance, taken from the last four digits of "value",
     * both as a number and as text.
     */
    public void setFractionFromTicks(long value)
    {
        // Only the last four decimal digits are kept: 12345 stores 2345. A negative value gives a
        // negative remainder under Java's % operator.
        this.fraction = (int)(value % 10000);
        this.fractionText = fraction + EMPTY_STRING;
    }

    /*
     * Sets the string value of the fraction portion of the current instance to the value of "textValue",
     * and its numeric value to the parsed text
     */
    public void setFractionText(String textValue)
        throws DatabaseException
    {
        // The text is stored as given, while fraction comes from StringHelper.toInt of the same
        // text. format writes the text and getTicks uses the number.
        this.fractionText = textValue;
        this.fraction = StringHelper.toInt(textValue);
    }

    /**
     * Adds the specified number of years to the date represented by this instance
     */
    public void addYears(int years)
    {
        ensureCalendar();
        // 29 February plus one year gives 28 February, because Calendar.add pins the day to the
        // target month's length.
        this.calendar.add(Calendar.YEAR, years);
    }

    /**
     * Compares the current instance with the specified comparable instance
     */
    public int compareTo(DateTimeValue arrayValue)
    {
        // Both sides are switched to calendar form, which also converts the argument in place.
        // Only the instants are compared, so values in different zones at the same instant give 0.
        ensureCalendar();
        arrayValue.ensureCalendar();

        return this.calendar.compareTo(arrayValue.calendar);
    }

    /**
     * Compares the current instance with the specified comparable instance
     */
    public boolean isEqualTo(DateTimeValue other)
    {
        // Calendar.equals also compares the time zone and calendar settings such as the minimal
        // days in the first week. Two values at the same instant but in different zones are
        // therefore unequal here, while compareTo returns 0 for them.
        ensureCalendar();
        other.ensureCalendar();

        return this.calendar.equals(other.calendar);
    }

    @Override
    public boolean equals(Object other)
    {
        // Anything that is not a DateTimeValue, null included, compares unequal.
        if (other instanceof DateTimeValue)
        {
            return this.isEqualTo((DateTimeValue)other);
        }
        else
        {
            return false;
        }
    }

    public long difference(DateTimeValue other, int interval)
        throws CryptoException
    {
        return differenceIn(other, interval);
    }

    /**
     * Returns the difference between the current instance and the specified instance in the given interval unit
     */
    public long differenceIn(DateTimeValue other, int interval)
        throws CryptoException
    {
        ensureCalendar();
        other.ensureCalendar();

        // Elapsed epoch milliseconds, this minus other. The fixed-length units below divide with
        // truncation toward zero, so 90000000 ms is 1 day and -90000000 ms is -1 day. The fraction
        // fields are not part of the difference.
        long ticks = this.calendar.getTimeInMillis() - other.calendar.getTimeInMillis();

        switch (interval)
        {
            case INTERVAL_DAY:
                return ticks / 24 / 3600 / 1000;

            case INTERVAL_HOUR:
                return ticks / 3600 / 1000;

            case INTERVAL_MINUTE:
                return ticks / 60 / 1000;

            case INTERVAL_SECOND:
                return ticks / 1000;

            case INTERVAL_MILLISECOND:
                return ticks;

            // Weeks start from the same millisecond difference, corrected by one hour when exactly
            // one side is in the default zone's daylight saving. Example: 12:00 on a summer day
            // minus 12:00 seven days earlier in winter is 7 days less 1 hour elapsed; the hour
            // added back makes it exactly one week.
            case INTERVAL_WEEK:
            {
                boolean dst1 = java.util.TimeZone.getDefault().inDaylightTime(getJavaDate());
                boolean dst2 = java.util.TimeZone.getDefault().inDaylightTime(other.getJavaDate());

                // Account for DST change
                if (dst1 && !dst2)
                {
                    ticks += 1000 * 3600;
                }
                else if (!dst1 && dst2)
                {
                    ticks -= 1000 * 3600;
                }

                // Account for instances that fall along different weekdays
                if (ticks > 0 && getDayOfWeek() < other.getDayOfWeek())
                {
                    // This counts week boundaries crossed, with weeks starting on Sunday. Example:
                    // from a Saturday (6) to the Monday (1) nine days later, ticks are positive
                    // and 1 is below 6, so the result is 9 / 7 + 1 = 2. From a Monday to the
                    // Saturday five days later, the result stays 5 / 7 = 0.
                    return ticks / 24 / 3600 / 1000 / 7 + 1;
                }
                else if (ticks < 0 && getDayOfWeek() > other.getDayOfWeek())
                {
                    return ticks / 24 / 3600 / 1000 / 7 - 1;
                }
                else
                {
                    return ticks / 24 / 3600 / 1000 / 7;
                }
            }

            case INTERVAL_MONTH:
                // Months and quarters compare calendar fields only and ignore the day and time.
                // The last day of one month to the first day of the next counts as 1 month, while
                // 30 days inside a single month count as 0.
                return this.getMonth() - other.getMonth() + (this.getYear() - other.getYear()) * 12;

            case INTERVAL_QUARTER:
                // Example: month 11 minus month 2 of the same year is quarter 4 minus quarter 1,
                // which is 3.
                return this.getQuarter() - other.getQuarter() + (this.getYear() - other.getYear()) * 4;

            case INTERVAL_YEAR:
                return this.getYear() - other.getYear();

            default:
                // Any interval code other than the nine INTERVAL_ constants throws.
                throw new CryptoException("An unsupported interval type was specified.");
        }
    }

    /**
     * Converts the value of either the calendar or date instance to its equivalent string representation using the specified format.
     */
    public String format(String pattern)
    {
        return format(pattern, false);
    }

    public String format(String pattern, boolean outUtc, Locale locale)
    {
        return format(pattern, outUtc, true, locale);
    }

    /**
     * Converts the value of either the calendar or Date instance to its equivalent string representation using the specified format.
     * @param pattern A string containing the format that should be used to represent the value
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern to a Java pattern. This has no effect when the pattern value matches one of the built in patterns.
     * @param locale The locale to use when displaying day and month names
     */
    public String format(String pattern, boolean outUtc, boolean convertPattern, Locale locale)
    {
        return format(pattern, outUtc, convertPattern, locale, null);
    }

    /**
     * Converts the value of either the calendar or Date instance to its equivalent string representation using the specified format.
     * @param pattern A string containing the format that should be used to represent the value
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     * @param convertPattern If true, will convert the specified pattern to a Java pattern. This has no effect when the pattern value matches one of the built in patterns.
     * @param locale The locale to use when displaying day and month names
     * @param timeZoneName The name of the timezone in which to display the values
     */
    public String format(String pattern, boolean outUtc, boolean convertPattern, Locale locale, String timeZoneName)
    {
        // An empty pattern falls back to DEFAULT_PATTERN, whose zzz ending also triggers the colon
        // insertion at the end of this method.
        if (StringHelper.isNullOrEmpty(pattern))
        {
            pattern = DEFAULT_PATTERN;
        }

        boolean outUtcNew = false;
        // initFormats has to run first, because the one-letter patterns below index into
        // cachedFormats.
        initFormats();
        DateFormat format = null;
        DateTimeValue value = null;
        // Converts this instance to calendar form before any branch reads it. The zone checks
        // further down compare this.calendar's zone, which needs the calendar to exist.
        this.ensureCalendar();

        // These standard patterns are checked before any conversion. d or short gives the short
        // date and D or full the full date; f is full date with short time; F and U are full date
        // with medium time; g and G are short date with short or medium time; t and T are short or
        // medium time. All come from cachedFormats in its captured default locale.
        if (pattern.equals("d") || pattern.equalsIgnoreCase("short"))
        {
            format = cachedFormats[FORMAT_DATE_SHORT];
        }
        else if (pattern.equals("D") || pattern.equalsIgnoreCase("full"))
        {
            format = cachedFormats[FORMAT_DATE_FULL];
        }
        else if (pattern.equals("f"))
        {
            format = cachedFormats[FORMAT_DATETIME_FULL_SHORT];
        }
        else if (pattern.equals("F"))
        {
            format = cachedFormats[FORMAT_DATETIME_FULL_MEDIUM];
        }
        else if (pattern.equals("g"))
        {
            format = cachedFormats[FORMAT_DATETIME_SHORT_SHORT];
        }
        else if (pattern.equals("G"))
        {
            format = cachedFormats[FORMAT_DATETIME_SHORT_MEDIUM];
        }
        else if (pattern.equalsIgnoreCase("r"))
        {
            // r in either case uses a fixed English layout and forces outUtc, so the z field
            // prints GMT.
            format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
                    new DateFormatSymbols(Locale.ENGLISH));
            outUtc = true;
        }
        else if (pattern.equals("s"))
        {
            // s and u use this instance's shared patternFormat. u also forces outUtc and writes
            // the Z as a quoted literal.
            format = getPatternFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
        }
        else if (pattern.equals("t"))
        {
            format = cachedFormats[FORMAT_TIME_SHORT];
        }
        else if (pattern.equals("T"))
        {
            format = cachedFormats[FORMAT_TIME_MEDIUM];
        }
        else if (pattern.equals("u"))
        {
            format = getPatternFormat("yyyy-MM-dd HH:mm:ss'Z'", locale);
            outUtc = true;
        }
        else if (pattern.equals("U"))
        {
            format = cachedFormats[FORMAT_DATETIME_FULL_MEDIUM];
            outUtc = true;
        }
        else if (pattern.toUpperCase().equals("UNIX"))
        {
            // UNIX and UNIXMILIS, in any letter case, return numbers rather than formatted text:
            // whole seconds truncated toward zero, or milliseconds, since 1970 UTC.
            return this.getUnixSeconds() + EMPTY_STRING;
        }
        else if (pattern.toUpperCase().equals("UNIXMILIS"))
        {
            return this.getUnixMillis() + EMPTY_STRING;
        }
        else if (pattern.toLowerCase().equals("file"))
        {
            // file returns 1601-based ticks that include the stored fraction. Epoch millisecond 0
            // with fraction 5 gives 116444736000000005.
            return StringHelper.longToString(fileTimeToTicks(this.calendar.getTimeInMillis(), fraction));
        }
        else
        {
            if (convertPattern)
            {
                // Any other text is a custom pattern. With convertPattern it goes through
                // toJavaPattern, where letters such as t, f, g and z outside quotes are rewritten,
                // so literal words in a pattern have to be quoted.
                String original = pattern;
                pattern = DateTimeValue.toJavaPattern(pattern);

                // A trailing Z is written as a literal and the value is shown in UTC
                if (original.endsWith("Z"))
                {
                    // The Java pattern is cut at its first Z, which for a trailing Z is the start
                    // of the ZZZ that conversion produced, and a quoted literal Z is appended. A
                    // value already marked fromTimestamp is printed as it is; any other value is
                    // shifted now by toUtc and printed through value.
                    pattern = pattern.substring(0, pattern.indexOf('Z')) + "'Z'";
                    outUtcNew = fromTimestamp;

                    if (!outUtcNew)
                    {
                        value = toUtc();
                        outUtcNew = true;
                    }
                }
            }

            if (pattern.contains(".S"))
            {
                // Write the milliseconds and the stored fraction digits into the pattern as literal digits
                String fractionPadded = "0000" + fractionText;
                // Example: 16 ms with fractionText 4567 gives 0164567. A pattern containing .SSS
                // then gets .016 written in, and one containing .SSSSSSS gets .0164567. Digits are
                // not pattern letters, so SimpleDateFormat copies them through as text.
                String fraction = String.format("%03d", getMillisecond()) + fractionPadded.substring(fractionPadded.length() - 4);
                String temp = ".SSSSSSS";

                // Looks for the longest run of S after a dot, from seven letters down to one. When
                // there is none, temp shrinks to a lone dot and nothing is replaced.
                while (temp.length() > 1 && !pattern.contains(temp))
                {
                    temp = temp.substring(0, temp.length() - 1);
                }

                if (temp.length() > 1)
                {
                    pattern = pattern.replace(temp, "." + fraction.substring(0, temp.length() - 1));
                }
            }

            if (locale != null)
            {
                // With a locale, a new SimpleDateFormat is built for this call. Without one, the
                // instance's shared patternFormat is reused.
                format = new SimpleDateFormat(pattern, locale);
            }
            else
            {
                format = getPatternFormat(pattern, Locale.US);
            }
        }

        // originalTimeZone is set only on the named-zone path, which is the only path that puts
        // the format's previous zone back after formatting.
        TimeZone originalTimeZone = null;

        if (outUtcNew && pattern.equals("u"))
        {
            value = toLocal();
        }
        else if (StringHelper.isNullOrEmpty(timeZoneName) == false)
        {
            try
            {
                originalTimeZone = format.getTimeZone();
                // resolveTimeZone throws for names it cannot map. That exception is swallowed
                // below, and the format keeps the zone it had.
                format.setTimeZone(resolveTimeZone(timeZoneName));
            }
            catch (Exception invalidTimeZoneName)
            {
                // An unknown zone name leaves the format's time zone unchanged
            }
        }
        else if (!outUtcNew && outUtc)
        {
            // outUtc prints in GMT unless the trailing-Z branch has already shifted the value
            // through toUtc. Setting GMT on top of that shift would move the printed time a second
            // time.
            format.setTimeZone(UTC_ZONE);
        }
        else if (this.calendar.getTimeZone().equals(UTC_ZONE))
        {
            // A calendar that is already in GMT, as made by the ticks constructor without local,
            // is printed in GMT, so the output shows the same fields as the calendar's getters.
            format.setTimeZone(UTC_ZONE);
        }

        String output;

        // value, when set by the trailing-Z branch, is printed instead of this instance. It may
        // still be Date-backed, hence the check on dateValue.
        if (value != null)
        {
            if (value.dateValue != null)
            {
                output = format.format(value.dateValue);
            }
            else
            {
                output = format.format(value.calendar.getTime());
            }
        }
        else if (this.dateValue != null)
        {
            output = format.format(this.dateValue);
        }
        else
        {
            output = format.format(this.calendar.getTime());
        }

        if (originalTimeZone != null)
        {
            format.setTimeZone(originalTimeZone);
        }

        // Inserts a colon before the final two characters, turning an offset such as +0700 at the
        // end of the output into +07:00.
        if (pattern.endsWith("zzz") || pattern.endsWith("ZZZ"))
        {
            output = output.substring(0, output.length() - 2) + ":" + output.substring(output.length() - 2);
        }

        return output;
    }

    /**
     * @param outUtc Specifies whether the value should be interpreted as UTC or not
     */
    public String format(String pattern, boolean outUtc)
    {
        return format(pattern, outUtc, Locale.US);
    }

    /*
     * Converts the value of either the calendar or Date instance to its equivalent string representation using the default pattern
     */
    @Override
    public String toString()
    {
        return format(DEFAULT_PATTERN);
    }

    /*
     * Returns an DateTimeValue instance whose value is the Coordinated Universal Time (UTC) equivalent of the current instance
     */
    public DateTimeValue toUtc()
    {
        return toUtc((Object)null);
    }

    /*
     * Returns an DateTimeValue instance whose value is the UTC equivalent of the current instance, read either in UTC
     * (when "timeZone" is null) or in the specified time zone
     */
    public DateTimeValue toUtc(Object timeZone)
    {
        // A value already marked fromTimestamp comes back as it is, so applying toUtc twice does
        // not shift the instant twice.
        if (fromTimestamp)
        {
            return this;
        }

        this.ensureCalendar();

        Date date = null;
        Calendar copy = Calendar.getInstance();

        if (timeZone == null)
        {
            // With a null zone, the instant is read as GMT fields, and the deprecated Timestamp
            // constructor interprets those fields in the default zone. Example: 12:00 UTC with a
            // default zone at +2 hours reads as 12:00, and the Timestamp becomes 10:00 UTC, which
            // the default zone displays as 12:00. Years are given from 1900 and milliseconds as
            // nanoseconds.
            copy.setTimeZone(UTC_ZONE);
            copy.setTimeInMillis(calendar.getTimeInMillis());
            date = new Timestamp(copy.get(Calendar.YEAR) - 1900, copy.get(Calendar.MONTH), copy.get(Calendar.DAY_OF_MONTH),
                    copy.get(Calendar.HOUR_OF_DAY), copy.get(Calendar.MINUTE), copy.get(Calendar.SECOND),
                    copy.get(Calendar.MILLISECOND) * 1000000);
        }
        else
        {
            // With a zone, the argument is cast to TimeZone and the instant moves back by that
            // zone's total offset at the instant. With a zone at +9 hours, 21:00 UTC becomes 12:00
            // UTC.
            copy.setTimeZone((TimeZone)timeZone);
            copy.setTime(this.calendar.getTime());
            copy.add(Calendar.MILLISECOND, -(copy.get(Calendar.ZONE_OFFSET) + copy.get(Calendar.DST_OFFSET)));
            date = copy.getTime();
        }

        // Marked fromTimestamp, so a later toUtc or toZone returns it unchanged and getTicks adds
        // the zone offset back.
        DateTimeValue output = new DateTimeValue(date, true);

        // The fraction travels as text, because the calendar never held it. A failure in
        // setFractionText leaves the copy without a fraction.
        if (this.fractionText.length() > 0)
        {
            try
            {
                output.setFractionText(this.fractionText);
            }
            catch (Exception error)
            {}
        }

        return output;
    }

    /*
     * Parses the specified string value and converts it to UTC as read in the specified time zone
     */
    public static DateTimeValue parseWithZoneName(String input, String timeZoneName)
        throws DatabaseException
    {
        // Parses with the default locale and applies toUtc with the resolved zone. A freshly
        // parsed value is Date-backed and not marked fromTimestamp, so the shift takes place.
        return threadDefault().parse(input, false, true).toUtc(resolveTimeZone(timeZoneName));
    }

    public DateTimeValue toLocal()
    {
        // Only values marked fromTimestamp are rebuilt; any other value is returned unchanged.
        if (fromTimestamp == false)
        {
            return this;
        }

        this.ensureCalendar();

        Calendar copy = Calendar.getInstance();
        copy.setTimeZone(TimeZone.getDefault());

        Timestamp timestamp = new Timestamp(copy.get(Calendar.YEAR) - 1900, copy.get(Calendar.MONTH), copy.get(Calendar.DAY_OF_MONTH),
                copy.get(Calendar.HOUR_OF_DAY), copy.get(Calendar.MINUTE), copy.get(Calendar.SECOND),
                copy.get(Calendar.MILLISECOND) * 1000000);

        // The rebuilt value is marked as not coming from a Timestamp, and it carries the fraction
        // text across.
        DateTimeValue output = new DateTimeValue(timestamp, false);

        if (this.fractionText.length() > 0)
        {
            try
            {
                output.setFractionText(this.fractionText);
            }
            catch (Exception error)
            {}
        }

        return output;
    }

    public DateTimeValue addTimeOffset(int hours, int minutes, int seconds)
    {
        this.ensureCalendar();
        Calendar copy = Calendar.getInstance();
        copy.setTime(this.calendar.getTime());
        // Adds the default zone's offset at the instant and subtracts the given offset. With the
        // default zone at +1 hour and arguments 2, 0, 0, the instant moves by 3600000 - 7200000 =
        // -3600000 ms. The result is Date-backed and not marked fromTimestamp.
        copy.add(Calendar.MILLISECOND, copy.get(Calendar.ZONE_OFFSET) + copy.get(Calendar.DST_OFFSET) -
                (3600 * 1000 * hours + 60 * 1000 * minutes + 1000 * seconds));

        DateTimeValue output = new DateTimeValue(copy.getTime());

        if (fractionText.length() > 0)
        {
            try
            {
                output.setFractionText(fractionText);
            }
            catch (Exception error)
            {}
        }

        return output;
    }

    /*
     * Returns an DateTimeValue instance shifted by the difference between the offset of the specified time zone
     * and the offset of the time zone of the current instance
     */
    public DateTimeValue toZone(TimeZone timeZone)
    {
        // Values marked fromTimestamp are returned unchanged.
        if (fromTimestamp)
        {
            return this;
        }

        this.ensureCalendar();
        Calendar copy = Calendar.getInstance();
        copy.setTime(this.calendar.getTime());
        copy.setTimeZone(timeZone);

        // The target zone's offsets at the instant are read first. The same copy is then switched
        // back to this calendar's zone, and the difference between the two totals is added.
        // Example: own zone +1 hour and target +9 hours move the instant 8 hours forward.
        int zoneOffset = copy.get(Calendar.ZONE_OFFSET);
        int dstOffset = copy.get(Calendar.DST_OFFSET);
        copy.setTimeZone(this.calendar.getTimeZone());
        copy.add(Calendar.MILLISECOND, zoneOffset - copy.get(Calendar.ZONE_OFFSET) + (dstOffset - copy.get(Calendar.DST_OFFSET)));

        Date date = copy.getTime();

        DateTimeValue output = new DateTimeValue(date);

        if (this.fractionText.length() > 0)
        {
            try
            {
                output.setFractionText(this.fractionText);
            }
            catch (Exception error)
            {}
        }

        return output;
    }

    /**
     * Returns the long date of the date and time specified in the current instance
     */
    public String getLongDate()
    {
        // These wrappers use format's one-letter patterns, so their output follows the default
        // locale captured in cachedFormats when it was built.
        return this.format("D");
    }

    public String getShortDate()
    {
        return this.format("d");
    }

    public String getLongTime()
    {
        return this.format("T");
    }

    public String getShortTime()
    {
        return this.format("t");
    }

    public String getRfc1123()
    {
        return this.format("r");
    }

    /**
     * Specifies the tick amount (since 1/1/0001) that represents the date and time of this instance
     */
    public long getTicks()
    {
        this.ensureCalendar();

        // Values that came from a Timestamp include the calendar's zone offset
        int timeZoneOffset = 0;

        if (this.fromTimestamp)
        {
            timeZoneOffset = (this.calendar.get(Calendar.ZONE_OFFSET) + this.calendar.get(Calendar.DST_OFFSET));
        }

        // Example: epoch millisecond 0 with fraction 0 gives 621355968000000000, and with fraction
        // 2345 gives 621355968000002345. The ticks constructor reverses this, so a value that is
        // not Timestamp-marked survives the round trip exactly.
        return unixMillisToTicks(this.calendar.getTimeInMillis() + timeZoneOffset, this.fraction);
    }

    /**
     * Specifies the year of the date represented by this instance
     */
    public int getYear()
    {
        this.ensureCalendar();

        return this.calendar.get(Calendar.YEAR);
    }

    /**
     * Specifies the ISO week-numbering year of the date represented by this instance
     */
    public int getIsoYear()
    {
        // The ISO year is the year of the Thursday in the same Monday-to-Sunday week. A Friday
        // that opens a year moves back one day into the previous year, so the previous year is
        // returned. The work is done on a copy made from ticks, so this instance is not changed.
        DateTimeValue copy = new DateTimeValue(this.getTicks());
        copy.addDays(4 - copy.getIsoDayOfWeek());
        return copy.getYear();
    }

    /**
     * Specifies the quarter of the year for the specified date.
     */
    public int getQuarter()
    {
        // Months 1 to 3 give 1, 4 to 6 give 2, 7 to 9 give 3, and 10 to 12 give 4.
        int month = this.getMonth();

        if (month >= 10)
        {
            return 4;
        }
        else if (month >= 7)
        {
            return 3;
        }
        else if (month >= 4)
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    /**
     * Specifies the month of the date represented by this instance
     */
    public int getMonth()
    {
        this.ensureCalendar();

        // Calendar months are zero-based, so 1 is added and January returns 1.
        return this.calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Specifies the day part of the date represented by this instance
     */
    public int getDay()
    {
        this.ensureCalendar();

        return this.calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Specifies the day of week of the date represented by this instance; Sunday is 0, Monday is 1, etc.
     */
    public int getDayOfWeek()
    {
        this.ensureCalendar();

        // Calendar.SUNDAY is 1, so subtracting 1 gives Sunday 0 through Saturday 6.
        return this.calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * ISO day of week has Monday == 1 and Sunday == 7
     * @return ISO day of week
     */
    public int getIsoDayOfWeek()
    {
        int value = getDayOfWeek();
        value = (value == 0) ? 7 : value;

        return value;
    }

    /**
     * Specifies which occurrence of its weekday within the month the date represented by this instance is
     */
    public int getWeekOfMonth()
    {
        this.ensureCalendar();

        // DAY_OF_WEEK_IN_MONTH counts blocks of seven days from the 1st: days 1 to 7 give 1 and
        // days 8 to 14 give 2, whatever weekday the month starts on.
        return this.calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
    }

    /**
     * Specifies the week of year of the date represented by this instance
     */
    public int getWeekOfYear()
    {
        this.ensureCalendar();

        // Follows Calendar's week rules, including the seven-day minimum set by initCalendar. The
        // first day of the week comes from the calendar's locale, so the result can differ between
        // locales.
        return this.calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Specifies the ISO week of year of the date represented by this instance
     */
    public int getIsoWeekOfYear()
    {
        // The first week is the one with the year's first Thursday in it
        // The adjustments on (10 + ...) / 7 are to account for going negative at the first week of a year
        int adjustedWeek = (this.getDayOfYear() - this.getIsoDayOfWeek() + 10) / 7;

        // If the adjustedWeek = 0, then it's the last week of the previous year
        if (adjustedWeek == 0)
        {
            // Example: a Friday on day 1 of its year gives (1 - 5 + 10) / 7 = 0, so the week
            // number is taken from the last day of the previous year.
            return new DateTimeValue(this.getYear() - 1, 12, 31, 0, 0, 0).getIsoWeekOfYear();
        }
        else if (adjustedWeek == 53 && this.getIsoYear() != this.getYear())
        {
            // This is the first week of the next year
            return 1;
        }
        else
        {
            // Example for the 53 branch above: a Monday on day 365 gives (365 - 1 + 10) / 7 = 53,
            // but the Thursday of its week lies in the next year, so week 1 is returned instead.
            return adjustedWeek;
        }
    }

    /**
     * Specifies the day of year of the date represented by this instance
     */
    public int getDayOfYear()
    {
        this.ensureCalendar();

        return this.calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Specifies the last day of month of the date represented by this instance
     */
    public int getLastDayOfMonth()
    {
        this.ensureCalendar();

        // getActualMaximum accounts for month length and leap years, giving 29 for February in a
        // leap year.
        return this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Specifies the 0-23 value of hour of the date represented by this instance
     */
    public int getHour()
    {
        this.ensureCalendar();

        // HOUR_OF_DAY is the 24-hour field, as opposed to Calendar.HOUR.
        return this.calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Specifies the minute value of the date represented by this instance
     */
    public int getMinute()
    {
        this.ensureCalendar();

        return this.calendar.get(Calendar.MINUTE);
    }

    /**
     * Specifies the second value of the date represented by this instance
     */
    public int getSecond()
    {
        this.ensureCalendar();

        return this.calendar.get(Calendar.SECOND);
    }

    /**
     * Specifies the millisecond value of the date represented by this instance
     */
    public int getMillisecond()
    {
        this.ensureCalendar();

        return this.calendar.get(Calendar.MILLISECOND);
    }

    /**
     * This provides access to the underlying Date instance
     */
    public Date getJavaDate()
    {
        // Returns the stored Date object itself when there is one, so a caller that changes it
        // changes this value. Otherwise Calendar.getTime returns a new Date.
        if (dateValue != null)
        {
            return dateValue;
        }
        else
        {
            return this.calendar.getTime();
        }
    }

    public Date toDate()
    {
        return getJavaDate();
    }

    public DateTimeValue toUniversal()
    {
        return toUtc();
    }

    public int getHours()
    {
        return getHour();
    }

    public int getMinutes()
    {
        return getMinute();
    }

    public int getSeconds()
    {
        return getSecond();
    }

    /**
     * Returns the zone offset of the calendar in seconds
     */
    public int getZoneOffsetSeconds()
    {
        this.ensureCalendar();

        // ZONE_OFFSET leaves out daylight saving, so a zone at +1 hour gives 3600 whether or not
        // summer time applies.
        return this.calendar.get(Calendar.ZONE_OFFSET) / 1000;
    }

    /**
     * Sets the week offset value of the current instance
     */
    public void setWeekOffset(int value)
    {
        this.weekOffset = value;
    }

    public int getWeekOffset()
    {
        return this.weekOffset;
    }

    /*
     * Trims the value, pads or cuts the fraction of seconds to three digits and brings a trailing
     * zone offset into the +hhmm form
     */

    private static String normalizeDateString(String input)
    {
        // Null or empty input comes back untouched, and the calling parsers decide how to fail on
        // it.
        if (StringHelper.isNullOrEmpty(input))
        {
            return input;
        }

        String normalized = input.trim();

        // Text of ten characters or fewer after trimming, such as 2012-05-25, is only trimmed,
        // because both rewriting steps need a longer string.
        if (normalized.length() > 10)
        {
            // Skip values that are decimal numbers
            boolean containsDecimalUnixTime = StringHelper.isNumeric(normalized, true) && !StringHelper.isNumeric(normalized,
                    false);

            if (containsDecimalUnixTime == false)
            {
                // index is the position just after the last dot, or 0 when there is no dot, which
                // fails the index > 3 test below.
                int index = normalized.lastIndexOf('.') + 1;

                // The dot has to follow a seconds field, meaning a colon three or four characters
                // before index. For 13:39:04.0165 the colon sits four characters before it, and
                // for 13:39:4.5 three characters before.
                if (index > 3 && (normalized.charAt(index - 4) == ':' || normalized.charAt(index - 3) == ':'))
                {
                    // Only three fraction digits are kept; shorter fractions are padded with zeros
                    StringBuilder sb = new StringBuilder();
                    int start = index;
                    int characterCount = 0;
                    int padded = 0;

                    while (index < normalized.length() && normalized.charAt(index) >= '0' && normalized.charAt(index) <= '9')
                    {
                        if (sb.length() < 3)
                        {
                            sb.append(normalized.charAt(index));
                        }

                        index++;
                        characterCount++;
                    }

                    while (sb.length() < 3)
                    {
                        sb.append('0');
                        padded++;
                    }

                    // Adjust the milliseconds to be exactly three characters in length
                    if (characterCount > sb.length() || padded > 0)
                    {
                        // Example: 04.0165 becomes 04.016 and 04.5 becomes 04.500. Whatever
                        // follows the digits, such as an offset, is kept after them.
                        normalized = normalized.substring(0, start) + sb.toString() +
                                (characterCount + start < normalized.length() ?
                                        normalized.substring(start + characterCount) : "");
                    }
                }
            }
        }

        if (normalized.length() > 10)
        {
            // Only the last six characters are examined, and the positions of a sign or colon
            // inside them decide which offset shape is rewritten.
            String lastThree = normalized.substring(normalized.length() - 6);
            int plusIndex = lastThree.lastIndexOf('+');
            int minusIndex = lastThree.lastIndexOf('-');
            int colonIndex = lastThree.lastIndexOf(':');

            if (plusIndex == 4 || minusIndex == 4)
            {
                // Expand a one-digit hour offset such as +1 to +0100
                normalized = normalized.substring(0, normalized.length() - 6) + lastThree.substring(0, 5) + "0" +
                        lastThree.substring(5) + "00";
            }
            else if (plusIndex == 3 || minusIndex == 3)
            {
                // Expand a two-digit hour offset such as +01 to +0100
                normalized = normalized.substring(0, normalized.length() - 6) + lastThree + "00";
            }
            else if ((plusIndex == 1 || minusIndex == 1) && colonIndex == 3)
            {
                // Expand +1:00 to +0100
                normalized = normalized.substring(0, normalized.length() - 6) + lastThree.substring(0, 2) + "0" +
                        lastThree.substring(2, 3) + lastThree.substring(4);
            }
            else if ((plusIndex == 0 || minusIndex == 0) && colonIndex == 3)
            {
                // Remove the colon from +01:00, but don't alter GMT+01:00
                if ("GMT".equals(normalized.substring(normalized.length() - 9, normalized.length() - 6)) == false)
                {
                    normalized = normalized.substring(0, normalized.length() - 6) + lastThree.substring(0, 3) + lastThree.substring(4);
                }
            }
            else
            {
                // Replace a trailing Z with +0000
                if (lastThree.charAt(lastThree.length() - 1) == 'Z')
                {
                    // Example: 2012-06-09T10:42:45Z ends in 42:45Z and becomes
                    // 2012-06-09T10:42:45+0000. The same happens with a space before the Z, as in
                    // 02:03:05 Z.
                    normalized = normalized.substring(0, normalized.length() - 6) + lastThree.substring(0, 5) +
                            "+0000";
                }
            }
        }

        return normalized;
    }

    public static DateTimeValue fromUnixSeconds(long ticks, boolean outUtc)
    {
        // Multiplies by 1000 and defers to fromUnixMillis. Any fraction of a second has already
        // been dropped by the caller's cast to long.
        return fromUnixMillis(ticks * 1000, outUtc);
    }

    public static DateTimeValue fromUnixMillis(long ticks, boolean outUtc)
    {
        // setTimeInMillis replaces the constructor's date parts. Setting GMT first does not change
        // the instant, only how the fields read.
        DateTimeValue value = new DateTimeValue(1970, 1, 1, 0, 0, 0, 0);
        value.calendar.setTimeZone(UTC_ZONE);
        value.calendar.setTimeInMillis(ticks);

        // outUtc true keeps the instant and switches the calendar to the default zone. false
        // returns toUtc's shifted, Timestamp-marked form. Example: 0 gives 1970-01-01 00:00 UTC,
        // read either as default-zone fields or as a shifted value whose default-zone reading is
        // 00:00.
        if (outUtc)
        {
            value.calendar.setTimeZone(TimeZone.getDefault());
        }
        else
        {
            value = value.toUtc();
        }

        return value;
    }

    public static DateTimeValue fromTicks(long ticks, boolean outUtc)
    {
        // Counts ticks from year 1, then makes the same zone choice as fromUnixMillis.
        DateTimeValue value = new DateTimeValue(ticks, false);
        value.calendar.setTimeZone(UTC_ZONE);

        if (outUtc)
        {
            value.calendar.setTimeZone(TimeZone.getDefault());
        }
        else
        {
            value = value.toUtc();
        }

        return value;
    }

    public long toUnixSeconds()
    {
        return getUnixSeconds();
    }

    public long getUnixSeconds()
    {
        // Integer division truncates toward zero, so 1999 ms gives 1 s and -1999 ms gives -1 s.
        return getUnixMillis() / 1000;
    }

    public long getUnixMillis()
    {
        this.ensureCalendar();

        // Returns the calendar's instant as it stands, so a toUtc-shifted value returns its
        // shifted instant; getTicks, unlike this, adds the offset back.
        return this.calendar.getTimeInMillis();
    }

    public static DateTimeValue parseJsonDate(String value)
    {
        return parseJsonDate(value, false);
    }

    public static DateTimeValue parseJsonDate(String jsonDate, boolean outUtc)
    {
        DateTimeValue imported;

        try
        {
            // Accepts values such as "/Date(1492533192795+0000)/"; the number is milliseconds since January 1, 1970 UTC
            String value = jsonDate;
            // With Date( present, the text between Date( and the first ) is used. Without it, the
            // whole text is read as the number and its offset.
            int index = jsonDate.indexOf("Date(");

            if (index >= 0)
            {
                value = jsonDate.substring(index + 5, jsonDate.indexOf(")"));
            }

            // The last + marks an offset; when there is none, the last - does, so -0500 keeps its
            // sign. A minus at position 0, as in -1000, counts as the sign of a number with no
            // offset, because only positions above 0 are treated as offsets.
            int offsetIndex = value.lastIndexOf('+');
            boolean hasPositiveOffset = true;

            if (offsetIndex < 0)
            {
                offsetIndex = value.lastIndexOf('-');
                hasPositiveOffset = false;
            }

            long ticks = 0;

            if (offsetIndex > 0)
            {
                ticks = StringHelper.toLong(value.substring(0, offsetIndex), 0L);
            }
            else
            {
                ticks = StringHelper.toLong(value, 0L);
            }

            // Moves 1970-based milliseconds to the year-1 epoch and scales them to ticks, so 0
            // becomes 621355968000000000.
            ticks += 62135596800000L;
            ticks *= 10000;

            // local is true here, so the count is treated as default-zone wall time by the
            // three-argument constructor.
            imported = new DateTimeValue(ticks, false, true);

            int oldOffset = imported.calendar.getTimeZone().getOffset(imported.calendar.getTime().getTime());

            if (offsetIndex > 0)
            {
                // The hhmm offset is divided by 100, keeping only whole hours: +0530 adds 5 hours
                // and -0500 subtracts 5.
                imported.addHours(StringHelper.toInt(value.substring(offsetIndex + (hasPositiveOffset ? 1 : 0))) / 100);
            }

            int newOffset = imported.calendar.getTimeZone().getOffset(imported.calendar.getTime().getTime());

            // If that shift crossed a daylight-saving change in the default zone, the change in
            // offset is undone, so the wall clock moves by the offset hours only.
            if (newOffset != oldOffset)
            {
                imported.addMilliseconds(oldOffset - newOffset);
            }

            if (!outUtc)
            {
                // Unless outUtc is set, the default zone's total offset at the result is added as
                // milliseconds.
                imported.addMilliseconds(newOffset);
            }
        }
        catch (Exception error)
        {
            // Any failure, such as a Date( with no closing parenthesis, yields tick 0 read in GMT
            // instead of an exception.
            imported = new DateTimeValue(0, false, false);
        }

        return imported;
    }

    /*
     * Parses a date and shifts it to the specified timeZoneName
     */
    public static DateTimeValue parseOffsetAdjusted(String value, String timeZoneName)
        throws DatabaseException
    {
        // Parses with the default locale and shifts the result with toZone, so its instant moves
        // by the target zone's offset minus the default zone's offset.
        DateTimeValue input = threadDefault().parse(value, false, true);
        return convertToZone(input, timeZoneName);
    }

    public static DateTimeValue parseWithZoneName2(String input, String zone)
        throws DatabaseException
    {
        DateTimeValue value = threadDefault().parse(input, false, true);
        // The input is parsed twice. difference is the negative of the toZone shift, and the
        // result moves by it from the parsed instant: if toZone moves 8 hours forward, the result
        // is 8 hours earlier, with its calendar in the default zone.
        DateTimeValue inTime = parseOffsetAdjusted(input, zone);

        long difference = value.getUnixMillis() - inTime.getUnixMillis();

        return DateTimeValue.fromUnixMillis(value.getUnixMillis() + difference, true);
    }

    public static DateTimeValue convertToZone(DateTimeValue input, String timeZoneName)
        throws DatabaseException
    {
        DateTimeValue userTime = new DateTimeValue(input.getJavaDate());
        // resolveTimeZone throws for names that neither TimeZone nor the tables know. A value
        // marked fromTimestamp comes back unchanged through toZone.
        return input.toZone(resolveTimeZone(timeZoneName));
    }

    public static TimeZone resolveTimeZone(String zoneName)
        throws DatabaseException
    {
        TimeZone output = TimeZone.getTimeZone(zoneName);

        if (zoneName.equalsIgnoreCase("GMT") == false && zoneName.equals("UTC") == false)
        {
            // Unknown zone names resolve to GMT, so try the name as a Windows time zone name
            if (output.getID().equals("GMT"))
            {
                // toIanaZoneId throws for names missing from its tables, so the check below
                // catches only table entries whose ID TimeZone does not recognise.
                output = TimeZone.getTimeZone(toIanaZoneId(zoneName));

                if (output.getID().equals("GMT"))
                {
                    throw new CryptoException("Unable to resolve the timezone \"" + zoneName +
                            "\" to one recognized by the system.");
                }
            }
        }

        return output;
    }

    /**
     * Called once from the static block. That block comes after the field initializers, so the
     * four maps already exist when this runs. No other method here adds to or removes from them.
     */
    private static void initZoneTables()
    {
        ianaToWindowsZones.put("Africa/Abidjan", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Accra", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Addis_Ababa", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Algiers", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Asmara", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Asmera", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Bamako", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Bangui", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Banjul", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Bissau", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Blantyre", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Brazzaville", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Bujumbura", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Cairo", "Egypt Standard Time");
        ianaToWindowsZones.put("Africa/Casablanca", "Morocco Standard Time");
        ianaToWindowsZones.put("Africa/Ceuta", "Romance Standard Time");
        ianaToWindowsZones.put("Africa/Conakry", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Dakar", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Dar_es_Salaam", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Djibouti", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Douala", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/El_Aaiun", "Morocco Standard Time");
        ianaToWindowsZones.put("Africa/Freetown", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Gaborone", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Harare", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Johannesburg", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Juba", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Kampala", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Khartoum", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Kigali", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Kinshasa", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Lagos", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Libreville", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Lome", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Luanda", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Lubumbashi", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Lusaka", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Malabo", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Maputo", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Maseru", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Mbabane", "South Africa Standard Time");
        ianaToWindowsZones.put("Africa/Mogadishu", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Monrovia", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Nairobi", "E. Africa Standard Time");
        ianaToWindowsZones.put("Africa/Ndjamena", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Niamey", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Nouakchott", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Ouagadougou", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Porto-Novo", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Sao_Tome", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Timbuktu", "Greenwich Standard Time");
        ianaToWindowsZones.put("Africa/Tripoli", "Libya Standard Time");
        ianaToWindowsZones.put("Africa/Tunis", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Africa/Windhoek", "Namibia Standard Time");
        ianaToWindowsZones.put("America/Adak", "Aleutian Standard Time");
        ianaToWindowsZones.put("America/Anchorage", "Alaskan Standard Time");
        ianaToWindowsZones.put("America/Anguilla", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Antigua", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Araguaina", "Tocantins Standard Time");
        ianaToWindowsZones.put("America/Argentina/Buenos_Aires", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/Catamarca", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/ComodRivadavia", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/Cordoba", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/Jujuy", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/La_Rioja", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/Mendoza", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/Rio_Gallegos", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/Salta", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/San_Juan", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/San_Luis", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/Tucuman", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Argentina/Ushuaia", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Aruba", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Asuncion", "Paraguay Standard Time");
        ianaToWindowsZones.put("America/Atikokan", "SA Eastern Standard Time");
        ianaToWindowsZones.put("America/Atka", "Aleutian Standard Time");
        ianaToWindowsZones.put("America/Bahia", "Bahia Standard Time");
        ianaToWindowsZones.put("America/Bahia_Banderas", "Central Standard Time (Mexico)");
        ianaToWindowsZones.put("America/Barbados", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Belem", "SA Eastern Standard Time");
        ianaToWindowsZones.put("America/Belize", "Central America Standard Time");
        ianaToWindowsZones.put("America/Blanc-Sablon", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Boa_Vista", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Bogota", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Boise", "Mountain Standard Time");
        ianaToWindowsZones.put("America/Buenos_Aires", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Cambridge_Bay", "Mountain Standard Time");
        ianaToWindowsZones.put("America/Campo_Grande", "Central Brazilian Standard Time");
        ianaToWindowsZones.put("America/Cancun", "Eastern Standard Time (Mexico)");
        ianaToWindowsZones.put("America/Caracas", "Venezuela Standard Time");
        ianaToWindowsZones.put("America/Catamarca", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Cayenne", "SA Eastern Standard Time");
        ianaToWindowsZones.put("America/Cayman", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Chicago", "Central Standard Time");
        ianaToWindowsZones.put("America/Chihuahua", "Mountain Standard Time (Mexico)");
        ianaToWindowsZones.put("America/Coral_Harbour", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Cordoba", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Costa_Rica", "Central America Standard Time");
        ianaToWindowsZones.put("America/Creston", "US Mountain Standard Time");
        ianaToWindowsZones.put("America/Cuiaba", "Central Brazilian Standard Time");
        ianaToWindowsZones.put("America/Curacao", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Danmarkshavn", "UTC");
        ianaToWindowsZones.put("America/Dawson", "Pacific Standard Time");
        ianaToWindowsZones.put("America/Dawson_Creek", "US Mountain Standard Time");
        ianaToWindowsZones.put("America/Denver", "Mountain Standard Time");
        ianaToWindowsZones.put("America/Detroit", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Dominica", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Edmonton", "Mountain Standard Time");
        ianaToWindowsZones.put("America/Eirunepe", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/El_Salvador", "Central America Standard Time");
        ianaToWindowsZones.put("America/Ensenada", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Fort_Wayne", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Fort_Nelson", "US Mountain Standard Time");
        ianaToWindowsZones.put("America/Fortaleza", "SA Eastern Standard Time");
        ianaToWindowsZones.put("America/Glace_Bay", "Atlantic Standard Time");
        ianaToWindowsZones.put("America/Godthab", "Greenland Standard Time");
        ianaToWindowsZones.put("America/Goose_Bay", "Atlantic Standard Time");
        ianaToWindowsZones.put("America/Grand_Turk", "Turks And Caicos Standard Time");
        ianaToWindowsZones.put("America/Grenada", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Guadeloupe", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Guatemala", "Central America Standard Time");
        ianaToWindowsZones.put("America/Guayaquil", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Guyana", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Halifax", "Atlantic Standard Time");
        ianaToWindowsZones.put("America/Havana", "Cuba Standard Time");
        ianaToWindowsZones.put("America/Hermosillo", "US Mountain Standard Time");
        ianaToWindowsZones.put("America/Indiana/Indianapolis", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Indiana/Knox", "Central Standard Time");
        ianaToWindowsZones.put("America/Indiana/Marengo", "US Eastern Standard Time");
        ianaToWindowsZones.put("America/Indiana/Petersburg", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Indiana/Tell_City", "Central Standard Time");
        ianaToWindowsZones.put("America/Indiana/Vevay", "US Eastern Standard Time");
        ianaToWindowsZones.put("America/Indiana/Vincennes", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Indiana/Winamac", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Indianapolis", "US Eastern Standard Time");
        ianaToWindowsZones.put("America/Inuvik", "Mountain Standard Time");
        ianaToWindowsZones.put("America/Iqaluit", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Jamaica", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Jujuy", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Juneau", "Alaskan Standard Time");
        ianaToWindowsZones.put("America/Kentucky/Louisville", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Kentucky/Monticello", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Knox_IN", "Central America Standard Time");
        ianaToWindowsZones.put("America/Kralendijk", "SA Western Standard Time");
        ianaToWindowsZones.put("America/La_Paz", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Lima", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Los_Angeles", "Pacific Standard Time");
        ianaToWindowsZones.put("America/Louisville", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Lower_Princes", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Maceio", "SA Eastern Standard Time");
        ianaToWindowsZones.put("America/Managua", "Central America Standard Time");
        ianaToWindowsZones.put("America/Manaus", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Marigot", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Martinique", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Matamoros", "Central Standard Time");
        ianaToWindowsZones.put("America/Mazatlan", "Mountain Standard Time (Mexico)");
        ianaToWindowsZones.put("America/Mendoza", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Menominee", "Central Standard Time");
        ianaToWindowsZones.put("America/Merida", "Central Standard Time (Mexico)");
        ianaToWindowsZones.put("America/Metlakatla", "Alaskan Standard Time");
        ianaToWindowsZones.put("America/Mexico_City", "Central Standard Time (Mexico)");
        ianaToWindowsZones.put("America/Miquelon", "Saint Pierre Standard Time");
        ianaToWindowsZones.put("America/Moncton", "Atlantic Standard Time");
        ianaToWindowsZones.put("America/Monterrey", "Central Standard Time (Mexico)");
        ianaToWindowsZones.put("America/Montevideo", "Montevideo Standard Time");
        ianaToWindowsZones.put("America/Montreal", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Montserrat", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Nassau", "Eastern Standard Time");
        ianaToWindowsZones.put("America/New_York", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Nipigon", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Nome", "Alaskan Standard Time");
        ianaToWindowsZones.put("America/Noronha", "UTC-02");
        ianaToWindowsZones.put("America/North_Dakota/Beulah", "Central Standard Time");
        ianaToWindowsZones.put("America/North_Dakota/Center", "Central Standard Time");
        ianaToWindowsZones.put("America/North_Dakota/New_Salem", "Central Standard Time");
        ianaToWindowsZones.put("America/Ojinaga", "Mountain Standard Time");
        ianaToWindowsZones.put("America/Panama", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Pangnirtung", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Paramaribo", "SA Eastern Standard Time");
        ianaToWindowsZones.put("America/Phoenix", "US Mountain Standard Time");
        ianaToWindowsZones.put("America/Port-au-Prince", "Haiti Standard Time");
        ianaToWindowsZones.put("America/Port_of_Spain", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Porto_Acre", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Porto_Velho", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Puerto_Rico", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Rainy_River", "Central Standard Time");
        ianaToWindowsZones.put("America/Rankin_Inlet", "Central Standard Time");
        ianaToWindowsZones.put("America/Recife", "SA Eastern Standard Time");
        ianaToWindowsZones.put("America/Regina", "Canada Central Standard Time");
        ianaToWindowsZones.put("America/Resolute", "Central Standard Time");
        ianaToWindowsZones.put("America/Rio_Branco", "SA Pacific Standard Time");
        ianaToWindowsZones.put("America/Rosario", "Argentina Standard Time");
        ianaToWindowsZones.put("America/Santa_Isabel", "Pacific Standard Time (Mexico)");
        ianaToWindowsZones.put("America/Santarem", "SA Eastern Standard Time");
        ianaToWindowsZones.put("America/Santiago", "Pacific SA Standard Time");
        ianaToWindowsZones.put("America/Santo_Domingo", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Sao_Paulo", "E. South America Standard Time");
        ianaToWindowsZones.put("America/Scoresbysund", "Azores Standard Time");
        ianaToWindowsZones.put("America/Shiprock", "US Mountain Standard Time");
        ianaToWindowsZones.put("America/Sitka", "Alaskan Standard Time");
        ianaToWindowsZones.put("America/St_Barthelemy", "SA Western Standard Time");
        ianaToWindowsZones.put("America/St_Johns", "Newfoundland Standard Time");
        ianaToWindowsZones.put("America/St_Kitts", "SA Western Standard Time");
        ianaToWindowsZones.put("America/St_Lucia", "SA Western Standard Time");
        ianaToWindowsZones.put("America/St_Thomas", "SA Western Standard Time");
        ianaToWindowsZones.put("America/St_Vincent", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Swift_Current", "Canada Central Standard Time");
        ianaToWindowsZones.put("America/Tegucigalpa", "Central America Standard Time");
        ianaToWindowsZones.put("America/Thule", "Atlantic Standard Time");
        ianaToWindowsZones.put("America/Thunder_Bay", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Tijuana", "Pacific Standard Time (Mexico)");
        ianaToWindowsZones.put("America/Toronto", "Eastern Standard Time");
        ianaToWindowsZones.put("America/Tortola", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Vancouver", "Pacific Standard Time");
        ianaToWindowsZones.put("America/Virgin", "SA Western Standard Time");
        ianaToWindowsZones.put("America/Whitehorse", "Pacific Standard Time");
        ianaToWindowsZones.put("America/Winnipeg", "Central Standard Time");
        ianaToWindowsZones.put("America/Yakutat", "Alaskan Standard Time");
        ianaToWindowsZones.put("America/Yellowknife", "Mountain Standard Time");
        ianaToWindowsZones.put("Antarctica/Casey", "Central Pacific Standard Time");
        ianaToWindowsZones.put("Antarctica/Davis", "SE Asia Standard Time");
        ianaToWindowsZones.put("Antarctica/DumontDUrville", "West Pacific Standard Time");
        ianaToWindowsZones.put("Antarctica/Macquarie", "Central Pacific Standard Time");
        ianaToWindowsZones.put("Antarctica/Mawson", "West Asia Standard Time");
        ianaToWindowsZones.put("Antarctica/McMurdo", "New Zealand Standard Time");
        ianaToWindowsZones.put("Antarctica/Palmer", "Pacific SA Standard Time");
        ianaToWindowsZones.put("Antarctica/Rothera", "SA Eastern Standard Time");
        ianaToWindowsZones.put("Antarctica/South_Pole", "New Zealand Standard Time");
        ianaToWindowsZones.put("Antarctica/Syowa", "E. Africa Standard Time");
        ianaToWindowsZones.put("Antarctica/Vostok", "Central Asia Standard Time");
        ianaToWindowsZones.put("Arctic/Longyearbyen", "W. Europe Standard Time");
        ianaToWindowsZones.put("Asia/Aden", "Arab Standard Time");
        ianaToWindowsZones.put("Asia/Almaty", "Central Asia Standard Time");
        ianaToWindowsZones.put("Asia/Amman", "Jordan Standard Time");
        ianaToWindowsZones.put("Asia/Anadyr", "Russia Time Zone 11");
        ianaToWindowsZones.put("Asia/Aqtau", "West Asia Standard Time");
        ianaToWindowsZones.put("Asia/Aqtobe", "West Asia Standard Time");
        ianaToWindowsZones.put("Asia/Ashgabat", "West Asia Standard Time");
        ianaToWindowsZones.put("Asia/Ashkhabad", "West Asia Standard Time");
        ianaToWindowsZones.put("Asia/Atyrau", "West Asia Standard Time");
        ianaToWindowsZones.put("Asia/Baghdad", "Arabic Standard Time");
        ianaToWindowsZones.put("Asia/Bahrain", "Arab Standard Time");
        ianaToWindowsZones.put("Asia/Baku", "Azerbaijan Standard Time");
        ianaToWindowsZones.put("Asia/Bangkok", "SE Asia Standard Time");
        ianaToWindowsZones.put("Asia/Barnaul", "Altai Standard Time");
        ianaToWindowsZones.put("Asia/Beirut", "Middle East Standard Time");
        ianaToWindowsZones.put("Asia/Bishkek", "Central Asia Standard Time");
        ianaToWindowsZones.put("Asia/Brunei", "Singapore Standard Time");
        ianaToWindowsZones.put("Asia/Calcutta", "India Standard Time");
        ianaToWindowsZones.put("Asia/Chita", "Transbaikal Standard Time");
        ianaToWindowsZones.put("Asia/Choibalsan", "Ulaanbaatar Standard Time");
        ianaToWindowsZones.put("Asia/Chongqing", "Ulaanbaatar Standard Time");
        ianaToWindowsZones.put("Asia/Chungking", "Ulaanbaatar Standard Time");
        ianaToWindowsZones.put("Asia/Colombo", "Sri Lanka Standard Time");
        ianaToWindowsZones.put("Asia/Dacca", "Bangladesh Standard Time");
        ianaToWindowsZones.put("Asia/Damascus", "Syria Standard Time");
        ianaToWindowsZones.put("Asia/Dhaka", "Bangladesh Standard Time");
        ianaToWindowsZones.put("Asia/Dili", "Tokyo Standard Time");
        ianaToWindowsZones.put("Asia/Dubai", "Arabian Standard Time");
        ianaToWindowsZones.put("Asia/Dushanbe", "West Asia Standard Time");
        ianaToWindowsZones.put("Asia/Gaza", "West Bank Standard Time");
        ianaToWindowsZones.put("Asia/Harbin", "China Standard Time");
        ianaToWindowsZones.put("Asia/Hebron", "SE Asia Standard Time");
        ianaToWindowsZones.put("Asia/Ho_Chi_Minh", "West Bank Standard Time");
        ianaToWindowsZones.put("Asia/Hong_Kong", "China Standard Time");
        ianaToWindowsZones.put("Asia/Hovd", "W. Mongolia Standard Time");
        ianaToWindowsZones.put("Asia/Irkutsk", "North Asia East Standard Time");
        ianaToWindowsZones.put("Asia/Istanbul", "SE Asia Standard Time");
        ianaToWindowsZones.put("Asia/Jakarta", "SE Asia Standard Time");
        ianaToWindowsZones.put("Asia/Jayapura", "Tokyo Standard Time");
        ianaToWindowsZones.put("Asia/Jerusalem", "Israel Standard Time");
        ianaToWindowsZones.put("Asia/Kabul", "Afghanistan Standard Time");
        ianaToWindowsZones.put("Asia/Kamchatka", "Russia Time Zone 11");
        ianaToWindowsZones.put("Asia/Karachi", "Pakistan Standard Time");
        ianaToWindowsZones.put("Asia/Kashgar", "China Standard Time");
        ianaToWindowsZones.put("Asia/Kathmandu", "Nepal Standard Time");
        ianaToWindowsZones.put("Asia/Katmandu", "Nepal Standard Time");
        ianaToWindowsZones.put("Asia/Khandyga", "Yakutsk Standard Time");
        ianaToWindowsZones.put("Asia/Kolkata", "India Standard Time");
        ianaToWindowsZones.put("Asia/Krasnoyarsk", "North Asia Standard Time");
        ianaToWindowsZones.put("Asia/Kuala_Lumpur", "Singapore Standard Time");
        ianaToWindowsZones.put("Asia/Kuching", "Singapore Standard Time");
        ianaToWindowsZones.put("Asia/Kuwait", "Arab Standard Time");
        ianaToWindowsZones.put("Asia/Macao", "China Standard Time");
        ianaToWindowsZones.put("Asia/Macau", "China Standard Time");
        ianaToWindowsZones.put("Asia/Magadan", "Magadan Standard Time");
        ianaToWindowsZones.put("Asia/Makassar", "Singapore Standard Time");
        ianaToWindowsZones.put("Asia/Manila", "Singapore Standard Time");
        ianaToWindowsZones.put("Asia/Muscat", "Arabian Standard Time");
        ianaToWindowsZones.put("Asia/Nicosia", "GTB Standard Time");
        ianaToWindowsZones.put("Asia/Novokuznetsk", "North Asia Standard Time");
        ianaToWindowsZones.put("Asia/Novosibirsk", "N. Central Asia Standard Time");
        ianaToWindowsZones.put("Asia/Omsk", "Omsk Standard Time");
        ianaToWindowsZones.put("Asia/Oral", "West Asia Standard Time");
        ianaToWindowsZones.put("Asia/Phnom_Penh", "SE Asia Standard Time");
        ianaToWindowsZones.put("Asia/Pontianak", "SE Asia Standard Time");
        ianaToWindowsZones.put("Asia/Pyongyang", "North Korea Standard Time");
        ianaToWindowsZones.put("Asia/Qatar", "Arab Standard Time");
        ianaToWindowsZones.put("Asia/Qyzylorda", "Central Asia Standard Time");
        ianaToWindowsZones.put("Asia/Rangoon", "Myanmar Standard Time");
        ianaToWindowsZones.put("Asia/Riyadh", "Arab Standard Time");
        ianaToWindowsZones.put("Asia/Saigon", "SE Asia Standard Time");
        ianaToWindowsZones.put("Asia/Sakhalin", "Sakhalin Standard Time");
        ianaToWindowsZones.put("Asia/Samarkand", "West Asia Standard Time");
        ianaToWindowsZones.put("Asia/Seoul", "Korea Standard Time");
        ianaToWindowsZones.put("Asia/Shanghai", "China Standard Time");
        ianaToWindowsZones.put("Asia/Singapore", "Singapore Standard Time");
        ianaToWindowsZones.put("Asia/Srednekolymsk", "Russia Time Zone 10");
        ianaToWindowsZones.put("Asia/Taipei", "Taipei Standard Time");
        ianaToWindowsZones.put("Asia/Tashkent", "West Asia Standard Time");
        ianaToWindowsZones.put("Asia/Tbilisi", "Georgian Standard Time");
        ianaToWindowsZones.put("Asia/Tehran", "Iran Standard Time");
        ianaToWindowsZones.put("Asia/Tel_Aviv", "Israel Standard Time");
        ianaToWindowsZones.put("Asia/Thimbu", "Bangladesh Standard Time");
        ianaToWindowsZones.put("Asia/Thimphu", "Bangladesh Standard Time");
        ianaToWindowsZones.put("Asia/Tokyo", "Tokyo Standard Time");
        ianaToWindowsZones.put("Asia/Tomsk", "Tomsk Standard Time");
        ianaToWindowsZones.put("Asia/Ujung_Pandang", "Singapore Standard Time");
        ianaToWindowsZones.put("Asia/Ulaanbaatar", "Ulaanbaatar Standard Time");
        ianaToWindowsZones.put("Asia/Ulan_Bator", "Ulaanbaatar Standard Time");
        ianaToWindowsZones.put("Asia/Urumqi", "Central Asia Standard Time");
        ianaToWindowsZones.put("Asia/Ust-Nera", "Vladivostok Standard Time");
        ianaToWindowsZones.put("Asia/Vientiane", "SE Asia Standard Time");
        ianaToWindowsZones.put("Asia/Vladivostok", "Vladivostok Standard Time");
        ianaToWindowsZones.put("Asia/Yakutsk", "Yakutsk Standard Time");
        ianaToWindowsZones.put("Asia/Yekaterinburg", "Ekaterinburg Standard Time");
        ianaToWindowsZones.put("Asia/Yerevan", "Caucasus Standard Time");
        ianaToWindowsZones.put("Atlantic/Azores", "Azores Standard Time");
        ianaToWindowsZones.put("Atlantic/Bermuda", "Atlantic Standard Time");
        ianaToWindowsZones.put("Atlantic/Canary", "GMT Standard Time");
        ianaToWindowsZones.put("Atlantic/Cape_Verde", "Cape Verde Standard Time");
        ianaToWindowsZones.put("Atlantic/Faeroe", "GMT Standard Time");
        ianaToWindowsZones.put("Atlantic/Faroe", "GMT Standard Time");
        ianaToWindowsZones.put("Atlantic/Jan_Mayen", "Central Europe Standard Time");
        ianaToWindowsZones.put("Atlantic/Madeira", "GMT Standard Time");
        ianaToWindowsZones.put("Atlantic/Reykjavik", "Greenwich Standard Time");
        ianaToWindowsZones.put("Atlantic/South_Georgia", "UTC-02");
        ianaToWindowsZones.put("Atlantic/St_Helena", "Greenwich Standard Time");
        ianaToWindowsZones.put("Atlantic/Stanley", "SA Eastern Standard Time");
        ianaToWindowsZones.put("Australia/ACT", "E. Australia Standard Time");
        ianaToWindowsZones.put("Australia/Adelaide", "Cen. Australia Standard Time");
        ianaToWindowsZones.put("Australia/Brisbane", "E. Australia Standard Time");
        ianaToWindowsZones.put("Australia/Broken_Hill", "Cen. Australia Standard Time");
        ianaToWindowsZones.put("Australia/Canberra", "E. Australia Standard Time");
        ianaToWindowsZones.put("Australia/Currie", "Tasmania Standard Time");
        ianaToWindowsZones.put("Australia/Darwin", "AUS Central Standard Time");
        ianaToWindowsZones.put("Australia/Eucla", "Aus Central W. Standard Time");
        ianaToWindowsZones.put("Australia/Hobart", "Tasmania Standard Time");
        ianaToWindowsZones.put("Australia/LHI", "Lord Howe Standard Time");
        ianaToWindowsZones.put("Australia/Lindeman", "E. Australia Standard Time");
        ianaToWindowsZones.put("Australia/Lord_Howe", "Lord Howe Standard Time");
        ianaToWindowsZones.put("Australia/Melbourne", "AUS Eastern Standard Time");
        ianaToWindowsZones.put("Australia/NSW", "AUS Eastern Standard Time");
        ianaToWindowsZones.put("Australia/North", "AUS Central Standard Time");
        ianaToWindowsZones.put("Australia/Perth", "W. Australia Standard Time");
        ianaToWindowsZones.put("Australia/Queensland", "AUS Eastern Standard Time");
        ianaToWindowsZones.put("Australia/South", "AUS Central Standard Time");
        ianaToWindowsZones.put("Australia/Sydney", "AUS Eastern Standard Time");
        ianaToWindowsZones.put("Australia/Tasmania", "AUS Eastern Standard Time");
        ianaToWindowsZones.put("Australia/Victoria", "AUS Eastern Standard Time");
        ianaToWindowsZones.put("Australia/West", "W. Australia Standard Time");
        ianaToWindowsZones.put("Australia/Yancowinna", "AUS Central Standard Time");
        ianaToWindowsZones.put("Brazil/Acre", "SA Pacific Standard Time");
        ianaToWindowsZones.put("Brazil/DeNoronha", "UTC-02");
        ianaToWindowsZones.put("Brazil/East", "SA Eastern Standard Time");
        ianaToWindowsZones.put("Brazil/West", "SA Western Standard Time");
        ianaToWindowsZones.put("CET", "Central Europe Standard Time");
        ianaToWindowsZones.put("CST6CDT", "Central Standard Time");
        ianaToWindowsZones.put("Canada/Atlantic", "Atlantic Standard Time");
        ianaToWindowsZones.put("Canada/Central", "Central Standard Time");
        ianaToWindowsZones.put("Canada/East-Saskatchewan", "Central Standard Time");
        ianaToWindowsZones.put("Canada/Eastern", "Eastern Standard Time");
        ianaToWindowsZones.put("Canada/Mountain", "Mountain Standard Time");
        ianaToWindowsZones.put("Canada/Newfoundland", "Newfoundland Standard Time");
        ianaToWindowsZones.put("Canada/Pacific", "Pacific Standard Time");
        ianaToWindowsZones.put("Canada/Saskatchewan", "Central Standard Time");
        ianaToWindowsZones.put("Canada/Yukon", "Pacific Standard Time");
        ianaToWindowsZones.put("Chile/Continental", "Pacific Standard Time");
        ianaToWindowsZones.put("Chile/EasterIsland", "Pacific Standard Time");
        ianaToWindowsZones.put("Cuba", "Cuba Standard Time");
        ianaToWindowsZones.put("EET", "E. Europe Standard Time");
        ianaToWindowsZones.put("EST5EDT", "Eastern Standard Time");
        ianaToWindowsZones.put("Egypt", "Egypt Standard Time");
        ianaToWindowsZones.put("Eire", "Greenwich Standard Time");
        ianaToWindowsZones.put("Etc/GMT", "UTC");
        ianaToWindowsZones.put("Etc/GMT+0", "Greenwich Standard Time");
        ianaToWindowsZones.put("Etc/GMT+1", "Cape Verde Standard Time");
        ianaToWindowsZones.put("Etc/GMT+10", "Hawaiian Standard Time");
        ianaToWindowsZones.put("Etc/GMT+11", "UTC-11");
        ianaToWindowsZones.put("Etc/GMT+12", "Dateline Standard Time");
        ianaToWindowsZones.put("Etc/GMT+2", "UTC-02");
        ianaToWindowsZones.put("Etc/GMT+3", "SA Eastern Standard Time");
        ianaToWindowsZones.put("Etc/GMT+4", "SA Western Standard Time");
        ianaToWindowsZones.put("Etc/GMT+5", "SA Pacific Standard Time");
        ianaToWindowsZones.put("Etc/GMT+6", "Central America Standard Time");
        ianaToWindowsZones.put("Etc/GMT+7", "US Mountain Standard Time");
        ianaToWindowsZones.put("Etc/GMT+8", "UTC-08");
        ianaToWindowsZones.put("Etc/GMT+9", "UTC-09");
        ianaToWindowsZones.put("Etc/GMT-0", "UTC-09");
        ianaToWindowsZones.put("Etc/GMT-1", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("Etc/GMT-10", "West Pacific Standard Time");
        ianaToWindowsZones.put("Etc/GMT-11", "Central Pacific Standard Time");
        ianaToWindowsZones.put("Etc/GMT-12", "UTC+12");
        ianaToWindowsZones.put("Etc/GMT-13", "Tonga Standard Time");
        ianaToWindowsZones.put("Etc/GMT-14", "Line Islands Standard Time");
        ianaToWindowsZones.put("Etc/GMT-2", "South Africa Standard Time");
        ianaToWindowsZones.put("Etc/GMT-3", "E. Africa Standard Time");
        ianaToWindowsZones.put("Etc/GMT-4", "Arabian Standard Time");
        ianaToWindowsZones.put("Etc/GMT-5", "West Asia Standard Time");
        ianaToWindowsZones.put("Etc/GMT-6", "Central Asia Standard Time");
        ianaToWindowsZones.put("Etc/GMT-7", "SE Asia Standard Time");
        ianaToWindowsZones.put("Etc/GMT-8", "Singapore Standard Time");
        ianaToWindowsZones.put("Etc/GMT-9", "Tokyo Standard Time");
        ianaToWindowsZones.put("Etc/GMT0", "Greenwich Standard Time");
        ianaToWindowsZones.put("Etc/Greenwich", "Greenwich Standard Time");
        ianaToWindowsZones.put("Etc/UCT", "UTC");
        ianaToWindowsZones.put("Etc/Universal", "UTC");
        ianaToWindowsZones.put("Etc/Zulu", "UTC");
        ianaToWindowsZones.put("Europe/Amsterdam", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Andorra", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Astrakhan", "Astrakhan Standard Time");
        ianaToWindowsZones.put("Europe/Athens", "GTB Standard Time");
        ianaToWindowsZones.put("Europe/Belfast", "Greenwich Standard Time");
        ianaToWindowsZones.put("Europe/Belgrade", "Central Europe Standard Time");
        ianaToWindowsZones.put("Europe/Berlin", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Bratislava", "Central Europe Standard Time");
        ianaToWindowsZones.put("Europe/Brussels", "Romance Standard Time");
        ianaToWindowsZones.put("Europe/Bucharest", "GTB Standard Time");
        ianaToWindowsZones.put("Europe/Budapest", "Central Europe Standard Time");
        ianaToWindowsZones.put("Europe/Busingen", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Chisinau", "E. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Copenhagen", "Romance Standard Time");
        ianaToWindowsZones.put("Europe/Dublin", "GMT Standard Time");
        ianaToWindowsZones.put("Europe/Gibraltar", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Guernsey", "GMT Standard Time");
        ianaToWindowsZones.put("Europe/Helsinki", "FLE Standard Time");
        ianaToWindowsZones.put("Europe/Isle_of_Man", "GMT Standard Time");
        ianaToWindowsZones.put("Europe/Istanbul", "Turkey Standard Time");
        ianaToWindowsZones.put("Europe/Jersey", "GMT Standard Time");
        ianaToWindowsZones.put("Europe/Kaliningrad", "Kaliningrad Standard Time");
        ianaToWindowsZones.put("Europe/Kiev", "FLE Standard Time");
        ianaToWindowsZones.put("Europe/Kirov", "Russian Standard Time");
        ianaToWindowsZones.put("Europe/Lisbon", "GMT Standard Time");
        ianaToWindowsZones.put("Europe/Ljubljana", "Central Europe Standard Time");
        ianaToWindowsZones.put("Europe/London", "GMT Standard Time");
        ianaToWindowsZones.put("Europe/Luxembourg", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Madrid", "Romance Standard Time");
        ianaToWindowsZones.put("Europe/Malta", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Mariehamn", "FLE Standard Time");
        ianaToWindowsZones.put("Europe/Minsk", "Belarus Standard Time");
        ianaToWindowsZones.put("Europe/Monaco", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Moscow", "Russian Standard Time");
        ianaToWindowsZones.put("Europe/Nicosia", "E. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Oslo", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Paris", "Romance Standard Time");
        ianaToWindowsZones.put("Europe/Podgorica", "Central Europe Standard Time");
        ianaToWindowsZones.put("Europe/Prague", "Central Europe Standard Time");
        ianaToWindowsZones.put("Europe/Riga", "FLE Standard Time");
        ianaToWindowsZones.put("Europe/Rome", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Samara", "Russia Time Zone 3");
        ianaToWindowsZones.put("Europe/San_Marino", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Sarajevo", "Central European Standard Time");
        ianaToWindowsZones.put("Europe/Saratov", "Astrakhan Standard Time");
        ianaToWindowsZones.put("Europe/Simferopol", "Russian Standard Time");
        ianaToWindowsZones.put("Europe/Skopje", "Central European Standard Time");
        ianaToWindowsZones.put("Europe/Sofia", "FLE Standard Time");
        ianaToWindowsZones.put("Europe/Stockholm", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Tallinn", "FLE Standard Time");
        ianaToWindowsZones.put("Europe/Tirane", "Central Europe Standard Time");
        ianaToWindowsZones.put("Europe/Tiraspol", "E. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Ulyanovsk", "Astrakhan Standard Time");
        ianaToWindowsZones.put("Europe/Uzhgorod", "FLE Standard Time");
        ianaToWindowsZones.put("Europe/Vaduz", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Vatican", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Vienna", "W. Europe Standard Time");
        ianaToWindowsZones.put("Europe/Vilnius", "FLE Standard Time");
        ianaToWindowsZones.put("Europe/Volgograd", "Russian Standard Time");
        ianaToWindowsZones.put("Europe/Warsaw", "Central European Standard Time");
        ianaToWindowsZones.put("Europe/Zagreb", "Central European Standard Time");
        ianaToWindowsZones.put("Europe/Zaporozhye", "FLE Standard Time");
        ianaToWindowsZones.put("Europe/Zurich", "W. Europe Standard Time");
        ianaToWindowsZones.put("GB", "Greenwich Standard Time");
        ianaToWindowsZones.put("GB-Eire", "Greenwich Standard Time");
        ianaToWindowsZones.put("GMT", "Greenwich Standard Time");
        ianaToWindowsZones.put("GMT0", "Greenwich Standard Time");
        ianaToWindowsZones.put("Greenwich", "Greenwich Standard Time");
        ianaToWindowsZones.put("Hongkong", "China Standard Time");
        ianaToWindowsZones.put("Iceland", "Greenwich Standard Time");
        ianaToWindowsZones.put("Indian/Antananarivo", "E. Africa Standard Time");
        ianaToWindowsZones.put("Indian/Chagos", "Central Asia Standard Time");
        ianaToWindowsZones.put("Indian/Christmas", "SE Asia Standard Time");
        ianaToWindowsZones.put("Indian/Cocos", "Myanmar Standard Time");
        ianaToWindowsZones.put("Indian/Comoro", "E. Africa Standard Time");
        ianaToWindowsZones.put("Indian/Kerguelen", "West Asia Standard Time");
        ianaToWindowsZones.put("Indian/Mahe", "Mauritius Standard Time");
        ianaToWindowsZones.put("Indian/Maldives", "West Asia Standard Time");
        ianaToWindowsZones.put("Indian/Mauritius", "Mauritius Standard Time");
        ianaToWindowsZones.put("Indian/Mayotte", "E. Africa Standard Time");
        ianaToWindowsZones.put("Indian/Reunion", "Mauritius Standard Time");
        ianaToWindowsZones.put("Iran", "Iran Standard Time");
        ianaToWindowsZones.put("Israel", "Israel Standard Time");
        ianaToWindowsZones.put("Jamaica", "Eastern Standard Time");
        ianaToWindowsZones.put("Japan", "Tokyo Standard Time");
        ianaToWindowsZones.put("Kwajalein", "UTC+12");
        ianaToWindowsZones.put("Libya", "E. Europe Standard Time");
        ianaToWindowsZones.put("MST7MDT", "Mountain Standard Time");
        ianaToWindowsZones.put("Mexico/BajaNorte", "Pacific Standard Time");
        ianaToWindowsZones.put("Mexico/BajaSur", "Mountain Standard Time");
        ianaToWindowsZones.put("Mexico/General", "Central Standard Time (Mexico)");
        ianaToWindowsZones.put("NZ", "New Zealand Standard Time");
        ianaToWindowsZones.put("NZ-CHAT", "Chatham Islands Standard Time");
        ianaToWindowsZones.put("Navajo", "Mountain Standard Time");
        ianaToWindowsZones.put("PRC", "China Standard Time");
        ianaToWindowsZones.put("Pacific/Apia", "Samoa Standard Time");
        ianaToWindowsZones.put("Pacific/Auckland", "New Zealand Standard Time");
        ianaToWindowsZones.put("Pacific/Bougainville", "Bougainville Standard Time");
        ianaToWindowsZones.put("Pacific/Chatham", "Chatham Islands Standard Time");
        ianaToWindowsZones.put("Pacific/Chuuk", "West Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Easter", "Easter Island Standard Time");
        ianaToWindowsZones.put("Pacific/Efate", "Central Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Enderbury", "Tonga Standard Time");
        ianaToWindowsZones.put("Pacific/Fakaofo", "Tonga Standard Time");
        ianaToWindowsZones.put("Pacific/Fiji", "Fiji Standard Time");
        ianaToWindowsZones.put("Pacific/Funafuti", "UTC+12");
        ianaToWindowsZones.put("Pacific/Galapagos", "Central America Standard Time");
        ianaToWindowsZones.put("Pacific/Gambier", "UTC-09");
        ianaToWindowsZones.put("Pacific/Guadalcanal", "Central Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Guam", "West Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Honolulu", "Hawaiian Standard Time");
        ianaToWindowsZones.put("Pacific/Johnston", "Hawaiian Standard Time");
        ianaToWindowsZones.put("Pacific/Kiritimati", "Line Islands Standard Time");
        ianaToWindowsZones.put("Pacific/Kosrae", "Central Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Kwajalein", "UTC+12");
        ianaToWindowsZones.put("Pacific/Majuro", "UTC+12");
        ianaToWindowsZones.put("Pacific/Marquesas", "Marquesas Standard Time");
        ianaToWindowsZones.put("Pacific/Midway", "UTC-11");
        ianaToWindowsZones.put("Pacific/Nauru", "UTC+12");
        ianaToWindowsZones.put("Pacific/Niue", "UTC-11");
        ianaToWindowsZones.put("Pacific/Norfolk", "Norfolk Standard Time");
        ianaToWindowsZones.put("Pacific/Noumea", "Central Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Pago_Pago", "UTC-11");
        ianaToWindowsZones.put("Pacific/Palau", "Tokyo Standard Time");
        ianaToWindowsZones.put("Pacific/Pitcairn", "UTC-08");
        ianaToWindowsZones.put("Pacific/Pohnpei", "Central Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Ponape", "Central Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Port_Moresby", "West Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Rarotonga", "Hawaiian Standard Time");
        ianaToWindowsZones.put("Pacific/Saipan", "West Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Samoa", "UTC-11");
        ianaToWindowsZones.put("Pacific/Tahiti", "Hawaiian Standard Time");
        ianaToWindowsZones.put("Pacific/Tarawa", "UTC+12");
        ianaToWindowsZones.put("Pacific/Tongatapu", "Tonga Standard Time");
        ianaToWindowsZones.put("Pacific/Truk", "West Pacific Standard Time");
        ianaToWindowsZones.put("Pacific/Wake", "UTC+12");
        ianaToWindowsZones.put("Pacific/Wallis", "UTC+12");
        ianaToWindowsZones.put("Pacific/Yap", "West Pacific Standard Time");
        ianaToWindowsZones.put("PST8PDT", "Pacific Standard Time");
        ianaToWindowsZones.put("Poland", "Central European Standard Time");
        ianaToWindowsZones.put("Portugal", "GMT Standard Time");
        ianaToWindowsZones.put("ROK", "Korea Standard Time");
        ianaToWindowsZones.put("Singapore", "Singapore Standard Time");
        ianaToWindowsZones.put("SystemV/AST4", "Atlantic Standard Time");
        ianaToWindowsZones.put("SystemV/AST4ADT", "Atlantic Standard Time");
        ianaToWindowsZones.put("SystemV/CST6", "Central Standard Time");
        ianaToWindowsZones.put("SystemV/CST6CDT", "Central Standard Time");
        ianaToWindowsZones.put("SystemV/EST5", "Eastern Standard Time");
        ianaToWindowsZones.put("SystemV/EST5EDT", "Eastern Standard Time");
        ianaToWindowsZones.put("SystemV/HST10", "Hawaiian Standard Time");
        ianaToWindowsZones.put("SystemV/MST7", "Mountain Standard Time");
        ianaToWindowsZones.put("SystemV/MST7MDT", "Mountain Standard Time");
        ianaToWindowsZones.put("SystemV/PST8", "Pacific Standard Time");
        ianaToWindowsZones.put("SystemV/PST8PDT", "Pacific Standard Time");
        ianaToWindowsZones.put("SystemV/YST9", "Alaskan Standard Time");
        ianaToWindowsZones.put("SystemV/YST9YDT", "Alaskan Standard Time");
        ianaToWindowsZones.put("Turkey", "Turkey Standard Time");
        ianaToWindowsZones.put("UCT", "UTC");
        ianaToWindowsZones.put("US/Alaska", "Alaskan Standard Time");
        ianaToWindowsZones.put("US/Aleutian", "Aleutian Standard Time");
        ianaToWindowsZones.put("US/Arizona", "Mountain Standard Time");
        ianaToWindowsZones.put("US/Central", "Central Standard Time");
        ianaToWindowsZones.put("US/East-Indiana", "Eastern Standard Time");
        ianaToWindowsZones.put("US/Eastern", "Eastern Standard Time");
        ianaToWindowsZones.put("US/Hawaii", "Hawaiian Standard Time");
        ianaToWindowsZones.put("US/Indiana-Starke", "Central Standard Time");
        ianaToWindowsZones.put("US/Michigan", "Eastern Standard Time");
        ianaToWindowsZones.put("US/Mountain", "Mountain Standard Time");
        ianaToWindowsZones.put("US/Pacific", "Pacific Standard Time");
        ianaToWindowsZones.put("US/Pacific-New", "Pacific Standard Time");
        ianaToWindowsZones.put("US/Samoa", "Samoa Standard Time");
        ianaToWindowsZones.put("UTC", "UTC");
        ianaToWindowsZones.put("Universal", "UTC");
        ianaToWindowsZones.put("W-SU", "Russian Standard Time");
        ianaToWindowsZones.put("WET", "W. Europe Standard Time");
        ianaToWindowsZones.put("Zulu", "UTC");
        ianaToWindowsZones.put("EST", "Eastern Standard Time");
        ianaToWindowsZones.put("HST", "Hawaiian Standard Time");
        ianaToWindowsZones.put("MST", "Mountain Standard Time");
        ianaToWindowsZones.put("ACT", "Central Standard Time");
        ianaToWindowsZones.put("AET", "Eastern Standard Time");
        ianaToWindowsZones.put("AGT", "Argentina Standard Time");
        ianaToWindowsZones.put("ART", "E. Europe Standard Time");
        ianaToWindowsZones.put("AST", "Alaskan Standard Time");
        ianaToWindowsZones.put("BET", "E. South America Standard Time");
        ianaToWindowsZones.put("BST", "Bangladesh Standard Time");
        ianaToWindowsZones.put("CAT", "W. Central Africa Standard Time");
        ianaToWindowsZones.put("CNT", "Newfoundland Standard Time");
        ianaToWindowsZones.put("CST", "Central Standard Time");
        ianaToWindowsZones.put("CTT", "China Standard Time");
        ianaToWindowsZones.put("EAT", "E. Africa Standard Time");
        ianaToWindowsZones.put("ECT", "Central European Standard Time");
        ianaToWindowsZones.put("IET", "Eastern Standard Time");
        ianaToWindowsZones.put("IST", "India Standard Time");
        ianaToWindowsZones.put("JST", "Tokyo Standard Time");
        ianaToWindowsZones.put("MIT", "Samoa Standard Time");
        ianaToWindowsZones.put("NET", "Caucasus Standard Time");
        ianaToWindowsZones.put("NST", "New Zealand Standard Time");
        ianaToWindowsZones.put("PLT", "Pakistan Standard Time");
        ianaToWindowsZones.put("PNT", "Mountain Standard Time");
        ianaToWindowsZones.put("PRT", "Atlantic Standard Time");
        ianaToWindowsZones.put("PST", "Pacific Standard Time");
        ianaToWindowsZones.put("SST", "Central Pacific Standard Time");
        ianaToWindowsZones.put("SAST", "South Africa Standard Time");
        ianaToWindowsZones.put("VST", "SE Asia Standard Time");

        // Reverse table with one representative tz-database ID per name. A round trip through both
        // tables need not return the starting ID, as several IDs share one name.
        windowsToIanaZones.put("Afghanistan Standard Time", "Asia/Kabul");
        windowsToIanaZones.put("Alaskan Standard Time", "America/Anchorage");
        windowsToIanaZones.put("Aleutian Standard Time", "America/Adak");
        windowsToIanaZones.put("Altai Standard Time", "Asia/Barnaul");
        windowsToIanaZones.put("Arab Standard Time", "Asia/Riyadh");
        windowsToIanaZones.put("Arabian Standard Time", "Asia/Dubai");
        windowsToIanaZones.put("Arabic Standard Time", "Asia/Baghdad");
        windowsToIanaZones.put("Argentina Standard Time", "America/Buenos_Aires");
        windowsToIanaZones.put("Astrakhan Standard Time", "Europe/Astrakhan");
        windowsToIanaZones.put("Atlantic Standard Time", "America/Halifax");
        windowsToIanaZones.put("AUS Central Standard Time", "Australia/Darwin");
        windowsToIanaZones.put("Aus Central W. Standard Time", "Australia/Eucla");
        windowsToIanaZones.put("AUS Eastern Standard Time", "Australia/Sydney");
        windowsToIanaZones.put("Azerbaijan Standard Time", "Asia/Baku");
        windowsToIanaZones.put("Azores Standard Time", "Atlantic/Azores");
        windowsToIanaZones.put("Bahia Standard Time", "America/Bahia");
        windowsToIanaZones.put("Bangladesh Standard Time", "Asia/Dhaka");
        windowsToIanaZones.put("Belarus Standard Time", "Europe/Minsk");
        windowsToIanaZones.put("Bougainville Standard Time", "Pacific/Bougainville");
        windowsToIanaZones.put("Canada Central Standard Time", "America/Regina");
        windowsToIanaZones.put("Cape Verde Standard Time", "Atlantic/Cape_Verde");
        windowsToIanaZones.put("Caucasus Standard Time", "Asia/Yerevan");
        windowsToIanaZones.put("Cen. Australia Standard Time", "Australia/Adelaide");
        windowsToIanaZones.put("Central America Standard Time", "America/Guatemala");
        windowsToIanaZones.put("Central Asia Standard Time", "Asia/Almaty");
        windowsToIanaZones.put("Central Brazilian Standard Time", "America/Cuiaba");
        windowsToIanaZones.put("Central Europe Standard Time", "Europe/Budapest");
        windowsToIanaZones.put("Central European Standard Time", "Europe/Warsaw");
        windowsToIanaZones.put("Central Pacific Standard Time", "Pacific/Guadalcanal");
        windowsToIanaZones.put("Central Standard Time (Mexico)", "America/Mexico_City");
        windowsToIanaZones.put("Central Standard Time", "America/Chicago");
        windowsToIanaZones.put("Chatham Islands Standard Time", "Pacific/Chatham");
        windowsToIanaZones.put("China Standard Time", "Asia/Shanghai");
        windowsToIanaZones.put("Cuba Standard Time", "America/Havana");
        windowsToIanaZones.put("Dateline Standard Time", "Etc/GMT+12");
        windowsToIanaZones.put("E. Africa Standard Time", "Africa/Nairobi");
        windowsToIanaZones.put("E. Australia Standard Time", "Australia/Brisbane");
        windowsToIanaZones.put("E. Europe Standard Time", "Europe/Chisinau");
        windowsToIanaZones.put("E. South America Standard Time", "America/Sao_Paulo");
        windowsToIanaZones.put("Easter Island Standard Time", "Pacific/Easter");
        windowsToIanaZones.put("Eastern Standard Time (Mexico)", "America/Cancun");
        windowsToIanaZones.put("Eastern Standard Time", "America/New_York");
        windowsToIanaZones.put("Egypt Standard Time", "Africa/Cairo");
        windowsToIanaZones.put("Ekaterinburg Standard Time", "Asia/Yekaterinburg");
        windowsToIanaZones.put("Fiji Standard Time", "Pacific/Fiji");
        windowsToIanaZones.put("FLE Standard Time", "Europe/Kiev");
        windowsToIanaZones.put("Georgian Standard Time", "Asia/Tbilisi");
        windowsToIanaZones.put("GMT Standard Time", "Europe/London");
        windowsToIanaZones.put("Greenland Standard Time", "America/Godthab");
        windowsToIanaZones.put("Greenwich Standard Time", "Atlantic/Reykjavik");
        windowsToIanaZones.put("GTB Standard Time", "Europe/Bucharest");
        windowsToIanaZones.put("Haiti Standard Time", "America/Port-au-Prince");
        windowsToIanaZones.put("Hawaiian Standard Time", "Pacific/Honolulu");
        windowsToIanaZones.put("India Standard Time", "Asia/Calcutta");
        windowsToIanaZones.put("Iran Standard Time", "Asia/Tehran");
        windowsToIanaZones.put("Israel Standard Time", "Asia/Jerusalem");
        windowsToIanaZones.put("Jordan Standard Time", "Asia/Amman");
        windowsToIanaZones.put("Kaliningrad Standard Time", "Europe/Kaliningrad");
        windowsToIanaZones.put("Korea Standard Time", "Asia/Seoul");
        windowsToIanaZones.put("Libya Standard Time", "Africa/Tripoli");
        windowsToIanaZones.put("Line Islands Standard Time", "Pacific/Kiritimati");
        windowsToIanaZones.put("Lord Howe Standard Time", "Australia/Lord_Howe");
        windowsToIanaZones.put("Magadan Standard Time", "Asia/Magadan");
        windowsToIanaZones.put("Marquesas Standard Time", "Pacific/Marquesas");
        windowsToIanaZones.put("Mauritius Standard Time", "Indian/Mauritius");
        windowsToIanaZones.put("Middle East Standard Time", "Asia/Beirut");
        windowsToIanaZones.put("Montevideo Standard Time", "America/Montevideo");
        windowsToIanaZones.put("Morocco Standard Time", "Africa/Casablanca");
        windowsToIanaZones.put("Mountain Standard Time (Mexico)", "America/Chihuahua");
        windowsToIanaZones.put("Mountain Standard Time", "America/Denver");
        windowsToIanaZones.put("Myanmar Standard Time", "Asia/Rangoon");
        windowsToIanaZones.put("N. Central Asia Standard Time", "Asia/Novosibirsk");
        windowsToIanaZones.put("Namibia Standard Time", "Africa/Windhoek");
        windowsToIanaZones.put("Nepal Standard Time", "Asia/Katmandu");
        windowsToIanaZones.put("New Zealand Standard Time", "Pacific/Auckland");
        windowsToIanaZones.put("Newfoundland Standard Time", "America/St_Johns");
        windowsToIanaZones.put("Norfolk Standard Time", "Pacific/Norfolk");
        windowsToIanaZones.put("North Asia East Standard Time", "Asia/Irkutsk");
        windowsToIanaZones.put("North Asia Standard Time", "Asia/Krasnoyarsk");
        windowsToIanaZones.put("North Korea Standard Time", "Asia/Pyongyang");
        windowsToIanaZones.put("Omsk Standard Time", "Asia/Omsk");
        windowsToIanaZones.put("Pacific SA Standard Time", "America/Santiago");
        windowsToIanaZones.put("Pacific Standard Time (Mexico)", "America/Tijuana");
        windowsToIanaZones.put("Pacific Standard Time", "America/Los_Angeles");
        windowsToIanaZones.put("Pakistan Standard Time", "Asia/Karachi");
        windowsToIanaZones.put("Paraguay Standard Time", "America/Asuncion");
        windowsToIanaZones.put("Romance Standard Time", "Europe/Paris");
        windowsToIanaZones.put("Russia Time Zone 10", "Asia/Srednekolymsk");
        windowsToIanaZones.put("Russia Time Zone 11", "Asia/Kamchatka");
        windowsToIanaZones.put("Russia Time Zone 3", "Europe/Samara");
        windowsToIanaZones.put("Russian Standard Time", "Europe/Moscow");
        windowsToIanaZones.put("SA Eastern Standard Time", "America/Cayenne");
        windowsToIanaZones.put("SA Pacific Standard Time", "America/Bogota");
        windowsToIanaZones.put("SA Western Standard Time", "America/La_Paz");
        windowsToIanaZones.put("Saint Pierre Standard Time", "America/Miquelon");
        windowsToIanaZones.put("Sakhalin Standard Time", "Asia/Sakhalin");
        windowsToIanaZones.put("Samoa Standard Time", "Pacific/Apia");
        windowsToIanaZones.put("SE Asia Standard Time", "Asia/Bangkok");
        windowsToIanaZones.put("Singapore Standard Time", "Asia/Singapore");
        windowsToIanaZones.put("South Africa Standard Time", "Africa/Johannesburg");
        windowsToIanaZones.put("Sri Lanka Standard Time", "Asia/Colombo");
        windowsToIanaZones.put("Syria Standard Time", "Asia/Damascus");
        windowsToIanaZones.put("Taipei Standard Time", "Asia/Taipei");
        windowsToIanaZones.put("Tasmania Standard Time", "Australia/Hobart");
        windowsToIanaZones.put("Tocantins Standard Time", "America/Araguaina");
        windowsToIanaZones.put("Tokyo Standard Time", "Asia/Tokyo");
        windowsToIanaZones.put("Tomsk Standard Time", "Asia/Tomsk");
        windowsToIanaZones.put("Tonga Standard Time", "Pacific/Tongatapu");
        windowsToIanaZones.put("Transbaikal Standard Time", "Asia/Chita");
        windowsToIanaZones.put("Turkey Standard Time", "Europe/Istanbul");
        windowsToIanaZones.put("Turks And Caicos Standard Time", "America/Grand_Turk");
        windowsToIanaZones.put("Ulaanbaatar Standard Time", "Asia/Ulaanbaatar");
        windowsToIanaZones.put("US Eastern Standard Time", "America/Indianapolis");
        windowsToIanaZones.put("US Mountain Standard Time", "America/Phoenix");
        windowsToIanaZones.put("UTC", "Etc/GMT");
        windowsToIanaZones.put("UTC+12", "Etc/GMT-12");
        windowsToIanaZones.put("UTC-02", "Etc/GMT+2");
        windowsToIanaZones.put("UTC-08", "Etc/GMT+8");
        windowsToIanaZones.put("UTC-09", "Etc/GMT+9");
        windowsToIanaZones.put("UTC-11", "Etc/GMT+11");
        windowsToIanaZones.put("Venezuela Standard Time", "America/Caracas");
        windowsToIanaZones.put("Vladivostok Standard Time", "Asia/Vladivostok");
        windowsToIanaZones.put("W. Australia Standard Time", "Australia/Perth");
        windowsToIanaZones.put("W. Central Africa Standard Time", "Africa/Lagos");
        windowsToIanaZones.put("W. Europe Standard Time", "Europe/Berlin");
        windowsToIanaZones.put("W. Mongolia Standard Time", "Asia/Hovd");
        windowsToIanaZones.put("West Asia Standard Time", "Asia/Tashkent");
        windowsToIanaZones.put("West Bank Standard Time", "Asia/Hebron");
        windowsToIanaZones.put("West Pacific Standard Time", "Pacific/Port_Moresby");
        windowsToIanaZones.put("Yakutsk Standard Time", "Asia/Yakutsk");

        // Variant spellings that toIanaZoneId swaps for a key of windowsToIanaZones before the
        // lookup. For example, Coordinated Universal Time becomes UTC, which then maps to Etc/GMT.
        windowsZoneAliases.put("Turks and Caicos Standard Time", "Turks And Caicos Standard Time");
        windowsZoneAliases.put("Cabo Verde Standard Time", "Cape Verde Standard Time");
        windowsZoneAliases.put("Coordinated Universal Time", "UTC");
        windowsZoneAliases.put("West Bank Gaza Standard Time", "West Bank Standard Time");
        windowsZoneAliases.put("Jerusalem Standard Time", "Israel Standard Time");
        windowsZoneAliases.put("Russia TZ 1 Standard Time", "Kaliningrad Standard Time");
        windowsZoneAliases.put("Russia TZ 2 Standard Time", "Russian Standard Time");
        windowsZoneAliases.put("Russia TZ 3 Standard Time", "Russia Time Zone 3");
        windowsZoneAliases.put("Russia TZ 4 Standard Time", "Ekaterinburg Standard Time");
        windowsZoneAliases.put("Russia TZ 6 Standard Time", "North Asia Standard Time");
        windowsZoneAliases.put("Russia TZ 7 Standard Time", "North Asia East Standard Time");
        windowsZoneAliases.put("Russia TZ 8 Standard Time", "Yakutsk Standard Time");
        windowsZoneAliases.put("Russia TZ 9 Standard Time", "Vladivostok Standard Time");
        windowsZoneAliases.put("Russia TZ 10 Standard Time", "Russia Time Zone 10");
        windowsZoneAliases.put("Russia TZ 11 Standard Time", "Russia Time Zone 11");
        windowsZoneAliases.put("Novosibirsk Standard Time", "N. Central Asia Standard Time");
        windowsZoneAliases.put("Malay Peninsula Standard Time", "Singapore Standard Time");

        // Offsets are text of the form +hhmm or -hhmm. Several abbreviations share an offset, and
        // some abbreviations here, such as BST, appear with a different meaning in
        // ianaToWindowsZones.
        abbreviationOffsets.put("ACDT", "+1030");
        abbreviationOffsets.put("ACST", "+0930");
        abbreviationOffsets.put("ADT", "-0300");
        abbreviationOffsets.put("AEDT", "+1100");
        abbreviationOffsets.put("AEST", "+1000");
        abbreviationOffsets.put("AHDT", "-0900");
        abbreviationOffsets.put("AHST", "-1000");
        abbreviationOffsets.put("AST", "-0400");
        abbreviationOffsets.put("AT", "-0200");
        abbreviationOffsets.put("AWDT", "+0900");
        abbreviationOffsets.put("AWST", "+0800");
        abbreviationOffsets.put("BAT", "+0300");
        abbreviationOffsets.put("BDST", "+0200");
        abbreviationOffsets.put("BET", "-1100");
        abbreviationOffsets.put("BST", "-0300");
        abbreviationOffsets.put("BT", "+0300");
        abbreviationOffsets.put("BZT2", "-0300");
        abbreviationOffsets.put("CADT", "+1030");
        abbreviationOffsets.put("CAST", "+0930");
        abbreviationOffsets.put("CAT", "-1000");
        abbreviationOffsets.put("CCT", "+0800");
        abbreviationOffsets.put("CDT", "-0500");
        abbreviationOffsets.put("CED", "+0200");
        abbreviationOffsets.put("CET", "+0100");
        abbreviationOffsets.put("CEST", "+0200");
        abbreviationOffsets.put("CST", "-0600");
        abbreviationOffsets.put("EAST", "+1000");
        abbreviationOffsets.put("EDT", "-0400");
        abbreviationOffsets.put("EED", "+0300");
        abbreviationOffsets.put("EET", "+0200");
        abbreviationOffsets.put("EEST", "+0300");
        abbreviationOffsets.put("EST", "-0500");
        abbreviationOffsets.put("FST", "+0200");
        abbreviationOffsets.put("FWT", "+0100");
        abbreviationOffsets.put("GMT", "+0000");
        abbreviationOffsets.put("GST", "+1000");
        abbreviationOffsets.put("HDT", "-0900");
        abbreviationOffsets.put("HST", "-1000");
        abbreviationOffsets.put("IDLE", "+1200");
        abbreviationOffsets.put("IDLW", "-1200");
        abbreviationOffsets.put("IST", "+0530");
        abbreviationOffsets.put("IT", "+0330");
        abbreviationOffsets.put("JST", "+0900");
        abbreviationOffsets.put("JT", "+0700");
        abbreviationOffsets.put("MDT", "-0600");
        abbreviationOffsets.put("MED", "+0200");
        abbreviationOffsets.put("MET", "+0100");
        abbreviationOffsets.put("MEST", "+0200");
        abbreviationOffsets.put("MEWT", "+0100");
        abbreviationOffsets.put("MST", "-0700");
        abbreviationOffsets.put("MT", "+0800");
        abbreviationOffsets.put("NDT", "-0230");
        abbreviationOffsets.put("NFT", "-0330");
        abbreviationOffsets.put("NT", "-1100");
        abbreviationOffsets.put("NST", "+0630");
        abbreviationOffsets.put("NZ", "+1100");
        abbreviationOffsets.put("NZST", "+1200");
        abbreviationOffsets.put("NZDT", "+1300");
        abbreviationOffsets.put("NZT", "+1200");
        abbreviationOffsets.put("PDT", "-0700");
        abbreviationOffsets.put("PST", "-0800");
        abbreviationOffsets.put("ROK", "+0900");
        abbreviationOffsets.put("SAD", "+1000");
        abbreviationOffsets.put("SAST", "+0900");
        abbreviationOffsets.put("SAT", "+0900");
        abbreviationOffsets.put("SDT", "+1000");
        abbreviationOffsets.put("SST", "+0200");
        abbreviationOffsets.put("SWT", "+0100");
        abbreviationOffsets.put("USZ3", "+0400");
        abbreviationOffsets.put("USZ4", "+0500");
        abbreviationOffsets.put("USZ5", "+0600");
        abbreviationOffsets.put("USZ6", "+0700");
        abbreviationOffsets.put("UT", "-0000");
        abbreviationOffsets.put("UTC", "-0000");
        abbreviationOffsets.put("UZ10", "+1100");
        abbreviationOffsets.put("WAT", "-0100");
        abbreviationOffsets.put("WET", "-0000");
        abbreviationOffsets.put("WST", "+0800");
        abbreviationOffsets.put("YDT", "-0800");
        abbreviationOffsets.put("YST", "-0900");
        abbreviationOffsets.put("ZP4", "+0400");
        abbreviationOffsets.put("ZP5", "+0500");
        abbreviationOffsets.put("ZP6", "+0600");
    }

    /**
     * Exact, case-sensitive lookups: the alias table is consulted first, then the main table, and
     * a miss throws.
     */
    public static String toIanaZoneId(String zoneName)
        throws DatabaseException
    {
        // Adjust for common, non-canonical Windows time zone names
        if (windowsZoneAliases.containsKey(zoneName))
        {
            zoneName = windowsZoneAliases.get(zoneName);
        }

        if (windowsToIanaZones.containsKey(zoneName))
        {
            return windowsToIanaZones.get(zoneName);
        }
        else
        {
            throw new CryptoException("Unable to resolve the timezone \"" + zoneName +
                    "\" to one recognized by the system.");
        }
    }

    /**
     * Case-sensitive lookup in ianaToWindowsZones with no alias step; an unknown ID throws.
     */
    public static String toWindowsZoneName(String zoneName)
        throws DatabaseException
    {
        if (ianaToWindowsZones.containsKey(zoneName))
        {
            return ianaToWindowsZones.get(zoneName);
        }
        else
        {
            throw new CryptoException("Unable to resolve the timezone \"" + zoneName +
                    "\" to one recognized by the system.");
        }
    }

    /**
     * Converts a Java date pattern to a .Net compatible format; note that this does not provide
     * 100% compatibility
     */
    public static String toNetPattern(String value)
    {
        if (StringHelper.isNullOrEmpty(value))
        {
            return value;
        }

        StringBuffer output = new StringBuffer();
        int index = -1;
        int start = 0;
        boolean skip = false;

        // Walks the pattern quote by quote, alternating between unquoted runs, which get
        // substitutions, and quoted runs, which are copied as they are. start is left on each
        // quote, so every quote is copied at the head of the run that follows it and is never
        // altered.
        do
        {
            index = value.indexOf('\'', index + 1);
            int end = index;

            if (!skip)
            {
                if (index == -1)
                {
                    end = value.length();
                }

                // Replacements run in this order on each unquoted run. HH:mm:ss.SSS ZZZ becomes
                // HH:mm:ss.fff z, because ZZZ is first shortened to Z and then every Z becomes z.
                // a becomes t and EEE becomes ddd.
                String substituted =
                        value.substring(start, end).replaceAll("S", "f").replaceAll("ZZZ", "Z").replaceAll("Z", "z")
                                .replaceAll("EEEE", "dddd").replaceAll("EEE", "ddd").replaceAll("a", "t").replaceAll("G", "g");
                output.append(substituted);
                skip = true;
            }
            else
            {
                output.append(value.substring(start, end));
                skip = false;
            }

            start = index;
        }
        while (index > -1);

        return output.toString();
    }

    /**
     * Built once on first use, with a second null check inside a block synchronized on the
     * EMPTY_STRING literal. The formats take the default locale and zone current at that first
     * call.
     */
    private static void initFormats()
    {
        if (cachedFormats == null)
        {
            synchronized (EMPTY_STRING)
            {
                if (cachedFormats == null)
                {
                    cachedFormats = new DateFormat[24];
                    cachedFormats[FORMAT_DATETIME_SHORT_SHORT] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    cachedFormats[FORMAT_DATETIME_SHORT_MEDIUM] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
                    cachedFormats[FORMAT_DATETIME_SHORT_LONG] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
                    cachedFormats[FORMAT_DATETIME_SHORT_FULL] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
                    cachedFormats[FORMAT_DATETIME_MEDIUM_SHORT] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                    cachedFormats[FORMAT_DATETIME_MEDIUM_MEDIUM] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                    cachedFormats[FORMAT_DATETIME_MEDIUM_LONG] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
                    cachedFormats[FORMAT_DATETIME_MEDIUM_FULL] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL);
                    cachedFormats[FORMAT_DATETIME_LONG_SHORT] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                    cachedFormats[FORMAT_DATETIME_LONG_MEDIUM] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
                    cachedFormats[FORMAT_DATETIME_LONG_LONG] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                    cachedFormats[FORMAT_DATETIME_LONG_FULL] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL);
                    cachedFormats[FORMAT_DATETIME_FULL_SHORT] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
                    cachedFormats[FORMAT_DATETIME_FULL_MEDIUM] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
                    cachedFormats[FORMAT_DATETIME_FULL_LONG] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG);
                    cachedFormats[FORMAT_DATETIME_FULL_FULL] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
                    cachedFormats[FORMAT_DATE_SHORT] = DateFormat.getDateInstance(DateFormat.SHORT);
                    cachedFormats[FORMAT_DATE_MEDIUM] = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    cachedFormats[FORMAT_DATE_LONG] = DateFormat.getDateInstance(DateFormat.LONG);
                    cachedFormats[FORMAT_DATE_FULL] = DateFormat.getDateInstance(DateFormat.FULL);
                    cachedFormats[FORMAT_TIME_SHORT] = DateFormat.getTimeInstance(DateFormat.SHORT);
                    cachedFormats[FORMAT_TIME_MEDIUM] = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                    cachedFormats[FORMAT_TIME_LONG] = DateFormat.getTimeInstance(DateFormat.LONG);
                    cachedFormats[FORMAT_TIME_FULL] = DateFormat.getTimeInstance(DateFormat.FULL);
                }
            }
        }
    }

    private static String toJavaPattern(String value)
    {
        if (StringHelper.isNullOrEmpty(value))
        {
            return value;
        }

        // Results are memoized by input text, so each distinct pattern is converted only once.
        if (convertedPatterns.containsKey(value))
        {
            return (String)convertedPatterns.get(value);
        }

        StringBuffer output = new StringBuffer();
        int index = -1;
        int start = 0;
        boolean skip = false;

        do
        {
            index = value.indexOf('\'', index + 1);
            int end = index;

            if (!skip)
            {
                if (index == -1)
                {
                    end = value.length();
                }

                // The order matters: f and F become S; each Z becomes ZZZ before each z becomes Z;
                // dddd and ddd become EEEE and EEE; t becomes a; g becomes G. Example: ddd, dd MMM
                // yyyy HH:mm:ss.fff zzzz becomes EEE, dd MMM yyyy HH:mm:ss.SSS ZZZZ, while quoted
                // text such as 'T' is left alone.
                String substituted =
                        value.substring(start, end).replaceAll("f", "S").replaceAll("F", "S").replaceAll("Z", "ZZZ")
                                .replaceAll("z", "Z").replaceAll("dddd", "EEEE").replaceAll("ddd", "EEE").replaceAll("t", "a")
                                .replaceAll("g", "G");
                output.append(substituted);
                skip = true;
            }
            else
            {
                output.append(value.substring(start, end));
                skip = false;
            }

            start = index;
        }
        while (index > -1);

        // The memo is keyed by the unconverted text, so a pattern already in Java form is
        // converted again rather than returned as it is.
        convertedPatterns.put(value, output.toString());
        return output.toString();
    }

    private static long ticksToUnixMillis(long ticks)
    {
        // 62135596800000 ms separate the year-1 tick epoch from 1970. Integer division drops the
        // sub-millisecond part, which callers keep through setFractionFromTicks:
        // 621355968000012345 ticks give 1 ms.
        return ticks / 10000 - 62135596800000L;
    }

    private static long unixMillisToTicks(long ticks, int fraction)
    {
        // Inverse of ticksToUnixMillis, with the fraction added as the lowest four decimal digits.
        return (ticks + 62135596800000L) * 10000 + fraction;
    }

    private static long ticksToFileTimeMillis(long ticks)
    {
        // Same conversion for the 1601 epoch, which lies 11644473600000 ms before 1970.
        return ticks / 10000 - 11644473600000L;
    }

    private static long fileTimeToTicks(long ticks, int fraction)
    {
        // Inverse of ticksToFileTimeMillis, used by format's file pattern.
        return (ticks + 11644473600000L) * 10000 + fraction;
    }

    private void initCalendar()
    {
        // A week only counts as the first week of the year when all seven of its days fall in that year
        this.calendar.setMinimalDaysInFirstWeek(7);
    }

    /**
     * Converts a Date-backed value in place, once. The calendar takes the Date's instant in the
     * default zone, and dateValue is cleared so that getJavaDate and format read the calendar from
     * then on. An instance built from a null Date fails here, because setTime needs a Date.
     */
    private void ensureCalendar()
    {
        if (this.calendar == null)
        {
            this.calendar = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
            this.calendar.setTime(this.dateValue);
            initCalendar();
            this.dateValue = null;
        }
    }

    /**
     * Demonstration that prints results to standard output. The printed values depend on the
     * default zone, the locale and the current time, and an exception stops the remaining steps
     * after printing only its message.
     */
    public static void main(String[] args)
    {
        // Test
        DateTimeValue dt = now();
        System.out.println(dt.toString());

        try
        {
            // Builds a value from parts, applies each add method once, prints it and compares it
            // with now.
            DateTimeValue dt2 = new DateTimeValue(2001, 1, 1, 1, 1, 1);

            dt2.addYears(1);
            dt2.addMonths(2);
            dt2.addDays(3);
            dt2.addHours(4);
            dt2.addMinutes(5);
            dt2.addSeconds(6);
            dt2.addMilliseconds(7);

            System.out.println(dt2.toString());

            DateTimeValue dt3 = now();

            System.out.println(dt2.compareTo(dt3));

            // 200 is a century year not divisible by 400, so the first line prints false and the
            // second prints true.
            System.out.println("isLeapYear200 " + isLeapYear(200));
            System.out.println("isLeapYear2004 " + isLeapYear(2004));

            System.out.println("toLongDate " + dt2.getLongDate());
            System.out.println("toShortDate " + dt2.getShortDate());
            System.out.println("toLongTime " + dt2.getLongTime());
            System.out.println("toShortTime " + dt2.getShortTime());

            DateTimeValue dt4 = new DateTimeValue(2001, 1, 1, 1, 1, 1);
            DateTimeValue dt5 = new DateTimeValue(2001, 1, 1, 1, 1, 1);

            System.out.println(dt4.compareTo(dt5));
            System.out.println(dt4.isEqualTo(dt5));
            DateTimeValue dt6 = new DateTimeValue(2001, 1, 4, 2, 3, 5);
            // dt4 is earlier than dt6, so this minus other is negative. The gap of 3 days, 1 hour,
            // 2 minutes and 4 seconds prints -262924 when no daylight-saving change lies in
            // between.
            System.out.println("between " + (dt4.differenceIn(dt6, DateTimeValue.INTERVAL_SECOND)));

            System.out.println("d " + dt6.format("d"));
            System.out.println("D " + dt6.format("D"));
            System.out.println("f " + dt6.format("f"));
            System.out.println("F " + dt6.format("F"));
            System.out.println("g " + dt6.format("g"));
            System.out.println("G " + dt6.format("G"));
            System.out.println("R " + dt6.format("R"));
            System.out.println("s " + dt6.format("s"));
            System.out.println("t " + dt6.format("t"));
            System.out.println("T " + dt6.format("T"));
            System.out.println("u " + dt6.format("u"));
            System.out.println("U " + dt6.format("U"));

            System.out.println("yyyy-MM-dd HH:mm:ss z " + dt6.format("yyyy-MM-dd HH:mm:ss z"));
            System.out.println("yyyy-MM-dd HH:mm:ss.fff " + dt.format("yyyy-MM-dd HH:mm:ss.fff"));
            System.out.println("ddd, yyyy-MM-dd HH:mm:ss " + dt.format("ddd, yyyy-MM-dd HH:mm:ss"));
            System.out.println("ddd, dd MMM yyyy HH:mm:ss.ff zzzz " +
                    dt.format("ddd, dd MMM yyyy HH:mm:ss.ff zzzz"));
            System.out.println("yyyy-MM-dd HH:mm tt " + dt.format("yyyy-MM-dd HH:mm tt"));
            System.out.println("gg yyyy-MM-dd " + dt.format("gg yyyy-MM-dd"));
            // Prints dt6 as 1601-based ticks; its fraction is 0.
            System.out.println("file " + dt6.format("file"));

            // A 1601-based tick count read through the fileTime constructor and printed with the s
            // pattern.
            DateTimeValue fdt = new DateTimeValue(129300428476875000L, true);
            System.out.println("fticks fdt " + fdt.format("s"));

            long ticks = dt6.getTicks();
            System.out.println("ticks " + ticks);

            // getTicks and the tick constructor form a round trip for a value that is not
            // Timestamp-marked. Both calendars are in the default zone with the same week
            // settings, so isEqualTo prints true.
            DateTimeValue dt8 = new DateTimeValue(ticks);
            System.out.println(dt8.toString() + " | " + dt6.isEqualTo(dt8));

            System.out.println("dt3.getYear() " + dt8.getYear());
            System.out.println("dt3.getMonth() " + dt8.getMonth());
            System.out.println("dt3.getDay() " + dt8.getDay());
            System.out.println("dt3.getDayOfWeek() " + dt8.getDayOfWeek());
            System.out.println("dt3.getDayOfYear() " + dt8.getDayOfYear());
            System.out.println("dt3.getHour() " + dt8.getHour());
            System.out.println("dt3.getMinute() " + dt8.getMinute());
            System.out.println("dt3.getSecond() " + dt8.getSecond());
            System.out.println("dt3.getMillisecond() " + dt8.getMillisecond());

            // Day 6 falls in the month's first seven days, so getWeekOfMonth prints 1, and
            // getLastDayOfMonth prints 31 for March.
            DateTimeValue dt9 = new DateTimeValue(2011, 3, 6);
            System.out.println(dt9.toString());
            System.out.println("getDayOfWeek " + dt9.getDayOfWeek());
            System.out.println("getWeekOfMonth " + dt9.getWeekOfMonth());
            System.out.println("getLastDayOfMonth " + dt9.getLastDayOfMonth());

            // test parse

            DateTimeValue dt10 = parseWithPattern("2001-01-04T02:03:05 +0700", "yyyy-MM-dd'T'HH:mm:ss zzz");
            // toJavaPattern turns the input's zzz into ZZZ, which reads +0700. In the output
            // pattern the quoted f stays a literal f, and the trailing ZZZ output gets its colon.
            System.out.println(
                    "parse format 2001-01-04T02:03:05 +0700 => " + dt10.format("yyyy-MM-dd'T'HH:mm:ss 'f' zzz"));

            // fff becomes SSS and ddd becomes EEE, so the weekday name is parsed in the US locale.
            DateTimeValue dt11 = parseWithPattern("Fri, 2012-05-25 13:39:04.016", "ddd, yyyy-MM-dd HH:mm:ss.fff");
            System.out.println(
                    "parse format Fri, 2012-05-25 13:39:54.016 => " + dt11.format("ddd, yyyy-MM-dd HH:mm:ss.fff"));

            DateTimeValue dt12 = parseWithPattern("Fri, 25 May 2012 14:15:44.650 +0800", "ddd, dd MMM yyyy HH:mm:ss.fff zzzz");
            System.out.println("parse format Fri, 25 May 2012 14:15:44.650 +0800 => " +
                    dt12.format("ddd, dd MMM yyyy HH:mm:ss.fff zzzz"));

            // normalizeDateString turns +07:00 into +0700 before the pattern sees the text.
            DateTimeValue dt13 = parseWithPattern("2001/01/04 02:03:05 +07:00", "yyyy/MM/dd HH:mm:ss zzz");
            System.out.println("parse format 2001/01/04 02:03:05 +07:00 => " + dt13.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt14 = parseWithPattern("2001/01/04 02:03:05 EST", "yyyy/MM/dd HH:mm:ss zzz");
            System.out.println("parse format 2001/01/04 02:03:05 EST => " + dt14.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt15 = parseWithPattern("3/4/2012", "M/d/yyyy");

            System.out.println("parse format 3/4/2012 => " + dt15.format("M/d/yyyy"));

            DateTimeValue dt16 = parseWithPattern(
                    "03/04/2012 05:06:07 AM",
                    "MM/dd/yyyy HH:mm:ss tt");

            System.out.println("parse format 03/04/2012 05:06:07 AM => " + dt16.format("MM/dd/yyyy HH:mm:ss tt"));

            // test parse without a pattern
            DateTimeValue dt17 = parse("2001-01-04T02:03:05 +0700");
            // Without a pattern, the text goes through the parse chain: the length cache first,
            // then the locale short date, then the built-in list.
            System.out.println(
                    "parse 2001-01-04T02:03:05 +0700 => " + dt17.format("yyyy-MM-dd'T'HH:mm:ss 'f' zzz"));

            DateTimeValue dt18 = parse("2012-05-25 13:39:04.016");
            System.out.println("parse 2012-05-25 13:39:54.016 => " + dt18.format("yyyy-MM-dd HH:mm:ss.fff"));

            DateTimeValue dt19 = parse("Fri, 25 May 2012 14:15:44.650 +0800");
            System.out.println("parse Fri, 25 May 2012 14:15:44.650 +0800 => " +
                    dt19.format("ddd, dd MMM yyyy HH:mm:ss.fff zzzz"));

            DateTimeValue dt20 = parse("2001/01/04 02:03:05 +07:00");
            System.out.println("parse 2001/01/04 02:03:05 +07:00 => " +
                    dt20.format("yyyy/MM/dd HH:mm:ss zzz", true));

            // UT and the single letters below are test inputs for the parse chain. Whether each
            // one succeeds depends on the zone text that SimpleDateFormat accepts.
            DateTimeValue dt21 = parse("2001/01/04 02:03:05 UT");
            System.out.println("parse 2001/01/04 02:03:05 UT => " +
                    dt21.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt22 = parse("2001/01/04 02:03:05 GMT");
            System.out.println("parse 2001/01/04 02:03:05 GMT => " +
                    dt22.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt23 = parse("2001/01/04 02:03:05 EST");
            System.out.println("parse 2001/01/04 02:03:05 EST => " +
                    dt23.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt24 = parse("2001/01/04 02:03:05 EDT");
            System.out.println("parse 2001/01/04 02:03:05 EDT => " +
                    dt24.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt25 = parse("2001/01/04 02:03:05 CST");
            System.out.println("parse 2001/01/04 02:03:05 CST => " +
                    dt25.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt26 = parse("2001/01/04 02:03:05 CDT");
            System.out.println("parse 2001/01/04 02:03:05 CDT => " +
                    dt26.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt27 = parse("2001/01/04 02:03:05 MST");
            System.out.println("parse 2001/01/04 02:03:05 MST => " +
                    dt27.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt28 = parse("2001/01/04 02:03:05 MDT");
            System.out.println("parse 2001/01/04 02:03:05 MDT => " +
                    dt28.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt29 = parse("2001/01/04 02:03:05 PST");
            System.out.println("parse 2001/01/04 02:03:05 PST => " +
                    dt29.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt30 = parse("2001/01/04 02:03:05 PDT");
            System.out.println("parse 2001/01/04 02:03:05 PDT => " +
                    dt30.format("yyyy/MM/dd HH:mm:ss zzz"));

            // The last six characters 3:05 Z end in Z, so normalizeDateString rewrites the text to
            // 02:03:05 +0000 before parsing.
            DateTimeValue dt31 = parse("2001/01/04 02:03:05 Z");
            System.out.println("parse 2001/01/04 02:03:05 Z => " + dt31.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt32 = parse("2001/01/04 02:03:05 A");
            System.out.println(
                    "parse 2001/01/04 02:03:05 A => " + dt32.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt33 = parse("2001/01/04 02:03:05 M");
            System.out.println(
                    "parse 2001/01/04 02:03:05 M => " + dt33.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt34 = parse("2001/01/04 02:03:05 N");
            System.out.println(
                    "parse 2001/01/04 02:03:05 N => " + dt34.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt35 = parse("2001/01/04 02:03:05 Y");
            System.out.println(
                    "parse 2001/01/04 02:03:05 Y => " + dt35.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTimeValue dt36 = parse("3-4-2012");
            System.out.println("parse 3-4-2012 => " + dt36.format("M-d-yyyy"));

            DateTimeValue dt37 = parse("3/4/2012");
            System.out.println("parse 3/4/2012 => " + dt37.format("M/d/yyyy"));

            DateTimeValue dt38 = parse("7/24/03");
            System.out.println("parse 7/24/03 => " + dt38.format("MM/dd/yy"));

            DateTimeValue dt39 = parse(
                    "03/04/2012 05:06:07 AM");
            System.out.println("parse 03/04/2012 05:06:07 AM => " + dt39.format("MM/dd/yyyy HH:mm:ss tt"));

            // The trailing Z becomes +0000 before parsing. The output is formatted with outUtc
            // true, and the Z is appended by hand.
            DateTimeValue dt40 = parse("2012-06-09T10:42:45Z");
            System.out.println("parse 2012-06-09T10:42:45Z => " +
                    dt40.format("yyyy-MM-dd'T'HH:mm:ss", true) + "Z");

            DateTimeValue dt41 = parse("2007-02-20T08:36:00+10:00");
            System.out.println("parse 2007-02-20T08:36:00+10:00 => " + dt41.format("yyyy-MM-dd'T'HH:mm:sszzz"));

            DateTimeValue dt42 = parse("May 02 2017");
            System.out.println("parse May 02 2017 => " + dt42.format("MMM dd yyyy"));

            // Two spaces lie between the day and the year, and the output pattern keeps the double
            // space.
            DateTimeValue dt43 = parse("May 02  2017");
            System.out.println("parse May 02  2017 => " + dt43.format("MMM dd  yyyy"));

            // toJavaPattern turns the output pattern's tt into aa. For the input, the built-in
            // list holds MM-dd-yy hh:mmaa for this shape.
            DateTimeValue dt44 = parse("08-22-18 06:56PM");
            System.out.println("parse 08-22-18 06:56PM => " + dt44.format("MM-dd-yy hh:mmtt"));
        }
        catch (Exception e)
        {
            // Only the message is printed, and the demonstrations after the failing one are
            // skipped.
            System.out.println(e.getMessage());
        }

    }

    /**
     * Runs once at class initialization. Because it comes last in the class, it runs after the
     * static field initializers above, including those of the four maps it fills.
     */
    static
    {
        initZoneTables();
    }
}
