/*
 * Formatter that raises a numeric attribute value to a power, squaring it by default.
 */
package WelveVex;

public class PowerFunction2 extends FunctionBase3 implements Function2 {
    @Override
    public String getInfo() {
        return
                "<rsb:info title='[rss:attr | " + StringUtil2.getFunctionName(this) + "([value])]' desc='Returns the numeric attribute value raised to the power specified by the parameter value.'>" +
                        "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
                        "<input name='value' desc='The optional power to raise the attribute value to. Default is 2.' default='2' />" +
                        "<output desc='Result of raising the attribute value to the specified power.'/>" +
                        "</rsb:info>";
    }

    @Override
    public String formatSingle(String val, String[] args) throws DatabaseException {
        // The exponent stays 2 when args is null or empty, and also when args[0] does not parse.
        double pow = 2.0;
        if (args != null && args.length > 0){
            pow = StringUtil2.parseDoubleOrDefault(args[0], 2.0);
        }
        // An unparseable value counts as 0, so "3" with no arguments gives 9 and "abc" gives 0.
        return StringUtil2.formatDouble(Math.pow(StringUtil2.parseDoubleOrDefault(val, 0.0), pow));
    }
}
