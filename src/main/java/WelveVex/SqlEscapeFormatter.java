package WelveVex;

/**
 * Formatter that returns the attribute value escaped for a SQL string literal: each single quote
 * is doubled.
 */
public class SqlEscapeFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | sqlescape()]' desc='Converts the attribute value to a string escaped for a SQL string literal.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='The attribute value with its single quotes doubled.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String data, String[] params) throws DatabaseException {
		return data.replace("'", "''");
	}
}
