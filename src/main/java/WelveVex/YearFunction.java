/*
 * YEAR function for the formatter framework. describe returns the help markup that names the
 * function, its single date input and its integer output. format3 checks the argument count and
 * passes the one date string to a shared YearFormatter, which does the actual year extraction.
 */
package WelveVex;

/**
 * The YEAR formatter.
 */
public class YearFunction extends FormatterBase implements ConfigResolver
{
    /**
     * One static formatter instance serves every YearFunction.
     */
    private final static YearFormatter formatter = new YearFormatter();

    @Override
    public String describe()
    {
        return "<rsb:info title='YEAR(date)' desc='Returns the integer that specifies the year of the specified date.'>" +
                "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" +
                "<input name='date' desc='The datetime string.' req=true/>" +
                "<output desc='The integer that specifies the year of the specified date.' xs:type='int'/>" +
                "</rsb:info>";
    }

    @Override
    public String format3(String[] arguments) throws DatabaseException
    {
        // Exactly one argument is required; zero or two arguments raise formatError before the
        // formatter is reached.
        if (arguments.length != 1)
        {
            throw ErrorFactory.formatError("YEAR", "You must set one parameter.", new Object[0]);
        }
        
        return formatter.formatSingle(arguments[0], new String[0]);
    }
}
