package WelveVex;

public class DateFromPartsFunction2 extends FormatterBase implements Function2 {
    @Override
    public String getDocumentation() {
        return "<rsb:info title='DATEFROMPARTS(integer_year, integer_month, integer_day)'"
                        + " desc='Returns the datetime value for the specified year, month, and day.'>"
                        + "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"
                        + "<input name='year' desc='The integer expression specifying the year.' req='true'/>"
                        + "<input name='month' desc='The integer expression specifying the month.' req='true'/>"
                        + "<input name='day' desc='The integer expression specifying the day.' req='true'/>"
                        + "<output desc='The datetime expression for the specified year, month, and day.' xs:type='datetime'/>"
                        + "</rsb:info>";
    }

    @Override
    public String format3(String[] values) throws DatabaseException {
        // An empty array or more than three values is rejected with the three-parameters error
        // before any parsing.
        if (values.length < 1 || values.length > 3) {
            throw ErrorFactory.formatError(StringUtil2.nameOf(this), "You must set three parameters.",
                    new Object[0]);
        }

        int year, month, day;
        // Each part is parsed in its own try block so the error names the part that failed;
        // parseInt rejects blanks, decimals and surrounding spaces, so "2024 " fails as the year.
        try {
            year = Integer.parseInt(values[0]);
        } catch (Exception e) {
            throw ErrorFactory.formatError(StringUtil2.nameOf(this), "Year is not a valid value.",
                    new Object[0]);
        }

        try {
            month = Integer.parseInt(values[1]);
        } catch (Exception e) {
            throw ErrorFactory.formatError(StringUtil2.nameOf(this), "Month is not a valid value.",
                    new Object[0]);
        }

        try {
            day = Integer.parseInt(values[2]);
        } catch (Exception e) {
            throw ErrorFactory.formatError(StringUtil2.nameOf(this), "Day is not a valid value.",
                    new Object[0]);
        }

        // For example {"2024", "2", "29"} builds DateTimeValue(2024, 2, 29); no range check
        // happens here, so a value such as month 13 reaches DateTimeValue unchanged.
        return new DateTimeValue(year, month, day).getShortDate();
    }

}
