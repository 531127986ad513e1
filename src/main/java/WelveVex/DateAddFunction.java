/*
 * Adds a signed amount of a named date part to a date-time value and returns the result. invoke
 * resolves the part name through a static table of lowercase aliases into a code. It then switches
 * on that code to call the matching add method on a new DateTimeValue. A null amount or null date
 * yields null, while a missing, unknown or unsupported part raises a Function error.
 */
package WelveVex;

import java.util.Hashtable;

public class DateAddFunction extends BaseFunction {
    /**
     * Declared types for the part string, the amount and the date, in argument order;
     * getParameterTypes returns this array as is.
     */
    private static final int[] parameterTypes = {
            -99, // date part string
            -99, // amount to add
            93, // date value
    };
    /**
     * Part codes; the alias table and the switch in invoke use the same numbers as literals, so
     * changing a code here alone does not change the mapping.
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
    /**
     * Keys are lowercase because invoke lowercases the part before lookup, so "MM" and "mm" both
     * reach code 2; several aliases share one code.
     */
    private static Hashtable datePartCodes = new Hashtable();

    static {
        datePartCodes.put("year", 0);
        datePartCodes.put("yy", 0);
        datePartCodes.put("yyyy", 0);
        datePartCodes.put("quarter", 1);
        datePartCodes.put("qq", 1);
        datePartCodes.put("q", 1);
        datePartCodes.put("month", 2);
        datePartCodes.put("mm", 2);
        datePartCodes.put("m", 2);
        datePartCodes.put("dayofyear", 3);
        datePartCodes.put("dy", 3);
        datePartCodes.put("y", 3);
        datePartCodes.put("day", 4);
        datePartCodes.put("dd", 4);
        datePartCodes.put("d", 4);
        datePartCodes.put("week", 5);
        datePartCodes.put("wk", 5);
        datePartCodes.put("ww", 5);
        datePartCodes.put("weekday", 6);
        datePartCodes.put("dw", 6);
        datePartCodes.put("hour", 7);
        datePartCodes.put("hh", 7);
        datePartCodes.put("minute", 8);
        datePartCodes.put("mi", 8);
        datePartCodes.put("n", 8);
        datePartCodes.put("second", 9);
        datePartCodes.put("ss", 9);
        datePartCodes.put("s", 9);
        datePartCodes.put("millisecond", 10);
        datePartCodes.put("ms", 10);
        datePartCodes.put("microsecond", 11);
        datePartCodes.put("mcs", 11);
        datePartCodes.put("nanosecond", 12);
        datePartCodes.put("ns", 12);
    }

    public DateAddFunction() {
        super("DATEADD", 93, 3, 3);
    }

    @Override
    public int[] getParameterTypes() {
        return parameterTypes;
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] params) throws Exception {
        checkArgumentCount(params);
        // The amount and date are checked for null before the part, so a null part together with a
        // null date returns null rather than throwing.
        if (isNullValue(params[1]) || isNullValue(params[2])) {
            return null;
        } else {
            long value = registry.getLong(params[1], 0L);
            DateTimeValue d;
            // A new DateTimeValue is built from the argument's ticks, so the in-place add calls
            // below change this new object and not the caller's value.
            if (params[2] instanceof DateTimeValue) {
                d = new DateTimeValue(((DateTimeValue) params[2]).getTicks());
            } else {
                d = registry.getDateTime(params[2], (DateTimeValue) null);
            }
            if (isNullValue(params[0])) {
                throw ErrorFactory4.newError("Function", ErrorFactory4.format("The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted."), new Object[]{this.getName()});
            } else {
                // A failed lookup leaves code at -1, which falls to the default branch and reports
                // the lowercased part.
                String part = registry.getString(params[0], "").toLowerCase();
                int code = -1;
                if (datePartCodes.containsKey(part)) {
                    code = (Integer) datePartCodes.get(part);
                }
                switch (code) {
                    // The amount is narrowed to int for every part except seconds and
                    // milliseconds, which receive the long. Quarters become months times three, so
                    // 2 quarters adds 6 months; weeks become days times seven, so 3 weeks adds 21
                    // days.
                    case 0:
                        d.addYears((int) value);
                        break;
                    case 1:
                        d.addMonths((int) value * 3);
                        break;
                    case 2:
                        d.addMonths((int) value);
                        break;
                    // Day of year, day and weekday all add plain days.
                    case 3:
                        d.addDays((int) value);
                        break;
                    case 4:
                        d.addDays((int) value);
                        break;
                    case 5:
                        d.addDays((int) value * 7);
                        break;
                    case 6:
                        d.addDays((int) value);
                        break;
                    case 7:
                        d.addHours((int) value);
                        break;
                    case 8:
                        d.addMinutes((int) value);
                        break;
                    case 9:
                        d.addSeconds(value);
                        break;
                    case 10:
                        d.addMilliseconds(value);
                        break;
                    case 11:
                        throw ErrorFactory4.newError("Function", ErrorFactory4.format("Microsecond is not yet supported."), new Object[0]);
                    case 12:
                        throw ErrorFactory4.newError("Function", ErrorFactory4.format("Nanosecond is not yet supported."), new Object[0]);
                    default:
                        throw ErrorFactory4.newError("Function", ErrorFactory4.format("Invalid date part string [{0}],", new Object[]{part}), new Object[0]);
                }
                return d;
            }
        }
    }
}
