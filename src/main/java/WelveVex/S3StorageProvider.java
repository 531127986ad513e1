/*
 * Reads and writes one text object in an S3 or Google Storage bucket as a PropertyStore2, while
 * also serving as listener of the S3Transport it drives. S3Location splits the URI into bucket and
 * object path, and the transport is configured lazily on the first getProperty or setProperty from
 * the ConfigSource firewall, proxy, timeout and region settings. Values are cached in a static
 * table keyed by the full URI and shared by every instance. setProperty compares MD5 digests of
 * the stored object and the cached copy, and declines to overwrite when they differ.
 * Ec2RoleCredentials fetches role credentials from the instance metadata service.
 */
package WelveVex;

import java.util.Hashtable;

class S3StorageProvider implements HttpTransportListener, PropertyStore2 {

    /**
     * Result of splitting a cloud URI: source keeps the full URI and serves as the cache key,
     * bucket is the segment after the scheme, and path is the remainder.
     */
    static class S3Location {
        /*
         * Parses the following provider URIs:
         * S3 - s3://bucket/path/to/file
         * Google Storage - gs://bucket/path/to/file
         */

        public static final String[] S3_PREFIXES = new String[] { "s3://" };
        public static final String[] GS_PREFIXES = new String[] { "gs://" };

        private final String source;
        private final String path;

        public final String bucket;

        private S3Location(String source, String bucket, String path) {
            this.source = source;
            this.bucket = bucket;
            this.path = path;
        }

        public static S3Location parse(String uri, String[] schemes) {
            String lowerUri = StringUtil2.toLower(uri);
            int startPos = -1;
            for (int i = 0; i < schemes.length; i++) {
                startPos = lowerUri.indexOf(StringUtil2.toLower(schemes[i]));
                if (startPos != -1) {
                    startPos += schemes[i].length();
                    break;
                }
            }

            if (startPos == -1)
                return null;

            String path = uri.substring(startPos);
            int pos = path.indexOf('/');
            if (pos == -1)
                return new S3Location(uri, path, "");
            return new S3Location(uri, path.substring(0, pos), path.substring(pos + 1));
        }

        public static boolean isS3Uri(String path) {
            if (path == null)
                return false;
            return hasPrefix(path, S3_PREFIXES);
        }

        public static boolean isGsUri(String path) {
            if (path == null)
                return false;
            return hasPrefix(path, GS_PREFIXES);
        }

        private static boolean hasPrefix(String path, String[] prefixes) {
            for (int i = 0; i < prefixes.length; i++) {
                String lowerPath = StringUtil2.toLower(path);
                String lowerPrefix = StringUtil2.toLower(prefixes[i]);
                if (lowerPath.startsWith(lowerPrefix) && lowerPath.length() > lowerPrefix.length())
                    return true;
            }

            return false;
        }

        /**
         * Splits the parsed path at its last slash and joins the two parts again, so a non-empty
         * path comes back as it was ("keys/oauth.txt" stays "keys/oauth.txt"). A null or empty
         * path falls back to OAuthSettings.txt at the bucket root.
         */
        public String getKeyPath(String key) {
            String lastPath = "OAuthSettings.txt";
            String prefix = "";

            if (this.path != null && this.path.length() > 0) {
                int pos = this.path.lastIndexOf('/');
                if (pos == -1) {
                    lastPath = this.path;
                } else {
                    prefix = this.path.substring(0, pos);
                    lastPath = this.path.substring(pos + 1);
                }
            }

            if (prefix.length() > 0)
                return prefix + "/" + lastPath;

            return lastPath;
        }

        /**
         * Swaps the text after the last dot for "lock": "keys/oauth.txt" becomes
         * "keys/oauth.lock", and a path with no dot such as "creds" becomes "creds.lock".
         */
        public String getLockPath(String key) {
            String s = getKeyPath(key);
            int pos = s.lastIndexOf('.');
            if (pos != -1)
                return s.substring(0, pos) + ".lock";
            return s + ".lock";
        }

        /**
         * Returns the whole original URI, which getProperty and setProperty use as the
         * credentialCache key.
         */
        public String getSource(String key) {
            return this.source;
        }
    }

