package WelveVex;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The configuration of an SSH client profile: the host, user and key it signs in with, host
 * entries (alias, host, user, key), user accounts, port forwardings, file filters, the proxy and
 * firewall, known hosts, the authentication settings, options, properties and tags, the
 * credentials (certificate, CA certificate, key store) and transfer statistics.
 *
 * writeConfig and readConfig keep it as text, a "Name=value" line each, with the list entries as
 * tab-separated fields; saveConfig and reloadConfig use the file Label.conf (ssh.conf without a
 * label) in LocalDirectory, or in the user's home directory. With a secret set (setSecret), the
 * password, key passphrase and private key are written encrypted with the cipher algorithm
 * (AES, Blowfish, DES, RC2, RC4, Triple DES or Rijndael; the others are refused), a key derived
 * from the secret with SHA-256.
 *
 * Events go to the owner when it is a ColumnInfoSink: progress of reading and writing (addRange:
 * name, lines done, lines in all), status (sendMessage), warnings (writeHeader) and errors
 * (finishTable).
 */
class ClientConfig {
	/** True while the defaults are applied; nothing counts as changed then. */
	public boolean initializing = false;

	private static final String[] CIPHERS = { "AES", "BLOWFISH", "CAST", "DES", "IDEA", "RC2", "RC4", "TEA", "TRIPLEDES",
			"TWOFISH", "RIJNDAEL", "CHACHA", "XSALSA20" };
	private static final String[] JCE_NAMES = { "AES", "Blowfish", null, "DES", null, "RC2", "ARCFOUR", null, "DESede", null,
			"AES", null, null };
	private static final int[] KEY_SIZES = { 32, 16, 0, 8, 0, 16, 16, 0, 24, 0, 32, 0, 0 };

	private final ColumnInfoSink owner;
	private String host;
	private String userName;
	private String password;
	private byte[] privateKey;
	private String keyPassphrase;
	private String keyFile;
	private String localDirectory;
	private String localRoot;
	private int bufferSize;
	private int cipherAlgorithm;
	private String cipherMode;
	private FirewallSettings firewall;
	private ProxySettings proxy;
	private String locale;
	private String label;
	private String knownHostsFile;
	private boolean strictHostKeyChecking;
	private String logFile;
	private String startupCommand;
	private String usernameSource;
	private long timeoutMillis;
	private int retryCount;
	private boolean compressionEnabled;
	private String fingerprint;
	private String hostKey;
	private String secret;
	private String uuid;
	private String versionString;
	private int protocolVersion;
	private String signatureText;
	private String serverName;
	private AuthSettings authSettings;
	private Credential certificate;
	private Credential caCertificate;
	private Credential keyStore;
	private Vector hostEntries = new Vector();
	private Vector userEntries = new Vector();
	private Vector forwardEntries = new Vector();
	private Vector filterEntries = new Vector();
	private Vector properties = new Vector();
	private Vector options = new Vector();
	private Vector tags = new Vector();
	private Vector transferStats = new Vector();
	private Hashtable namedValues = new Hashtable();
	/** 0 nothing read yet, 1 as read or saved, 2 changed since. */
	private int mode;
	private String encoding = "utf-8";
	private boolean active = false;

	ClientConfig(Object owner, Object parent) {
		this.owner = owner instanceof ColumnInfoSink ? (ColumnInfoSink) owner : null;
		this.resetDefaults();
	}

	/**
	 * Every setting back to its default; the lists are kept.
	 */
	public void resetDefaults() {
		this.host = "";
		this.userName = "";
		this.password = "";
		this.privateKey = null;
		this.keyPassphrase = "";
		this.keyFile = "";
		this.localDirectory = "";
		this.localRoot = "";
		this.bufferSize = 32768;
		this.cipherAlgorithm = 0;
		this.cipherMode = "ECB";
		this.firewall = new FirewallSettings();
		this.proxy = null;
		this.locale = "";
		this.label = "";
		this.knownHostsFile = "";
		this.strictHostKeyChecking = false;
		this.logFile = "";
		this.startupCommand = "";
		this.usernameSource = "";
		this.timeoutMillis = 60000;
		this.retryCount = 0;
		this.compressionEnabled = false;
		this.fingerprint = "";
		this.hostKey = "";
		this.secret = "";
		this.uuid = "";
		this.versionString = "";
		this.protocolVersion = 2;
		this.signatureText = "";
		this.serverName = "";
		this.authSettings = new AuthSettings();
		this.certificate = new Credential(null);
		this.caCertificate = new Credential(null);
		this.keyStore = new Credential(null);
		this.mode = 0;
	}

	/**
	 * Every setting to its default, and every list emptied.
	 */
	public void clearAll() {
		this.resetDefaults();
		this.clearLists();
	}

	private void clearLists() {
		this.hostEntries.clear();
		this.userEntries.clear();
		this.forwardEntries.clear();
		this.filterEntries.clear();
		this.properties.clear();
		this.options.clear();
		this.tags.clear();
		this.transferStats.clear();
		this.namedValues.clear();
	}

