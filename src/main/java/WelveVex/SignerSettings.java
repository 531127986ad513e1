package WelveVex;

/**
 * Holds a certificate, key bytes and text values for a signer.
 */
class SignerSettings {

	/** The certificate. */
	public CertificateHolder certificate = null;
	
	/** The key bytes. */
	public byte[] keyBytes = Constants.EMPTY_BYTES;
	
	/** The name text. */
	public String nameText = "";
	
	/** The value text. */
	public String valueText = "";
	
	/** The type text. */
	public String typeText = "";
	
	/** The extra text. */
	public String extraText = "";

}
