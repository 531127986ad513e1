package WelveVex;

public class FromFileTimeFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | fromfiletime([outputformat])]' desc='Converts a valid file time value to a datetime.'>"
			+ "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"
			+ "<input name='outputformat' desc='The optional output format specifier. Default is the standard datetime format.'/>"
			+ "<output desc='The file time converted to a datetime string.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] args) throws DatabaseException {
		// The value is a count of 100-nanosecond ticks since 1601-01-01 UTC, as tofiletime writes
		// it; anything else is an error.
		long ticks = StringUtil2.toLong(value, -1L);
		if (ticks < 0)
			throw new DatabaseException(StringUtil2.getFormatterName(this), "Invalid file time: " + value);
		String outputFormat = args != null && args.length > 0 ? args[0] : null;
		return new DateTimeValue(ticks, true).format(outputFormat);
	}
}
