/*
 * Formats a numeric string as US-dollar currency with a chosen number of decimal places. It also
 * supplies an XML description of its usage.
 */
package WelveVex;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFunction extends FunctionBase3 implements Function2
{
//-------------------------------------------------------------------------
	public String getDescription()
	{
		return  "<rsb:info title='[rss:attr | currency([integer_count])]' desc='Returns the numeric value formatted as currency.'>"+
				"<ns prefix=String         name=http://www.provider.example/formatters/string />"+
				"<input name='count' desc='The optional number specifying how many places to the right of the decimal are displayed. The default is 2.' default='2'/>"+
				"<output desc='The original value, formatted as currency.'/></rsb:info>";
	}

//-------------------------------------------------------------------------
	public String formatSingle(String v, String[] args) throws DatabaseException
	{
		// An absent or unparseable place count falls back to 2, and a non-numeric value formats as
		// 0. For example, "1234.5" with args ["1"] gives $1,234.5.
		int places = 2;

		if(null != args && args.length > 0)
			places = StringUtil2.parseIntOr(args[0], 2);

		double dvalue = StringUtil2.parseDoubleOr(v, 0);

		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);

		// A negative count leaves the currency instance's own default fraction digits.
		if(places >= 0)
		{
			nf.setMaximumFractionDigits(places);
			nf.setMinimumFractionDigits(places);
		}

		return nf.format(dvalue);
	}

//-------------------------------------------------------------------------
} // class
