package WelveVex;

/**
 * Receives the log lines of a connection as text, one formatted line a call. An application hands
 * one in with ProviderConnection.setTextListener when it keeps the log itself.
 */
public interface TextListener
{
    void accept(String text);
}
