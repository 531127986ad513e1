package WelveVex;

import java.sql.Types;
import java.util.List;

/**
 * SUM: integer arguments sum to BIGINT, DECIMAL and NUMERIC to DECIMAL, anything else to DOUBLE.
 */
final class SumExpression extends FormulaFunction {

    private ConversionInfo cachedResult;

    public SumExpression(FunctionExpression expr, List<StreamHandler> args) {
        super(expr, "SUM", args);
    }

    @Override
    public ConversionInfo prepare(EvaluationContext context) throws Exception {
        if (cachedResult == null) {
            ConversionInfo ci = super.prepare(context);
            int type;
            switch (ci.typeCode) {
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                    type = Types.BIGINT;
                    break;
                case Types.DECIMAL:
                case Types.NUMERIC:
                    type = Types.DECIMAL;
                    break;
                default:
                    type = Types.DOUBLE;
                    break;
            }
            int[] info = JavaTypeMapper.resolveTypes(context.getSettings(), type, null, null, null, false);
            cachedResult = new ConversionInfo(type, info[0], info[1], info[2]);
        }
        return cachedResult;
    }
}
