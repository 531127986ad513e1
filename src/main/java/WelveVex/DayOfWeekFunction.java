package WelveVex;

/**
 * The weekday formatter: the day of week of the attribute date as a number, Monday 0 through
 * Sunday 6, the order dayofweek names them in.
 */
public class DayOfWeekFunction extends FunctionBase3 implements Function2 {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | " + StringUtil2.getFunctionName(this) + "([inputformat])]' desc='Returns the day of week for the date represented by the attribute value as a number, 0 for Monday through 6 for Sunday.'>"
			+ "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"
			+ "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>"
			+ "<output desc='The number of the day of the week.' /></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] parameters) throws DatabaseException {
		try {
			String inputFormat = parameters != null && parameters.length > 0 ? parameters[0] : null;
			// getDayOfWeek() has Sunday 0; moving it back one day makes Monday 0 and Sunday 6.
			int day = StringUtil2.parseDate(value, DateTimeValue.now(), inputFormat).getDayOfWeek();
			return StringUtil2.valueOf((day + 6) % 7);
		} catch (Exception ex) {
			throw new DatabaseException(StringUtil2.getFunctionName(this), StringUtil2.getErrorMessage(ex));
		}
	}
}
