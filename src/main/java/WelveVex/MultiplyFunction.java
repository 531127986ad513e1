package WelveVex;

import java.math.BigDecimal;

/**
 * Multiplies a numeric value by a parameter, default 2.
 */
public class MultiplyFunction extends FunctionBase3 implements Function2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | " + StringUtil2.getFunctionName(this) + "([value])]' "
			+ "desc='Returns the product of the numeric attribute value and the value specified by the parameter.'>"
			+ "<ns prefix=Math             name=http://www.vendor.example/formatters/math />"
			+ "<input name='value' desc='The optional numeric value to multiply the attribute value by. Default is 2.' default='2'/>"
			+ "<output desc='Result of multiplying the attribute value by the specified parameter value.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		// Non-numeric input counts as 0, and a bad parameter keeps the default of 2; BigDecimal
		// avoids rounding, so "0.1" times "3" gives 0.3.
		BigDecimal factor = BigDecimal.valueOf(2L);
		if (params != null && params.length > 0)
			factor = StringUtil2.toDecimal(params[0], factor);
		return StringUtil2.formatDecimal(StringUtil2.toDecimal(value, BigDecimal.ZERO).multiply(factor));
	}
}
