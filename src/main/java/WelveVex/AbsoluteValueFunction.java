/*
 * Returns the absolute value of an attribute value as a formatter function, and describe()
 * supplies the info markup for it.
 */
package WelveVex;

public class AbsoluteValueFunction extends FunctionBase3 implements ConfigResolver {
  @Override
  public String describe() {
    return new StringBuilder()
        .append("<rsb:info title='[rss:attr | ").append(StringUtils2.nameOf(this))
        .append("()]' desc='Returns the absolute value of the numeric attribute value.'>")
        .append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />")
        .append("<output desc='The absolute value of the specified attribute value.'/></rsb:info>")
        .toString();
  }

  @Override
  public String formatSingle(String value, String[] parameters) throws DatabaseException {
    // Passes 0.0 as the fallback to parseDouble, so input that doesn't parse is treated as zero
    // before the absolute value is taken and formatted.
    return StringUtils2.formatDouble(Math.abs(StringUtils2.parseDouble(value, 0.0D)));
  }
}
