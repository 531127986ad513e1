package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stands in for the core of the SAML sign-in (SharePoint Online, Dynamics CRM, AD FS or a custom
 * identity provider), a sign-in service that is not rebuilt here: it keeps the settings of the
 * sign-in (issuer, version, identity provider, certificates and keys, proxy, relay state,
 * destination, login URL, realm) and makes no network call. No token is ever received, so the
 * values a token would carry (subject, audience, session, attributes, namespaces, endpoints) stay
 * empty, as do the defaults an identity provider's metadata would give (audience, scope, flags,
 * name). Saved values: saveSettings and setDefaultValue keep the current settings under their
 * names, loadSettings puts the saved ones back, and getDefaultValue, getDefaultIssuer,
 * getDefaultRealm and getDefaultDestination read them.
 */
class SamlCore extends Constants
{
	/** Set by the facade while it applies its defaults. */
	public boolean initializing = false;

	private SettingsListener listener;
	private String issuer = "";
	private int samlVersion = 1;
	private int idpType = 0;
	private String relayState = "";
	private String destination = "";
	private String spIssuer = "";
	private String loginUrl = "";
	private String adfsRealm = "";
	private CertificateInfo certificate = new CertificateInfo();
	private CertificateInfo clientCertificate = new CertificateInfo();
	private CertificateInfo decryptionKey = new CertificateInfo();
	private CertificateInfo encryptionKey = new CertificateInfo();
	private CertificateInfo sslCertificate = new CertificateInfo();
	private ProxySettings proxy = new ProxySettings();
	private Vector attributes = new Vector();
	private Vector namespaces = new Vector();
	private Vector endpoints = new Vector();
	private Hashtable saved = new Hashtable();

	public SamlCore(SettingsListener listener, Object owner)
	{
		super(owner);
		this.listener = listener;
	}

	public void setEnabled(boolean value)
	{
		setActive(value);
	}

	public String getIssuer()
	{
		return issuer;
	}

	public void setIssuer(String value)
	{
		issuer = value == null ? "" : value;
	}

	/** 0 for SAML 1.1, 1 for SAML 2.0. */
	public int getSamlVersion()
	{
		return samlVersion;
	}

	public void setSamlVersion(int value)
	{
		if (value != 0 && value != 1)
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		samlVersion = value;
	}

	/** 0 SharePoint Online, 1 Dynamics CRM, 2 AD FS, 3 custom. */
	public int getIdpType()
	{
		return idpType;
	}

	public void setIdpType(int value)
	{
		if (value < 0 || value > 3)
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		idpType = value;
	}

	public String getRelayState()
	{
		return relayState;
	}

	public void setRelayState(String value)
	{
		relayState = value == null ? "" : value;
	}

	/** The relay state as it goes in the message: URL-encoded. */
	public String getRelayText()
	{
		return java.net.URLEncoder.encode(relayState, java.nio.charset.StandardCharsets.UTF_8);
	}

	public void setDestination(String value)
	{
		destination = value == null ? "" : value;
	}

	public String getSpIssuer()
	{
		return spIssuer;
	}

	public void setSpIssuer(String value)
	{
		spIssuer = value == null ? "" : value;
	}

	public String getLoginUrl()
	{
		return loginUrl;
	}

	public void setLoginUrl(String value)
	{
		loginUrl = value == null ? "" : value;
	}

	public String getAdfsRealm()
	{
		return adfsRealm;
	}

	public void setAdfsRealm(String value)
	{
		adfsRealm = value == null ? "" : value;
	}

	public CertificateInfo getCertificate()
	{
		return certificate;
	}

	public void setCertificate(CertificateInfo value)
	{
		certificate = value;
	}

	public CertificateInfo getClientCertificate()
	{
		return clientCertificate;
	}

	public CertificateInfo getDecryptionKey()
	{
		return decryptionKey;
	}

	public void setDecryptionKey(CertificateInfo value)
	{
		decryptionKey = value;
	}

	public CertificateInfo getEncryptionKey()
	{
		return encryptionKey;
	}

	public void setEncryptionKey(CertificateInfo value)
	{
		encryptionKey = value;
	}

	public CertificateInfo getSslCertificate()
	{
		return sslCertificate;
	}

	public void setSslCertificate(CertificateInfo value)
	{
		sslCertificate = value;
	}

	public ProxySettings getProxy()
	{
		return proxy;
	}

	public void setProxy(ProxySettings value)
	{
		proxy = value;
	}

	/** The path of the signing certificate's store. */
	public String getSigningCertPath()
	{
		return certificate == null ? "" : certificate.getStorePath();
	}

