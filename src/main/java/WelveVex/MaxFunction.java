/*
 * Aggregate named MAX whose invoke returns the first argument, or null when the argument array is
 * null or empty.
 */
package WelveVex;

class MaxFunction extends AggregateFunction2 {
   public MaxFunction(boolean distinct) {
      super("MAX", -99, distinct);
   }

   @Override
   public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
      Object result = null;
      if (args != null && args.length > 0) {
         result = args[0];
      }

      return result;
   }
}
