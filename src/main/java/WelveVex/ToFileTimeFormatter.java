/*
 * Converts a date attribute to file-time text. The value is parsed with the current time as
 * reference and formatted with the file pattern, and any failure becomes a DatabaseException named
 * after this formatter.
 */
package WelveVex;

public class ToFileTimeFormatter extends AttributeFormatter2 implements ConfigResolver {
    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | tofiletime([inputformat])]' desc='Converts a valid datetime to a valid file time value.'>"
                + "<ns prefix='Date'           name=http://www.vendor.example/formatters/date /><input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/><output desc='The datetime string converted to a valid file-time string.'/></rsb:info>";
    }

    @Override
    public String formatSingle(final String value, final String[] args) throws DatabaseException {
        try {
            String inputFormat = null;
            // Without arguments the input format stays null, which the description calls
            // autodetection.
            if (args != null && args.length > 0) {
                inputFormat = args[0];
            }

            return StringUtil2.parseDate(value, DateTimeValue.now(), inputFormat)
                    .format("file");
        } catch (final Exception ex) {
            throw new DatabaseException(StringUtil2.getFormatterName(this), StringUtil2.getErrorMessage(ex));
        }
    }
}
