/*
 * Expression yielding the same stored string for any arguments. getIndex reports the type code
 * given to the constructor.
 */
package WelveVex;

class StringConstant extends Expression {
   private String value;
   int typeCode;

   public StringConstant(int typeCode, String value, int position) {
      super(position);
      this.typeCode = typeCode;
      this.value = value;
   }

   @Override
   protected Object computeValue(String[] arguments) throws CodedException {
      return this.value;
   }

   @Override
   public int getIndex() {
      return this.typeCode;
   }
}
