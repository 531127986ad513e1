/*
 * The SQL STARTSWITH formatter delegates to one shared StartsWithFormatter. It passes the prefix
 * together with "1" and "0" as the two values to return.
 */
package WelveVex;

public class StartsWithFunction2 extends FormatterBase implements Function2 {

	private static final StartsWithFormatter helper = new StartsWithFormatter();

	@Override
	public String getDescription() {
		return "<rsb:info title='STARTSWITH(character_expression, character_prefix)' desc='Returns 1 if character_expression starts with character_prefix; otherwise, 0.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><input name='character_prefix' desc='The character prefix to search for.' req='true'/><output desc='Returns 1 if character_expression starts with character_prefix; otherwise, 0.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String format3(String[] args) throws DatabaseException {
		// Anything but exactly two arguments is reported as a formatter error.
		if (args.length != 2)
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Two parameters are required.", new Object[0]);
		// STARTSWITH('abc','ab') becomes formatSingle("abc", {"ab","1","0"}).
		String[] parameters = { args[1], "1", "0" };
		return helper.formatSingle(args[0], parameters);
	}

}
