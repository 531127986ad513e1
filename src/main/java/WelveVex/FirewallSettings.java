package WelveVex;

/**
 * Firewall settings.
 * Contains firewall settings used for connecting.
 */
public class FirewallSettings extends ResultBase
{
	/**
	 * While connected, every setter except agent, realm and enabled throws error 211, so changes
	 * must be made before connecting.
	 */
	private boolean connected = false;
	private String authorization = "";
	private String host = "";
	private String password = "";
	private int port = 0;
	private int type = 0;
	private String user = "";
	private boolean autoDetect = false;
	private String agent = "";
	private String realm = "";
	private boolean enabled = true;

	/**
	 * Initialize the object.
	 */
	public FirewallSettings()
	{
		super();
	}

	/**
	 * Returns the authorization.
	 */
	public String getAuthorization()
	{
		return authorization;
	}

	/**
	 * Returns the host.
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * Returns the password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Returns the port.
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * Returns the type.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Returns the user.
	 */
	public String getUser()
	{
		return user;
	}

	/**
	 * Returns true if connected.
	 */
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Returns true if auto detect.
	 */
	public boolean isAutoDetect()
	{
		return autoDetect;
	}

	/**
	 * Returns the user agent.
	 */
	public String getAgent()
	{
		return agent;
	}

	/**
	 * Returns the basic authentication realm.
	 */
	public String getRealm()
	{
		return realm;
	}

	/**
	 * Sets the authorization.
	 */
	public void setAuthorization(String value)
		throws SqlException
	{
		if (connected)
			throw new SqlException(211,
				"Cannot change Firewall Authorization while connected.");

		// Null becomes "", which lets equals compare these fields without null checks.
		authorization = (value != null) ? value : "";
	}

	/**
	 * Sets the host.
	 */
	public void setHost(String value)
	{
		if (connected)
			throw new SqlException(211,
				"Cannot change Firewall Host while connected.");

		host = (value != null) ? value : "";
	}

	/**
	 * Sets the password.
	 */
	public void setPassword(String value)
	{
		if (connected)
			throw new SqlException(211,
				"Cannot change Firewall Password while connected.");

		password = (value != null) ? value : "";

		// Changing the user or password rebuilds the authorization and overwrites any value set
		// with setAuthorization.
		calculateAuthorization();
	}

	/**
	 * Sets the port.
	 */
	public void setPort(int val)
	{
		if (connected)
			throw new SqlException(211,
				"Cannot change Firewall Port while connected.");

		port = val;
	}

	/**
	 * Sets the type.
	 * Picks a default port for the type when no port is set.
	 */
	public void setType(int val)
	{
		if (connected)
			throw new SqlException(211,
				"Cannot change Firewall Type while connected.");

		type = val;

		// A default port is filled in only when none is set: type 1 gets 80 and any other non-zero
		// type gets 1080. A port that was set before is kept.
		if (port == 0 && type != 0)
		{
			port = (type == 1) ?
				80 :
				1080;
		}
	}

	/**
	 * Sets the user.
	 */
	public void setUser(String value)
	{
		if (connected)
			throw new SqlException(211,
				"Cannot change Firewall User while connected.");

		user = (value != null) ? value : "";

		calculateAuthorization();
	}

	/**
	 * Sets autodetect mode.
	 */
	public void setAutoDetect(boolean val)
	{
		// The Android check runs before the connected check, so enabling on Android always reports
		// error 702.
		if (val && !TextCodec.isNullOrEmpty(BaseControl.androidApp))
			throw new SqlException(702,
				"Automatic firewall detection functionality is not available in android.");

		if (connected)
			throw new SqlException(211,
				"Cannot change Firewall AutoDetect while connected.");

		autoDetect = val;
	}

	/**
	 * Sets the user agent.
	 */
	public void setAgent(String value)
	{
		// Unlike the other setters, null is stored as is, so equals compares agent and realm with
		// null checks.
		agent = value;
	}

	/**
	 * Sets the basic authentication realm.
	 */
	public void setRealm(String value)
	{
		realm = value;
	}

	/**
	 * Calculate authorization from the user and password.
	 */
	private void calculateAuthorization()
	{
		// With no user and no password the authorization is empty instead of an encoded ":".
		if (user.length() == 0 && password.length() == 0)
			authorization = "";
		else
		{
			Base64Engine encoder = new Base64Engine(null, new Object());

			encoder.setOperation(1);
			encoder.setBase64LineLength(65535);
			// string contents
			encoder.setInputData(
				TextCodec.stringToPlatformBytes(
					user + ":" + password));
			try
			{
				// An encoding failure is ignored, and whatever output the encoder holds is used as
				// the authorization.
				encoder.encode();
			}
			catch(SqlException ignored)
			{
			}
			// string contents as Latin1
			authorization =
				TextCodec.bytesToLatin1String(
					encoder.getOutputData());
		}
	}

	/**
	 * Gets the enabled flag.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Sets the enabled flag.
	 * Used internally.
	 */
	public void setEnabled(boolean value_)
	{
		enabled = value_;
	}

	/**
	 * Sets the connected flag.
	 * Used internally.
	 */
	public void setConnected(boolean value_)
	{
		connected = value_;
	}

	/**
	 * A copy of the settings for another connection through the same firewall; the copy is not
	 * connected.
	 */
	@Override
	public Object clone()
	{
		FirewallSettings copy = new FirewallSettings();
		copy.authorization = authorization;
		copy.host = host;
		copy.password = password;
		copy.port = port;
		copy.type = type;
		copy.user = user;
		copy.autoDetect = autoDetect;
		copy.agent = agent;
		copy.realm = realm;
		copy.enabled = enabled;
		return copy;
	}

	/**
	 * Checks if two sets of firewall settings are the same for the purpose of
	 * tunnelling.
	 * Used internally.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// The connected flag is left out of the comparison, and hashCode is not overridden to
		// match.
		if (this == obj)
			return true;

		if (!(obj instanceof FirewallSettings))
			return false;

		FirewallSettings that = (FirewallSettings)obj;

		return  this.authorization.equals(that.authorization) &&
				this.host.equals(that.host) &&
				this.password.equals(that.password) &&
				this.user.equals(that.user) &&
				(this.agent == null ? that.agent == null : this.agent.equals(that.agent)) &&
				(this.realm == null ? that.realm == null : this.realm.equals(that.realm)) &&
				this.autoDetect == that.autoDetect &&
				this.port == that.port &&
				this.type == that.type &&
				this.enabled == that.enabled;
	}

} // end of FirewallSettings
