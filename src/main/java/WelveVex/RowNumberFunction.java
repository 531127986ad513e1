/*
 * A formula function registered as _ROW_NUMBER_ that returns the current index of the evaluation
 * context.
 */
package WelveVex;

import java.util.List;

/**
 * Returns the number of the current row.
 */
final class RowNumberFunction extends FormulaFunction
{
    private ConversionInfo owner;

    public RowNumberFunction(FunctionExpression expr, List<StreamHandler> langColumns)
    {
        super(expr, "_ROW_NUMBER_", langColumns);
    }

    @Override
    public Object execute(EvaluationContext dc, ResultSet2 dataSet) throws Exception
    {
        // The context must be a ConnectionContext3; any other type throws ClassCastException.
        ConnectionContext3 rdc = (ConnectionContext3)dc;
        return rdc.getCurrentIndex();
    }
}
