/*
 * Implements a DATENAME-style function that takes a date-part name and a date value, and returns
 * the chosen part as a string. The static table maps full names and abbreviations, all lower-case,
 * onto private integer codes. invoke validates the part name, converts the second argument to a
 * DateTimeValue, looks up the code and switches on it. Numeric parts are returned as decimal
 * strings, month and weekday come from DateTimeValue.format, and the week number comes from a
 * java.util.Calendar.
 */
package WelveVex;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Implementation of a DATENAME function. This function is equivalent to the
 * SQL Server DATENAME function.
 *
 */

public class DateNameFunction extends Function {
    /**
     * Private codes used only as switch labels inside invoke; each name in DATE_PART_CODES maps to
     * one of them.
     */
    private static final int YEAR = 0;
    private static final int QUARTER = 1;
    private static final int MONTH = 2;
    private static final int DAY_OF_YEAR = 3;
    private static final int DAY = 4;
    private static final int WEEK = 5;
    private static final int WEEKDAY = 6;
    private static final int HOUR = 7;
    private static final int MINUTE = 8;
    private static final int SECOND = 9;
    private static final int MILLISECOND = 10;
    private static final int MICROSECOND = 11;
    private static final int NANOSECOND = 12;
    private static final int TZOFFSET = 13;

    /**
     * Raw Hashtable with lower-case String keys and Integer values, filled once by the static
     * block below and only read afterwards; invoke lower-cases its argument so that "MM" and "mm"
     * both find MONTH.
     */
    private static Hashtable DATE_PART_CODES;

    static {
        DATE_PART_CODES = new Hashtable();

        // next, we add entries for all the types of date-parts
        DATE_PART_CODES.put("year", YEAR);
        DATE_PART_CODES.put("yy", YEAR);
        DATE_PART_CODES.put("yyyy", YEAR);

        DATE_PART_CODES.put("quarter", QUARTER);
        DATE_PART_CODES.put("qq", QUARTER);
        DATE_PART_CODES.put("q", QUARTER);

        DATE_PART_CODES.put("month", MONTH);
        DATE_PART_CODES.put("mm", MONTH);
        DATE_PART_CODES.put("m", MONTH);

        DATE_PART_CODES.put("dayofyear", DAY_OF_YEAR);
        DATE_PART_CODES.put("dy", DAY_OF_YEAR);
        DATE_PART_CODES.put("y", DAY_OF_YEAR);

        DATE_PART_CODES.put("day", DAY);
        DATE_PART_CODES.put("dd", DAY);
        DATE_PART_CODES.put("d", DAY);

        DATE_PART_CODES.put("week", WEEK);
        DATE_PART_CODES.put("wk", WEEK);
        DATE_PART_CODES.put("ww", WEEK);

        DATE_PART_CODES.put("weekday", WEEKDAY);
        DATE_PART_CODES.put("dw", WEEKDAY);

        DATE_PART_CODES.put("hour", HOUR);
        DATE_PART_CODES.put("hh", HOUR);

        DATE_PART_CODES.put("minute", MINUTE);
        DATE_PART_CODES.put("mi", MINUTE);
        DATE_PART_CODES.put("n", MINUTE);

        DATE_PART_CODES.put("second", SECOND);
        DATE_PART_CODES.put("ss", SECOND);
        DATE_PART_CODES.put("s", SECOND);

        DATE_PART_CODES.put("millisecond", MILLISECOND);
        DATE_PART_CODES.put("ms", MILLISECOND);

        DATE_PART_CODES.put("microsecond", MICROSECOND);
        DATE_PART_CODES.put("mcs", MICROSECOND);

        DATE_PART_CODES.put("nanosecond", NANOSECOND);
        DATE_PART_CODES.put("ns", NANOSECOND);

        DATE_PART_CODES.put("tzoffset", TZOFFSET);
        DATE_PART_CODES.put("tz", TZOFFSET);
    }

    /**
     * Creates new instance of the DATENAME function.
     */
    public DateNameFunction() {
        super("DATENAME", 12, 2, 2);
    }

    /**
     * Invokes the DATENAME function.
     *
     * @param c An execution context.
     * @param parameters The parameters with which to invoke the function.
     * @throws Exception If something in the invocation goes wrong.
     * @return The datename.
     */
    @Override
    public Object invoke(FunctionCallContext c, Object[] parameters)
        throws Exception {
        checkArgumentCount(parameters);

        // The date part is checked first, so a null or empty part name throws even when the date
        // itself is null.
        if (isNullValue(parameters[0]) ||
                (BaseObject.asString(parameters[0], (String) null).length() == 0)) {
            throw ErrorFactory4.newError(
                "Function", ErrorFactory4.format("The date part cannot be null."), new Object[0]);
        }

        if (isNullValue(parameters[1])) {
            return null;
        }

        DateTimeValue date = null;

        // grab the datepart and date values
        String dateValue = BaseObject.asString(parameters[1], (String) null);
        // A date string that asDateTime cannot convert also yields null rather than an error, so
        // bad dates and null dates look the same to the caller.
        date = BaseObject.asDateTime(dateValue, (DateTimeValue) null);
        if (date == null) {
            return null;
        }

        // determine the datepart code
        int datePartCode = -1;

        // An unknown part name leaves datePartCode at -1, which matches no case and reaches the
        // default error.
        if (DATE_PART_CODES.containsKey(
                    BaseObject.asString(parameters[0], (String) null).toLowerCase())) {
            datePartCode = ((Integer) DATE_PART_CODES.get(
                        BaseObject.asString(parameters[0], (String) null).toLowerCase()))
                .intValue();
        }

        // perform the operation
        switch (datePartCode) {
        case YEAR:
            return "" + date.getYear();

        case QUARTER:
            // Integer division maps months 1 to 12 onto quarters 1 to 4; for month 8, (8 - 1) / 3
            // + 1 = 2 + 1 = 3.
            return "" + ((date.getMonth() - 1) / 3 + 1);

        case MONTH:
            return date.format("MMMM");

        case DAY_OF_YEAR:
            return "" + date.getDayOfYear();

        case DAY:
            return "" + date.getDay();

        case WEEK:
            // Calendar.getInstance uses the default time zone and locale, and making Sunday the
            // first day puts week boundaries on Sundays; the locale's minimal-days-in-first-week
            // setting still decides which week counts as week 1.
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            calendar.setTime(date.getJavaDate());

            return "" + calendar.get(Calendar.WEEK_OF_YEAR);

        case WEEKDAY:
            return date.format("dddd");

        case HOUR:
            return "" + date.getHour();

        case MINUTE:
            return "" + date.getMinute();

        case SECOND:
            return "" + date.getSecond();

        case MILLISECOND:
            return "" + date.getMillisecond();

        case MICROSECOND:
            return date.format("ffffff");

        case NANOSECOND:
            return date.format("fffffff00");

        // tz and tzoffset are recognised names but always fail here, with a different message from
        // unknown names.
        case TZOFFSET:
            throw ErrorFactory4.newError(
                "Function", ErrorFactory4.format("TZoffset is not yet supported."), new Object[0]);

        default:
            throw ErrorFactory4.newError(
                "Function", ErrorFactory4.format("Invalid date-part string."), new Object[0]);
        }
    }
}
