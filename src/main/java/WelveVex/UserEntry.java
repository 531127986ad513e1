package WelveVex;

/**
 * A user account of a ClientConfig: name, password and domain, the host, port and root directory
 * it signs in to, its key file, and the settings kept with it.
 */
class UserEntry {
	String name = "";
	String password = "";
	String domain = "";
	long timeout = 0;
	String host = "";
	String port = "";
	String root = "";
	String keyFile = "";
	boolean enabled = true;
	boolean compressed = false;
	int mode = 0;
	String label = "";
	String note = "";
	long timestamp = System.currentTimeMillis() / 1000;
	String tag = "";
	boolean active = false;
	int level = 0;

	public UserEntry() {
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value == null ? "" : value;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String value) {
		domain = value == null ? "" : value;
	}

	public long getTimeout() {
		return timeout;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String value) {
		host = value == null ? "" : value;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String value) {
		port = value == null ? "" : value;
	}

	public String getRoot() {
		return root;
	}

	public String getKeyFile() {
		return keyFile;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public int getMode() {
		return mode;
	}

	public String getLabel() {
		return label;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String value) {
		note = value == null ? "" : value;
	}

	/** Seconds since 1970 at which the entry was made. */
	public long getTimestamp() {
		return timestamp;
	}

	public String getTag() {
		return tag;
	}

	public boolean isActive() {
		return active;
	}

	public int getLevel() {
		return level;
	}
}
