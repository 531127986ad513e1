package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Base64;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTP/1.1 client core. It holds the request settings (URL, method, headers, body, cookies,
 * authentication, proxy and certificates), sends one request per call over a socket, and keeps the
 * response status, headers and body. Events go to the ValueSink2 it was created with, through the
 * protected notify methods that subclasses override.
 */
public class HttpClientCore extends BaseControl
{
    /** Auth scheme codes, the same as BaseHandler's. */
    protected static final int AUTH_BASIC = 0;
    protected static final int AUTH_OAUTH = 6;

    /** Redirect policy codes, the same as BaseHandler's. */
    protected static final int REDIRECT_NEVER = 0;
    protected static final int REDIRECT_ALWAYS = 1;
    protected static final int REDIRECT_SAME_SCHEME = 2;

    /** An empty request body, for resetting the post data. */
    protected static final byte[] emptyData = new byte[0];

    /** True while the owner applies its defaults. */
    public boolean initializing = false;

    /** The object requests lock on; the context given to the constructor. */
    protected Object syncRoot;

    /** A stream that supplies the request body in place of the post data; null when none. */
    protected InputStream inputStream = null;

    /** A stream the response body is written to in place of being kept; null when none. */
    protected OutputStream outputStream = null;

    /** The local address the socket binds to; empty for any. */
    public String localHost = "";

    /**
     * Bytes moved so far in each direction (0 sending, 1 receiving) of the current request; add
     * gives the percent done.
     */
    protected TransferCounter[] counters = new TransferCounter[] { new TransferCounter(), new TransferCounter() };

    /**
     * A connection this one hands its header and cookie events to instead of reporting them;
     * null when this connection reports its own.
     */
    protected Object delegate = null;

    private ValueSink2 sink = null;
    private String uploadFile = "";
    private boolean normalizeUrls = false;

    private String url = "";
    private String method = "";
    private String requestUrl = "";
    private String location = "";
    private String pathPrefix = "";
    private String namespace = "";
    private String userAgent = "";
    private String username = "";
    private String password = "";
    private String contentType = "";
    private String charset = "";
    private String language = "";
    private String otherHeaders = "";
    private String requestText = "";
    private int authScheme = AUTH_BASIC;
    private int redirectPolicy = REDIRECT_NEVER;
    private boolean autoRedirect = false;
    private boolean verbose = false;
    private boolean debug = false;
    private int timeout = 60;
    private int bufferSize = 8192;
    private long contentLength = 0L;
    private long startOffset = 0L;
    private int retryCount = 0;
    private int proxySsl = 0;
    private int sslProtocols = 0;
    private byte[] payload = emptyData;

    private Vector headers = new Vector();
    /** The headers of the last response, HeaderField entries. */
    protected Vector responseHeaders = new Vector();
    private Vector cookies = new Vector();

    private ProxySettings proxy = new ProxySettings();
    private FirewallSettings firewall = new FirewallSettings();

    private String keyPassword = "";
    private String certAlias = "";
    private String certFile = "";
    private String certSubject = "";
    private String storePath = "";
    private String storeName = "";
    private String storeAlias = "";
    private String storePassword = "";
    private String privateKeyFile = "";
    private CertificateInfo certificate = new CertificateInfo();
    private CertificateInfo credential = new CertificateInfo();
    private CertificateInfo key = new CertificateInfo();
    private CertificateInfo token = new CertificateInfo();

    private int statusCode = 0;
    private String statusText = "";
    private String reasonPhrase = "";
    private String statusLine = "";
    private byte[] body = emptyData;
    private String responseBody = "";

    private Socket socket = null;

    /** The text codec of the REST bases: the request charset encodes, the response charset decodes. */
    protected final Codec codec = new Codec();
    /** The byte counts of the current request, 0 sending and 1 receiving. */
    protected final TransferCounter[] transferStats = counters;
    /** The header block and the body of the last request, kept while TransferredRequest is on. */
    protected byte[] requestHeaderData = null;
    protected ByteBuffer2 requestBody = new ByteBuffer2();
    /** Whether a stream given for a body is closed once its transfer is over. */
    protected boolean closeStreamAfterTransfer = true;
    /** What replaces the text of a value that could not be decoded. */
    protected static final byte[] BUFERROR = new byte[0];
    private boolean transferredRequest = false;
    /** Whether StartTransfer is fired for a response with an empty body too. */
    private boolean alwaysFireStartTransfer = true;
    private String localFileName = "";
    private boolean appendMode = false;
    private long transferLimit = 0L;
    private boolean discardBlock = false;
    private String methodOverride = "";
    private int requestMode = 0;
    private int responseMode = 0;
    private int lastDirection = 1;

    public HttpClientCore(Object listener, Object context)
    {
        super(context);
        if (listener instanceof ValueSink2)
        {
            sink = (ValueSink2) listener;
        }
        syncRoot = context != null ? context : this;
    }

    /** Counts the bytes of one direction against the length expected, when it is known. */
    protected static class TransferCounter
    {
        private long total = 0L;
        private long expected = -1L;
        /** The size of the body: its announced length when known, else the bytes counted so far. */
        public long byteCount = 0L;

        void start(long expectedLength)
        {
            total = 0L;
            expected = expectedLength;
            byteCount = Math.max(0L, expectedLength);
        }

        /** The bytes counted since the transfer started. */
        public long total()
        {
            return total;
        }

        /** The percent done, or -1 when the length is unknown. */
        public int percent()
        {
            return percentOf(total);
        }

        /** The percent of the expected length that a count of bytes makes, or -1 when it is unknown. */
        public int percentOf(long count)
        {
            return expected > 0 ? (int) Math.min(100L, count * 100L / expected) : -1;
        }

        /** Adds count bytes and returns the percent done, or -1 when the length is unknown. */
        public int add(long count)
        {
            total += count;
            if (expected < 0)
            {
                byteCount = total;
            }
            return expected > 0 ? (int) Math.min(100L, total * 100L / expected) : -1;
        }
    }

    // ---- settings -------------------------------------------------------------------------

    /** Puts every request setting back to its default, and drops the last response. */
    public void reset() throws ApiException
    {
        resetConfig();
    }

    /** Puts every request setting back to its default, and drops the last response. */
    protected void resetConfig()
    {
        url = "";
        method = "";
        location = "";
        userAgent = "";
        username = "";
        password = "";
        contentType = "";
        charset = "";
        language = "";
        otherHeaders = "";
        requestText = "";
        uploadFile = "";
        authScheme = AUTH_BASIC;
        contentLength = 0L;
        startOffset = 0L;
        payload = emptyData;
        inputStream = null;
        outputStream = null;
        headers = new Vector();
        cookies = new Vector();
        proxy = new ProxySettings();
        responseHeaders.clear();
        statusCode = 0;
        statusText = "";
        reasonPhrase = "";
        statusLine = "";
        body = emptyData;
        responseBody = "";
        localFileName = "";
        appendMode = false;
        transferLimit = 0L;
        methodOverride = "";
    }

    /** Connected state: false closes an open connection; each request opens its own. */
    public void setFlag(boolean connected)
    {
        if (!connected)
        {
            disconnect();
        }
    }

    /** The status code of a status line, "HTTP/1.1 207 Multi-Status" gives "207"; "" when none. */
    protected String parseStatusCode(String line) throws ApiException
    {
        String[] parts = line == null ? new String[0] : line.trim().split(" +");
        return parts.length > 1 ? parts[1] : "";
    }

    /** Whether destination URLs are normalized before they are sent (config NormalizeURLs). */
    public boolean isNormalizingUrls()
    {
        return normalizeUrls;
    }

    /** A file whose contents are sent as the request body when no post data is set. */
    public void setUploadFile(String value) throws ApiException
    {
        uploadFile = value == null ? "" : value;
    }

    /** PUTs the post data to url. */
    public void submitData(String url) throws ApiException
    {
        send(method.length() > 0 ? method : "PUT", url);
    }

