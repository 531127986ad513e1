package WelveVex;

/**
 * UNICODE function taking exactly one argument.
 */
public class UnicodeFunction extends BaseFunction {
   public UnicodeFunction() {
      super("UNICODE", 4, 1, 1);
   }

   @Override
   public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
      this.checkArgumentCount(args);
      // code of the first character, 0 for a null argument
      return this.isNullValue(args[0])? Integer.valueOf(0):Integer.valueOf(this.registry.asString(args[0], (String)null).charAt(0));
   }
}
