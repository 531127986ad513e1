package WelveVex;

/**
 * The HTTP proxy of a component: ProxySettings under the name its callers use, built from the
 * host and port, and the user and password; the server is the host, the mode its SSL mode.
 */
public class HttpProxy extends ProxySettings
{
	public HttpProxy()
	{
		super();
	}

	public HttpProxy(String host, int port)
	{
		super(host, port);
	}

	public HttpProxy(String host, int port, String user, String password)
	{
		super(host, port, user, password);
	}

	/** The proxy server: its host name or address. */
	public String getServer()
	{
		return getHost();
	}

	public void setServer(String server)
	{
		setHost(server);
	}

	/** How TLS goes through the proxy: 0 automatic, 1 always, 2 never, 3 tunnel. */
	public int getMode()
	{
		return getSslMode();
	}

	public void setMode(int mode)
	{
		setSslMode(mode);
	}
}
