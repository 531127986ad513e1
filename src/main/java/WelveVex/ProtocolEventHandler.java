/*
 * Callbacks for a protocol client: transfer start, progress and end, entries, data, messages,
 * status, errors, logs and certificate checks.
 */
package WelveVex;

public interface ProtocolEventHandler
{
    public void onStartTransfer(int i);
    public void onEntry(String s, String s1, boolean flag, long l, String s5);
    public void onStatus(int i, String s);
    public void onError(int i, String s);
    public void onTransfer(int i, long k, int j, byte abyte0[]);
    public void onData(String s, byte abyte0[]);
    public void onMessage(String sUser, String sHost, String sMessageId, byte abyte0[]);
    /**
     * The boolean array is writable, so the handler can return a decision to the caller.
     */
    public void onServerCertificate(byte abyte0[], String s, String s1, String s2, boolean aflag[]);
    public void onLog(String s);
    public void onConnectionStatus(String s, int i, String s1);
    public void onEndTransfer(int i);
}
