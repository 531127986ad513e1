/*
 * Adds up every argument as a decimal and returns the total as text for the arraysum() formatter,
 * while getInfo supplies the formatter's descriptor markup.
 */
package WelveVex;

import java.math.BigDecimal;

public class ArraySumFunction implements Function2 {

  public ArraySumFunction() {  }

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | arraysum()]' desc='Returns the sum of the attribute array elements.'>"
    + "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
    + "<output desc='A double value.'/>"
    + "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args, String[] timeZones) throws DatabaseException {
    BigDecimal result = BigDecimal.ZERO;
    // Each argument converts through StringUtil2.toDecimal with a zero fallback, and an empty
    // array leaves the total at zero.
    for (int i = 0; i < args.length; i++)
      result = result.add(StringUtil2.toDecimal(args[i], BigDecimal.ZERO));

    return StringUtil2.formatDecimal(result);
  }
}
