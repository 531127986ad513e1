package WelveVex;

/**
 * The web request of a SessionContext2, as the hosting server hands it on: its method, headers,
 * parameters, body and the paths it was made to. Readers under two names read the same value.
 */
public interface ConnectionProperties2 {

	/** The HTTP method, such as GET or POST. */
	String getHttpMethod();

	/** Same as getHttpMethod. */
	String getMethod();

	/** The value of a request header; null when the request has none. */
	String getHeaderValue(String name);

	/** Same as getHeaderValue. */
	String getHeader(String name);

	/** A variable of the server, such as SERVER_SOFTWARE. */
	String get(String name);

	/** The name the user signed in to the request with; null for none. */
	String getUserName();

	/** The whole URL of the request. */
	String getRequestUrl();

	/** The path of the request, with the application's base path. */
	String getFullPath();

	/** The path the application is reached under. */
	String getBasePath();

	/** The root path of the server. */
	String getRootPath();

	/** The path as it was requested, not decoded. */
	String getRawPath();

	/** The virtual path of the application. */
	String getAppPath();

	/** The file path on the server that the request maps to. */
	String getFilePath();

	/** An attribute the server set on the request; null when not set. */
	String findAttribute(String name);

	/** A query or form parameter; null when not given. */
	String findParameter(String name);

	/** The body of the request, as text. */
	String getServerVersion();
}
