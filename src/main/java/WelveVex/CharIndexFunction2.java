/*
 * Implements CHARINDEX by reordering arguments: format3 checks that two or three inputs are given
 * and hands the search to a shared IndexOfFunction2, with the searched string as its subject and
 * the string to find, plus any start position, as its arguments.
 */
package WelveVex;

public class CharIndexFunction2 extends FormatterBase implements ConfigResolver
{

    /**
     * One searcher serves every instance.
     */
    private static final IndexOfFunction2 searcher = new IndexOfFunction2();

    @Override
    public String getInfo() {
        return "<rsb:info title='CHARINDEX(expressionToFind ,expressionToSearch [,start_location ])' desc='Returns the starting position of the specified expression in the character string.'>"
                + "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />"
                + "<input name='expressionToFind' desc='The character expression to find.' req=true/>"
                + "<input name='expressionToSearch' desc='The character expression, typically a column, to search.' req=true/>"
                + "<input name='start_location' desc='The optional character position to start searching for expressionToFind in expressionToSearch.'/>"
                + "<output desc='The starting position if found. Otherwise, returns -1.' xs:type='int'/>" + "</rsb:info>";
    }

    @Override
    public String format3(String[] input) throws DatabaseException {
        if (input.length < 2) {
            throw ErrorFactory.formatError(StringUtil2.formatterName(this),
                    "You must set at least two parameters.", new Object[0]);
        }
        if (input.length > 3)
            throw ErrorFactory.formatError(StringUtil2.formatterName(this),
                    "You can set at most three parameters.", new Object[0]);
        // CHARINDEX('b', 'abc') becomes formatSingle("abc", {"b"}); with a start of 2 it becomes
        // formatSingle("abc", {"b", "2"}).
        if (input.length == 2) {
            return searcher.formatSingle(input[1], new String[]{input[0]});
        }
        return searcher.formatSingle(input[1],
                new String[]{input[0], input[2]});
    }
}
