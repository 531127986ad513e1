/*
 * Implements a DATENAME-style function: format3 takes a date-part name and a date string and
 * returns that part of the date as text, while getDescription returns the function's metadata
 * markup. The part name is lowercased and looked up in DATE_PART_CODES, which maps each full name
 * and abbreviation to a numeric code, and that code selects one branch of a switch over the parsed
 * DateTimeValue. Argument count, an empty part name and an unparsable date are checked in that
 * order before the lookup.
 */
package WelveVex;

import java.util.Calendar;
import java.util.Hashtable;

public class DateNameFunction2 extends FormatterBase
  implements ConfigResolver
{
  private static final int YEAR = 0;
  private static final int QUARTER = 1;
  private static final int MONTH = 2;
  private static final int DAY_OF_YEAR = 3;
  private static final int DAY = 4;
  private static final int WEEK = 5;
  /**
   * The static block stores lowercase keys with literal Integer values equal to these constants,
   * for example "quarter", "qq" and "q" all map to 1.
   */
  private static final int WEEKDAY = 6; private static final int HOUR = 7; private static final int MINUTE = 8; private static final int SECOND = 9; private static final int MILLISECOND = 10; private static final int MICROSECOND = 11; private static final int NANOSECOND = 12; private static final int TZOFFSET = 13; private static Hashtable DATE_PART_CODES = new Hashtable();

  static {
    DATE_PART_CODES.put("year", new Integer(0));
    DATE_PART_CODES.put("yy", new Integer(0));
    DATE_PART_CODES.put("yyyy", new Integer(0));

    DATE_PART_CODES.put("quarter", new Integer(1));
    DATE_PART_CODES.put("qq", new Integer(1));
    DATE_PART_CODES.put("q", new Integer(1));

    DATE_PART_CODES.put("month", new Integer(2));
    DATE_PART_CODES.put("mm", new Integer(2));
    DATE_PART_CODES.put("m", new Integer(2));

    DATE_PART_CODES.put("dayofyear", new Integer(3));
    DATE_PART_CODES.put("dy", new Integer(3));
    DATE_PART_CODES.put("y", new Integer(3));

    DATE_PART_CODES.put("day", new Integer(4));
    DATE_PART_CODES.put("dd", new Integer(4));
    DATE_PART_CODES.put("d", new Integer(4));

    DATE_PART_CODES.put("week", new Integer(5));
    DATE_PART_CODES.put("wk", new Integer(5));
    DATE_PART_CODES.put("ww", new Integer(5));

    DATE_PART_CODES.put("weekday", new Integer(6));
    DATE_PART_CODES.put("dw", new Integer(6));

    DATE_PART_CODES.put("hour", new Integer(7));
    DATE_PART_CODES.put("hh", new Integer(7));

    DATE_PART_CODES.put("minute", new Integer(8));
    DATE_PART_CODES.put("mi", new Integer(8));
    DATE_PART_CODES.put("n", new Integer(8));

    DATE_PART_CODES.put("second", new Integer(9));
    DATE_PART_CODES.put("ss", new Integer(9));
    DATE_PART_CODES.put("s", new Integer(9));

    DATE_PART_CODES.put("millisecond", new Integer(10));
    DATE_PART_CODES.put("ms", new Integer(10));

    DATE_PART_CODES.put("microsecond", new Integer(11));
    DATE_PART_CODES.put("mcs", new Integer(11));

    DATE_PART_CODES.put("nanosecond", new Integer(12));
    DATE_PART_CODES.put("ns", new Integer(12));

    DATE_PART_CODES.put("tzoffset", new Integer(13));
    DATE_PART_CODES.put("tz", new Integer(13));
  }

  @Override
  public String getDescription()
  {
    return "<rsb:info title='DATENAME(datepart , date)' desc='Returns the character string that represents the specified date part of the specified date.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='datepart' desc='The part of the date to return. The valid values and abbreviations are year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw), hour (hh), minute (mi, n), second (ss, s), millisecond (ms), microsecond (mcs), nanosecond (ns), and TZoffset (tz).' req='true'/><input name='date' desc='The datetime expression.' req='true'/><output desc='The string that represents the specified date part of the specified date.' /></rsb:info>";
  }

  @Override
  public String format3(String[] args) throws DatabaseException
  {
    // Anything but exactly two arguments fails before either one is looked at.
    if (args.length != 2)
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "Two parameters are required.", new Object[0]);
    // A null or empty part name is rejected before the date is parsed, so this error wins over a
    // bad date.
    if ((args[0] == null) || (args[0].length() <= 0)) {
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "The date part cannot be null.", new Object[0]);
    }

    String date = args[1];
    DateTimeValue sDate = null;

    try
    {
      // Any exception from parsing becomes the same formatError, and the original exception is
      // dropped.
      sDate = DateTimeValue.parse(date); } catch (Exception e) {
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "Invalid date-time string.", new Object[0]);
    }
    // An unknown name leaves -1, which matches no case and reaches the throw after the switch.
    int lDatePart = -1;
    if (DATE_PART_CODES.containsKey(args[0].toLowerCase())) {
      lDatePart = ((Integer)DATE_PART_CODES.get(args[0].toLowerCase())).intValue();
    }
    switch (lDatePart) {
    case 0:
      return "" + sDate.getYear();
    case 1:
      // Integer division groups the getQuarter() value by threes: 1 to 3 give 1, 4 to 6 give 2,
      // and 5 gives (5 - 1) / 3 + 1 = 2.
      return "" + ((sDate.getQuarter() - 1) / 3 + 1);
    case 2:
      return sDate.format("MMMM");
    case 3:
      return "" + sDate.getDayOfYear();
    case 4:
      return "" + sDate.getDay();
    case 5:
      // Field 1 is Calendar.SUNDAY and field 3 is Calendar.WEEK_OF_YEAR, so weeks start on Sunday,
      // using the default time zone and locale.
      Calendar c = Calendar.getInstance();
      c.setFirstDayOfWeek(1);
      c.setTime(sDate.getJavaDate());

      return "" + c.get(3);
    case 6:
      return sDate.format("dddd");
    case 7:
      return "" + sDate.getHour();
    case 8:
      return "" + sDate.getMinute();
    case 9:
      return "" + sDate.getSecond();
    case 10:
      return "" + sDate.getMillisecond();
    case 11:
      return sDate.format("ffffff");
    case 12:
      return sDate.format("fffffff00");
    case 13:
      // tzoffset and tz are accepted names, but this case always raises an error.
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "TZoffset is not yet supported.", new Object[0]);
    }
    // Unknown names end here with a CryptoException rather than the formatError used by the other
    // checks.
    throw new CryptoException(ErrorFactory.format("Invalid date-part string."));
  }
}
