/*
 * Keeps a URL, timeout, transferred-byte counter and done flag alongside a DefaultHandler that
 * performs the requests. Host and scheme are taken from the URL with java.net.URI before the
 * handler receives it. resetTransfer prepares the handler for reuse: it detaches the listener,
 * clears transfer state and headers, and keeps the persistent-auth setting. The done flag starts
 * false and is set only through markDone.
 */
package WelveVex;

import java.net.URI;
import java.net.URISyntaxException;

public class HttpConnection {
    private String url;
    private long transferredData;
    private int timeout;
    private boolean done;
    private DefaultHandler connection;

    /**
     * Keep-alive and connection-preserving options are applied only when the URL is non-null and
     * non-empty.
     */
    public HttpConnection(String url, int timeout) {
        this.url = url;
        this.connection = new DefaultHandler(null);
        this.timeout = timeout;
        if (this.url != null && this.url.length() > 0) {
            this.connection.option("KeepAlive=True");
            this.connection.option("PreserveConnection=true");
        }

        this.done = false;
    }

    public boolean isDone() {
        return this.done;
    }

    public String getUrl() {
        return this.url;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public long getTransferredData() {
        return this.transferredData;
    }

    public boolean isConnected() {
        return this.connection.isConnected();
    }

    public String getHost() {
        return this.connection.getHost();
    }

    public String getPath() {
        return this.connection.getPath();
    }

    public String getProtocol() {
        return this.connection.getProtocol();
    }

    /**
     * parseUrl silently ignores a malformed URI, so host and scheme then keep their earlier values
     * while the handler still receives the raw string.
     */
    public void setUrl(String url) {
        this.parseUrl(url);
        this.connection.setUrl(url);
    }

    public void setUserAgent(String userAgent) {
        this.connection.setUserAgent(userAgent);
    }

    public void setCookie(String cookie) {
        this.connection.setHeader("Cookie", cookie);
    }

    public DefaultHandler setHandler(StorageConfigurable storage) {
        this.connection.setListener(storage);
        return this.connection;
    }

    /**
     * A negative count leaves the stored counter as it was; zero or more replaces it.
     */
    public void resetTransfer(long transferredData) {
        if (transferredData >= 0L) {
            this.transferredData = transferredData;
        }

        this.connection.setListener((BaseListener) null);
        this.connection.option("ResetTransferredData");
        boolean persistentAuth = false;

        // The headers are scanned before reset and resetHeaders run. The name match is
        // case-sensitive, the value match ignores case, and the last matching header decides.
        for(int i = 0; i < this.connection.getHeaderCount(); ++i) {
            if (this.connection.getHeaderName(i).equals("Persistent-Auth")) {
                persistentAuth = this.connection.getHeaderValue(i).equalsIgnoreCase("true");
            }
        }

        this.connection.reset();
        this.connection.resetHeaders();
        if (persistentAuth) {
            this.connection.option("PostDataAfterNegotiate=false");
        }

    }

    public String addOption(String option) {
        return this.connection.option(option);
    }

    void clear() {
        this.resetTransfer(0L);
    }

    void markDone() {
        this.done = true;
    }

    /**
     * Unlike close, this swallows WrappedDriverException, so shutdown errors are not reported to
     * the caller.
     */
    void disconnect() {
        try {
            this.connection.setListener((BaseListener) null);
            this.connection.close();
        } catch (WrappedDriverException ignored) {
        }

    }

    void close() {
        this.connection.setListener((BaseListener) null);
        this.connection.close();
    }

    private void parseUrl(String url) {
        try {
            URI uri = new URI(url);
            this.connection.setHost(uri.getHost());
            this.connection.setScheme(uri.getScheme());
        } catch (URISyntaxException ignored) {
        }

    }
}
