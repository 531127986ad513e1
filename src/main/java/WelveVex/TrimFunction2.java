/*
 * Provides the single-argument TRIM string function by passing its argument to a shared
 * TrimFunction, and supplies descriptive markup for the function through getInfo.
 */
package WelveVex;

/**
 * TRIM ( character_expression )
 * Returns the character expression with leading and trailing blanks removed.
 */
public class TrimFunction2 extends FormatterBase implements Function2 {
    /**
     * One static instance is shared by every TrimFunction2 and is used only through formatSingle.
     */
    private static final TrimFunction trimFunction = new TrimFunction();

    @Override
    public String getInfo() {
        return "<rsb:info title='TRIM(character_expression)' " +
               "desc='Returns the character expression with leading and trailing blanks removed.'>" +
               "<ns prefix=SqlString         name=http://www.provider.example/formatters/string />" +
               "<input name='character_expression' desc='The character expression.' req='true'/>" +
               "<output desc='The character expression with leading and trailing blanks removed.'/>" +
               "</rsb:info>";
    }

    @Override
    public String format3(String[] args) throws DatabaseException {
        // Any count other than one, e.g. TRIM('a', 'b'), raises a format error instead of
        // trimming.
        if (args.length != 1) {
            throw ErrorFactory.formatError(StringUtils2.getFunctionName(this), "You must set one parameter.");
        } else {
            // An empty options array is passed, so only the single argument shapes the result.
            return trimFunction.formatSingle(args[0], new String[0]);
        }
    }
}