	private void changed() {
		if (!this.initializing && this.mode == 1) {
			this.mode = 2;
		}
		if (this.active && !this.initializing) {
			this.saveConfig();
		}
	}

	/**
	 * While active, each change is saved at once.
	 */
	public void setActive(boolean value) {
		this.active = value;
	}

	// ---- settings ------------------------------------------------------------------------------

	public String getHost() { return this.host; }

	public void setHost(String value) { this.host = value == null ? "" : value; this.changed(); }

	public String getUserName() { return this.userName; }

	public void setUserName(String value) { this.userName = value == null ? "" : value; this.changed(); }

	public String getPassword() { return this.password; }

	public void setPassword(String value) { this.password = value == null ? "" : value; this.changed(); }

	public byte[] getPrivateKey() { return this.privateKey; }

	public void setPrivateKey(byte[] value) { this.privateKey = value; this.changed(); }

	public String getKeyPassphrase() { return this.keyPassphrase; }

	public void setKeyPassphrase(String value) { this.keyPassphrase = value == null ? "" : value; this.changed(); }

	public String getKeyFile() { return this.keyFile; }

	public void setKeyFile(String value) { this.keyFile = value == null ? "" : value; this.changed(); }

	public String getLocalDirectory() { return this.localDirectory; }

	public void setLocalDirectory(String value) { this.localDirectory = value == null ? "" : value; this.changed(); }

	public String getLocalRoot() { return this.localRoot; }

	public void setLocalRoot(String value) { this.localRoot = value == null ? "" : value; this.changed(); }

	public int getBufferSize() { return this.bufferSize; }

	/** The cipher secrets are written with: 0 AES to 12 XSalsa20, in the order of CIPHERS. */
	public int getCipherAlgorithm() { return this.cipherAlgorithm; }

	public void setCipherAlgorithm(int value) {
		if (value < 0 || value >= CIPHERS.length) {
			throw new SqlException(1100, "Unknown cipher algorithm " + value + ".");
		}
		this.cipherAlgorithm = value;
		this.changed();
	}

	/** Sets the cipher algorithm by its name (AES, BLOWFISH, ..., TRIPLEDES, XSALSA20). */
	public void setCipherAlgorithmName(String value) {
		String name = value == null ? "" : value.trim().replace("_", "").replace(" ", "").toUpperCase();
		for (int i = 0; i < CIPHERS.length; i++) {
			if (CIPHERS[i].equals(name)) {
				this.setCipherAlgorithm(i);
				return;
			}
		}
		throw new SqlException(1100, "Unknown cipher algorithm \"" + value + "\".");
	}

	/** The block mode secrets are written in. */
	public String getCipherMode() { return this.cipherMode; }

	public FirewallSettings getFirewall() { return this.firewall; }

	public void setFirewall(FirewallSettings value) { this.firewall = value; this.changed(); }

	/** The proxy entry; null for none. */
	public void setProxy(ProxySettings value) { this.proxy = value; this.changed(); }

	/** The charset the configuration is written in. */
	public void setEncoding(String value) { this.encoding = StringUtil.isNullOrEmpty(value) ? "utf-8" : value; this.changed(); }

	public String getEncoding() { return this.encoding; }

	public String getCharset() { return this.encoding; }

	public String getLocale() { return this.locale; }

	public void setLocale(String value) { this.locale = value == null ? "" : value; this.changed(); }

	public String getLabel() { return this.label; }

	public void setLabel(String value) { this.label = value == null ? "" : value; this.changed(); }

	public String getKnownHostsFile() { return this.knownHostsFile; }

	public void setKnownHostsFile(String value) { this.knownHostsFile = value == null ? "" : value; this.changed(); }

	public boolean isStrictHostKeyChecking() { return this.strictHostKeyChecking; }

	public void setStrictHostKeyChecking(boolean value) { this.strictHostKeyChecking = value; this.changed(); }

	public String getLogFile() { return this.logFile; }

	public void setLogFile(String value) { this.logFile = value == null ? "" : value; this.changed(); }

	public String getStartupCommand() { return this.startupCommand; }

	public void setStartupCommand(String value) { this.startupCommand = value == null ? "" : value; this.changed(); }

	public String getUsernameSource() { return this.usernameSource; }

	public void setUsernameSource(String value) { this.usernameSource = value == null ? "" : value; this.changed(); }

	public long getTimeoutMillis() { return this.timeoutMillis; }

	public void setTimeoutMillis(long value) { this.timeoutMillis = value; this.changed(); }

	public int getRetryCount() { return this.retryCount; }

	public void setRetryCount(int value) { this.retryCount = value; this.changed(); }

	public boolean isCompressionEnabled() { return this.compressionEnabled; }

	public void setCompressionEnabled(boolean value) { this.compressionEnabled = value; this.changed(); }

