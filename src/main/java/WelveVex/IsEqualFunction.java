package WelveVex;

/**
 * Compares an attribute value numerically with the first parameter and returns one of two strings.
 */
public class IsEqualFunction extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | isequal(value[, ifequal][, ifnotequal])]' desc='Returns true (or ifequal) if the attribute value is equal to the parameter value, false (or ifnotequal) otherwise.'>" +
			   "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
			   "<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />" + 
			   "<input name='ifequal'    desc='The optional value returned if the attribute value is equal to the parameter value.' default='true'  />" +
			   "<input name='ifnotequal' desc='The optional value returned if the attribute value is not equal to the parameter value.' default='false' />" +
			   "<output desc='The string true/false or ifequal/ifnotequal as described.'/>" +
			   "</rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] parameters) throws DatabaseException {
		// At least one parameter is required; with none, a DatabaseException names this formatter.
		if (parameters.length < 1) {
			throw new DatabaseException(StringUtils2.nameOf(this), "You must set one parameter."); 
		}
		
		// Both sides are parsed as doubles with 0.0 as the fallback, so "1.0" equals "1", and an
		// unparsable value such as "abc" equals "0".
		double val = StringUtils2.toDouble(value, 0.0);
		double param = StringUtils2.toDouble(parameters[0], 0.0);
		
		String ifEqual = "true", ifNotEqual = "false";
		if (parameters != null && parameters.length > 1) {
			ifEqual = parameters[1];
		}		
		
		if (parameters != null && parameters.length > 2) {
			ifNotEqual = parameters[2];
		}
		
		// The result is ifEqual (default "true") or ifNotEqual (default "false"), taken from the
		// second and third parameters when they are present.
		return val == param ? ifEqual : ifNotEqual;
	}
}
