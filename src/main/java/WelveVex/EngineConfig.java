package WelveVex;

/**
 * The listening settings of a server engine: how many connections it keeps and the local address
 * it binds to.
 */
interface EngineConfig {
	/** The number of connections the server takes at the same time. */
	void setDepth(int value);

	/** The local address the server listens on; empty for all. */
	void setLocation(String value);
}
