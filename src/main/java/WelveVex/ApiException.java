package WelveVex;

/**
 * Unchecked exception of the protocol and component layer that carries a numeric error code. It
 * is a SqlException under the name its callers use: the constructors, getErrorCode and the static
 * message helpers (getMessageText, getTrimmedMessage) come from SqlException.
 */
public class ApiException extends SqlException {
	private static final long serialVersionUID = 1L;

	public ApiException(Throwable ex, int errorCode, String message) {
		super(ex, errorCode, message);
	}

	public ApiException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ApiException(String message) {
		super(message);
	}

	public ApiException(Throwable ex, String message) {
		super(ex, message);
	}

	public ApiException(Throwable ex) {
		super(ex);
	}

	/**
	 * The error code, the same value as getErrorCode.
	 */
	public int getCode() {
		return getErrorCode();
	}
}