	/** The fingerprint of the host key that is trusted. */
	public void setFingerprint(String value) { this.fingerprint = value == null ? "" : value; this.changed(); }

	/** The host key that is trusted, as text. */
	public void setHostKey(String value) { this.hostKey = value == null ? "" : value; this.changed(); }

	/** The secret the saved secrets are encrypted with; "" writes them in the clear. */
	public void setSecret(String value) { this.secret = value == null ? "" : value; this.changed(); }

	/** Whether the secrets are written encrypted. */
	public boolean isSecure() { return this.secret.length() > 0 && JCE_NAMES[this.cipherAlgorithm] != null; }

	public void setUuid(String value) { this.uuid = value == null ? "" : value; this.changed(); }

	public void setVersionString(String value) { this.versionString = value == null ? "" : value; this.changed(); }

	public void setProtocolVersion(int value) { this.protocolVersion = value; this.changed(); }

	public void setSignatureText(String value) { this.signatureText = value == null ? "" : value; this.changed(); }

	public void setServerName(String value) { this.serverName = value == null ? "" : value; this.changed(); }

	/** 0 nothing read yet, 1 as read or saved, 2 changed since. */
	public int getMode() { return this.mode; }

	public AuthSettings getAuthSettings() { return this.authSettings; }

	public Credential getCertificate() { return this.certificate; }

	public Credential getCaCertificate() { return this.caCertificate; }

	public Credential getKeyStore() { return this.keyStore; }

	/** The certificate the profile signs in with; null clears it. */
	public void setPrimaryCredential(CertificateHolder value) { this.certificate = new Credential(value); this.changed(); }

	/** The CA certificate host certificates are checked with; null clears it. */
	public void setSecondaryCredential(CertificateHolder value) { this.caCertificate = new Credential(value); this.changed(); }

	public Vector getHostEntries() { return this.hostEntries; }

	public Vector getUserEntries() { return this.userEntries; }

	public Vector getForwardEntries() { return this.forwardEntries; }

	public Vector getFilterEntries() { return this.filterEntries; }

	/** TextPair entries: name and value. */
	public Vector getProperties() { return this.properties; }

	/** SortKey entries: the option's name (left) and value (right). */
	public Vector getOptions() { return this.options; }

	/** NamedText entries: tag name and value. */
	public Vector getTags() { return this.tags; }

	public Vector getTransferStats() { return this.transferStats; }

	// ---- options by name -----------------------------------------------------------------------

	/** Sets an option: an entry of getOptions, replaced when the name is there already. */
	public void setOptionNamed(String name, String value) {
		this.setEntry(this.options, name, value, SortKey::getLeft, SortKey::setRight, SortKey::new);
	}

	public void setTextOption(String name, String value) { this.setOptionNamed(name, value); }

	public void setNumericOption(String name, int value) { this.setOptionNamed(name, String.valueOf(value)); }

	public void setIntOption(String name, int value) { this.setOptionNamed(name, String.valueOf(value)); }

	public void setLongOption(String name, long value) { this.setOptionNamed(name, String.valueOf(value)); }

	/** An option with two numbers, "count,size". */
	public void setNumericOption2(String name, int count, long size) { this.setOptionNamed(name, count + "," + size); }

	/** An option with a value and an alias, "value,alias". */
	public void setTripleOption(String name, String value, String alias) { this.setOptionNamed(name, value + "," + alias); }

	/** The port of a server: option "Port.code" = "protocol:counter:dimension". */
	public void setServerPort(String code, int counter, String protocol, int dimension) {
		this.setOptionNamed("Port." + code, protocol + ":" + counter + ":" + dimension);
	}

	/** Sets a property: an entry of getProperties, replaced when the name is there already. */
	public void setTextOption2(String name, String value) { this.setPair(this.properties, name, value); }

	public void setIntOption2(String name, int value) { this.setPair(this.properties, name, String.valueOf(value)); }

	/** Sets a tag: an entry of getTags, replaced when the name is there already. */
	public void setTextOption3(String name, String value) {
		this.setEntry(this.tags, name, value, NamedText::getName, NamedText::setValue, NamedText::new);
	}

	private void setPair(Vector list, String name, String value) {
		this.setEntry(list, name, value, TextPair::getFirst, TextPair::setSecond, TextPair::new);
	}

	/** Sets the value of the list's entry with the name (in any case), or adds an entry. */
	private <T> void setEntry(Vector list, String name, String value, Function<T, String> nameOf, BiConsumer<T, String> setValue,
			BiFunction<String, String, T> create) {
		String v = value == null ? "" : value;
		for (int i = 0; i < list.size(); i++) {
			T entry = (T) list.get(i);
			if (nameOf.apply(entry).equalsIgnoreCase(name)) {
				setValue.accept(entry, v);
				this.changed();
				return;
			}
		}
		list.add(create.apply(name, v));
		this.changed();
	}

	/** Records a transfer: the bytes sent and received under the name. */
	public void setRange(String name, long sent, long received) {
		this.transferStats.add(new LongRecord(name, sent, received));
		this.changed();
	}

