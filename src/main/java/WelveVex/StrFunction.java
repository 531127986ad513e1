/*
 * Implements STR(number [, length [, decimal]]), writing a number as text of at most length
 * characters with rounded decimals. format3 checks the arguments and builds the string, using
 * toText, toLongValue and roundDecimal for the conversions.
 */
package WelveVex;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StrFunction extends FunctionBase implements Function2
{
	@Override
	public String getInfo()
	{
		return "<rsb:info title='STR ( float_expression [ , integer_length [ , integer_decimal ] ] )' desc='Returns the character data converted from the numeric data. For example, STR(123.45, 6, 1) returns 123.5.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='float_expression' desc='The float expression.' req='true' /><input name='length' desc='The optional total length to return. This includes decimal point, sign, digits, and spaces. The default is 10.'/><input name='decimal' desc='The optional number of places to the right of the decimal point. The decimal must be less than or equal to 16.'/><output desc='The string.'/></rsb:info>";
	}

	@Override
	public String format3(String[] inputs) throws DatabaseException
	{
		double d;

		if (inputs.length < 1)
		{
			throw ErrorFactory.formatError("STR", "You must set one parameter.");
		}

		if (inputs.length > 3)
		{
			throw ErrorFactory.formatError("STR", "You can set at most three parameters.");
		}

		try
		{
			d = Double.parseDouble(inputs[0]);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.formatError("STR", "You must provide a number to convert.");
		}

		// Length defaults to 10. An unparsable length stays -1 and is rejected, and a length of 0
		// yields null.
		int length = 10;
		if (inputs.length > 1)
		{
			length = -1;
			try
			{
				length = Integer.parseInt(inputs[1]);
			}
			catch (Exception ex)
			{
			}
			if (length < 0)
			{
				throw ErrorFactory.formatError("STR", "You must specify a positive number for the length.");
			}
		}

		if (length == 0)
		{
			return null;
		}

		// Without a third argument, decimal stays -1 and only the integer part is written; values
		// above 16 are cut to 16.
		int decimal = -1;
		if (inputs.length > 2)
		{
			try
			{
				decimal = Integer.parseInt(inputs[2]);
			}
			catch (Exception ex)
			{
			}

			if (decimal < 0)
			{
				throw ErrorFactory.formatError("STR", "You must provide a positive number for the decimal parameter.");
			}

			if (decimal > 16)
			{
				decimal = 16;
			}
		}

		String sign = "";
		if (d < 0)
		{
			sign = "-";
			d = Math.abs(d);
			// The minus sign takes one character of the length.
			length--;
		}

		long intVal = toLongValue(Math.floor(d));

		String ret = "";

		// the integer part does not fit, so the result is all asterisks
		if (toText(intVal).length() > length)
		{
			// Fills the whole remaining length, so STR(12345, 3) gives three asterisks.
			while (length-- > 0)
			{
				ret += "*";
			}

			return ret;
		}

		ret = toText(intVal);

		// lengthDiff is the room left after the integer part. Fewer than two spare characters
		// leave no room for the point and one digit, so only the integer part is returned.
		int lengthDiff = length - ret.length();

		if (decimal <= 0)
		{
			return sign + ret;
		}
		else if (lengthDiff <= 1)
		{
			return sign + ret;
		}

		// Trace for STR(123.45, 6, 1): lengthDiff 3 becomes 2 after the point, decimal is min(2,
		// 1) = 1, 0.45 rounds half up to 0.5, and (0.5 + 1) * 10 = 15 loses its leading 1, giving
		// 123.5.
		lengthDiff--;

		ret += ".";
		double decimalVal = d % 1;
		decimal = Math.min(lengthDiff, decimal);
		decimalVal = roundDecimal(decimal, decimalVal);
		// Rounding can reach 1, as with 9.96 at one place. The integer part is then raised by one
		// and the fraction becomes 0, giving 10.0.
		if (decimalVal >= 1)
		{
			decimalVal -= 1;
			ret = toText(intVal + 1) + ".";
		}
		// Adding 1 before scaling keeps leading zeros: 0.05 at two places gives 105, and dropping
		// the first digit leaves 05.
		ret += toText(toLongValue((decimalVal + 1) * Math.pow(10, decimal))).substring(1);

		return sign + ret;
	}

	private static long toLongValue(double d)
	{
		return new Double(d).longValue();
	}

	private static String toText(long num)
	{
		return "" + num;
	}

	private static double roundDecimal(int decimal, double d)
	{
		BigDecimal decimalValue = new BigDecimal(d);

		decimalValue = decimalValue.setScale(decimal, RoundingMode.HALF_UP);

		return decimalValue.doubleValue();
	}
}
