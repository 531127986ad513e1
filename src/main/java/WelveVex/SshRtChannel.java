package WelveVex;

/**
 * Holds channel settings; the fields start empty or zero and are only changed through the setters.
 */
public class SshRtChannel extends AuthResult {
	private String name = "";
	private int mode = 0;
	private String path = "";
	private int timeout = 0;
	private String hostname = "";
	private int port = 0;

	SshRtChannel(SshConfigurable connection, String alias, String path) {
		super(connection, alias, path);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloning always fails with error 702 instead of copying the channel settings.
		throw new SqlException(702, "Clone is not supported by SSHRTChannel.");
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getHostname() {
		return this.hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
