package WelveVex;

public class SplitFunction2 extends AttributeFormatter2 implements Function2 {
	@Override
	public String getXmlDescription() {
		return "<rsb:info title='[rss:attr | lsplit(delimiter, integer_index)]' desc='Splits the string represented by the attribute value into tokens delimited with the first parameter and returns the token at the index specified by the second parameter; counts from the left.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' /><input name='index' desc='The index of the token requested where the first token is at index 1.' required='true' /><output desc='The requested token.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		if (params.length < 2)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must set two paramters.");
		// As rsplit, mirrored: an index that does not parse is 1, the first token; an empty
		// delimiter is a single space.
		int index = StringUtil2.toInt(params[1], 1);
		if (index == 0 || StringUtil2.isEmpty(value))
			return "";
		String delim = StringUtil2.isEmpty(params[0]) ? " " : params[0];
		String[] parts = StringUtil2.split(value, false, delim);
		// Positive indexes count from the left: index 1 picks parts[0]. Negative indexes count
		// from the right: -1 picks the last. An index out of range gives an empty string.
		if (index >= 1 && index <= parts.length)
			return parts[index - 1];
		if (index < 0 && parts.length + index >= 0)
			return parts[parts.length + index];
		return "";
	}
}
