/*
 * Authenticates with Kerberos by loading a KerberosClient with configuration lines and settings
 * taken from Credentials, then connecting through the listed KDCs until one pair answers.
 * Credentials are either given directly or derived once from ConnectionProperties in
 * ensureCredentials, which must run before applyConfig because that method dereferences them.
 * authenticate runs ensureCredentials, applyConfig and then authenticateWithKdcs, which appends
 * the lines queued by addConfigLine, tries user and service KDC pairs with up to two attempts
 * each, and returns the client's bytes. The object also registers itself as the client's log sink
 * and forwards those messages to Logger3 when one is set.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Kerberos authentication facility.
 * <p>
 * This class builds the Kerberos configuration from the connection
 * credentials and authenticates against the configured KDCs.
 *
 */

public class KerberosAuthenticator implements KerberosLogSink
{
    /**
     * Error codes that tryKdcPair compares with WrappedDriverException.getErrorCode().
     */
    private static final int SYSTEM_ERROR_CODE = 700;
	private static final int TIMEOUT_CODE = 201;
	private static final int RESPONSE_TOO_BIG_CODE = 952;

	private Logger3 logger;
    private KerberosClient krbConfig;
    /**
     * Lines queued by addConfigLine; created on first add and applied only in
     * authenticateWithKdcs, so they are added after every line applyConfig generates.
     */
    private ArrayList<String> extraConfigLines;
    /**
     * Null until setCredentials or until ensureCredentials derives it from credentialSource;
     * applyConfig and the KDC loop dereference it without a check.
     */
    private Credentials credentials = null;
    /**
     * Set only by the ConnectionProperties constructor; with the other constructor it stays null
     * and no lazy lookup of credentials can happen.
     */
    private ConnectionProperties credentialSource;
    
    /**
     * Constructor of the class.
     * 
     */
    public KerberosAuthenticator(ConnectionProperties source)
    {
        credentialSource = source;
        logger = source.getLogger();
        krbConfig = new KerberosClient();
    }

    /**
     * Constructor of the class.
     * 
     */
    public KerberosAuthenticator(Logger3 log, Credentials creds)
    {
        // With no credentialSource here, creds must be non-null, or set through setCredentials,
        // before authenticate or authenticateAndRefresh is called.
        logger = log;
        credentials = creds;
        krbConfig = new KerberosClient();
    }
    
    /**
     * Perform Kerberos authentication.
     * 
     * @return token for accessing the database.
     *  
     */
    public byte[] authenticate() throws Exception
    {
        // Order matters: credentials must exist before applyConfig reads them, and applyConfig
        // must finish before the KDC loop adds the extra lines and connects.
        ensureCredentials();
        applyConfig();
        return authenticateWithKdcs();
    }

    /**
     * Perform Kerberos authentication with token-refresh.
     * 
     * @return refreshed token for accessing the database.
     *  
     */
    public byte[] authenticateAndRefresh() throws Exception
    {
        try
        {
            ensureCredentials();
            applyConfig();
            // Unlike authenticate, this skips the queued extra lines and the KDC loop: it adds
            // RefreshToken and returns the client's bytes without calling connect.
            krbConfig.addLine("RefreshToken");
            return krbConfig.getBytes();
        }
        catch(Exception exception)
        {
            // The failure is logged at level 3 and then rethrown unchanged.
            logKerberos(StringUtils2.describe(exception), 3);
            throw(exception);
        }
    }

    /**
     * Set Kerberos configuration credentials.
     * 
     * @param _credentials
     *            User name, password, host name, etc.
     * 
     */

    public void setCredentials(Credentials _credentials)
    {
        credentials = _credentials;
    }

    /**
     * Return Kerberos configuration credentials.
     * 
     * @return
     *   User name, password, host name, etc.
     * 
     */
    public Credentials getCredentials() throws Exception
    {
        // May create credentials from credentialSource, so the result can be non-null even when
        // setCredentials was never called.
        ensureCredentials();
        return credentials;
    }
    
    /**
     * Add Kerberos configuration property directly.
     * 
     * @param _config
     * 			Kerberos configuration property.   
     * 
     */
    public void addConfigLine(String _config)
    {
        if(extraConfigLines == null) extraConfigLines = new ArrayList<String>();
        extraConfigLines.add(_config);
    }

