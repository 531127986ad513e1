/*
 * Implements the SQL function DATE_TRUNC2. It takes a date-part name, a date value and an optional
 * first weekday, and returns a new DateTimeValue with every field finer than that part reset. The
 * part name is lower-cased and looked up in PART_CODES, and the switch builds the result from the
 * date's own components. A null date gives null, while a null, empty or unknown part name raises
 * an error.
 */
package WelveVex;

import java.sql.Types;
import java.util.Hashtable;

public class DateTruncFunction extends BaseFunction {

    private static final int MILLENNIUM = 0;

    private static final int CENTURY = 1;

    private static final int DECADE = 2;

    private static final int YEAR = 3;

    private static final int QUARTER = 4;

    private static final int MONTH = 5;

    private static final int WEEK = 6;

    private static final int DAY_OF_YEAR = 7;

    private static final int HOUR = 8;

    private static final int MINUTE = 9;

    private static final int SECOND = 10;

    /**
     * Keys are lower case; "dayofyear", "weekday" and "day" share one code and all truncate to
     * midnight of the same date.
     */
    private static Hashtable PART_CODES = new Hashtable();
    static {

        PART_CODES.put("millennium", MILLENNIUM);
        PART_CODES.put("century", CENTURY);
        PART_CODES.put("decade", DECADE);
        PART_CODES.put("year", YEAR);
        PART_CODES.put("quarter", QUARTER);
        PART_CODES.put("month", MONTH);
        PART_CODES.put("week", WEEK);
        PART_CODES.put("dayofyear", DAY_OF_YEAR);
        PART_CODES.put("weekday", DAY_OF_YEAR);
        PART_CODES.put("day", DAY_OF_YEAR);
        PART_CODES.put("hour", HOUR);
        PART_CODES.put("minute", MINUTE);
        PART_CODES.put("second", SECOND);
    }

    public DateTruncFunction() {
        super("DATE_TRUNC2", Types.TIMESTAMP, 2, 3);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
        checkArgumentCount(args);
        Object result = null;
        {
            // The part name is checked before the date, so a missing part name is an error even
            // when the date is null.
            if (isNullValue(args[0]) || registry.toStringValue(args[0], (String) null).length() <= 0) {
                throw ErrorFactory4.newError("Function", ErrorFactory4.format("The date part cannot be null."), new Object[] {});
            } else {
                if (isNullValue(args[1])) {
                    return null;
                }
                // first day of the week: 0 = Sunday ... 6 = Saturday
                int firstDayOfWeek = 0;
                // Names are compared without regard to case; an unrecognised name leaves the week
                // starting at 0.
                if (args.length > 2 && !isNullValue(args[2])) {
                    String dayName = registry.toStringValue(args[2], (String) null);
                    if (StringUtil2.equalsIgnoreCase(dayName, "sunday")) {
                        firstDayOfWeek = 0;
                    } else if (StringUtil2.equalsIgnoreCase(dayName, "monday")) {
                        firstDayOfWeek = 1;
                    } else if (StringUtil2.equalsIgnoreCase(dayName, "tuesday")) {
                        firstDayOfWeek = 2;
                    } else if (StringUtil2.equalsIgnoreCase(dayName, "wednesday")) {
                        firstDayOfWeek = 3;
                    } else if (StringUtil2.equalsIgnoreCase(dayName, "thursday")) {
                        firstDayOfWeek = 4;
                    } else if (StringUtil2.equalsIgnoreCase(dayName, "friday")) {
                        firstDayOfWeek = 5;
                    } else if (StringUtil2.equalsIgnoreCase(dayName, "saturday")) {
                        firstDayOfWeek = 6;
                    }
                }
                DateTimeValue date = registry.toDateTime(args[1], (DateTimeValue) null);
                int partCode = -1;
                String part = registry.toStringValue(args[0], (String) null).toLowerCase();
                if (PART_CODES.containsKey(part)) {
                    partCode = (Integer) PART_CODES.get(part.toLowerCase());
                }
                switch(partCode) {
                    case MILLENNIUM:
                        {
                            // Integer division drops the lower digits: year 2024 gives 2000 here,
                            // 2000 for the century case and 2020 for the decade case.
                            int year = (date.getYear() / 1000) * 1000;
                            result = new DateTimeValue(year, 1, 1);
                            break;
                        }
                    case CENTURY:
                        {
                            int year = (date.getYear() / 100) * 100;
                            result = new DateTimeValue(year, 1, 1);
                            break;
                        }
                    case DECADE:
                        {
                            int year = (date.getYear() / 10) * 10;
                            result = new DateTimeValue(year, 1, 1);
                            break;
                        }
                    case YEAR:
                        {
                            result = new DateTimeValue(date.getYear(), 1, 1);
                            break;
                        }
                    case QUARTER:
                        {
                            // Months 1 to 3 give quarter 0, so month 8 gives 7 / 3 = 2 and a start
                            // month of 7.
                            int quarter = (date.getMonth() - 1) / 3;
                            result = new DateTimeValue(date.getYear(), (quarter * 3) + 1, 1);
                            break;
                        }
                    case MONTH:
                        {
                            result = new DateTimeValue(date.getYear(), date.getMonth(), 1);
                            break;
                        }
                    case WEEK:
                        {
                            // daysBack counts back to the most recent first day of the week,
                            // wrapping by 7: with firstDayOfWeek 1, a dayOfWeek of 3 goes back 2
                            // days and 0 goes back 6, while an equal day stays put. Only year,
                            // month and day are passed on, so the time is dropped.
                            int dayOfWeek = date.getDayOfWeek();
                            int daysBack = 0;
                            if (dayOfWeek > firstDayOfWeek) {
                                daysBack = dayOfWeek - firstDayOfWeek;
                            } else if (dayOfWeek < firstDayOfWeek) {
                                daysBack = dayOfWeek - firstDayOfWeek + 7;
                            }
                            DateTimeValue weekStart = new DateTimeValue(date.getYear(), date.getMonth(), date.getDay());
                            weekStart.addDays(-daysBack);
                            result = weekStart;
                            break;
                        }
                    case DAY_OF_YEAR:
                        {
                            result = new DateTimeValue(date.getYear(), date.getMonth(), date.getDay());
                            break;
                        }
                    case HOUR:
                        {
                            // Each time case passes components only down to the named unit and
                            // zero for the finer ones; SECOND passes fields only up to seconds.
                            result = new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), 0, 0);
                            break;
                        }
                    case MINUTE:
                        {
                            result = new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), 0);
                            break;
                        }
                    case SECOND:
                        {
                            result = new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond());
                            break;
                        }
                    default:
                        throw ErrorFactory4.newError("Function", ErrorFactory4.format("Invalid date-part string."), new Object[] {});
                }
            }
        }
        return result;
    }
}
