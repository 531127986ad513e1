package WelveVex;

/**
 * The events a SoapSecurityClient raises on the object it was created with (its owner): the
 * component that reads and writes secured SOAP messages (EbmsMessageComponent) or the session
 * facade over it (SoapSecurityFacade).
 */
interface MessageCallback
{
	/**
	 * A log line of the engine: the level name ("ERROR", "INFO", "DEBUG") and the text.
	 */
	public void fireLogEvent(String logType, String message);

	/**
	 * A signature was found: the issuer, serial number and subject key identifier (Base64) of the
	 * certificate that signed it as the message names it, and the certificate itself (Base64) when
	 * the message carries it. The owner may set the verifying certificate now; it is read after
	 * the event.
	 */
	public void onVerifyingCertificate(String issuer, String serialNumber, String subjectKeyIdentifier, String certEncoded);

	/**
	 * Encrypted content was found: the issuer and serial number of the certificate the key was
	 * encrypted for, the key encryption algorithm, and the subject key identifier when the message
	 * names one. The owner may set the decryption certificate now; it is read after the event.
	 */
	public void onDecryptionCertificate(String issuer, String serialNumber, String keyEncryptionAlgorithm, byte[] subjectKeyIdentifier);

	/**
	 * A SOAP header block that must be understood and that the engine does not process itself: its
	 * name, its namespace URI and role (actor), and its XML. understood[0] starts true; an owner
	 * that sets it to false makes the message fail with a MustUnderstand error.
	 */
	public void onHeaders(String name, String[] namespaceAndRole, String xml, boolean[] understood);
}
