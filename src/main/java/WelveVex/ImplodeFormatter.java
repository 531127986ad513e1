/*
 * Joins an attribute's values into one string, placing the first parameter between neighbouring
 * values, and gives a markup description of that usage through describe.
 */
package WelveVex;

/**	Implodes multiple values to a string separated by a separator.
	*/
public class ImplodeFormatter implements Function2 {
	@Override
	public String describe() {
		StringBuilder builder = new StringBuilder();

		builder.append("<rsb:info title='[rss:attr | " + StringUtil2.nameOf(this) + "([separator])]' desc='Implodes multiple values to a string separated by a separator.'>");
		builder.append("<ns prefix=String         name=http://www.formatters.example/formatters/string />");
		builder.append("<input name='separator' desc='The optional separator.' default=' ' /><output desc='All the values of the attribute concatenated using the separator.'/>.'");
		builder.append("</rsb:info>");
		return builder.toString();
	}

	@Override
	public String implode(String[] values, String[] parameters) throws DatabaseException {
		String separator = " ";

		if (values == null)
			throw new DatabaseException(StringUtil2.nameOf(this), "The attribute must exist for it to be exploded.");

		// Only the first parameter counts; with none, the separator stays a single space.
		if ((parameters != null) && (parameters.length > 0))
			separator = parameters[0];

		StringBuilder builder = new StringBuilder();

		// The separator goes before every value but the first, so values a, b, c with separator -
		// give a-b-c; an empty array gives an empty string.
		for (int i = 0; i < values.length; i++) {
			if (i != 0) builder.append(separator);
			builder.append(values[i]);
		}
		return builder.toString();
	}
}
