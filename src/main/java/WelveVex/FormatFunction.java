package WelveVex;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * FORMAT function: formats a date/time or numeric value with the given pattern.
 */
public class FormatFunction extends FormatterBase implements ConfigResolver {
	@Override
	public String getDescription() {
		return "<rsb:info title='FORMAT(value, format)' desc='Returns the value formatted with the specified " +
				"format.'>" +
				"<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />" +
				"<input name='value' desc='The string to format.' req='true' />" +
				"<input name='format' desc='The string specifying the syntax of the date format.' req='true'/>" +
				"<output desc='The formatted string.'/>" +
				"</rsb:info>";
	}
	/**
	 * A date or time value is tried first. If that fails, the value is parsed as a number using
	 * the default locale and formatted with DecimalFormat.
	 */
	@Override
	public String format3(String[] originalParams) throws DatabaseException {
		if(originalParams == null || originalParams.length != 2)
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Two parameters are required.");
		
		String val = originalParams[0];
		String pattern = originalParams[1];
		
		try {
			// see if the value is a date or a time
			DateTimeValue d = DateTimeValue.parse(val);
			return d.format(pattern);
		}
		catch(Exception ex) {}
		// assume it's a number
		try {
			Number value = NumberFormat.getNumberInstance().parse(val);
			return new DecimalFormat(pattern).format(value);
		}
		catch(Exception ex) {}
		
		// If neither parse works, or the pattern is rejected, the input comes back unchanged and
		// no error is raised.
		return val;
	}
}
