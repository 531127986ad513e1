/*
 * Provides the LTRIM formatter. getInfo returns its descriptor string. evaluate requires exactly
 * one argument and hands it, with an empty option array, to a TrimFunction4 instance.
 */
package WelveVex;

public class LtrimFunction2 extends FormatterBase implements
		ConfigResolver {
    /**
     * A single static instance serves every call.
     */
    private static final TrimFunction4 FORMATTER=new TrimFunction4();

    @Override
    public String getInfo(){
        return "<rsb:info title='LTRIM(character_expression)' desc='Returns the character expression with leading blanks removed.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><output desc='The character expression with leading blanks removed.'/></rsb:info>";
    }
		
    @Override
    public String evaluate(String[] arguments) throws DatabaseException{
        // Zero arguments or more than one both raise the one-parameter error.
        if(arguments.length != 1)
            throw ErrorFactory.formatError(StringUtils2.nameOf(this), "You must set one parameter.", new Object[0]);
			
        return FORMATTER.apply(arguments[0], new String[0]);
    }
}
