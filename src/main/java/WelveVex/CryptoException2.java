package WelveVex;

/**
 * Checked exception raised by the cipher, hash and key engines: the ProviderException of the
 * engines, so overrides may throw either name. Callers that must not throw a checked exception
 * turn it into an ApiException. It is a DatabaseException with an empty code, because the value
 * parsers and evaluators that declare DatabaseException also raise its subclass CryptoException.
 */
public class CryptoException2 extends ProviderException {
	private static final long serialVersionUID = 1L;

	public CryptoException2(String message) {
		super(message);
	}
}
