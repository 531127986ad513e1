/*
 * Exposes MONTH(date) as a formatter function: describe returns its help markup, and format3
 * checks that exactly one parameter was given before handing it, with an empty option list, to a
 * single shared MonthFormatter.
 */
package WelveVex;

/**
   * <b>MONTH(date)</b>
   * Returns the integer that represents the month of the specified date.
   *
   */
  public class MonthFunction extends FunctionBase implements Function2 {
    
    private static final MonthFormatter formatter = new MonthFormatter();

    public MonthFunction() {
    }

    @Override
    public String describe() {
      return "<rsb:info title='MONTH(date)' desc='Returns the integer that represents the month of the specified date.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='date' desc='The datetime string.' req=true/><output desc='The integer that represents the month of the specified date.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String format3(String[] parameters) throws DatabaseException {
      // Zero or several parameters raise a format error instead of being passed on.
      if(parameters.length!=1) {
        throw ErrorFactory.formatError("MONTH","You must set one parameter.");
      }
      return formatter.formatSingle(parameters[0], new String[0]);
    }

  }
