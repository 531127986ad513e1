package WelveVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The trace log of a MySQL client connection: lines of the form "time [category] message" are
 * appended to the log file (LogFile) when their level is at most the verbosity. The logger is
 * active only once a log file is named. When MaxLogFileSize is set and the file reaches it, the
 * file is renamed with a time stamp and a new one is started.
 */
class TraceLogger2 {
	private String logName = null;
	private int level = 1;
	private long maxLogFileSize = 0;
	private OutputStream out = null;
	private long written = 0;

	public synchronized void setLogName(String logName) {
		closeFile();
		this.logName = (logName == null || logName.trim().length() == 0) ? null : logName.trim();
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return this.level;
	}

	/**
	 * A byte count, with an optional KB, MB or GB suffix; an empty or unreadable value means no
	 * limit.
	 */
	public void setMaxLogFileSize(String size) {
		this.maxLogFileSize = 0;
		if (size == null) {
			return;
		}
		String s = size.trim().toUpperCase();
		long unit = 1;
		if (s.endsWith("KB")) {
			unit = 1024L;
		} else if (s.endsWith("MB")) {
			unit = 1024L * 1024L;
		} else if (s.endsWith("GB")) {
			unit = 1024L * 1024L * 1024L;
		}
		if (unit > 1) {
			s = s.substring(0, s.length() - 2).trim();
		}
		try {
			this.maxLogFileSize = Long.parseLong(s) * unit;
		} catch (NumberFormatException e) {
			this.maxLogFileSize = 0;
		}
	}

	public boolean isActive() {
		return this.logName != null;
	}

	public synchronized void log(int level, String category, String message) {
		if (!isActive() || level > this.level) {
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + " ["
				+ (category == null ? "" : category) + "] " + (message == null ? "" : message) + System.lineSeparator();
		byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
		try {
			if (this.out == null) {
				File file = new File(this.logName);
				this.written = file.exists() ? file.length() : 0;
				this.out = new FileOutputStream(file, true);
			}
			if (this.maxLogFileSize > 0 && this.written + bytes.length > this.maxLogFileSize && this.written > 0) {
				closeFile();
				File file = new File(this.logName);
				file.renameTo(new File(this.logName + "." + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())));
				this.written = 0;
				this.out = new FileOutputStream(file, true);
			}
			this.out.write(bytes);
			this.out.flush();
			this.written += bytes.length;
		} catch (IOException e) {
			// A log that can't be written must not stop the connection.
			closeFile();
		}
	}

	/**
	 * Logs the format with its {0}, {1}... placeholders filled from args.
	 */
	public void logWithArgs(int level, String category, String format, Object... args) {
		if (!isActive() || level > this.level) {
			return;
		}
		log(level, category, MessageCatalog.format(format, args));
	}

	private void closeFile() {
		if (this.out != null) {
			try {
				this.out.close();
			} catch (IOException e) {
				// the file is dropped either way
			}
			this.out = null;
		}
	}

	public synchronized void close() {
		closeFile();
	}
}
