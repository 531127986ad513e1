package WelveVex;

import java.sql.Types;

/**
 * Reverse(string) REVERSE
 * Returns the string string with the order of the characters reversed.
 */
public class ReverseFunction2 extends Function
{

   public ReverseFunction2()
   {
      super("REVERSE", Types.VARCHAR, 1, 1);
   }

   @Override
  public Object invoke(FunctionCallContext context, Object[] args) throws Exception
   {
      checkArgumentCount(args);

      if (isNullValue(args[0])) {
         return null;
      }

      // Null arguments return null above, so str is non-null here.
      String str = registry.getString(args[0], (String) null);

      // create the StringBuffer, which contains the
      // chars reversed
      StringBuffer buf = new StringBuffer(str).reverse();

      return buf.toString();
   }
}
