package WelveVex;

/**
 * The tofilename formatter: the attribute value made into a valid file name, each character that
 * no file system allows in a name (\ / : * ? " < > | and control characters) replaced.
 */
public class FileNameFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | tofilename([replacement])]' desc='Converts the attribute value to a valid file name.'>"
			+ "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />"
			+ "<input name='replacement' desc='The optional string that replaces each character not allowed in a file name. Default is an underscore.' default='_' />"
			+ "<output desc='The valid file name.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		String replacement = params != null && params.length > 0 ? params[0] : "_";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0)
				sb.append(replacement);
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
