/*
 * Formatter that URL-decodes an attribute value through StringUtils2.urlDecode, ignoring the info
 * arguments; getInfo supplies its descriptive metadata.
 */
package WelveVex;

public class UrlDecodeFunction extends AttributeFormatter2 implements ConfigResolver
{
	@Override
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | urldecode()]' desc='Converts the attribute value to a URL decoded string.'><ns prefix=HTML             name=http://www.vendor.example/formatters/html /><output desc='The result of URL decoding.'/></rsb:info>";
	}
	
	@Override
	public String formatSingle(String s, String[] info) throws DatabaseException
	{
		return StringUtils2.urlDecode(s);
	}
}
