package WelveVex;

/**
 * The entry a cursor keeps its rows in while it is walked.
 */
public interface PoolHandle {

	/**
	 * Whether the entry can still be read.
	 */
	boolean isValid();

	void close();

	/**
	 * The cursor the entry belongs to.
	 */
	Toggleable getDelegate();

	/**
	 * Drops the rows the entry holds.
	 */
	void clear();
}
