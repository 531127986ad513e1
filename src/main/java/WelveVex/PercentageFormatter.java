package WelveVex;

import java.text.NumberFormat;
import java.util.Locale;

public class PercentageFormatter extends FunctionBase3 implements Function2 {


    @Override
    public String describe() {
		return "<rsb:info title='[rss:attr | percentage([integer_count])]' desc='Returns the numeric value formatted as a percentage.'>" +
		"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
		"<input name='count' desc='The optional number that indicates how many places to the right of the decimal are displayed.' default='2'/>" +
		"<output desc='The original value formated as a percentage.'/></rsb:info>";
	}

    /**
     * Uses US percent rules, so 0.1234 with the default 2 places gives "12.34%". An unparsable
     * value becomes 0.0 and a bad count falls back to 2. A negative count keeps the formatter's
     * own digit settings.
     */
    @Override
    public String formatSingle(String str, String[] args) throws DatabaseException {

		// Retrieve the number of digits to be displayed after the decimal point
		int decimalPrecision = 2;
		if (args != null && args.length > 0) {
            decimalPrecision = StringUtil2.parseIntOrDefault(args[0], 2);
        }

		// Parse the provided value
		double doubleValue = StringUtil2.parseDoubleOrDefault(str, 0.0);

		// Create the Java formatter and modify the digits after the
		// decimal point
		NumberFormat formatter = NumberFormat.getPercentInstance(Locale.US);
		if (decimalPrecision >= 0) {
			formatter.setMaximumFractionDigits(decimalPrecision);
			formatter.setMinimumFractionDigits(decimalPrecision);
		}
        return formatter.format(doubleValue);
    }
}
