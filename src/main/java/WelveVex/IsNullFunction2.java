/*
 * Implements ISNULL over two string arguments, giving the second when the first is null or empty.
 */
package WelveVex;

public class IsNullFunction2 extends FormatterBase implements ConfigResolver {

	@Override
	public String getInfo() {
		return "<rsb:info title='ISNULL ( check_expression , replacement_value )' desc='Replaces null with the specified replacement value.'>" +
		"<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />" +
		"<input name='check_expression' desc='The expression to be checked for null.' required='true' />" +
		"<input name='replacement_value' desc='The expression to be returned if check_expression is null.' required='true' />" +
		"<output desc='Returns the value of check_expression if it is not null; otherwise, replacement_value is returned.'/></rsb:info>";
	}

	@Override
	public String format3(String[] param) throws DatabaseException {
		// Exactly two arguments are accepted; extra arguments raise the same error as too few.
		if(param.length != 2) {
			throw ErrorFactory.formatError("isnull", "Two parameters are required.", new Object[0]);
		} else {
			// An empty first argument counts as null: ["", "x"] gives "x", ["a", "x"] gives "a",
			// and the replacement is returned as is even when it is itself null.
			return param[0] == null || param[0].length() <= 0?param[1]:param[0];
		}
	}
}
