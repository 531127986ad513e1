package WelveVex;

/**
 * A value that flows through the query tree: a constant, an item read from a row, or the result
 * of a node. It carries its JDBC type and compares with other values under an evaluation context.
 */
public interface RowValue
{
	Object getValue();

	void setValue(Object value);

	/**
	 * Stores the value used as the key of this item.
	 */
	void setKey(Object value);

	boolean isNull();

	/**
	 * Whether the value was given in the query text rather than read from a row.
	 */
	boolean isConstant();

	/**
	 * The JDBC type of the value; -99 when it is not known.
	 */
	int getCount();

	/**
	 * The kind of the value, as a ConstantsHolder.DataType code.
	 */
	int getRowIndex();

	/**
	 * Negative, zero or positive as this value sorts before, with or after the other one.
	 */
	int compareToRow(RowValue other, EvalContext context);

	/**
	 * The number of rows the value stands for: one for a present value, none for a missing one.
	 * Results made of several rows give their own count.
	 */
	default int getRowCount()
	{
		return isNull() ? 0 : 1;
	}
}
