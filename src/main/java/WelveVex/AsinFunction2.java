/*
 * Computes the arcsine of its single argument as a double, returning null for a null argument and
 * passing the result through finiteOrNull.
 */
package WelveVex;

public class AsinFunction2 extends Function {
   public AsinFunction2() {
      super("ASIN", 8, 1, 1);
   }

   @Override
   public Object invoke(FunctionCallContext r, Object[] p) throws Exception {
      this.checkArgumentCount(p);
      return this.isNullValue(p[0]) ? null : this.finiteOrNull(Math.asin(this.registry.toDouble(p[0], 0.0)));
   }
}
