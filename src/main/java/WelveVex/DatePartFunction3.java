/*
 * SQL DATEPART function. The first argument names a date part, matched after lower-casing against
 * the aliases filled in by the static block. The second is a date-time string, and the optional
 * third is datefirst, from 1 to 7 with a default of 7. format3 validates the arguments, parses the
 * date, maps the part to a code and returns that part as a string. Week and weekday depend on
 * datefirst, while ISO week ignores it.
 */
package WelveVex;

import java.util.Calendar;
import java.util.Hashtable;

public class DatePartFunction3 extends FunctionBase implements ConfigResolver {
    /**
     * These codes match the values stored in DATE_PART_CODES and the case labels in format3.
     */
    private static final int YEAR_CODE = 0;
    private static final int QUARTER_CODE = 1;
    private static final int MONTH_CODE = 2;
    private static final int DAY_OF_YEAR_CODE = 3;
    private static final int DAY_CODE = 4;
    private static final int WEEK_CODE = 5;
    private static final int WEEKDAY_CODE = 6;
    private static final int HOUR_CODE = 7;
    private static final int MINUTE_CODE = 8;
    private static final int SECOND_CODE = 9;
    private static final int MILLISECOND_CODE = 10;
    private static final int MICROSECOND_CODE = 11;
    private static final int NANOSECOND_CODE = 12;
    private static final int TIMEZONE_OFFSET_CODE = 13;
    private static final int ISO_WEEK_CODE = 14;
    /**
     * Maps each lower-case part name or abbreviation to one of the codes above. It is filled once
     * by the static block and only read afterwards.
     */
    private static Hashtable DATE_PART_CODES = new Hashtable();

    @Override
    public String getDescription() {
        return "<rsb:info title='DATEPART(datepart, date [,datefirst])' desc='Returns a character string that represents the specified date part of the specified date.'><ns prefix=SqlDate         name=http://www.formatters.example/formatters/string /><input name='datepart' desc='The part of the date to return. The valid values and abbreviations are year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw), hour (hh), minute (mi, n), second (ss, s), millisecond (ms), microsecond (mcs), nanosecond (ns), TZoffset (tz), and ISO_WEEK (isowk,isoww).' req=true/><input name='date' desc='The datetime string.' req=true/><input name='datefirst' desc='The optional datetime string.' /><output desc='The string that represents the specified date part of the specified date.'/></rsb:info>";
    }

