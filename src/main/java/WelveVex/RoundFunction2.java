/*
 * Implements a ROUND formatter over string arguments: a number, a length, and an optional flag
 * that switches from NumberUtil.roundTo to NumberUtil.floorTo. format3 checks the argument count
 * and parses each value, raising NumberUtil errors on bad text. It then rounds and formats the
 * result with DecimalFormat. getHelp returns the fixed descriptor markup for the formatter.
 */
package WelveVex;

import java.text.DecimalFormat;

public class RoundFunction2 extends FormatterBase implements ConfigResolver
{
    @Override
    public String getHelp()
    {
        return "<rsb:info title='ROUND ( numeric_expression , integer_length [ ,function ] )' desc='Returns the numeric value rounded to the specified length or precision.'>"
                + "<ns prefix=SqlMath"
                + "        name=http://www.vendor.example/formatters/string /><input name='numeric_expression' desc='The expression of a numeric data type.' required='true' /><input name='length' desc='The precision to round the numeric expression to.' required='true' /><input name='function' desc='The optional type of operation to perform. When the function parameter is omitted or has a value of 0 (default), numeric_expression is rounded. When a value other than 0 is specified, numeric_expression is truncated.' /><output desc='The absolute (positive) value of the specified numeric expression.' xs:type='double'/>"
                + "</rsb:info>";
    }
    @Override
    public String format3(String[] args) throws DatabaseException
    {
        // Only two or three arguments are accepted; any other count raises a format error before
        // anything is parsed.
        if (args.length < 2)
            throw ErrorFactory.formatError("ROUND",
                "You must set at least two parameters.");

        if (args.length > 3)
            throw ErrorFactory.formatError("ROUND",
                "You can set at most three parameters.");

        String s = args[0];

        // Counts the digits after the first '.' in the raw text, e.g. "12.340" gives 3, less any
        // exponent, so "1.5E-4" gives 5. The output keeps that many decimals whatever the length
        // argument is.
        int realPrecision = 0;
        // This scan runs on the raw text before args[0] is validated, so malformed input still
        // reaches the parse error below.
        int decimalPlace = s.indexOf('.');
        int exponent = Math.max(s.indexOf('E'), s.indexOf('e'));
        if (decimalPlace > -1)
            realPrecision = ((exponent > decimalPlace) ? exponent : s.length()) - decimalPlace - 1;
        if (exponent > -1)
        {
            try
            {
                // Integer.parseInt accepts a leading '+'. A negative result, such as -5 for "1E5",
                // later produces no fraction part in the pattern.
                realPrecision -= Integer.parseInt(s.substring(exponent + 1));
            }
            catch (NumberFormatException e)
            {
                // not an exponent; keep the fraction digit count
            }
        }

        // One-element arrays serve as out parameters for the tryParse calls.
        double[] dbValueArray = new double[1];

        if (!NumberUtil.tryParseDouble(args[0], dbValueArray))
            NumberUtil.throwCastToNumberError("ROUND", args[0]);

        int[] digitArray = new int[1];

        if (!NumberUtil.tryParseInt(args[1], digitArray))
            NumberUtil.throwCastToIntegerError("ROUND", args[1]);

        boolean truncate = false;

        int[] truncArray = new int[1];
        if (args.length > 2)
        {
            if (!NumberUtil.tryParseInt(args[2], truncArray))
                NumberUtil.throwCastToIntegerError("ROUND", args[2]);
            // Any non-zero third argument selects floorTo; a value of 0, or no third argument,
            // means rounding.
            truncate = truncArray[0] != 0;
        }

        // The value is first rounded to the input's own digit count, and the requested length is
        // then applied to that result.
        double d = NumberUtil.roundTo(realPrecision, dbValueArray[0]);

        if (truncate)
            d = NumberUtil.floorTo(digitArray[0], d);
        else
            d = NumberUtil.roundTo(digitArray[0], d);

        // A result below one in magnitude prints a "0" rather than an empty integer part.
        String pattern = (Math.abs(d) < 1) ? "0" : "#";

        // The fraction part of the pattern is built by ReplicateFunction from "0" and
        // realPrecision; a count of zero or less leaves an integer-only pattern.
        if (realPrecision > 0)
            pattern += "." + new ReplicateFunction().format3(new String[]{"0", realPrecision+""});

        // A DecimalFormat built from a pattern alone uses the default locale's symbols, so the
        // decimal separator may not be a dot.
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(d);
    }
}
