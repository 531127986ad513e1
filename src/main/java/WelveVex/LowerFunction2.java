package WelveVex;

/**
 * Implements LOWER for exactly one parameter: a null argument gives null, anything else is
 * lowercased with the default locale, and any other parameter count raises a format error.
 */
public class LowerFunction2 extends FormatterBase implements ConfigResolver {
	@Override
	public String getDescription() {
		return "<rsb:info title='LOWER ( character_expression )' desc='Returns the character expression with the uppercase character data converted to lowercase.'>" +
				"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
				"<input name='character_expression' desc='The character expression.' required='true' />" + 
				"<output desc='The string in lowercase.'/>" +
			"</rsb:info>";
	}

	@Override
	public String format3(String[] params) throws DatabaseException {
		if (params.length == 1) {
			return (params[0] == null) ? null : params[0].toLowerCase();
		} else {
			throw ErrorFactory.formatError("lower", "You must set one parameter.");
		}
	}
}
