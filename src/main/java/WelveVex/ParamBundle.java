/*
 * Holds a DateField schema together with an array of Value parts.
 */
package WelveVex;

public final class ParamBundle implements Convertible {
   private DateField schema;
   private Value[] parts;

   public ParamBundle(DateField schema, Value[] oids) {
      this.schema = schema;
      this.parts = oids;
   }

   public DateField getSchema() {
      return this.schema;
   }

   public Value[] getParts() {
      return this.parts;
   }

   @Override
   public Object clone() {
      // clone() builds a new array of each part's clone() but keeps the same schema object.
      Value[] pys = new Value[this.parts.length];

      for(int i = 0; i < pys.length; ++i) {
         pys[i] = (Value) this.parts[i].clone();
      }

      return new ParamBundle(this.schema, pys);
   }
}
