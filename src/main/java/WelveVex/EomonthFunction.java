/*
 * EOMONTH function: returns the last day of the month lying month_to_add months after start_date,
 * or null for a null start; an unreadable date or a non-integer offset raises an error.
 */
package WelveVex;

public class EomonthFunction extends Function {
    public EomonthFunction() {
        super("EOMONTH", 91, 1, 2);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] parameters) throws Exception {
        checkArgumentCount(parameters);
        if (isNullValue(parameters[0]))
            return null;
        String dateStr = registry.getString(parameters[0], null);
        String monthStr = "";
        if (parameters.length > 1)
            monthStr = registry.getString(parameters[1], null);
        int month = 0;
        if (dateStr == null || dateStr.length() <= 0)
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("The value for start_date is not a valid date."), new Object[0]);
        DateTimeValue date;
        try {
            date = registry.getDate(dateStr, new DateTimeValue(0L));
        } catch (Exception exc) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.localize("The value for start_date is not a valid date."), new Object[0]);
        }
        // Without a second argument, or when it is empty or read as null, the offset stays 0.
        if (monthStr != null && monthStr.length() > 0)
            try {
                month = registry.getInt(monthStr, 0);
            } catch (Exception exc) {
                throw ErrorFactory4.newError("Function", ErrorFactory4.localize("The value for month_to_add must be an integer."), new Object[0]);
            }
        // First day of the following month, minus one day.
        date.addMonths(month + 1);
        // After the shift only year and month are kept: a start in month 3 with month_to_add 2
        // moves to month 6, day 1, and subtracting one day lands on the last day of month 5.
        DateTimeValue dtval = new DateTimeValue(date.getYear(), date.getMonth(), 1);
        dtval.addDays(-1);
        return dtval;
    }
}
