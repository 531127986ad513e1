/*
 * Formatter function that splits its arguments into an XML document and the trailing XPath and
 * optional separator, then passes both to one static XmlExtractor. The extractor selects and joins
 * the nodes. describe returns the markup block advertising these inputs.
 */
package WelveVex;

/** Formatter function that flattens an XML document using an XPath. */
public class FlattenXmlFunction extends FunctionBase implements Function2 {
    private static final XmlExtractor extractor = new XmlExtractor();

    @Override
    public String describe() {
        return "<rsb:info title='XML_EXTRACT(xml, xpath [, separator])' desc='Extracts an XML document using the specified XPath to flatten the XML. A comma is used to separate the outputs by default, but this can be changed by specifying the third parameter.'>" + 
        "<ns prefix=" + "SqlString" + "         name=http://www.vendor.example/formatters/string />" + 
        "<input name='xml' desc='The XML document to extract.' required='true'/>" + 
        "<input name='xpath' desc='The XPath used to select the nodes. The nodes selected will be returned in a token-separated list.' required='true'/>" + 
        "<input name='separator' desc='The optional token used to separate the items in the flattened response. If this is not specified, the separator will be a comma.' default=','/>" + 
        "<output desc='The result of adding the specified parameter value to the attribute value.' xsi:type='string'/>" + 
        "</rsb:info>";
    }

    @Override
    public String format3(String[] arguments) throws DatabaseException {
        // Fewer than two arguments means no XPath was given, so a format error is raised instead
        // of extracting.
        if (arguments.length < 2) {
            throw ErrorFactory.formatError("FLATTENXML", "You must set at least two parameters.");
        } else {
            // Copies every argument after the document in order: with three arguments,
            // arguments[1] and arguments[2] become overloads[0] and overloads[1].
            String[] overloads = new String[arguments.length - 1];

            for (int x = 1; x < arguments.length; ++x) {
                overloads[x - 1] = arguments[x];
            }

            return extractor.extract(arguments[0], overloads);
        }
    }
}
