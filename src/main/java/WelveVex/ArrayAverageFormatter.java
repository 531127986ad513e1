package WelveVex;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Averages all arguments as BigDecimal. Values that cannot be parsed count as zero, and no
 * arguments give zero.
 */
public class ArrayAverageFormatter implements Function2 {

  public ArrayAverageFormatter() {  }

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | arrayaverage()]' desc='Returns the average of the attribute array elements.'>"
    + "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
    + "<output desc='A double value.'/>"
    + "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args, String[] timeZones) throws DatabaseException {
    if (args.length == 0)
      return StringUtil2.formatDecimal(BigDecimal.ZERO);

    BigDecimal sum = BigDecimal.ZERO;
    for (int i = 0; i < args.length; i++)
      sum = sum.add(StringUtil2.toDecimal(args[i], BigDecimal.ZERO));

    // DECIMAL64 keeps 16 digits, so thirds and the like do not end the division with an error.
    return StringUtil2.formatDecimal(sum.divide(BigDecimal.valueOf(args.length), MathContext.DECIMAL64));
  }
}
