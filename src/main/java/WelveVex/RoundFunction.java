package WelveVex;

/**
 * Formatter that rounds a numeric value to a given number of decimal places.
 */
public class RoundFunction extends AttributeFormatter2 implements Function2 {
    @Override
    public String describe() {
        return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtil2.nameOf(this)).append("([integer_value])]' desc='Returns the numeric attribute value rounded to the number of decimal places specified by the parameter.'>").append("<ns prefix=Math             name=http://www.rssbus.com/formatters/math />").append("<input name='value' desc='The optional number of decimal places. Default is 2.' default='2' /><output desc='Result of rounding the attribute value to the specified number of decimal places.'/></rsb:info>").toString();
    }

    @Override
    public String formatSingle(String str, String[] params) throws DatabaseException {
        // Two places is the default, used both when no parameter is given and when the parameter
        // doesn't parse.
        int i = 2;
        if (params != null && params.length > 0) {
            i = StringUtil2.parseIntOrDefault(params[0], 2);
        }
        // The value is scaled by 10^i, rounded with Math.round and scaled back. For example
        // "3.14159" with i=2 gives 314.159, then 314, then 3.14. A value that doesn't parse counts
        // as 0.0, and a negative i rounds to tens, hundreds and so on: 1234 with i=-1 gives 1230.
        return StringUtil2.formatDouble((((double) Math.round(StringUtil2.parseDoubleOrDefault(str, 0.0d) * Math.pow(10.0d, (double) i))) / Math.pow(10.0d, (double) i)));
    }
}
