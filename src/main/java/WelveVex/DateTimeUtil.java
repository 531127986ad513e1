/*
 * Parses date strings against a fixed list of US-locale SimpleDateFormat patterns, formats dates
 * back to text, and wraps one Calendar per instance for field reads, time shifts and zone offsets.
 * Parsing tries every pattern and keeps each one that succeeds together with its Date.
 * pickBestMatch then chooses among them, and a total failure becomes SqlException 202. Instances
 * are mutable: the add methods change the held Calendar and return the same object for chaining.
 */
package WelveVex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

class DateTimeUtil
{
  /**
   * Order matters here. pickBestMatch falls back to the first pattern in this list that parsed, so
   * earlier entries win unless a literal-'Z' pattern fits the input length exactly.
   */
  public static final String[] MS_DATE_FORMATS =
  {
    "EEE, d MMM yy HH:mm:ss Z",
    "EEE, d MMM yyyy HH:mm:ss Z",
    "d MMM yy HH:mm:ss Z",
    "d MMM yyyy HH:mm:ss Z",
    "MM/dd/yyyy HH:mm:ss",
    "EEEE, MMMM dd, yyyy h:mm:ss a",
    "yyyy'-'MM'-'dd'T'HH':'mm':'ss",
    "yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
    "M/d/yyyy hh:mm:ss a",
    "M/d/yyyy hh:mm a",
    "EEEE, MMMM dd, yyyy h:mm:ss a",
    "EEEE, MMMM dd yyyy h:mm a",
    "yyMMddHHmmssZ",
    "yyyyMMddHHmmssZ",
    "yyyyMMddHHmmss'Z'",
    "yyMMddHHmmss'Z'",
    "yyMMddHHmmsszzzz",
    "yyyyMMddHHmmsszzzz",
    "yyyyMMddHHmmssSSSS",
    "dd-MMM-yyyy HH:mm:ss"
  };
  /**
   * Fixed to US so that English day and month names in these patterns parse and print the same
   * whatever the default locale is.
   */
  private static Locale LOCALE = Locale.US;

  private Calendar calendar = null;

  /**
   * Returns null instead of throwing for a bad pattern or an unparsable value, so the caller can
   * go on to the next pattern. DateFormat.parse(String) need not consume the whole text, so a
   * short pattern can also succeed on a longer value.
   */
  static Date parseWithPattern(String pattern, String value)
  {
    try
    {
      SimpleDateFormat sdf = new SimpleDateFormat(pattern, LOCALE);
      // A quoted 'Z' is literal text, not a zone field, so the value carries no offset of its own;
      // parsing in GMT keeps it from being read as local time.
      if (pattern.endsWith("'Z'"))
      {
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      }
      return sdf.parse(value);
    }
    catch (Exception ignored) {}
    return null;
  }

  public static String currentTimestamp()
  {
    return formatNow("MM/dd/yyyy HH:mm:ss");
  }

  public static String formatNow(String format)
  {
    return new DateTimeUtil().format(format);
  }

  static Date parseDate(String value)
  {
    return parseDateAny(value, true);
  }

  static Date parseDateAny(String value, boolean enlightened)
  {
    return parseWithFormats(value, MS_DATE_FORMATS, enlightened);
  }

  /**
   * The two lists come from parseWithFormats, where pattern i produced result i; an empty list
   * gives null. The loop walks back from the last success, looking for a quoted-'Z' pattern whose
   * length without those three characters equals the value's length without its trailing Z. For
   * example, "yyyyMMddHHmmss'Z'" is 14 characters after stripping and fits any 15-character value
   * ending in Z. With no such fit, the first success in list order is returned.
   */
  static Date pickBestMatch(Vector patterns, Vector results, String value)
  {
    if (patterns.size() == 0) {
      return null;
    }
    for (int i = patterns.size() - 1; i >= 0; i--)
    {
      String pattern = (String)patterns.get(i);
      if (pattern.endsWith("'Z'"))
      {
        String patternInput = value;
        if (patternInput.endsWith("Z"))
        {
          String noZpattern = pattern.substring(0, pattern.length() - 3);
          String noZpatternInput = patternInput.substring(0, patternInput.length() - 1);
          if (noZpattern.length() == noZpatternInput.length())
          {
            return (Date)results.get(i);
          }
        }
      }
    }
    return (Date)results.get(0);
  }

  /**
   * Index i in the pattern and result lists always refers to the same successful parse, because
   * both are filled in formats order. If no pattern matched, or the loop threw, the method throws
   * SqlException 202.
   */
  static Date parseWithFormats(String value, String[] formats, boolean check)
  {
    try
    {
      Vector patterns = new Vector();
      Vector results = new Vector();
      Date ret = null;
      for (int i = 0; i < formats.length; i++)
      {
        Date result;
        if ((result = parseWithPattern(formats[i], value)) != null)
        {
          patterns.add(formats[i]);
          results.add(result);
        }
      }
      ret = pickBestMatch(patterns, results, value);
      if (ret != null) {
        return ret;
      }
    }
    catch (Exception ex) {}
    throw new SqlException(202, "Date string is in an unknown format.");
  }

