package WelveVex;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes connection log entries to a log file.
 */
public class ConnectionLogger2
{
	/**
	 * SimpleDateFormat is not thread safe, so this shared instance is only formatted while holding its own monitor.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private static Object lock = new Object();
	
	public static String defaultLogName;
	public static String defaultLogDirectory;
	public static int defaultLogLevel;

	static void logConnectionMessage(String connName, String text, int level, String logName, String logDirectory, int logLevel, String logCharset)
	{
		// -1 means use the default level.
		int actualLevel = logLevel != -1 ? logLevel : defaultLogLevel;
		// With no log name nothing is logged, so the default name below is never used.
		if(StringUtil2.isNullOrEmpty(logName)) {
			return;
		}
		
		// Entries more detailed than the configured level are dropped.
		if(level > actualLevel) {
			return;
		}
		
		String date;
		synchronized(dateFormat) {
			date = dateFormat.format(new Date());
		}
		// Tab separated: time, level, connection, text.
		String logContent = StringUtil2.format("{0}\t{1}\t{2}\t{3}", new String[] { date, "" + level, "[Connection: " + connName + "]", text });
		
		writeLogEntry(logName != null ? logName : defaultLogName, logContent, logDirectory != null ? logDirectory : defaultLogDirectory, logCharset);
	}

	private static void writeLogEntry(String logName, String text, String logDirectory, String charset)
	{
		String suffix = "";

		String logFilePath = StringUtil2.combinePath(logDirectory, logName);

		StringUtil2.getJavaCharset(logFilePath, charset);

		try {
			// One writer at a time across all connections.
			synchronized(lock) {
				ProtectedFiles.writeTextFileForSettings(FileUtilEncryptor.DEFAULT, text, logFilePath, 2);
			}
		} catch (DatabaseException e2) {
			// When an exception occurs when trying to write, drop the entry.
		}
	}
}
