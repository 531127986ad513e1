package WelveVex;

/**
 * Callback interface for log entries and key/value pairs.
 */
public interface MessageSink6
{
    void logEntry(String label, String sourceFile, int line);
    void logCode(int code, String extra);
    void logNamedEntry(String label, String sourceFile, int line);

    void logPair(String key, String value);
    void logNamedPair(String key, String value);
}
