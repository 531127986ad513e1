package WelveVex;

/**
 * The remove formatter, the counterpart of insert: the attribute value without count characters
 * from the zero-based index, or without all of them from the index when no count is given.
 */
public class RemoveFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | remove(integer_index[, integer_count])]' desc='Removes the specified number of characters at the specified index.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='index' desc='The zero-based index of the first character to remove.' required='true' />"
			+ "<input name='count' desc='The optional number of characters to remove. Default is all to the end of the value.' />"
			+ "<output desc='The updated string.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String data, String[] params) throws DatabaseException {
		if (params.length < 1)
			throw new DatabaseException(StringUtil2.getTypeName(this), "Not enough arguments.");
		// As with insert, the index is clamped to 0..length and falls back to 0; the end is
		// clamped likewise, so a count past the end removes the rest and a negative one nothing.
		int start = Math.min(Math.max(StringUtil2.toInt(params[0], 0), 0), data.length());
		int end = data.length();
		if (params.length > 1)
			end = (int) Math.min(Math.max(start + (long) StringUtil2.toInt(params[1], 0), start), data.length());
		return data.substring(0, start) + data.substring(end);
	}
}
