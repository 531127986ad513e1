/*
 * Implements TIMEFROMPARTS, which builds a time string from five arguments: hour, minutes,
 * seconds, fraction and precision. Each argument is converted to an int through the registry, and
 * a failed conversion is replaced by an error naming that argument. All five conversions happen
 * before any range check. The result joins the unpadded numbers with colons and appends the
 * fraction, padded or trimmed to precision digits.
 */
package WelveVex;

public class TimeFromPartsFunction extends BaseFunction
{
    
    public TimeFromPartsFunction()
    {
        super("TIMEFROMPARTS",12,5,5);
    }
    
    @Override
    public Object invoke(FunctionCallContext colAcc, Object[] a) throws Exception
    {
        checkArgumentCount(a);
        
        int hour;
        try
        {
            hour = this.registry.toInt(a[0],0);
        }
        catch (Exception ex)
        {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("Hour is not a valid value."));   
        }
        
        int minutes;
        try
        {
            minutes = this.registry.toInt(a[1],0);
        }
        catch (Exception ex)
        {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("Minutes is not a valid value."));   
        }
        
        int seconds;
        try
        {
            seconds = this.registry.toInt(a[2],0);
        }
        catch (Exception ex)
        {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("Seconds is not a valid value."));   
        }
        
        int fraction;
        try
        {
            fraction = this.registry.toInt(a[3],0);
        }
        catch (Exception ex)
        {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("Fraction is not valid."));   
        }
        
        int precision;
        try
        {
            precision = this.registry.toInt(a[4],0);
        }
        catch (Exception ex)
        {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("Precision parameter is not valid."));
        }
        
        // Ranges are checked only after all five conversions, so an unconvertible precision is
        // reported ahead of an out-of-range hour. Fraction has no range check of its own.
        if (hour < 0 || hour > 23) throw ErrorFactory4.newError("Function", ErrorFactory4.format("Value of hour does not fall into the valid range."));
        
        if (minutes < 0 || minutes > 59) throw ErrorFactory4.newError("Function", ErrorFactory4.format("Value of minute does not fall into the valid range."));
        
        if (seconds < 0 || seconds > 59) throw ErrorFactory4.newError("Function", ErrorFactory4.format("Value of seconds does not fall into the valid range."));
        
        if (precision < 0 || precision > 7) throw ErrorFactory4.newError("Function", ErrorFactory4.format("Value of precision does not fall into the valid range."));
        
        // Parts are not zero-padded: hour 9, minutes 5 and seconds 3 give 9:5:3.
        String result = hour + ":" + minutes + ":" + seconds;
        
        String microseconds = "" + fraction;
            
        // Fraction digits are brought to exactly precision digits. Shorter text gains trailing
        // zeros, so fraction 5 with precision 3 gives 500. Longer text keeps its leading digits,
        // so 12345 with precision 2 gives 12. Precision 0 drops the fraction entirely.
        if (precision > microseconds.length())
        {
            int numLeadingZeros = precision - microseconds.length();
            while(numLeadingZeros > 0)
            {
                microseconds = microseconds + "0";
                numLeadingZeros --;
            }
        }
        else
        {
            if (precision <= 0)
            {
                microseconds = "";                
            }
            else
            {
                microseconds = microseconds.substring(0, precision);
            }
        }
        
        // The dot is added only when digits remain, so 9:5:3 with fraction 5 and precision 3
        // returns 9:5:3.500, and with precision 0 stays 9:5:3.
        if (microseconds.length() > 0) result = result + "." + microseconds;
        
        return result;
    }

}
