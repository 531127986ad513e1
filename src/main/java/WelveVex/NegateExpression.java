/*
 * prepare returns the first argument's preparation result, computed on the first call and then
 * reused whatever session is passed.
 */
package WelveVex;

import java.util.List;

final class NegateExpression extends FormulaFunction
{
    private ConversionInfo cached;

    public NegateExpression(FunctionExpression original, List<StreamHandler> args) {
        super(original, "NEGATE", args);
    }

    @Override
    public ConversionInfo prepare(EvaluationContext session) throws Exception
    {
        if (cached == null)
            cached = argNode(0).prepare(session);

        return cached;
    }
}
