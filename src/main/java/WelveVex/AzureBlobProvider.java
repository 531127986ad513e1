package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Azure Blob provider of the cloud storage client (CloudProviderClient): container and blob requests
 * of the Blob service REST API, sent with the HTTP client core (HttpClientCore) to
 * https://ACCOUNT.blob.core.windows.net (or Endpoint for another host). The client hands the
 * storage account as its OAuth access token and the account's shared key (base64) as its token
 * secret; each request is signed with that key (Shared Key).
 *
 * Paths are "/container/name"; a folder is a blob whose name ends in "/" (the blob names under it
 * begin with its name). Listed blobs go to the owner's addFile, folders (common prefixes and
 * containers) to its addDirectory, with names relative to the root path, when the owner is a
 * FileListListener; the transfer, log and error events go to it as a RowEventHandler.
 */
class AzureBlobProvider extends HttpClientCore
{
    private static final String VERSION = "2020-04-08";

    /** Set while blobs are listed for an operation of their own; their entries are not reported. */
    public boolean inOperation = false;

    private FileListListener entries = null;
    private String account = "";
    private String endpoint = "";
    private String sharedKey = "";
    private String prefix = "";
    private String rootPath = "";
    private TextBuffer localFile = new TextBuffer();
    private long startByte = 0L;
    private boolean overwrite = false;
    private boolean discardBody = false;
    private TreeMap query = new TreeMap();

    public AzureBlobProvider(Object owner, Object context)
    {
        super(owner, context);
        setEventOwner(owner);
        if (owner instanceof FileListListener)
            entries = (FileListListener) owner;
    }

    /** Transfer events pass to the owner only while this is true; false while blobs are looked up. */
    public boolean isActive()
    {
        return ownerTransferEvents;
    }

    /** The folder the names of the last listing are relative to: "" or a name ending in "/". */
    public String getRootPath()
    {
        return rootPath;
    }

    /** A prefix that every listing is narrowed to, below the folder listed. */
    public void setPrefix(String value)
    {
        prefix = value == null ? "" : value;
    }

    /** The storage account. */
    public void setOauthAccessToken(String token)
    {
        account = token == null ? "" : token;
    }

    /** The shared key of the storage account, base64 as the portal gives it. */
    public void setOauthTokenSecret(String secret)
    {
        sharedKey = secret == null ? "" : secret;
    }

    public void setLocalFile(TextBuffer path)
    {
        localFile.setText(path == null ? "" : path.getText());
    }

    public void setStartByte(long value)
    {
        startByte = value;
    }

    public void setOverwrite(boolean value)
    {
        overwrite = value;
    }

    /** The content of the download under way goes to no file or stream: only its events are wanted. */
    public void suppressLocalWrite()
    {
        discardBody = true;
    }

    /** Endpoint, the scheme and host of the service in place of the account's; others go on. */
    @Override
    protected String handleProperty(AttributeParser p)
    {
        if (p.matchesName("Endpoint"))
        {
            if (p.isValueless())
                return endpoint;
            endpoint = p.getValue();
            return "";
        }
        return super.handleProperty(p);
    }

    // ---- operations ---------------------------------------------------------------------

    public void uploadFile(String path)
    {
        String[] parts = split(path);
        byte[] content = readUploadContent(localFile.getText());
        beginRequest();
        setHeader("x-ms-blob-type", "BlockBlob");
        // without Overwrite an existing blob makes the service refuse with 409
        if (!overwrite)
            setHeader("If-None-Match", "*");
        request("PUT", parts[0], parts[1], content);
    }

    /**
     * Downloads a blob to the output stream, else to the local file (appended to from StartByte
     * when above 0).
     */
    public void downloadFile(String path)
    {
        String[] parts = split(path);
        checkLocalFile(localFile.getText(), startByte, overwrite);
        OutputStream target = outputStream;
        outputStream = null;
        discardBody = false;
        beginRequest();
        // encrypted content is fetched whole; saveContent skips the start byte in the plain text
        if (startByte > 0 && !hasEncryption())
            setHeader("x-ms-range", "bytes=" + startByte + "-");
        request("GET", parts[0], parts[1], null);
        if (discardBody)
        {
            discardBody = false;
            return;
        }
        saveContent(target, localFile.getText(), startByte, hasEncryption());
    }

    public void deleteFile(String path)
    {
        String[] parts = split(path);
        beginRequest();
        request("DELETE", parts[0], parts[1], null);
    }

