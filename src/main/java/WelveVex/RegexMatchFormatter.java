package WelveVex;

import java.util.regex.Pattern;

/**
 * The regexmatch formatter: ifmatch when the regular expression occurs in the attribute value,
 * ifnotmatch otherwise; ^ and $ anchor it to the whole value.
 */
public class RegexMatchFormatter extends AttributeFormatter2 implements Function2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | regexmatch(pattern[, ifmatch][, ifnotmatch])]' desc='Returns true (or ifmatch) if the regular expression matches the attribute value, false (or ifnotmatch) otherwise.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='pattern' desc='The regular expression pattern to match.' required='true' />"
			+ "<input name='ifmatch' desc='The optional value returned if the pattern matches.' default= 'true' />"
			+ "<input name='ifnotmatch' desc='The optional value returned if the pattern does not match.' default= 'false' />"
			+ "<output desc='The string true/false or ifmatch/ifnotmatch as described.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] args) throws DatabaseException {
		if (args.length < 1)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must set at least one parameter.");
		String ifMatch = args.length > 1 ? args[1] : "true";
		String ifNotMatch = args.length > 2 ? args[2] : "false";
		// An invalid pattern throws here and is reported under this formatter's name.
		return Pattern.compile(args[0]).matcher(value).find() ? ifMatch : ifNotMatch;
	}
}
