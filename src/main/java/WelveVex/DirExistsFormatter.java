package WelveVex;

public class DirExistsFormatter extends AttributeFormatter2 implements Function2 {

	@Override
	public String getDocumentation() {
		return "<rsb:info title='[rss:attr | direxists([ifexist][, ifnotexist])]' "
			+ "desc='Returns true (or ifexist) if the directory exists, false (or ifnotexist) otherwise.'>"
			+ "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />"
			+ "<input name='ifexist' desc='The optional value returned if the directory exists.' default= 'true' />"
			+ "<input name='ifnotexist' desc='The optional value returned if the directory does not exist.' default= 'false' />"
			+ "<output desc='The string true/false or ifexist/ifnotexist as described.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String path, String[] args) throws DatabaseException {
		String value = args != null && args.length > 0 ? args[0] : "true";
		String nonexistvalue = args != null && args.length > 1 ? args[1] : "false";
		// A path that names a file, not a directory, counts as not existing.
		if (!StringUtil2.isBlank(path) && StringUtil2.isDirectory(path))
			return value;
		return nonexistvalue;
	}
}
