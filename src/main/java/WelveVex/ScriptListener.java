package WelveVex;

/**
 * The settings a context keeps for calls to one remote path (ScriptRunContext.addListener): the
 * credentials, HTTP method, certificates, proxy and time limits that a remote feed call
 * (RemoteFeedCall, RemoteFeedExecutor) made to that path uses. The empty path holds the settings
 * for every path that has none of its own.
 */
public class ScriptListener {
    /** The path the settings apply to; the query string is not part of the key. */
    public String path = "";
    /** The HTTP method of the call; null sends a GET. */
    public String method = null;

    public String host = null;
    public int port = -1;
    public String user = null;
    public String password = null;
    public String token = null;
    public String database = null;
    public String schema = null;
    public String charset = null;
    public String timeZone = null;

    /** The time limit of the call; -1 keeps the client's own. */
    public int timeout = -1;
    /** The number of retries; -1 keeps the client's own. */
    public int retryCount = -1;
    /** The authentication scheme; -1 sends none. */
    public int authType = -1;
    /** The SSL protocols enabled for the call; -1 keeps the client's own. */
    public int sslProtocols = -1;

    public String certPath = null;
    public String headerValue = null;
    public String extraHeader = null;
    public String extraSuffix = null;
    public String trustStore = null;
    public String keyAlias = null;
    public String keyPassword = null;
    public String sessionValue = null;
    /** Whether a 304 (not modified) answer ends the call without an error. */
    public boolean notModifiedOk = false;
}
