/*
 * Callback interface that adds file and entry details to BaseEventListener, plus the HTTP client
 * events: connect and disconnect, transfer start, progress and end, errors, headers, log lines,
 * cookies, server certificate checks and status lines.
 */
package WelveVex;

public interface ExtendedEventListener extends BaseEventListener
{

    public abstract void onFileInfo(String s, String s1, String s2, long l, String s3, String s4);

    public abstract void onEntryInfo(String s, String s1, String s2, String s3, String s4, String s5, String s6, boolean flag);

    /** The events of the HTTP requests a document library client sends. */
    public void onConnected(int code, String description);

    public void onDisconnected(int code, String description);

    public void onStartTransfer(int direction);

    /**
     * Gives the direction, the running byte count, the percentage done and the chunk just moved.
     */
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

    public void onEndTransfer(int direction);

    public void onError(int code, String description);

    public void onHeader(String field, String value);

    public void onLog(int level, String message, String logType);

    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    /**
     * Arrays are writable by the callee, so accept lets the implementer pass a decision back to
     * the caller.
     */
    public void onSslServerAuthentication(String certificate, boolean[] accept);

    public void onStatus(String httpVersion, int statusCode, String description);

    public void onResponseStatus(String httpVersion, int statusCode, String description);
}
