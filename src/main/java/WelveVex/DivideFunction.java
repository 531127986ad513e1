/*
 * Divides a numeric attribute value by an optional parameter that defaults to 2. The division uses
 * decimal arithmetic, and the result is formatted as a double.
 */
package WelveVex;

import java.math.BigDecimal;

public class DivideFunction extends FunctionBase3
  implements Function2
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | " + StringUtil2.getFunctionName(this) + "([value])]' " + 
      "desc='Returns the result of dividing the numeric attribute value by the specified value of the parameter.'>" +
      "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
      "<input name='value' desc='The optional numeric value to divide the numeric attribute value by. Default is 2.' default='2'/>" + 
      "<output desc='The results of dividing the numeric attribute value with the specified parameter value.'/></rsb:info>";
  }

  @Override
  public String apply(String value, String[] parameters)
    throws DatabaseException
  {
    // A value that can't be read as a number is treated as zero.
    BigDecimal val = StringUtil2.toDecimal(value, BigDecimal.ZERO);
    BigDecimal divisor = BigDecimal.valueOf(2L);

    if ((parameters != null) && (parameters.length > 0)) {
      // The default divisor 2 is passed as the fallback when the parameter is read.
      divisor = StringUtil2.toDecimal(parameters[0], divisor);
    }
    // Divides at scale 10 with rounding mode 4 (half-up), so 1 divided by 3 gives 0.3333333333
    // before conversion to double. A zero divisor makes BigDecimal.divide throw
    // ArithmeticException.
    return StringUtil2.formatDouble(val.divide(divisor, 10, 4).doubleValue());
  }
}
