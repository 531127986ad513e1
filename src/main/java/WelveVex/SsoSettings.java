/*
 * Resolves single sign-on settings from connection properties. Each lookup tries a list of keys in
 * priority order. For each key, the SSOProperties entry (parsed by loadSsoProperties into a
 * case-insensitive table) wins over a connection property of the same name, and a fixed property
 * is the last fallback. The get methods parse SSOProperties on every call, while the resolve
 * methods take a table already parsed. Parse failures surface as DatabaseException.
 */
package WelveVex;

public class SsoSettings
{
	private SsoSettings()
	{
	}

	public static SsoProvider getSsoProvider(ConnectionProperties props) throws DatabaseException
	{
		CaseInsensitiveHashtable settings = loadSsoProperties(props);
		String name = null;

		// The first key with a non-empty value wins. "SSOProvider" is skipped unless the usesso
		// property is true, and an unset usesso counts as false.
		String[] keys = new String[]{ "IdpName", "IdProvider", "SSOProvider", "IdPType" };

		for ( int i = 0; i < keys.length; i++ )
		{
			if (keys[i].equals("SSOProvider") && ! StringUtils2.toBoolean(props.getValue("usesso"), false) )
				continue;

			if ( ! StringUtils2.isEmpty(settings.getIgnoreCase(keys[i])) )
				{ name = settings.getIgnoreCase(keys[i]); break; }
			if ( ! StringUtils2.isEmpty(props.getValue(keys[i])) )
				{ name = props.getValue(keys[i]); break; }
		}

		// In case the value is blank fall back to the authscheme option
		if ( StringUtils2.isEmpty(name) )
			name = props.getValue("authscheme");

		SsoProvider provider = SsoProvider.NONE;

		// The name is compared, ignoring case, against five known names; an empty or unknown name
		// leaves NONE.
		if ( ! StringUtils2.isEmpty(name) )
		{
			if ( StringUtils2.equalsIgnoreCase(name, "OKTA") )
				provider = SsoProvider.OKTA;
			else if ( StringUtils2.equalsIgnoreCase(name, "ADFS") )
				provider = SsoProvider.ADFS;
			else if ( StringUtils2.equalsIgnoreCase(name, "AzureAD") )
				provider = SsoProvider.AZURE_AD;
			else if ( StringUtils2.equalsIgnoreCase(name, "OneLogin") )
				provider = SsoProvider.ONE_LOGIN;
			else if ( StringUtils2.equalsIgnoreCase(name, "PingFederate") )
				provider = SsoProvider.PING_FEDERATE;
		}

		return provider;
	}

	/**
	 * Reverses the mapping in getSsoProvider; NONE gives an empty string.
	 */
	public static String getProviderName(SsoProvider provider)
	{
		String name = "";

		if ( provider == SsoProvider.OKTA )
			name = "OKTA";
		else if ( provider == SsoProvider.ADFS )
			name = "ADFS";
		else if ( provider == SsoProvider.AZURE_AD )
			name = "AzureAD";
		else if ( provider == SsoProvider.ONE_LOGIN )
			name = "OneLogin";
		else if ( provider == SsoProvider.PING_FEDERATE )
			name = "PingFederate";

		return name;
	}

	/**
	 * Raw entries from SSOProperties are copied into the factory in parse order, without the
	 * whitespace stripping and first-wins rule of loadSsoProperties. Any parse failure is rethrown
	 * as a DatabaseException.
	 */
	public static void copySsoProperties(ConnectionProperties props, Column3 factory) throws DatabaseException
	{
		if (! StringUtils2.isEmpty(props.getValue("SSOProperties")))
		{
			try
			{
				ConnectionStringParser parser = new ConnectionStringParser(props.getValue("SSOProperties"));
				UrlPair entry;

				// Keys come from entry.first here, where loadSsoProperties uses entry.second, and
				// each value is passed to setRaw as parsed.
				while ((entry = parser.nextEntry()) != null)
					factory.setRaw(entry.first, entry.third);
			}
			catch (Exception e)
				{ throw new DatabaseException("", StringUtils2.getMessage(e), e); }
		}
	}

	public static String getUserName(ConnectionProperties props) throws DatabaseException
	{
		CaseInsensitiveHashtable settings = loadSsoProperties(props);
		return resolveUserName(props, settings);
	}

