/*
 * Formats an attribute value as the floor of its numeric value, ignoring the extra arguments.
 */
package WelveVex;

public class RssMathFloorFormatter extends FunctionBase3 implements Function2
{
	@Override
	public String getDescription() 
	{
		StringBuilder description = new StringBuilder();
		description.append("<rsb:info title='[rss:attr | " + StringUtil2.simpleName(this) + "()]' desc='Returns the largest integer less than or equal to the numeric attribute value.'>");
		description.append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />");
		description.append("<output desc='The largest integer greater than or equal to the specified attribute value.'/>");
		description.append("</rsb:info>");
		return description.toString();
	}

	@Override
	public String formatSingle(String attributeValue, String [] args) throws DatabaseException 
	{
		// Text that cannot be parsed falls back to 0.0, giving 0; "3.7" gives 3.0 and "-2.5" gives
		// -3.0 before formatting.
		return StringUtil2.formatNumber(Math.floor(StringUtil2.parseDoubleOrDefault(attributeValue, 0.0)));
	}
}
