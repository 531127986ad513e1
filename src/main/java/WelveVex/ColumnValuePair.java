package WelveVex;

/**
 * Pairs a Column and a Value, exposed through the FunctionOperand getters; both are stored as given.
 */
public class ColumnValuePair implements FunctionOperand
{
    private ColumnInfo2 column;
    private Value value;

    public ColumnValuePair(ColumnInfo2 column, Value value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public ColumnInfo2 getColumn() {
        return column;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
