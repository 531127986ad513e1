package WelveVex;

/**
 * <p>Implements the standard RTrimFunction formatter.
 *
 */
public class RtrimFunction2 extends FormatterBase implements Function2 {
    @Override
    public String getDocumentation() {
        return "<rsb:info title='RTRIM(character_expression)' desc='Returns the character expression after it removes trailing blanks.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><output desc='The character expression with no trailing blanks.'/></rsb:info>";
    }

    /**
     * A single static instance is shared by every RtrimFunction2.
     */
    private static final TrimFormatter trimmer = new TrimFormatter();

    @Override
    public String format3(String[] args) throws DatabaseException {
        if (args.length != 1) {
            // The error message names this formatter by its class name.
            throw ErrorFactory.formatError(StringUtils2.getClassName(this), "You must set one parameter.", new Object[0]);
        }
        return trimmer.formatSingle(args[0], new String[0]);
    }
}
