package WelveVex;

/**
 * The log that a connection hands to its executors, caches, catalogs and protocol clients for
 * their messages, errors and warnings. Every call comes down to logArgs, which a concrete log
 * implements: it decides from the level whether the line is written, and where. The level is the
 * verbosity at which the line shows (1 errors and summaries, up to 5 for protocol detail); the
 * prefix names the connection, the statement and the module; args, when given, replace the
 * {0}, {1}, ... placeholders of the message. The module and submodule names that some calls pass
 * are already part of their prefix.
 */
public abstract class ErrorSink {

	public abstract void logArgs(int level, String prefix, String message, String[] args);

	public void log(int level, String prefix, String message) {
		logArgs(level, prefix, message, null);
	}

	public void log(int level, String prefix, Throwable error) {
		logArgs(level, prefix, describe(error), null);
	}

	public void log(int level, String prefix, String message, String[] args) {
		logArgs(level, prefix, message, args);
	}

	public void log(int level, String prefix, String message, String module, String submodule) {
		logArgs(level, prefix, message, null);
	}

	public void log(int level, String prefix, String message, String[] args, String module, String submodule) {
		logArgs(level, prefix, message, args);
	}

	public void write(int level, String prefix, String message) {
		log(level, prefix, message);
	}

	public void write(int level, String prefix, Throwable error) {
		log(level, prefix, error);
	}

	public void write(int level, String prefix, String message, String[] args) {
		log(level, prefix, message, args);
	}

	public void write(int level, String prefix, String message, String module, String submodule) {
		log(level, prefix, message, module, submodule);
	}

	public void write(int level, String prefix, String message, String[] args, String module, String submodule) {
		log(level, prefix, message, args, module, submodule);
	}

	public void logCategorized(int level, String prefix, String message, String module, String submodule) {
		log(level, prefix, message, module, submodule);
	}

	public void logMessage(int level, String prefix, String message, String module, String submodule) {
		log(level, prefix, message, module, submodule);
	}

	/**
	 * Logs a message of the given category (such as "SENT" or "RECEIVE") with no prefix.
	 */
	public void logMessage(int level, String message, String category) {
		log(level, "", message);
	}

	public void logFormat(int level, String prefix, String message, String[] args, String module, String submodule) {
		log(level, prefix, message, args, module, submodule);
	}

	public void logDetailed(int level, String prefix, String message) {
		log(level, prefix, message);
	}

	public void logEvent(int level, String prefix, String message) {
		log(level, prefix, message);
	}

	public void report(int level, String prefix, String message) {
		log(level, prefix, message);
	}

	public void report(int level, String prefix, String message, String[] args) {
		log(level, prefix, message, args);
	}

	public void addWarning(int level, String prefix, String message) {
		log(level, prefix, message);
	}

	/**
	 * Logs length bytes of data from offset as hexadecimal text, sixteen bytes to a line.
	 */
	public void logBytes(int level, String prefix, byte[] data, int offset, int length, String module, String submodule) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i > 0) {
				text.append(i % 16 == 0 ? "\r\n" : " ");
			}
			int b = data[offset + i] & 0xFF;
			text.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 15, 16));
		}
		log(level, prefix, "[" + length + " bytes]\r\n" + text, module, submodule);
	}

	public void log(int level, String prefix, byte[] data, int offset, int length, String module, String submodule) {
		logBytes(level, prefix, data, offset, length, module, submodule);
	}

	public void logData(int level, String prefix, byte[] data, String module, String submodule) {
		logBytes(level, prefix, data, 0, data == null ? 0 : data.length, module, submodule);
	}

	private static String describe(Throwable error) {
		if (error == null) {
			return "";
		}
		String message = SqlException.getMessageText(error);
		return message == null ? error.getClass().getName() : message;
	}
}
