/*
 * Formatter that parses an attribute value as a date and returns its day of year, from 1 to 366,
 * as text. formatSingle reads the input format from the first argument, or leaves it null so the
 * format is autodetected when args is null or empty, then parses with the current time passed as
 * the reference value. getDescription returns the markup that documents the optional input format
 * argument and the numeric output.
 */
package WelveVex;

public class DayOfYearFunction2 extends AttributeFormatter2 implements ConfigResolver {

  @Override
  public String getDescription() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("<rsb:info title='");
    buffer.append("[rss:attr | ").append(StringUtils2.nameOf(this)).append("([inputformat])]");
    buffer.append("' desc='");
    buffer.append("Returns the day of year expressed as a value between 1 and 366 for the date represented by the attribute value.");
    buffer.append("'>");
    buffer.append("<ns prefix='Date'");
    buffer.append("           name=http://www.vendor.example/formatters/date ");
    buffer.append("/>");
    buffer.append("<input name='inputformat'");
    buffer.append(" desc='The optional input format specifier. Default is autodetected.'/>");
    buffer.append("<output");
    buffer.append(" desc='The number representation of the day of the year.'");
    buffer.append(" />");
    buffer.append("</rsb:info>");
    return buffer.toString();
  }

  @Override
  public String formatSingle(String attr, String[] args) throws DatabaseException {
    try {
      String inputFormat = null;
      // Only args[0] is read; any further arguments are ignored.
      if ((args != null) && (args.length > 0)) {
        inputFormat = args[0];
      }

      DateTimeValue date = StringUtils2.parseDate(attr, DateTimeValue.now(), inputFormat);
      return StringUtils2.toText(date.getDayOfYear());
    } catch (Exception e) {
      // Any parse or format error is rethrown as a DatabaseException named after this formatter.
      throw new DatabaseException(StringUtils2.nameOf(this), StringUtils2.messageOf(e));
    }
  }
}
