package WelveVex;

public class HtmlEncodeFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | htmlencode()]' desc='Converts the attribute value to a HTML encoded string.'>"
			+ "<ns prefix=HTML             name=http://www.vendor.example/formatters/html /><output desc='The result of HTML encoding.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String text, String[] args) throws DatabaseException {
		// The five characters with a meaning in markup (&, <, >, " and ') become entities.
		return StringUtil2.escapeHtml(text);
	}
}
