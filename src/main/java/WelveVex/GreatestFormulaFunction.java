/*
 * Evaluates a GREATEST formula through the base class, then converts a non-null result to a type
 * chosen from the arguments' own prepared types. That type is found once by prepare and cached for
 * every later row.
 */
package WelveVex;

import java.util.List;

final class GreatestFormulaFunction extends FormulaFunction {

    private ConversionInfo cachedResult;

    public GreatestFormulaFunction(FunctionExpression expr, List<StreamHandler> args) {
        super(expr, "GREATEST", args);
    }

    @Override
    public Object execute(EvaluationContext ctx, ResultSet2 cursor) throws Exception {
        // A null from the base evaluation is returned as is, without preparing or converting.
        Object value = super.execute(ctx, cursor);
        if (value == null) {
            return null;
        }
        ConversionInfo convInfo = this.prepare(ctx);
        return ctx.getConverter().convert(value, convInfo.type, convInfo.options, null);
    }

    @Override
    public ConversionInfo prepare(EvaluationContext ctx) throws Exception {
        // The choice is made on the first call only; later calls return the cached info even if
        // ctx differs.
        if (this.cachedResult == null) {
            int count = this.argCount();
            for (int i = 0; i < count; ++i) {
                ConversionInfo current = this.argNode(i).prepare(ctx);
                // A later argument replaces the current choice whenever ranksAbove accepts the pair
                // of types, so the order of arguments can affect the result.
                if (this.cachedResult == null || TypePrecedence.ranksAbove(this.cachedResult.type, current.type)) {
                    this.cachedResult = current;
                }
            }
            // Reached only with zero arguments, since the first argument always sets the choice.
            if (this.cachedResult == null) {
                throw Messages3.create("Formula", "Invalid GREATEST expression.", new Object[0]);
            }
        }
        return this.cachedResult;
    }
}
