package WelveVex;

/**
 * Receives the events of a secure POP3 client (SecurePop3Client): the POP3 events of
 * Pop3EventListener, and the server certificate TLS met and TLS status texts.
 */
public interface SecurePop3Listener extends Pop3EventListener {
	/**
	 * The server certificate: its encoding, subject, issuer and status; setting accept[0] accepts
	 * it.
	 */
	void onCertificate(byte[] SubjectBytes, String Issuer, String SerialNumber, String Thumbprint, boolean[] Accept);

	/** A status text of TLS. */
	void onNotify(String Text);
}