    /** PUTs the contents of the upload file to url. */
    public void submitFile(String url) throws ApiException
    {
        if (uploadFile.length() == 0)
        {
            throw new ApiException(154, "No file to upload.");
        }
        send(method.length() > 0 ? method : "PUT", url);
    }

    /** Reports an error met while handling a response as an Error event. */
    protected void reportError(ApiException e)
    {
        notifyCode(e.getErrorCode(), e.getMessage());
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String value) throws ApiException
    {
        url = value == null ? "" : value;
    }

    public boolean isVerbose()
    {
        return verbose;
    }

    public void setVerbose(boolean value) throws ApiException
    {
        verbose = value;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setDebug(boolean value) throws ApiException
    {
        debug = value;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public void setUserAgent(String value) throws ApiException
    {
        userAgent = value == null ? "" : value;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String value) throws ApiException
    {
        username = value == null ? "" : value;
    }

    public String getUser()
    {
        return username;
    }

    public void setUser(String value) throws ApiException
    {
        setUsername(value);
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String value) throws ApiException
    {
        password = value == null ? "" : value;
    }

    public int getAuthScheme()
    {
        return authScheme;
    }

    public void setAuthScheme(int value) throws ApiException
    {
        if (value < 0 || value > 6)
        {
            throw new ApiException(201, "Value out of range.");
        }
        authScheme = value;
    }

    public int getRedirectPolicy()
    {
        return redirectPolicy;
    }

    public void setRedirectPolicy(int value) throws ApiException
    {
        if (value < REDIRECT_NEVER || value > REDIRECT_SAME_SCHEME)
        {
            throw new ApiException(201, "Value out of range.");
        }
        redirectPolicy = value;
    }

    public void setAutoRedirect(boolean value) throws ApiException
    {
        autoRedirect = value;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public void setNamespace(String value) throws ApiException
    {
        namespace = value == null ? "" : value;
    }

    public String getPathPrefix()
    {
        return pathPrefix;
    }

    public void setPathPrefix(String value) throws ApiException
    {
        pathPrefix = value == null ? "" : value;
    }

    /** Seconds; 0 or less waits without limit. */
    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int value) throws ApiException
    {
        timeout = value;
    }

    public int getBufferSize()
    {
        return bufferSize;
    }

    public String getDeviceName()
    {
        return localHost;
    }

    public void setLocalHostAddress(String value) throws SqlException
    {
        if (isConnected())
        {
            throw new ApiException(211, "Cannot change LocalHost while connected.");
        }
        localHost = value == null ? "" : value;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String value) throws ApiException
    {
        contentType = value == null ? "" : value;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String value) throws ApiException
    {
        charset = value == null ? "" : value;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String value) throws ApiException
    {
        language = value == null ? "" : value;
    }

    /** The length sent for a body read from inputStream; 0 sends it chunked. */
    public long getContentLength()
    {
        return contentLength;
    }

    public void setContentLength(long value) throws ApiException
    {
        contentLength = value;
    }

    /** How many more times a request is sent when the connection fails. */
    public void setRetryCount(int value) throws ApiException
    {
        retryCount = value < 0 ? 0 : value;
    }

    /**
     * How the proxy is reached: 0 automatic (a CONNECT tunnel for https, plain for http), 1 always
     * over TLS, 2 never over TLS, 3 always through a CONNECT tunnel.
     */
    public void setProxySsl(int value) throws ApiException
    {
        if (value < 0 || value > 3)
        {
            throw new ApiException(201, "Value out of range.");
        }
        proxySsl = value;
    }

    /** The byte offset asked for with a Range header; 0 asks for all. */
    public void setStartOffset(long value) throws ApiException
    {
        startOffset = value;
    }

    public String getMethod()
    {
        return method;
    }

    public void setHttpMethod(String value) throws ApiException
    {
        method = value == null ? "" : value;
    }

    /** The URL of the last request sent, after redirects. */
    public String getRequestUrl()
    {
        return requestUrl;
    }

    public void setRequestUrl(String value) throws ApiException
    {
        requestUrl = value == null ? "" : value;
    }

    /** The Location header of the last response. */
    public String getLocation()
    {
        return location;
    }

    public void setLocation(String value) throws ApiException
    {
        location = value == null ? "" : value;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public void setPayload(byte[] value) throws ApiException
    {
        payload = value == null ? emptyData : value;
    }

    public void setPostData(byte[] value) throws ApiException
    {
        setPayload(value);
    }

    /** The request body as text, sent when no post data is set. */
    public String getRequestBody()
    {
        return requestText;
    }

    public void setRequestBody(String value) throws ApiException
    {
        requestText = value == null ? "" : value;
    }

    /** Raw header lines ("Name: value\r\n") sent after the header list. */
    public String getValue()
    {
        return otherHeaders;
    }

    public void setValue(String value) throws ApiException
    {
        otherHeaders = value == null ? "" : value;
    }

    public Vector getCookies()
    {
        return cookies;
    }

    public void setCookies(Vector value) throws ApiException
    {
        cookies = value == null ? new Vector() : value;
    }

    public ProxySettings getProxy()
    {
        return proxy;
    }

    public void setProxy(ProxySettings value) throws ApiException
    {
        proxy = value == null ? new ProxySettings() : value;
    }

    public FirewallSettings getFirewall()
    {
        return firewall;
    }

    public void setFirewall(FirewallSettings value) throws ApiException
    {
        firewall = value == null ? new FirewallSettings() : value;
    }

    public FirewallSettings getFirewallSettings()
    {
        return firewall;
    }

    /** Error 211 while a connection is open: the settings apply to the next connection only. */
    public void setFirewallSettings(FirewallSettings value) throws SqlException
    {
        if (isConnected())
        {
            throw new ApiException(211, "Cannot change firewall settings while connected.");
        }
        setFirewall(value);
    }

    public String getKeyPassword()
    {
        return keyPassword;
    }

    public void setKeyPassword(String value) throws ApiException
    {
        keyPassword = value == null ? "" : value;
    }

    public void setCertAlias(String value) throws ApiException
    {
        certAlias = value == null ? "" : value;
    }

    public String getCertFile()
    {
        return certFile;
    }

    public void setCertFile(String value) throws ApiException
    {
        certFile = value == null ? "" : value;
    }

    public String getCertSubject()
    {
        return certSubject;
    }

    public void setCertSubject(String value) throws ApiException
    {
        certSubject = value == null ? "" : value;
    }

    public String getStorePath()
    {
        return storePath;
    }

    public void setStorePath(String value) throws ApiException
    {
        storePath = value == null ? "" : value;
    }

    public String getStoreName()
    {
        return storeName;
    }

    public void setStoreName(String value) throws ApiException
    {
        storeName = value == null ? "" : value;
    }

    public String getStoreAlias()
    {
        return storeAlias;
    }

    public void setStoreAlias(String value) throws ApiException
    {
        storeAlias = value == null ? "" : value;
    }

    public String getStorePassword()
    {
        return storePassword;
    }

    public void setStorePassword(String value) throws ApiException
    {
        storePassword = value == null ? "" : value;
    }

    /** True once a store path is set and the file is there. */
    public boolean isStoreLoaded()
    {
        return storePath.length() > 0 && new java.io.File(storePath).isFile();
    }

    /** The key store file: the store path when one is set, else the certificate file. */
    public String getKeyStoreFile()
    {
        return storePath.length() > 0 ? storePath : certFile;
    }

    public String getPrivateKeyFile()
    {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String value) throws ApiException
    {
        privateKeyFile = value == null ? "" : value;
    }

    public void setCertificate(CertificateInfo value) throws ApiException
    {
        certificate = value == null ? new CertificateInfo() : value;
    }

    public CertificateInfo getCredential()
    {
        return credential;
    }

    public void setCredential(CertificateInfo value) throws ApiException
    {
        credential = value == null ? new CertificateInfo() : value;
    }

    public CertificateInfo getKey()
    {
        return key;
    }

    public CertificateInfo getToken()
    {
        return token;
    }

    // ---- request headers ------------------------------------------------------------------

    /** The request header list, HeaderField entries. */
    public Vector getHeaders()
    {
        return headers;
    }

    /** Sets a request header, replacing one of the same name; an empty value removes it. */
    public void setHeader(String name, String value) throws ApiException
    {
        if (name == null || name.length() == 0)
        {
            throw new ApiException(201, "Header name is required.");
        }
        for (int i = 0; i < headers.size(); i++)
        {
            HeaderField field = (HeaderField) headers.elementAt(i);
            if (field.getName().equalsIgnoreCase(name))
            {
                if (value == null || value.length() == 0)
                {
                    headers.removeElementAt(i);
                }
                else
                {
                    field.setValue(value);
                }
                return;
            }
        }
        if (value != null && value.length() > 0)
        {
            headers.addElement(new HeaderField(name, value));
        }
    }

    /** The value of a request header, or of the last response's header of that name. */
    public String getHeader(String name) throws ApiException
    {
        for (int i = 0; i < headers.size(); i++)
        {
            HeaderField field = (HeaderField) headers.elementAt(i);
            if (field.getName().equalsIgnoreCase(name))
            {
                return field.getValue();
            }
        }
        return findField(responseHeaders, name);
    }

    /** Same as setValue: raw header lines sent after the list. */
    public void setHeaderValueText(String value) throws ApiException
    {
        setValue(value);
    }

    /** Replaces the request header list with the "Name: value" lines of text. */
    public void setHeaderText(String text) throws ApiException
    {
        headers.clear();
        setHeaderRaw(text);
    }

    /** Adds the "Name: value" lines of text to the request header list. */
    public void setHeaderRaw(String text) throws ApiException
    {
        if (text == null)
        {
            return;
        }
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++)
        {
            int colon = lines[i].indexOf(':');
            if (colon > 0)
            {
                setHeader(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
    }

    /** Sets the Referer header: the page the request comes from. */
    public void setHeaderSource(String value) throws ApiException
    {
        setHeader("Referer", value);
    }

    /** Sets the Accept header: the kinds of content asked for. */
    public void setHeaderKind(String value) throws ApiException
    {
        setHeader("Accept", value);
    }

    public void clearHeaders() throws ApiException
    {
        headers.clear();
        otherHeaders = "";
    }

    /** Drops what the last response left: status, headers, location and body. */
    public void resetHeaders() throws ApiException
    {
        responseHeaders.clear();
        statusCode = 0;
        statusText = "";
        reasonPhrase = "";
        statusLine = "";
        location = "";
    }

    // ---- bodies ---------------------------------------------------------------------------

    public void clearBody() throws ApiException
    {
        payload = emptyData;
        requestText = "";
        inputStream = null;
    }

    public void resetBody() throws ApiException
    {
        body = emptyData;
        responseBody = "";
    }

    /** The response body is written to stream instead of being kept. */
    public void writeTo(OutputStream stream) throws ApiException
    {
        onOutput(stream);
    }

    /** The request body is read from stream. */
    public void readFrom(InputStream stream) throws ApiException
    {
        onInput(stream);
    }

    public void onOutput(OutputStream stream)
    {
        outputStream = stream;
    }

    public void onInput(InputStream stream)
    {
        inputStream = stream;
    }

    // ---- response -------------------------------------------------------------------------

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int value) throws ApiException
    {
        statusCode = value;
    }

    public String getStatusText()
    {
        return statusText;
    }

    public void setStatusText(String value) throws ApiException
    {
        statusText = value == null ? "" : value;
    }

    public String getReasonPhrase()
    {
        return reasonPhrase;
    }

    public void setReasonPhrase(String value) throws ApiException
    {
        reasonPhrase = value == null ? "" : value;
    }

    /** The whole first line of the last response, for example "HTTP/1.1 200 OK". */
    public String getStatusLine()
    {
        return statusLine;
    }

    /** The response body bytes; empty when it went to an output stream. */
    public byte[] getBody()
    {
        return body;
    }

    public String getResponseBody()
    {
        return responseBody;
    }

    public void setResponseBody(String value) throws ApiException
    {
        responseBody = value == null ? "" : value;
        body = StringUtil.getBytesCharset(responseBody, charset.length() > 0 ? charset : "UTF-8");
    }

    // ---- connection -----------------------------------------------------------------------

    public boolean isConnected()
    {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void disconnect()
    {
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // closing anyway
            }
            socket = null;
            notifyCodeText(0, "Disconnected.");
        }
    }

    public void close() throws ApiException
    {
        disconnect();
    }

    /** Sends a GET to url. */
    public void get(String url) throws ApiException
    {
        send("GET", url);
    }

    /** Sends the post data (or request body) to url with POST. */
    public void post(String url) throws ApiException
    {
        send(method.length() > 0 ? method : "POST", url);
    }

    /**
     * Sends one request with the set method, or with defaultMethod when none is set: 1 is GET, 2
     * is POST.
     */
    public void execute(int defaultMethod) throws ApiException
    {
        send(method.length() > 0 ? method : (defaultMethod == 1 ? "GET" : "POST"), url);
    }

    /** Sends the request and reads the whole response, following redirects as the policy allows. */
    protected void send(String verb, String target) throws ApiException
    {
        synchronized (syncRoot)
        {
            String current = resolveUrl(target);
            String currentVerb = verb;
            for (int hops = 0; ; hops++)
            {
                for (int attempt = 0; ; attempt++)
                {
                    try
                    {
                        // A redirect that turned the request into a GET drops the body.
                        sendOnce(currentVerb, current, currentVerb.equals(verb));
                        break;
                    }
                    catch (ApiException e)
                    {
                        if (e.getCode() != 151 || attempt >= retryCount)
                        {
                            throw e;
                        }
                    }
                }
                if (statusCode < 300 || statusCode >= 400 || location.length() == 0 || statusCode == 304)
                {
                    break;
                }
                String next = URI.create(current).resolve(location).toString();
                boolean[] accept = new boolean[] { autoRedirect || redirectPolicy == REDIRECT_ALWAYS
                        || (redirectPolicy == REDIRECT_SAME_SCHEME && URI.create(next).getScheme().equalsIgnoreCase(URI.create(current).getScheme())) };
                notifyFlags(next, accept);
                if (!accept[0])
                {
                    break;
                }
                if (hops >= 20)
                {
                    throw new ApiException(152, "Too many redirects.");
                }
                if (statusCode == 303 || ((statusCode == 301 || statusCode == 302) && "POST".equals(currentVerb)))
                {
                    currentVerb = "GET";
                }
                current = next;
            }
            if (statusCode >= 300 && statusCode != 304)
            {
                throw new ApiException(statusCode, "HTTP protocol error. " + statusLine);
            }
        }
    }

    /**
     * The header block of a request (request line, headers and the empty line that ends them) as
     * it is sent: viaProxy tells whether it goes through a plain HTTP proxy, which takes the full
     * URL in the request line.
     */
    private StringBuffer requestHead(String verb, String target, URI uri, String path, String host, boolean viaProxy,
            boolean withBody, byte[] content) throws ApiException
    {
        StringBuffer request = new StringBuffer();
        request.append(verb).append(' ').append(viaProxy ? target : path).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(host).append(uri.getPort() > 0 ? ":" + uri.getPort() : "").append("\r\n");
        if (userAgent.length() > 0)
        {
            request.append("User-Agent: ").append(userAgent).append("\r\n");
        }
        String authorization = authorizationHeader();
        if (authorization.length() > 0)
        {
            request.append("Authorization: ").append(authorization).append("\r\n");
        }
        if (viaProxy && proxy.getUser().length() > 0)
        {
            request.append("Proxy-Authorization: Basic ").append(basic(proxy.getUser(), proxy.getPassword())).append("\r\n");
        }
        if (language.length() > 0)
        {
            request.append("Accept-Language: ").append(language).append("\r\n");
        }
        if (startOffset > 0)
        {
            request.append("Range: bytes=").append(startOffset).append("-\r\n");
        }
        String cookieHeader = cookieHeader();
        if (cookieHeader.length() > 0)
        {
            request.append("Cookie: ").append(cookieHeader).append("\r\n");
        }
        for (int i = 0; i < headers.size(); i++)
        {
            HeaderField field = (HeaderField) headers.elementAt(i);
            request.append(field.getName()).append(": ").append(field.getValue()).append("\r\n");
        }
        boolean hasBody = (withBody && inputStream != null) || content.length > 0;
        if (hasBody)
        {
            if (contentType.length() > 0)
            {
                request.append("Content-Type: ").append(contentType).append("\r\n");
            }
            if (withBody && inputStream != null && contentLength <= 0)
            {
                request.append("Transfer-Encoding: chunked\r\n");
            }
            else
            {
                request.append("Content-Length: ").append(withBody && inputStream != null ? contentLength : content.length).append("\r\n");
            }
        }
        else if ("POST".equals(verb) || "PUT".equals(verb))
        {
            request.append("Content-Length: 0\r\n");
        }
        request.append("Connection: close\r\n");
        if (otherHeaders.length() > 0)
        {
            request.append(otherHeaders);
            if (!otherHeaders.endsWith("\n"))
            {
                request.append("\r\n");
            }
        }
        request.append("\r\n");
        return request;
    }

    /**
     * The header block the request with the given method would have if it were sent now to the
     * URL set, with the post data as its body; for writing a request to a file instead of sending
     * it.
     */
    public String getRequestHeaderText(String verb) throws ApiException
    {
        String target = resolveUrl(url);
        URI uri = parseUrl(target);
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        String path = requestPath(uri);
        boolean viaProxy = proxy.getHost() != null && proxy.getHost().length() > 0 && !(proxySsl == 3 || (secure && proxySsl != 2));
        byte[] content = payload.length > 0 ? payload : StringUtil.getBytesCharset(requestText, charset.length() > 0 ? charset : "UTF-8");
        return requestHead(verb, target, uri, path, uri.getHost(), viaProxy, true, content).toString();
    }

    /** The same header block as bytes, as they go on the wire. */
    public byte[] getRequestHeaderBytes(String verb) throws ApiException
    {
        return StringUtil.getBytesCharset(getRequestHeaderText(verb), "ISO-8859-1");
    }

    private String resolveUrl(String target) throws ApiException
    {
        String full = target == null ? "" : target;
        if (full.indexOf("://") < 0)
        {
            full = pathPrefix + full;
        }
        if (full.indexOf("://") < 0)
        {
            throw new ApiException(150, "Invalid URL: " + target);
        }
        return full;
    }

    private static URI parseUrl(String target) throws ApiException
    {
        try
        {
            return new URI(target);
        }
        catch (Exception e)
        {
            throw new ApiException(e, 150, "Invalid URL: " + target);
        }
    }

    /** The path and query of the request line; "/" for an empty path. */
    private static String requestPath(URI uri)
    {
        String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
        return uri.getRawQuery() != null ? path + "?" + uri.getRawQuery() : path;
    }

    private void sendOnce(String verb, String target, boolean withBody) throws ApiException
    {
        URI uri = parseUrl(target);
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        String host = uri.getHost();
        int port = uri.getPort() > 0 ? uri.getPort() : (secure ? 443 : 80);
        String path = requestPath(uri);
        boolean viaProxy = proxy.getHost() != null && proxy.getHost().length() > 0;

        resetHeaders();
        resetBody();
        requestUrl = target;
        try
        {
            socket = new Socket();
            if (localHost.length() > 0)
            {
                socket.bind(new InetSocketAddress(localHost, 0));
            }
            int millis = timeout > 0 ? timeout * 1000 : 0;
            socket.setSoTimeout(millis);
            socket.connect(viaProxy ? new InetSocketAddress(proxy.getHost(), proxy.getPort())
                    : new InetSocketAddress(connectHost(host), connectPort(port)), millis);
            notifyText(0, "Connected to " + host + ".");
            if (viaProxy && proxySsl == 1)
            {
                socket = startTls(proxy.getHost(), proxy.getPort());
            }
            boolean tunnel = viaProxy && (proxySsl == 3 || (secure && proxySsl != 2));
            if (tunnel)
            {
                openTunnel(connectHost(host), connectPort(port));
            }
            viaProxy = viaProxy && !tunnel;
            if (secure && !viaProxy)
            {
                SSLSocket ssl = startTls(host, port);
                socket = ssl;
                notifyMessage("SSL negotiated with " + ssl.getSession().getProtocol() + ".");
            }

            byte[] content = payload;
            if (!withBody)
            {
                content = emptyData;
            }
            else if (content.length == 0 && uploadFile.length() > 0)
            {
                content = java.nio.file.Files.readAllBytes(new java.io.File(uploadFile).toPath());
            }
            else if (content.length == 0)
            {
                content = StringUtil.getBytesCharset(requestText, charset.length() > 0 ? charset : "UTF-8");
            }
            StringBuffer request = requestHead(verb, target, uri, path, host, viaProxy, withBody, content);
            notifyTriple(2, request.toString(), "Info");
            requestMode = withBody && inputStream != null ? (contentLength <= 0 ? 2 : 1) : (content.length > 0 ? 1 : 0);
            if (transferredRequest)
            {
                requestHeaderData = StringUtil.getBytesCharset(request.toString(), "ISO-8859-1");
                requestBody.setData(withBody && inputStream != null ? emptyData : content);
            }

            OutputStream out = socket.getOutputStream();
            out.write(StringUtil.getBytesCharset(request.toString(), "ISO-8859-1"));
            notifyStart(0);
            if (withBody && inputStream != null)
            {
                counters[0].start(contentLength);
                writeStream(out, contentLength <= 0);
            }
            else if (content.length > 0)
            {
                counters[0].start(content.length);
                out.write(content);
                notifyData(0, content.length, content);
            }
            out.flush();
            notifyEnd(0);

            readResponse(socket.getInputStream(), "HEAD".equals(verb));
        }
        catch (IOException e)
        {
            notifyCode(151, e.getMessage());
            throw new ApiException(e, 151, "HTTP request failed: " + e.getMessage());
        }
        finally
        {
            disconnect();
        }
    }

    /**
     * The default TLS socket factory, or, when a certificate store is set, one that offers the
     * client certificate from that store (PKCS#12, or JKS for a .jks file).
     */
    private SSLSocketFactory socketFactory() throws IOException
    {
        if (storePath.length() == 0)
        {
            return certificateFactory();
        }
        try
        {
            java.security.KeyStore store = java.security.KeyStore.getInstance(
                    storePath.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
            char[] secret = storePassword.toCharArray();
            java.io.FileInputStream in = new java.io.FileInputStream(storePath);
            try
            {
                store.load(in, secret);
            }
            finally
            {
                in.close();
            }
            javax.net.ssl.KeyManagerFactory keys = javax.net.ssl.KeyManagerFactory.getInstance(
                    javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, keyPassword.length() > 0 ? keyPassword.toCharArray() : secret);
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context.getSocketFactory();
        }
        catch (java.security.GeneralSecurityException e)
        {
            throw new IOException("Cannot use the certificate store " + storePath + ": " + e.getMessage(), e);
        }
    }

    /** Starts TLS over the open socket, with the protocols SSLEnabledProtocols allows. */
    private SSLSocket startTls(String host, int port) throws IOException
    {
        SSLSocket ssl = (SSLSocket) socketFactory().createSocket(socket, host, port, true);
        if (sslProtocols != 0)
        {
            Vector allowed = new Vector();
            String[] names = { "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };
            int[] bits = { 192, 768, 3072, 12288 };
            for (int i = 0; i < names.length; i++)
            {
                if ((sslProtocols & bits[i]) != 0)
                {
                    allowed.addElement(names[i]);
                }
            }
            ssl.setEnabledProtocols((String[]) allowed.toArray(new String[allowed.size()]));
        }
        ssl.startHandshake();
        java.security.cert.Certificate[] peer = ssl.getSession().getPeerCertificates();
        try
        {
            serverCert.setEncoded(peer.length > 0 ? peer[0].getEncoded() : null);
        }
        catch (java.security.cert.CertificateEncodingException e)
        {
            throw new IOException("Cannot read the server certificate: " + e.getMessage(), e);
        }
        return ssl;
    }

    /**
     * The settings of this component: UserAgent and SSLEnabledProtocols (a sum of 192 TLS 1.0,
     * 768 TLS 1.1, 3072 TLS 1.2 and 12288 TLS 1.3); others go to BaseControl.
     */
    protected String resolveProperty(PropertyRequest request) throws ApiException
    {
        if (request.matchesName("UserAgent"))
        {
            if (request.isValueless())
            {
                return userAgent;
            }
            setUserAgent(request.getValue());
            return "";
        }
        if (request.matchesName("NormalizeURLs"))
        {
            if (request.isValueless())
            {
                return String.valueOf(normalizeUrls);
            }
            normalizeUrls = request.getBooleanValue();
            return "";
        }
        if (request.matchesName("SSLEnabledProtocols"))
        {
            if (request.isValueless())
            {
                return String.valueOf(sslProtocols);
            }
            sslProtocols = request.getIntegerValue();
            return "";
        }
        return super.resolveProperty(request);
    }

    /** Asks the proxy for a tunnel to host:port with CONNECT. */
    private void openTunnel(String host, int port) throws IOException, ApiException
    {
        StringBuffer request = new StringBuffer();
        request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(host).append(':').append(port).append("\r\n");
        if (proxy.getUser().length() > 0)
        {
            request.append("Proxy-Authorization: Basic ").append(basic(proxy.getUser(), proxy.getPassword())).append("\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(StringUtil.getBytesCharset(request.toString(), "ISO-8859-1"));
        out.flush();
        InputStream in = socket.getInputStream();
        String line = readLine(in);
        if (line == null || line.split(" ").length < 2 || !line.split(" ")[1].startsWith("2"))
        {
            throw new ApiException(153, "Proxy refused the tunnel: " + line);
        }
        while ((line = readLine(in)) != null && line.length() > 0)
        {
            // the tunnel reply's headers are not kept
        }
    }

    private void writeStream(OutputStream out, boolean chunked) throws IOException
    {
        try
        {
            writeBlocks(out, chunked);
        }
        finally
        {
            if (closeStreamAfterTransfer)
            {
                inputStream.close();
            }
        }
    }

    private void writeBlocks(OutputStream out, boolean chunked) throws IOException
    {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        int n;
        while ((n = inputStream.read(buffer)) > 0)
        {
            if (chunked)
            {
                out.write(StringUtil.getBytesCharset(Integer.toHexString(n) + "\r\n", "ISO-8859-1"));
            }
            out.write(buffer, 0, n);
            if (chunked)
            {
                out.write(new byte[] { '\r', '\n' });
            }
            total += n;
            notifyData(0, n, StringUtil.copySlice(buffer, 0, n));
        }
        if (chunked)
        {
            out.write(StringUtil.getBytesCharset("0\r\n\r\n", "ISO-8859-1"));
        }
    }

    private void readResponse(InputStream in, boolean noBody) throws IOException, ApiException
    {
        String line = readLine(in);
        while (line != null && line.length() > 0 && line.startsWith("HTTP/") && line.indexOf(" 100") > 0)
        {
            // 100 Continue: skip to the final response
            while ((line = readLine(in)) != null && line.length() > 0)
            {
            }
            line = readLine(in);
        }
        if (line == null || !line.startsWith("HTTP/"))
        {
            throw new ApiException(151, "No valid HTTP response: " + line);
        }
        statusLine = line;
        String[] parts = line.split(" ", 3);
        String version = parts[0];
        try
        {
            statusCode = Integer.parseInt(parts.length > 1 ? parts[1].trim() : "0");
        }
        catch (NumberFormatException e)
        {
            throw new ApiException(151, "No valid HTTP response: " + line);
        }
        reasonPhrase = parts.length > 2 ? parts[2] : "";
        statusText = statusCode + " " + reasonPhrase;
        notifyIndexed(version, statusCode, reasonPhrase);

        while ((line = readLine(in)) != null && line.length() > 0)
        {
            int colon = line.indexOf(':');
            if (colon <= 0)
            {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            responseHeaders.addElement(new HeaderField(name, value));
            notifyPair(name, value);
            if (name.equalsIgnoreCase("Location"))
            {
                location = value;
            }
            else if (name.equalsIgnoreCase("Set-Cookie"))
            {
                Cookie cookie = Cookie.parse(value);
                if (cookie != null)
                {
                    storeCookie(cookie);
                    notifyResource(cookie.getName(), cookie.getValue(), cookie.getExpires(), cookie.getDomain(),
                            cookie.getPath(), cookie.isSecure());
                }
            }
        }

        if (noBody || statusCode == 204 || statusCode == 304)
        {
            return;
        }
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        OutputStream file = localFileName.length() > 0 && outputStream == null
                ? new java.io.FileOutputStream(localFileName, appendMode) : null;
        OutputStream target = outputStream != null ? outputStream : file != null ? file : kept;
        if (target != kept && transferLimit > 0)
        {
            target = new KeptCopy(target, kept, transferLimit);
        }
        if (alwaysFireStartTransfer || !"0".equals(findField(responseHeaders, "Content-Length")))
        {
            notifyStart(1);
        }
        String transfer = findField(responseHeaders, "Transfer-Encoding");
        String lengthText = findField(responseHeaders, "Content-Length");
        responseMode = transfer.toLowerCase().indexOf("chunked") >= 0 ? 2 : lengthText.length() > 0 ? 1 : 0;
        long total = 0;
        counters[1].start(lengthText.length() > 0 ? Long.parseLong(lengthText) : -1L);
        if (transfer.toLowerCase().indexOf("chunked") >= 0)
        {
            while (true)
            {
                String size = readLine(in);
                if (size == null)
                {
                    break;
                }
                int semi = size.indexOf(';');
                int chunk = Integer.parseInt((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
                if (chunk == 0)
                {
                    while ((line = readLine(in)) != null && line.length() > 0)
                    {
                    }
                    break;
                }
                total = copy(in, target, chunk, total);
                readLine(in);
            }
        }
        else if (lengthText.length() > 0)
        {
            total = copy(in, target, Long.parseLong(lengthText), total);
        }
        else
        {
            total = copy(in, target, -1, total);
        }
        if (file != null)
        {
            file.close();
        }
        else if (outputStream != null && closeStreamAfterTransfer)
        {
            outputStream.close();
        }
        notifyEnd(1);
        if (outputStream == null || transferLimit > 0)
        {
            body = kept.toByteArray();
            try
            {
                responseBody = new String(body, responseCharset());
            }
            catch (java.io.UnsupportedEncodingException e)
            {
                responseBody = new String(body, "UTF-8");
            }
        }
    }

    /** Copies count bytes (all until the end when count is negative) and raises transfer events. */
    private long copy(InputStream in, OutputStream target, long count, long total) throws IOException
    {
        byte[] buffer = new byte[bufferSize];
        long left = count;
        while (count < 0 || left > 0)
        {
            int n = in.read(buffer, 0, count < 0 ? buffer.length : (int) Math.min(buffer.length, left));
            if (n < 0)
            {
                break;
            }
            left -= n;
            total += n;
            notifyData(1, n, StringUtil.copySlice(buffer, 0, n));
            // a listener that takes the data from the transfer event alone has it dropped here
            if (!discardBlock)
            {
                target.write(buffer, 0, n);
            }
            discardBlock = false;
        }
        return total;
    }

    private String responseCharset()
    {
        String type = findField(responseHeaders, "Content-Type");
        int at = type.toLowerCase().indexOf("charset=");
        if (at >= 0)
        {
            String name = type.substring(at + 8).trim();
            int end = name.indexOf(';');
            if (end >= 0)
            {
                name = name.substring(0, end);
            }
            return name.replace("\"", "").trim();
        }
        return charset.length() > 0 ? charset : "UTF-8";
    }

    private static String findField(Vector fields, String name)
    {
        for (int i = 0; i < fields.size(); i++)
        {
            HeaderField field = (HeaderField) fields.elementAt(i);
            if (field.getName().equalsIgnoreCase(name))
            {
                return field.getValue();
            }
        }
        return "";
    }

    private static String readLine(InputStream in) throws IOException
    {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) >= 0)
        {
            if (c == '\n')
            {
                break;
            }
            if (c != '\r')
            {
                line.append((char) c);
            }
        }
        if (c < 0 && line.length() == 0)
        {
            return null;
        }
        return line.toString();
    }

    private String authorizationHeader()
    {
        if (authScheme == AUTH_OAUTH)
        {
            return password.length() > 0 ? "Bearer " + password : "";
        }
        if (authScheme == AUTH_BASIC && username.length() > 0)
        {
            return "Basic " + basic(username, password);
        }
        return "";
    }

    private static String basic(String user, String secret)
    {
        return Base64.getEncoder().encodeToString(StringUtil.getBytesCharset(user + ":" + secret, "UTF-8"));
    }

    private String cookieHeader()
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++)
        {
            Cookie cookie = (Cookie) cookies.elementAt(i);
            if (cookie.getName() == null || cookie.getName().length() == 0)
            {
                continue;
            }
            if (text.length() > 0)
            {
                text.append("; ");
            }
            text.append(cookie.getName()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue());
        }
        return text.toString();
    }

    private void storeCookie(Cookie cookie)
    {
        for (int i = 0; i < cookies.size(); i++)
        {
            if (cookie.getName().equals(((Cookie) cookies.elementAt(i)).getName()))
            {
                cookies.setElementAt(cookie, i);
                return;
            }
        }
        cookies.addElement(cookie);
    }

    // ---- events: subclasses override these; by default they go to the sink ----------------

    protected void notifyText(int code, String text)
    {
        if (sink != null)
        {
            sink.onColumnName(code, text);
        }
    }

    protected void notifyWithIndex(String name, int index, String value, String detail)
    {
        if (sink != null)
        {
            sink.onTableColumn(name, index, value);
        }
    }

    protected void notifyCodeText(int code, String text)
    {
        if (sink != null)
        {
            sink.onColumnLabel(code, text);
        }
    }

    protected void notifyEnd(int direction)
    {
        if (sink != null)
        {
            sink.onRowIndex(direction);
        }
        if (eventOwner != null && ownerTransferEvents)
        {
            eventOwner.sendLevel(direction);
        }
    }

    protected void notifyCode(int code, String message)
    {
        if (sink != null)
        {
            sink.onParameterName(code, message);
        }
        if (eventOwner != null)
        {
            eventOwner.sendMessage(code, message);
        }
    }

    protected void notifyPair(String name, String value)
    {
        if (sink != null)
        {
            sink.onKeyValue(name, value);
        }
    }

    protected void notifyTriple(int level, String message, String type)
    {
        if (verbose && sink != null)
        {
            sink.onIndexedText(level, message, type);
        }
        if (verbose && eventOwner != null)
        {
            eventOwner.sendEntry(level, message, type);
        }
    }

    protected void notifyFlags(String location, boolean[] accept)
    {
        if (sink != null)
        {
            sink.onFlagArray(location, accept);
        }
    }

    protected void notifyResource(String name, String value, String expires, String domain, String path, boolean secure)
    {
        if (sink != null)
        {
            sink.onColumnDescriptor(name, value, expires, domain, path, secure);
        }
    }

    protected void notifyMessage(String message)
    {
        if (sink != null)
        {
            sink.onMessage(message);
        }
        if (eventOwner != null)
        {
            eventOwner.writeHeader(message);
        }
    }

    protected void notifyStart(int direction)
    {
        if (sink != null)
        {
            sink.onCount(direction);
        }
        if (eventOwner != null && ownerTransferEvents)
        {
            eventOwner.sendSize(direction);
        }
    }

    protected void notifyIndexed(String version, int code, String description)
    {
        if (sink != null)
        {
            sink.onNamedIndex(version, code, description);
        }
    }

    /** amount is the size of this block; the sink gets the running total and the percent done. */
    protected void notifyData(int direction, long amount, byte[] data)
    {
        lastDirection = direction;
        int percent = counters[direction].add(amount);
        if (sink != null)
        {
            sink.onLongBlock(direction, counters[direction].total, percent, data);
        }
        if (eventOwner != null && ownerTransferEvents)
        {
            eventOwner.sendData(direction, amount, data.length, data);
        }
    }

    // ---- the transfer layer the REST and SOAP bases build on -------------------------------

    /** Resets the component: every setting back to its default. */
    public void reset2() throws ApiException
    {
        reset();
    }

    /** The settings of the transfer layer: TransferredRequest and CloseStreamAfterTransfer. */
    @Override
    protected String property(PropertyRequest request) throws ApiException
    {
        return handleOption(request);
    }

    protected String handleOption(PropertyRequest request) throws ApiException
    {
        if (request.matchesName("TransferredRequest"))
        {
            if (request.isValueless())
            {
                return transferredRequest ? "On" : "Off";
            }
            transferredRequest = request.getBooleanValue();
            return "";
        }
        if (request.matchesName("AlwaysFireStartTransfer"))
        {
            if (request.isValueless())
            {
                return String.valueOf(alwaysFireStartTransfer);
            }
            alwaysFireStartTransfer = request.getBooleanValue();
            return "";
        }
        if (request.matchesName("CloseStreamAfterTransfer"))
        {
            if (request.isValueless())
            {
                return String.valueOf(closeStreamAfterTransfer);
            }
            closeStreamAfterTransfer = request.getBooleanValue();
            return "";
        }
        return super.property(request);
    }

    /** Ends the request under way by closing its connection. */
    public void interrupt() throws ApiException
    {
        disconnect();
    }

    /** The stream the next response body is written to in place of being kept. */
    public void setOutputStream(OutputStream stream) throws ApiException
    {
        outputStream = stream;
    }

    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    /** The stream the next request body is read from. */
    public void setInputStream(InputStream stream) throws ApiException
    {
        inputStream = stream;
    }

    /** The file the next response body is written to when no output stream is set. */
    public void setLocalFileName(String name) throws ApiException
    {
        localFileName = name == null ? "" : name;
    }

    public String getLocalFilePath()
    {
        return localFileName;
    }

    /** Whether the response body is appended to the local file rather than replacing it. */
    public void setAppendMode(boolean value)
    {
        appendMode = value;
    }

    /** How many bytes of a body that goes to a file or stream are also kept; 0 keeps none. */
    public void setTransferLimit(long value)
    {
        transferLimit = value < 0 ? 0L : value;
    }

    public long getTransferLimit()
    {
        return transferLimit;
    }

    /** Drops the block of the transfer event under way instead of writing or keeping it. */
    public void discardReceivedData()
    {
        discardBlock = true;
    }

    public void setBufferSize(int value) throws ApiException
    {
        if (value < 1)
        {
            throw new ApiException(201, "Value out of range.");
        }
        bufferSize = value;
    }

    /** A verb sent in place of the one of the action given to doRequest; empty for none. */
    public void setMethodOverride(String verb)
    {
        methodOverride = verb == null ? "" : verb;
    }

    /**
     * Sends the request to the URL with the verb of the action: 1 GET, 2 POST, 3 HEAD, 5 PUT,
     * 6 DELETE, 7 PATCH, 8 MOVE; a method override replaces it.
     */
    public void doRequest(int action) throws ApiException
    {
        String[] verbs = { "", "GET", "POST", "HEAD", "", "PUT", "DELETE", "PATCH", "MOVE" };
        String verb = action > 0 && action < verbs.length ? verbs[action] : "";
        if (methodOverride.length() > 0)
        {
            verb = methodOverride;
        }
        if (verb.length() == 0)
        {
            throw new ApiException(202, "Invalid HTTP action.");
        }
        send(verb, getUrl());
    }

    /** The body bytes of the last response that were kept. */
    public byte[] getResponseBytes()
    {
        return body;
    }

    /** The headers of the last response, as NamedText entries. */
    public Vector getResponseHeaders()
    {
        Vector list = new Vector();
        for (int i = 0; i < responseHeaders.size(); i++)
        {
            HeaderField field = (HeaderField) responseHeaders.elementAt(i);
            list.addElement(new NamedText(field.getName(), field.getValue()));
        }
        return list;
    }

    /** The headers of the last response as "Name: value" lines. */
    public String getResponseHeaderText()
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < responseHeaders.size(); i++)
        {
            HeaderField field = (HeaderField) responseHeaders.elementAt(i);
            text.append(field.getName()).append(": ").append(field.getValue()).append("\r\n");
        }
        return text.toString();
    }

    /** The bytes moved so far in the direction of the last transfer event. */
    public long getBytesTransferred()
    {
        return counters[lastDirection].total;
    }

    /** How the last request body went: 0 none, 1 with its length, 2 chunked. */
    public int getRequestMode()
    {
        return requestMode;
    }

    /** How the last response body came: 0 until the connection closed, 1 with its length, 2 chunked. */
    public int getResponseMode()
    {
        return responseMode;
    }

    public boolean isTransferredRequestOn()
    {
        return transferredRequest;
    }

    public boolean closeStreamAfterTransfer()
    {
        return closeStreamAfterTransfer;
    }

    /** The length of a text, 0 for null. */
    protected static int textLength(String text)
    {
        return text == null ? 0 : text.length();
    }

    /** Compares two names as header names are compared: without regard to case. */
    protected static int compareKeys(String a, String b)
    {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    /** Encodes request text in the request charset and decodes response bytes in the response charset. */
    protected static class Codec
    {
        private String requestCharset = "UTF-8";
        private String responseCharset = "UTF-8";

        public void setRequestCharset(String name)
        {
            requestCharset = name == null || name.length() == 0 ? "UTF-8" : name;
        }

        public void setResponseCharset(String name)
        {
            responseCharset = name == null || name.length() == 0 ? "UTF-8" : name;
        }

        public byte[] encode(String text)
        {
            return StringUtil.getBytesCharset(text == null ? "" : text, requestCharset);
        }

        public String decode(byte[] data)
        {
            return data == null ? "" : decodePart(data, 0, data.length);
        }

        public String decodePart(byte[] data, int offset, int length)
        {
            try
            {
                return new String(data, offset, length, responseCharset);
            }
            catch (java.io.UnsupportedEncodingException e)
            {
                return new String(data, offset, length, java.nio.charset.StandardCharsets.UTF_8);
            }
        }
    }

    /** Writes to a target and keeps a copy of the first bytes, up to a limit. */
    private static class KeptCopy extends OutputStream
    {
        private final OutputStream target;
        private final ByteArrayOutputStream kept;
        private long room;

        KeptCopy(OutputStream target, ByteArrayOutputStream kept, long limit)
        {
            this.target = target;
            this.kept = kept;
            this.room = limit;
        }

        @Override
        public void write(int b) throws IOException
        {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] data, int offset, int length) throws IOException
        {
            target.write(data, offset, length);
            int copy = (int) Math.min(room, length);
            kept.write(data, offset, copy);
            room -= copy;
        }
    }

    // ---- the settings a cloud storage client (CloudProviderClient) hands to its providers ----------

    /**
     * An owner that gets the transfer (start, end, data), error, log and TLS status events as well,
     * when a subclass names one; the transfer events only while ownerTransferEvents is set, which
     * a subclass clears while it sends requests of its own (a listing, a lookup).
     */
    private RowEventHandler eventOwner = null;
    protected boolean ownerTransferEvents = true;

    protected void setEventOwner(Object owner)
    {
        eventOwner = owner instanceof RowEventHandler ? (RowEventHandler) owner : null;
    }

    /** The certificate (with its private key) offered to the server, when one is set. */
    private CertificateHolder clientCert = new CertificateHolder();
    /** A server certificate accepted even when the default trust does not accept it. */
    private CertificateHolder acceptedServerCert = new CertificateHolder();
    /** The certificate the server presented in the last TLS handshake. */
    private final CertificateHolder serverCert = new CertificateHolder();
    /** The host and port connected to in place of those of the URL; empty and 0 for none. */
    private String serverHost = "";
    private int serverPort = 0;
    /** The password, key and IV that file contents are encrypted with; empty for none. */
    private String encryptionPassword = "";
    private String encryptionKey = "";
    private String encryptionIv = "";

    public void setProxySettings(ProxySettings settings)
    {
        setProxy(settings);
    }

    /** Ends the request under way, as interrupt does. */
    @Override
    public void abort()
    {
        interrupt();
    }

    /** The file the next response body is written to, as setLocalFileName takes it. */
    public void setLocalFile(TextBuffer path)
    {
        setLocalFileName(path == null ? "" : path.getText());
    }

    /**
     * Called from a transfer event when only the events are wanted: the block received is neither
     * written nor kept.
     */
    public void suppressLocalWrite()
    {
        discardReceivedData();
    }

    /** The client certificate; it is offered in each TLS handshake that follows. */
    public void setPrimaryInfo(CertificateHolder value)
    {
        clientCert = value == null ? new CertificateHolder() : value;
    }

    /** A server certificate to accept although the default trust would refuse it. */
    public void setSecondaryInfo(CertificateHolder value)
    {
        acceptedServerCert = value == null ? new CertificateHolder() : value;
    }

    /** The client certificate set with setPrimaryInfo. */
    public CertificateHolder getPrimaryInfo()
    {
        return clientCert;
    }

    /** The server certificate accepted, set with setSecondaryInfo. */
    public CertificateHolder getSecondaryInfo()
    {
        return acceptedServerCert;
    }

    /** The certificate of the server; the same object is filled again by each handshake. */
    public CertificateHolder getResultInfo()
    {
        return serverCert;
    }

    /** The host each request connects to in place of the URL's; empty for the URL's own. */
    public void setServerHost(String host)
    {
        serverHost = host == null ? "" : host;
    }

    /** The port each request connects to in place of the URL's; 0 for the URL's own. */
    public void setServerPort(int port)
    {
        serverPort = port;
    }

    private String connectHost(String host)
    {
        return serverHost.length() > 0 ? serverHost : host;
    }

    private int connectPort(int port)
    {
        return serverPort > 0 ? serverPort : port;
    }

    /** The password file contents are encrypted with; it takes precedence over key and IV. */
    public void setPrivateKey(String value)
    {
        encryptionPassword = value == null ? "" : value;
    }

    public String getPrivateKey()
    {
        return encryptionPassword;
    }

    public void setEncryptionKey(String value)
    {
        encryptionKey = value == null ? "" : value;
    }

    public String getEncryptionKey()
    {
        return encryptionKey;
    }

    public void setEncryptionIv(String value)
    {
        encryptionIv = value == null ? "" : value;
    }

    public String getEncryptionIv()
    {
        return encryptionIv;
    }

    /** Whether file contents are encrypted: a password, a key or an IV is set. */
    protected boolean hasEncryption()
    {
        return encryptionPassword.length() > 0 || encryptionKey.length() > 0 || encryptionIv.length() > 0;
    }

    /**
     * Encrypts a file's content before it is uploaded, AES-256 in CBC mode with PKCS#5 padding.
     * With a password the result is "Salted__", an 8-byte random salt and the cipher text, the key
     * and IV being PBKDF2-HMAC-SHA256 of the password and salt (10000 rounds), as "openssl enc
     * -aes-256-cbc -pbkdf2" writes it; else the key and IV are EncryptionKey and EncryptionIv,
     * base64.
     */
    protected byte[] encryptContent(byte[] data) throws ApiException
    {
        return crypt(data, true);
    }

    /**
     * Writes the body of the last response, a downloaded file's content, to the target stream,
     * else to the local file, appended to when from is above 0. Encrypted content was fetched
     * whole: it is decrypted and its plain text written from the offset from on.
     */
    protected void saveContent(OutputStream target, String localFile, long from, boolean encrypted) throws ApiException
    {
        byte[] content = body;
        if (encrypted)
        {
            content = decryptContent(content);
            content = java.util.Arrays.copyOfRange(content, (int) Math.min(from, content.length), content.length);
        }
        try
        {
            if (target != null)
            {
                target.write(content);
            }
            else if (localFile.length() > 0)
            {
                OutputStream out = new java.io.FileOutputStream(localFile, from > 0);
                try
                {
                    out.write(content);
                }
                finally
                {
                    out.close();
                }
            }
        }
        catch (IOException ex)
        {
            throw new ApiException(ex, 600, "Cannot write the downloaded content: " + ex.getMessage());
        }
    }

    /**
     * The content of a file to upload: the input stream's when one is set (it is read once), else
     * the local file's; encrypted when encryption is set.
     */
    protected byte[] readUploadContent(String localFile) throws ApiException
    {
        byte[] content;
        try
        {
            if (inputStream != null)
            {
                content = inputStream.readAllBytes();
                inputStream = null;
            }
            else
            {
                content = java.nio.file.Files.readAllBytes(new java.io.File(localFile).toPath());
            }
        }
        catch (IOException ex)
        {
            throw new ApiException(ex, 600, "Cannot read the content to upload: " + ex.getMessage());
        }
        return hasEncryption() ? encryptContent(content) : content;
    }

    /**
     * Refuses a fresh download (from byte 0, to a local file) over an existing file unless
     * overwrite is set.
     */
    protected void checkLocalFile(String localFile, long from, boolean overwrite) throws ApiException
    {
        if (outputStream == null && localFile.length() > 0 && from == 0 && !overwrite && new java.io.File(localFile).exists())
        {
            throw new ApiException(608, "LocalFile already exists and Overwrite is False.");
        }
    }

    /** Decrypts a downloaded file's content encrypted as encryptContent does. */
    protected byte[] decryptContent(byte[] data) throws ApiException
    {
        return crypt(data, false);
    }

    private byte[] crypt(byte[] data, boolean encrypt) throws ApiException
    {
        try
        {
            byte[] key;
            byte[] iv;
            byte[] salt = null;
            int offset = 0;
            if (encryptionPassword.length() > 0)
            {
                salt = new byte[8];
                if (encrypt)
                {
                    new java.security.SecureRandom().nextBytes(salt);
                }
                else
                {
                    if (data.length < 16 || !"Salted__".equals(new String(data, 0, 8, "ISO-8859-1")))
                    {
                        throw new ApiException(2801, "Error during decryption: the data was not encrypted with a password.");
                    }
                    System.arraycopy(data, 8, salt, 0, 8);
                    offset = 16;
                }
                javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
                byte[] derived = factory.generateSecret(new javax.crypto.spec.PBEKeySpec(encryptionPassword.toCharArray(),
                        salt, 10000, 384)).getEncoded();
                key = java.util.Arrays.copyOfRange(derived, 0, 32);
                iv = java.util.Arrays.copyOfRange(derived, 32, 48);
            }
            else
            {
                key = Base64.getDecoder().decode(encryptionKey);
                iv = Base64.getDecoder().decode(encryptionIv);
            }
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
            byte[] result = cipher.doFinal(data, offset, data.length - offset);
            if (!encrypt || salt == null)
            {
                return result;
            }
            byte[] salted = new byte[16 + result.length];
            System.arraycopy("Salted__".getBytes("ISO-8859-1"), 0, salted, 0, 8);
            System.arraycopy(salt, 0, salted, 8, 8);
            System.arraycopy(result, 0, salted, 16, result.length);
            return salted;
        }
        catch (java.security.GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e)
        {
            throw new ApiException(e, 2801, "Error during " + (encrypt ? "encryption" : "decryption") + ": " + e.getMessage());
        }
    }

    /**
     * The default trust check; a certificate it refuses is offered to notifyServerAuthentication,
     * which may accept it.
     */
    private void checkTrusted(javax.net.ssl.X509TrustManager standard, java.security.cert.X509Certificate[] chain, String type)
            throws java.security.cert.CertificateException
    {
        try
        {
            standard.checkServerTrusted(chain, type);
        }
        catch (java.security.cert.CertificateException e)
        {
            boolean[] accept = new boolean[] { false };
            if (chain.length > 0)
            {
                notifyServerAuthentication(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(),
                        chain[0].getIssuerX500Principal().getName(), e.getMessage(), accept);
            }
            if (!accept[0])
            {
                throw e;
            }
        }
    }

    /**
     * A server certificate the default trust refused: setting accept[0] accepts it. Nothing is
     * accepted by default.
     */
    protected void notifyServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
    {
    }

    /**
     * A TLS socket factory that offers the client certificate when one with a private key is set,
     * and trusts the accepted server certificate, and what notifyServerAuthentication accepts,
     * besides what the default trust accepts.
     */
    private SSLSocketFactory certificateFactory() throws IOException
    {
        try
        {
            javax.net.ssl.KeyManager[] keys = null;
            if (!clientCert.isEmpty() && clientCert.hasPrivateKey())
            {
                java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
                store.load(null, null);
                store.setKeyEntry("client", clientCert.getPrivateKey(), new char[0],
                        new java.security.cert.Certificate[] { clientCert.getX509Certificate() });
                javax.net.ssl.KeyManagerFactory factory = javax.net.ssl.KeyManagerFactory.getInstance(
                        javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
                factory.init(store, new char[0]);
                keys = factory.getKeyManagers();
            }
            javax.net.ssl.TrustManager[] trust = null;
            {
                javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(
                        javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                factory.init((java.security.KeyStore) null);
                final javax.net.ssl.X509TrustManager standard = (javax.net.ssl.X509TrustManager) factory.getTrustManagers()[0];
                final byte[] accepted = acceptedServerCert.isEmpty() ? null : acceptedServerCert.getEncoded();
                trust = new javax.net.ssl.TrustManager[] { new javax.net.ssl.X509TrustManager()
                {
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String type)
                            throws java.security.cert.CertificateException
                    {
                        standard.checkClientTrusted(chain, type);
                    }

                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String type)
                            throws java.security.cert.CertificateException
                    {
                        if (chain.length == 0 || accepted == null || !java.util.Arrays.equals(chain[0].getEncoded(), accepted))
                        {
                            checkTrusted(standard, chain, type);
                        }
                    }

                    public java.security.cert.X509Certificate[] getAcceptedIssuers()
                    {
                        return standard.getAcceptedIssuers();
                    }
                } };
            }
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(keys, trust, null);
            return context.getSocketFactory();
        }
        catch (java.security.GeneralSecurityException e)
        {
            throw new IOException("Cannot use the certificates: " + e.getMessage(), e);
        }
    }
}
