package WelveVex;

/**
 * Logging sink with several fixed argument shapes; the meaning of the arguments belongs to the
 * implementer.
 */
public interface LogSink3
{

    public void flush();

    public void logText(String message);

    public void logPair(String name, String value);

    public void logMessage(String message, String fileName, String className);

    public void logQuad(String password, String extra, String port, String policy);

    public void logWithLevel(String message, String function, int number, String extra);

    public void logCode(int errorCode, String message);

    public void logRecord(int errorCode, String message, int number, String extra, String tag, String policy, String tracing, int arguments);

    public void logTriple(String password, String tag, String port);

    public void logFull(String function, String message, String className, String fileName);

    public void logDetailed(String function, String message, int number, String fullName);

    public void logAlert(String data, String fieldName, String className);
}
