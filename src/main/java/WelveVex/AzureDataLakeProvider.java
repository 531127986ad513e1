package WelveVex;

import java.io.OutputStream;
import java.util.Vector;

/**
 * The Azure Data Lake provider of the cloud storage client (CloudProviderClient): the file system
 * requests of the WebHDFS REST API (LISTSTATUS, GETFILESTATUS, OPEN, CREATE, MKDIRS, DELETE,
 * RENAME) sent with the HTTP client core (HttpClientCore) to https://HOST/webhdfs/v1/PATH, HOST
 * being the account's host (ServerHost).
 *
 * Requests carry the OAuthAccessToken setting as a bearer token. Signing in to Azure AD for one,
 * with the client id and secret or the password (AuthMechanism), is a sign-in service that is not
 * rebuilt here: without a token every request is refused with a message that asks for one.
 *
 * Each listed entry is kept in the items (FileAttributes: name, size, modified time, owner, the
 * type as format) and goes to the owner's handleTrustEvent when the owner is a CertTrustCallback:
 * name, full path, type (1 for a folder), modified and accessed time (ms), length, owner, group,
 * permission and replication. The transfer, log and error events go to it as a RowEventHandler.
 */
class AzureDataLakeProvider extends HttpClientCore
{
    private CertTrustCallback events = null;
    private Vector items = new Vector();
    private String host = "";
    private int port = 0;
    private String accessToken = "";
    private int authMechanism = 0;
    private String clientId = "";
    private String clientSecret = "";
    private String password = "";
    private TextBuffer localFile = new TextBuffer();
    private long startByte = 0L;
    private boolean overwrite = false;
    private boolean discardBody = false;

    public AzureDataLakeProvider(Object owner, Object context, FileTransferClient client)
    {
        super(owner, context);
        setEventOwner(owner);
        if (owner instanceof CertTrustCallback)
            events = (CertTrustCallback) owner;
    }

    /** Transfer events pass to the owner only while this is true; false while an entry is looked up. */
    public boolean isActive()
    {
        return ownerTransferEvents;
    }

    /** The entries of the last listing. */
    public Vector getItems()
    {
        return items;
    }