    /** A container when the path names only one, else an empty blob whose name ends in "/". */
    public void createFolder(String path)
    {
        String[] parts = split(path);
        beginRequest();
        if (parts[1].length() == 0)
        {
            query.put("restype", "container");
            request("PUT", parts[0], "", null);
            return;
        }
        setHeader("x-ms-blob-type", "BlockBlob");
        request("PUT", parts[0], parts[1].endsWith("/") ? parts[1] : parts[1] + "/", new byte[0]);
    }

    /** Deletes a container, or every blob under a folder and the folder's own blob. */
    public void deleteFolder(String path)
    {
        String[] parts = split(path);
        if (parts[1].length() == 0)
        {
            beginRequest();
            query.put("restype", "container");
            request("DELETE", parts[0], "", null);
            return;
        }
        String folder = parts[1].endsWith("/") ? parts[1] : parts[1] + "/";
        java.util.List<String> names = new java.util.ArrayList<String>();
        boolean was = inOperation;
        inOperation = true;
        try
        {
            String marker = "";
            do
            {
                marker = listPage(parts[0], folder, false, marker, names);
            }
            while (marker.length() > 0);
        }
        finally
        {
            inOperation = was;
        }
        if (!names.contains(folder))
            names.add(folder);
        for (String name : names)
        {
            beginRequest();
            try
            {
                request("DELETE", parts[0], name, null);
            }
            catch (ApiException ex)
            {
                // a folder without a blob of its own has nothing to delete
                if (ex.getCode() != 404 || !name.equals(folder))
                    throw ex;
            }
        }
    }

    /**
     * Lists the containers for the root path, else the blobs and folders of a folder, one level
     * unless recursive, page after page.
     */
    public void listDirectory(String path, boolean recursive)
    {
        String[] parts = split(path);
        if (parts[0].length() == 0)
        {
            rootPath = "";
            beginRequest();
            query.put("comp", "list");
            Document doc = parseXml(request("GET", "", "", null));
            NodeList list = doc.getElementsByTagName("Container");
            for (int i = 0; i < list.getLength(); i++)
            {
                if (entries != null)
                    entries.addDirectory(childText((Element) list.item(i), "Name") + "/");
            }
            return;
        }
        String folder = parts[1].length() == 0 || parts[1].endsWith("/") ? parts[1] : parts[1] + "/";
        rootPath = folder;
        String marker = "";
        do
        {
            marker = listPage(parts[0], folder + prefix, !recursive, marker, null);
        }
        while (marker.length() > 0);
    }

    /**
     * One page of a blob listing; each entry goes to the owner (or, with names given, only into
     * names). Returns the marker of the next page, "" after the last.
     */
    private String listPage(String container, String namePrefix, boolean delimited, String marker,
        java.util.List<String> names)
    {
        boolean was = ownerTransferEvents;
        ownerTransferEvents = false;
        Document doc;
        try
        {
            beginRequest();
            query.put("restype", "container");
            query.put("comp", "list");
            if (namePrefix.length() > 0)
                query.put("prefix", namePrefix);
            if (delimited)
                query.put("delimiter", "/");
            if (marker.length() > 0)
                query.put("marker", marker);
            doc = parseXml(request("GET", container, "", null));
        }
        finally
        {
            ownerTransferEvents = was;
        }
        NodeList blobs = doc.getElementsByTagName("Blob");
        for (int i = 0; i < blobs.getLength(); i++)
        {
            Element blob = (Element) blobs.item(i);
            String name = childText(blob, "Name");
            Element props = child(blob, "Properties");
            if (names != null)
                names.add(name);
            else if (entries != null && props != null)
                entries.addFile(name, "", 0, childText(props, "Content-Type"), parseLong(childText(props, "Content-Length")),
                    "", "", childText(props, "Last-Modified"), childText(props, "Etag"), false, false, 0);
        }
        NodeList folders = doc.getElementsByTagName("BlobPrefix");
        for (int i = 0; i < folders.getLength(); i++)
        {
            String name = childText((Element) folders.item(i), "Name");
            if (names != null)
                names.add(name);
            else if (entries != null)
                entries.addDirectory(name);
        }
        return childText(doc.getDocumentElement(), "NextMarker");
    }

    // ---- requests -----------------------------------------------------------------------

