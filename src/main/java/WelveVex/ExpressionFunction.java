package WelveVex;

import java.util.List;

/**
 * EXPR: the expression it evaluates is only known when it runs, so a call is never folded into a
 * constant.
 */
final class ExpressionFunction extends FormulaFunction {

    public ExpressionFunction(FunctionExpression expr, List<StreamHandler> args) {
        super(expr, "EXPR", args);
    }

    @Override
    public boolean isDeterministic() throws Exception {
        return false;
    }
}
