/*
 * Finds the last position of a substring in the attribute value, with an optional start index for
 * searching backward. At least one parameter is needed, or DatabaseException is thrown.
 */
package WelveVex;

public class RfindFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getDocumentation() {
		return "<rsb:info title='[rss:attr | rfind(substring[, integer_startindex]) ]' desc='Returns the highest zero-based index at which the substring is found in the attribute value.'><ns prefix=String         name=http://formatters.example/formatters/string /><input name='substring' desc='The string to search for in the original value.' required='true' /><input name='startindex' desc='The optional index at which to start the search.' /><output desc='The index at which the substring is found.  If the substring is not found, -1 is returned.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String strIn, String[] params) throws DatabaseException {
		if (params.length >= 1) {
			// The start defaults to the last character and is clamped to 0 through length - 1.
			// With "abcabc": "bc" gives 4, start 2 gives 1, start 99 becomes 5 and gives 4.
			int startindex = strIn.length() - 1;
			if (params.length > 1)
				startindex = StringUtil2.parseInt(params[1], startindex);
			startindex = Math.min(startindex, strIn.length() - 1);
			startindex = Math.max(startindex, 0);
			return StringUtil2.valueOf(strIn.lastIndexOf(params[0], startindex));
		}
		throw new DatabaseException(StringUtil2.formatterName(this), "You must set at least one parameter.");
	}
}
