package WelveVex;

/**
 * Receives the log output of the S/MIME and CMS processors: leveled messages and raw data
 * written to log files under a given extension.
 */
public interface TraceSink {

	public int getLogLevel();

	public void logMessage(int level, String message, String channel);

	public void writeLog(String extension, byte[] data, int offset, int length);

	public void appendLog(String extension, byte[] data, int offset, int length);

	public boolean supportsLogging();

}
