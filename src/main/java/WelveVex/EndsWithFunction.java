/*
 * Implements the ENDSWITH check by delegating to a shared EndsWithFormatter. It passes the suffix
 * followed by "1" and "0", the results the description promises for a match and a miss.
 */
package WelveVex;

/**
* Implements the ENDSWITH SQL function.
*/
public class EndsWithFunction extends FunctionBase implements Function2
{

	/**
	 * One formatter instance is shared by every call and every instance of this class.
	 */
	private static final EndsWithFormatter FUNCTION = new EndsWithFormatter();

	/**
	* Gets the description of the function.
	* @return A string containing XML properties describing the function.
	*/
	public String getDescription()
	{
		return "<rsb:info title='ENDSWITH(character_expression, character_suffix)' " +
				"desc='Returns 1 if character_expression ends with character_suffix; otherwise, 0.'>" +
				"<ns prefix=SqlString         name=http://www.provider.example/formatters/string />" +
				"<input name='character_expression' desc='The character expression.' req='true'/>" +
				"<input name='character_suffix' desc='The character suffix to search for.' req='true'/>" +
				"<output desc='Returns 1 if character_expression ends with character_suffix; otherwise, 0.' xs:type='int'/>" +
				"</rsb:info>";
	}

	public String format3(String[] params) throws DatabaseException
	{
		// Any parameter count other than two raises a format error that names this function.
		if(params.length != 2) throw ErrorFactory.formatError(StringUtil2.describe(this), "Two parameters are required.");
		return FUNCTION.formatSingle(params[0], new String[] {params[1], "1", "0"});
	}
}
