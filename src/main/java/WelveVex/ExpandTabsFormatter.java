package WelveVex;

/**
 * The expandtabs formatter: each tab becomes the spaces up to the next tab stop; stops are every
 * tabsize columns, counted from the start of each line.
 */
public class ExpandTabsFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | expandtabs([integer_tabsize])]' desc='Returns the attribute value with each tab replaced by spaces up to the next tab stop.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='tabsize' desc='The optional number of columns between tab stops. Default is 8.' default='8' />"
			+ "<output desc='The string with its tabs expanded.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		// A tab size that does not parse keeps the default; 0 or less removes the tabs.
		int size = params != null && params.length > 0 ? StringUtil2.toInt(params[0], 8) : 8;
		StringBuilder sb = new StringBuilder(value.length());
		int column = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\t') {
				if (size <= 0)
					continue;
				int spaces = size - column % size;
				for (int j = 0; j < spaces; j++)
					sb.append(' ');
				column += spaces;
			} else {
				sb.append(c);
				column = (c == '\n' || c == '\r') ? 0 : column + 1;
			}
		}
		return sb.toString();
	}
}
