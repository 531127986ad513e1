/*
 * Formats the largest of the attribute array values as a double string. Each element is read as a
 * number, and an element that can't be read counts as 0.0; getInfo returns the function's
 * metadata.
 */
package WelveVex;

public class ArrayMaxFunction implements Function2
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | arraymax()]' desc='Returns the maximum value of the attribute array elements.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='A double value.'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] values, String[] parameters)
    throws DatabaseException
  {
    // An empty array returns 0.0. The first element replaces the start value, so an all-negative
    // array such as [-3, -1] yields -1.0 and not 0.0.
    double max = 0.0D;
    for (int i = 0; i < values.length; i++)
    {
      double value = StringUtil2.toDouble(values[i], 0.0D);

      if (i == 0)
        max = value;
      else {
        max = Math.max(max, value);
      }
    }
    return StringUtil2.formatDouble(max);
  }
}
