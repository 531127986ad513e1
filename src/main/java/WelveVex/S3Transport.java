package WelveVex;

import java.io.ByteArrayInputStream;

/**
 * The S3 transport: the bucket and object requests of StorageProtocolBase, with the settings the
 * S3 operations and the credential store give it (service provider, region, proxy, firewall,
 * page size, session or role credentials), whose events go to the HttpTransportListener that created
 * it.
 */
class S3Transport extends CloudStorageBase
{
    private HttpTransportListener listener = null;

    private String serviceProvider = "AMAZON_S3";
    private boolean secure = true;
    private boolean usePlatformHttpClient = false;
    private boolean useEc2RoleCreds = false;
    private String sessionToken = "";
    private String projectId = "";
    private int maxObjects = -1;
    /** The bytes moved so far in each direction (0 sending, 1 receiving) of the request. */
    private long[] moved = new long[2];

    public S3Transport(Object owner)
    {
        super(owner, owner);
        if (owner instanceof HttpTransportListener)
            listener = (HttpTransportListener) owner;
    }

    /**
     * The transport's own options; the others go on to the storage options. MaxObjects below 0
     * lists every object of a page the service gives; OAuthAuthorization is a whole Authorization
     * value ("Bearer token").
     */
    @Override
    protected String config(AttributeParser p)
        throws SqlException
    {
        if (p.matchesName("UsePlatformHTTPClient"))
        {
            if (p.isValueless())
                return "" + usePlatformHttpClient;
            usePlatformHttpClient = p.getBooleanValue();
        }
        else if (p.matchesName("UseEC2RoleCreds"))
        {
            if (p.isValueless())
                return "" + useEc2RoleCreds;
            useEc2RoleCreds = p.getBooleanValue();
        }
        else if (p.matchesName("SessionToken"))
        {
            if (p.isValueless())
                return sessionToken;
            sessionToken = p.getValue();
        }
        else if (p.matchesName("MaxObjects"))
        {
            if (p.isValueless())
                return "" + maxObjects;
            maxObjects = p.getIntValue();
            return super.config(new AttributeParser("MaxKeys=" + Math.max(0, maxObjects)));
        }
        else if (p.matchesName("OAuthAuthorization"))
        {
            String value = p.getValue() == null ? "" : p.getValue().trim();
            if (p.isValueless())
                return value;
            setOauthAccessToken(value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : value);
        }
        else if (p.matchesName("GoogleProjectId"))
        {
            if (p.isValueless())
                return projectId;
            projectId = p.getValue();
        }
        else
        {
            return super.config(p);
        }
        return "";
    }

    /** The service the requests go to: AMAZON_S3 or GOOGLE_STORAGE; it names the endpoint. */
    public void setServiceProvider(String name)
    {
        serviceProvider = name == null ? "AMAZON_S3" : name.toUpperCase();
    }

    public void setStorageType(String name)
    {
        setServiceProvider(name);
    }

    /** Whether the service's endpoint is reached over https. */
    public void setSecure(boolean value)
    {
        secure = value;
    }

    public String getRegion()
    {
        return config("Region");
    }

    /** The region, as an id (us-east-1) or a name (NORTHERNVIRGINIA). */
    public void setRegion(String value)
    {
        config("Region=" + AwsSignatureV4.toAwsRegion(value));
    }

    /** The timeout of a request in milliseconds, as the credential store gives it. */
    @Override
    public void setTimeout(int millis)
    {
        super.setTimeout(millis / 1000);
    }

    public void setFirewallHost(String host)
    {
        getFirewall().setHost(host);
    }

