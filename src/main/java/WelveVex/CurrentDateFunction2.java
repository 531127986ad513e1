/*
 * Implements CURRENT_DATE(), returning the current date and time formatted with the optional
 * format argument.
 */
package WelveVex;

public class CurrentDateFunction2
  extends FormatterBase
  implements ConfigResolver
{
  @Override
  public String describe()
  {
    return "<rsb:info title='CURRENT_DATE()' desc='Returns the current datetime value.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='outputformat' desc='The format specifier. Valid specifiers: d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), file (Windows file time), MM/dd/yy, etc.' /><output desc='Returns the current system time stamp.' xs:type='datetime'/></rsb:info>";
  }
  
  @Override
  public String format3(String[] paramArrayOfString)
    throws DatabaseException
  {
    // A null or empty argument array is allowed; only more than one argument is rejected.
    if ((paramArrayOfString != null) && (paramArrayOfString.length > 1)) {
      throw ErrorFactory.formatError("current_date", "You must set one parameter.", new Object[0]);
    }
    DateTimeValue localDateTimeValue = DateTimeValue.now();
    // The default specifier applies when no argument is given. A supplied argument goes to
    // DateTimeValue.format as it is, even if empty.
    String str = "G";
    if ((paramArrayOfString != null) && (paramArrayOfString.length > 0)) {
      str = paramArrayOfString[0];
    }
    return localDateTimeValue.format(str);
  }
}
