package WelveVex;

/**
 * The flattenxml formatter: the text of the nodes that an XPath selects in the XML attribute
 * value, joined by a separator (a comma by default).
 */
public class FlattenXmlFormatter extends AttributeFormatter2 implements ConfigResolver {
	private static final XmlExtractor extractor = new XmlExtractor();

	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | flattenxml(xpath[, separator])]' desc='Flattens the XML document represented by the attribute value to the text of the nodes the XPath selects.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='xpath' desc='The XPath used to select the nodes.' required='true'/>"
			+ "<input name='separator' desc='The optional token used to separate the items in the flattened response. Default is a comma.' default=','/>"
			+ "<output desc='The text of the selected nodes in a token-separated list.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String xml, String[] params) throws DatabaseException {
		if (params.length < 1)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must set at least one parameter.");
		return extractor.extract(xml, params);
	}
}
