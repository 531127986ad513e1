/*
 * Formatter that returns the day of the month of a date value, with an optional input format;
 * describe supplies its help markup.
 */
package WelveVex;

public class DayFunction extends AttributeFormatter2 implements ConfigResolver {
  public DayFunction() {
    super();
  }

  @Override
  public String describe() {
    return "<rsb:info title='[rss:attr | " + StringUtil2.getFunctionName(this) +
        "([inputformat])]' desc='Returns the day component, expressed as a value between 1 and 31, of the date represented by the attribute value.'>" +
        "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
        "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" +
        "<output desc='The number representation of the day of the month.'/>" +
        "</rsb:info>";
  }

  @Override
  public String formatSingle(String input, String[] parameters) throws DatabaseException {
    try {
      String inputformat = null;
      // The first parameter, if present, is the input format; otherwise it stays null. Any parse
      // or format failure is rethrown as a DatabaseException carrying the function name.
      if (parameters != null && parameters.length > 0) {
        inputformat = parameters[0];
      }
      DateTimeValue date = StringUtil2.parseValue(input, DateTimeValue.now(), inputformat);
      return StringUtil2.formatNumber(date.getDay());
    } catch (Exception ex) {
      throw new DatabaseException(StringUtil2.getFunctionName(this), StringUtil2.exceptionMessage(ex));
    }
  }
  /**
   * Uses parameters[0] as the date with no input format. parameters must hold at least one
   * element, since that index is read outside formatSingle's try.
   */
  public String evaluate(String[] parameters) throws DatabaseException {
    return formatSingle(parameters[0], new String[0]);
  }
}
