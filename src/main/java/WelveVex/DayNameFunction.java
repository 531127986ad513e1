package WelveVex;

/**
 * Function that takes a date and returns the name of the day of the week for that date.
 * Format: DAYNAME(date)
 */
public class DayNameFunction extends BaseFunction {
    private static String[] dayNames =
            new String[]
            { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

    /**
     * Function Constructor.
     */
    public DayNameFunction()
    {
        super("DAYNAME", 12, 1, 1);
    }

    /**
     * Returns the name of the day of the week for the given date.
     *
     * @param args Object[0] date. mandatory.
     *
     * @return day name, or null for a null or empty value
     *
     * @throws Exception
     */
    @Override
    public Object invoke(FunctionCallContext row, Object[] args) throws Exception {
        if (isNullValue(args[0]))
        {
            return null;
        }

        // handle string value and conform it to a date
        if (registry.asString(args[0], (String) null).length() <= 0)
        {
            return null;
        }

        DateTimeValue dateTime = null;

        if (args[0] instanceof DateTimeValue)
        {
            dateTime = (DateTimeValue) args[0];
        }
        else
        {
            dateTime = registry.asDateTime(args[0], (DateTimeValue) null);
        }

        if (dateTime == null)
        {
            return null;
        }

        int dayIndex = dateTime.getDayOfWeek();

        // Indexes 1 to 7 map to Monday through Sunday. Index 0 maps through 6 - 0 to Sunday.
        if (dayIndex >= 1)
        {
            return dayNames[dayIndex - 1];
        }

        return dayNames[6 - dayIndex];
    }
}