    /**
     * Return value of a given Kerberos configuration property.
     * 
     *   
     * @return Value of a given Kerberos property (key). 
     */
    public String getConfigValue(String _key)
    {
        // Passes the key to krbConfig.addLine and returns whatever that call returns; no separate
        // lookup is done here.
        return krbConfig.addLine(_key);
    }

    @Override
    public void log(int _code, String _msg)
    {
        if(logger != null) {
            // Logged at level 0 whatever the code is; the code appears only inside the message
            // text.
            logger.log(0, "[Kerberos Log] ", " Error code: " + _code  + "Error message: " + _msg);
        }
    }
    
    @Override
    public void logDetailed(int _code, String _msg1, String _msg2)
    {
        if(logger != null) {
            // The caller's code becomes the log level, and _msg2 is dropped.
            logger.log(_code, "[Kerberos Log] ", _msg1);
        }
    }

    @Override
    public void logRaw(int _code, String _msg2)
    {
        if(logger != null) {
            // Always logged at level 3; the code is ignored.
            logger.log(3, "[Kerberos Log] ", _msg2);
        }
    }

	private Credentials ensureCredentials() throws Exception
    {
        // Derives credentials only once; after that, or after setCredentials, the stored value is
        // kept.
        if(credentials == null && credentialSource != null)
        {
            credentials = Credentials.fromConnection(credentialSource);
        }
        return credentials;
    }

    private void applyConfig() throws Exception
    {
        // Registers this authenticator, a KerberosLogSink, as the client's listener.
        krbConfig.setListener(this);
        if(credentials.getLogLevel() >= 3)
        {
            krbConfig.addLine("LogLevel=3");
            krbConfig.addLine("LogKerberosPackets=true");
        }
        StringBuilder summary = new StringBuilder();
        summary.append("KerberosUser: ").append(credentials.getUser()).append(", ").append("Kerberos AuthType: ");
        String keytabFile = credentials.getKeytabFile();
        String cacheFile = credentials.getCacheFile();
        // Exactly one authentication source is chosen: an existing cache file first, then an
        // existing keytab file, otherwise the password. A configured path whose file is missing
        // falls through to the next option.
        if(!StringUtils2.isBlank(cacheFile) && StringUtils2.fileExists(cacheFile))
        {
            krbConfig.addLine("CredentialsCacheFile=" + cacheFile);
            summary.append("Credentials Cache File [").append(cacheFile).append("], ");
        }
        else
        if(!StringUtils2.isBlank(keytabFile) && StringUtils2.fileExists(keytabFile))
        {
            krbConfig.addLine("KerberosKeytabFile=" + keytabFile);
            summary.append("Keytab File [").append(keytabFile).append("], ");
        }
        else
        {
            krbConfig.setPadding(credentials.getPassword());
            summary.append("Password").append(", ");
        }
        String userRealm = credentials.getUserRealm();
        String serviceRealm = credentials.getServiceRealm();
        String serviceName = credentials.getServiceName();
        // The realm is appended only when the service name has no '@'. The else binds to the inner
        // if, so with name 'svc' and service realm 'B' the SPN becomes 'svc@B' and TGSRealm=B is
        // added; with a blank service realm and user realm 'A' it becomes 'svc@A'.
        if(serviceName.indexOf('@') < 0) if(!StringUtils2.isBlank(serviceRealm))
        {
            serviceName = serviceName + "@" + serviceRealm;
            krbConfig.addLine("TGSRealm=" + serviceRealm);
        }
        else
        {
            serviceName = serviceName + "@" + userRealm;
        }
        summary.append("KerberosServiceSPN: ").append(serviceName).append(", ");
        // Only the part before '@' goes to setSuffix, so 'svc@B' gives 'svc', while the full SPN
        // is used only in the summary log. A name that starts with '@' is passed unchanged.
        if(serviceName.indexOf('@') > 0) serviceName = serviceName.substring(0, serviceName.indexOf('@'));
        krbConfig.setSuffix(serviceName);
        krbConfig.setHeader(credentials.getUser());
        // This value is replaced for every pair tried, because configureUserKdc calls setCharset
        // with that pair's user KDC host.
        krbConfig.setCharset(credentials.getKdcAddress());
        // No retry-count line is added when the count is zero or negative.
        if(credentials.getMaxAuthRetries() > 0) krbConfig.addLine("MaxAuthRetryCount=" + credentials.getMaxAuthRetries());
        if(credentials.isUseTcp()) krbConfig.addLine("USETCP=True");
        else krbConfig.addLine("USETCP=False");
        if(credentials.isForwardable()) krbConfig.addLine("KDCOptions=0x40000000");
        krbConfig.addLine("KerberosEncryptionTypes=aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96");
        summary.append("Kerberos encryption types: aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96");
        if(logger != null) logger.log(2, "[Kerberos]", summary.toString());
        ArrayList<RealmConfig> realms = credentials.getIntermediateRealms();
        // With no intermediate realms nothing more is added; otherwise realm i gets three indexed
        // lines, so the first realm produces IntermediateTGSRealms[0], IntermediateTGSKDCHosts[0]
        // and IntermediateTGSKDCPorts[0].
        if(realms == null || realms.size() <= 0)
            return;
        krbConfig.addLine("IntermediateTGSCount=" + realms.size());
        for(int index = 0; index < realms.size(); index++)
        {
            RealmConfig realmConfig = realms.get(index);
            krbConfig.addLine("IntermediateTGSRealms[" + index + "]=" + realmConfig.realm);
            krbConfig.addLine("IntermediateTGSKDCHosts[" + index + "]=" + realmConfig.host);
            krbConfig.addLine("IntermediateTGSKDCPorts[" + index + "]=" + realmConfig.port);
            if(logger != null)
            {
                logger.log(3, "[Kerberos Log] ", "Config intermediate realm {0}, Host: {1}:{2}.", new String[] {
                    realmConfig.realm, realmConfig.host, StringUtils2.toPortString(realmConfig.port)
                });
            }
        }
    }

