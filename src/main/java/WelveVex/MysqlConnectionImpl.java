/*
 * Opens and drives one MySQL client session: options arrive through the constructors, initialize
 * and setProperty, are held in fields, and are pushed onto a ConnectionWrapper channel when
 * connect runs. connect opens the socket and performs the handshake, including whichever
 * authentication plugin exchange the server asks for. It then issues SET NAMES, SHOW COLLATION,
 * SHOW VARIABLES, the timeout settings and USE, so later steps rely on variables loaded by earlier
 * ones. The ServerSession created in initialize is shared by every StatementBase this class runs,
 * including the catalog queries of fetchSchema and the SHOW CREATE lookups that feed a
 * per-connection cache of procedure parameters. close sends a quit packet and drops the session.
 */
package WelveVex;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Represents a MySQL client connection. This class provides functions to create MySQL client connection.
 * This class also provides functions to control the MySQL client connection.
 */
public class MysqlConnectionImpl implements Toggleable2
{
	
	private static final int MAX_NEGOTIATIONS = 100;
	/**
	 * Internal states for the loop in authenticateCachingSha2. CACHING_SHA2_START begins with the
	 * scramble, STATE_FETCH_SALT requests the server's public key and STATE_AWAIT_RESULT waits for
	 * the final reply. STATE_RESPONSE_WAIT and STATE_SCRAMBLE are compared with the state byte the
	 * server sends back, which the loop stores in the same variable.
	 */
	private static final int CACHING_SHA2_START = 101;
	private static final int STATE_RESPONSE_WAIT = 3;
	private static final int STATE_SCRAMBLE = 4;
	private static final int STATE_AWAIT_RESULT = 102;
	private static final int STATE_FETCH_SALT = 103;
	private static final String REWRITE_BATCHED_STATEMENTS_KEY = "RewriteBatchedStatements";
	private static final String SERVER_TIME_ZONE_KEY = "ServerTimeZone";
	private ConfigSource props;
	private ServerSession serverSession;
	/**
	 * Created in initialize and reconfigured by connect; the session receives it as its channel on
	 * the first connect only.
	 */
	private ConnectionWrapper packetChannel;
	private TextBuffer hostBuilder = new TextBuffer();
	private int port;
	private boolean useSsl;
	private boolean useSsh;
	private TextBuffer databaseBuilder = new TextBuffer();
	private TextBuffer userBuilder = new TextBuffer();
	private TextBuffer passwordBuilder = new TextBuffer();
	private TextBuffer charsetBuilder = new TextBuffer();
	private boolean zeroDatesToNull;
	private boolean convertDateTimeToGmt;
	/**
	 * Starts at Protocol.MAX_PACKET_SIZE for the handshake, and initContext lowers it to the
	 * server's max_allowed_packet when that is smaller.
	 */
	private int maxAllowedPacket;
	private String sslClientCert;
	private String sslClientCertPassword;
	private String sslClientCertSubject;
	private int sslClientCertType;
	private String sslServerCert;
	private String sshClientCert;
	private String sshClientCertPassword;
	private String sshClientCertSubject;
	private String sshAuthMode;
	private int sshClientCertType;
	private TextBuffer firewallServer = new TextBuffer();
	private TextBuffer firewallUser = new TextBuffer();
	private TextBuffer firewallPassword = new TextBuffer();
	private int firewallPort;
	/**
	 * 0 none, 1 tunnel, 2 socks4, 3 socks5, as setProperty maps the firewalltype names.
	 */
	private int firewallType;
	/**
	 * Seconds; connect and resetQueryTimeout substitute 30 when the value is zero or negative.
	 */
	private int timeout;
	/**
	 * Cache of procedure parameter lists, searched linearly by getProcedureParameters; each
	 * initialize replaces it with an empty one.
	 */
	private Vector<AlgorithmHolder> procedureParamCache;
	/**
	 * Charset index from the server greeting, used by loadCharsets when no characterset option was
	 * set.
	 */
	private int serverCharsetIndex;
	private TraceLogger2 logger;
	private ValueConverter2 primaryCharset;
	private ValueConverter2 secondaryCharset;
	/**
	 * 384 MiB, that is 402653184 bytes. The max_bytes_in_flight option is also given in MiB and
	 * multiplied the same way, and connect hands this value to the channel's config as its last
	 * step.
	 */
	private int maxBytesInFlight = 384 * 1024 * 1024;
	/**
	 * -1 leaves the server's value in place, because applyTimeouts only sends a setting that is
	 * above zero; the same holds for waitTimeout.
	 */
	private int netWriteTimeout = -1;
	private int waitTimeout = -1;
	private int ntlmVersion;
	private TextBuffer integratedUser = new TextBuffer();
	private TextBuffer domain = new TextBuffer();
	private boolean simpleMode = false;
	private boolean extraFlag = false;
	/**
	 * Version string last parsed by ensureServerVersionParsed; while it is null, the three numeric
	 * fields below have not been filled.
	 */
	private String serverVersionCache = null;
	private int serverMajorVersion;
	private int serverMinorVersion;
	private int serverSubminorVersion;
	private int serverCapabilityFlags;
	/**
	 * Thread id from the server greeting; it stays 0 until handshake has read the greeting.
	 */
	private int connectionId;

	/**
	 * Creates a MySQL client connection.
	 * 
	 * @param props The local connection options
	 * @param host The MySQL server host
	 * @param port The MySQL server port
	 * @param db The name of the database
	 * @param user The user name to log in
	 * @param password The password of the user
	 * @param b_use_ssh Use SSH tunneling or not
	 * @param ssh_host SSH host
	 * @param ssh_port SSH port
	 * @param ssh_user SSH user
	 * @param ssh_password SSH password
	 * @param user_connid The user defined connection ID
	 */
	public MysqlConnectionImpl(ConfigSource props, String host, int port, String db, String user, String password, boolean b_use_ssh, String ssh_host, int ssh_port, String ssh_user, String ssh_password, String user_connid)
	{
		// This "0" is the connection id when props is not CDataConnection, or a cluster whose
		// delegate is not.
		String s_user_connid = "0";

		// props must not be null: the fallback branch below and connect both read options from it.
		this.props = props;
		if (this.props instanceof CDataConnection)
		{
			// Both value converters come from the connection itself, and its user connection id
			// replaces the default "0" passed to initialize.
			this.primaryCharset = ((CDataConnection)this.props).getServerFormatter();
			this.secondaryCharset = ((CDataConnection)this.props).getClientFormatter();
			s_user_connid = ((CDataConnection)this.props).getUserConnectionId();
		}
		else if (this.props instanceof ClusterConnection2)
		{
			// For a cluster only its delegate is inspected; if the delegate is not a
			// CDataConnection, neither converter is assigned here and the id stays "0".
			SessionContext conn = ((ClusterConnection2)this.props).getDelegate();
			if (conn instanceof CDataConnection)
			{
				this.primaryCharset = ((CDataConnection)conn).getServerFormatter();
				this.secondaryCharset = ((CDataConnection)conn).getClientFormatter();
				s_user_connid = ((CDataConnection)conn).getUserConnectionId();
			}
		}
		else
		{
			// Without a connection's formatters, a default one takes the base time from
			// EmptyDateValue, as the server formatter does.
			this.primaryCharset = ValueConverter2.template.copy();
			this.primaryCharset.setBaseTime(this.props.getProperty("EmptyDateValue"));
		}
		// Every constructor ends here, so a new object already holds a fresh session, logger and
		// channel, but no socket is opened until connect.
		initialize(host, port, db, user, password, b_use_ssh, ssh_host, ssh_port, ssh_user, ssh_password, user_connid, s_user_connid);
	}

	/**
	 * Creates a MySQL client connection.
	 * 
	 * @param props The local connection options
	 * @param host The MySQL server host
	 * @param port The MySQL server port
	 * @param db The name of the database
	 * @param user The user name to log in
	 * @param password The password of the user
	 * @param b_use_ssh Use SSH tunneling or not
	 * @param ssh_host SSH host
	 * @param ssh_port SSH port
	 * @param ssh_user SSH user
	 * @param ssh_password SSH password
	 * @param user_connid The user defined connection ID
	 * @param b_extra_option An extra flag of this connection
	 */
	public MysqlConnectionImpl(ConfigSource props, String host, int port, String db, String user, String password, boolean b_use_ssh, String ssh_host, int ssh_port, String ssh_user, String ssh_password, String user_connid, boolean b_extra_option)
	{
		// Chains to the main constructor, so the extra flag is stored only after initialize has
		// run; isExtraFlagSet reads it back.
		this(props, host, port, db, user, password, b_use_ssh, ssh_host, ssh_port, ssh_user, ssh_password, user_connid);
		this.extraFlag = b_extra_option;
	}

