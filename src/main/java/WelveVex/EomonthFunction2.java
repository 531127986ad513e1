/*
 * Implements EOMONTH(start_date [, month_to_add]). It parses the start date and an optional
 * integer offset, then returns the last day of the month reached, formatted as yyyy-MM-dd.
 */
package WelveVex;

public class EomonthFunction2
  extends FormatterBase
  implements ConfigResolver
{
  @Override
  public String describe()
  {
    return "<rsb:info title='EOMONTH(start_date [, integer_month_to_add ])' desc='Returns the last day of the month that contains the specified date with an optional offset.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='start_date' desc='The datetime expression specifying the date for which to return the last day of the month.' req=true /><input name='month_to_add' desc='The optional integer expression specifying the number of months to add to start_date.' /><output desc='The date of the last day of the month.' xs:type='date'/></rsb:info>";
  }
  
  @Override
  public String format3(String[] paramArrayOfString)
    throws DatabaseException
  {
    DateTimeValue localDateTimeValue1;
    // Only one or two arguments are accepted. A failure to parse either one is rethrown as a
    // formatting error naming this function.
    if (paramArrayOfString.length < 1) {
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "At least one parameter is required.", new Object[0]);
    }
    if (paramArrayOfString.length > 2) {
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "You must set two parameters.", new Object[0]);
    }
    String str1 = paramArrayOfString[0];
    // An absent or empty second argument means an offset of 0.
    String str2 = "";
    if (paramArrayOfString.length > 1) {
      str2 = paramArrayOfString[1];
    }
    int i = 0;
    if ((str1 == null) || (str1.length() <= 0)) {
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "The value for start_date is not a valid date.", new Object[0]);
    }
    try
    {
      localDateTimeValue1 = DateTimeValue.parse(str1);
    }
    catch (Exception localException)
    {
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "The value for start_date is not a valid date.", new Object[0]);
    }
    try
    {
      if ((str2 != null) && (str2.length() > 0)) {
        i = Integer.parseInt(str2);
      }
    }
    catch (Exception localException)
    {
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "The value for month_to_add must be an integer.", new Object[0]);
    }
    // First day of the following month, minus one day
    localDateTimeValue1.addMonths(i + 1);
    // Only the year and month of the shifted date are kept, so its day plays no part. Example:
    // 2023-01-15 with offset 1 adds 2 months to reach 2023-03; day 1 gives 2023-03-01, and one day
    // less gives 2023-02-28. Offset -1 adds 0 months and yields 2022-12-31.
    DateTimeValue localDateTimeValue2 = new DateTimeValue(localDateTimeValue1.getYear(), localDateTimeValue1.getMonth(), 1);
    localDateTimeValue2.addDays(-1);
    // The time of day is dropped from the output.
    return localDateTimeValue2.format("yyyy-MM-dd");
  }
}
