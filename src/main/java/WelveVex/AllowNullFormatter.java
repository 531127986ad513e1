package WelveVex;

/**
 * The allownull formatter: the attribute value as it is, or an empty string when the attribute
 * does not exist, where the single-value formatters raise an error.
 */
public class AllowNullFormatter implements Function2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | allownull()]' desc='Returns the attribute value, or an empty string if the attribute does not exist.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<output desc='The attribute value, or an empty string.'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] values, String[] params) throws DatabaseException {
		if (values.length > 1)
			throw new DatabaseException(StringUtil2.nameOf(this), "This formatter accepts only single valued attributes.");
		return (values.length == 0 || values[0] == null) ? "" : values[0];
	}
}
