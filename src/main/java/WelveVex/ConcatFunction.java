/*
 * Joins the string forms of all arguments into one string, and returns null as soon as any
 * argument is a null value.
 */
package WelveVex;

public class ConcatFunction extends BaseFunction
{
   public ConcatFunction()
   {
      super("CONCAT", 12, 1, -1);
   }

   @Override
   public Object invoke(FunctionCallContext context, Object[] args) throws Exception
   {
      checkArgumentCount(args);

      StringBuilder result = new StringBuilder();


      for (int i = 0; i < args.length; i++) {
         Object item = args[i];
         // A single null argument makes the whole result null, even if the other arguments are
         // non-null.
         if (isNullValue(item)) {
            return null;
         }

         result.append(registry.asString(item, ""));
      }

      return result.toString();
   }
}
