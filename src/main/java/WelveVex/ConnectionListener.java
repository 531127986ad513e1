package WelveVex;

/**
 * This listener accepts notifications about various connection events.
 */
public interface ConnectionListener
{
	/**
	 * A usage value has changed.
	 */
    public void usageChanged(String token, int newUsageValue);

    /**
	 * Summary about a response.
	 */
    public void responseReceived(String token, int packetSize);

    /**
	 * Summary about a request.
	 */
    public void requestSent(String token);

    /**
	 * Debugging message.
	 */
    public void debugMessage(String token, int packetSize);

    /**
	 * Trace message.
	 */
    public void traceMessage(String token, int packetSize);

    /**
	 * Records information about a command.
	 */
    public void commandLogged(String path, String statistic);

    /**
	 * Header information of a connection.
	 */
    public void headersExchanged(String clientHeader, String serverHeader, String clientDetail, String serverDetail, double inspectionRate, boolean insertTime);

    /**
     * A client connected to the server of the given name; count is the number of its connections.
     */
    public void onIntEvent(String server, int count);

    /**
     * A client disconnected from the server of the given name; count is the number of its connections left.
     */
    public void onIntUpdate(String server, int count);

    /**
     * A session of the server of the given name began; count is the number of its sessions.
     */
    public void onCountEvent(String server, int count);

    /**
     * A session of the server of the given name ended; count is the number of its sessions left.
     */
    public void onSizeEvent(String server, int count);

    /**
     * A login of the user to the server of the given kind failed.
     */
    public void onLoginFailed(String server, String user);
}
