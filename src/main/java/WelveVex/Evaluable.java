package WelveVex;

/**
 * An aggregate node of the query tree: each row of a group is bound to it in turn, and it keeps
 * the row bound last.
 */
interface Evaluable extends TableSource2
{
	void bindRow(ItemList6 row, int index, boolean reset);

	ItemList6 getRow();

	boolean isAverage();

	boolean isCount();

	/**
	 * Only COUNT and COUNT_BIG take '*' as their argument.
	 */
	default boolean allowsStar()
	{
		return StringUtils.equalsIgnoreCase(getName(), AggregateFunction.COUNT_NAME)
				|| StringUtils.equalsIgnoreCase(getName(), AggregateFunction.COUNT_BIG_NAME);
	}
}
