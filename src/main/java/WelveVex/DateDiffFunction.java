/*
 * Formatter that compares two dates. The optional first parameter, which defaults to now, is
 * compared against the attribute value, and the signed compareTo result is returned as text.
 */
package WelveVex;

public class DateDiffFunction
extends AttributeFormatter2 implements ConfigResolver {
    @Override
    public String describe() {
        return "<rsb:info title='[rss:attr | " + CoreUtils.getFunctionName(this) + "([value][, inputformat])]' desc='Returns a signed number indicating the relative values of dates represented by the attribute value and parameter value.'>" + "<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />" + "<input name='value' desc='The optional string representation of the date that will be compared with the attribute value. Default is now.'/><input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/><output desc='A signed number that will be less than 0 if date represented by attribute value is after the date represented by parameter value, 0 if they are they same, greater than 0 if  if date represented by attribute value is before the date represented by parameter value.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String attrValue, String[] params) throws DatabaseException {
        try {
            DateTimeValue datetime = DateTimeValue.now();
            String format = null;
            // When params[1] is present, it is the input format for both dates; otherwise format
            // stays null.
            if (params != null) {
                if (params.length > 1) {
                    format = params[1];
                }
                // A null or empty params[0] keeps the current time. For example, formatSingle(x,
                // null) compares now against the date parsed from x.
                if (params.length > 0 && !CoreUtils.isNullOrEmpty(params[0])) {
                    datetime = DateTimeValue.parseWithPattern(params[0], format);
                }
            }
            // Any parse failure is reported as a DatabaseException carrying this function's name.
            return CoreUtils.valueOf(datetime.compareTo(CoreUtils.parseDate(attrValue, DateTimeValue.now(), format)));
        }
        catch (Exception ex) {
            throw new DatabaseException(CoreUtils.getFunctionName(this), CoreUtils.getMessage(ex));
        }
    }
}
