package WelveVex;

public class NowFormatter extends AttributeFormatter implements ConfigResolver {
	@Override
	public String describe() {
		return "<rsb:info title='[rss:attr | now([outputformat])]' desc='Returns the current system date and time.'>"
			+ "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"
			+ "<input name='outputformat' desc='The optional format specifier, as for date. Default is the standard datetime format.' default=' ' />"
			+ "<output desc='Current date and time expressed in local time.'/></rsb:info>";
	}

	@Override
	public String format(String name, String[] args) throws DatabaseException {
		// The attribute value is ignored; as utcnow, but in local time.
		String formatSpecifier = (args != null && args.length > 0) ? args[0] : null;
		return DateTimeValue.now().format(formatSpecifier);
	}
}
