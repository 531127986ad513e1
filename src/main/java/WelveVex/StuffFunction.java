package WelveVex;

/**
 * STUFF ( character_expression , start , length , replaceWith_expression )
 * Inserts a string into another string. It deletes the specified length of characters in the first string at the start position and then inserts the second string into the first string at the start position.
 * If start or length is negative, or start is beyond the first string, null is returned.
 */
public class StuffFunction extends FormatterBase implements Function2 {

	@Override
	public String getInfo() {
		return "<rsb:info title='STUFF(character_expression , integer_start , integer_length , replaceWith_expression)' "
				+ "desc='Inserts a string into another string. It deletes the specified length of characters in the first string at the start position and then inserts the second string into the first string at the start position.'>"
				+ "<ns prefix=SqlString         name=http://www.provider.example/formatters/string />"
				+ "<input name='character_expression' desc='The string expression.' req='true' />"
				+ "<input name='start' desc='The integer value that specifies the location to start deletion and insertion. If start or length is negative, null is returned. If start is longer than the string to be modified, character_expression, null is returned.' req='true' />"
				+ "<input name='length' desc='The integer that specifies the number of characters to delete. If length is longer than character_expression, deletion occurs up to the last character in replaceWith_expression.' req='true' />"
				+ "<input name='replaceWith_expression' desc='The expression of character data that will replace length characters of character_expression beginning at the start value.' req='true' />"
				+ "<output desc='The new string.'/></rsb:info>";
	}

	@Override
	public String format3(String[] args) throws DatabaseException {

		// Throws an error rather than returning null when the argument count is wrong.
		if (args == null || args.length != 4) {
			throw ErrorFactory.formatError(StringUtils2.getFunctionName(this), "You must set four parameters.");
		}

		// A null source string yields null. A null replacement is concatenated as the text "null".
		if (args[0] == null) {
			return null;
		} else {
			int start = 0;
			int len = 0;

			String str = args[0];
			String replaceWith_expression = args[3];

			try {
				// Start is 1-based in SQL and converted to 0-based here. For example, start 2 on
				// "abcdef" gives index 1.
				start = Integer.parseInt(args[1]) - 1;
			} catch (Exception e) {
				throw ErrorFactory.formatError(StringUtils2.getFunctionName(this), "You must specify an integer for the start position.");
			}

			try {
				len = Integer.parseInt(args[2]);
			} catch (Exception e) {
				throw ErrorFactory.formatError(StringUtils2.getFunctionName(this), "You must specify an integer for the length.");
			}

			// Start must fall inside the string, so STUFF on an empty string always returns null.
			if (start >= 0 && start < str.length() && len >= 0) {
				String prefix = str.substring(0, start);
				// A length that runs past the end deletes up to the end of the string. For
				// example, STUFF('abcdef', 2, 3, 'XY') gives "aXYef", and a length of 10 gives
				// "aXY".
				String suffix = str.substring(Math.min(str.length(), start + len));
				return prefix + replaceWith_expression + suffix;
			} else {
				return null;
			}
		}
	}
}
