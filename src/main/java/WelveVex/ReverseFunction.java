package WelveVex;

public class ReverseFunction extends FormatterBase implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='REVERSE ( string_expression )' desc='Returns the reverse order of the string expression.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='string_expression' desc='The string.' required='true' /><output desc='The reversed string.'/></rsb:info>";
	}

	@Override
	public String format3(final String[] parameters)
			throws DatabaseException {
		// Exactly one parameter is required, and a null argument passes through as null.
		if (parameters.length != 1) {
			throw ErrorFactory.formatError("reverse", "You must set one parameter.",
					new Object[0]);
		}
		if (parameters[0] == null) {
			return null;
		}
		return new StringBuffer(parameters[0]).reverse().toString();
	}
}
