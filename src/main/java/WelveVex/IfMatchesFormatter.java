package WelveVex;

/**
 * The ifmatches formatter: iftrue when the whole attribute value matches the wildcard pattern (*
 * for any text, ? for one character, case ignored), iffalse otherwise.
 */
public class IfMatchesFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | ifmatches(pattern[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value matches the wildcard pattern, false (or iffalse) otherwise.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='pattern' desc='The pattern, where * stands for any text and ? for any one character.' required='true' />"
			+ "<input name='iftrue' desc='The optional value returned if the attribute value matches.' default= 'true' />"
			+ "<input name='iffalse' desc='The optional value returned if the attribute value does not match.' default= 'false' />"
			+ "<output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		if (params.length < 1)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must set at least one parameter.");
		String trueString = params.length > 1 ? params[1] : "true";
		String falseString = params.length > 2 ? params[2] : "false";
		return StringUtil2.matchesPattern(value, params[0]) ? trueString : falseString;
	}
}
