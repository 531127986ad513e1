package WelveVex;

/**
 * The web request the engine runs in when a hosting server calls it: the request, the response,
 * the session's attributes and the server's paths. The host binds it to the thread; the driver
 * creates none, so its readers find none outside such a host and go their own way.
 */
public interface SessionContext2 {

	/**
	 * The response of a request: its status and error page.
	 */
	interface Response {

		int getStatusCode();

		void setStatusCode(int code);

		/** Same as getStatusCode. */
		int getStatus();

		/** Sets the status with its reason text. */
		void setStatus(int code, String reason);

		void sendError(int code, String message);

		/** Sends what is written so far. */
		void flush();

		/** Drops what is buffered of the body so far, so nothing of it is sent. */
		void clear();
	}

	/**
	 * The request: its method, headers, parameters and path.
	 */
	ConnectionProperties2 getOptions();

	Response getResponse();

	/** Same as getResponse. */
	Response getCookies();

	/** Same as getResponse. */
	Response getValue();

	/**
	 * The name of the signed-in user; null when no one is signed in.
	 */
	String getUrl();

	/** Same as getUrl. */
	String getUserName();

	/**
	 * Whether the session is open, that is, a user is signed in to it.
	 */
	boolean isOpen();

	/**
	 * Whether the signed-in user is in the role.
	 */
	boolean hasProperty(String role);

	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	/**
	 * The file path on the server of a virtual path; "~" is the application's root.
	 */
	String mapPath(String path);

	/**
	 * A setting of the host, such as "~" for the application's root folder.
	 */
	String getProperty(String name);

	/**
	 * The item the host gives a script context for this request under name: "_httpheaders",
	 * "_request", "_response", "_cookies" or "_session".
	 */
	Appender getItem(String name, Object context);
}
