package WelveVex;

/**
 * The rjust formatter: the attribute value right-justified, padded on the left to the width.
 */
public class RightJustifyFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | " + StringUtil2.nameOf(this) + "(integer_width[, character])]' desc='Returns the attribute value right-justified in a string of length specified by the first parameter. Padding is done using the fillchar specified by the second parameter.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='width'     desc='The total width of the output string.' required='true'/><input name='character' desc='The optional character used for padding. The default is a space.' default=' ' />"
			+ "<output desc='The string right justified with the required padding.  The original string is returned if the requested width is less than length of the attribute.'/></rsb:info>";
	}

	@Override
	public String format(String value, String[] options) throws DatabaseException {
		if (options.length < 1)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must set at least one parameter.");
		// As with ljust: only the first character of the second option is used, and a width that
		// fails to parse leaves the value unchanged, as does one shorter than the value.
		char ch = options.length > 1 ? options[1].charAt(0) : ' ';
		int width = StringUtil2.toInt(options[0], 0);
		StringBuilder sb = new StringBuilder();
		for (int i = value.length(); i < width; i++)
			sb.append(ch);
		return sb.append(value).toString();
	}
}
