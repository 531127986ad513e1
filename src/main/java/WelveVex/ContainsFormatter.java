package WelveVex;

/**
 * This is the contains() formatter. It returns iftrue or iffalse, which default to "true" and
 * "false".
 */
public class ContainsFormatter extends AttributeFormatter2 implements Function2 {
	@Override
	public String describe() {
		return "<rsb:info title='[rss:attr | contains(substring[, iftrue][, iffalse])]' desc='Determines whether the attribute value contains the specified parameter. Returns true (or iftrue) if the attribute contains the value and false (or iffalse) if not.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='substring' desc='The string to search for.' required='true' />"
			+ "<input name='iftrue' desc='The optional value returned if the attribute value contains the parameter value.' default= 'true' />"
			+ "<input name='iffalse' desc='The optional value returned if the attribute value does not contain the parameter value.' default= 'false' />"
			+ "<output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		if (params.length < 1)
			throw new DatabaseException(StringUtil2.getClassName(this), "You must set at least one parameter.");
		String trueString = params.length > 1 ? params[1] : "true";
		String falseString = params.length > 2 ? params[2] : "false";
		// The match is case-sensitive, as with startswith and endswith.
		return value.contains(params[0]) ? trueString : falseString;
	}
}
