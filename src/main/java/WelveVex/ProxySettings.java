/*
 * Holds proxy connection settings and keeps an Authorization header value in step with them.
 * Setting the user or the password rebuilds the header, but only scheme 0 (Basic) actually builds
 * one. Changing the scheme clears the header, and supplying a header directly switches to scheme
 * 2. The static helpers read Windows Internet Settings from the user registry and test whether a
 * scheme, port or host appears in a ProxyOverride list. Off Windows they return false or an empty
 * string.
 */
package WelveVex;

public class ProxySettings extends AbstractOptions
{
	public String authorizationHeader;
	private String password;
	private int port;
	private String host;
	private int fallbackScheme;
	private String user;
	private int authScheme;
	private String domain;
	private boolean autoDetect;
	private boolean useDefaults;
	private String workstation;
	private String realm;
	private String serviceName;
	private boolean preemptive;
	private int sslMode;

	
	public ProxySettings()
	{
		this.authorizationHeader = "";
		this.password = "";
		this.port = 80;
		this.host = "";
		this.fallbackScheme = 0;
		this.user = "";
		this.authScheme = 0;
		this.domain = "";
		this.autoDetect = false;
		this.useDefaults = true;
		this.workstation = "";
		this.realm = "";
		this.serviceName = "";
		this.preemptive = false;
	}

	public ProxySettings(String host, int port)
	{
		this(host, port, "", "", 0, false);
	}

	public ProxySettings(String host, int port, String user, String password)
	{
		this(host, port, user, password, 0, false);
	}

	public ProxySettings(String host, int port, String user, String password, int fallbackScheme, boolean autoDetect)
	{
		// this() sets the defaults first. The password is set while the user is still empty, so
		// the header stays empty until setUser runs and builds it from both values under scheme 0.
		this();
		setHost(host);
		setPassword(password);
		setPort(port);
		setFallbackScheme(fallbackScheme);
		setUser(user);
		setAutoDetect(autoDetect);
	}

	public String getAuthSchemeName()
	{
		return schemeName(this.authScheme);
	}

	public int getAuthScheme()
	{
		return this.authScheme;
	}

	public String getAuthorizationHeader()
	{
		return this.authorizationHeader;
	}

	public String getPassword()
	{
		return this.password;
	}

	public int getPort()
	{
		return this.port;
	}

	public String getHost()
	{
		return this.host;
	}

	public int getFallbackScheme()
	{
		return this.fallbackScheme;
	}

	/**
	 * For example, fallbackScheme 0 with isWin true yields 3, which schemeName calls None; any
	 * nonzero value is returned unchanged.
	 */
	public int getFallbackSchemeOr(boolean isWin)
	{
		if ((this.fallbackScheme == 0) && (isWin))
		{
			return 3;
		}
		return this.fallbackScheme;
	}

	public String getUser()
	{
		return this.user;
	}

	public boolean isAutoDetect()
	{
		return this.autoDetect;
	}

	public String getDomain()
	{
		return this.domain;
	}

	public String getWorkstation()
	{
		return this.workstation;
	}

	public String getRealm()
	{
		return this.realm;
	}

	public String getServiceName()
	{
		return this.serviceName;
	}

	public boolean isPreemptive()
	{
		return this.preemptive;
	}

	/**
	 * A real change discards the current header and does not rebuild it. Switching to 3 (None)
	 * also clears the user and password, and setting the same value changes nothing.
	 */
	public void setAuthScheme(int authScheme)
	{
		if (this.authScheme != authScheme)
		{
			this.authorizationHeader = "";
			if (authScheme == 3)
			{
				this.password = "";
				this.user = "";
			}
		}
		this.authScheme = authScheme;
	}

	public void setAuthorizationHeader(String authorizationHeader)
	{
		// Assigns scheme 2 directly rather than through setAuthScheme, so the user and password
		// are kept and the supplied header is not cleared.
		this.authorizationHeader = (authorizationHeader == null ? "" : authorizationHeader);
		this.authScheme = 2;
	}

