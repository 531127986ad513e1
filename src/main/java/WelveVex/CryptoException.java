package WelveVex;

/**
 * Checked exception of the crypto factory, the value parsers and the test tools. It is a
 * CryptoException2, so the callers that catch CryptoException2 around the factory also catch it,
 * and so a DatabaseException, which the parsers that raise it declare.
 */
public class CryptoException extends CryptoException2 {
	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}
}
