package WelveVex;

public class MonthFormatter extends AttributeFormatter2 implements ConfigResolver {
    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | " + StringUtil2.getFormatterName(this) + "([inputformat])]' desc='Returns the month component of the date represented by the attribute value.'>"
                + "<ns prefix='Date'           name=http://www.vendor.example/formatters/date /><input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/><output desc='The month, from 1 to 12.'/></rsb:info>";
    }

    @Override
    public String formatSingle(final String value, final String[] args) throws DatabaseException {
        String inputFormat = null;
        if (args != null && args.length > 0) {
            inputFormat = args[0];
        }

        try {
            // The month is taken from the parsed date and converted to text. A null or missing
            // argument autodetects the input format.
            return StringUtil2.toText(StringUtil2.parseDate(value, DateTimeValue.now(), inputFormat).getMonth());
        } catch (final Exception ex) {
            // Any parse failure is wrapped with this formatter's name.
            throw new DatabaseException(StringUtil2.getFormatterName(this), StringUtil2.getErrorMessage(ex));
        }
    }
}
