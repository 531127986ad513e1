/*
 * Returns how many values JsonSumFunction2.selectValues picks out of the JSON argument with the
 * optional JSONPath argument, as text from StringUtils2.formatInt, or null when the JSON argument
 * is null; getDocumentation describes both inputs for the function catalogue.
 */
package WelveVex;

import java.util.Vector;

public class JsonCountFunction extends FormatterBase implements Function2 {
	@Override
	public String getDocumentation() {
		String x = "<rsb:info title='JSON_COUNT(json, jsonpath)' desc='Returns the number of occurrences in json according to the JSONPath expression. Return value is numeric or null.'>"
				+ ""
				+ "<ns prefix=SqlString         name=http://www.formatters-vendor.example/formatters/string />"
				+ ""
				+ "<input name='json' desc='The JSON document to compute.' required='true'/>"
				+ "<input name='jsonpath' desc='The JSONPath used to select the nodes, [x], [2..], [..8] or [1..12] are accepted.'/>"
				+ "<output desc='Returns the number of occurrences in json according to the JSONPath expression. Return value is numeric or null.' xsi:type='string'/>"
				+ "</rsb:info>";
		return x;
	}
	@Override
	public String format3(String[] args) throws DatabaseException {
		if (args.length < 1) {
			throw ErrorFactory
					.formatError("JSON_AVG", "You must set at least one parameter.", new Object[0]);
		}
		if (args[0] == null)
			return null;
		Vector vector = JsonSumFunction2.selectValues(args);
		// Only non-null entries count, so a selection of [1, null, 3] yields a count of 2.
		int count = 0;
		for (int i = 0; i < vector.size(); i++) {
			if (vector.get(i) != null)
				count++;
		}
		return StringUtils2.formatInt(count);
	}
}
