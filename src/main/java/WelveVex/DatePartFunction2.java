/*
 * Implements the SQL-style DATEPART function. invoke validates the part name, turns the date
 * argument into a DateTimeValue and checks the optional DATEFIRST. It then looks up the lowercased
 * part in the static PART_CODES alias table and switches on the resulting code to extract one
 * component. A null or empty date yields null, while a null, empty or unknown part name or a bad
 * DATEFIRST raises an error. DATEFIRST changes only the WEEK and WEEKDAY results.
 */
package WelveVex;

import java.util.Calendar;
import java.util.Hashtable;

/**
 DATEPART function.
 */
public class DatePartFunction2 extends BaseFunction
{
    // DatePart codes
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
    private static final int TZ_OFFSET = 13;
    private static final int ISO_WEEK = 14;
    private static final int ISO_WEEKDAY = 15;
    private static final int ISO_YEAR = 16;

    public DatePartFunction2()
    {
        super("DATEPART", 4, 2, 3);    // Arguments: date part, date and optional datefirst
    }

    // Available date-part codes
    private static Hashtable PART_CODES = new Hashtable();
    static 
    {
        PART_CODES.put("year", Integer.valueOf(YEAR));
        PART_CODES.put("yy", Integer.valueOf(YEAR));
        PART_CODES.put("yyyy", Integer.valueOf(YEAR));

        PART_CODES.put("quarter", Integer.valueOf(QUARTER));
        PART_CODES.put("qq", Integer.valueOf(QUARTER));
        PART_CODES.put("q", Integer.valueOf(QUARTER));

        PART_CODES.put("month", Integer.valueOf(MONTH));
        PART_CODES.put("mm", Integer.valueOf(MONTH));
        PART_CODES.put("m", Integer.valueOf(MONTH));

        PART_CODES.put("dayofyear", Integer.valueOf(DAY_OF_YEAR));
        PART_CODES.put("dy", Integer.valueOf(DAY_OF_YEAR));
        PART_CODES.put("y", Integer.valueOf(DAY_OF_YEAR));

        PART_CODES.put("day", Integer.valueOf(DAY));
        PART_CODES.put("dd", Integer.valueOf(DAY));
        PART_CODES.put("d", Integer.valueOf(DAY));

        PART_CODES.put("week", Integer.valueOf(WEEK));
        PART_CODES.put("wk", Integer.valueOf(WEEK));
        PART_CODES.put("ww", Integer.valueOf(WEEK));

        PART_CODES.put("weekday", Integer.valueOf(WEEKDAY));
        PART_CODES.put("dw", Integer.valueOf(WEEKDAY));

        PART_CODES.put("hour", Integer.valueOf(HOUR));
        PART_CODES.put("hh", Integer.valueOf(HOUR));

        PART_CODES.put("minute", Integer.valueOf(MINUTE));
        PART_CODES.put("mi", Integer.valueOf(MINUTE));
        PART_CODES.put("n", Integer.valueOf(MINUTE));

        PART_CODES.put("second", Integer.valueOf(SECOND));
        PART_CODES.put("ss", Integer.valueOf(SECOND));
        PART_CODES.put("s", Integer.valueOf(SECOND));

        PART_CODES.put("millisecond", Integer.valueOf(MILLISECOND));
        PART_CODES.put("ms", Integer.valueOf(MILLISECOND));

        PART_CODES.put("microsecond", Integer.valueOf(MICROSECOND));
        PART_CODES.put("mcs", Integer.valueOf(MICROSECOND));

        PART_CODES.put("nanosecond", Integer.valueOf(NANOSECOND));
        PART_CODES.put("ns", Integer.valueOf(NANOSECOND));

        PART_CODES.put("tzoffset", Integer.valueOf(TZ_OFFSET));
        PART_CODES.put("tz", Integer.valueOf(TZ_OFFSET));

        PART_CODES.put("iso_week", Integer.valueOf(ISO_WEEK));
        PART_CODES.put("isowk", Integer.valueOf(ISO_WEEK));
        PART_CODES.put("isoww", Integer.valueOf(ISO_WEEK));
        PART_CODES.put("isoweek", Integer.valueOf(ISO_WEEK));

        PART_CODES.put("isodow", Integer.valueOf(ISO_WEEKDAY));
        PART_CODES.put("isoyear", Integer.valueOf(ISO_YEAR));
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] args) throws Exception
    {
        checkArgumentCount(args);

        // The part name is checked before the date, so a missing part is reported even when the
        // date is null.
        if (isNullValue(args[0]) || BaseObject.asString(args[0], (String) null).length() <= 0)
        {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("The date part cannot be null."), new Object[0]);
        }

        String part = BaseObject.asString(args[0], (String) null).toLowerCase();
        // A null date returns null before DATEFIRST is parsed, so an invalid DATEFIRST goes
        // unreported in that case.
        if (isNullValue(args[1]))
        {
            return null;
        }

        DateTimeValue value = null;
        if (args[1] instanceof DateTimeValue)
        {
            value = (DateTimeValue)args[1];
        }
        else
        {
            String s = BaseObject.asString(args[1], (String) null);
            if (StringUtils2.isEmpty(s))
            {
                return null;
            }

            // Strings that cannot be parsed fall back to null, and the function then returns null
            // instead of raising an error.
            value = BaseObject.asDateTime((Object) s, (DateTimeValue) null);
            if (value == null)
            {
                return null;
            }
        }

        // Defaults to 7 when no third argument is given or it is empty, so Sunday starts the week.
        int firstDay = 7;
        String datefirst = "";
        if (args.length > 2)
        {
            datefirst = BaseObject.asString(args[2], (String) null);
        }

        {
            boolean isDateFirstSet = false;
            // Non-numeric text makes parseInt throw, and values outside 1..7 leave the flag false;
            // both paths end in the same error.
            try
            {
                if (datefirst != null && datefirst.length() > 0)
                {
                    firstDay = Integer.parseInt(datefirst);
                }
                if (firstDay >= 1 && firstDay <= 7)
                {
                    isDateFirstSet = true;
                }
            }
            catch (Exception e)
            {
                isDateFirstSet = false;
            }

            if (!isDateFirstSet)
            {
                throw ErrorFactory4.newError("Function", ErrorFactory4.format("The datefirst parameter must be an integer from 1 to 7."), new Object[0]);
            }
        }

        // Convert DATEFIRST (1 = Monday ... 7 = Sunday) to a java.util.Calendar day constant
        int jsFirstDay = firstDay % 7 + 1;

        // -1 matches no case, so an unknown part name falls through to the default error.
        int code = -1;
        int result = 0;
        if (PART_CODES.containsKey(part))
        {
            code = ((Integer)(PART_CODES.get(part))).intValue();
        }
        switch (code)
        {
            case YEAR:
                result = value.getYear();
                break;
            case QUARTER:
                // Integer division groups months in threes: for month 11, (11 - 1) / 3 + 1 = 4.
                result = (value.getMonth() - 1) / 3 + 1;
                break;
            case MONTH:
                result = value.getMonth();
                break;
            case DAY_OF_YEAR:
                result = value.getDayOfYear();
                break;
            case DAY:
                result = value.getDay();
                break;
            case WEEK:
                {
                    // The calendar uses the default time zone and locale and overrides only the
                    // first day of the week, so the minimal days in the first week still come from
                    // the locale. With DATEFIRST 1, jsFirstDay is Calendar.MONDAY (2).
                    Calendar curCal = Calendar.getInstance();
                    curCal.setFirstDayOfWeek(jsFirstDay);
                    curCal.setTime(value.getJavaDate());
                    return curCal.get(Calendar.WEEK_OF_YEAR);
                }
            case WEEKDAY:
                {
                    // Weekday counted from the configured first day of the week (1 -> 7)
                    int jsWeekday = value.getDayOfWeek() + 1;
                    // Shifts the weekday so that jsFirstDay maps to 1, wrapping past the end of
                    // the week. With jsFirstDay 2, jsWeekday 3 gives 3 - 2 + 1 = 2 and jsWeekday 1
                    // gives 1 - 2 + 8 = 7. When both values lie in 1..7, the result does too.
                    if (jsWeekday >= jsFirstDay)
                    {
                        result = jsWeekday - jsFirstDay + 1;
                    }
                    else
                    {
                        result = jsWeekday - jsFirstDay + 8;
                    }
                }
                break;
            case HOUR:
                result = value.getHour();
                break;
            case MINUTE:
                result = value.getMinute();
                break;
            case SECOND:
                result = value.getSecond();
                break;
            case MILLISECOND:
                result = value.getMillisecond();
                break;
            case MICROSECOND:
                // The fraction digits produced by the format pattern are parsed back as an int,
                // with 0 if parsing fails.
                return StringUtils2.toInt(value.format("ffffff"), 0);
            case NANOSECOND:
                // Same approach, at nanosecond scale.
                return StringUtils2.toInt(value.format("fffffff00"), 0);
            case TZ_OFFSET:
                throw ErrorFactory4.newError("Function", ErrorFactory4.format("TZoffset is not yet supported."), new Object[0]);
            case ISO_WEEK:
                // The ISO cases return straight from DateTimeValue and ignore DATEFIRST.
                return value.getIsoWeekOfYear();
            case ISO_WEEKDAY:
                return value.getIsoDayOfWeek();
            case ISO_YEAR:
                return value.getIsoYear();
            default:
                throw ErrorFactory4.newError("Function", ErrorFactory4.format("Invalid date-part string."), new Object[0]);
       }
       // Only cases that store into result reach this line; the others have already returned,
       // boxed as Integer.
       return result;
    }
}