	/**
	 * Loads the local connection options to this MySQL client connection.
	 * 
	 * @param host The MySQL server host
	 * @param port The MySQL server port
	 * @param db The name of the database
	 * @param user The user name to log in
	 * @param password The password of the user
	 * @param b_use_ssh Use SSH tunneling or not
	 * @param ssh_host SSH host
	 * @param ssh_port SSH port
	 * @param ssh_user SSH user
	 * @param ssh_password SSH password
	 * @param user_connid The user defined connection ID
	 * @param s_user_connid The user connection ID
	 */
	public void initialize(String host, int port, String db, String user, String password, boolean b_use_ssh, String ssh_host, int ssh_port, String ssh_user, String ssh_password, String user_connid, String s_user_connid)
	{
		// Resets host, credentials, SSL, SSH and firewall state; connectDefault also comes through
		// here. Options it does not touch, namely max_bytes_in_flight, net_write_timeout,
		// wait_timeout, the integrated user, domain, NTLM version and the simple and extra modes,
		// keep their values across a re-initialize.
		this.hostBuilder.set(host);
		this.port = port;
		this.userBuilder.set(user);
		this.passwordBuilder.set(password);
		this.databaseBuilder.set(db);
		this.charsetBuilder.clear();
		this.convertDateTimeToGmt = false;
		this.zeroDatesToNull = false;
		this.maxAllowedPacket = (int)Protocol.MAX_PACKET_SIZE;
		this.sslClientCert = null;
		this.sslClientCertPassword = null;
		this.sslClientCertSubject = "*";
		// parseSslCertType(null) yields 0, the same code as USER.
		this.sslClientCertType = parseSslCertType(null);
		this.sslServerCert = "*";
		this.useSsl = false;
		this.useSsh = false;
		this.sshClientCert = null;
		this.sshAuthMode = null;
		this.sshClientCertPassword = null;
		this.sshClientCertSubject = "*";
		this.sshClientCertType = parseSslCertType(null);
		this.firewallServer.clear();
		this.firewallUser.clear();
		this.firewallPassword.clear();
		this.firewallPort = 0;
		this.firewallType = 0;
		this.timeout = 30;
		this.serverSession = new ServerSession();
		// Base client capability mask. connect ORs further bits into it when SSL or a database is
		// requested, and handshake writes the result into its packets.
		this.serverSession.setClientFlags(763527);
		this.serverSession.setServerFlags(0);
		this.serverCharsetIndex = 0;

		// A fresh logger is created here, so logfile, verbosity and maxlogfilesize only stick when
		// setProperty applies them after initialize.
		this.logger = new TraceLogger2();

		// The channel is bound to host and port now, but connect sets both again from the current
		// fields, so later server or port options still take effect.
		this.packetChannel = new ConnectionWrapper(this.hostBuilder.getText(), this.port);
		this.packetChannel.setUserConnectionId(s_user_connid);
		// Logging options are copied to the channel only when props is also a SessionContext.
		if (this.props instanceof SessionContext)
			this.packetChannel.addLoggingOptions(this.props);
		// With b_use_ssh, the SSH arguments and user_connid go to the channel's SSH setters
		// exactly as shown. The password is passed only when sshAuthMode is empty or Password, and
		// at this point sshAuthMode holds the null assigned above.
		if (b_use_ssh)
		{
			this.packetChannel.setSshEnabled(true);
			this.packetChannel.setSshClientCert(ssh_host);
			this.packetChannel.setSshClientCertType(ssh_port);
			this.packetChannel.setSshClientCertSubject(ssh_user);
			if ((StringUtil2.isNullOrEmpty(this.sshAuthMode)) || (StringUtil2.equals("Password", this.sshAuthMode)))
				this.packetChannel.setSshClientCertPassword(ssh_password);
			this.packetChannel.setSshServerCert(user_connid);
			// Verbosity is parsed with 1 as the default for non-numeric text; 5 or more also turns
			// on SSH packet logging.
			if (parseIntOrDefault(this.props.getProperty("Verbosity"), 1) >= 5)
				this.packetChannel.addOption("LogSSHPackets=true");
		}
		this.packetChannel.setConfig(this.props);

		this.procedureParamCache = new Vector<>();
	}

	/**
	 * Loads the default settings to this MySQL client connection.
	 */
	public void connectDefault()
	{
		// Defaults: localhost, port 3306, no database or credentials, no SSH, and connection id
		// "0".
		initialize("localhost", 3306, null, null, null, false, null, 0, null, null, null, "0");
	}

	/**
	 * This accessor and getSession return the same session object, which is null after close.
	 */
	ServerSession getServerSession()
	{
		return this.serverSession;
	}

	ServerSession getSession()
	{
		return this.serverSession;
	}

	/**
	 * Gets the primary charset.
	 * 
	 * @return The primary charset
	 */
	public ValueConverter2 getPrimaryCharset()
	{
		return this.primaryCharset;
	}

	/**
	 * Gets the secondary charset.
	 * 
	 * @return The secondary charset
	 */
	public ValueConverter2 getSecondaryCharset()
	{
		return this.secondaryCharset;
	}

	/**
	 * Gets the name of the database.
	 * 
	 * @return The name of the database
	 */
	public String getDatabase()
	{
		return this.databaseBuilder.getText();
	}

	/**
	 * Sets the property.
	 * 
	 * @param property_name the property name
	 * @param property_value the property value
	 * 
	 * @throws Exception When it failed to set the property.
	 */
	public void setProperty(String property_name, String property_value) throws DatabaseException
	{
		// Names and FirewallType's values are compared ignoring case: the connection string keeps them in lower case.
		TextBuffer my_prop_name = new TextBuffer() { public boolean matches(String text) { return equalsIgnoreCase(text); } };
		my_prop_name.set(property_name);
		// Names not listed fall through every branch and are ignored without error. Values are
		// only stored in fields and reach the channel when connect runs; the logger options are
		// the exception and apply at once to the current logger.
		if (my_prop_name.matches("characterset"))
		{
			this.charsetBuilder.set(property_value);
		}
		else if (my_prop_name.matches("ZeroDatesToNull"))
		{
			this.zeroDatesToNull = StringUtil2.parseBoolean(property_value, false);
		}
		else if (my_prop_name.matches("SSLClientCert"))
		{
			this.sslClientCert = property_value;
		}
		else if (my_prop_name.matches("SSLClientCertPassword"))
		{
			this.sslClientCertPassword = property_value;
		}
		else if (my_prop_name.matches("SSLClientCertSubject"))
		{
			this.sslClientCertSubject = property_value;
		}
		else if (my_prop_name.matches("SSLClientCertType"))
		{
			// Unknown certificate type names map to 0; see parseSslCertType.
			this.sslClientCertType = parseSslCertType(property_value);
		}
		else if (my_prop_name.matches("SSLServerCert"))
		{
			this.sslServerCert = property_value;
		}
		else if (my_prop_name.matches("SSHAuthMode"))
		{
			this.sshAuthMode = property_value;
		}
		else if (my_prop_name.matches("SSHClientCert"))
		{
			this.sshClientCert = property_value;
		}
		else if (my_prop_name.matches("SSHClientCertPassword"))
		{
			this.sshClientCertPassword = property_value;
		}
		else if (my_prop_name.matches("SSHClientCertSubject"))
		{
			this.sshClientCertSubject = property_value;
		}
		else if (my_prop_name.matches("SSHClientCertType"))
		{
			this.sshClientCertType = parseSslCertType(property_value);
		}
		else if (my_prop_name.matches("firewallserver"))
		{
			this.firewallServer.set(property_value);
		}
		else if (my_prop_name.matches("firewalluser"))
		{
			this.firewallUser.set(property_value);
		}
		else if (my_prop_name.matches("firewallpassword"))
		{
			this.firewallPassword.set(property_value);
		}
		else if (my_prop_name.matches("firewallport"))
		{
			// A non-numeric port value gives 0.
			this.firewallPort = parseIntOrDefault(property_value, 0);
		}
		else if (my_prop_name.matches("firewalltype"))
		{
			TextBuffer my_firewalltype = new TextBuffer() { public boolean matches(String text) { return equalsIgnoreCase(text); } };
			my_firewalltype.set(property_value);
			// Any value other than these four names selects 0, the same as none.
			if (my_firewalltype.matches("none"))
			{
				this.firewallType = 0;
			}
			else if (my_firewalltype.matches("tunnel"))
			{
				this.firewallType = 1;
			}
			else if (my_firewalltype.matches("socks4"))
			{
				this.firewallType = 2;
			}
			else if (my_firewalltype.matches("socks5"))
			{
				this.firewallType = 3;
			}
			else
			{
				this.firewallType = 0;
			}
		}
		else if (my_prop_name.matches("timeout"))
		{
			// A non-numeric value restores the default of 30 seconds.
			this.timeout = parseIntOrDefault(property_value, 30);
		}
		else if (my_prop_name.matches("max_bytes_in_flight"))
		{
			// The value is in MiB: "16" gives 16*1048576 = 16777216 bytes, and non-numeric text
			// falls back to 384 MiB. Values of 2048 or more exceed int range in this
			// multiplication and wrap.
			this.maxBytesInFlight = (parseIntOrDefault(property_value, 384) * 1024 * 1024);
		}
		else if (my_prop_name.matches("net_write_timeout"))
		{
			// Setting this option with non-numeric text still enables it, at 60 seconds;
			// applyTimeouts sends it only when it is above zero.
			this.netWriteTimeout = parseIntOrDefault(property_value, 60);
		}
		else if (my_prop_name.matches("wait_timeout"))
		{
			// Same pattern as net_write_timeout, with 28800 seconds as the fallback.
			this.waitTimeout = parseIntOrDefault(property_value, 28800);
		}
		else if (my_prop_name.matches("logfile"))
		{
			this.logger.setLogName(property_value);
		}
		else if (my_prop_name.matches("verbosity"))
		{
			// Non-numeric verbosity gives level 0.
			this.logger.setLevel(parseIntOrDefault(property_value, 0));
		}
		else if (my_prop_name.matches("maxlogfilesize"))
		{
			this.logger.setMaxLogFileSize(property_value);
		}
		else if (my_prop_name.matches("user"))
		{
			this.userBuilder.set(property_value);
		}
		else if (my_prop_name.matches("password"))
		{
			this.passwordBuilder.set(property_value);
		}
		else if (my_prop_name.matches("database"))
		{
			this.databaseBuilder.set(property_value);
		}
		else if (my_prop_name.matches("port"))
		{
			this.port = parseIntOrDefault(property_value, 3306);
		}
		else if (my_prop_name.matches("useSSL"))
		{
			// useSSL decides whether handshake sends the SSL request and whether connect sets the
			// extra client capability bit.
			this.useSsl = StringUtil2.parseBoolean(property_value, false);
		}
		else if (my_prop_name.matches("useSSH"))
		{
			// This flag does not switch on tunnelling, which comes from the constructor's
			// b_use_ssh. connect uses it to pass the SSH key and auth mode, and handshake accepts
			// mysql_clear_password when it is set.
			this.useSsh = StringUtil2.parseBoolean(property_value, false);
		}
		else if (my_prop_name.matches("server"))
		{
			this.hostBuilder.set(property_value);
		}
		else if (my_prop_name.matches("IntegratedSecurity"))
		{
			boolean my_integratedsecurity = StringUtil2.parseBoolean(property_value, false);
			// Only a true value is rejected; false or unparseable text is accepted and changes
			// nothing.
			if (my_integratedsecurity)
			{
				throw MessageCatalog.formatException("", "The option '{0}' is not supported.", new Object[]{"IntegratedSecurity"});
			}
		}
		else if (my_prop_name.matches("IntegratedUser"))
		{
			this.integratedUser.set(property_value);
		}
		else if (my_prop_name.matches("Domain"))
		{
			this.domain.set(property_value);
		}
		else if (my_prop_name.matches("NTLMVersion"))
		{
			// NTLM version used by authentication_windows_client, with 1 passed as the default.
			this.ntlmVersion = StringUtil2.parseInt(property_value, 1);
		}
		else if (my_prop_name.matches("convertdatetimetogmt"))
		{
			this.convertDateTimeToGmt = StringUtil2.parseBoolean(property_value, false);
		}
	}

