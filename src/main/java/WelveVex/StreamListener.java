package WelveVex;

/**
 * Listener for record and flag events.
 */
public interface StreamListener extends BaseListener {
	/**
	 * Called for a record event.
	 */
	public void onRecord(int status, String tableName, String kind, long offset, String source, String destination, String functionName);

	/**
	 * Called for a flags event.
	 */
	public void onFlags(int startOffset, int endOffset, boolean[] eofFlag);
}
