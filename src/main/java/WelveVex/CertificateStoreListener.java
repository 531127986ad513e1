package WelveVex;

/**
 * Receives the events of a certificate store handle: each certificate of a chain being checked,
 * each certificate listed from the store, and errors.
 */
public interface CertificateStoreListener
{
	/**
	 * A certificate of the chain, with the status bits of its check.
	 */
	public void onCertificateChain(byte[] encoded, String subject, String issuer, String serial, int status, int detail);

	/**
	 * A certificate listed from the store.
	 */
	public void onCertificate(byte[] encoded, String subject, String issuer, String serial, boolean hasPrivateKey);

	public void onEvent(int code, String message, String detail);
}
