/*
 * An attribute formatter for csvescape(): describe() returns its info markup, and formatSingle
 * passes the token to StringUtil2.csvEscape.
 */
package WelveVex;

public class CsvEscapeFormatter extends AttributeFormatter2 implements Function2 {

    @Override
    public String describe() {
        return "<rsb:info title='[rss:attr | csvescape()]' desc='Converts the attribute value to a CSV-escaped, single-line string.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='A CSV-escaped version of the attribute value.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String token, String[] params) throws DatabaseException {
        // Any parameters are ignored; the result depends only on the token.
        return StringUtil2.csvEscape(token);
    }
}
