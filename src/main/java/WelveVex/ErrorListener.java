package WelveVex;

/**
 * Listener for messages and exceptions reported with a code.
 */
public interface ErrorListener
{
    /**
     * Called when a message is reported.
     *
     * @param message the message
     * @param errorCode the code
     */
    void onMessage(String message, int errorCode);

    /**
     * Called when an exception is reported.
     *
     * @param exception the exception
     * @param errorCode the code
     */
    void onException(Exception exception, int errorCode);
}
