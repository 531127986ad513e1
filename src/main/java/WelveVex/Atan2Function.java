/*
 * Implements the ATN2 function: getDescription returns its descriptor markup, and format3 requires
 * exactly two string arguments, parses both as doubles (calling the cast-error helper with any
 * text that fails), and returns Math.atan2(y, x) as text.
 */
package WelveVex;

public class Atan2Function extends FormatterBase implements ConfigResolver {
  @Override
  public String getDescription() {
    return "<rsb:info title='ATN2 ( float_expression1 , float_expression2 )' desc='Returns the angle in radians between the positive x-axis and the ray from the origin to the point (y, x) where x and y are the values of the two specified float expressions.'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name='float_expression1' desc='The float expression that is the y-coordinate.' required='true' /><input name='float_expression2' desc='The float expression that is the x-coordinate.' required='true' /><output desc='The angle in radians between the two coordinates.' xs:type='double'/></rsb:info>";
  }
  
  @Override
  public String format3(String[] args) throws DatabaseException {
    if (args.length != 2)
      throw ErrorFactory.formatError("ATN2", "Two parameters are required.", new Object[0]); 
    // One-slot out array reused for both parses, so y is copied out before the second parse
    // overwrites it.
    double[] parsed = new double[1];
    if (!NumberUtil.tryParseDouble(args[0], parsed))
      NumberUtil.throwCastToNumberError("ATN2", args[0]); 
    double y = parsed[0];
    if (!NumberUtil.tryParseDouble(args[1], parsed))
      NumberUtil.throwCastToNumberError("ATN2", args[1]); 
    double x = parsed[0];
    // The first argument is y; for (1, 1) this yields about 0.785 radians, turned into text by
    // concatenation.
    return "" + Math.atan2(y, x);
  }
}
