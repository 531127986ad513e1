/*
 * Implements ROUND with an optional digit count and an optional truncation flag. It first rounds
 * the input to the number of decimals its text form shows, then rounds or truncates to the
 * requested digits.
 */
package WelveVex;

public class RoundFunction3 extends BaseFunction {
	
	public RoundFunction3() {
		super("ROUND", 8, 1, 3);
	}
	
	@Override
	public Object invoke(FunctionCallContext row, Object[] values) throws Exception {
		checkArgumentCount(values);
		if (isNullValue(values[0])) return null;
		String strValue = registry.toStringOr(values[0], (String)null);
		// m counts the written decimals adjusted by the exponent: "1.25" gives 2, and "1.5E2"
		// gives 1 - 2 = -1. An unparsable exponent leaves the fraction count.
		int br = strValue.indexOf('.');
		int ex = Math.max(strValue.indexOf('E'), strValue.indexOf('e'));
		int m = 0;
		if(br>-1) {
			m = (ex>br ? ex : strValue.length()) - br - 1;
		}
		if(ex>-1) {
			try {
				m -= Integer.parseInt(strValue.substring(ex + 1));
			} catch (NumberFormatException e) {
				// not an exponent; keep the fraction digit count
			}
		}
		double value = registry.toDoubleOr(values[0], 0.00D);
		int n = 0;		
		if (values.length>1)
			n = registry.toIntOr(values[1], 0);
		// A nonzero third argument truncates toward zero instead of rounding; a missing second
		// argument means 0 digits.
		boolean isTruncation = false;
		if(values.length>2 && registry.toIntOr(values[2], 0)!=0)
			isTruncation = true;
		double roundedValue = roundToDigits(m,value);
		if(isTruncation)
			roundedValue = truncateToDigits(n,roundedValue);
		else
			roundedValue = roundToDigits(n,roundedValue);
		return roundedValue;
	}
	
	/**
	 * Negative n rounds left of the point: with n=-2, 1234 becomes 12.34, which rounds to 12 and
	 * then becomes 1200.
	 */
	private double roundToDigits(int n,double value)  {
		double result;
		if(n==0)
			result = roundHalfUp(value);
		else if(n>0)
			result = roundHalfUp(value * Math.pow(10.0,n))/Math.pow(10.0,n);
		else
			result = roundHalfUp(value/Math.pow(10.0,Math.abs(n)))*Math.pow(10.0,Math.abs(n));
		return result;
	}
	
	/**
	 * Halves move away from zero, so -2.5 gives -3.
	 */
	private double roundHalfUp(double value)
	{
		double abs = Math.abs( value );
		return ( value < 0 ? -1 : 1 ) * Math.floor( abs + 0.5 );
	}
	
	/**
	 * Example with n=1: -3.79 becomes -floor(37.9)/10 = -3.7.
	 */
	private double truncateToDigits(int n,double value) {
		double result;
		int sign = value < 0 ? -1 : 1;
		double abs = Math.abs( value );
		if(n==0)
			result = sign * Math.floor(abs);
		else if(n>0)
		{
			result = sign * Math.floor(abs*Math.pow(10.0,n))/Math.pow(10.0,n);
		}
		else
			result = sign * Math.floor(abs/Math.pow(10.0,Math.abs(n)))*Math.pow(10.0,Math.abs(n));
		return result;
	}
}
