/*
 * Adds an optional parameter value to a numeric attribute value, and describes that formatter
 * through an info markup string built in getInfo.
 */
package WelveVex;

import java.math.BigDecimal;

public class AddFunction extends FunctionBase3 implements Function2 {
	@Override
	public String getInfo() {
		StringBuilder builder = new StringBuilder();
		builder.append(
				"<rsb:info title='[rss:attr | " + StringUtil2.nameOf(this) + "([value])]' desc='Returns the sum of the numeric attribute value and the value specified by the parameter.'>");
		builder.append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />");
		builder.append(
				"<input name='value' desc='The optional numeric value to add to the specified attribute value. Default is 1.' default='1'/><output desc='Result of adding the specified parameter value to the attribute value.'/></rsb:info>");

		return builder.toString();
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		BigDecimal bValue = StringUtil2.toDecimal(value, BigDecimal.ZERO);
		BigDecimal bAddition = BigDecimal.valueOf(1);

		// Only the first parameter is read, and with none the addend stays 1. For example, value
		// "5" with no params gives a sum of 6, which StringUtil2.formatDecimal then formats.
		if (params != null && params.length > 0) {
			bAddition = StringUtil2.toDecimal(params[0], BigDecimal.ONE);
		}

		return StringUtil2.formatDecimal(bValue.add(bAddition));
	}
}
