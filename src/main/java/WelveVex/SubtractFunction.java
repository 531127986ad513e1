package WelveVex;

import java.math.BigDecimal;

/**
 * Formatter that subtracts a parameter, 1 by default, from a numeric value using BigDecimal.
 */
public class SubtractFunction extends AttributeFormatter2 implements Function2 {
    @Override
    public String describe() {
        return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtil2.nameOf(this)).append("([value])]' desc='Returns the difference between the numeric attribute value and the value specified by the parameter.'>").append("<ns prefix=Math             name=http://www.rssbus.com/formatters/math />").append("<input name='value' desc='The optional numeric value to subtract the attribute value by.' default='1' /><output desc='Result of subtracting the specified parameter value from the attribute value .'/></rsb:info>").toString();
    }

    @Override
    public String formatSingle(String str, String[] params) throws DatabaseException {
        BigDecimal subtrahend = BigDecimal.valueOf(1L);
        if (params != null && params.length > 0) {
            // A parameter that doesn't parse keeps the default of 1.
            subtrahend = StringUtil2.parseDecimalOrDefault(params[0], subtrahend);
        }
        // BigDecimal keeps decimal digits exact. For example "10" with parameter "3" gives 7,
        // "2.5" with no parameter gives 1.5, and a value that doesn't parse counts as zero, so it
        // gives -1.
        return StringUtil2.formatDecimal(StringUtil2.parseDecimalOrDefault(str, BigDecimal.ZERO).subtract(subtrahend));
    }
}
