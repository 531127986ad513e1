package WelveVex;

/**
 * The DATE formatter: reads the attribute value as a date and writes it in the output format. An
 * empty value stands for the current date and time; without an output format the default
 * pattern is used, and without an input format the input is autodetected.
 */
public class CharsetCodecBase extends AttributeFormatter2 implements ConfigResolver {

  @Override
  public String describe() {
    return "<rsb:info title='[rss:attr | " + StringUtil2.getFunctionName(this) +
        "([outputformat][, inputformat])]' desc='Returns the date represented by the attribute value in the given output format. An empty value is the current date and time.'>" +
        "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
        "<input name='outputformat' desc='The optional output format specifier. Default is the standard datetime format.'/>" +
        "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" +
        "<output desc='The formatted date.'/>" +
        "</rsb:info>";
  }

  @Override
  public String formatSingle(String input, String[] parameters) throws DatabaseException {
    try {
      String outputformat = null;
      String inputformat = null;
      if (parameters != null && parameters.length > 0) {
        outputformat = parameters[0];
      }
      if (parameters != null && parameters.length > 1) {
        inputformat = parameters[1];
      }
      DateTimeValue date = StringUtil2.parseValue(input, DateTimeValue.now(), inputformat);
      return date.format(outputformat);
    } catch (Exception ex) {
      // Every failure, including a parse error, is reported under this function's name.
      throw new DatabaseException(StringUtil2.getFunctionName(this), StringUtil2.exceptionMessage(ex));
    }
  }
}
