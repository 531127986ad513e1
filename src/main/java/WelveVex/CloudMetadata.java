/*
 * Holds fixed settings for a data provider connection, such as its names, port, protocol and the
 * cache, SSL and encoding switches, and passes every constructor's arguments unchanged to
 * RsbConnectionBase. wrapConnection turns a ScriptExecutionContext into a ResourceRegistry by
 * wrapping it in a FileRouter.
 */
package WelveVex;

import java.util.Hashtable;

public class CloudMetadata extends RsbConnectionBase {
	public static final String VENDOR_NAME = "ExampleVendor";
	public static final String MYSQL_NAME = "MySQL";
	/**
	 * Built from MYSQL_NAME, so renaming that constant changes this name as well.
	 */
	public static final String PROVIDER_NAME = MYSQL_NAME + " Data Provider";
	public static final int DEFAULT_PORT = 8;
	public static final String PROTOCOL = "jdbc";
	public static final boolean USE_CACHE = false;
	public static final boolean USE_SSL = false;
	/**
	 * Whether the scripts print their text in the platform's default encoding; UTF-8 otherwise.
	 */
	public static boolean PLATFORM_BYTES = false;

	public static void initialize() throws Exception {
	}

	public CloudMetadata() throws DatabaseException {
		super();
	}

	/**
	 * Builds a new FileRouter on every call; nothing is cached, so two calls give two separate
	 * wrappers.
	 */
	public static ResourceRegistry wrapConnection(ScriptExecutionContext connection) {
		return new FileRouter(connection);
	}

	public CloudMetadata(String server, String port) throws DatabaseException {
		super(server, port);
	}

	public CloudMetadata(String protocol, String host, ClassResolver2 scope) throws DatabaseException {
		super(protocol, host, scope);
	}

	public CloudMetadata(String protocol, String host, ClassResolver2 scope, int port) throws DatabaseException {
		super(protocol, host, scope, port);
	}

	public static void configure(Hashtable props) {
	}

	public static String parseUrl(String url) {
		return null;
	}
}