    /** A WebHDFS time (ms since 1970) in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. */
    public String toDate(long millis)
    {
        return new DateTimeUtil(millis).formatGmt("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    @Override
    public void setServerHost(String value)
    {
        host = value == null ? "" : value;
    }

    @Override
    public void setServerPort(int value)
    {
        port = value;
    }

    public void setAuthMechanism(int value)
    {
        authMechanism = value;
    }

    public void setClientId(String value)
    {
        clientId = value == null ? "" : value;
    }

    public void setClientSecret(String value)
    {
        clientSecret = value == null ? "" : value;
    }

    @Override
    public void setPassword(String value)
    {
        password = value == null ? "" : value;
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

    /** OAuthAccessToken, the bearer token the requests carry; others go on. */
    @Override
    protected String handleProperty(AttributeParser p)
    {
        if (p.matchesName("OAuthAccessToken"))
        {
            if (p.isValueless())
                return accessToken;
            accessToken = p.getValue();
            return "";
        }
        return super.handleProperty(p);
    }

    // ---- operations ---------------------------------------------------------------------

    public void listDirectory(String path)
    {
        items.clear();
        JsonReader answer = json(request("GET", path, "LISTSTATUS", "", null));
        String base = path.endsWith("/") ? path : path + "/";
        for (int i = 0; answer.hasPath("$.FileStatuses.FileStatus[" + i + "]"); i++)
        {
            String name = text(answer, "pathSuffix");
            boolean folder = "DIRECTORY".equals(text(answer, "type"));
            long length = number(answer, "length");
            long modified = number(answer, "modificationTime");
            long accessed = number(answer, "accessTime");
            String owner = text(answer, "owner");
            FileAttributes item = new FileAttributes(name, "", length, text(answer, "type"), owner, toDate(modified), base + name, "");
            items.add(item);
            if (events != null)
                events.handleTrustEvent(name, base + name, folder ? 1 : 0, modified, accessed, length, owner,
                    text(answer, "group"), text(answer, "permission"), (int) number(answer, "replication"));
        }
    }

    /** Whether a file or folder is at the path: a GETFILESTATUS that the service answers. */
    public boolean fileExists(String path)
    {
        boolean was = ownerTransferEvents;
        ownerTransferEvents = false;
        try
        {
            request("GET", path, "GETFILESTATUS", "", null);
            return true;
        }
        catch (ApiException ex)
        {
            if (ex.getCode() == 404)
                return false;
            throw ex;
        }
        finally
        {
            ownerTransferEvents = was;
        }
    }

    /** Downloads to the output stream, else to the local file (appended to from StartByte above 0). */
    public void downloadFile(String path)
    {
        checkLocalFile(localFile.getText(), startByte, overwrite);
        OutputStream target = outputStream;
        outputStream = null;
        discardBody = false;
        request("GET", path, "OPEN", "&read=true" + (startByte > 0 && !hasEncryption() ? "&offset=" + startByte : ""), null);
        if (discardBody)
        {
            discardBody = false;
            return;
        }
        saveContent(target, localFile.getText(), startByte, hasEncryption());
    }

    /** Creates the file from the input stream, else from the local file; Overwrite replaces one. */
    public void uploadFile(String path)
    {
        byte[] content = readUploadContent(localFile.getText());
        request("PUT", path, "CREATE", "&write=true&overwrite=" + overwrite, content);
    }

    public void createFolder(String path)
    {
        request("PUT", path, "MKDIRS", "", null);
    }

    public void deleteFile(String path)
    {
        request("DELETE", path, "DELETE", "&recursive=false", null);
    }

    /** Deletes the folder with all it holds. */
    public void deleteFolder(String path)
    {
        request("DELETE", path, "DELETE", "&recursive=true", null);
    }

    /** Renames within the folder of the path. */
    public void renameFile(String path, String newName)
    {
        int slash = path.lastIndexOf('/');
        String target = (slash < 0 ? "/" : path.substring(0, slash + 1)) + newName;
        request("PUT", path, "RENAME", "&destination=" + AzureBlobProvider.encode(target), null);
    }

    // ---- requests -----------------------------------------------------------------------

    /**
     * Sends op for the path with the further query text and the body; returns the answer's body.
     * An error status fails with an ApiException that carries the status and the service's
     * RemoteException message.
     */
    private String request(String method, String path, String op, String more, byte[] body)
    {
        if (host.length() == 0)
            throw new ApiException(604, "ServerHost must be specified.");
        if (accessToken.length() == 0)
            throw new ApiException(601, "Signing in to Azure AD (AuthMechanism " + authMechanism
                + (clientId.length() > 0 ? ", client " + clientId : "") + ") is not supported. "
                + "Set OAuthAccessToken to a token obtained outside the driver.");
        clearHeaders();
        setPayload(body == null ? new byte[0] : body);
        setHeader("Authorization", "Bearer " + accessToken);
        String p = path.startsWith("/") ? path : "/" + path;
        String url = "https://" + host + (port > 0 ? ":" + port : "") + "/webhdfs/v1"
            + AzureBlobProvider.encode(p).replace("%2F", "/") + "?op=" + op + more;
        try
        {
            send(method, url);
        }
        catch (ApiException ex)
        {
            String answer = getResponseBody();
            if (getStatusCode() < 300 || answer == null || answer.indexOf("RemoteException") < 0)
                throw ex;
            JsonReader error = json(answer);
            throw new ApiException(ex, getStatusCode(), "Server Error ["
                + (error.hasPath("$.RemoteException.exception") ? error.getText() : "") + "]: "
                + (error.hasPath("$.RemoteException.message") ? error.getText() : ""));
        }
        return getResponseBody();
    }

    private static JsonReader json(String text)
    {
        JsonReader reader = new JsonReader();
        reader.setJson(text);
        return reader;
    }

    /** A value of the entry the cursor is in: the reader is left on the entry again. */
    private static String text(JsonReader entry, String name)
    {
        if (!entry.hasPath(name))
            return "";
        String value = entry.getText();
        entry.setPath("..");
        return value;
    }

    private static long number(JsonReader entry, String name)
    {
        try
        {
            String value = text(entry, name);
            return value.length() == 0 ? 0L : Long.parseLong(value);
        }
        catch (NumberFormatException ex)
        {
            return 0L;
        }
    }
}
