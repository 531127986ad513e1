package WelveVex;

/**
 * The tolink formatter: the text in the attribute value as a link to the URL given by the
 * parameter.
 */
public class HyperlinkFormatter extends AttributeFormatter2 implements Function2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | tolink(url)]' desc='Creates a link to the URL specified by the parameter. The text represented by the attribute value is displayed as a hyperlink.'>"
			+ "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />"
			+ "<input name='url' desc='The URL to link to.' required='true' />"
			+ "<output desc='The text represented by the attribute value displayed as a hyperlink.' /></rsb:info>";
	}

	@Override
	public String formatSingle(String text, String[] args) throws DatabaseException {
		if (args.length < 1)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must set at least one parameter.");
		return "<a href=\"" + StringUtil2.escapeHtml(args[0]) + "\">" + StringUtil2.escapeHtml(text) + "</a>";
	}
}
