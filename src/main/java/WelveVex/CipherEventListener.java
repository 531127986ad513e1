package WelveVex;

/**
 * The events of a symmetric cipher engine (CipherBase): an error or status message by code, and
 * the progress of the data processed.
 */
public interface CipherEventListener
{
    public void onMessage(int code, String msg);

    public void onProgress(long value, int pct);
}
