package WelveVex;

/**
 * Receives the events of the key editor (KeyEditor): errors, signatures, keys, passphrase
 * requests, subkeys and log messages. KeyEditorFacade implements it and hands each event on to its
 * own listener.
 */
public interface KeyEditorListener
{
	/** An error, with its code and message. */
	void onError(int errorCode, String message);

	/** A key of the key ring was listed. */
	void onKey(String algorithm, String keyId, String fingerprint, boolean hasSecretKey, String strength,
	                  int bitSize, String curveName);

	/** A passphrase is asked for; the listener may put it in passphrase[0]. */
	void onPassphrase(String userId, String keyId, String[] passphrase);

	/** A signature on the current key was listed. */
	void onSignature(String algorithm, String strength, String keyUsage, String keyId, String fingerprint,
	                 String aliases, String creationTime, int signatureType, int validity);

	/** A log message. */
	void onLog(String message);

	/** A subkey of the current key was listed. */
	void onSubkey(String keyId, String fingerprint, String algorithm, int keyLength, String curve,
	                    int keyFlags, String keyUsage, String creationTime, String expirationTime, boolean revoked);
}
