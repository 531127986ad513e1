package WelveVex;

public interface ProtocolErrorListener
{
    /**
     * @param _code int
     * @param _message String
     */
    void handleCodeMessage(int _code, String _message);
}
