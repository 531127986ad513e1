/*
 * Implements a TIMEFROMPARTS formatter that turns five integer arguments into a time string: the
 * arguments are parsed in order, then range-checked from hour down to precision, and the fraction
 * digits are padded or cut to the precision. getInfo supplies the descriptive metadata for the
 * formatter.
 */
package WelveVex;

public class TimeFromPartsFunction2 extends FormatterBase implements ConfigResolver
{

	@Override
	public String getInfo() 
	{
		return "<rsb:info title='TIMEFROMPARTS(integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' desc='Returns the time value for the specified time and with the specified precision.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='hour' desc='The integer expression specifying the hour.' req='true'/><input name='minute' desc='The integer expression specifying the minute.' req='true'/><input name='seconds' desc='The integer expression specifying the seconds.' req='true'/><input name='fractions' desc='The integer expression specifying the fractions of the second.' req='true'/><input name='precision ' desc='The integer expression specifying the precision of the fraction.' req='true'/><output desc='The datetime value for the specified time and with the specified precision.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String format3(String[] args) throws DatabaseException 
	{
		// The argument count is checked before any parsing, so a wrong count is reported ahead of
		// any bad value.
		if (args.length != 5){
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "You must set five parameters.");
		}
						
		// Parses the parameter
		int hour;
		
		try
		{
			// Each argument is parsed on its own so the error names the first part that is not an
			// integer; parse failures go through ErrorFactory, while the range failures below
			// throw DatabaseException directly.
			hour = Integer.parseInt(args[0]);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Hour is not a valid value.");
		}
		int minute;
		
		try
		{
			minute = Integer.parseInt(args[1]);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Minutes is not a valid value.");
		}
		
		
		int seconds;
		
		try
		{
			seconds = Integer.parseInt(args[2]);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Seconds is not a valid value.");
		}
		
		int fractions;
		
		try
		{
			fractions = Integer.parseInt(args[3]);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Fraction is not valid.");
		}
		
		int precision;
		
		try
		{
			precision = Integer.parseInt(args[4]);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.formatError(StringUtils2.nameOf(this), "Precision parameter is not valid.");
		}	
		if (hour >= 0 && hour <= 23){
			if(minute >= 0 && minute <= 59){
				if(seconds >= 0 && seconds <= 59){
					if(precision >= 0 && precision <= 7){
						// Parts are joined without zero padding, so hour 9, minute 5, seconds 3
						// gives 9:5:3.
						String result = hour+":"+minute+":" +seconds;
						String frac = ""+fractions;
						// Fits the fraction digits to the precision: fractions 5 with precision 3
						// is padded on the right to 500, and fractions 12345 with precision 3 is
						// cut to 123.
						if(precision > frac.length()){
							for(int i=precision-frac.length(); i>0; i--){
								frac+="0";
							}
						}else if(precision>0){
							frac = frac.substring(0,precision);
						}else{
							// Precision 0 leaves the fraction empty, so no decimal point is
							// appended below.
							frac = "";
						}
						if(frac.length()>0){
							result += "."+frac;
						}
						return result;
					}else{
						throw new DatabaseException(StringUtils2.nameOf(this), "Value of precision does not fall into the valid range.");
					}
				}else{
					throw new DatabaseException(StringUtils2.nameOf(this), "Value of seconds does not fall into the valid range.");
				}
			}else{
				throw new DatabaseException(StringUtils2.nameOf(this), "Value of minute does not fall into the valid range.");
			}
		}else{
			throw new DatabaseException(StringUtils2.nameOf(this), "Value of hour does not fall into the valid range.");
		}
		

	}

}