	/**
	 * Connects to the MySQL server.
	 * 
	 * @throws Exception When it failed to connect to the MySQL server.
	 */
	public void connect() throws Exception
	{
		// Both session flags are read from props on every connect; AllowUserVariables defaults to
		// false and RewriteBatchedStatements to true.
		boolean allowuservariables = StringUtil2.parseBoolean(this.props.getProperty("AllowUserVariables"), false);
		this.serverSession.setAllowUserVariables(allowuservariables);
		boolean rewritebatchedstatements = StringUtil2.parseBoolean(this.props.getProperty("RewriteBatchedStatements"), true);
		this.serverSession.setRewriteBatchedStatements(rewritebatchedstatements);

		boolean my_useSsl = this.useSsl;
		// The session keeps the first channel it was given, so later connects reuse that channel.
		if (this.serverSession.getChannel() == null)
			this.serverSession.setChannel(this.packetChannel);
		String server = this.hostBuilder.getText();
		// A colon in the host, as in the IPv6 literal ::1, switches the channel to IPv6.
		if ((server != null) && (server.indexOf(":") > -1))
			this.packetChannel.addOption("UseIPv6=true");
		this.packetChannel.setHost(this.hostBuilder.getText());
		this.packetChannel.setPort(this.port);
		// The channel gets the logger only while it is active; otherwise it is given null.
		if (this.logger.isActive())
		{
			this.packetChannel.setLogger(this.logger);
		}
		else
		{
			this.packetChannel.setLogger((TraceLogger2)null);
		}
		this.packetChannel.setTimeout(this.timeout > 0 ? this.timeout : 30);
		// EXPLICIT mode opens the socket unencrypted, and handshake upgrades it with enableSsl
		// after sending the SSL request packet.
		if (my_useSsl)
		{
			this.packetChannel.setSslMode("EXPLICIT");
			// The client certificate is set only when one was given; the server certificate is set
			// regardless, and it is "*" unless configured.
			if (!StringUtil2.isNullOrEmpty(this.sslClientCert))
				this.packetChannel.setSslClientCert(this.sslClientCertType, this.sslClientCert, this.sslClientCertPassword, this.sslClientCertSubject);
			this.packetChannel.setSslServerCert(this.sslServerCert);
			String sslenabledprotocols = this.props.getProperty("SSLEnabledProtocols");
			// SSLEnabledProtocols is parsed as an integer and passed on only when positive.
			int ssl_protocols = StringUtil2.parseInt(sslenabledprotocols, 0);
			if (ssl_protocols > 0)
				this.packetChannel.setSslProtocols(ssl_protocols);
		}
		else
		{
			this.packetChannel.setSslMode("NONE");
		}
		// Firewall settings apply only when a firewall server is set; user and password go to the
		// channel only when a firewall user is set.
		if (this.firewallServer.length() > 0)
		{
			this.packetChannel.setFirewallServer(this.firewallServer.getText());
			this.packetChannel.setFirewallPort(this.firewallPort);
			this.packetChannel.setFirewallType(this.firewallType);
			if (this.firewallUser.length() > 0)
			{
				this.packetChannel.setFirewallUser(this.firewallUser.getText());
				this.packetChannel.setFirewallPassword(this.firewallPassword.getText());
			}
		}
		// These bits must be in the client flags before handshake, which writes them into the SSL
		// request and the handshake response.
		if (my_useSsl)
		{
			int sf = this.serverSession.getClientFlags();
			this.serverSession.setClientFlags(sf | 0x800);
		}
		if (this.databaseBuilder.length() > 0)
		{
			int sf = this.serverSession.getClientFlags();
			this.serverSession.setClientFlags(sf | 0x8);
		}
		if (this.useSsh)
		{
			// The SSH key is loaded only in PUBLIC_KEY mode with a certificate given; otherwise
			// the channel keeps whatever credentials initialize set.
			if ((!StringUtil2.isNullOrEmpty(this.sshClientCert)) && (StringUtil2.equalsIgnoreCase("PUBLIC_KEY", this.sshAuthMode)))
			{
				this.packetChannel.setSshKey(this.sshClientCertType, this.sshClientCert, this.sshClientCertPassword, this.sshClientCertSubject);
			}
			if (!StringUtil2.isNullOrEmpty(this.sshAuthMode))
				this.packetChannel.setSshAuthMode(this.sshAuthMode);
		}
		// The order is required. The socket opens here after every channel setting above, and the
		// handshake authenticates. Then SET NAMES runs before SHOW VARIABLES, and initContext
		// reads max_allowed_packet and the time zone variables, so it must follow loadVariables.
		setConfigForSsh();
		handshake(my_useSsl);
		loadCharsets();
		loadVariables();
		applyTimeouts();
		initContext();
		// USE runs only with a non-empty database name; the name was also sent in the handshake
		// response.
		if (this.databaseBuilder.length() > 0)
			useDatabase(this.databaseBuilder.getText());
		// The in-flight byte limit is applied last, after all setup queries have run.
		this.packetChannel.getConfig().setMaxBytesInFlight(this.maxBytesInFlight);
	}

	/**
	 * Fetches the results of DatabaseMetaData.getColumns(), getTables(), getImportedKeys() and getProcedures()
	 * 
	 * @param target The QueryResultSet with row filler for the fetched results
	 * @param collection The name of the requested collection.
	 * @param restrictionValue0 The first restriction value
	 * @param restrictionValue1 The second restriction value
	 * @param restrictionValue2 The third restriction value
	 * @param restrictionValue3 The fourth restriction value
	 * @throws Exception When any exception occured
	 */
	public void fetchSchema(QueryResultSet target, String collection, String restrictionValue0, String restrictionValue1, String restrictionValue2, String restrictionValue3) throws Exception
	{
		TextBuffer sql = new TextBuffer();
		TextBuffer collectionBuilder = new TextBuffer();
		TextBuffer restrictionValue0Builder = new TextBuffer();
		TextBuffer restrictionValue1Builder = new TextBuffer();
		TextBuffer restrictionValue2Builder = new TextBuffer();
		TextBuffer restrictionValue3Builder = new TextBuffer();

		collectionBuilder.set(collection);
		restrictionValue0Builder.set(restrictionValue0);
		restrictionValue1Builder.set(restrictionValue1);
		restrictionValue2Builder.set(restrictionValue2);
		restrictionValue3Builder.set(restrictionValue3);

		// Each collection reads different restriction slots. COLUMNS uses 0 for schema, 2 for
		// table and 3 for column. TABLES uses 0 for schema and 1 for table. FOREIGN KEYS uses 1
		// for schema, 2 for table and 3 for constraint. PROCEDURES uses 0 for schema, 1 for name
		// and 2 for type. Unused slots are ignored, and a slot whose buffer length is 0 adds no
		// filter.
		if (collectionBuilder.matches("COLUMNS"))
		{
			sql.append("SELECT");
			sql.append(" `TABLE_CATALOG`, `TABLE_SCHEMA`, `TABLE_NAME`, `COLUMN_NAME`, `ORDINAL_POSITION`, `COLUMN_DEFAULT`, `IS_NULLABLE`, `DATA_TYPE`");
			sql.append(", `CHARACTER_MAXIMUM_LENGTH`, `CHARACTER_OCTET_LENGTH`, `NUMERIC_PRECISION`, `NUMERIC_SCALE`, `DATETIME_PRECISION`, `CHARACTER_SET_NAME`, `COLLATION_NAME`");
			sql.append(", `COLUMN_TYPE`, `COLUMN_KEY`, `EXTRA`, `PRIVILEGES`, `COLUMN_COMMENT` FROM `INFORMATION_SCHEMA`.`COLUMNS`");
			// WHERE 1=1 lets every optional filter start with AND. Filters use LIKE, so % and _ in
			// a restriction act as wildcards, since escapeLiteral only handles quotes and
			// backslashes.
			sql.append(" WHERE 1=1");
			if (restrictionValue0Builder.length() > 0)
			{
				sql.append(" AND TABLE_SCHEMA like '");
				sql.append(escapeLiteral(restrictionValue0Builder.getText()));
				sql.append("'");
			}
			if (restrictionValue2Builder.length() > 0)
			{
				sql.append(" AND TABLE_NAME like '");
				sql.append(escapeLiteral(restrictionValue2Builder.getText()));
				sql.append("'");
			}
			if (restrictionValue3Builder.length() > 0)
			{
				sql.append(" AND COLUMN_NAME like '");
				sql.append(escapeLiteral(restrictionValue3Builder.getText()));
				sql.append("'");
			}
		}
		else if (collectionBuilder.matches("TABLES"))
		{
			sql.append("SELECT");
			sql.append(" `TABLE_CATALOG`, `TABLE_SCHEMA`, `TABLE_NAME`, `TABLE_TYPE`, `ENGINE`, `VERSION`, `ROW_FORMAT`, `TABLE_ROWS`");
			sql.append(", `AVG_ROW_LENGTH`, `DATA_LENGTH`, `MAX_DATA_LENGTH`, `INDEX_LENGTH`, `DATA_FREE`, `AUTO_INCREMENT`, `CREATE_TIME`");
			sql.append(", `UPDATE_TIME`, `CHECK_TIME`, `TABLE_COLLATION`, `CHECKSUM`, `CREATE_OPTIONS`, `TABLE_COMMENT` FROM `INFORMATION_SCHEMA`.`TABLES`");
			// Rows of any TABLE_TYPE other than these two are left out.
			sql.append(" WHERE (TABLE_TYPE='VIEW' OR TABLE_TYPE='BASE TABLE')");
			if (restrictionValue0Builder.length() > 0)
			{
				sql.append(" AND TABLE_SCHEMA like '");
				sql.append(escapeLiteral(restrictionValue0Builder.getText()));
				sql.append("'");
			}
			if (restrictionValue1Builder.length() > 0)
			{
				sql.append(" AND TABLE_NAME like '");
				sql.append(escapeLiteral(restrictionValue1Builder.getText()));
				sql.append("'");
			}
		}
		else if (collectionBuilder.matches("FOREIGN KEYS"))
		{
			sql.append("SELECT");
			sql.append(" rc.constraint_catalog, rc.constraint_schema,  rc.constraint_name, kcu.table_catalog, kcu.table_schema, rc.table_name");
			sql.append(", rc.match_option, rc.update_rule, rc.delete_rule, NULL as referenced_table_catalog, kcu.referenced_table_schema, rc.referenced_table_name");
			sql.append(" FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc ");
			// Joining on ORDINAL_POSITION=1 keeps one key-column row per constraint, so a
			// composite key is not repeated; the referenced catalog is returned as NULL.
			sql.append(" LEFT JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu ON kcu.constraint_catalog = rc.constraint_catalog AND kcu.constraint_schema = rc.constraint_schema AND kcu.constraint_name = rc.constraint_name AND kcu.ORDINAL_POSITION=1");
			sql.append(" WHERE 1=1");
			if (restrictionValue1Builder.length() > 0)
			{
				sql.append(" AND rc.constraint_schema like '");
				sql.append(escapeLiteral(restrictionValue1Builder.getText()));
				sql.append("'");
			}
			if (restrictionValue2Builder.length() > 0)
			{
				sql.append(" AND rc.table_name like '");
				sql.append(escapeLiteral(restrictionValue2Builder.getText()));
				sql.append("'");
			}
			if (restrictionValue3Builder.length() > 0)
			{
				sql.append(" AND rc.constraint_name like '");
				sql.append(escapeLiteral(restrictionValue3Builder.getText()));
				sql.append("'");
			}
		}
		else if (collectionBuilder.matches("PROCEDURES"))
		{
			sql.append("SELECT");
			sql.append("  ROUTINE_CATALOG as `routine_catalog`, ROUTINE_SCHEMA as `routine_schema`, ROUTINE_NAME as `routine_name`, ROUTINE_TYPE as `routine_type`, CREATED as `created`, LAST_ALTERED as `last_altered`");
			sql.append(" FROM INFORMATION_SCHEMA.ROUTINES");
			sql.append(" WHERE 1=1");
			if (restrictionValue0Builder.length() > 0)
			{
				sql.append(" AND ROUTINE_SCHEMA like '");
				sql.append(escapeLiteral(restrictionValue0Builder.getText()));
				sql.append("'");
			}
			if (restrictionValue1Builder.length() > 0)
			{
				sql.append(" AND ROUTINE_NAME like '");
				sql.append(escapeLiteral(restrictionValue1Builder.getText()));
				sql.append("'");
			}
			if (restrictionValue2Builder.length() > 0)
			{
				sql.append(" AND ROUTINE_TYPE like '");
				sql.append(escapeLiteral(restrictionValue2Builder.getText()));
				sql.append("'");
			}
		}
		else
		{
			// Any other collection name throws before a query is sent.
			throw MessageCatalog.formatException("GetSchema", "The function '{0}' is not supported.", new Object[]{collection});
		}

		// The query runs on the shared session and its rows are delivered into target; the logger
		// goes along only while it is active.
		StatementBase stmt = new StatementBase();
		stmt.init(this.serverSession, sql.getText(), getTraceLogger());
		stmt.executeAndFinish(target, false);
	}

