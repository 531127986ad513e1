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
}
