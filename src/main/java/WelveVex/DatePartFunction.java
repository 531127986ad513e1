/*
 * Implements an EXTRACT-style function that returns one component of a date: year, month, day,
 * hour, minute or second. The part name is lowercased and looked up in a static table of codes,
 * and a switch maps each code to the matching DateTimeValue getter. A null or empty part name
 * raises an error, and so does an unknown one. A null, empty or unparsable date returns null
 * instead of a value.
 */
package WelveVex;

import java.util.Hashtable;

public class DatePartFunction extends BaseFunction {
    private static final int YEAR_PART = 0;
    private static final int MONTH_PART = 1;
    private static final int DAY_PART = 2;
    private static final int HOUR_PART = 3;
    private static final int MINUTE_PART = 4;
    private static final int SECOND_PART = 5;
    /**
     * Maps lowercase part names to the codes above, so lookups only match lowercased keys.
     */
    private static Hashtable PART_CODES = new Hashtable();

    static {
        PART_CODES.put("year", YEAR_PART);
        PART_CODES.put("month", MONTH_PART);
        PART_CODES.put("day", DAY_PART);
        PART_CODES.put("hour", HOUR_PART);
        PART_CODES.put("minute", MINUTE_PART);
        PART_CODES.put("second", SECOND_PART);
    }

    public DatePartFunction() {
        super("EXTRACT", 4, 2, 2);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] arguments) throws Exception {
        checkArgumentCount(arguments);
        // The part name is checked before the date, so a missing part raises an error even when
        // the date is null.
        if (isNullValue(arguments[0]) || ((BaseObject.asString(arguments[0], (String) null)).length() <= 0)) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("The date part cannot be null."), new Object[0]);
        }

        // Lowercasing lets "YEAR", "Year" and "year" all match the table key "year".
        String datePart = (BaseObject.asString(arguments[0], (String) null)).toLowerCase();
        if (isNullValue(arguments[1])) {
            return null;
        }

        DateTimeValue date;
        // A DateTimeValue is used as it is; any other value is turned into a string and parsed,
        // and null is returned if parsing fails.
        if (arguments[1] instanceof DateTimeValue) {
            date = (DateTimeValue) arguments[1];
        } else {
            String dateStr = BaseObject.asString(arguments[1], (String) null);
            if (StringUtil2.isNullOrEmpty(dateStr)) {
                return null;
            }

            date = BaseObject.asDateTime(dateStr, (DateTimeValue) null);
            if (date == null) {
                return null;
            }
        }

        // An unsupported name such as "week" fails this check and raises the error naming it,
        // instead of reaching the switch.
        if (PART_CODES.containsKey(datePart)) {
            // The table holds boxed Integers, which are unboxed here for the switch.
            switch ((int) (Integer) PART_CODES.get(datePart)) {
                case YEAR_PART:
                    return date.getYear();
                case MONTH_PART:
                    return date.getMonth();
                case DAY_PART:
                    return date.getDay();
                case HOUR_PART:
                    return date.getHour();
                case MINUTE_PART:
                    return date.getMinute();
                case SECOND_PART:
                    return date.getSecond();
                default:
                    // Never to happen
                    break;
            }
        } else {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("The parameter '{0}' is not supported!", new Object[]{datePart}), new Object[0]);
        }

        throw ErrorFactory4.newError("Function", ErrorFactory4.format("Invalid date-part string."), new Object[0]);
    }
}