    private void logKerberos(String _msg, int _level)
    {
        if(logger != null) logger.log(_level, "[Kerberos]", _msg);
    }

    private byte[] authenticateWithKdcs() throws Exception
    {
        if(extraConfigLines != null && extraConfigLines.size() > 0)
        {
            String line;
            // The for loop's update clause calls addLine after next() has assigned line, so each
            // queued line is added once, in insertion order.
            for(Iterator<String> lines = extraConfigLines.iterator(); lines.hasNext(); krbConfig.addLine(line)) line = lines.next();

        }

        List<String> userKdcs = credentials.getUserKdcs();
        List<String> serviceKdcs = credentials.getServiceKdcs();
        if(logger != null)
        {
            logger.log(3, "[Kerberos Log] ", "User's KDC List: {0}.", new String[] {
                StringUtils2.join(";", userKdcs)
            });
            logger.log(3, "[Kerberos Log] ", "Service's KDC List: {0}.", new String[] {
                StringUtils2.join(";", serviceKdcs)
            });
        }
        Exception lastError = null;
        // user and service realms are the same: use each KDC for both
        if(StringUtils2.isSameRealm(credentials.getUserRealm(), credentials.getServiceRealm()))
        {
            // When both realms match, each user KDC serves as both user and service KDC, and the
            // loop stops at the first one that connects. An empty list leaves lastError null, so
            // the client bytes are returned without any connect attempt.
            Iterator<String> userIterator = userKdcs.iterator();
            do
            {
                if(!userIterator.hasNext())
                    break;
                String kdc = userIterator.next();
                lastError = tryKdcPair(kdc, kdc);
            } while(lastError != null);
        } else
        {
            // Otherwise every user KDC is paired with every service KDC in order. With user [U1,
            // U2] and service [S1, S2], the order is U1/S1, U1/S2, U2/S1 and so on, stopping at
            // the first pair that connects. When the inner list runs out, continue label0 jumps to
            // the outer condition, which still holds, and the next user KDC is tried.
            boolean succeeded = false;
            Iterator<String> userIterator = userKdcs.iterator();
            String userKdc;
            label0:
            do
            {
                if(!userIterator.hasNext())
                    break;
                userKdc = userIterator.next();
                Iterator<String> serviceIterator = serviceKdcs.iterator();
                String serviceKdc;
                do
                {
                    if(!serviceIterator.hasNext())
                        continue label0;
                    serviceKdc = serviceIterator.next();
                    lastError = tryKdcPair(userKdc, serviceKdc);
                } while(lastError != null);
                succeeded = true;
            } while(!succeeded);
        }
        // Only the last failing pair's exception is wrapped; earlier failures were logged by
        // tryKdcPair and then dropped.
        if(lastError != null)
            throw new DatabaseException("CoreException", "Kerberos authentication failed.", lastError);
        else
            return krbConfig.getBytes();
    }

    
    private Exception tryKdcPair(String _userKdc, String _serviceKdc) throws Exception
    {
        configureUserKdc(_userKdc);
        configureServiceKdc(_serviceKdc);
        // Each pair gets at most two connect attempts. The catch block can change the USETCP line
        // before the second attempt.
        int attempts = 2;
        Exception lastError = null;
        do
        {
            if(attempts <= 0)
                break;
            try
            {
                // Decremented before connect, so an attempt that throws still counts toward the
                // two.
                attempts--;
                krbConfig.connect();
                lastError = null;
                // A null return tells the callers that this pair connected.
                break;
            }
            catch(Exception error)
            {
                lastError = error;
                if(logger != null)
                    logger.log(3, "[Kerberos Log] ", "Received Exception: " + StringUtils2.describe(error));
                // Exceptions other than WrappedDriverException are retried unchanged until the
                // attempts run out.
                if(error instanceof WrappedDriverException)
                {
                    String description = StringUtils2.describe(error);
                    int errorCode = ((WrappedDriverException)error).getErrorCode();
                    // isUseTcp() reads the Credentials, which never change here. So with TCP
                    // configured, each driver error other than RESPONSE_TOO_BIG_CODE adds
                    // USETCP=False and retries. With UDP, a too-big message adds USETCP=True and
                    // retries.
                    if(credentials.isUseTcp())
                    {
                        if(errorCode != RESPONSE_TOO_BIG_CODE)
                        {
                            krbConfig.addLine("USETCP=False");
                            continue;
                        }
                    } else
                    if(StringUtils2.containsText(description, "KRB_ERR_REP_TOO_BIG", true) || StringUtils2.containsText(description, "KRB_ERR_RESPONSE_TOO_BIG", true))
                    {
                        krbConfig.addLine("USETCP=True");
                        continue;
                    }
                    boolean udpTimeout = !credentials.isUseTcp() && errorCode == TIMEOUT_CODE && description.startsWith("Timeout");
                    boolean tcpSystemError = credentials.isUseTcp() && errorCode == SYSTEM_ERROR_CODE && description.startsWith("System error") && description.endsWith(krbConfig.getCharset());
                }
            }
        } while(true);
        return lastError;
    }

