package WelveVex;

/**
 * Receives the notifications of a RandomNumberGenerator.
 */
public interface NotificationListener
{
	/**
	 * An error occurred.
	 */
	void onError(int errorId, String message);
}
