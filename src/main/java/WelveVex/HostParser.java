package WelveVex;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The parts of a URL: its scheme, host, port and path.
 */
class HostParser
{
	private final URI uri;

	public HostParser(String url) throws URISyntaxException
	{
		this.uri = new URI(url);
	}

	public String getScheme()
	{
		return uri.getScheme();
	}

	public String getHost()
	{
		return uri.getHost();
	}

	/**
	 * The port the URL names, or the default port of its scheme when it names none; -1 when
	 * neither is known.
	 */
	public int getPort()
	{
		return uri.getPort() != -1 ? uri.getPort() : defaultPort(uri.getScheme());
	}

	/**
	 * True when the URL names no port or names the default port of its scheme.
	 */
	public boolean isDefaultPort()
	{
		return uri.getPort() == -1 || uri.getPort() == defaultPort(uri.getScheme());
	}

	/**
	 * The decoded path, without the query string.
	 */
	public String getPath()
	{
		return uri.getPath() == null ? "" : uri.getPath();
	}

	private static int defaultPort(String scheme)
	{
		if ("http".equalsIgnoreCase(scheme))
			return 80;
		if ("https".equalsIgnoreCase(scheme))
			return 443;
		if ("ftp".equalsIgnoreCase(scheme))
			return 21;
		return -1;
	}
}
