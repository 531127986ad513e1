package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the S3-compatible storage providers: bucket and object requests sent with the HTTP
 * client core (HttpClientCore), answered in XML. Requests are signed with AWS signature version 4 when an access key is set, or carry a
 * bearer token when an OAuth access token is set. Subclasses create the request, object and bucket
 * entries, hold the lists they are kept in, and receive the page and entry events.
 *
 * Listed objects are kept in the primary list (one entry from createFileAttributes each: file name
 * = key, size, label = ETag, user data = last modified time, originator = owner id, destination =
 * bucket), listed buckets in the secondary list (one createResultMeta entry each: name = bucket
 * name, label = creation date) and the common prefixes of a delimited listing, as text, in the
 * tertiary list. When the owner is a file publisher, each bucket, object and prefix is also
 * published to it, and so are the transfer, header, log and error events of the requests.
 */
abstract class StorageProtocolBase<B extends RequestBase, O extends FileAttributes, P extends ResultMeta>
    extends HttpClientCore
{
    /** The code of the storage service the subclass speaks to, as its constructor gives it. */
    protected final int serviceType;
    private AbstractFilePublisher publisher = null;

    /** Scheme, host and port of the service; its path is the base path of every request. */
    protected URI endpoint = URI.create("/");
    protected B request;

    private TextBuffer bucket = new TextBuffer();
    private TextBuffer prefix = new TextBuffer();
    private TextBuffer delimiter = new TextBuffer();
    private TextBuffer marker = new TextBuffer();
    private TextBuffer nextMarker = new TextBuffer();
    private boolean usePrefix;
    private int maxKeys;
    private TextBuffer region = new TextBuffer();
    private TextBuffer accessKey = new TextBuffer();
    private TextBuffer secretKey = new TextBuffer();
    private TextBuffer oauthAccessToken = new TextBuffer();
    private boolean eventsEnabled;
    private TextBuffer localFile = new TextBuffer();
    private long startByte;
    private boolean overwrite;
    private boolean discardBody;
    private int serverPort;

    private TreeMap query = new TreeMap();

    public StorageProtocolBase(Object owner, Object context, int serviceType)
    {
        super(owner, context);
        this.serviceType = serviceType;
        if (owner instanceof AbstractFilePublisher)
            this.publisher = (AbstractFilePublisher) owner;
        resetOptions();
    }

    private void resetOptions()
    {
        bucket.clear();
        prefix.clear();
        delimiter.clear();
        marker.clear();
        nextMarker.clear();
        usePrefix = false;
        maxKeys = 0;
        region.setText("us-east-1");
        eventsEnabled = true;
        localFile.clear();
        startByte = 0L;
        overwrite = false;
        discardBody = false;
        query.clear();
    }

    protected abstract B createStatement();

    protected abstract O createFileAttributes();

    protected abstract P createResultMeta();

    /** The listed objects. */
    protected abstract Vector getPrimaryVector();

    /** The listed buckets. */
    protected abstract Vector getSecondaryVector();

    /** The common prefixes of the last delimited listing. */
    protected abstract Vector getTertiaryVector();

    /**
     * Called after each page of an object listing with the page number and the number of objects
     * on it; setting cancel[0] ends the listing after this page.
     */
    public abstract void onProgress(int page, int count, boolean[] cancel);

    /** Called for each listed object, with its index in the page. */
    public abstract void onEntry(int index, String key, String lastModified, long size, String eTag, String ownerId,
        String ownerName);

    /**
     * Transfer events (level, size and data) pass to the owner only while this is true; it is false
     * during the requests made for a listing or an existence check.
     */
    public boolean isEnabled()
    {
        return eventsEnabled;
    }

    /** The prefix the listed names are relative to, when the prefix is used for listing. */
    public String getBasePath()
    {
        return usePrefix ? prefix.getText() : "";
    }

    public int getServiceType()
    {
        return serviceType;
    }

    /**
     * Clears the lists and sets every option back to its default.
     */
    public void clear()
        throws SqlException
    {
        getPrimaryVector().clear();
        getSecondaryVector().clear();
        getTertiaryVector().clear();
        resetOptions();
    }

    @Override
    protected String handleProperty(AttributeParser p)
    {
        return config(p);
    }

    /**
     * The options every storage service knows; a valueless option returns its value and an option
     * with a value sets it. Other names go on to the settings of the HTTP client.
     */
    protected String config(AttributeParser p)
        throws SqlException
    {
        if (p.matchesName("Endpoint"))
        {
            if (p.isValueless())
                return endpoint.toString();
            setEndpoint(p.getValue());
        }
        else if (p.matchesName("Region"))
        {
            if (p.isValueless())
                return region.getText();
            region.setText(p.getValue());
        }
        else if (p.matchesName("AccessKey"))
        {
            if (p.isValueless())
                return accessKey.getText();
            accessKey.setText(p.getValue());
        }
        else if (p.matchesName("SecretKey"))
        {
            // The secret is never given back.
            if (p.isValueless())
                return "";
            secretKey.setText(p.getValue());
        }
        else if (p.matchesName("MaxKeys"))
        {
            if (p.isValueless())
                return "" + maxKeys;
            maxKeys = p.getIntValue();
        }
        else if (p.matchesName("Delimiter"))
        {
            if (p.isValueless())
                return delimiter.getText();
            delimiter.setText(p.getValue());
        }
        else
        {
            return super.handleProperty(p);
        }
        return "";
    }

    public void setEndpoint(String url)
    {
        if (url == null || url.length() == 0)
            endpoint = URI.create("/");
        else
            endpoint = URI.create(url.indexOf("://") < 0 ? "https://" + url : url);
    }

    public void setOauthAccessToken(String token)
    {
        oauthAccessToken.setText(token == null ? "" : token);
    }

    /** The access key the requests are signed with. */
    public void setUserName(String key)
    {
        accessKey.setText(key == null ? "" : key);
    }

    public void setSecretKey(String secret)
    {
        secretKey.setText(secret == null ? "" : secret);
    }

    public String getBucket()
    {
        return bucket.getText();
    }

    public void setBucket(String name)
    {
        bucket.setText(name == null ? "" : name);
    }

    public void setRemotePath(String name)
    {
        setBucket(name);
    }

    public void setDelimiter(String value)
    {
        delimiter.setText(value == null ? "" : value);
    }

    public void setPrefix(String value)
    {
        prefix.setText(value == null ? "" : value);
    }

    public void setMarker(String value)
    {
        marker.setText(value == null ? "" : value);
    }

    /** Whether listings are limited to the keys that start with the prefix. */
    public void setUsePrefix(boolean value)
    {
        usePrefix = value;
    }

    public void setPrefixEnabled(boolean value)
    {
        setUsePrefix(value);
    }

    public void setListByPrefix(boolean value)
    {
        setUsePrefix(value);
    }

    /** The marker of the next page of the last object listing, empty after the last page. */
    public String getNextMarker()
    {
        return nextMarker.getText();
    }

    public Vector getObjects()
    {
        return getPrimaryVector();
    }

    public Vector getFiles()
    {
        return getObjects();
    }

    public Vector getEntries()
    {
        return getObjects();
    }

    public Vector getBuckets()
    {
        return getSecondaryVector();
    }

    public Vector getPrefixes()
    {
        return getTertiaryVector();
    }

    /** The length of a text, 0 for null. */
    protected int lengthOf(String value)
    {
        return value == null ? 0 : value.length();
    }

    protected int valueLength(String value)
    {
        return lengthOf(value);
    }

    /** The value of a header of the last response, or an empty text. */
    public String getResponseHeader(String name)
    {
        for (int i = 0; i < responseHeaders.size(); i++)
        {
            HeaderField field = (HeaderField) responseHeaders.elementAt(i);
            if (field.getName().equalsIgnoreCase(name))
                return field.getValue();
        }
        return "";
    }

    public void listBuckets()
    {
        beginRequest();
        TextBuffer url = new TextBuffer();
        url.setText(basePath() + "/");
        Document doc = parseXml(sendRequest(url.getValue(), 1, ""));
        getSecondaryVector().clear();
        NodeList list = doc.getElementsByTagName("Bucket");
        String ownerId = childText(doc.getDocumentElement(), "Owner", "ID");
        String ownerName = childText(doc.getDocumentElement(), "Owner", "DisplayName");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element b = (Element) list.item(i);
            P entry = createResultMeta();
            entry.setName(childText(b, "Name", null));
            entry.setLabel(childText(b, "CreationDate", null));
            getSecondaryVector().add(entry);
            onBucket(entry, ownerId, ownerName);
            if (publisher != null)
                publisher.publishFile(entry.getName(), entry.getLabel(), ownerId, ownerName);
        }
    }

    /** Called for each listed bucket with the owner of the listing; a subclass may report it. */
    protected void onBucket(P bucket, String ownerId, String ownerName)
    {
    }

    /**
     * Lists one page of the objects of the bucket, from the marker on; the next marker is kept for
     * the following page. With a delimiter the common prefixes are listed too.
     */
    public void listObjects()
    {
        requireBucket();
        boolean wasEnabled = eventsEnabled;
        eventsEnabled = false;
        try
        {
            beginRequest();
            TextBuffer url = new TextBuffer();
            buildUrl(basePath(), "", url);
            if (delimiter.length() > 0)
                query.put("delimiter", delimiter.getText());
            if (marker.length() > 0)
                query.put("marker", marker.getText());
            if (usePrefix && prefix.length() > 0)
                query.put("prefix", prefix.getText());
            if (maxKeys > 0)
                query.put("max-keys", "" + maxKeys);
            Document doc = parseXml(sendRequest(url.getValue(), 1, ""));
            Element root = doc.getDocumentElement();

            getPrimaryVector().clear();
            getTertiaryVector().clear();
            NodeList contents = root.getElementsByTagName("Contents");
            String lastKey = "";
            for (int i = 0; i < contents.getLength(); i++)
            {
                Element c = (Element) contents.item(i);
                O entry = createFileAttributes();
                lastKey = childText(c, "Key", null);
                entry.setFileName(lastKey);
                entry.setFileSize(parseLong(childText(c, "Size", null)));
                entry.setFileLabel(stripQuotes(childText(c, "ETag", null)));
                entry.setUserData(childText(c, "LastModified", null));
                entry.setOriginator(childText(c, "Owner", "ID"));
                entry.setFileDestination(bucket.getText());
                getPrimaryVector().add(entry);
                onEntry(i, entry.getFileName(), entry.getUserData(), entry.getFileSize(), entry.getFileLabel(),
                    entry.getOriginator(), childText(c, "Owner", "DisplayName"));
                if (publisher != null)
                    publisher.publishFileWithTime(entry.getFileName(), entry.getUserData(), entry.getFileSize(),
                        entry.getFileLabel(), entry.getOriginator(), childText(c, "Owner", "DisplayName"), "", "",
                        true, false);
            }
            NodeList prefixes = root.getElementsByTagName("CommonPrefixes");
            for (int i = 0; i < prefixes.getLength(); i++)
            {
                String name = childText((Element) prefixes.item(i), "Prefix", null);
                getTertiaryVector().add(name);
                if (publisher != null)
                    publisher.publishFolder(name);
            }

            // A truncated answer without NextMarker (no delimiter) continues after its last key.
            nextMarker.clear();
            if ("true".equalsIgnoreCase(childText(root, "IsTruncated", null)))
            {
                String next = childText(root, "NextMarker", null);
                nextMarker.setText(next.length() > 0 ? next : lastKey);
            }
            boolean[] cancel = new boolean[] { false };
            onProgress(1, contents.getLength(), cancel);
            if (cancel[0])
                nextMarker.clear();
            marker.setText(nextMarker.getText());
        }
        finally
        {
            eventsEnabled = wasEnabled;
        }
    }

    /**
     * Reads the size, time and ETag of an object with a HEAD request; a missing object fails with
     * an ApiException.
     */
    public O getObjectInfo(String key)
    {
        requireBucket();
        boolean wasEnabled = eventsEnabled;
        eventsEnabled = false;
        try
        {
            beginRequest();
            TextBuffer url = new TextBuffer();
            buildUrl(basePath(), key, url);
            sendRequest(url.getValue(), 3, "");
            O entry = createFileAttributes();
            entry.setFileName(key);
            entry.setFileSize(parseLong(getResponseHeader("Content-Length")));
            entry.setFileLabel(stripQuotes(getResponseHeader("ETag")));
            entry.setUserData(getResponseHeader("Last-Modified"));
            entry.setFileDestination(bucket.getText());
            return entry;
        }
        finally
        {
            eventsEnabled = wasEnabled;
        }
    }

    public void createBucket()
    {
        requireBucket();
        beginRequest();
        TextBuffer url = new TextBuffer();
        buildUrl(basePath(), "", url);
        sendRequest(url.getValue(), 5, "");
    }

    public void createContainer()
    {
        createBucket();
    }

    public void deleteBucket()
    {
        requireBucket();
        beginRequest();
        TextBuffer url = new TextBuffer();
        buildUrl(basePath(), "", url);
        sendRequest(url.getValue(), 6, "");
    }

    public void deleteContainer()
    {
        deleteBucket();
    }

    /**
     * Creates an object. Its content is read from the input stream when one is set, else from the
     * local file when one is set; a key ending in "/" stands for a folder and is always created
     * empty.
     */
    public void createObject(String key)
    {
        requireBucket();
        beginRequest();
        TextBuffer url = new TextBuffer();
        buildUrl(basePath(), key, url);
        byte[] content = new byte[0];
        if (!key.endsWith("/"))
        {
            try
            {
                if (inputStream != null)
                {
                    content = inputStream.readAllBytes();
                    inputStream = null;
                }
                else if (localFile.length() > 0)
                {
                    content = java.nio.file.Files.readAllBytes(new java.io.File(localFile.getText()).toPath());
                }
            }
            catch (java.io.IOException ex)
            {
                throw new ApiException(ex, 600, "Cannot read the content to upload: " + ex.getMessage());
            }
        }
        if (hasEncryption() && !key.endsWith("/"))
            content = encryptContent(content);
        sendBytes(url.getValue(), 5, content);
    }

    public void putObject(String key)
    {
        createObject(key);
    }

    public void deleteObject(String key)
    {
        requireBucket();
        beginRequest();
        TextBuffer url = new TextBuffer();
        buildUrl(basePath(), key, url);
        sendRequest(url.getValue(), 6, "");
    }

    public void removeObject(String key)
    {
        deleteObject(key);
    }

    /**
     * Downloads an object: its content goes to the output stream when one is set, else to the
     * local file when one is set, else it is kept as the response body. A start byte above 0 asks
     * for the rest of the object from there.
     */
    public void downloadObject(String key)
    {
        requireBucket();
        beginRequest();
        TextBuffer url = new TextBuffer();
        buildUrl(basePath(), key, url);
        if (outputStream == null && localFile.length() > 0 && startByte == 0
            && !overwrite && new java.io.File(localFile.getText()).exists())
            throw new ApiException(608, "LocalFile already exists and Overwrite is False.");
        // An encrypted object is fetched whole and decrypted; a start byte then skips that much of
        // the plain text.
        boolean decrypt = hasEncryption();
        OutputStream target = outputStream;
        if (decrypt)
            outputStream = null;
        setStartOffset(decrypt ? 0L : startByte);
        discardBody = false;
        try
        {
            sendRequest(url.getValue(), 1, "");
        }
        finally
        {
            setStartOffset(0L);
            outputStream = target;
        }
        if (discardBody)
        {
            // Only the transfer events were wanted: the content is dropped.
            discardBody = false;
            resetBody();
        }
        else if ((decrypt && target != null) || (outputStream == null && localFile.length() > 0))
        {
            try
            {
                byte[] content = getBody();
                if (decrypt)
                {
                    content = decryptContent(content);
                    content = java.util.Arrays.copyOfRange(content, (int) Math.min(startByte, content.length), content.length);
                }
                OutputStream out = target != null ? target : new java.io.FileOutputStream(localFile.getText(), startByte > 0);
                try
                {
                    out.write(content);
                }
                finally
                {
                    if (target == null)
                        out.close();
                }
            }
            catch (java.io.IOException ex)
            {
                throw new ApiException(ex, 600, "Cannot write the local file " + localFile.getText() + ": " + ex.getMessage());
            }
        }
    }

    /**
     * Copies an object to newKey in the same bucket (a PUT with x-amz-copy-source) and deletes the
     * original.
     */
    public void renameObject(String key, String newKey)
    {
        requireBucket();
        beginRequest();
        TextBuffer url = new TextBuffer();
        buildUrl(basePath(), newKey, url);
        setHeader("x-amz-copy-source", "/" + encodePath(bucket.getText()) + "/" + encodePath(key));
        sendRequest(url.getValue(), 5, "");
        deleteObject(key);
    }

    /** The stream an upload reads its content from; it is read once. */
    public void setInputStream(InputStream stream)
    {
        readFrom(stream);
    }

    /** The stream a download writes the object's content to. */
    public void setOutputStream(OutputStream stream)
    {
        writeTo(stream);
    }

    /** The file an upload reads from and a download writes to, when no stream is set. */
    public void setLocalFile(TextBuffer path)
    {
        localFile.setText(path == null ? "" : path.getText());
    }

    /** The offset a download starts at; above 0 the local file is appended to. */
    public void setStartByte(long value)
    {
        startByte = value;
    }

    /** Whether a download may replace an existing local file. */
    public void setOverwrite(boolean value)
    {
        overwrite = value;
    }

    /**
     * Called during a download when only its transfer events are wanted: the content received is
     * then neither written to the local file nor kept.
     */
    public void suppressLocalWrite()
    {
        discardBody = true;
    }

    /** Ends the request under way by closing its connection. */
    public void abort()
    {
        disconnect();
    }

    public void setProxySettings(ProxySettings settings)
    {
        setProxy(settings);
    }

    /** The host of the endpoint; the scheme, port and path stay. */
    public void setServerHost(String host)
    {
        setEndpointParts(host, serverPort > 0 ? serverPort : endpoint.getPort());
    }

    /** The port of the endpoint; 0 is the scheme's default. It also applies to a host set later. */
    public void setServerPort(int port)
    {
        serverPort = port;
        if (endpoint.getHost() != null)
            setEndpointParts(endpoint.getHost(), port > 0 ? port : -1);
    }

    private void setEndpointParts(String host, int port)
    {
        try
        {
            endpoint = new URI(endpoint.getScheme() == null ? "https" : endpoint.getScheme(), null, host, port,
                endpoint.getPath() == null || endpoint.getPath().length() == 0 ? "/" : endpoint.getPath(), null, null);
        }
        catch (java.net.URISyntaxException ex)
        {
            throw new ApiException(ex, 150, "Invalid URL: " + ex.getMessage());
        }
    }

    /**
     * Starts a new request: the headers, body and query values of the last one are dropped.
     */
    protected void beginRequest()
    {
        clearHeaders();
        setPayload(new byte[0]);
        query.clear();
        request = createStatement();
    }

    /** Adds a query value to the request begun last. */
    protected void setQueryValue(String name, String value)
    {
        query.put(name, value == null ? "" : value);
    }

    /**
     * Appends the path of an object of the current bucket to basePath: "/bucket/key", each part of
     * the key URL-encoded. An empty key gives the bucket's path.
     */
    protected void buildUrl(String basePath, String key, TextBuffer ret)
    {
        ret.setText(basePath == null ? "" : trimSlash(basePath));
        ret.append("/");
        ret.append(encodePath(bucket.getText()));
        if (key != null && key.length() > 0)
        {
            ret.append("/");
            ret.append(encodePath(key));
        }
    }

    /**
     * Sends a request for path (with the query values set since beginRequest) to the endpoint and
     * returns the answer's body. The action codes are 1 GET, 2 POST, 3 HEAD, 5 PUT, 6 DELETE,
     * 7 PATCH and 8 MOVE. An answer with an error status fails with an ApiException that carries
     * the status and the server's error code and message.
     */
    protected String sendRequest(String path, int action, String body)
    {
        return sendBytes(path, action, (body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends a request like sendRequest, with a body of bytes. An input stream that is set is not
     * sent: uploads read it into the body first.
     */
    protected String sendBytes(String path, int action, byte[] payload)
    {
        if (endpoint.getHost() == null || endpoint.getHost().length() == 0)
            throw new ApiException(604, "Endpoint must be specified.");
        String method;
        switch (action)
        {
            case 1: method = "GET"; break;
            case 2: method = "POST"; break;
            case 3: method = "HEAD"; break;
            case 5: method = "PUT"; break;
            case 6: method = "DELETE"; break;
            case 7: method = "PATCH"; break;
            case 8: method = "MOVE"; break;
            default: throw new SqlException(202, "Invalid HTTP action.");
        }

        StringBuilder q = new StringBuilder();
        for (Object o : query.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            if (q.length() > 0)
                q.append('&');
            q.append(encode((String) e.getKey())).append('=').append(encode((String) e.getValue()));
        }
        String hostPort = endpoint.getHost() + (endpoint.getPort() > 0 ? ":" + endpoint.getPort() : "");
        String scheme = endpoint.getScheme() == null ? "https" : endpoint.getScheme();
        String url = scheme + "://" + hostPort + path + (q.length() > 0 ? "?" + q : "");

        setPayload(payload);
        if (oauthAccessToken.length() > 0)
            setHeader("Authorization", "Bearer " + oauthAccessToken.getText());
        else if (accessKey.length() > 0)
            sign(method, hostPort, path, q.toString(), payload);
        InputStream stream = inputStream;
        inputStream = null;
        try
        {
            send(method, url);
        }
        catch (ApiException ex)
        {
            // The XML error body names the cause; without one the HTTP error stands.
            String answer = getResponseBody();
            if (getStatusCode() < 300 || answer == null || answer.indexOf("<Error") < 0)
                throw ex;
            Element error = parseXml(answer).getDocumentElement();
            throw new ApiException(ex, getStatusCode(), "Server Error [" + childText(error, "Code", null) + "]: "
                + childText(error, "Message", null));
        }
        finally
        {
            inputStream = stream;
        }
        return getResponseBody();
    }

    /**
     * Adds the AWS signature version 4 headers (x-amz-date, x-amz-content-sha256 and
     * Authorization) for the request, signing the host and every x-amz- header.
     */
    private void sign(String method, String hostPort, String path, String canonicalQuery, byte[] payload)
    {
        try
        {
            SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            String amzDate = time.format(new Date());
            String dateStamp = amzDate.substring(0, 8);
            String payloadHash = hex(MessageDigest.getInstance("SHA-256").digest(payload));
            setHeader("x-amz-date", amzDate);
            setHeader("x-amz-content-sha256", payloadHash);

            TreeMap signed = new TreeMap();
            signed.put("host", hostPort);
            for (int i = 0; i < getHeaders().size(); i++)
            {
                HeaderField field = (HeaderField) getHeaders().elementAt(i);
                if (field.getName().toLowerCase().startsWith("x-amz-"))
                    signed.put(field.getName().toLowerCase(), field.getValue().trim());
            }
            StringBuilder canonicalHeaders = new StringBuilder();
            StringBuilder signedNames = new StringBuilder();
            for (Object o : signed.entrySet())
            {
                Map.Entry e = (Map.Entry) o;
                canonicalHeaders.append(e.getKey()).append(':').append(e.getValue()).append('\n');
                if (signedNames.length() > 0)
                    signedNames.append(';');
                signedNames.append(e.getKey());
            }
            String canonicalRequest = method + "\n" + (path.length() == 0 ? "/" : path) + "\n" + canonicalQuery + "\n"
                + canonicalHeaders + "\n" + signedNames + "\n" + payloadHash;
            String scope = dateStamp + "/" + region.getText() + "/s3/aws4_request";
            String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));

            byte[] key = hmac(("AWS4" + secretKey.getText()).getBytes(StandardCharsets.UTF_8), dateStamp);
            key = hmac(key, region.getText());
            key = hmac(key, "s3");
            key = hmac(key, "aws4_request");
            setHeader("Authorization", "AWS4-HMAC-SHA256 Credential=" + accessKey.getText() + "/" + scope
                + ", SignedHeaders=" + signedNames + ", Signature=" + hex(hmac(key, stringToSign)));
        }
        catch (java.security.GeneralSecurityException ex)
        {
            throw new SqlException(ex, 600, "Cannot sign the request: " + ex.getMessage());
        }
    }

    private static byte[] hmac(byte[] key, String data)
        throws java.security.GeneralSecurityException
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return sb.toString();
    }

    /** URL-encodes a value the way signature version 4 wants it (space as %20, "~" kept). */
    private static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        }
        catch (java.io.UnsupportedEncodingException ex)
        {
            throw new SqlException(ex, 600, ex.getMessage());
        }
    }

    /** Encodes each "/"-separated part of a path. */
    protected static String encodePath(String path)
    {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        while (true)
        {
            int slash = path.indexOf('/', start);
            sb.append(encode(slash < 0 ? path.substring(start) : path.substring(start, slash)));
            if (slash < 0)
                break;
            sb.append('/');
            start = slash + 1;
        }
        return sb.toString();
    }

    protected String basePath()
    {
        return endpoint.getRawPath() == null ? "" : trimSlash(endpoint.getRawPath());
    }

    private static String trimSlash(String path)
    {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private void requireBucket()
    {
        if (bucket.length() == 0)
            throw new ApiException(604, "Bucket must be specified.");
    }

    private static long parseLong(String value)
    {
        try
        {
            return value == null || value.length() == 0 ? 0L : Long.parseLong(value.trim());
        }
        catch (NumberFormatException ex)
        {
            return 0L;
        }
    }

    private static String stripQuotes(String value)
    {
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
            ? value.substring(1, value.length() - 1) : value;
    }

    /** Parses an XML answer; a document type declaration is refused. */
    protected static Document parseXml(String xml)
    {
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setNamespaceAware(false);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception ex)
        {
            throw new ApiException(ex, 600, "Invalid answer from the server: " + ex.getMessage());
        }
    }

    /** The text of the direct child named name of parent (or of its child named sub), or "". */
    protected static String childText(Element parent, String name, String sub)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && name.equals(n.getNodeName()))
                return sub == null ? n.getTextContent().trim() : childText((Element) n, sub, null);
        }
        return "";
    }

    // ---- events of the requests: they go to the HTTP client's sink and to the publisher ----

    @Override
    protected void notifyStart(int direction)
    {
        super.notifyStart(direction);
        if (publisher != null)
            publisher.sendSize(direction);
    }

    @Override
    protected void notifyEnd(int direction)
    {
        super.notifyEnd(direction);
        if (publisher != null)
            publisher.sendLevel(direction);
    }

    @Override
    protected void notifyData(int direction, long amount, byte[] data)
    {
        super.notifyData(direction, amount, data);
        if (publisher != null)
            publisher.sendData(direction, amount, data.length, data);
    }

    @Override
    protected void notifyCode(int code, String message)
    {
        super.notifyCode(code, message);
        if (publisher != null)
            publisher.sendMessage(code, message);
    }

    @Override
    protected void notifyPair(String name, String value)
    {
        super.notifyPair(name, value);
        if (publisher != null)
            publisher.handlePair(name, value);
    }

    @Override
    protected void notifyTriple(int level, String message, String type)
    {
        super.notifyTriple(level, message, type);
        // Log entries are reported only in verbose mode, as the HTTP client does.
        if (publisher != null && isVerbose())
            publisher.sendEntry(level, message, type);
    }

    @Override
    protected void notifyMessage(String message)
    {
        super.notifyMessage(message);
        if (publisher != null)
            publisher.sendWarning(message);
    }
}