    @Override
    public String format3(String[] __$params) throws DatabaseException {
        // Only two or three parameters are accepted, and the count is checked before any parsing.
        if (__$params.length < 2) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "You must set at least two parameters.",
                    new Object[0]);
        }
        if (__$params.length > 3) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "You can set at most three parameters.",
                    new Object[0]);
        }
        // A null or empty date part goes to the final else and is rejected.
        if (__$params[0] != null && __$params[0].length() > 0) {
            String v = __$params[1];
            String df = "";
            // Lower-casing makes the part lookup case-insensitive, so YEAR and Yy both match.
            String dp = __$params[0].toLowerCase();
            if (__$params.length > 2) {
                df = __$params[2];
            }

            DateTimeValue dt = null;
            int firstday = 7;
            boolean num = false;

            try {
                // A date that fails to parse is reported as an invalid date-time string, hiding
                // the parser's own message.
                dt = DateTimeValue.parse(v);
            } catch (Exception e) {
                throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Invalid date-time string.",
                        new Object[0]);
            }

            try {
                // A missing or empty third argument keeps the default 7. A non-number or a value
                // outside 1..7 leaves num false and is rejected below.
                if (df != null && df.length() > 0) {
                    firstday = Integer.parseInt(df);
                }

                if (firstday >= 1 && firstday <= 7) {
                    num = true;
                }
            } catch (Exception e) {
                num = false;
            }

            if (!num) {
                throw ErrorFactory.formatError(StringUtils2.nameOf(this),
                        "The datefirst parameter must be an integer from 1 to 7.", new Object[0]);
            } else {
                // Converts datefirst to a java.util.Calendar day constant: 7 gives 7 % 7 + 1 = 1
                // (Calendar.SUNDAY), and 1 gives 2 (Calendar.MONDAY).
                firstday = firstday % 7 + 1;
                int code = -1;
                // An unknown part leaves code at -1, which falls to the default branch.
                if (DATE_PART_CODES.containsKey(dp)) {
                    code = ((Integer) DATE_PART_CODES.get(dp)).intValue();
                }

                Calendar c;
                int d;
                switch (code) {
                    case 0:
                        return "" + dt.getYear();
                    case 1:
                        // Integer division gives the quarter: month 8 gives (8 - 1) / 3 + 1 = 3.
                        return "" + ((dt.getMonth() - 1) / 3 + 1);
                    case 2:
                        return "" + dt.getMonth();
                    case 3:
                        return "" + dt.getDayOfYear();
                    case 4:
                        return "" + dt.getDay();
                    case 5:
                        // Returns field 3 (WEEK_OF_YEAR) from a default-zone Calendar whose weeks
                        // start on the datefirst day. The minimal days in the first week are left
                        // at the instance default.
                        c = Calendar.getInstance();
                        c.setFirstDayOfWeek(firstday);
                        c.setTime(dt.getJavaDate());
                        return "" + c.get(3);
                    case 6:
                        // Rotates the day number so the datefirst day counts as 1. With firstday
                        // 2, d = 4 gives 4 - 2 + 1 = 3 and d = 1 gives 1 - 2 + 8 = 7.
                        d = dt.getDayOfWeek() + 1;
                        return d >= firstday ? "" + (d - firstday + 1)
                                : "" + (d - firstday + 8);
                    case 7:
                        return "" + dt.getHour();
                    case 8:
                        return "" + dt.getMinute();
                    case 9:
                        return "" + dt.getSecond();
                    case 10:
                        return "" + dt.getMillisecond();
                    case 11:
                        return dt.format("ffffff");
                    case 12:
                        return dt.format("fffffff00");
                    case 13:
                        // TZoffset has a code and aliases but is always rejected.
                        throw ErrorFactory.formatError(StringUtils2.nameOf(this),
                                "TZoffset is not yet supported.", new Object[0]);
                    case 14:
                        // ISO_WEEK uses Monday as the first day of the week and requires four
                        // days in the first week, whatever datefirst is.
                        c = Calendar.getInstance();
                        c.setFirstDayOfWeek(Calendar.MONDAY);
                        c.setMinimalDaysInFirstWeek(4);
                        c.setTime(dt.getJavaDate());
                        return "" + c.get(3);
                    default:
                        // An unknown part ends here with EngineException2, not the formatError
                        // used elsewhere.
                        throw new EngineException2(
                                ErrorFactory.format("Invalid date-part string."));
                }
            }
        } else {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "The date part cannot be null.",
                    new Object[0]);
        }
    }

    static {
        DATE_PART_CODES.put("year", 0);
        DATE_PART_CODES.put("yy", 0);
        DATE_PART_CODES.put("yyyy", 0);
        DATE_PART_CODES.put("quarter", 1);
        DATE_PART_CODES.put("qq", 1);
        DATE_PART_CODES.put("q", 1);
        DATE_PART_CODES.put("month", 2);
        DATE_PART_CODES.put("mm", 2);
        DATE_PART_CODES.put("m", 2);
        DATE_PART_CODES.put("dayofyear", 3);
        DATE_PART_CODES.put("dy", 3);
        DATE_PART_CODES.put("y", 3);
        DATE_PART_CODES.put("day", 4);
        DATE_PART_CODES.put("dd", 4);
        DATE_PART_CODES.put("d", 4);
        DATE_PART_CODES.put("week", 5);
        DATE_PART_CODES.put("wk", 5);
        DATE_PART_CODES.put("ww", 5);
        DATE_PART_CODES.put("weekday", 6);
        DATE_PART_CODES.put("dw", 6);
        DATE_PART_CODES.put("hour", 7);
        DATE_PART_CODES.put("hh", 7);
        DATE_PART_CODES.put("minute", 8);
        DATE_PART_CODES.put("mi", 8);
        DATE_PART_CODES.put("n", 8);
        DATE_PART_CODES.put("second", 9);
        DATE_PART_CODES.put("ss", 9);
        DATE_PART_CODES.put("s", 9);
        DATE_PART_CODES.put("millisecond", 10);
        DATE_PART_CODES.put("ms", 10);
        DATE_PART_CODES.put("microsecond", 11);
        DATE_PART_CODES.put("mcs", 11);
        DATE_PART_CODES.put("nanosecond", 12);
        DATE_PART_CODES.put("ns", 12);
        DATE_PART_CODES.put("tzoffset", 13);
        DATE_PART_CODES.put("tz", 13);
        DATE_PART_CODES.put("iso_week", 14);
        DATE_PART_CODES.put("isowk", 14);
        DATE_PART_CODES.put("isoww", 14);
    }
}