	public static String resolveUserName(ConnectionProperties props, CaseInsensitiveHashtable settings)
	{
		// Three user keys are tried in order, then the user property when all of them are empty.
		String[] keys = new String[]{ "IdpSystemUserName", "SSOUser", "IdpUser" };

		for ( int i = 0; i < keys.length; i++ )
		{
			if ( ! StringUtils2.isEmpty(settings.getIgnoreCase(keys[i])) )
				return settings.getIgnoreCase(keys[i]);
			if ( ! StringUtils2.isEmpty(props.getValue(keys[i])) )
				return props.getValue(keys[i]);
		}

		return props.getValue("user");
	}

	public static String getPassword(ConnectionProperties props) throws DatabaseException
	{
		CaseInsensitiveHashtable settings = loadSsoProperties(props);
		return resolvePassword(props, settings);
	}

	public static String resolvePassword(ConnectionProperties props, CaseInsensitiveHashtable settings)
	{
		// Uses the same order rule as resolveUserName, falling back to the password property.
		String[] keys = new String[]{ "IdpSystemPassword", "SSOPassword", "IdPPassword" };

		for ( int i = 0; i < keys.length; i++ )
		{
			if ( ! StringUtils2.isEmpty(settings.getIgnoreCase(keys[i])) )
				return settings.getIgnoreCase(keys[i]);
			if ( ! StringUtils2.isEmpty(props.getValue(keys[i])) )
				return props.getValue(keys[i]);
		}

		return props.getValue("password");
	}

	public static String getLoginUrl(ConnectionProperties props, SsoProvider provider) throws DatabaseException
	{
		CaseInsensitiveHashtable settings = loadSsoProperties(props);
		return resolveLoginUrl(props, settings, provider);
	}

	public static String resolveLoginUrl(ConnectionProperties props, CaseInsensitiveHashtable settings, SsoProvider provider)
	{
		String[] keys;

		// One provider constant adds two embed-link keys ahead of IdpUrl. Every other provider
		// checks IdpUrl alone before the SSOLoginUrl fallback.
		if ( provider == SsoProvider.OKTA )
			keys = new String[]{ "OktaAppEmbedLink", "AppEmbedLink", "IdpUrl" };
		else
			keys = new String[]{ "IdpUrl" };

		for ( int i = 0; i < keys.length; i++ )
		{
			if ( ! StringUtils2.isEmpty(settings.getIgnoreCase(keys[i])) )
				return settings.getIgnoreCase(keys[i]);
			if ( ! StringUtils2.isEmpty(props.getValue(keys[i])) )
				return props.getValue(keys[i]);
		}

		return props.getValue("SSOLoginUrl");
	}

	public static String convertValue(String value) throws DatabaseException
	{
		SamlResponseExtractor extr = new SamlResponseExtractor();
		return extr.extractSamlResponse(value);
	}

	public static String resolvePassCode(ConnectionProperties props, CaseInsensitiveHashtable settings)
	{
		// The table entry comes first, then the property, then empty text.
		return StringUtils2.defaultIfEmpty(settings.getIgnoreCase("MFAPassCode"), StringUtils2.defaultIfEmpty(props.getValue("MFAPassCode"), ""));
	}

	public static boolean shouldRememberDevice(ConnectionProperties props, CaseInsensitiveHashtable settings) throws DatabaseException
	{
		// The table entry wins, then the property; with neither set, the result is true.
		return StringUtils2.toBoolean(settings.getIgnoreCase("MFARememberDevice"), StringUtils2.toBoolean(props.getValue("MFARememberDevice"), true));
	}

	static CaseInsensitiveHashtable loadSsoProperties(ConnectionProperties props) throws DatabaseException
	{
		try
		{
			String propsString = props.getValue("SSOProperties");
			
			CaseInsensitiveHashtable settings = new CaseInsensitiveHashtable();

			if (!StringUtils2.isEmpty(propsString))
			{
				ConnectionStringParser parser = new ConnectionStringParser(propsString);
				UrlPair entry;
	
				while ((entry = parser.nextEntry()) != null)
				{
					// Only the first occurrence of a key in the SSOProperties is kept
					if ( entry.second != null && ! settings.containsKey(entry.second) )
					{
						// A missing value becomes empty text, and then every \s+ match is removed,
						// e.g. "a b" is stored as "ab".
						String value = (entry.third == null ? "" : entry.third);
						value = StringUtils2.replaceAll(value, "\\s+", "");
						settings.putIgnoreCase(entry.second, value);
					}
				}
			}
			
			return (settings);
		}
		catch (Exception e)
			{ throw new DatabaseException("", StringUtils2.getMessage(e), e); }
	}
}
