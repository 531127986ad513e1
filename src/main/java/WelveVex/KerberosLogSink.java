package WelveVex;

/**
 * Receives the log messages of the Kerberos client (KerberosClient): a coded message, a detailed
 * message with a hint, and a raw message, each with its level.
 */
public interface KerberosLogSink
{
    void log(int level, String message);

    void logDetailed(int level, String message, String hint);

    void logRaw(int level, String message);
}
