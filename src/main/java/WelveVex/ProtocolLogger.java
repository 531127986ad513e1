package WelveVex;

/**
 * An interface to logged events.
 */
public interface ProtocolLogger {

	/**
	 * Records a named event.
	 * @param name the event name
	 * @param value the event value
	 * @param statusCode the event status code
	 */
	void logEvent(String name, int value, String statusCode);

	/**
	 * Records an event code.
	 * @param statusCode the event status code
	 */
	void logCode(int statusCode);

	/**
	 * Records a message with a source code.
	 * @param sourceCode the message source code
	 * @param text the message text
	 */
	void logMessage(int sourceCode, String text);

	/**
	 * Records informative text.
	 * @param text the text to record
	 */
	void logText(String text);

	/**
	 * Records a warning.
	 * @param warningCode the warning code
	 * @param text the warning text
	 */
	void logWarning(int warningCode, String text);

	/**
	 * Records a byte array.
	 * @param bytes the byte array to record
	 * @param prefixColor the text color for the prefix
	 * @param prefix the prefix to prepend
	 * @param suffix the suffix to append
	 * @param flags an array of byte-specific formatting flags
	 */
	void logBytes(byte[] bytes, String prefixColor, String prefix, String suffix, boolean[] flags);

	/**
	 * Records an alert.
	 * @param text the alert text
	 */
	void logAlert(String text);

	/**
	 * Records the verbosity level.
	 * @param level the level to record
	 */
	void logLevel(int level);

	/**
	 * Records a timer event.
	 * @param status the timer status to record
	 * @param elapsedTime the amount of time elapsed
	 * @param remainingTime the amount of time remaining
	 */
	void logTimer(int status, long elapsedTime, int remainingTime);
}
