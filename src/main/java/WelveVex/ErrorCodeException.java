/*
 * An unchecked exception that carries an integer error code next to its message. All constructors
 * chain to the (cause, code, message) form. The static helpers pull a code and message out of any
 * Throwable. Foreign exceptions map to code 700 and get a "System error: " prefix on their
 * message.
 */
package WelveVex;

public class ErrorCodeException extends RuntimeException {

	public static final int CODE_OK = 0;

	public static final int CODE_SYSTEM_ERROR = 700;

	public static final int CODE_UNSPECIFIED = -1;

	public static final int CODE_USER_ERROR = 699;

	public static String messageOf(Throwable exception) {
		return exception.getMessage();
	}

	/**
	 * Only space, tab, CR and LF are trimmed, from both ends. A message of nothing but those
	 * characters becomes "", and a null message is returned as null.
	 */
	public static String trimmedMessage(Throwable exception, boolean trimSpaces) {
		String message = messageOf(exception);
		if (message != null && trimSpaces) {
			int start = 0;
			int end = message.length() - 1;
			while (start <= end && (
					message.charAt(start) == ' ' ||
					message.charAt(start) == '\t' ||
					message.charAt(start) == '\r' ||
					message.charAt(start) == '\n'))
				start++;
			while (start <= end && (
					message.charAt(end) == ' ' ||
					message.charAt(end) == '\t' ||
					message.charAt(end) == '\r' ||
					message.charAt(end) == '\n'))
				end--;
			if (start > end) {
				message = "";
			} else {
				message = message.substring(start, end + 1);
			}
		}
		return message;
	}

	public static int codeOf(Throwable exception) {
		return codeFor(exception);
	}

	private static int codeFor(Throwable exception) {
		if (exception instanceof ErrorCodeException)
			return ((ErrorCodeException)exception).getCode();
		// 700 is the same value as CODE_SYSTEM_ERROR.
		return 700;
	}

	private static String messageFor(Throwable exception) {
		if (exception instanceof ErrorCodeException)
			return ((ErrorCodeException)exception).getMessage();
		return "System error: " + messageOf(exception);
	}

	private int errorCode = 0;

	public ErrorCodeException(Throwable cause, int errorCode, String message) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ErrorCodeException(int errorCode, String message) {
		this(null, errorCode, message);
	}

	public ErrorCodeException(String message) {
		// Code 0 is the same value as CODE_OK.
		this(0, message);
	}

	public ErrorCodeException(Throwable cause, String message) {
		// The code is copied from the cause only when the cause is an ErrorCodeException. Any
		// other cause, including null, gets 700.
		this(cause, codeFor(cause), message);
	}

	public ErrorCodeException(Throwable cause) {
		this(cause, messageFor(cause));
	}

	public int getCode() {
		return this.errorCode;
	}
}
