package WelveVex;

/**
 * The toanchor formatter: the URL in the attribute value as a link to itself, or with the text
 * given by the parameter.
 */
public class AnchorFormatter extends AttributeFormatter2 implements Function2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | toanchor([text])]' desc='Creates a link to the URL represented by the attribute value.'>"
			+ "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />"
			+ "<input name='text' desc='The optional text displayed as the hyperlink. Default is the URL.' />"
			+ "<output desc='The URL as a hyperlink.' /></rsb:info>";
	}

	@Override
	public String formatSingle(String url, String[] args) throws DatabaseException {
		// An empty value has nothing to link to and comes back as it is.
		if (StringUtil2.isEmpty(url))
			return url;
		String text = (args != null && args.length > 0 && !StringUtil2.isEmpty(args[0])) ? args[0] : url;
		return "<a href=\"" + StringUtil2.escapeHtml(url) + "\">" + StringUtil2.escapeHtml(text) + "</a>";
	}
}
