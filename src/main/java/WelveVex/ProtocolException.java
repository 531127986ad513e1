package WelveVex;

/**
 * Raised when a MySQL protocol packet can't be read or written. The code tells the kind of
 * failure: 1 for a packet that can't be read, 3 for a bad request or index, 4 for an unsupported
 * protocol or authentication feature.
 */
public class ProtocolException extends Exception {

	private final int code;

	public ProtocolException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
