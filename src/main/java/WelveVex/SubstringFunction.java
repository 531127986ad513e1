/*
 * SQL-style SUBSTRING taking a string, a 1-based start and an optional length; a null first
 * argument returns null.
 */
package WelveVex;

public class SubstringFunction
extends BaseFunction
{
    
    public SubstringFunction() 
    {
        super("SUBSTRING", 12, 2, 3);
    }
    
    
    @Override
    public Object invoke(FunctionCallContext eh, Object[] arguments) throws Exception 
    {
        this.checkArgumentCount(arguments);
        if(this.isNullValue(arguments[0]) == true) return null;
        
        String string = registry.asString(arguments[0], null);
        // Start is 1-based; zero or negative starts clamp to the first character, and a start past
        // the end returns an empty string.
        int startIndex = registry.asInt(arguments[1], 0) - 1;
        
        if(startIndex < 0) startIndex = 0;
        
        if(startIndex >= string.length()) return "";
        
        int length = string.length() - startIndex;
        if(arguments.length > 2) 
        {
            length = registry.asInt(arguments[2], 0);
        }
        
        if(length < 0)
        {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("You must specify a positive number for the length."));
        }
        // Example: SUBSTRING('hello', 2, 3) gives startIndex 1 and end min(5, 4), so the result is
        // 'ell'; a length past the end is cut at the string's end, and a length of 0 gives an
        // empty string.
        return string.substring(startIndex, Math.min(string.length(), startIndex + length));
    }
}
