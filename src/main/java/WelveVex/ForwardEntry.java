package WelveVex;

/**
 * A port forwarding of a ClientConfig: the host and port connections go to, and the seconds a
 * connection to them may take.
 */
class ForwardEntry {
	private String host = "";
	private int port = 0;
	private int timeout = 60;

	public ForwardEntry() {
	}

	public ForwardEntry(String host, int port) {
		setHost(host);
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String value) {
		host = value == null ? "" : value;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int value) {
		timeout = value;
	}
}
