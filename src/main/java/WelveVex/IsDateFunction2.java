/*
 * Checks whether a text parses as a date, time or datetime, optionally against a given pattern,
 * and returns "1" or "0" as a string.
 */
package WelveVex;

/**
 * ISDATE(date, [date_format])
 * Returns 1 if the value is a valid date, time, or datetime value; otherwise, 0.
 */
public class IsDateFunction2 extends FunctionBase implements Function2 {

    @Override
    public String getDescription() {
        // Description markup for the function, listing one required input, one optional format and
        // an int output.
        return "<rsb:info title='ISDATE(date, [date_format])' desc='Returns 1 if the value is a valid date, time, or datetime value; otherwise, 0.'>" +
                "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />" +
                "<input name='date' desc='The datetime string.' req='true'/>" +
                "<input name='date_format' desc='The optional datetime format.' />" +
                "<output desc='Returns 1 if the value is a valid date. Otherwise, 0.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String format3(String[] params) throws DatabaseException {
        // Accepts one or two parameters; zero, or more than two, raises a format error.
        if(params.length < 1) { throw ErrorFactory.formatError(StringUtil2.nameOf(this), "At least one parameter is required.", new Object[0]); }
        if(params.length > 2) { throw ErrorFactory.formatError(StringUtil2.nameOf(this), "You must set two parameters.", new Object[0]); }

        String date = params[0];
		String dateFormat = "";
		if(params.length > 1){
			dateFormat = params[1];
		}

        // Null or empty input returns "0" before any parse is tried.
        if(date == null || date.length() <= 0) { return "0"; }

		String result = "0";
		try{
			// A null or empty format uses the general parser; any exception from either parser
			// leaves the result at "0".
			if(dateFormat == null || dateFormat.length() <= 0) {
				DateTimeValue.parse(date);
			}else {
				DateTimeValue.parseWithPattern(date, dateFormat);
			}
			result = "1";
		}catch (Exception e) {
			result = "0";
		}
		return result;

    }
}
