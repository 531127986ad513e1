/*
 * Implements QUOTENAME: wraps a name of 1 to 128 characters in a quote character and doubles each
 * embedded closing quote, returning null for null, empty or longer input.
 */
package WelveVex;

public class QuoteNameFunction extends BaseFunction
{
   public QuoteNameFunction()
   {
      super("QUOTENAME", 12 /*VARCHAR*/, 1, 2);
   }

   @Override
   public Object invoke(FunctionCallContext node, Object[] parameters) throws Exception
   {
       checkArgumentCount(parameters);

       if (isNullValue(parameters[0]) || 
           BaseObject.castTo(parameters[0], (String)null).length() == 0 ||
           BaseObject.castTo(parameters[0], (String)null).length() > 128)
           return null;

       String str = BaseObject.castTo(parameters[0], (String)null);

       // Only the first character of the second argument counts; the default and '[' both select
       // brackets, opened with '[' and closed with ']'.
       char quoteChar = ']';
       if (parameters.length > 1 && !isNullValue(parameters[1]) && 
           BaseObject.castTo(parameters[1], (String)null).length() > 0) 
           quoteChar = BaseObject.castTo(parameters[1], (String)null).charAt(0);
       if (quoteChar == '[') quoteChar = ']';
       
       StringBuffer result = new StringBuffer();
       if (quoteChar == ']') result.append('[');
       else result.append(quoteChar);

       // Example: a]b with brackets gives [a]]b]; with a double quote, x"y gives "x""y".
       for (int i = 0; i < str.length(); i++)
       {
           char ch = str.charAt(i);
           if (ch == quoteChar)
               result.append(ch).append(ch);
           else
               result.append(ch);
       } 

       result.append(quoteChar);	 
       return result.toString();
   }
}
