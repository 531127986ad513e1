package WelveVex;

/**
 * The HTTP settings a call passes on to the operation it runs: the URL of the operation, the
 * credentials, the request method and headers, the proxy and the SSL protocols. The execution
 * context takes them for the call (applyRequestOptions) and gives the earlier ones back after it
 * (restoreRequestOptions).
 */
class HttpRequestOptions
{
	String url = null;
	String user = null;
	String password = null;
	String authToken = null;
	String httpMethod = null;
	String headers = null;
	/** 0 basic, 1 digest, -1 none given. */
	int authScheme = -1;
	String proxyHost = null;
	int proxyPort = -1;
	String proxyUser = null;
	String proxyPassword = null;
	/** 0 basic, 1 digest, -1 none given. */
	int proxyAuthScheme = -1;
	/** 0 automatic, 1 always, 2 never, 3 tunnel; -1 none given. */
	int proxySslType = -1;
	/** Bit mask of the enabled protocols, -1 for the default. */
	int sslProtocols = -1;
}