    private void configureUserKdc(String _userKdc) throws Exception
    {
        int port = 0;
        // Parses 'host:port': 'kdc1:750' gives host kdc1 and port 750. Input that does not split
        // into exactly two parts is used whole as the host, and a resulting port of 0 or less
        // becomes 88.
        String[] parts = StringUtils2.split(_userKdc, true, ":");
        if(parts.length == 2)
        {
            _userKdc = parts[0].trim();
            port = StringUtils2.parsePort(parts[1].trim(), 88);
        }
        if(port <= 0)
            port = 88;
        // The user KDC host goes to setCharset and the port to setMaxSize.
        krbConfig.setCharset(_userKdc);
        krbConfig.setMaxSize(port);
        logKerberos("Using KDC for User Realm " + credentials.getUserRealm() + ": " + _userKdc, 2);
    }

    /**
     * Parses the same way as configureUserKdc, but writes the result as TGSKDCHost and TGSKDCPort
     * lines instead of setter calls.
     */
    private void configureServiceKdc(String _serviceKdc) throws Exception
    {
        int port = 0;
        String[] parts = StringUtils2.split(_serviceKdc, true, ":");
        if(parts.length == 2)
        {
            _serviceKdc = parts[0].trim();
            port = StringUtils2.parsePort(parts[1].trim(), 88);
        }
        if(port <= 0)
            port = 88;
        krbConfig.addLine("TGSKDCHost=" + _serviceKdc);
        krbConfig.addLine("TGSKDCPort=" + port);
        logKerberos("Using KDC for Service Realm " + credentials.getServiceRealm() + ": " + _serviceKdc, 2);
    }

    
    /**
     * A forward-only cursor over a list; next() past the end throws the IndexOutOfBoundsException
     * from ArrayList.get.
     */
    class RealmIterator
    {
        private int index;
        private ArrayList<String> items;

        public RealmIterator(ArrayList<String> _items)
        {
            index = 0;
            items = _items;
        }

        public boolean hasNext()
        {
            return index < items.size();
        }

        public String next()
        {
            String item = items.get(index);
            index++;
            return item;
        }
    }
    
    
}
