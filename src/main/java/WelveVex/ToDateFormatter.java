package WelveVex;

/**
 * The todate formatter: the date part of the attribute value, as yyyy-MM-dd.
 */
public class ToDateFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | todate([inputformat])]' desc='Converts a valid datetime to its date, without the time of day.'>"
			+ "<ns prefix='Date'           name=http://www.vendor.example/formatters/date /><input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/><output desc='The date as yyyy-MM-dd.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] args) throws DatabaseException {
		try {
			String inputFormat = args != null && args.length > 0 ? args[0] : null;
			// An empty value is today, as with tofiletime.
			return StringUtil2.parseDate(value, DateTimeValue.now(), inputFormat).format("yyyy-MM-dd");
		} catch (Exception ex) {
			throw new DatabaseException(StringUtil2.getFormatterName(this), StringUtil2.getErrorMessage(ex));
		}
	}
}
