package WelveVex;

/**
 * Implements a one-argument RADIANS function that returns null for a null input.
 */
public class RadiansFunction extends BaseFunction {
   public RadiansFunction() {
      super("RADIANS", 8, 1, 1);
   }

   @Override
   public Object invoke(FunctionCallContext accessor, Object[] args) throws Exception {
      this.checkArgumentCount(args);
      // Multiplies by pi/180, so 180 degrees gives about 3.14159.
      return this.isNullValue(args[0])?null:Double.valueOf(this.registry.toDouble(args[0], 0.0D) * 0.017453292519943295D);
   }
}
