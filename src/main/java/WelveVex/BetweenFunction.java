package WelveVex;

/**
 * The isbetween formatter: whether the numeric attribute value lies between the two parameters,
 * both ends included.
 */
public class BetweenFunction extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | isbetween(low, high[, ifbetween][, ifnotbetween])]' desc='Returns true (or ifbetween) if the attribute value is between the two parameter values, both included, false (or ifnotbetween) otherwise.'>"
			+ "<ns prefix=Math             name=http://www.vendor.example/formatters/math />"
			+ "<input name='low' desc='The lowest numeric value in the range.' required='true' />"
			+ "<input name='high' desc='The highest numeric value in the range.' required='true' />"
			+ "<input name='ifbetween'    desc='The optional value returned if the attribute value is in the range.' default='true'  />"
			+ "<input name='ifnotbetween' desc='The optional value returned if the attribute value is not in the range.' default='false' />"
			+ "<output desc='The string true/false or ifbetween/ifnotbetween as described.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		if (params.length < 2)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must set at least two parameters.");
		// Unparsable numbers become 0.0, as with isequal and greaterthan.
		double val = StringUtil2.toDouble(value, 0.0D);
		double low = StringUtil2.toDouble(params[0], 0.0D);
		double high = StringUtil2.toDouble(params[1], 0.0D);
		String ifBetween = params.length > 2 ? params[2] : "true";
		String ifNotBetween = params.length > 3 ? params[3] : "false";
		return (val >= low && val <= high) ? ifBetween : ifNotBetween;
	}
}