	// Escapes backslashes and quotes so a restriction value stays inside its string literal
	private static String escapeLiteral(String value)
	{
		// Null passes through unchanged. Otherwise each backslash is doubled and each single quote
		// doubled, so O'Brien becomes O''Brien and the value cannot close the surrounding literal.
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Closes the MySQL client connection.
	 * 
	 * @throws Exception When it failed to close the MySQL client connection.
	 */
	public void close() throws Exception
	{
		this.logger.log(2, "MySqlClientConnection", "Close");
		// A second call returns here because the first sets serverSession to null; accessors that
		// read the session must not be used after that.
		if (this.serverSession == null)
			return;
		ConnectionWrapper channel = this.serverSession.getChannel();
		if ((channel != null) && (channel.isConnected()))
		{
			// A failure while sending the quit packet is logged and swallowed, so the session is
			// still closed and the logger released.
			try
			{
				MysqlPacketBuilder req = new MysqlPacketBuilder();
				PacketUtils.writeQuit(req);
				// The quit command starts a new command exchange, so it carries sequence number 0.
				sendPacket(channel, req, (byte)0, false);
			}
			catch (Exception ex)
			{
				this.logger.log(0, "Error", ErrorCodeException.messageOf(ex));
			}
			// Reverses the setAutoCommit(true) made just before the socket was opened.
			channel.setAutoCommit(false);
		}
		this.serverSession.close();
		this.serverSession = null;
		this.logger.close();
	}

	/**
	 * buildPacket frames the payload with the given sequence number; flush is passed to sendBytes
	 * unchanged.
	 */
	static void sendPacket(ConnectionWrapper channel, MysqlPacketBuilder req, byte reqNo, boolean flush) throws Exception
	{
		channel.sendBytes(req.buildPacket(reqNo), flush);
	}

	/**
	 * Runs SHOW CREATE with the type and the backtick-quoted name, then parses column 2 of the
	 * first row as the definition. No row, or an empty definition, is reported as an unknown
	 * procedure, and the result set is closed in every case.
	 */
	private void loadProcedureParameters(TableReference procedureName, String type, Vector<ParameterInfo> params) throws Exception
	{
		TextBuffer sql = new TextBuffer();

		sql.set("SHOW CREATE ");
		sql.append(type);
		sql.append(" ");
		sql.append(procedureName.quote('`'));

		// The list is cleared first, so a failure partway leaves no stale entries from an earlier
		// call.
		params.clear();
		StatementBase cmd = new StatementBase();
		cmd.init(this.serverSession, sql.getText(), getTraceLogger());
		QueryResultSet result = new QueryResultSet(null, this);
		try
		{
			// Zero-date handling for this lookup follows the ZeroDatesToNull option.
			result.setZeroDateToNull(this.zeroDatesToNull);
			cmd.execute(result);
			if (result.next())
			{
				String procedureDef = (String)result.getValue(2, 12);
				if (StringUtil2.isNullOrEmpty(procedureDef))
				{
					throw MessageCatalog.formatException("CallSP", "Unknown store procedure '{0}'.", new Object[]{procedureName.getQuoted()});
				}
				parseProcedureParams(procedureDef, params);
			}
			else
			{
				throw MessageCatalog.formatException("CallSP", "Unknown store procedure '{0}'.", new Object[]{procedureName.getQuoted()});
			}
		}
		finally
		{
			result.close();
		}
	}

	/**
	 * Gets the parameter information of the given stored procedure.
	 * 
	 * @param procedureName The procedure name
	 * @param type The procedure type
	 * @return The parameter information
	 * 
	 * @throws Exception When it failed to get the parameter information of the given stored procedure.
	 */
	public Vector<ParameterInfo> getProcedureParameters(TableReference procedureName, String type) throws Exception
	{
		// The cache is matched by procedure name only, so a later call with a different type still
		// gets the list cached first.
		for (int i = 0; i < this.procedureParamCache.size(); i++)
		{
			AlgorithmHolder handlers = this.procedureParamCache.get(i);
			if (handlers.matches(procedureName))
			{
				return handlers.getHandlers();
			}
		}

		// If loading throws, the exception propagates before add, so nothing is cached and the
		// next call retries the query.
		Vector params = new Vector();
		AlgorithmHolder handlers = new AlgorithmHolder();
		loadProcedureParameters(procedureName, type, params);
		handlers.setup(procedureName, params);
		this.procedureParamCache.add(handlers);
		return this.procedureParamCache.get(this.procedureParamCache.size() - 1).getHandlers();
	}

	/**
	 * Tests if zero dates are converted to null.
	 * 
	 * @return true if zero dates are converted to null
	 */
	public boolean isTransactionActive()
	{
		return this.zeroDatesToNull;
	}

	/**
	 * Tests if date-time values are converted to GMT.
	 * 
	 * @return true if date-time values are converted to GMT
	 */
	public boolean isUsingSomething()
	{
		return this.convertDateTimeToGmt;
	}

	/**
	 * Sets if this MySQL client connection is using simple mode.
	 * 
	 * @param simple_mode The value indicates if this MySQL client connection is using simple mode
	 */
	public void setSimpleMode(boolean simple_mode)
	{
		this.simpleMode = simple_mode;
	}

	/**
	 * Tests if this MySQL client connection is using simple mode.
	 * 
	 * @return true if this MySQL client connection is using simple mode
	 */
	public boolean isSimpleMode()
	{
		return this.simpleMode;
	}

	/**
	 * Tests if any extra flag is set.
	 * 
	 * @return true if any extra flag is set
	 */
	public boolean isExtraFlagSet()
	{
		return this.extraFlag;
	}

	/**
	 * Gets the version string of MySQL server.
	 * 
	 * @return The version string of MySQL server
	 */
	public String getServerVersion()
	{
		return this.serverSession.getServerVersion();
	}

	/**
	 * Gets the major version of MySQL server.
	 * 
	 * @return The major version of MySQL server
	 */
	public int getServerMajorVersion()
	{
		ensureServerVersionParsed();
		return this.serverMajorVersion;
	}

	/**
	 * Gets the minor version of MySQL server.
	 * 
	 * @return The minor version of MySQL server
	 */
	public int getServerMinorVersion()
	{
		ensureServerVersionParsed();
		return this.serverMinorVersion;
	}

	/**
	 * Gets the subminor version of MySQL server.
	 * 
	 * @return The subminor version of MySQL server
	 */
	public int getServerSubminorVersion()
	{
		ensureServerVersionParsed();
		return this.serverSubminorVersion;
	}

	/**
	 * Tests if the MySQL server version is newer than the given version.
	 * 
	 * @param major The given major version
	 * @param minor The given minor version
	 * @param subminor The given subminor version
	 * @return true if the MySQL server version is newer than the given version
	 */
	public boolean isServerVersionNewerThan(int major, int minor, int subminor)
	{
		ensureServerVersionParsed();
		// Compares one component at a time and returns true only when strictly newer. For server
		// 8.0.30, (8,0,29) gives true, (8,0,30) gives false, and (5,7,44) gives true at the first
		// test since 8 > 5.
		if (major != this.serverMajorVersion)
			return this.serverMajorVersion > major;
		if (minor != this.serverMinorVersion)
			return this.serverMinorVersion > minor;
		return this.serverSubminorVersion > subminor;
	}

	/**
	 * Gets the last exception of the underlying channel.
	 * 
	 * @return The last exception of the underlying channel
	 */
	/**
	 * Tests if the MySQL server version is the given version or newer.
	 */
	public boolean versionAtLeast(int major, int minor, int subminor)
	{
		ensureServerVersionParsed();
		// Adds the equal case: for server 8.0.30, (8,0,30) is true here, though
		// isServerVersionNewerThan returns false for it.
		return (major == this.serverMajorVersion && minor == this.serverMinorVersion && subminor == this.serverSubminorVersion)
			|| isServerVersionNewerThan(major, minor, subminor);
	}

	/**
	 * The server's thread id for this connection, from the handshake; 0 before connect.
	 */
	public int getConnectionId()
	{
		return this.connectionId;
	}

	/**
	 * Forwards the channel's last recorded error.
	 */
	public DatabaseException getLastException()
	{
		return this.packetChannel.getLastException();
	}

	ConfigSource getConnectionProperties()
	{
		return this.props;
	}

	TraceLogger2 getActiveLogger()
	{
		// Returns the logger only while it is active, otherwise null.
		if (this.logger.isActive())
			return this.logger;
		return null;
	}

	/**
	 * Any read failure, checked or not, becomes a DatabaseException tagged CallSP, so
	 * parseProcedureParams reports a single error type.
	 */
	protected Token nextToken(TokenStream stream) throws DatabaseException
	{
		try
		{
			return stream.read();
		}
		catch (Exception ex)
		{
			throw new DatabaseException("CallSP", ErrorCodeException.messageOf(ex));
		}
	}

	/**
	 * Walks the CREATE text token by token. It skips to PROCEDURE or FUNCTION, then to the first
	 * (, then reads each parameter as [mode] name type [(p[,s])] [UNSIGNED|SIGNED] until a closing
	 * ). Example: p(IN a DECIMAL(10,2) UNSIGNED, b VARCHAR(20)) yields a as IN DECIMAL with
	 * precision 10, scale 2 and unsigned, and b as IN VARCHAR with precision 20.
	 */
	protected void parseProcedureParams(String procedureDef, Vector<ParameterInfo> paramList) throws DatabaseException
	{
		TokenStream blist = new TokenStream(procedureDef);
		boolean procedureBegin = false;
		String paramTypeName;
		while (!blist.isAtEnd())
		{
			Token t = nextToken(blist);
			if ((t.matchesText("PROCEDURE")) || (t.matchesText("FUNCTION")))
			{
				procedureBegin = true;
				break;
			}
		}
		// Text with neither keyword is rejected outright rather than giving an empty list.
		if (!procedureBegin)
			throw MessageCatalog.formatException("CallSP", "No 'PROCEDURE' or 'FUNCTION' defines.", new Object[0]);
		boolean findParentheses = false;
		while (!blist.isAtEnd())
		{
			Token correntToken = nextToken(blist);
			if (correntToken.matchesText("("))
			{
				findParentheses = true;
				break;
			}
		}
		// A definition without a parenthesis yields an empty list rather than an error.
		if (!findParentheses)
			return;

		Token correntToken = null;
		while (!blist.isAtEnd())
		{
			TextBuffer type = new TextBuffer();
			TextBuffer name = new TextBuffer();
			TextBuffer out = new TextBuffer();
			Token modeToken = nextToken(blist);
			// A missing mode defaults to IN; a ) in the mode position ends an empty list, or one
			// whose last entry ended with a trailing token.
			if ((modeToken.matchesText("IN")) || (modeToken.matchesText("OUT")) || (modeToken.matchesText("INOUT")))
			{
				type.set(modeToken.text);
				modeToken = nextToken(blist);
			}
			else
			{
				if (modeToken.matchesText(")"))
					break;
				type.set("IN");
			}
			name.set(modeToken.text);
			paramTypeName = nextToken(blist).text;
			out.set(paramTypeName);
			// correntToken now holds what follows the type: (, UNSIGNED, SIGNED, the separating
			// comma or the closing ).
			correntToken = nextToken(blist);
			String precision = null;
			String scale = null;
			String binary = null;
			if (correntToken.matchesText("("))
			{
				// k counts the tokens inside the parentheses: k 0 is the precision, and k 1 is the
				// scale once any comma is skipped. Only VARCHAR and DECIMAL keep the precision,
				// which is also stored as binary, and only DECIMAL keeps the scale. For INT(11),
				// the 11 is read and dropped.
				int k = -1;
				while (!blist.isAtEnd())
				{
					k++;
					correntToken = nextToken(blist);
					if (k == 0)
					{
						if ((out.matches("VARCHAR")) || (out.matches("DECIMAL")))
						{
							precision = correntToken.text;
							binary = precision;
						}
					}
					else if (k == 1)
					{
						if (correntToken.matchesText(","))
							correntToken = nextToken(blist);
						if (out.matches("DECIMAL"))
							scale = correntToken.text;
					}
					if (correntToken.matchesText(")"))
						break;
				}
				// Steps past the closing ) to the token after the size.
				correntToken = nextToken(blist);
			}
			boolean unsigned = false;
			if (correntToken.matchesText("UNSIGNED"))
			{
				unsigned = true;
				correntToken = nextToken(blist);
			}
			else if (correntToken.matchesText("SIGNED"))
			{
				unsigned = false;
				correntToken = nextToken(blist);
			}
			// Parameters are added in declaration order; a comma here leads to the next pass, and
			// a ) stops the loop.
			paramList.add(new ParameterInfo(name.getText(), ParameterInfo.parseMode(type.getText()), out.getText(), unsigned, precision, scale, binary));
			if (correntToken.matchesText(")"))
				break;
		}
	}

	private void ensureServerVersionParsed()
	{
		// The string is cached before parsing, so a failed parse is not retried and the fields
		// keep what was set, 0 by default. A null version leaves the cache null, so the parse is
		// attempted again on the next call.
		if (this.serverVersionCache != null)
			return;
		String version = this.serverSession.getServerVersion();
		this.serverVersionCache = version;
		try
		{
			// Splits on dots and parses only the first three parts, each with -1 passed as the
			// default; 8.0.30 gives 8, 0 and 30.
			String[] vVer = StringUtil2.splitString(version, ".");
			if (vVer.length >= 1)
				this.serverMajorVersion = StringUtil2.parseInt(vVer[0], -1);
			if (vVer.length >= 2)
				this.serverMinorVersion = StringUtil2.parseInt(vVer[1], -1);
			if (vVer.length >= 3)
				this.serverSubminorVersion = StringUtil2.parseInt(vVer[2], -1);
		}
		catch (DatabaseException ex)
		{
		}
	}

	/**
	 * Sets the channel's auto-commit flag and opens the socket; every channel setting made in
	 * connect has to come before this call.
	 */
	private void setConfigForSsh() throws Exception
	{
		this.packetChannel.setAutoCommit(true);

		this.packetChannel.connect();
	}

	/**
	 * Reads the server greeting, optionally upgrades to TLS, and sends the handshake response. It
	 * then follows the server's reply: type 254 names a plugin routine, and type 1 continues
	 * caching_sha2_password. The packet those paths end with must be type 0, or it is turned into
	 * an error.
	 */
	private void handshake(boolean requestSsl) throws Exception
	{
		this.logger.log(2, "Connection", "Handshake");
		this.logger.log(3, "Handshake", "Start");
		try
		{
			// The greeting is the server's first packet, so client ids count from 1. The SSL
			// request, when sent, takes 1, and the response then takes 2.
			byte seqId = 1;
			byte[] packet = this.packetChannel.getPacketReader().readPacket(false);

			int packetLength = packet.length;
			this.logger.log(3, "Handshake", "Initial handshake packet is received.");

			// readPacket keeps the 4-byte header, so index 4 is the first payload byte; -1 is 0xFF
			// as a signed byte and marks an error greeting.
			if ((packet.length > 5) && (packet[4] == -1))
			{
				ByteArrayRowReader2 readFrom = new ByteArrayRowReader2(packet);
				ErrorPacketHandler err = Protocol.parseError(readFrom, this.serverSession.getServerFlags(), Encodings.PROTOCOL);
				// Error code 1053 is raised as ClusterException, which the catch below rethrows
				// without wrapping.
				if (err.getErrorCode() == 1053)
					throw new ClusterException("Handshake", err.getMessage());
				this.logger.log(3, "Handshake", err.getMessage());
				throw MessageCatalog.formatException("Handshake", err.getMessage(), new Object[0]);
			}
			ServerHandshake result = new ServerHandshake();
			PacketUtils.readHandshake(packet, packetLength, result);

			// Greeting values are stored before authentication, so authenticateCachingSha2 can
			// read the server version from the session.
			this.connectionId = result.getThreadId();
			this.serverCapabilityFlags = result.getCapabilities();
			this.serverSession.setServerFlags(result.getServerFlags());
			this.serverSession.setServerVersion(result.getServerVersion());
			this.logger.log(3, "Handshake", "Server version is " + result.getServerVersion() + ".");
			this.serverCharsetIndex = result.getCharsetIndex();
			// The SSL request must go out, and TLS must be on, before the response carrying the
			// credentials is sent.
			if (requestSsl)
			{
				MysqlPacketBuilder req = new MysqlPacketBuilder();

				PacketUtils.writeReservedHeader(this.serverSession.getClientFlags(), this.maxAllowedPacket, req);
				this.logger.log(3, "Handshake", "SSL request packet is sending.");
				sendPacket(this.packetChannel, req, seqId++, false);
				this.logger.log(3, "Handshake", "Switching SSL mode.");
				this.packetChannel.enableSsl();
				this.logger.log(3, "Handshake", "SSL Mode ready.");
			}
			String authPluginName = result.getAuthPluginName();
			byte[] seed = result.getSeed();

			int capabilities = this.serverSession.getServerFlags();
			int ext = this.serverSession.getClientFlags();

			MysqlPacketBuilder req = new MysqlPacketBuilder();
			String strAuthScheme = this.props.getProperty("authscheme");
			// For these Azure schemes the OAuth access token replaces the password, and the user
			// gets the server prefix: a host whose part before .mysql is db1, with user admin,
			// gives admin@db1. A host where .mysql is missing or begins before index 2 is
			// rejected.
			if ((StringUtil2.equals(strAuthScheme, "AzureAD")) || (StringUtil2.equals(strAuthScheme, "AzurePassword")) || (StringUtil2.equals(strAuthScheme, "AzureMSI")))
			{
				this.passwordBuilder.set(this.props.getProperty("oauthaccesstoken"));
				String strServer = this.hostBuilder.toString();
				int sepPos = strServer.indexOf(".mysql");
				if (sepPos <= 1)
					throw MessageCatalog.formatException("Error", "The Azure MySQL server name invalid.", new Object[0]);
				strServer = strServer.substring(0, sepPos);
				String strUserName = this.userBuilder.toString();
				this.userBuilder.set(strUserName + "@" + strServer);
			}
			else if (ConnectionFactory.credentialProvider != null)
			{
				Credential pIpid = ConnectionFactory.credentialProvider.getCredential(this.props);
				if (pIpid != null)
				{
					pIpid.refresh();
					this.passwordBuilder.set(pIpid.getPassword());
				}
			}
			// Index 255 is both the announced collation index and the one whose encoding is used
			// for the strings in the response.
			PacketUtils.writeAuthResponse(authPluginName, seed, seed.length, capabilities, ext, this.maxAllowedPacket, this.userBuilder.getText(), this.passwordBuilder.getText(), this.databaseBuilder.getText(), 255, this.serverSession.getEncoding(255), req);
			this.logger.log(3, "Handshake", "Handshake response packet is sending.");
			sendPacket(this.packetChannel, req, seqId, true);

			packet = this.packetChannel.getPacketReader().readPacket(true);
			// Replies continue the server's numbering, so the next packet uses the reply's
			// sequence id plus one.
			seqId = (byte)(PacketUtils.readSequenceId(packet) + 1);
			int packetType = PacketUtils.readPacketType(packet);
			if (packetType == 254)
			{
				// When the server and client flags do not share bit 0x80000, the old-password
				// scramble is sent with the greeting's seed.
				if ((capabilities & ext & 0x80000) == 0)
				{
					packet = authenticateOldWithSeed(this.passwordBuilder.getText(), seed, seqId);
				}
				else
				{
					byte[] newSeed = null;
					ByteArrayRowReader2 ras = new ByteArrayRowReader2(packet);
					ras.skip(5);
					// The plugin name runs up to its zero terminator, which is skipped as well.
					int nameLength = 0;
					while (packet[5 + nameLength] != 0)
						nameLength++;
					authPluginName = PacketUtils.decodeStringValue(ras, Encodings.PROTOCOL, nameLength);
					ras.skip(1);
					if (!StringUtil2.equals("mysql_clear_password", authPluginName))
					{
						// All but the last byte form the new seed; mysql_clear_password needs no
						// seed and keeps the greeting's.
						newSeed = ras.readBytes(ras.available() - 1);
						seed = newSeed;
					}
					if (StringUtil2.equals("mysql_old_password", authPluginName))
					{
						packet = authenticateOld(this.passwordBuilder.getText(), seed, seqId);
					}
					else if (StringUtil2.equals("mysql_native_password", authPluginName))
					{
						packet = authenticateNative(this.passwordBuilder.getText(), seed, seqId);
					}
					else if (StringUtil2.equals("caching_sha2_password", authPluginName))
					{
						packet = authenticateCachingSha2(this.passwordBuilder.getText(), seed, seqId, CACHING_SHA2_START, requestSsl);
					}
					else if (StringUtil2.equals("sha256_password", authPluginName))
					{
						packet = authenticateSha256(this.passwordBuilder.getText(), seed, seqId, requestSsl);
					}
					else if (StringUtil2.equals("mysql_clear_password", authPluginName))
					{
						// The clear password goes only over TLS or an SSH tunnel, never over a bare socket.
						if (!requestSsl && !this.useSsh)
						{
							this.logger.logWithArgs(0, "Error", "The authentication plugin '{0}' requires an SSL connection.", new String[]{authPluginName});
							throw MessageCatalog.formatException("Handshake", "The authentication plugin '{0}' requires an SSL connection.", new Object[]{authPluginName});
						}
						packet = authenticateClear(this.passwordBuilder.getText(), seqId);
					}
					else if (StringUtil2.equals("authentication_windows_client", authPluginName))
					{
						String integratedUser = this.integratedUser.getText();
						String userName = !StringUtil2.isNullOrEmpty(integratedUser) ? integratedUser : this.userBuilder.getText();
						packet = authenticateWindows(this.ntlmVersion, this.domain.getText() + "\\" + userName, this.passwordBuilder.getText(), seqId);
					}
					else
					{
						this.logger.logWithArgs(0, "Error", "The authentication plugin '{0}' is not supported.", new String[]{authPluginName});
						throw MessageCatalog.formatException("Handshake", "The authentication plugin '{0}' is not supported.", new Object[]{authPluginName});
					}
				}
			}
			else if (packetType == 1)
			{
				// A type 1 reply right after the response is accepted only for
				// caching_sha2_password.
				if (!StringUtil2.equals("caching_sha2_password", authPluginName))
				{
					this.logger.logWithArgs(0, "Error", "The authentication plugin '{0}' is not supported.", new String[]{authPluginName});
					throw MessageCatalog.formatException("Handshake", "The authentication plugin '{0}' is not supported.", new Object[]{authPluginName});
				}
				ByteArrayRowReader2 ras = new ByteArrayRowReader2(packet);
				ras.skip(5);
				// The byte after the type is the server's state, fed straight into the
				// caching_sha2 loop instead of starting a new scramble.
				int authDataStartPos = ras.readByte();
				packet = authenticateCachingSha2(this.passwordBuilder.getText(), seed, seqId, authDataStartPos, requestSsl);
			}
			// Each branch leaves in packet the last reply read; only type 0 counts as success.
			packetType = PacketUtils.readPacketType(packet);
			if (packetType != 0)
			{
				if (packetType == 255)
				{
					ByteArrayRowReader2 ras = new ByteArrayRowReader2(packet);
					ErrorPacketHandler err = Protocol.parseError(ras, this.serverSession.getServerFlags(), Encodings.PROTOCOL);
					String msg = err.getMessage();
					this.logger.log(0, "Error", msg);
					if (err.getErrorCode() == 1053)
						throw new ClusterException("Handshake", msg);
					String state = err.getSqlState();
					// The message is formatted as [sqlstate] text.
					throw new DatabaseException("Handshake", "[" + state + "] " + msg);
				}
				this.logger.log(0, "Error", "Response: Unexpected packet from server.");
				throw MessageCatalog.formatException("Handshake", "Invalid response packet from server.", new Object[0]);
			}
			this.logger.log(3, "Handshake", "Handshake OK.");
		}
		catch (ClusterException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new DatabaseException("Handshake", ErrorCodeException.messageOf(ex));
		}
	}

	/**
	 * Two-round NTLM inside SPNEGO. It sends the negotiate token, reads the challenge, sends the
	 * authenticate token, then reads the server's status token and one more packet. At each read,
	 * a reply that is not type 1 ends the exchange and is returned for handshake to judge.
	 */
	private byte[] authenticateWindows(int version, String domain, String password, byte seqId) throws Exception
	{
		MysqlNtlmAuthenticator ntlm = new MysqlNtlmAuthenticator();

		ntlm.setUserName(domain);
		ntlm.setPassword(password);
		ntlm.setVersion(version);
		ntlm.buildNegotiate();
		byte[] blobType1 = StringUtil2.decodeBytes(ntlm.getNegotiateMessage());
		MysqlPacketBuilder req = new MysqlPacketBuilder();
		SpnegoInitToken sit = new SpnegoInitToken(new byte[][]
		{
			SpnegoTokenBase.NTLM_OID
		}, blobType1);

		req.writeBytes(sit.getToken());
		sendPacket(this.packetChannel, req, seqId, true);
		byte[] packet = this.packetChannel.getPacketReader().readPacket(true);
		int packetType = PacketUtils.readPacketType(packet);
		if (packetType != 1)
			return packet;

		PacketReader ras = new PacketReader(packet);
		// The header is read in order: length, sequence id, then the type byte, which is skipped;
		// the rest is the SPNEGO response.
		ras.readLength();
		seqId = (byte)(ras.readByte() + 1);
		ras.readByte();
		byte[] challengeBytes = ras.readRemaining();

		NegTokenResp ntr = new NegTokenResp();
		ntr.setToken(challengeBytes);

		ntlm.setChallenge(StringUtil2.decodeBytes(ntr.getResponseToken()));
		ntlm.buildAuthenticate();
		byte[] blobType3 = StringUtil2.decodeBytes(ntlm.getAuthenticateMessage());

		NegTokenResp aitResp = new NegTokenResp(1, blobType3);
		byte[] byteReq = aitResp.getToken();
		req = new MysqlPacketBuilder();
		req.writeBytes(byteReq);
		sendPacket(this.packetChannel, req, seqId, true);
		packet = this.packetChannel.getPacketReader().readPacket(true);
		packetType = PacketUtils.readPacketType(packet);
		if (packetType != 1)
			return packet;

		ras = new PacketReader(packet);
		ras.readLength();
		seqId = (byte)(ras.readByte() + 1);
		ras.readByte();
		challengeBytes = ras.readRemaining();

		ntr = new NegTokenResp();
		ntr.setToken(challengeBytes);

		// A state other than 0 in the final token is treated as a failed exchange.
		if (ntr.getState() != 0)
			throw MessageCatalog.formatException("authentication_windows_client", "Invalid response packet from server.", new Object[0]);
		packet = this.packetChannel.getPacketReader().readPacket(true);
		return packet;
	}

	private byte[] authenticateNative(String password, byte[] seedbuf, byte seqId) throws Exception
	{
		// The native scramble needs exactly 20 seed bytes; any other length is rejected before
		// anything is sent.
		if (seedbuf.length != 20)
		{
			this.logger.logWithArgs(0, "Error", "The authPluginData length should be 20, but found: ", seedbuf.length);
			throw MessageCatalog.formatException("native_password_authentication", "Invalid authentication switch request packet", new Object[0]);
		}
		byte[] hashPass = PacketUtils.scrambleNativePassword(seedbuf, password);
		MysqlPacketBuilder req = new MysqlPacketBuilder();
		req.writeBytes(hashPass);
		sendPacket(this.packetChannel, req, seqId++, true);
		return this.packetChannel.getPacketReader().readPacket(true);
	}

	private byte[] authenticateOld(String password, byte[] seedbuf, byte seqId) throws Exception
	{
		if ((seedbuf.length != 8) && (seedbuf.length != 20))
		{
			this.logger.logWithArgs(0, "Error", "The authPluginData length should be 8 or 20, but found: ", seedbuf.length);
			throw MessageCatalog.formatException("old_password_authentication", "Invalid authentication switch request packet", new Object[0]);
		}
		// A 20-byte seed is cut to its first 8 bytes, the length the old scramble takes.
		if (seedbuf.length == 20)
		{
			byte[] temp = new byte[8];
			System.arraycopy(seedbuf, 0, temp, 0, 8);
			seedbuf = temp;
		}
		byte[] hashPass = PacketUtils.scrambleOldPassword(seedbuf, password);
		MysqlPacketBuilder req = new MysqlPacketBuilder();
		req.writeBytes(hashPass);
		sendPacket(this.packetChannel, req, seqId++, true);
		return this.packetChannel.getPacketReader().readPacket(true);
	}

	private byte[] authenticateOldWithSeed(String password, byte[] seedbuf, byte seqId) throws Exception
	{
		if ((seedbuf.length != 8) && (seedbuf.length != 20))
		{
			this.logger.logWithArgs(0, "Error", "The authPluginData length should be 8 or 20, but found: ", seedbuf.length);
			throw MessageCatalog.formatException("old_password_authentication", "Invalid authentication switch request packet", new Object[0]);
		}
		if (seedbuf.length == 20)
		{
			byte[] temp = new byte[8];
			System.arraycopy(seedbuf, 0, temp, 0, 8);
			seedbuf = temp;
		}
		byte[] hashPass = PacketUtils.scrambleOldPassword(seedbuf, password);
		MysqlPacketBuilder req = new MysqlPacketBuilder();
		req.writeBytes(hashPass);
		// Unlike authenticateOld, this reply ends with a zero byte.
		req.writeByte(0);
		sendPacket(this.packetChannel, req, seqId++, true);
		return this.packetChannel.getPacketReader().readPacket(true);
	}

	private byte[] authenticateSha256(String password, byte[] seedbuf, byte seqId, boolean usingTls) throws Exception
	{
		Object result = null;
		MysqlPacketBuilder req = new MysqlPacketBuilder();
		// An empty password is sent as a lone zero byte.
		if (StringUtil2.isNullOrEmpty(password))
		{
			req.writeByte(0);
			sendPacket(this.packetChannel, req, seqId, true);
			return this.packetChannel.getPacketReader().readPacket(true);
		}
		// Over TLS the password goes as UTF-8 text plus a zero terminator.
		if (usingTls)
		{
			req.writeBytes(StringUtil2.getBytes(password, "UTF-8"));
			req.writeByte(0);
			sendPacket(this.packetChannel, req, seqId, true);
			return this.packetChannel.getPacketReader().readPacket(true);
		}
		req = new MysqlPacketBuilder();
		// Without TLS, the byte 1 is sent and the reply after its 4-byte header is taken as the
		// server's public key. The password is then RSA-encrypted with that key and the seed.
		req.writeByte(1);
		sendPacket(this.packetChannel, req, seqId, true);
		byte[] packet = this.packetChannel.getPacketReader().readPacket(true);
		int len = packet.length - 4;
		byte[] cliPublBuf = new byte[len];
		System.arraycopy(packet, 4, cliPublBuf, 0, cliPublBuf.length);
		seqId = (byte)(PacketUtils.readSequenceId(packet) + 1);

		req = new MysqlPacketBuilder();
		req.writeBytes(PacketUtils.encryptPasswordRsa(StringUtil2.getBytes(password, "UTF-8"), seedbuf, cliPublBuf));
		sendPacket(this.packetChannel, req, seqId, true);
		packet = this.packetChannel.getPacketReader().readPacket(true);
		return packet;
	}

	/**
	 * State machine driven by authDataStartPos. Without TLS and with no key yet,
	 * CACHING_SHA2_START sends the scramble and reads the server state. STATE_SCRAMBLE then finds
	 * no key and moves to STATE_FETCH_SALT, which sends 2, stores the key and returns to
	 * STATE_SCRAMBLE. The RSA-encrypted password is sent, and STATE_AWAIT_RESULT reads the final
	 * packet. A STATE_RESPONSE_WAIT state goes straight to that read.
	 */
	private byte[] authenticateCachingSha2(String password, byte[] seedbuf, byte seqId, int authDataStartPos, boolean usingTls) throws Exception
	{
		byte[] publicKey = null;
		boolean goOn = false;
		int times = 100;
		byte[] in = null;
		while (!goOn)
		{
			// Each pass decrements times; once it drops below zero the exchange is abandoned.
			if (times-- < 0)
			{
				this.logger.log(0, "Error", "Too many authentication plugin negotiations.");
				throw MessageCatalog.formatException("caching_sha2_password_authentication", "Too many authentication plugin negotiations.", new Object[0]);
			}
			int secByte;
			if (authDataStartPos == CACHING_SHA2_START)
			{
				if (seedbuf.length != 20)
				{
					this.logger.logWithArgs(0, "Error", "The authPluginData length should be 20, but found: ", seedbuf.length);
					throw MessageCatalog.formatException("caching_sha2_password_authentication", "Invalid authentication switch request packet", new Object[0]);
				}
				// The first pass needs a 20-byte seed and sends its scramble.
				byte[] hashPass = PacketUtils.scrambleSha256Password(seedbuf, password);
				MysqlPacketBuilder req2 = new MysqlPacketBuilder();
				req2.writeBytes(hashPass);
				sendPacket(this.packetChannel, req2, seqId++, true);
				in = this.packetChannel.getPacketReader().readPacket(true);
				seqId = (byte)(PacketUtils.readSequenceId(in) + 1);
				int packetType = PacketUtils.readPacketType(in);
				if (packetType == 255)
				{
					ByteArrayRowReader2 ras = new ByteArrayRowReader2(in);
					ErrorPacketHandler err = Protocol.parseError(ras, this.serverSession.getServerFlags(), this.serverSession.getCharset());
					if (err.getErrorCode() == 1053)
						throw new ClusterException("Error", err.getMessage());
					throw new DatabaseException("Error", err.getFullMessage());
				}

				String svrVer = this.serverSession.getServerVersion();
				String[] verInfo = new String[3];
				// The version string is split by hand: for 8.0.30-log, the third part stops at the
				// first non-digit, giving 30.
				int s1 = svrVer.indexOf('.');
				verInfo[0] = svrVer.substring(0, s1);
				int s2 = svrVer.indexOf('.', s1 + 1);
				verInfo[1] = svrVer.substring(s1 + 1, s2);
				int s3 = s2;
				for (s3++; s3 < svrVer.length(); s3++)
				{
					char ch = svrVer.charAt(s3);
					if (('0' > ch) || ('9' < ch))
					{
						break;
					}
				}
				verInfo[2] = svrVer.substring(s2 + 1, s3);

				int major = StringUtil2.parseInt(verInfo[0], 0);
				int minor = StringUtil2.parseInt(verInfo[1], 0);
				int sub = StringUtil2.parseInt(verInfo[2], 0);
				// Servers up to 5.5.15 put the state byte right after the header, later ones one byte further
				if (((major <= 5) && ((major != 5) || (minor <= 5))) && ((major != 5) || (minor != 5) || (sub < 16)))
					secByte = in[4];
				else
					secByte = in[5];
				// The state byte becomes the next state; a value that matches none of the states
				// below ends with an invalid-response error.
				authDataStartPos = secByte;
			}
			else
			{
				if (authDataStartPos == STATE_SCRAMBLE)
				{
					byte[] raw = StringUtil2.getBytes(password, "UTF-8");

					MysqlPacketBuilder req = new MysqlPacketBuilder();
					if (usingTls)
					{
						req.writeBytes(raw);
						req.writeByte(0);
					}
					else
					{
						// Over an unencrypted link the password needs the public key first, so
						// this pass is redirected to fetch it.
						if (publicKey == null)
						{
							authDataStartPos = STATE_FETCH_SALT;
							continue;
						}
						req.writeBytes(PacketUtils.encryptPasswordRsa(raw, seedbuf, publicKey));
					}
					sendPacket(this.packetChannel, req, seqId++, true);
					authDataStartPos = STATE_AWAIT_RESULT;
					continue;
				}
				if (authDataStartPos == STATE_FETCH_SALT)
				{
					authDataStartPos = STATE_SCRAMBLE;

					MysqlPacketBuilder req = new MysqlPacketBuilder();
					req.writeByte(2);
					// The key request reuses the current sequence id, and the next id is taken
					// from the key packet.
					sendPacket(this.packetChannel, req, seqId, true);
					in = this.packetChannel.getPacketReader().readPacket(true);
					ByteArrayRowReader2 ras = new ByteArrayRowReader2(in);
					ras.skip(4);
					byte[] dat = new byte[in.length - 4];
					ras.read(dat, 0, dat.length);
					publicKey = dat;
					seqId = (byte)(PacketUtils.readSequenceId(in) + 1);
					continue;
				}
				if ((authDataStartPos == STATE_RESPONSE_WAIT) || (authDataStartPos == STATE_AWAIT_RESULT))
				{
					in = this.packetChannel.getPacketReader().readPacket(true);
					// This packet, OK or error, is what handshake inspects.
					goOn = true;
				}
				else
				{
					this.logger.log(0, "Error", "Invalid response packet from server.");
					throw MessageCatalog.formatException("caching_sha2_password_authentication", "Invalid response packet from server.", new Object[0]);
				}
			}
		}
		return in;
	}

	private byte[] authenticateClear(String password, byte seqId) throws Exception
	{
		MysqlPacketBuilder req = new MysqlPacketBuilder();
		// The password goes as UTF-8 plus a zero terminator; an empty password sends only the
		// terminator.
		if (!StringUtil2.isNullOrEmpty(password))
			req.writeBytes(StringUtil2.getBytes(password, "UTF-8"));
		req.writeByte(0);
		sendPacket(this.packetChannel, req, seqId++, true);
		return this.packetChannel.getPacketReader().readPacket(true);
	}

	private void loadVariables() throws Exception
	{
		this.logger.log(2, "Connection", "Loading variables.");
		QueryResultSet rs = new QueryResultSet(null, this);
		try
		{
			StatementBase cmd = new StatementBase();
			cmd.init(this.serverSession, "SHOW VARIABLES", this.logger);
			cmd.execute(rs);
			// Each row holds a name and then a value; rows with a null in either column are
			// skipped.
			while (rs.next())
			{
				String k = (String)rs.getValue(0, 12);

				String v = (String)rs.getValue(1, 12);
				if ((k != null) && (v != null))
					this.serverSession.setVariable(k, v);
			}
		}
		finally
		{
			rs.close();
		}

		// The system charset is taken from character_set_system once all variables are stored.
		this.serverSession.setSystemCharset(this.serverSession.getVariable("character_set_system"));
	}

	private void loadCharsets() throws Exception
	{
		TextBuffer charset = new TextBuffer();
		charset.set(this.charsetBuilder.getText());
		// Without a characterset option, the name for the greeting's charset index is used.
		if (charset.length() == 0)
		{
			charset.set(this.serverSession.charsetForIndex(this.serverCharsetIndex));
		}
		StatementBase cmd = new StatementBase();
		TextBuffer sql = new TextBuffer();
		// The charset name is placed between quotes as is, so it must be a plain name.
		sql.set("SET NAMES '");
		sql.append(charset.getText());
		sql.append("'");
		cmd.init(this.serverSession, sql.getText(), this.logger);
		cmd.executeStatement(null, false);
		cmd = new StatementBase();
		// character_set_results=NULL asks the server to send results without converting them.
		cmd.init(this.serverSession, "SET character_set_results=NULL", this.logger);
		cmd.executeStatement(null, false);
		this.logger.log(2, "Connection", "Loading charset.");
		QueryResultSet rs = new QueryResultSet(null, this);
		try
		{
			StatementBase cmd2 = new StatementBase();
			cmd2.init(this.serverSession, "SHOW COLLATION", this.logger);
			cmd2.execute(rs);
			while (rs.next())
			{
				// In SHOW COLLATION rows, column 1 is the charset name and column 2 the numeric
				// id; each id is mapped to its charset, so several ids can map to one charset.
				Integer id = (Integer)rs.getValue(2, 4);
				String cname = (String)rs.getValue(1, 12);
				if ((id != null) && (cname != null))
					this.serverSession.addCollation(id.intValue(), cname);
			}
		}
		finally
		{
			rs.close();
		}

		// The session charset is set only after the collation map is filled.
		this.serverSession.setCharacterSet(charset.getText());
	}

	private void applyTimeouts() throws Exception
	{
		StatementBase cmd = new StatementBase();
		StringBuilder sql = new StringBuilder();
		// Both settings go in one statement text, for example set net_write_timeout=60;set
		// wait_timeout=28800; and nothing is sent when neither value is above zero.
		if (this.netWriteTimeout > 0)
			sql.append("set net_write_timeout=").append(this.netWriteTimeout).append(";");
		if (this.waitTimeout > 0)
			sql.append("set wait_timeout=").append(this.waitTimeout).append(";");
		if (sql.length() > 0)
		{
			cmd.init(this.serverSession, sql.toString(), this.logger);
			cmd.executeStatement(null, false);
		}
	}

	protected void initContext() throws Exception
	{
		this.logger.log(2, "Connection", "Initializing context.");
		// max_allowed_packet from SHOW VARIABLES is capped at Protocol.MAX_PACKET_SIZE, and a
		// missing or non-numeric value keeps the cap. The handshake already ran with the cap, so
		// only later packets see the lowered limit.
		int defPacketSize = parseIntOrDefault(this.serverSession.getVariable("max_allowed_packet"), (int)Protocol.MAX_PACKET_SIZE);

		this.maxAllowedPacket = Math.min((int)Protocol.MAX_PACKET_SIZE, defPacketSize);

		// The calendar depends on the time zone variables, another reason this step follows
		// loadVariables.
		this.serverSession.setCalendar(getServerCalendar());
	}

	private Calendar getServerCalendar()
	{
		String tzOption = this.props.getProperty("ServerTimeZone");

		// Resolution order: ServerTimeZone LOCAL means the JVM default, and any other non-blank
		// value is used as given. Otherwise the server's time_zone is used, where SYSTEM means
		// system_time_zone, and an empty result leaves the JVM default. With no option and
		// time_zone +00:00, the result is +00:00.
		String serverTimeZone = TimeZone.getDefault().getID();
		String localTimeZone = serverTimeZone;
		if (StringUtil2.equals(tzOption, "LOCAL"))
		{
			serverTimeZone = localTimeZone;
		}
		else if (((!StringUtil2.isNullOrEmpty(tzOption)) && (StringUtil2.trim(tzOption, " ").length() > 0)))
		{
			serverTimeZone = tzOption;
		}
		else
		{
			String tz = this.serverSession.getVariable("time_zone");
			if (StringUtil2.equals("SYSTEM", tz))
			{
				tz = this.serverSession.getVariable("system_time_zone");
				this.logger.log(2, "Connection", "The system_time_zone is " + tz);
				if ((tz != null) && (tz.length() > 0))
				{
					serverTimeZone = tz;
				}
			}
			else if (!StringUtil2.isNullOrEmpty(tz))
			{
				serverTimeZone = tz;
			}
		}
		this.logger.log(2, "Connection", "The local timezone is " + localTimeZone + ", the server timezone is " + serverTimeZone);
		return ServerSession.createCalendar(serverTimeZone, this);
	}

	private void useDatabase(String dbName) throws Exception
	{
		StatementBase cmd = new StatementBase();
		TextBuffer sql = new TextBuffer();
		TextBuffer dbNameBuilder = new TextBuffer();

		dbNameBuilder.set(dbName);
		if (dbNameBuilder.length() > 0)
		{
			// quoteIdentifier rewrites the buffer in place, so both the USE statement and the name
			// stored in the session carry the quoted form.
			PacketUtils.quoteIdentifier(dbNameBuilder);
			sql.set("USE ");
			sql.append(dbNameBuilder.getText());
			cmd.init(this.serverSession, sql.getText(), this.logger);
			cmd.executeStatement(null, false);
			this.serverSession.setDatabase(dbNameBuilder.getText());
		}
	}

	private int parseIntOrDefault(String value, int def)
	{
		try
		{
			// Integer.parseInt throws on null, empty or non-numeric text and on values outside int
			// range, and all of these return def: "abc" with def 30 gives 30.
			return Integer.parseInt(value);
		}
		catch (Exception ex)
		{
		}
		return def;
	}

	private TraceLogger2 getTraceLogger()
	{
		// fetchSchema and loadProcedureParameters pass this result to their statements, while the
		// setup queries pass the logger field directly.
		if (this.logger.isActive())
			return this.logger;
		return null;
	}

	private static int parseSslCertType(String sType)
	{
		// Names are compared ignoring case; null and unknown names give 0, the same as USER, and
		// the codes go unchanged to the channel's certificate setters.
		if (sType != null)
		{
			if (sType.equalsIgnoreCase("USER"))
				return 0;
			if (sType.equalsIgnoreCase("MACHINE"))
				return 1;
			if (sType.equalsIgnoreCase("PFXFILE"))
				return 2;
			if (sType.equalsIgnoreCase("PFXBLOB"))
				return 3;
			if (sType.equalsIgnoreCase("JKSFILE"))
				return 4;
			if (sType.equalsIgnoreCase("JKSBLOB"))
				return 5;
			if (sType.equalsIgnoreCase("PEMKEY_FILE"))
				return 6;
			if (sType.equalsIgnoreCase("PEMKEY_BLOB"))
				return 7;
			if (sType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				return 8;
			if (sType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				return 9;
			if (sType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				return 13;
			if (sType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				return 10;
			if (sType.equalsIgnoreCase("P7BFILE"))
				return 11;
			if (sType.equalsIgnoreCase("PPKFILE"))
				return 14;
			if (sType.equalsIgnoreCase("XMLFILE"))
				return 16;
			if (sType.equalsIgnoreCase("XMLBLOB"))
				return 17;
		}
		return 0;
	}

	@Override
	public boolean isEnabled()
	{
		// False before a channel exists, and while its socket is not connected.
		if (this.packetChannel == null)
			return false;
		return this.packetChannel.isConnected();
	}

	public int getMaxAllowedPacket()
	{
		return this.maxAllowedPacket;
	}

	public int getServerCapabilities()
	{
		// Capabilities reported in the greeting; 0 before connect.
		return this.serverCapabilityFlags;
	}
	
	public void setQueryTimeout(int seconds)
	{
		// Zero or a negative value leaves the current timeout in place; resetQueryTimeout restores
		// the connection timeout.
		if (seconds > 0)
		{
			this.packetChannel.setTimeout(seconds);
		}		
	}
	
	public void resetQueryTimeout()
	{
		// Same fallback to 30 as connect uses for a non-positive timeout.
		this.packetChannel.setTimeout(this.timeout > 0 ? this.timeout : 30);
	}
}
