/*
 * Loads one party's configuration from an XML document, given either as text or as a file path,
 * and answers lookups from the values it collected. loadAggregate resets the parser and reads the
 * root element. MyInfo sets the partner id to "self", and PartnerInfo takes it from the
 * Organization child. Each direct child of the root is then stored by name in the settings table,
 * except DataDir, which is validated through setDataDir. The directory getters build per-partner
 * paths under the data directory from the URL-encoded partner id. The certificate getters combine
 * related settings into a CertificateHolder. Of the DdlWriter callbacks, only setKeyName does
 * anything: it forwards to the optional Notifier.
 */
package WelveVex;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class AggregateConfig extends Constants implements DdlWriter {
	private String dataDir;
	private String partnerId;
	private boolean ready;
	/**
	 * Element-name to text map filled by loadAggregate and read by every setting getter; it is
	 * cleared only by reset, so a second import adds to the values of the first.
	 */
	private Hashtable settings;
	private XmlParser parser;
	private Notifier listener;
	
	public AggregateConfig(Object listener, Object securityContext) 
	{
		super(securityContext);
		
		dataDir = "";
		partnerId = "";
		ready = true;
		settings = new Hashtable();
		parser = null;
		this.listener = null;
		
		// Any listener that is not a Notifier leaves this.listener null, so setKeyName silently
		// drops notifications.
		if (listener instanceof Notifier)
		{
			this.listener = (Notifier)listener;
		}
		
		// The parser must exist before reset() runs, because reset calls resetParser on it.
		this.parser = new XmlParser(this, securityContext); 
		reset();
	}
	
	/**
	  * URL encode the given string
	  */
	public static String encodeForUrl(String text) throws SqlException 
	{
		DataCoder coder = new DataCoder(null, new Object());
		coder.setInput(TextCodec.stringToPlatformBytes(text));
		coder.setFormat(3);
		coder.setMode(2);

		// now, make some adjustments
		String result = TextCodec.bytesToString(coder.getOutput());
		
		// Post-processes the encoder output. Each '*' becomes "%2a", and a trailing '.' becomes
		// "%2E". A "%20" becomes a space only when it starts before the last three characters.
		// Example: "x%20y*." gives "x y%2a%2E", while the "%20" in "a%20" is kept.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < result.length(); i++){
			char chr = result.charAt(i);
			if (chr == '*'){
				buf.append("%2a");
			}
			else if ((i < result.length()-3) && chr == '%' && result.charAt(i+1) == '2' && result.charAt(i+2) == '0'){
				buf.append(' ');
				i += 2;
			}
			else if (i == result.length()-1 && chr == '.'){
				buf.append("%2E");
			}
			else{
				buf.append(chr);
			}
		}
		
		return buf.toString();
	}
	
	
	/**
	 * Returns null when no key text is configured. An explicit store type must be an integer
	 * string, or parseInt throws NumberFormatException. A missing subject defaults to "*".
	 */
	private CertificateHolder createCertificate(String type, String keyText, String password, String org) 
	{
		// if certificate is not set and it is requested simply return null
		if (keyText == null)
			return null;
		
		int keyMaterialType = 0;
		if (type == null)
		{
			File keyFile = new File(keyText);
			// A path that is neither found nor absolute is retried relative to dataDir. For
			// example, "certs/a.pfx" with dataDir "/data" becomes "/data/certs/a.pfx".
			if (!keyFile.exists() && !keyFile.isAbsolute())
			{
				keyFile = new File(dataDir + File.separatorChar + keyText);
			}
			// Without an explicit type, the code is chosen from two facts: whether a password is
			// set and whether the key file was found. This picks one of four codes.
			if (password != null)
			{
				if (keyFile.exists())
					keyMaterialType = 2;
				else
					keyMaterialType = 3;
			}
			else
			{
				if (keyFile.exists())
					keyMaterialType = 8;
				else
					keyMaterialType = 9;
			}
		}
		else
		{
			keyMaterialType = Integer.parseInt(type);
		}
		if (org == null)
		{
			org = "*";
		}
		return new CertificateHolder(keyMaterialType, keyText,
								password, org);
	}
	
	/**
	 * Only a case-insensitive "true" counts, so null, "yes" or "1" all give false.
	 */
	private boolean parseBoolean(String str)
	{
		if (str != null && str.equalsIgnoreCase("true"))
			return true;
		return false;
	}
	
	private void loadAggregate(String aggregate, String rootNodeName, boolean sourceIsFile) throws SqlException
	{
		parser.resetParser();
		parser.setBuildDom(true);
		
		if (sourceIsFile)
		{
			parser.parseFile(aggregate);
		}
		else
		{
			parser.feedString(aggregate);
		}
		
		// A null root name means the real root is read from the document. Only MyInfo and
		// PartnerInfo are accepted; any other root throws error 607.
		if (rootNodeName == null)
		{
			parser.selectPathStrict("/[1]");
			String rootName = parser.getCurrentText();
			if (rootName.equals("MyInfo"))
			{
				rootNodeName = "MyInfo";
				partnerId = "self";
			}
			else if (rootName.equals("PartnerInfo"))
			{
				rootNodeName = "PartnerInfo";
				parser.selectPathStrict("/" + rootNodeName + "/Organization");
				partnerId = parser.getCurrentTextBuffer();
			}
			else
				throw new SqlException(607,
										"Invalid aggregate, the root element should either be " +
										"MyInfo or PartnerInfo.");
		}
		
		parser.selectPathStrict("/" + rootNodeName);
		// Each direct child is keyed by its getPrefix value.
		Vector nodeList = parser.getChildren();
		int nc =  nodeList.size();
		for (int i = 0; i < nc; ++i)
		{
			XmlElement child = (XmlElement)nodeList.elementAt(i);
			String name = child.getPrefix();
			String value = child.getText();
			// DataDir goes through setDataDir, so an inaccessible directory aborts the load with
			// error 601.
			if (name.equals("DataDir"))
				setDataDir(value);
			else
				CoreUtils.mapPut(settings, name, value);
		}
	}
	
	
	public String getPartnerId()
	{
		return partnerId;
	}
	
	public void setDataDir(String dataDir)
	{
		// A null or empty value is stored as given, without touching the file system.
		if (dataDir == null || dataDir.equals(""))
		{
			this.dataDir = dataDir;
			return;
		}
		try
		{
			File root = new File(dataDir);
			if (!root.isDirectory())
				throw new SqlException(601, "Cannot access data directory.");
			this.dataDir = dataDir;
		}
		catch (Exception e)
		{
			// Every failure, including the non-directory case above, surfaces as the same error
			// 601.
			throw new SqlException(601, "Cannot access data directory.");
		}
	}
	
	/**
	 * Returns null for an unset or "self" partner id, and also when encoding or canonicalising the
	 * path throws. Otherwise the result is the canonical form of dataDir/encodedId/Incoming.
	 */
	public String getIncomingDir() 
	{
		try
		{
			if(partnerId.equals("") || partnerId.equals("self"))
				return null;

			String incomingDir = dataDir + File.separator + encodeForUrl(partnerId) + File.separator + "Incoming";
			File dir = new File(incomingDir);
			return dir.getCanonicalPath();
		}
		catch (Exception ex) {}
		return null;
	}

	/**
	 * Same rules as getIncomingDir, ending in "Logs".
	 */
	public String getLogDir() 
	{
		try
		{
			if(partnerId.equals("") || partnerId.equals("self"))
				return null;

			String logDir = dataDir + File.separator + encodeForUrl(partnerId) + File.separator + "Logs";
			File dir = new File(logDir);
			return dir.getCanonicalPath();
		}
		catch (Exception ex) {}
		return null;
	}
	
	/**
	 * Same rules as getIncomingDir, ending in "PendingInfo".
	 */
	public String getPendingDir() 
	{
		try
		{
			if(partnerId.equals("") || partnerId.equals("self"))
				return null;

			String pendingDir = dataDir + File.separator + encodeForUrl(partnerId) + File.separator + "PendingInfo";
			File dir = new File(pendingDir);
			return dir.getCanonicalPath();
		}
		catch (Exception ex) {}
		return null;
	}

	// common config info
	
	public String getEmail() {
		return (String)CoreUtils.mapGet(settings, "Email");
	}
	
	public String getAsyncMdnUrl() {
		return (String)CoreUtils.mapGet(settings, "AsyncMDNUrl");
	}
	
	public String getSslCertPassword() {
		return (String)CoreUtils.mapGet(settings, "SSLCertPassword");
	}
	
	public String getUrl() {
		return (String)CoreUtils.mapGet(settings, "Url");
	}
	
	public String getOrganization() {
		return (String)CoreUtils.mapGet(settings, "Organization");
	}
	
	/**
	 * Reads the four EncryptionCert* settings; without EncryptionCert the result is null.
	 */
	public CertificateHolder getEncryptionCert() {
		String type = (String)CoreUtils.mapGet(settings, "EncryptionCertStoreType");
		String org = (String)CoreUtils.mapGet(settings, "EncryptionCertSubject");
		String keyValue = (String)CoreUtils.mapGet(settings, "EncryptionCert");
		if (keyValue == null)
			return null;
		String password = (String)CoreUtils.mapGet(settings, "EncryptionCertPassword");
		return createCertificate(type, keyValue, password, org);
	}
	
	/**
	 * Same pattern as getEncryptionCert, using the SigningCert* settings.
	 */
	public CertificateHolder getSigningCert() {
		String type = (String)CoreUtils.mapGet(settings, "SigningCertStoreType");
		String org = (String)CoreUtils.mapGet(settings, "SigningCertSubject");
		String keyValue = (String)CoreUtils.mapGet(settings, "SigningCert");
		if (keyValue == null)
		{
			return null;
		}
		String password = (String)CoreUtils.mapGet(settings, "SigningCertPassword");
		return createCertificate(type, keyValue, password, org);
	}
	
	/**
	 * Same pattern as getEncryptionCert, using the SSLCert* settings.
	 */
	public CertificateHolder getSslCert() {
		
		String type = (String)CoreUtils.mapGet(settings, "SSLCertStoreType");
		String org = (String)CoreUtils.mapGet(settings, "SSLCertSubject");
		String keyValue = (String)CoreUtils.mapGet(settings, "SSLCert");
		if (keyValue == null)
			return null;
		String password = (String)CoreUtils.mapGet(settings, "SSLCertPassword");
		return createCertificate(type, keyValue, password, org);
	}
	
	public boolean isOptionSign() {
		return parseBoolean((String)CoreUtils.mapGet(settings, "OptionSign"));
	}
	
	public boolean isOptionEncrypt() {
		return parseBoolean((String)CoreUtils.mapGet(settings, "OptionEncrypt"));
	}
	
	public boolean isOptionCompress() {
		return parseBoolean((String)CoreUtils.mapGet(settings, "OptionCompress"));
	}
	
	public boolean isRequireSign() {
		return parseBoolean((String)CoreUtils.mapGet(settings, "RequireSign"));
	}
	
	public boolean isRequestMdn() {
		return parseBoolean((String)CoreUtils.mapGet(settings, "RequestMDN"));
	}
	
	public boolean isRequireEncrypt() {
		return parseBoolean((String)CoreUtils.mapGet(settings, "RequireEncrypt"));
	}
	
	public boolean isRequestMdnSigned() {
		String str = (String)CoreUtils.mapGet(settings, "RequestMDNSigned");
		// A missing or empty value defaults to true here, whereas the other option flags default
		// to false.
		if ((str == null) || (str.equals("")))
			return true;
		return parseBoolean((String)CoreUtils.mapGet(settings, "RequestMDNSigned"));
	}
	
	public boolean isRequestMdnSynchronous() {
		String str = (String)CoreUtils.mapGet(settings, "RequestMDNSynchronous");
		// A missing or empty value defaults to true, as in isRequestMdnSigned.
		if ((str == null) || (str.equals("")))
			return true;
		return parseBoolean((String)CoreUtils.mapGet(settings, "RequestMDNSynchronous"));
	}
	
	/**
	 * Detects the root element automatically. Any SqlException is rethrown as error 607 with an
	 * "Invalid aggregate: " prefix. Call reset first if earlier settings must not carry over.
	 */
	public void importAggregate(String aggregate) throws SqlException
	{
		try
		{
			loadAggregate(aggregate, null, false);
		}
		catch (SqlException e)
		{
			throw new SqlException(607, "Invalid aggregate: " + SqlException.getMessageText(e));
		}
	}
	
	/**
	 * Returns the object to its constructor state and clears every stored setting, so a following
	 * import starts fresh.
	 */
	public void reset() throws SqlException
	{
		parser.resetParser();
		parser.setBuildDom(true);
		dataDir = "";
		partnerId = "";
		ready = true;
		settings.clear();
		
	}

	@Override
	public void setKeyName(int objetcType, String name) 
	{
		// This is the only DdlWriter callback with an effect; the rest are empty.
		if (listener != null)
			listener.notify(objetcType, name);
	}

	@Override
	public void createObject(String name) {}

	@Override
	public void dropObject(String name) {}

	@Override
	public void renameObject(String name) {}

	@Override
	public void alterColumn(String name, String type, String length, boolean notNull) {}

	@Override
	public void addColumn(String name, String type, String length, boolean notNull) {}

	@Override
	public void addIndex(String name, String[] columnNames) {}

	@Override
	public void setOption(String name, String value) {}

	@Override
	public void setCharset(String name) {}

	@Override
	public void setDefault(String name, String value) {}

	@Override
	public void setSchema(String name) {}

	@Override
	public void setComment(String name) {}	
	
}
