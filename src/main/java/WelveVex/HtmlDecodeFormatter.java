package WelveVex;

public class HtmlDecodeFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | htmldecode()]' desc='Converts the HTML encoded attribute value to a decoded string.'>"
			+ "<ns prefix=HTML             name=http://www.vendor.example/formatters/html /><output desc='The result of HTML decoding.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String text, String[] args) throws DatabaseException {
		return XmlDecodeFormatter.decode(text, true);
	}
}
