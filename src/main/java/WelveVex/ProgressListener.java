/*
 * Extends TaskListener with progress, status, error, namespace and key-status callbacks; cancel is
 * writable.
 */
package WelveVex;

public interface ProgressListener extends TaskListener
{
    public void onProgress(long l, int i);
    public void onStatus(int i, String s);

   void reportError(int code, String message);

   void resolveElementNamespace(String name);

   void onKeyStatus(long keyId, int status, int flags, boolean[] cancel);
}
