package WelveVex;

public class IndexOfFunction2 extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getDocumentation() {
		return "<rsb:info title='[rss:attr | lfind(substring[, integer_startindex]) ]' desc='Returns the lowest zero-based index at which the substring is found in the attribute value.'><ns prefix=String         name=http://formatters.example/formatters/string /><input name='substring' desc='The string to search for in the original value.' required='true' /><input name='startindex' desc='The optional index at which to start the search.' /><output desc='The index at which the substring is found.  If the substring is not found, -1 is returned.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String strIn, String[] params) throws DatabaseException {
		// With no parameter at all, an exception is thrown.
		if (params.length >= 1) {
			// The search starts at the first character unless a start index is given; a value that
			// does not parse keeps this default, and a negative one counts as 0.
			int startindex = 0;
			if (params.length > 1)
				startindex = StringUtil2.parseInt(params[1], startindex);
			startindex = Math.max(startindex, 0);
			return StringUtil2.valueOf(strIn.indexOf(params[0], startindex));
		}
		throw new DatabaseException(StringUtil2.formatterName(this), "You must set at least one parameter.");
	}
}
