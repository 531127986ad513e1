package WelveVex;

/**
 * The ifequal formatter: iftrue when the attribute value is the same text as the parameter,
 * iffalse otherwise. Unlike isequal, which compares numbers, the comparison is of the text.
 */
public class IfEqualFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | ifequal(value[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value is the same string as the parameter value, false (or iffalse) otherwise.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='value' desc='The string to compare with the attribute value.' required='true' />"
			+ "<input name='iftrue' desc='The optional value returned if the strings are equal.' default= 'true' />"
			+ "<input name='iffalse' desc='The optional value returned if the strings are not equal.' default= 'false' />"
			+ "<output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		if (params.length < 1)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must set at least one parameter.");
		String trueString = params.length > 1 ? params[1] : "true";
		String falseString = params.length > 2 ? params[2] : "false";
		// The match is case-sensitive.
		return value.equals(params[0]) ? trueString : falseString;
	}
}
