package WelveVex;

/**
 * The getcwd formatter: the current working directory of the process; the attribute value and
 * the parameters are ignored.
 */
public class CurrentDirectoryFunction extends AttributeFormatter implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | getcwd()]' desc='Returns the current working directory.'>"
			+ "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />"
			+ "<output desc='The current working directory.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		return System.getProperty("user.dir");
	}
}