	/** Records a transfer, also sent to the owner as a range event with the flag. */
	public void setRangeWithFlag(String name, long sent, int flag, long received) {
		this.setRange(name, sent, received);
		if (this.owner != null) {
			this.owner.sendRange(flag, sent, received, this.transferStats.size() - 1);
		}
	}

	/** A value of a section: "section.key". */
	public String getNamedValue(String section, String key) {
		Object v = this.namedValues.get(section + "." + key);
		return v == null ? "" : (String) v;
	}

	/** Sets "section.key=value"; a name without a section sets the value under "". */
	public void setNamedValue(String name, String value) {
		String key = name.indexOf('.') < 0 ? "." + name : name;
		int eq = value == null ? -1 : value.indexOf('=');
		if (eq > 0 && name.indexOf('.') < 0) {
			key = name + "." + value.substring(0, eq);
			value = value.substring(eq + 1);
		}
		this.namedValues.put(key, value == null ? "" : value);
		this.changed();
	}

	/** The pattern of the filter entry with the label; "" when there is none. */
	public String getPattern(String label) {
		for (int i = 0; i < this.filterEntries.size(); i++) {
			FilterEntry f = (FilterEntry) this.filterEntries.get(i);
			if (f.getLabel().equalsIgnoreCase(label)) {
				return f.getPattern();
			}
		}
		return "";
	}

	/**
	 * A variable: an option, then a property, then a setting of the profile (Host, User, Label,
	 * LocalDirectory, LocalRoot), then an environment variable; "" when none has the name.
	 */
	public String getVariable(String name) {
		for (int i = 0; i < this.options.size(); i++) {
			SortKey option = (SortKey) this.options.get(i);
			if (option.getLeft().equalsIgnoreCase(name)) {
				return option.getRight();
			}
		}
		for (int i = 0; i < this.properties.size(); i++) {
			TextPair pair = (TextPair) this.properties.get(i);
			if (pair.getFirst().equalsIgnoreCase(name)) {
				return pair.getSecond();
			}
		}
		if (name.equalsIgnoreCase("Host")) {
			return this.host;
		} else if (name.equalsIgnoreCase("User")) {
			return this.userName;
		} else if (name.equalsIgnoreCase("Label")) {
			return this.label;
		} else if (name.equalsIgnoreCase("LocalDirectory")) {
			return this.localDirectory;
		} else if (name.equalsIgnoreCase("LocalRoot")) {
			return this.localRoot;
		}
		String env = System.getenv(name);
		return env == null ? "" : env;
	}

	/**
	 * Expands a template: %f the file name, %d the base directory, %h the host, %u the user, %% a
	 * percent sign, and ${name} a variable.
	 */
	public String resolveTemplate(String format, String fileName, String baseDir) {
		return this.expand(format, new char[] { 'f', 'd' }, new String[] { fileName, baseDir });
	}

	/**
	 * Expands a template: %p the path, %e the environment name, %a the parameter, and the rest as
	 * resolveTemplate.
	 */
	public String resolveTemplate2(String format, String path, String environ, String param) {
		return this.expand(format, new char[] { 'p', 'e', 'a' }, new String[] { path, environ, param });
	}

	private String expand(String format, char[] letters, String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; format != null && i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '%' && i + 1 < format.length()) {
				char n = format.charAt(++i);
				String v = null;
				for (int k = 0; k < letters.length; k++) {
					if (letters[k] == n) {
						v = values[k] == null ? "" : values[k];
					}
				}
				if (v == null) {
					v = n == 'h' ? this.host : n == 'u' ? this.userName : n == '%' ? "%" : "%" + n;
				}
				sb.append(v);
			} else if (c == '$' && i + 1 < format.length() && format.charAt(i + 1) == '{' && format.indexOf('}', i) > 0) {
				int end = format.indexOf('}', i);
				sb.append(this.getVariable(format.substring(i + 2, end)));
				i = end;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---- keeping the configuration -------------------------------------------------------------

	/**
	 * The file saveConfig and reloadConfig use.
	 */
	private File configFile() {
		String dir = this.localDirectory.length() > 0 ? this.localDirectory : System.getProperty("user.home");
		return new File(dir, (this.label.length() > 0 ? this.label : "ssh") + ".conf");
	}

	public void saveConfig() {
		File file = this.configFile();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				this.writeConfig(out);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			this.error("Cannot save the configuration to " + file + ": " + SqlException.getMessageText(ex));
		}
	}

	/**
	 * Reads the configuration file again; without one, a warning is raised and nothing changes.
	 */
	public void reloadConfig() {
		File file = this.configFile();
		if (!file.isFile()) {
			if (this.owner != null) {
				this.owner.writeHeader("No configuration file " + file + ".");
			}
			return;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				this.readConfig(in);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			this.error("Cannot read the configuration from " + file + ": " + SqlException.getMessageText(ex));
		}
	}

