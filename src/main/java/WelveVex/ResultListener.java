package WelveVex;

/**
 * Callback for sessions, records and flag sets, in addition to row events.
 */
public interface ResultListener extends RowEventHandler {

	/**
	 * Called with the details of a session.
	 */
	void onSession(String sessionId, String username, String filesPath, int status, String user, String extension);

	/**
	 * Called for each record.
	 */
	void onRecord(String itemId, String itemCount, String itemExtension, String itemTypeName, int itemType, String itemOwner,
             String userName, long validUntil, String langCode, boolean cancelled);

	/**
	 * Called with a set of flags.
	 */
	void onFlags(int operation, int subOperation, boolean[] data);
}
