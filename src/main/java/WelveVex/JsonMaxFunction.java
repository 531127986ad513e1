/*
 * Implements JSON_MAX. It selects values from the JSON argument with the same selection
 * JsonSumFunction2 uses, and parses each non-empty value as a double. It keeps the largest value
 * and returns it formatted, or null when nothing was found.
 */
package WelveVex;

import java.util.Vector;

public class JsonMaxFunction extends FunctionBase implements Function2{
	@Override
	public String getInfo(){
		return "<rsb:info title='JSON_MAX(json, jsonpath)' desc='Get the maximum value in json according to the JSONPath expression. Return value is numeric or null.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='json' desc='The JSON document to compute.' required='true'/><input name='jsonpath' desc='The JSONPath used to select the nodes, [x], [2..], [..8] or [1..12] are accepted.'/><output desc='Get the maximum value in json according to the JSONPath expression. Return value is numeric or null.' xsi:type='string'/></rsb:info>";
	}
	
	@Override
	public String format3(String[] args) throws DatabaseException{
		// Zero arguments is an error. A null JSON document instead yields null.
		if (args.length < 1) throw ErrorFactory.formatError("JSON_MAX", "You must set at least one parameter.");
		if (args[0] == null) return null;
		
		Vector v = JsonSumFunction2.selectValues(args);
		// The 0.0 is only a placeholder, because the found flag makes the first parsed value
		// replace it. Values -3 and -7 therefore give -3, not 0.
		double max = 0.0;
		boolean found = false;
		
		for(Object obj: v){
			String strValue = (String)obj;
			// Null or empty selections are skipped; if none parse, the result is null.
			if (!StringUtil2.isNullOrEmpty(strValue)) {
				try{
					double d = StringUtil2.parseDouble(strValue, 0.0);
					if (!found || d > max) max = d;
					found = true;
				}catch(Exception ex){
					// A parse failure reports the offending raw value instead of skipping it.
					throw new CryptoException("The value " + obj + " is not a numeric.");
				}						
			}
		}
		
		if (!found) return null;
		// Reached only after at least one value parsed.
		return StringUtil2.formatDouble(max);
	}
}