  static String formatDate(Date date, String format)
  {
    try
    {
      SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
      return sdf.format(date);
    }
    catch (Exception e)
    {
      throw new SqlException(202, "Could not understand date format string.");
    }
  }

  static String normalizeDate(String s)
    throws SqlException
  {
    // Removes the span from the first '(' to the first ')' before parsing, so "a (b) c" becomes "a
    // c". If ')' comes before '(' or either one is missing, the text is parsed unchanged.
    int start = s.indexOf('(');
    int end = s.indexOf(')');
    if ((start > -1) && (end > start)) {
      s = s.substring(0, start) + s.substring(end + 1);
    }
    return formatDate(parseDate(s), "MM/dd/yyyy HH:mm:ss");
  }

  public static String formatRfc1123Now()
  {
    return formatNow("EEE, d MMM yyyy HH:mm:ss Z");
  }

  /**
   * Calendar field 15 is ZONE_OFFSET, the default zone's raw offset in milliseconds. Dividing by
   * 3,600,000 keeps whole hours truncated toward zero, so +5:30 gives 5. One hour is added when
   * the date (or now, if date is null) falls in daylight time, so a raw -5 in summer gives -4.
   */
  public static int timezoneOffsetHours(Date date)
  {
    Calendar cal = Calendar.getInstance();
    int offset = cal.get(15) / 3600000;
    boolean daylight = cal.getTimeZone().inDaylightTime(date == null ? new Date() : date);
    if (daylight) {
      offset++;
    }
    return offset;
  }

  public static DateTimeUtil newInstance()
  {
    return new DateTimeUtil();
  }

  public DateTimeUtil()
  {
    this(new Date());
  }

  public DateTimeUtil(Date date)
  {
    this.calendar = Calendar.getInstance();
    this.calendar.setTime(date);
  }

  public DateTimeUtil(String value)
  {
    this(parseDate(value));
  }

  /**
   * The instant is the given epoch milliseconds. The zone is switched to GMT for setTime and then
   * restored, so field getters afterwards read in the original default zone.
   */
  public DateTimeUtil(long milliseconds)
  {
    this.calendar = Calendar.getInstance();
    TimeZone timeZone = this.calendar.getTimeZone();
    this.calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    this.calendar.setTime(new Date(milliseconds));

    this.calendar.setTimeZone(timeZone);
  }

  public DateTimeUtil(String value, String format)
  {
    this(parseWithFormats(value, new String[] { format }, false));
  }

  @Override
public String toString()
  {
    return format("MM/dd/yyyy HH:mm:ss");
  }

  public String format(String format)
  {
    return formatDate(getDate(), format);
  }

  public Date getDate()
  {
    return this.calendar.getTime();
  }

  public long getGmtMillis()
  {
    Calendar cc = (Calendar)this.calendar.clone();
    cc.setTime(getDate());
    cc.setTimeZone(TimeZone.getTimeZone("GMT"));
    return cc.getTimeInMillis();
  }

  public long getLocalMillis()
  {
    Calendar cc = (Calendar)this.calendar.clone();
    cc.setTime(getDate());
    return cc.getTimeInMillis();
  }

  public String formatGmt(String format)
  {
    // The printed fields follow the formatter's zone, which is set to GMT here, so the output is
    // GMT whatever the default zone is.
    Calendar cc = (Calendar)this.calendar.clone();
    cc.setTime(getDate());
    cc.setTimeZone(TimeZone.getTimeZone("GMT"));
    SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    return sdf.format(cc.getTime());
  }

  public int getTimezoneOffset()
  {
    return timezoneOffsetHours(getDate());
  }

  public String getOffsetString()
  {
    int hours = getTimezoneOffset();
    // The hour count without its sign; the sign is added below, so -5 gives
    // "-05:00" and 11 gives "+11:00".
    String absHours = hours > 0 ? "" + hours : "" + -hours;
    // From -10 down the hour already has two digits, so no padding zero is added: -10 gives
    // "-10:00". An offset of zero falls to the "+0" case and gives "+00:00".
    if (hours <= -10) {
      return "-" + absHours + ":00";
    }
    if (hours < 0) {
      return "-0" + absHours + ":00";
    }
    if (hours < 10) {
      return "+0" + absHours + ":00";
    }
    return "+" + absHours + ":00";
  }

  public int getDayOfMonth()
  {
    return this.calendar.get(5);
  }

  public int getYear()
  {
    return this.calendar.get(1);
  }

  public DateTimeUtil addMillis(long milliseconds)
  {
    this.calendar.setTimeInMillis(this.calendar.getTimeInMillis() + milliseconds);
    return this;
  }

  public DateTimeUtil addMinutes(int minutes)
  {
    // Field 12 is MINUTE and field 13 (below) is SECOND. Calendar.add carries into larger fields,
    // so adding 90 minutes to 23:00 gives 00:30 of the next day.
    this.calendar.add(12, minutes);
    return this;
  }

  public DateTimeUtil addSeconds(int seconds)
  {
    this.calendar.add(13, seconds);
    return this;
  }

  public int compareTo(DateTimeUtil value)
  {
    return getDate().compareTo(value.getDate());
  }
}
