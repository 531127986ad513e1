/*
 * Turns a failure, made of an exception plus message and status texts, into a single message and
 * decides whether to throw it as an ErrorInfo carrying the numeric code as a string.
 * getErrorMessage picks the message text and checkAndThrow builds on it. With throwImmediately
 * set, checkAndThrow throws on connection-loss and timeout patterns, on a 504 code or on a listed
 * ConnectionClosedException code. Whether or not the flag is set, it throws when the message
 * contains any caller-supplied extra pattern. When nothing matches it returns without effect, and
 * no state is kept between calls.
 */
package WelveVex;

public class ErrorFormatter {
	private static final int CODE_151 = 151;
	private static final int CODE_163 = 163;
	private static final int CODE_164 = 164;
	private static final int CODE_165 = 165;
	private static final int CODE_276 = 276;
	private static final int CODE_301 = 301;

	/**
	 * Prefers errorMessage, and derives a text only when it is empty and error is non-null. For a
	 * ConnectionClosedException with code 301, errorInfo is used unless it matches "OK" under
	 * sameText; in that case, as for every other exception, StringUtils2.getErrorText supplies the
	 * text. A null error with an empty message returns errorMessage unchanged, which may be null.
	 */
	public static String getErrorMessage(Exception error, String errorMessage, String errorInfo) throws DatabaseException {
		String message = errorMessage;
		if (error != null && StringUtils2.isEmpty(message)) {
			if (error instanceof ConnectionClosedException && ((ConnectionClosedException)error).getCode() == 301) {
				if (!StringUtils2.sameText(errorInfo, "OK")) message = errorInfo;
				else message = StringUtils2.getErrorText(error);
			} else message = StringUtils2.getErrorText(error);
		}

		return message;
	}

	public static void checkAndThrow(Exception error, String errorMessage, int errorCode, String errorInfo,
			boolean throwImmediately, String[] additionalErrors) throws DatabaseException {
		String message = getErrorMessage(error, errorMessage, errorInfo);
		// Normalised so the contains and startsWith checks below cannot fail on a null message.
		if (message == null) message = "";
		if (throwImmediately) {
			// Each of these pattern checks throws with the message itself, which is non-empty
			// whenever a pattern matched.
			if (message.contains("Action impossible while not connected.")) {
				throw new ErrorInfo(errorCode + "", !StringUtils2.isEmpty(message) ? message : errorInfo);
			}

			if (message.startsWith("Timeout")) {
				throw new ErrorInfo(errorCode + "", !StringUtils2.isEmpty(message) ? message : errorInfo);
			}

			if (message.startsWith("System error: Connection timed out")) {
				throw new ErrorInfo(errorCode + "", !StringUtils2.isEmpty(message) ? message : errorInfo);
			}

			if (message.contains("System error: Connection reset")) {
				throw new ErrorInfo(errorCode + "", !StringUtils2.isEmpty(message) ? message : errorInfo);
			}

			if (message.startsWith("System error: Socket is closed")) {
				throw new ErrorInfo(errorCode + "", !StringUtils2.isEmpty(message) ? message : errorInfo);
			}

			if (message.contains("Remote host terminated the handshake")) {
				throw new ErrorInfo(errorCode + "", !StringUtils2.isEmpty(message) ? message : errorInfo);
			}

			// Tests the caller's errorMessage rather than the derived message. The thrown text
			// joins message and errorMessage with ", " and appends ", Status: " plus errorInfo
			// when errorInfo is non-empty.
			if (StringUtils2.contains(errorMessage, "Read timed out", true)) {
				StringBuilder sb = new StringBuilder();
				if (!StringUtils2.isEmpty(errorMessage)) sb.append(message);

				if (sb.length() > 0) sb.append(", ");

				sb.append(errorMessage);
				if (!StringUtils2.isEmpty(errorInfo)) sb.append(", Status: ").append(errorInfo);

				throw new ErrorInfo(errorCode + "", sb.toString());
			}

			// A 504 code throws even when no text pattern matched, with a fixed gateway-timeout
			// prefix placed before any message text.
			if (errorCode == 504) {
				StringBuilder sb = new StringBuilder();
				sb.append("HTTP protocol error. 504 GATEWAY_TIMEOUT. ");
				if (!StringUtils2.isEmpty(message)) sb.append(message);

				throw new ErrorInfo(errorCode + "", sb.toString());
			}

			if (error != null && error instanceof ConnectionClosedException) {
				ConnectionClosedException connectionError = (ConnectionClosedException)error;
				// For these ConnectionClosedException codes the message falls back first to
				// errorInfo, unless it matches "OK", and then to the exception's error text.
				if (connectionError.getCode() == 276 || connectionError.getCode() == 163 || connectionError.getCode() == 164
						|| connectionError.getCode() == 165 || connectionError.getCode() == 10035 || connectionError.getCode() == 10052
						|| connectionError.getCode() == 10054 || connectionError.getCode() == 10060
						|| connectionError.getCode() == 32000) {
					if (StringUtils2.isEmpty(message) && !StringUtils2.sameText(errorInfo, "OK")) {
						message = errorInfo;
					}

					if (StringUtils2.isEmpty(message)) {
						message = StringUtils2.getErrorText(error);
					}

					throw new ErrorInfo(errorCode + "", message);
				}
			}
		}

		// Runs whether or not throwImmediately is set, and the first listed substring found in the
		// message throws. An empty string in the list matches every message, because
		// String.contains of an empty string is true.
		if (additionalErrors != null) {
			for(String extraError : additionalErrors) {
				if (message.contains(extraError)) {
					throw new ErrorInfo(errorCode + "", message);
				}
			}
		}

	}
}
