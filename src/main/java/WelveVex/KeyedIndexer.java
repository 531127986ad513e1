package WelveVex;

/**
 * Index provider for indexed groups.
 *
 * @param <E> Indexed value type.
 */
public interface KeyedIndexer <E extends Visitor3>
{
	/**
	 * Returns the index of the given value.
	 *
	 * @param rt Value to index.
	 * @return Index of <code>rt</code>.
	 */
	int indexOf(E rt);
}