	/** Saves the configuration when it changed since it was read or saved. */
	public void flushConfig() {
		if (this.mode == 2) {
			this.saveConfig();
		}
	}

	/** The defaults are applied; from now on changes count. */
	public void finishSetup() {
		this.initializing = false;
		if (this.mode == 0) {
			this.mode = 1;
		}
		if (this.owner != null) {
			this.owner.sendMessage(0, "Configuration ready.");
		}
	}

	/** Saves what changed and lets the configuration go. */
	public void closeSession() {
		this.flushConfig();
		this.mode = 0;
	}

	public void dispose() {
		this.closeSession();
		this.active = false;
	}

	private void error(String message) {
		if (this.owner != null) {
			this.owner.finishTable(message);
		}
		throw new SqlException(1100, message);
	}

	/**
	 * Writes the configuration as text in the component's encoding.
	 */
	public void writeConfig(OutputStream stream) {
		Vector lines = new Vector();
		lines.add("# " + this.versionString + (this.uuid.length() > 0 ? " " + this.uuid : ""));
		put(lines, "Host", this.host);
		put(lines, "User", this.userName);
		put(lines, "Password", this.protect(this.password));
		put(lines, "PrivateKey", this.privateKey == null ? "" : this.protect(Base64.getEncoder().encodeToString(this.privateKey)));
		put(lines, "KeyPassphrase", this.protect(this.keyPassphrase));
		put(lines, "KeyFile", this.keyFile);
		put(lines, "LocalDirectory", this.localDirectory);
		put(lines, "LocalRoot", this.localRoot);
		put(lines, "BufferSize", "" + this.bufferSize);
		put(lines, "CipherAlgorithm", CIPHERS[this.cipherAlgorithm]);
		put(lines, "Secure", "" + this.isSecure());
		put(lines, "Locale", this.locale);
		put(lines, "Label", this.label);
		put(lines, "KnownHostsFile", this.knownHostsFile);
		put(lines, "StrictHostKeyChecking", "" + this.strictHostKeyChecking);
		put(lines, "LogFile", this.logFile);
		put(lines, "StartupCommand", this.startupCommand);
		put(lines, "UsernameSource", this.usernameSource);
		put(lines, "Timeout", "" + this.timeoutMillis);
		put(lines, "RetryCount", "" + this.retryCount);
		put(lines, "Compression", "" + this.compressionEnabled);
		put(lines, "Fingerprint", this.fingerprint);
		put(lines, "HostKey", this.hostKey);
		put(lines, "ProtocolVersion", "" + this.protocolVersion);
		put(lines, "Signature", this.signatureText);
		put(lines, "ServerName", this.serverName);
		if (this.firewall != null) {
			putFields(lines, "Firewall", new String[] { "" + this.firewall.getType(), this.firewall.getHost(), "" + this.firewall.getPort(),
					this.firewall.getUser(), this.protect(this.firewall.getPassword()) });
		}
		if (this.proxy != null) {
			putFields(lines, "Proxy", new String[] { this.proxy.getHost(), "" + this.proxy.getPort(), this.proxy.getUser(),
					this.protect(this.proxy.getPassword()) });
		}
		AuthSettings a = this.authSettings;
		putFields(lines, "Auth", new String[] { "" + a.authType, "" + a.authRequired, a.authMethod, "" + a.authRetries, a.authBanner,
				"" + a.keepAlive, a.authPrompt });
		for (int i = 0; i < this.hostEntries.size(); i++) {
			SshHostEntry q = (SshHostEntry) this.hostEntries.get(i);
			putFields(lines, "HostEntry", new String[] { q.getFirstField(), q.getSecondField(), q.getThirdField(), q.getLastField() });
		}
		for (int i = 0; i < this.userEntries.size(); i++) {
			UserEntry u = (UserEntry) this.userEntries.get(i);
			putFields(lines, "UserEntry", new String[] { u.name, this.protect(u.password), u.domain, "" + u.timeout, u.host, u.port, u.root,
					u.keyFile, "" + u.enabled, "" + u.compressed, "" + u.mode, u.label, u.note, "" + u.timestamp, u.tag, "" + u.active,
					"" + u.level });
		}
		for (int i = 0; i < this.forwardEntries.size(); i++) {
			ForwardEntry f = (ForwardEntry) this.forwardEntries.get(i);
			putFields(lines, "ForwardEntry", new String[] { f.getHost(), "" + f.getPort(), "" + f.getTimeout() });
		}
		for (int i = 0; i < this.filterEntries.size(); i++) {
			FilterEntry f = (FilterEntry) this.filterEntries.get(i);
			putFields(lines, "FilterEntry", new String[] { f.pattern, "" + f.enabled, "" + f.inverted, "" + f.recursive, "" + f.caseSensitive,
					"" + f.mode, f.path, f.label, "" + f.priority });
		}
		for (int i = 0; i < this.properties.size(); i++) {
			TextPair p = (TextPair) this.properties.get(i);
			putFields(lines, "Property", new String[] { p.getFirst(), p.getSecond() });
		}
		for (int i = 0; i < this.options.size(); i++) {
			SortKey o = (SortKey) this.options.get(i);
			putFields(lines, "Option", new String[] { o.getLeft(), o.getRight() });
		}
		for (int i = 0; i < this.tags.size(); i++) {
			NamedText t = (NamedText) this.tags.get(i);
			putFields(lines, "Tag", new String[] { t.getName(), t.getValue() });
		}
		for (int i = 0; i < this.transferStats.size(); i++) {
			LongRecord r = (LongRecord) this.transferStats.get(i);
			putFields(lines, "Transfer", new String[] { r.name, "" + r.getSent(), "" + r.getReceived() });
		}
		Enumeration keys = this.namedValues.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			putFields(lines, "Named", new String[] { key, (String) this.namedValues.get(key) });
		}
		try {
			Writer w = new OutputStreamWriter(stream, this.getCharset());
			for (int i = 0; i < lines.size(); i++) {
				w.write((String) lines.get(i));
				w.write("\n");
				if (this.owner != null) {
					this.owner.addRange("write", i + 1, lines.size());
				}
			}
			w.flush();
		} catch (IOException ex) {
			this.error("Cannot write the configuration: " + SqlException.getMessageText(ex));
		}
		this.mode = 1;
	}

	/**
	 * Reads a configuration writeConfig wrote; the lists are replaced by what it holds, and names
	 * it does not know raise a warning.
	 */
	public void readConfig(InputStream stream) {
		Vector lines = new Vector();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(stream, this.getCharset()));
			String line;
			while ((line = r.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException ex) {
			this.error("Cannot read the configuration: " + SqlException.getMessageText(ex));
		}
		this.clearLists();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq <= 0) {
				continue;
			}
			this.apply(line.substring(0, eq), line.substring(eq + 1));
			if (this.owner != null) {
				this.owner.addRange("read", i + 1, lines.size());
			}
		}
		this.mode = 1;
	}

	private void apply(String name, String value) {
		String v = unescape(value);
		String[] f = split(value);
		if (name.equals("Host")) {
			this.host = v;
		} else if (name.equals("User")) {
			this.userName = v;
		} else if (name.equals("Password")) {
			this.password = this.reveal(v);
		} else if (name.equals("PrivateKey")) {
			this.privateKey = v.length() == 0 ? null : Base64.getDecoder().decode(this.reveal(v));
		} else if (name.equals("KeyPassphrase")) {
			this.keyPassphrase = this.reveal(v);
		} else if (name.equals("KeyFile")) {
			this.keyFile = v;
		} else if (name.equals("LocalDirectory")) {
			this.localDirectory = v;
		} else if (name.equals("LocalRoot")) {
			this.localRoot = v;
		} else if (name.equals("BufferSize")) {
			this.bufferSize = Integer.parseInt(v);
		} else if (name.equals("CipherAlgorithm")) {
			this.setCipherAlgorithmName(v);
		} else if (name.equals("Locale")) {
			this.locale = v;
		} else if (name.equals("Label")) {
			this.label = v;
		} else if (name.equals("KnownHostsFile")) {
			this.knownHostsFile = v;
		} else if (name.equals("StrictHostKeyChecking")) {
			this.strictHostKeyChecking = Boolean.parseBoolean(v);
		} else if (name.equals("LogFile")) {
			this.logFile = v;
		} else if (name.equals("StartupCommand")) {
			this.startupCommand = v;
		} else if (name.equals("UsernameSource")) {
			this.usernameSource = v;
		} else if (name.equals("Timeout")) {
			this.timeoutMillis = Long.parseLong(v);
		} else if (name.equals("RetryCount")) {
			this.retryCount = Integer.parseInt(v);
		} else if (name.equals("Compression")) {
			this.compressionEnabled = Boolean.parseBoolean(v);
		} else if (name.equals("Fingerprint")) {
			this.fingerprint = v;
		} else if (name.equals("HostKey")) {
			this.hostKey = v;
		} else if (name.equals("ProtocolVersion")) {
			this.protocolVersion = Integer.parseInt(v);
		} else if (name.equals("Signature")) {
			this.signatureText = v;
		} else if (name.equals("ServerName")) {
			this.serverName = v;
		} else if (name.equals("Secure")) {
			// written for the reader of the file; the secret decides
		} else if (name.equals("Firewall") && f.length >= 5) {
			this.firewall = new FirewallSettings();
			this.firewall.setType(Integer.parseInt(f[0]));
			this.firewall.setHost(f[1]);
			this.firewall.setPort(Integer.parseInt(f[2]));
			this.firewall.setUser(f[3]);
			this.firewall.setPassword(this.reveal(f[4]));
		} else if (name.equals("Proxy") && f.length >= 4) {
			this.proxy = new ProxySettings(f[0], Integer.parseInt(f[1]), f[2], this.reveal(f[3]));
		} else if (name.equals("Auth") && f.length >= 7) {
			AuthSettings a = new AuthSettings();
			a.authType = Integer.parseInt(f[0]);
			a.authRequired = Boolean.parseBoolean(f[1]);
			a.authMethod = f[2];
			a.authRetries = Integer.parseInt(f[3]);
			a.authBanner = f[4];
			a.keepAlive = Integer.parseInt(f[5]);
			a.authPrompt = f[6];
			this.authSettings = a;
		} else if (name.equals("HostEntry") && f.length >= 4) {
			this.hostEntries.add(new SshHostEntry(f[0], f[1], f[2], f[3]));
		} else if (name.equals("UserEntry") && f.length >= 17) {
			UserEntry u = new UserEntry();
			u.name = f[0];
			u.password = this.reveal(f[1]);
			u.domain = f[2];
			u.timeout = Long.parseLong(f[3]);
			u.host = f[4];
			u.port = f[5];
			u.root = f[6];
			u.keyFile = f[7];
			u.enabled = Boolean.parseBoolean(f[8]);
			u.compressed = Boolean.parseBoolean(f[9]);
			u.mode = Integer.parseInt(f[10]);
			u.label = f[11];
			u.note = f[12];
			u.timestamp = Long.parseLong(f[13]);
			u.tag = f[14];
			u.active = Boolean.parseBoolean(f[15]);
			u.level = Integer.parseInt(f[16]);
			this.userEntries.add(u);
		} else if (name.equals("ForwardEntry") && f.length >= 3) {
			ForwardEntry e = new ForwardEntry(f[0], Integer.parseInt(f[1]));
			e.setTimeout(Integer.parseInt(f[2]));
			this.forwardEntries.add(e);
		} else if (name.equals("FilterEntry") && f.length >= 9) {
			FilterEntry e = new FilterEntry();
			e.pattern = f[0];
			e.enabled = Boolean.parseBoolean(f[1]);
			e.inverted = Boolean.parseBoolean(f[2]);
			e.recursive = Boolean.parseBoolean(f[3]);
			e.caseSensitive = Boolean.parseBoolean(f[4]);
			e.mode = Integer.parseInt(f[5]);
			e.path = f[6];
			e.label = f[7];
			e.priority = Integer.parseInt(f[8]);
			this.filterEntries.add(e);
		} else if (name.equals("Property") && f.length >= 2) {
			this.properties.add(new TextPair(f[0], f[1]));
		} else if (name.equals("Option") && f.length >= 2) {
			this.options.add(new SortKey(f[0], f[1]));
		} else if (name.equals("Tag") && f.length >= 2) {
			this.tags.add(new NamedText(f[0], f[1]));
		} else if (name.equals("Transfer") && f.length >= 3) {
			this.transferStats.add(new LongRecord(f[0], Long.parseLong(f[1]), Long.parseLong(f[2])));
		} else if (name.equals("Named") && f.length >= 2) {
			this.namedValues.put(f[0], f[1]);
		} else if (this.owner != null) {
			this.owner.writeHeader("Unknown configuration setting \"" + name + "\".");
		}
	}

	private static void put(Vector lines, String name, String value) {
		lines.add(name + "=" + escape(value));
	}

	private static void putFields(Vector lines, String name, String[] values) {
		lines.add(name + "=" + fields(values));
	}

	/** Tab-separated fields, each escaped. */
	private static String fields(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append('\t');
			}
			sb.append(escape(values[i] == null ? "" : values[i]));
		}
		return sb.toString();
	}

	private static String[] split(String value) {
		String[] parts = value.split("\t", -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = unescape(parts[i]);
		}
		return parts;
	}

	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char n = value.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---- secrets -------------------------------------------------------------------------------

	/**
	 * A secret as it is written: "enc:" and the base64 of its encryption when the configuration is
	 * secure, else as it is.
	 */
	private String protect(String value) {
		if (value == null || value.length() == 0 || this.secret.length() == 0) {
			return value == null ? "" : value;
		}
		return "enc:" + Base64.getEncoder().encodeToString(this.crypt(Cipher.ENCRYPT_MODE, value.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	private String reveal(String value) {
		if (!value.startsWith("enc:")) {
			return value;
		}
		if (this.secret.length() == 0) {
			throw new SqlException(1100, "The configuration holds encrypted secrets; set the secret first.");
		}
		return new String(this.crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(value.substring(4))), java.nio.charset.StandardCharsets.UTF_8);
	}

	private byte[] crypt(int direction, byte[] data) {
		String jce = JCE_NAMES[this.cipherAlgorithm];
		if (jce == null) {
			throw new SqlException(1100, "The cipher algorithm " + CIPHERS[this.cipherAlgorithm] + " is not supported for secrets.");
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(this.secret.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			byte[] key = new byte[KEY_SIZES[this.cipherAlgorithm]];
			for (int i = 0; i < key.length; i++) {
				key[i] = digest[i % digest.length];
			}
			String transformation = jce.equals("ARCFOUR") ? jce : jce + "/" + this.cipherMode + "/PKCS5Padding";
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(direction, new SecretKeySpec(key, jce));
			return cipher.doFinal(data);
		} catch (java.security.GeneralSecurityException ex) {
			throw new SqlException(ex, 1100, "Cannot " + (direction == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " the secret: "
					+ SqlException.getMessageText(ex));
		}
	}

	// ---- the parts -----------------------------------------------------------------------------

	/**
	 * How the profile authenticates: the type, whether it must, the method, the number of tries, the
	 * banner and prompt shown, and the keep-alive interval.
	 */
	static final class AuthSettings {
		int authType = 0;
		boolean authRequired = false;
		String authMethod = "";
		int authRetries = 3;
		String authBanner = "";
		int keepAlive = 0;
		String authPrompt = "";

		public int getAuthType() { return authType; }

		public void setAuthType(int value) { authType = value; }

		public boolean isAuthRequired() { return authRequired; }

		public void setAuthRequired(boolean value) { authRequired = value; }

		public String getAuthMethod() { return authMethod; }

		public void setAuthMethod(String value) { authMethod = value == null ? "" : value; }

		public int getAuthRetries() { return authRetries; }

		public void setAuthRetries(int value) { authRetries = value; }

		public String getAuthBanner() { return authBanner; }

		public void setAuthBanner(String value) { authBanner = value == null ? "" : value; }

		public int getKeepAlive() { return keepAlive; }

		public void setKeepAlive(int value) { keepAlive = value; }

		public String getAuthPrompt() { return authPrompt; }

		public void setAuthPrompt(String value) { authPrompt = value == null ? "" : value; }
	}

	/**
	 * A credential of the profile: the values of its key material, under the names the profile
	 * reads and sets them with. What is set here (issuer, host, signature, expiry) replaces what the
	 * certificate says.
	 */
	static final class Credential {
		private final CertificateHolder key;
		private String issuer = null;
		private String host = null;
		private byte[] signature = null;
		private int expiry = -1;

		Credential(CertificateHolder key) {
			this.key = key == null ? new CertificateHolder() : key;
		}

		public String getAlias() { return key.getAlias(); }

		public byte[] getData() { return key.getEncoded(); }

		public void setData(byte[] value) { key.setEncoded(value); }

		public String getPassword() { return key.getStorePassword(); }

		public void setPassword(String value) { key.setStorePassword(value); }

		public String getPath() { return key.getStorePath(); }

		public void setPath(String value) { key.setStorePath(value); }

		/** The certificate as base64 text. */
		public String getEncoding() { return key.getText(); }

		public String getPassphrase() { return key.getPassphrase(); }

		public String getFingerprint() { return key.getFingerprint(); }

		public String getComment() { return key.getComment(); }

		/** Whether a certificate is there. */
		public boolean isLoaded() {
			try {
				return key.getEncoded() != null;
			} catch (RuntimeException ex) {
				return false;
			}
		}

		public String getSubject() { return key.getSubject(); }

		public String getIssuer() { return issuer != null ? issuer : key.getIssuer(); }

		public void setIssuer(String value) { issuer = value; }

		public String getSerial() { return key.getSerialNumber(); }

		public int getFlags() { return key.getFlags(); }

		public String getProvider() { return key.getProvider(); }

		public String getAlgorithm() { return key.getPublicKeyAlgorithm(); }

		/** The certificate's signature. */
		public byte[] getSignature() {
			if (signature != null) {
				return signature;
			}
			java.security.cert.X509Certificate x509 = key.getX509Certificate();
			return x509 == null ? new byte[0] : x509.getSignature();
		}

		public void setSignature(byte[] value) { signature = value; }

		public String getLabel() { return key.getLabel(); }

		public void setLabel(String value) { key.setLabel(value); }

		/** The store type. */
		public int getFormat() { return key.getStoreType(); }

		public void setFormat(int value) { key.setStoreType(value); }

		public String getHost() { return host != null ? host : key.getHost(); }

		public void setHost(String value) { host = value; }

		public String getUsage() { return key.getUsageText(); }

		public String getOwner() { return key.getOwner(); }

		/** The organization of the subject. */
		public String getVendor() { return key.getOrganization(); }

		public String getVersion() { return String.valueOf(key.getVersion()); }

		public String getNote() { return key.getNote(); }

		public void setNote(String value) { key.setNote(value); }

		/** Days until the certificate expires (negative when it has); 0 without a certificate. */
		public int getExpiry() {
			if (expiry >= 0) {
				return expiry;
			}
			java.security.cert.X509Certificate x509 = key.getX509Certificate();
			return x509 == null ? 0 : (int) ((x509.getNotAfter().getTime() - System.currentTimeMillis()) / 86400000L);
		}

		public void setExpiry(int value) { expiry = value; }

		public String getRemark() { return key.getDescription(); }
	}
}
