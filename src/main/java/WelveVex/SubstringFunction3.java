/*
 * SQL-style SUBSTRING formatter that takes a 1-based start index and a length. A null input string
 * gives null, and an out-of-range start or an overlong length is clamped instead of rejected.
 */
package WelveVex;

public class SubstringFunction3 extends FunctionBase implements Function2 {

	@Override
	public String getInfo() {
		return "<rsb:info title='SUBSTRING(expression,integer_start,integer_length)' desc='Returns the part of the string with the specified length; starts at the specified index.'>" +
				"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
				"<input name='expression' desc='The character string.' req='true' />" +
				"<input name='start' desc='The positive integer that specifies the start index of characters to return.' req='true'/>" +
				"<input name='length' desc='The positive integer that specifies how many characters will be returned.' req='true'/>" +
				"<output desc='The part of the string.'/>" +
				"</rsb:info>";
	}

	@Override
	public String format3(String[] values) throws DatabaseException {
		// Exactly three arguments are required, even when the string argument is null.
		if (values == null || values.length != 3) {
			throw ErrorFactory.formatError(StringUtil2.getName(this),
					"You must set three parameters.");
		}
		if (values[0] == null) {
			return null;
		} else {
			String innerValue = values[0];
			int start = -1;

			try {
				// Converts the start to 0-based. "3" becomes 2, and "0" or unparsable text becomes
				// -1, which is then clamped to 0.
				start = Integer.parseInt(values[1]) - 1;
			} catch (Exception ex) {
			}

			if (start < 0) {
				start = 0;
			}

			if (start >= innerValue.length()) {
				return "";
			} else {
				int length = -1;

				try {
					length = Integer.parseInt(values[2]);
				} catch (Exception ex) {
				}

				// An unparsable or negative length is rejected; a length of 0 gives "".
				if (length < 0) {
					throw ErrorFactory
							.formatError(StringUtil2.getName(this),
									"You must specify a positive number for the length.");
				}

				// The end is capped at the string length: "hello" with start 2 and length 10 takes
				// indexes 1 to min(5, 11), giving "ello".
				return innerValue.substring(start, Math.min(innerValue.length(),
						(start + length)));
			}
		}
	}
}
