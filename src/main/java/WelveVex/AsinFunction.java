package WelveVex;

public class AsinFunction extends FormatterBase implements ConfigResolver {
   @Override
   public String getInfo() {
      return "<rsb:info title='ASIN ( float_expression )' desc='Returns the arc sine, the angle in radians whose sine is the specified float expression.'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name='float_expression' desc='The float expression that specifies the sine of the angle to be returned. Values outside the range from -1 to 1 return null.' required='true' /><output desc='The angle in radians.' xs:type='double'/></rsb:info>";
   }

   @Override
   public String format3(String[] args) throws DatabaseException {
      if (args.length != 1) {
         throw ErrorFactory.formatError("ASIN", "You must set one parameter.", new Object[0]);
      } else {
         // One-element array acts as the out parameter that tryParseDouble fills.
         double[] parsed = new double[1];
         if (!NumberUtil.tryParseDouble(args[0], parsed)) {
            NumberUtil.throwCastToNumberError("ASIN", args[0]);
         }

         // Concatenating with an empty string turns the double into text; for example "1" parses
         // to 1.0 and returns "1.5707963267948966".
         return "" + Math.asin(parsed[0]);
      }
   }
}
