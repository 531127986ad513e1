package WelveVex;

/**
 * The values gathered for one group of an aggregate, in the order they came.
 */
public interface AggregateState {

	/**
	 * Adds a value to the group.
	 */
	void accumulate(RowValue value) throws Exception;

	/**
	 * The value at the index, in the order the values came.
	 */
	RowValue getNode(int index);
}
