/*
 * Base64-decodes a formatter's input value into a string, and supplies the formatter's
 * documentation markup.
 */
package WelveVex;

public class Base64DecodeFunction extends FunctionBase3 implements ConfigResolver {
	@Override
	public String getDocumentation() {
		return "<rsb:info title = '[rss:attr | base64decode()]' desc='Converts the attribute value to a base 64 decoded string.'>" +
				"<ns prefix=String"+
				"         name=http://www.vendor.example/formatters/string />" +
				"<output desc='The result of base 64 decoding.'/>" +
				"</rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] args) throws DatabaseException {
		// Null or empty input short-circuits to an empty string, so the decoder never sees it.
		if (StringUtils2.isNullOrEmpty(value)) {
			return "";
		}
		return StringUtils2.bytesToString(StringUtils2.decodeBase64(value));
	}
}