	public void setPassword(String password)
	{
		this.password = TextCodec.nullToEmpty(password);
		updateAuthorization();
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setHost(String host)
	{
		this.host = (host != null ? host : "");
	}

	public void setFallbackScheme(int fallbackScheme)
	{
		this.fallbackScheme = fallbackScheme;
	}

	public void setUser(String user)
	{
		this.user = TextCodec.nullToEmpty(user);
		updateAuthorization();
	}

	public void setUseDefaults(boolean useDefaults)
	{
		this.useDefaults = useDefaults;
	}

	public void setPreemptive(boolean preemptive)
	{
		this.preemptive = preemptive;
	}

	/**
	 * Throws on Android when turning auto-detect on.
	 */
	public void setAutoDetect(boolean autoDetect)
	{
		// Any non-empty androidPlatform value blocks turning detection on; turning it off always
		// succeeds.
		if (autoDetect && !TextCodec.isNullOrEmpty(BaseControl.androidPlatform))
		{
			throw new SqlException(702, "Automatic proxy detection functionality is not available in android.");
		}
		this.autoDetect = autoDetect;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public void setWorkstation(String workstation)
	{
		this.workstation = workstation;
	}

	public void setRealm(String realm)
	{
		this.realm = realm;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/** When TLS goes through the proxy: 0 automatic, 1 always, 2 never, 3 tunnel. */
	public int getSslMode()
	{
		return sslMode;
	}

	public void setSslMode(int sslMode)
	{
		// Accepts only 0 to 3 and rejects anything else with code 201.
		if (sslMode < 0 || sslMode > 3)
			throw new SqlException(201, "Value out of range.");
		this.sslMode = sslMode;
	}

	public static String schemeName(int scheme)
	{
		switch (scheme)
		{
		case 0:
			return "Basic";
		case 1:
			return "Digest";
		case 2:
			return "Proprietary";
		case 3:
			return "None";
		case 4:
			return "NTLM";
		case 5:
			return "Negotiate";
		case 6:
			return "Automatic";
		}
		// Codes outside 0 to 6 yield an empty name.
		return "";
	}

	public static boolean isWindowsProxyEnabled(boolean throwOnError) throws SqlException
	{
		if (!BaseControl.isOperatingSystem("windows")) {
			return false;
		}

		try
		{
			// Proxying counts as enabled only when ProxyEnable reads exactly "1".
			return UserRegistryLookup.lookup("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings",
					"ProxyEnable").equals("1");
		}
		catch (Exception ex)
		{
			// When throwOnError is false, a failed lookup reports the proxy as disabled.
			if (throwOnError)
			{
				throw new SqlException(0, SqlException.getMessageText(ex));
			}
		}
		return false;
	}

	public static String getWindowsProxyServer(boolean throwOnError) throws SqlException
	{
		if (!BaseControl.isOperatingSystem("windows")) {
			return "";
		}

		try
		{
			return UserRegistryLookup.lookup("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings",
					"ProxyServer");
		}
		catch (Exception ex)
		{
			if (throwOnError)
			{
				throw new SqlException(0, SqlException.getMessageText(ex));
			}
		}
		return "";
	}

	public static boolean isBypassedOnWindows(String host, int port, String scheme)
	{
		if (!BaseControl.isOperatingSystem("windows")) {
			return false;
		}

		try
		{
			String proxyOverride = UserRegistryLookup.lookup("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyOverride");

			return matchesProxyOverride(proxyOverride, host, port, scheme);
		}
		catch (Exception ex)
		{
			// Any failure reading or matching the registry value counts as not bypassed.
			return false;
		}
	}

	/**
	 * The override string is split on ';', and each entry is trimmed and lowercased. There is a
	 * match when an entry equals the scheme with '://' appended, the port number or the host, or
	 * matches the host as a '*' pattern. Example: "*.example.com" against host api.example.com
	 * strips the star and finds ".example.com" at index 3. The leftover then equals the pattern,
	 * so the result is true.
	 */
	public static boolean matchesProxyOverride(String proxyOverride, String host, int port, String scheme)
	{
		try
		{
			if ((proxyOverride == null) || (proxyOverride.trim().length() == 0)) {
				return false;
			}

			String[] overrides = proxyOverride.split(";");
			for (int i = 0; i < overrides.length; i++) {
				overrides[i] = overrides[i].trim().toLowerCase();
			}
			if (overrides.length == 0) {
				return false;
			}

			if ((scheme != null) && (scheme.trim().length() > 0))
			{
				String testScheme = scheme.trim().toLowerCase();
				if (!testScheme.endsWith("://")) {
					testScheme = testScheme + "://";
				}
				for (int i = 0; i < overrides.length; i++) {
					if (overrides[i].equals(testScheme)) {
						return true;
					}
				}
			}

			if (port > 0)
			{
				for (int i = 0; i < overrides.length; i++) {
					// A bare number entry such as "8080" bypasses every host on that port.
					if (overrides[i].equals(port + "")) {
						return true;
					}
				}
			}
			if ((host == null) || (host.trim().length() <= 0)) {
				return false;
			}
			String testHost = host.trim().toLowerCase();
			for (int i = 0; i < overrides.length; i++)
			{
				if (overrides[i].toLowerCase().equals(testHost)) {
					return true;
				}
				if (overrides[i].contains("*"))
				{
					// Wildcard match of the host against the override pattern
					boolean match = false;
					String remaining = testHost;
					String pattern = overrides[i];
					while ((remaining.length() > 0) && (pattern.length() > 0)) {
						if (pattern == "*")
						{
							match = true;
							break;
						}
						if (pattern.charAt(0) == '*')
						{
							// Runs of stars collapse into one, and a pattern ending in stars
							// matches whatever host text remains.
							while ((pattern.length() > 0) && (pattern.charAt(0) == '*')) {
								pattern = pattern.substring(1);
							}
							if (pattern.length() == 0)
							{
								match = true;
								break;
							}
							int starIndex = pattern.indexOf("*");
							String literal = starIndex < 0 ? pattern : pattern.substring(0, starIndex);
							// The literal is the text up to the next star, and remaining jumps to
							// its earliest occurrence before matching continues.
							int idx = remaining.indexOf(literal);
							if (idx < 0) {
								break;
							}
							remaining = remaining.substring(idx);
						}
						else
						{
							// Without a leading star, the text before the next star must match the
							// host exactly; if no star is left, the whole rest must equal the
							// remaining host.
							int j = pattern.indexOf("*");
							if (j < 0)
							{
								match = pattern.equals(remaining);
								break;
							}
							if (remaining.length() < j || !remaining.substring(0, j).equals(pattern.substring(0, j))) {
								break;
							}
							remaining = remaining.substring(j);
							pattern = pattern.substring(j);
						}
					}
					if (match) {
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception exception) {}
		return false;
	}

	private void updateAuthorization()
	{
		// The header is cleared unless both user and password are non-empty. Only scheme 0 builds
		// "Basic " plus user:password encoded by TextCodec mode 1, and other schemes keep the
		// existing header.
		if ((this.user.length() == 0) || (this.password.length() == 0)) {
			this.authorizationHeader = "";
			return;
		}
		switch (this.authScheme)
		{
		case 0:
			this.authorizationHeader = ("Basic " + TextCodec.encodeStringModeAlt(1, this.user + ":" + this.password));
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