    private void beginRequest()
    {
        clearHeaders();
        setPayload(new byte[0]);
        query.clear();
    }

    /** "/container/dir/name" as { "container", "dir/name" }. */
    private static String[] split(String path)
    {
        String p = path == null ? "" : path.replace('\\', '/');
        while (p.startsWith("/"))
            p = p.substring(1);
        int slash = p.indexOf('/');
        return slash < 0 ? new String[] { p, "" } : new String[] { p.substring(0, slash), p.substring(slash + 1) };
    }

    /**
     * Sends a request for a container (or the account, with none) and a blob (or none), with the
     * query values set since beginRequest; returns the answer's body. An error status fails with
     * an ApiException that carries the status and the service's error code and message.
     */
    private String request(String method, String container, String blob, byte[] body)
    {
        String host = endpoint.length() > 0 ? endpoint : (account.length() == 0 ? ""
            : "https://" + account + ".blob.core.windows.net");
        if (host.length() == 0)
            throw new ApiException(604, "The storage account must be specified.");
        if (host.indexOf("://") < 0)
            host = "https://" + host;
        StringBuilder path = new StringBuilder("/");
        path.append(encode(container));
        if (blob.length() > 0)
            path.append('/').append(encode(blob).replace("%2F", "/"));
        StringBuilder q = new StringBuilder();
        for (Object o : query.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            q.append(q.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(encode((String) e.getValue()));
        }
        byte[] content = body == null ? new byte[0] : body;
        setPayload(content);
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        setHeader("x-ms-date", rfc1123.format(new Date()));
        setHeader("x-ms-version", VERSION);
        if (sharedKey.length() > 0)
            setHeader("Authorization", "SharedKey " + account + ":" + sign(method, path.toString(), content.length));
        try
        {
            send(method, host + path + q);
        }
        catch (ApiException ex)
        {
            String answer = getResponseBody();
            if (getStatusCode() < 300 || answer == null || answer.indexOf("<Error") < 0)
                throw ex;
            Element error = parseXml(answer).getDocumentElement();
            throw new ApiException(ex, getStatusCode(), "Server Error [" + childText(error, "Code") + "]: "
                + childText(error, "Message"));
        }
        return getResponseBody();
    }

    /** The Shared Key signature of a request: HMAC-SHA256 over its canonical form. */
    private String sign(String method, String path, int length)
    {
        TreeMap msHeaders = new TreeMap();
        for (int i = 0; i < getHeaders().size(); i++)
        {
            HeaderField field = (HeaderField) getHeaders().elementAt(i);
            if (field.getName().toLowerCase().startsWith("x-ms-"))
                msHeaders.put(field.getName().toLowerCase(), field.getValue().trim());
        }
        StringBuilder text = new StringBuilder();
        text.append(method).append("\n\n\n").append(length > 0 ? "" + length : "").append("\n\n")
            .append(getContentType()).append("\n\n\n\n").append(getHeader("If-None-Match")).append("\n\n\n");
        for (Object o : msHeaders.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            text.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        text.append('/').append(account).append(path);
        for (Object o : query.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            text.append('\n').append(e.getKey()).append(':').append(e.getValue());
        }
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(sharedKey), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception ex)
        {
            throw new ApiException(ex, 600, "Cannot sign the request: " + ex.getMessage());
        }
    }

    /** A URL path or query part: URL-encoded, with spaces as %20. */
    static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }
        catch (java.io.UnsupportedEncodingException ex)
        {
            throw new ApiException(ex, 600, ex.getMessage());
        }
    }

    private static long parseLong(String value)
    {
        try
        {
            return value.length() == 0 ? 0L : Long.parseLong(value.trim());
        }
        catch (NumberFormatException ex)
        {
            return 0L;
        }
    }

    /** Parses an XML answer; a document type declaration is refused. */
    private static Document parseXml(String xml)
    {
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // the service may send a byte order mark before the document
            String text = xml.startsWith("\uFEFF") ? xml.substring(1) : xml;
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception ex)
        {
            throw new ApiException(ex, 600, "Invalid answer from the server: " + ex.getMessage());
        }
    }

    private static Element child(Element parent, String name)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && name.equals(n.getNodeName()))
                return (Element) n;
        }
        return null;
    }

    private static String childText(Element parent, String name)
    {
        Element c = child(parent, name);
        return c == null ? "" : c.getTextContent().trim();
    }
}
