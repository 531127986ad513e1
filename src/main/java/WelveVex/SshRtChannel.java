package WelveVex;

/**
 * Holds channel settings; the fields start empty or zero and are only changed through the setters.
 */
public class SshRtChannel extends SshChannel {
	private String name = "";
	private int mode = 0;
	private String path = "";
	private int timeout = 0;
	private String hostname = "";
	private int port = 0;
	private byte[] key = null;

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

	/**
	 * The address the forwarded connection came from.
	 */
	public String getAddress() {
		return this.path;
	}

	/**
	 * The name the channel is kept under.
	 */
	public String getAlias() {
		return getChannelName();
	}

	/**
	 * A public key kept with the channel (an SSH key blob), as base64; "" when none is set.
	 */
	public String getKey() {
		return this.key == null ? "" : java.util.Base64.getEncoder().encodeToString(this.key);
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * The MD5 fingerprint of the key; "" when none is set.
	 */
	public String getFingerprint() {
		return this.key == null ? "" : SshClient5.fingerprint(this.key);
	}

	/**
	 * The algorithm the key blob names, such as "ssh-rsa"; "" when there is none.
	 */
	public String getKeyAlgorithm() {
		if (this.key == null || this.key.length < 4) {
			return "";
		}
		try {
			return new PacketBuffer(this.key).readLengthPrefixedString();
		} catch (RuntimeException ex) {
			return "";
		}
	}

	/**
	 * The kind of key: 1 RSA, 2 DSA, 3 ECDSA, 4 Ed25519, 0 none or another.
	 */
	public int getKeyType() {
		String algorithm = getKeyAlgorithm();
		if (algorithm.equals("ssh-rsa")) {
			return 1;
		} else if (algorithm.equals("ssh-dss")) {
			return 2;
		} else if (algorithm.startsWith("ecdsa-")) {
			return 3;
		} else if (algorithm.equals("ssh-ed25519")) {
			return 4;
		}
		return 0;
	}

	/**
	 * The SSH version of the key: 2 when the blob names its algorithm, 1 for another key, 0 when
	 * none is set.
	 */
	public int getVersion() {
		if (this.key == null || this.key.length == 0) {
			return 0;
		}
		return getKeyAlgorithm().length() > 0 ? 2 : 1;
	}
}