	/** The domain of the proxy user. */
	public String getProxyDomain()
	{
		return proxy == null ? "" : proxy.getDomain();
	}

	// The values of a received token or of the identity provider's metadata: none is received.

	public String getSubjectName()
	{
		return "";
	}

	public String getNameIdFormat()
	{
		return "";
	}

	public String getAudience()
	{
		return "";
	}

	public String getRecipient()
	{
		return "";
	}

	public String getSessionIndex()
	{
		return "";
	}

	public String getAuthnContext()
	{
		return "";
	}

	public String getDefaultAudience()
	{
		return "";
	}

	public String getDefaultScope()
	{
		return "";
	}

	public String getDefaultFlags()
	{
		return "";
	}

	public String getDefaultName()
	{
		return "";
	}

	/** The signature element of the token received; none is received. */
	public String getSignatureNode()
	{
		return null;
	}

	/** The attributes of the token received (AttributeEntry). */
	public Vector getAttributes()
	{
		return attributes;
	}

	/** The namespaces of the token received (QualifiedAttribute). */
	public Vector getNamespaces()
	{
		return namespaces;
	}

	/** The endpoints of the identity provider (XmlElement). */
	public Vector getEndpoints()
	{
		return endpoints;
	}

	// Saved values.

	public String getDefaultIssuer()
	{
		return savedValue("Issuer");
	}

	public void setDefaultIssuer(String value)
	{
		saved.put("Issuer", value == null ? "" : value);
	}

	public String getDefaultRealm()
	{
		return savedValue("ADFSRealm");
	}

	public String getDefaultDestination()
	{
		return savedValue("Destination");
	}

	/**
	 * The value saved under the name of a setting.
	 */
	public String getDefaultValue(String key)
	{
		return savedValue(settingName(key));
	}

	/**
	 * Saves the current value of the named setting.
	 */
	public void setDefaultValue(String key)
	{
		saved.put(settingName(key), currentValue(settingName(key)));
	}

	/**
	 * Saves the current value of every setting.
	 */
	public void saveSettings()
	{
		String[] names = settingNames();
		for (int i = 0; i < names.length; i++)
			setDefaultValue(names[i]);
	}

	/**
	 * Puts the saved values back into the settings.
	 */
	public void loadSettings()
	{
		String[] names = settingNames();
		for (int i = 0; i < names.length; i++)
		{
			String value = (String) saved.get(names[i]);
			if (value != null)
				setCurrentValue(names[i], value);
		}
	}

	/**
	 * Ends the sign-in session: the values received and the saved ones are dropped.
	 */
	public void close()
	{
		attributes.clear();
		namespaces.clear();
		endpoints.clear();
		saved.clear();
		if (listener != null)
			listener.onMessage("The SAML session is closed.");
	}

	private String savedValue(String key)
	{
		String value = (String) saved.get(key);
		return value == null ? "" : value;
	}

	private static String[] settingNames()
	{
		return new String[] { "Issuer", "SAMLVersion", "IdPType", "RelayState", "Destination", "SPIssuer", "LoginURL", "ADFSRealm" };
	}

	/** The name of a setting as settingNames gives it, whatever its case. */
	private static String settingName(String key)
	{
		if (key == null)
			throw new ApiException("The setting name can't be null.");
		String[] names = settingNames();
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(key))
				return names[i];
		throw new ApiException(202, "Unknown setting: \"" + key + "\".");
	}

	private String currentValue(String key)
	{
		if (key.equals("Issuer"))
			return issuer;
		if (key.equals("SAMLVersion"))
			return "" + samlVersion;
		if (key.equals("IdPType"))
			return "" + idpType;
		if (key.equals("RelayState"))
			return relayState;
		if (key.equals("Destination"))
			return destination;
		if (key.equals("SPIssuer"))
			return spIssuer;
		if (key.equals("LoginURL"))
			return loginUrl;
		return adfsRealm;
	}

	private void setCurrentValue(String key, String value)
	{
		if (key.equals("Issuer"))
			setIssuer(value);
		else if (key.equals("SAMLVersion"))
			setSamlVersion(Integer.parseInt(value));
		else if (key.equals("IdPType"))
			setIdpType(Integer.parseInt(value));
		else if (key.equals("RelayState"))
			setRelayState(value);
		else if (key.equals("Destination"))
			setDestination(value);
		else if (key.equals("SPIssuer"))
			setSpIssuer(value);
		else if (key.equals("LoginURL"))
			setLoginUrl(value);
		else if (key.equals("ADFSRealm"))
			setAdfsRealm(value);
	}
}
