/*
 * Works out the result type of an AVG formula from the type that the base prepare gives. DECIMAL,
 * TIMESTAMP, TIME and DATE are kept as they are, and every other type becomes DOUBLE. The result
 * is worked out once and cached for later calls.
 */
package WelveVex;

import java.sql.Types;
import java.util.List;

final class AvgFunction extends FormulaFunction {
  public AvgFunction(FunctionExpression match, List<StreamHandler> parameters) {
    super(match, "AVG", parameters);
  }

  private ConversionInfo cachedResult;

  @Override
  public ConversionInfo prepare(EvaluationContext context) throws Exception {
    if (cachedResult == null) {
      ConversionInfo ci = super.prepare(context);

      // Here -1 means the base conversion info is kept unchanged.
      int type = -1;
      switch (ci.typeCode) {
        default:
          type = Types.DOUBLE;
          break;
        case Types.DECIMAL:
        case Types.TIMESTAMP:
        case Types.TIME:
        case Types.DATE:
          break;
      }

      if (type == -1) {
        cachedResult = ci;
      }
      else {
        // The three values JavaTypeMapper returns fill the rest of the ConversionInfo, after the
        // DOUBLE code.
        int[] info = JavaTypeMapper.resolveTypes(
          context.getSettings(), type, null, null, null, false);
        cachedResult = new ConversionInfo(type, info[0], info[1], info[2]);
      }
    }
    return cachedResult;
  }
}
