package WelveVex;

/**
 * Callback interface for errors, messages and client events.
 */
public interface EventListener7
{
	/**
	 * Called on error.
	 */
	void onError(Exception c); 
	/**
	 * Called on message.
	 */
	void onMessage(String message);
	/**
	 * Called on client event.
	 */
	void onEvent(String uid, String message);
}
