/*
 * Formatter that turns an attribute value holding a file path into that file's size in bytes as
 * text; getDescription supplies the formatter's info markup.
 */
package WelveVex;

import java.io.File;

public class FileSizeFunction2 extends AttributeFormatter2 implements ConfigResolver {

	@Override
	public String getDescription() {
		StringBuilder res = new StringBuilder();

		res.append("<rsb:info title='[rss:attr | ").append(StringUtil2.nameOf(this));
		res.append("()]' desc='Returns the file size from the path represented by the attribute value.'>");

		res.append("<ns prefix='Path'           name='http://www.formatters.example/formatters/path' />");
		res.append("<output desc='The size of the file.'/></rsb:info>");

		return res.toString();
	}

	@Override
	public String formatSingle(String attribute, String[] format) throws DatabaseException {
		// Empty input gives "" rather than a size; File.length gives 0 for a path that does not
		// exist.
		if(StringUtil2.isEmpty(attribute))
			return "";

		File file = new File(attribute);
		return file.length() + "";
	}
}
