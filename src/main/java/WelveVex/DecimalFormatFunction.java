/*
 * Formats a value as a US-locale decimal string, with the number of fractional digits taken from
 * the optional first parameter, or 2 when no parameter is given.
 */
package WelveVex;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormatFunction extends FunctionBase3
  implements Function2
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | decimal([integer_count])]' desc='Returns the numeric value formatted as a decimal number.'><ns prefix=String         name=http://www.formatlib.example/formatters/string /><input name='count' desc='The optional number that indicates how many places to the right of the decimal are displayed. Default is 2.' default='2'/><output desc='The original value formated as decimal.'/></rsb:info>";
  }





  @Override
  public String formatSingle(String value, String[] params)
    throws DatabaseException
  {
    int i = 2;
    if ((params != null) && (params.length > 0)) {
      i = StringUtil2.parseInt(params[0], 2);
    }

    double number = StringUtil2.parseDouble(value, 0.0D);

    NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
    // A negative count skips both the fixed digit setting and the rounding, so NumberFormat's own
    // defaults apply.
    if (i >= 0)
    {
      numberFormat.setMaximumFractionDigits(i);
      numberFormat.setMinimumFractionDigits(i);





      // Rounding goes through Double.toString so BigDecimal sees the short decimal form, and mode
      // 4 is ROUND_HALF_UP; e.g. 2.345 with count 2 becomes 2.35, and 1234.5 formats as 1,234.50.
      BigDecimal decimal = new BigDecimal(Double.toString(number));
      number = decimal.setScale(i, 4).doubleValue();
    }


    return numberFormat.format(number);
  }
}
