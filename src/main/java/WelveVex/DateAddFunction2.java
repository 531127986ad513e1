package WelveVex;

/**
 * The dateadd formatter: the attribute date moved by a number of intervals, in the output format.
 */
public class DateAddFunction2 extends FunctionBase3 implements Function2 {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | " + StringUtil2.getFunctionName(this) + "(interval, integer_value[, outputformat][, inputformat])]' desc='Returns the date represented by the attribute value with the number of intervals specified by the second parameter added.'>"
			+ "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"
			+ "<input name='interval' desc='The interval to add.' required='true' values='Year,Month,Day,Hour,Minute,Second,Millisecond'/>"
			+ "<input name='value' desc='The number of intervals to add; a negative number subtracts.' required='true'/>"
			+ "<input name='outputformat' desc='The optional output format specifier. Default is the standard datetime format.'/>"
			+ "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>"
			+ "<output desc='The new date.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		if (params.length < 2)
			throw new DatabaseException(StringUtil2.getFunctionName(this), "You must set at least two parameters.");
		try {
			String outputformat = params.length > 2 ? params[2] : null;
			String inputformat = params.length > 3 ? params[3] : null;
			// An empty attribute value is now, as with date; an amount that is no integer is an
			// error.
			DateTimeValue date = StringUtil2.parseDate(value, DateTimeValue.now(), inputformat);
			int amount = StringUtil2.parseInt(params[1], 0);
			String interval = params[0] == null ? "" : params[0].toLowerCase();
			if (interval.equals("year"))
				date.addYears(amount);
			else if (interval.equals("month"))
				date.addMonths(amount);
			else if (interval.equals("day"))
				date.addDays(amount);
			else if (interval.equals("hour"))
				date.addHours(amount);
			else if (interval.equals("minute"))
				date.addMinutes(amount);
			else if (interval.equals("second"))
				date.addSeconds(amount);
			else if (interval.equals("millisecond"))
				date.addMilliseconds(amount);
			else
				throw new DatabaseException(StringUtil2.getFunctionName(this), "Unknown interval: " + params[0]);
			return date.format(outputformat);
		} catch (Exception ex) {
			// Every failure, including the one thrown just above, is reported under this
			// function's name.
			throw new DatabaseException(StringUtil2.getFunctionName(this), StringUtil2.getErrorMessage(ex));
		}
	}
}
