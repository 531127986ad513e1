/*
 * Splits the first argument on the first character of the second and returns the field chosen by
 * the third, or null if any argument is null or the index is out of range.
 */
package WelveVex;

public class SplitFunction3 extends BaseFunction {
   public SplitFunction3() {
      super("SPLIT", 12, 3, 3);
   }

   @Override
   public Object invoke(FunctionCallContext context, Object[] args) throws Exception {      
      checkArgumentCount(args);
      if (isNullValue(args[0]) || isNullValue(args[1]) || isNullValue(args[2]))
         return null;
      String str = registry.asString(args[0], (String)null);
      String sep = registry.asString(args[1], (String)null);
      // Only the separator's first character is used; an empty separator gives null.
      if (StringUtils2.isEmpty(sep)) return null;
      int indx = registry.asInt(args[2], 1);
      String[] splits = StringUtils2.split(str, sep.charAt(0));
      // negative index counts from the end, positive index is 1-based
      if (indx < 0)
         indx += splits.length;
      else
         indx--;
      return ((indx >= 0) && (indx < splits.length)) ? splits[indx] : null;
   }
}
