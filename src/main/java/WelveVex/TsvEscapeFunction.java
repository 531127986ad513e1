/*
 * Formatter function that turns an attribute value into a TSV-escaped, single-line string and
 * supplies the usage info shown for it.
 */
package WelveVex;

public class TsvEscapeFunction extends FunctionBase3 implements Function2 {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | tsvescape()]' desc='Converts the attribute value to a TSV-escaped, single-line string.'>" +
                "<ns prefix=String         name=" + "http://www.vendor.example/formatters/string" + " />" +
                "<output desc='A TSV-escaped version of the attribute value.'/>" +
                "</rsb:info>";
    }

    @Override
    public String formatSingle(String value, String[] args) throws DatabaseException {
        return StringUtils2.tsvEscape(value);
    }
}
