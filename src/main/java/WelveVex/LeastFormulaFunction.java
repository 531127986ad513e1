package WelveVex;

import java.util.List;

/**
 * LEAST over its arguments; the result is converted to the type chosen over the argument types,
 * the same way as for GREATEST.
 */
final class LeastFormulaFunction extends FormulaFunction {

    private ConversionInfo cachedResult;

    public LeastFormulaFunction(FunctionExpression expr, List<StreamHandler> args) {
        super(expr, "LEAST", args);
    }

    @Override
    public Object execute(EvaluationContext ctx, ResultSet2 cursor) throws Exception {
        Object value = super.execute(ctx, cursor);
        if (value == null) {
            return null;
        }
        ConversionInfo convInfo = this.prepare(ctx);
        return ctx.getConverter().convert(value, convInfo.type, convInfo.options, null);
    }

    @Override
    public ConversionInfo prepare(EvaluationContext ctx) throws Exception {
        if (this.cachedResult == null) {
            int count = this.argCount();
            for (int i = 0; i < count; ++i) {
                ConversionInfo current = this.argNode(i).prepare(ctx);
                if (this.cachedResult == null || TypePrecedence.ranksAbove(this.cachedResult.type, current.type)) {
                    this.cachedResult = current;
                }
            }
            if (this.cachedResult == null) {
                throw Messages3.create("Formula", "Invalid LEAST expression.", new Object[0]);
            }
        }
        return this.cachedResult;
    }
}
