package WelveVex;

/**
 * A pool of result pages shared by a writer that fills them and a reader that fetches them:
 * the writer acquires an idle page, fills it and releases it as ready; the reader waits for a
 * ready page, reads it and returns it to the pool.
 */
interface PageBufferBase {

	/**
	 * Prepares the pool for pages of the given columns, splitting the row limit over them.
	 */
	void initialize(int limit, String[] pieces) throws DatabaseException;

	/** An idle page to fill, or a new one when none is idle. */
	ResultSession2 acquire() throws DatabaseException;

	/** Hands a filled page to the reader. */
	void release(ResultSession2 item) throws DatabaseException;

	/**
	 * The next ready page; waits forever when waitTime is negative, returns at once when it is
	 * zero, and gives null when no page came in time.
	 */
	ResultPage waitForItem(int waitTime) throws DatabaseException;

	/** Takes a page that has been read back for the next fill. */
	void returnToPool(ResultSession2 item) throws DatabaseException;

	/** Drops all idle and ready pages. */
	void clear() throws DatabaseException;

	/** Same as waitForItem: the next ready page, or null on timeout. */
	default ResultPage nextPage(int waitTime) throws DatabaseException {
		return waitForItem(waitTime);
	}

	/** Ends the use of the pool: the pages it still holds are dropped. */
	default void close() throws DatabaseException {
		clear();
	}
}