    /**
     * Static, so shared by every provider in the process: two instances built from the same URI
     * read and write the same entry.
     */
    private static final Hashtable<String, CachedCredential> credentialCache = new Hashtable<String, CachedCredential>();
    /**
     * Error code that getProperty and setProperty treat as an absent object, turning it into
     * CachedCredential.EMPTY instead of rethrowing.
     */
    private static final int notFoundCode = 600;
    private static final String ec2CredentialsError = "Unable to get Amazon EC2 credentials, Please make sure an IAM Role is configured.";

    private final S3Location location;
    protected ConfigSource config;
    protected S3Transport s3Client;
    private String logFile;
    private ErrorSink logger;
    protected static final boolean debugMode = false;
    /**
     * Set only after configure() returns, so a configure failure leaves it false and the next
     * property call tries again.
     */
    protected boolean initialized = false;

    /**
     * Pairs the UTF-8 text of a stored object with the hex MD5 of its raw bytes; shouldReplace
     * compares that MD5 to detect a differing object.
     */
    static class CachedCredential {
        public final String content;
        public final String md5;

        public static CachedCredential EMPTY = new CachedCredential(new byte[0]);

        /**
         * Empty data yields content "" and a null md5, so md5 is non-null only for content decoded
         * from bytes. A digest failure is rethrown as an unchecked RuntimeException carrying its
         * message.
         */
        private CachedCredential(byte[] data) {
            if (data.length == 0) {
                content = "";
                md5 = null;
            } else {
                try {
                    content = StringUtil2.newString(data, "utf-8");
                    md5 = StringUtil2.toHex(CryptoUtil.digest("MD5", data));
                } catch (EngineException2 ex) {
                    throw new RuntimeException(StringUtil2.getMessage(ex), ex);
                }
            }
        }

        /**
         * Null and empty input both map to the shared EMPTY instance rather than a new object.
         */
        public static CachedCredential fromBytes(byte[] data) {
            if (data == null || data.length == 0)
                return EMPTY;
            return new CachedCredential(data);
        }

        /**
         * False for EMPTY, which lets callers tell an absent object from a stored one.
         */
        public boolean hasContent() {
            return (content != null && content.length() > 0);
        }
    }

    /**
     * Obtains temporary role credentials from the instance metadata service; the getters return
     * null until fetchCredentials completes.
     */
    class Ec2RoleCredentials {
        private static final String METADATA_URL = "http://169.254.169.254/latest/meta-data/";

        private final ConfigSource config;
        private String accessKeyId;
        private String secretAccessKey;
        private String sessionToken;

