/*
 * Applies a unary operator to the value of one operand expression. Numeric values are handled by
 * operator code, and code 12 also accepts the text values "true" and "false" in boolean mode.
 * Every other case yields the text "#Error!".
 */
package WelveVex;

class UnaryOperatorExpression extends Expression
{
   private int operatorCode = 0;
   private Expression operand = null;

   public UnaryOperatorExpression(int operatorCode, Expression operand, int index)
   {
      super(index);
      this.operatorCode = operatorCode;
      this.operand = operand;
   }

   @Override
   protected Object computeValue(String[] values) throws CodedException
   {
      Object result = operand.computeValue(values);
      if (isNumeric(result)) {
         double number = toDouble(result);
         switch (operatorCode)
         {
            case 12:
               // Code 12 returns 0 for any positive number and 1 otherwise; for example, 3.5 gives
               // 0 and -2 gives 1.
               return number > 0.0 ? 0 : 1;
            case 11:
               return 0.0 - number;
            case 13:
               // Code 13 truncates to int before complementing, so 5.7 gives ~5, which is -6.
               // Numeric codes outside 11 to 13 fall through to "#Error!".
               return ~(int)number;
         }
      } else if (operatorCode == 12 && isBooleanMode() && result != null) {
         // Here code 12 inverts the text "true" or "false" into a boolean; any other text falls
         // through to "#Error!".
         if (StringUtils2.textEquals((String)result, "true")) {
            return false;
         }
         if (StringUtils2.textEquals((String)result, "false")) {
            return true;
         }
      }

      return "#Error!";
   }

   @Override
   public int getIndex()
   {
      // The position is taken from the operand rather than from this expression's own index.
      return operand.getIndex();
   }
}
