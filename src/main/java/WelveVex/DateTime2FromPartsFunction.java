package WelveVex;

/**
/// <rsbfunc title='DATETIME2FROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' desc='Returns the datetime value for the specified year, month, and day.' xs:type='datetime'>
///  <input name='year' desc='The integer expression specifying the year.' req='true' xs:type='integer' />
///  <input name='month' desc='The integer expression specifying the month.' req='true' xs:type='integer' />
///  <input name='day' desc='The integer expression specifying the day.' req='true' xs:type='integer' />
///  <input name='hour' desc='The integer expression specifying the hour.' req='true' xs:type='integer' />
///  <input name='minute' desc='The integer expression specifying the minute.' req='true' xs:type='integer' />
///  <input name='seconds' desc='The integer expression specifying the seconds.' req='true' xs:type='integer' />
///  <input name='fractions' desc='The integer expression specifying the fractions of the second.' req='true' xs:type='integer' />
///  <input name='precision' desc='The integer expression specifying the precision of the fraction.' req='true' xs:type='integer' />
///  <output desc='The datetime value for the specified date and time and with the specified precision.' xs:type='datetime' />
/// </rsbfunc>
*/
public class DateTime2FromPartsFunction extends FormatterBase implements Function2 {

    /**
     * Returns the input metadata for this function.
     */
    @Override
    public String getInfo() {
        return "<rsb:info title='DATETIME2FROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' desc='Returns the datetime value for the specified year, month, and day.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='year' desc='The integer expression specifying the year.' req=true/><input name='month' desc='The integer expression specifying the month.' req=true/><input name='day' desc='The integer expression specifying the day.' req=true/><input name='hour' desc='The integer expression specifying the hour.' req=true/><input name='minute' desc='The integer expression specifying the minute.' req=true/><input name='seconds' desc='The integer expression specifying the seconds.' req=true/><input name='fractions' desc='The integer expression specifying the fractions of the second.' req=true/><input name='precision' desc='The integer expression specifying the precision of the fraction.' req=true/><output desc='The datetime value for the specified date and time and with the specified precision.' xs:type='datetime'/></rsb:info>";
    }

    /**
     * Executes the function with eight arguments and returns a string output
     * @param args arguments
     * @return string output
     * @throws DatabaseException
     */
    @Override
    public String format3(String[] args) throws DatabaseException {
        // All eight arguments are required, even when precision is 0.
        if (args.length != 8) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Eight parameters are required.", new Object[0]);
        }

        int year;
        int month;
        int day;
        int hour;
        int minute;
        int seconds;
        int fractions;
        int precision;
        try {
            // Each argument is parsed on its own, so the error message names the first field that
            // is not a valid integer.
            year = Integer.parseInt(args[0]);
        } catch (Exception ex) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Year is not a valid value.", new Object[0]);
        }
        try {
            month = Integer.parseInt(args[1]);
        } catch (Exception ex) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Month is not a valid value.", new Object[0]);
        }
        try {
            day = Integer.parseInt(args[2]);
        } catch (Exception ex) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Day is not a valid value.", new Object[0]);
        }
        try {
            hour = Integer.parseInt(args[3]);
        } catch (Exception ex) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Hour is not a valid value.", new Object[0]);
        }
        try {
            minute = Integer.parseInt(args[4]);
        } catch (Exception ex) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Minutes is not a valid value.", new Object[0]);
        }
        try {
            seconds = Integer.parseInt(args[5]);
        } catch (Exception ex) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Seconds is not a valid value.", new Object[0]);
        }
        try {
            fractions = Integer.parseInt(args[6]);
        } catch (Exception ex) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Fraction is not valid.", new Object[0]);
        }
        try {
            precision = Integer.parseInt(args[7]);
        } catch (Exception ex) {
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Precision parameter is not valid.", new Object[0]);
        }

        // Fractions and precision are not part of this value. They are appended as text below.
        DateTimeValue d = new DateTimeValue(year, month, day, hour, minute, seconds);
        String retVal = d.format("yyyy-MM-dd HH:mm:ss");

        // The fraction is padded with zeros on the right or cut to precision digits. Examples:
        // fractions 5 with precision 3 gives ".500", 12345 with precision 2 gives ".12", and
        // precision 0 or less gives no fraction.
        String fStr = "" + fractions;
        if (precision > fStr.length()) {
            int i = precision - fStr.length();
            while (i > 0) {
                fStr += "0";
                i--;
            }
        } else if (precision <= 0) {
            fStr = "";
        } else {
            fStr = fStr.substring(0, precision);
        }

        // With no fraction digits the result has no trailing ".".
        if (fStr.length() > 0) {
            retVal += "." + fStr;
        }

        return retVal;
    }
}
