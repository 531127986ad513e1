package WelveVex;

import java.math.BigDecimal;

/**
 * The remainder of a numeric value divided by a parameter, default 2.
 */
public class ModulusFormatter extends FunctionBase3 implements Function2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | " + StringUtil2.getFunctionName(this) + "([value])]' "
			+ "desc='Returns the remainder of dividing the numeric attribute value by the specified value of the parameter.'>"
			+ "<ns prefix=Math             name=http://www.vendor.example/formatters/math />"
			+ "<input name='value' desc='The optional numeric value to divide the numeric attribute value by. Default is 2.' default='2'/>"
			+ "<output desc='The remainder of dividing the numeric attribute value by the specified parameter value.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		// Unparseable input counts as 0, and an unparseable parameter keeps the default of 2. The
		// remainder takes the sign of the value, so -7 modulus 3 gives -1. A zero divisor throws
		// ArithmeticException, which is reported under this formatter's name.
		BigDecimal val = StringUtil2.toDecimal(value, BigDecimal.ZERO);
		BigDecimal divisor = BigDecimal.valueOf(2L);
		if (params != null && params.length > 0)
			divisor = StringUtil2.toDecimal(params[0], divisor);
		return StringUtil2.formatDecimal(val.remainder(divisor));
	}
}