        public Ec2RoleCredentials(ConfigSource config) {
            this.config = config;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getSecretAccessKey() {
            return secretAccessKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public void fetchCredentials() throws Exception {
            // The cast requires the ConfigSource to be a CDataConnection, or a ClassCastException
            // is thrown. One request and context are reused, with setUrl retargeting them before
            // each GET.
            HttpRequest2 request = Converters.createRequest((CDataConnection) config);
            RequestContext requestContext = new RequestContext(request);

            String listUrl = METADATA_URL + "iam/security-credentials";
            request.setUrl(listUrl);

            String credentialName = null;

            JsonReader obj = new JsonReader();
            obj.config("StringProcessingOptions=1");

            // First try: the security-credentials listing, whose body is taken as the role name. A
            // DatabaseException is swallowed so the fallback can run.
            try {
                ByteChunkHandler requestClient = new ByteChunkHandler();
                credentialName = requestClient.request(requestContext, "GET");
            } catch (DatabaseException ex) {
                // ignore
            }

            // Fallback: read the instance profile JSON and take the text after the last slash of
            // InstanceProfileArn as the role name; an ARN ending in "instance-profile/app-role"
            // gives "app-role".
            if (credentialName == null || credentialName.length() == 0) {
                listUrl = METADATA_URL + "iam/info";
                request.setUrl(listUrl);

                String response = "";

                try {
                    ByteChunkHandler requestClient = new ByteChunkHandler();
                    response = requestClient.request(requestContext, "GET");
                } catch (DatabaseException ex) {
                    // ignore
                }

                if (response != null && response.length() > 0) {
                    obj.setInput(response);
                    obj.parse();
                    obj.setXPath("/json/InstanceProfileArn");
                    String instanceProfileArn = obj.getText();
                    instanceProfileArn = StringUtil2.decode(instanceProfileArn, true);
                    int startPos = instanceProfileArn.lastIndexOf('/');
                    credentialName = instanceProfileArn.substring(startPos + 1);
                }
            }

            // With no role name from either source, stop before requesting credentials under an
            // empty name.
            if (credentialName == null || credentialName.length() == 0)
                throw new Exception(ec2CredentialsError);

            String credUrl = METADATA_URL + "iam/security-credentials/" + credentialName;
            request.setUrl(credUrl);

            // Unlike the two lookups, errors from this final GET propagate to the caller.
            ByteChunkHandler requestClient = new ByteChunkHandler();
            String response = requestClient.request(requestContext, "GET");

            // The same JsonReader is reused, so the option set on it above still applies to this
            // parse.
            obj.setInput(response);
            obj.parse();
            obj.setXPath("/json/AccessKeyId");
            accessKeyId = obj.getText();
            obj.setXPath("/json/SecretAccessKey");
            secretAccessKey = obj.getText();
            obj.setXPath("/json/Token");
            sessionToken = obj.getText();
        }
    }

    public static boolean isCloudPath(String fileName) {
        return S3Location.isS3Uri(fileName) || S3Location.isGsUri(fileName);
    }

    public static PropertyStore2 create(ConfigSource config, String path) throws Exception {
        if (S3Location.isGsUri(path)) {
            return new GoogleStorageProvider(config, path);
        }
        return new S3StorageProvider(config, path, S3Location.S3_PREFIXES);
    }

    /**
     * Only parses the URI; nothing is configured or connected until the first getProperty or
     * setProperty. location is null when no scheme matches.
     */
    protected S3StorageProvider(ConfigSource config, String path, String[] schemes) {
        this.config = config;
        this.location = S3Location.parse(path, schemes);
    }

    /**
     * Builds the S3Transport with this object as its listener, then copies each connection setting
     * from config only when it is non-empty, leaving the transport's own value otherwise.
     */
    private void configure() throws Exception {
        logger = config.getLogger();

        s3Client = new S3Transport(this);
        s3Client.setBucket(location.bucket);
        s3Client.setSecure(true);

        String firewallServer = config.get("FirewallServer");
        if (firewallServer != null && firewallServer.length() > 0)
            s3Client.setFirewallHost(firewallServer);
        String firewallType = config.get("FirewallType");
        // FirewallType "NONE" is treated like an absent value.
        if (firewallType != null && firewallType.length() > 0 && !firewallType.equals("NONE"))
            s3Client.setFirewallType(firewallType);
        String firewallUser = config.get("FirewallUser");
        if (firewallUser != null && firewallUser.length() > 0)
            s3Client.setFirewallUser(firewallUser);
        String firewallPassword = config.get("FirewallPassword");
        if (firewallPassword != null && firewallPassword.length() > 0)
            s3Client.setFirewallPassword(firewallPassword);
        String firewallPort = config.get("FirewallPort");
        if (firewallPort != null && firewallPort.length() > 0) {
            try {
                // A bad number is logged under AUTH and skipped so configuration continues; the
                // proxy port, auto-detect flag and timeout follow the same pattern.
                s3Client.setFirewallPort(StringUtil2.parseInt(firewallPort, 0));
            } catch (DatabaseException ex) {
                if (logger != null)
                    logger.log(0, "AUTH", ex);
            }
        }
        String autoDetect = config.get("ProxyAutoDetect");
        if (autoDetect != null && autoDetect.length() > 0) {
            try {
                s3Client.setProxyAutoDetect(StringUtil2.parseBoolean(autoDetect, false));
            } catch (DatabaseException ex) {
                if (logger != null)
                    logger.log(0, "AUTH", ex);
            }
        }
        String authScheme = config.get("ProxyAuthScheme");
        if (authScheme != null && authScheme.length() > 0)
            s3Client.setProxyAuthScheme(authScheme);
        String sslType = config.get("ProxySSLType");
        if (sslType != null && sslType.length() > 0) {
            // The config value AUTO is renamed to AUTOMATIC for the transport; other values pass
            // through unchanged.
            if (sslType.equals("AUTO"))
                s3Client.setProxySsl("AUTOMATIC");
            else
                s3Client.setProxySsl(sslType);
        }
        String proxyServer = config.get("ProxyServer");
        if (proxyServer != null && proxyServer.length() > 0)
            s3Client.setProxyServer(proxyServer);
        String proxyUser = config.get("ProxyUser");
        if (proxyUser != null && proxyUser.length() > 0)
            s3Client.setProxyUser(proxyUser);
        String proxyPassword = config.get("ProxyPassword");
        if (proxyPassword != null && proxyPassword.length() > 0)
            s3Client.setProxyPassword(proxyPassword);
        String proxyPort = config.get("ProxyPort");
        if (proxyPort != null && proxyPort.length() > 0) {
            try {
                s3Client.setProxyPort(StringUtil2.parseInt(proxyPort, 0));
            } catch (DatabaseException ex) {
                if (logger != null)
                    logger.log(0, "AUTH", ex);
            }
        }
        String timeout = config.get("Timeout");
        if (timeout != null && timeout.length() > 0) {
            try {
                // Timeout is given in seconds and passed on in milliseconds: "30" becomes 30000.
                s3Client.setTimeout(StringUtil2.parseInt(timeout, 0) * 1000);
            } catch (DatabaseException ex) {
                if (logger != null)
                    logger.log(0, "AUTH", ex);
            }
        }

        logFile = config.get("Logfile");

        // Runs after the connection settings and before the region, so an overriding subclass can
        // change provider and options while the region is still resolved afterwards.
        setDefaultOptions();

        String awsRegion = config.get("AWSRegion");
        // Without AWSRegion, the transport's current region is kept by setting it back explicitly.
        if (awsRegion == null || awsRegion.length() == 0)
            awsRegion = s3Client.getRegion();

        s3Client.setRegion(awsRegion);
    }

    /**
     * Default hook that selects Amazon S3 and enables EC2 role credentials on the transport; being
     * protected, a subclass can replace it.
     */
    protected void setDefaultOptions() throws Exception {
        s3Client.setServiceProvider("AMAZON_S3");
        s3Client.config("UseEC2RoleCreds=true");
    }

    /**
     * Decides whether setProperty may overwrite the stored object: oldCred is what the store holds
     * now, and the cache entry is what this process last saw. It refuses when the store has
     * content that the cache lacks, or content whose MD5 differs. Example: cache md5 A and store
     * md5 B gives false, an empty store gives true, and store and cache both md5 A gives true.
     */
    private boolean shouldReplace(Hashtable<String, CachedCredential> cache, String cacheKey,
            CachedCredential newCred, CachedCredential oldCred) {
        CachedCredential cacheCred = CachedCredential.EMPTY;

        // A missing key counts as EMPTY, so a process with no cached copy never overwrites a
        // non-empty object.
        if (cache.containsKey(cacheKey)) {
            cacheCred = cache.get(cacheKey);
        }

        boolean skipPut = false;

        // the stored object changed since it was cached
        if (oldCred.hasContent() && !cacheCred.hasContent()) {
            skipPut = true;
        } else if (oldCred.hasContent() && cacheCred.hasContent() && !oldCred.md5.equals(cacheCred.md5)) {
            skipPut = true;
        }

        if (skipPut)
            return false;

        return true;
    }

    @Override
    public boolean hasProperty(String name) throws Exception {
        // Reports every name as present, whatever the store holds.
        return true;
    }

    @Override
    public String getProperty(String name) throws Exception {
        // The cache lookup comes before configure(), so a hit returns without touching the
        // network.
        String cacheKey = location.getSource(name);

        CachedCredential cred = credentialCache.get(cacheKey);
        // An EMPTY entry does not count as a hit, so an absent object is fetched again on every
        // call.
        if (cred != null && cred.hasContent())
            return cred.content;

        if (!initialized) {
            configure();
            initialized = true;
        }

        try {
            s3Client.getObject(location.getKeyPath(name));
            cred = CachedCredential.fromBytes(s3Client.getObjectData());
        } catch (ConnectionClosedException ex) {
            if (ex.getErrorCode() != notFoundCode)
                throw ex;
            // Not-found leaves the result as EMPTY, so the caller gets an empty string.
            cred = CachedCredential.EMPTY;
        } finally {
            // Runs in finally, so a non-not-found error still caches whatever non-null value cred
            // held before the fetch.
            if (cred != null)
                credentialCache.put(cacheKey, cred);
        }

        // Reached only after a successful fetch or a not-found, so cred is non-null here.
        return cred.content;
    }

    /**
     * Writes value to the store unless shouldReplace finds the stored object differs from the
     * cached copy; in that case the stored version is cached instead, and value is not written.
     * Either way, the cache ends up holding what the store holds.
     */
    @Override
    public void setProperty(String name, String value) throws Exception {
        if (!initialized) {
            configure();
            initialized = true;
        }

        String cacheKey = location.getSource(name);
        String path = location.getKeyPath(name);
        CachedCredential cacheCred = null;

        // Re-reads the store rather than trusting the cache, because the comparison needs the
        // current object's MD5; not-found counts as EMPTY.
        try {
            s3Client.getObject(path);
            cacheCred = CachedCredential.fromBytes(s3Client.getObjectData());
        } catch (ConnectionClosedException ex) {
            if (ex.getErrorCode() != notFoundCode)
                throw ex;
            cacheCred = CachedCredential.EMPTY;
        }

        // newCred carries the MD5 of value so it can be cached directly once the write succeeds.
        CachedCredential newCred = CachedCredential.fromBytes(StringUtil2.getBytes(value, "utf-8"));
        boolean shouldReplace = shouldReplace(credentialCache, cacheKey, newCred, cacheCred);

        if (shouldReplace) {
            s3Client.setObjectData(StringUtil2.getBytes(value, "utf-8"));
            s3Client.createObject(path);
            // Cached only after createObject returns, so a failed upload throws and leaves the
            // cache as it was.
            credentialCache.put(cacheKey, newCred);
        } else {
            credentialCache.put(cacheKey, cacheCred);
        }
    }

    @Override
    public void setIntProperty(String name, int value) throws Exception {
        // NOOP
    }

    @Override
    public void removeProperty(String name) throws Exception {
        // NOOP
    }

    /**
     * Transport events with no use here are accepted and ignored.
     */
    @Override
    public void onUserAdded(String userName, String rootPath, String password, String userData) {
    }

    @Override
    public void onFile(String dirPath, String ext, String name, long size, String modifiedTimestamp,
            String subFile, String subData, String ext2, String ext3, boolean isFile, boolean isSymlink) {
    }

    public void onDownload(String path, String cmd, long status, String size, String timestamp, String filename,
            String dirPath, String cmd2, boolean dateflag, boolean msgflag) {
    }

    @Override
    public void onFileTransfer(int type, String path, String name, long size, String errMsg, String ext,
            String details) {
    }

    @Override
    public void onDirectoryChanged(String state, String path) {
    }

    public void onMessage(String ext) {
    }

    @Override
    public void onFileRenamed(String type, String path) {
    }

    /**
     * Session messages are logged at level 0 and command responses at level 5, both under AUTH;
     * nothing is logged before configure() has set logger.
     */
    @Override
    public void onSessionMessage(int eventType, String ext) {
        if (logger != null)
            logger.log(0, "AUTH", ext);
    }

    @Override
    public void onSessionFlags(int type, int value, boolean[] ext) {
    }

    @Override
    public void onFileDeleted(String type, String path) {
    }

    @Override
    public void onCommand(int statusCode, String responseText, String ext) {
        if (logger != null)
            logger.log(5, "AUTH", responseText);
    }

    /**
     * Records each certificate the transport checks, with its status[0] flag, in the log file
     * named by config. status is only read here, so this callback does not change acceptance.
     */
    @Override
    public void onCertificateCheck(byte[] certData, String certPath, String host, String user, boolean[] status) {
        SslFeedHandler.logCertificate(logFile, "*", certData, status[0]);
    }

    /**
     * Logs the path at level 5 under AUTH.
     */
    @Override
    public void onDirectoryRemoved(String path) {
        if (logger != null)
            logger.log(5, "AUTH", path);
    }

    @Override
    public void onSessionTimeout(int type) {
    }

    @Override
    public void onDataReceived(int type, long value, int ext, byte[] value2) {
    }

    @Override
    public void onSessionClosed(int type) {
    }

    @Override
    public void onTransferProgress(int type, long value, long ext, int value2) {
    }
}
