/*
 * The operand of a function, supplying a column and a value.
 */
package WelveVex;

public interface FunctionOperand
{
    public ColumnInfo2 getColumn();
    public Value getValue();
}
