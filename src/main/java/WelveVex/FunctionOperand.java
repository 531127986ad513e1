package WelveVex;

public interface FunctionOperand
{
    public ColumnInfo2 getTable();
    public Value getMetadata();
}
