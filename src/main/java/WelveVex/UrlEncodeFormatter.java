package WelveVex;

public class UrlEncodeFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | urlencode()]' desc='Converts the attribute value to a URL encoded string.'><ns prefix=HTML             name=http://www.vendor.example/formatters/html /><output desc='The result of URL encoding.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String s, String[] info) throws DatabaseException {
		// UTF-8 form encoding, the inverse of urldecode: a space becomes '+'.
		return StringUtil2.urlEncode(s);
	}
}
