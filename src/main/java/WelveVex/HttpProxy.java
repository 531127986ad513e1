package WelveVex;

/**
 * The HTTP proxy of a component: ProxySettings under the name its callers use, built from the
 * host and port, and the user and password.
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
}
