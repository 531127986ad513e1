package WelveVex;

/**
 * Pairs a Column and a Value, exposed through the FunctionOperand getters; both are stored as given.
 */
public class ColumnValuePair implements FunctionOperand
{
    private ColumnInfo2 context;
    private Value function;

    public ColumnValuePair(ColumnInfo2 context, Value function) {
        this.context = context;
        this.function = function;
    }

    @Override
    public ColumnInfo2 getColumn() {
        return context;
    }

    @Override
    public Value getValue() {
        return function;
    }
}
