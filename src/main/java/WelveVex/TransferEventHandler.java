/*
 * Callbacks for a transfer client: transfer start, progress and end, status, errors with an extra
 * detail string, headers, messages, properties, entries with two flags, log and info lines, and
 * server certificate checks.
 */
package WelveVex;

public interface TransferEventHandler
{

    public abstract void onStartTransfer(int i);

    public abstract void onStatus(int i, String s);

    public abstract void onError(int i, String s, String s1);

    public abstract void onTransfer(int i, long l, int j, byte abyte0[]);

    public abstract void onHeader(String s, String s1);

    public abstract void onMessage(String s, String s1, String s2, String s3);

    public abstract void onProperty(String s, String s1);

    public abstract void onEntry(String s, String s1, long l, String s2, String s3, String s4, String s5, String s6, boolean flag, boolean flag1);

    public abstract void onLog(String s);

    public abstract void onEndTransfer(int i);

    public abstract void onProgress(int i, long l, long l1, int j);

    /**
     * The boolean array is writable, so the handler can return its decision on the certificate.
     */
    public abstract void onServerCertificate(byte abyte0[], String s, String s1, String s2, boolean aflag[]);

    public abstract void onInfo(String s);
}