    /** NONE, TUNNEL, SOCKS4, SOCKS5 or SOCKS4A. */
    public void setFirewallType(String type)
    {
        String[] names = { "NONE", "TUNNEL", "SOCKS4", "SOCKS5" };
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equalsIgnoreCase(type))
            {
                getFirewall().setType(i);
                return;
            }
        }
        if (!"SOCKS4A".equalsIgnoreCase(type))
            throw new SqlException(201, "The Enum string value '" + type + "' is invalid.");
        getFirewall().setType(10);
    }

    public void setFirewallUser(String user)
    {
        getFirewall().setUser(user);
    }

    public void setFirewallPassword(String password)
    {
        getFirewall().setPassword(password);
    }

    public void setFirewallPort(int port)
    {
        getFirewall().setPort(port);
    }

    public void setProxyAutoDetect(boolean value)
    {
        getProxy().setAutoDetect(value);
    }

    /** BASIC, DIGEST, PROPRIETARY, NONE, NTLM or NEGOTIATE. */
    public void setProxyAuthScheme(String scheme)
    {
        getProxy().setAuthScheme(indexOfName(new String[] { "BASIC", "DIGEST", "PROPRIETARY", "NONE", "NTLM", "NEGOTIATE" }, scheme));
    }

    /** AUTOMATIC, ALWAYS, NEVER or TUNNEL. */
    public void setProxySsl(String mode)
    {
        setProxySsl(indexOfName(new String[] { "AUTOMATIC", "ALWAYS", "NEVER", "TUNNEL" }, mode));
    }

    public void setProxyServer(String host)
    {
        getProxy().setHost(host);
    }

    public void setProxyUser(String user)
    {
        getProxy().setUser(user);
    }

    public void setProxyPassword(String password)
    {
        getProxy().setPassword(password);
    }

    public void setProxyPort(int port)
    {
        getProxy().setPort(port);
    }

    private static int indexOfName(String[] names, String name)
    {
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equalsIgnoreCase(name))
                return i;
        }
        throw new SqlException(201, "The Enum string value '" + name + "' is invalid.");
    }

    /**
     * Lists the next page of the objects under the prefix; getContinuationToken then names the
     * page after it, and is empty after the last one.
     */
    public void fetchPage()
    {
        setUsePrefix(true);
        listObjects();
    }

    public String getContinuationToken()
    {
        return getNextMarker();
    }

    /**
     * Reads an object into memory (getObjectData). Failures come as ConnectionClosedException;
     * a missing object (status 404) carries the code 600.
     */
    public void getObject(String key)
    {
        try
        {
            downloadObject(key);
        }
        catch (SqlException ex)
        {
            throw new ConnectionClosedException(getStatusCode() == 404 ? new SqlException(ex, 600, ex.getMessage()) : ex);
        }
    }

    public byte[] getObjectData()
    {
        return getBody();
    }

    /** The content the next createObject uploads. */
    public void setObjectData(byte[] data)
    {
        setInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
    }

    /**
     * Before each request: the endpoint of the service when none is set, role credentials when
     * they are asked for and no key is set, and the session token and project headers.
     */
    @Override
    protected void beginRequest()
    {
        super.beginRequest();
        if (endpoint.getHost() == null)
        {
            String host = "GOOGLE_STORAGE".equals(serviceProvider) ? "storage.googleapis.com"
                : "s3." + AwsSignatureV4.buildEndpoint(getRegion());
            setEndpoint((secure ? "https://" : "http://") + host);
        }
        if (useEc2RoleCreds && config("AccessKey").length() == 0)
            loadRoleCredentials();
        if (sessionToken.length() > 0)
            setHeader("x-amz-security-token", sessionToken);
        if (projectId.length() > 0)
            setHeader("x-goog-project-id", projectId);
    }

    /**
     * Reads the access key, secret key and token of the instance's role from its metadata service,
     * with the role reader of the credential store that owns this transport.
     */
    private void loadRoleCredentials()
    {
        if (!(listener instanceof S3StorageProvider))
            return;
        S3StorageProvider owner = (S3StorageProvider) listener;
        S3StorageProvider.Ec2RoleCredentials role = owner.new Ec2RoleCredentials(owner.config);
        try
        {
            role.fetchCredentials();
        }
        catch (Exception ex)
        {
            throw new ApiException(ex, 604, ex.getMessage());
        }
        setUserName(role.getAccessKeyId());
        setSecretKey(role.getSecretAccessKey());
        sessionToken = role.getSessionToken();
    }

    /** Each listed bucket goes to the listener with its creation date and owner. */
    @Override
    protected void onBucket(ResultMeta bucket, String ownerId, String ownerName)
    {
        if (listener != null)
            listener.onUserAdded(bucket.getName(), bucket.getLabel(), ownerId, ownerName);
    }

    @Override
    public void onEntry(int index, String key, String lastModified, long size, String eTag, String ownerId,
        String ownerName)
    {
        if (listener != null)
            listener.onFileInfo(getBucket(), key, lastModified, size, eTag, ownerId, ownerName, "", "", true, false);
    }

    @Override
    public void deleteObject(String key)
    {
        super.deleteObject(key);
        if (listener != null)
            listener.onFileDeleted(key, getBucket());
    }

    // ---- the events of the requests go to the listener too ----

    @Override
    protected void notifyStart(int direction)
    {
        super.notifyStart(direction);
        moved[direction] = 0L;
        if (listener != null)
            listener.onSessionTimeout(direction);
    }

    @Override
    protected void notifyEnd(int direction)
    {
        super.notifyEnd(direction);
        if (listener != null)
            listener.onSessionClosed(direction);
    }

    @Override
    protected void notifyData(int direction, long amount, byte[] data)
    {
        super.notifyData(direction, amount, data);
        moved[direction] += amount;
        if (listener != null)
            listener.onDataReceived(direction, moved[direction], data.length, data);
    }

    @Override
    protected void notifyCode(int code, String message)
    {
        super.notifyCode(code, message);
        if (listener != null)
            listener.onSessionMessage(code, message);
    }

    @Override
    protected void notifyTriple(int level, String message, String type)
    {
        super.notifyTriple(level, message, type);
        if (listener != null)
            listener.onCommand(level, message, type);
    }
}
