package WelveVex;

/**
 * Returns the logical AND of the attribute value and the given parameter.
 */
public class AndFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | and(value)]' desc='Returns the AND of two values.  The values provided on each side must be 1/0, yes/no or true/false.'>"
			+ "<ns prefix=Math             name=http://www.vendor.example/formatters/math />"
			+ "<input name='value' desc='The boolean value to compare by.' required='true' />"
			+ "<output desc='The binary AND of the two inputs.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String val, String[] args) throws DatabaseException {
		if (args.length < 1)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must provide at least one parameter.");
		// A value that is no boolean counts as false, as with or.
		return StringUtil2.toBoolean(val, false) && StringUtil2.toBoolean(args[0], false) ? "true" : "false";
	}
}
