/*
 * Carries the objects and values a connection was created with and returns them through getters.
 * Each instance also holds a request header list and its own HTTP/2 header compression session. No
 * method reassigns the constructor values after construction.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

public class ConnectionContext {
    private ConnectionFacade owner;
    private ParsedStatement handler;
    private ParamList config;
    private String name;

    private Hashtable properties;
    private String path;
    private long timeout;
    private String encoding;

    /** The request headers (HeaderField) that the HTTP/2 headers frame sends. */
    Vector requestHeaders = new Vector();
    /** The HTTP/2 header compression state, with the default table size and no sensitive headers. */
    private final Http2Session session = new Http2Session(Http2Session.DEFAULT_HEADER_TABLE_SIZE, "", null);

    public ConnectionContext(ConnectionFacade mtc,
            ParsedStatement handler,
            ParamList templates,
            String errorName,
            Hashtable moreInfo,
            String hostname,
            long startTime,
            String path) {
        this.owner = mtc;
        this.handler = handler;
        this.config = templates;
        this.name = errorName;

        this.properties = moreInfo;
        // path holds the hostname argument, timeout holds startTime and encoding holds the path
        // argument, and the getters return these as stored.
        this.path = hostname;
        this.timeout = startTime;
        this.encoding = path;
    }

    public ConnectionFacade getOwner() {
        return owner;
    }

    public ParsedStatement getHandler() {
        return handler;
    }

    public ParamList getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public Hashtable getProperties() {
        return properties;
    }

    public String getPath() {
        return path;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getEncoding() {
        return encoding;
    }

    public Http2Session getSession() {
        return session;
    }
}
