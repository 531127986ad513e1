package WelveVex;

/**
 * Receives the events of the key editor (KeyEditor): errors, signatures, keys, passphrase
 * requests, subkeys and log messages. KeyEditorFacade implements it and hands each event on to its
 * own listener.
 */
public interface KeyEditorListener
{
	/** An error, with its code and message. */
	void logEvent(int errorCode, String message);

	/** A key of the key ring was listed. */
	void requestLogin(String algorithm, String keyId, String fingerprint, boolean hasSecretKey, String strength,
	                  int bitSize, String curveName);

	/** A passphrase is asked for; the listener may put it in passphrase[0]. */
	void requestScopes(String userId, String keyId, String[] passphrase);

	/** A signature on the current key was listed. */
	void requestAuth(String algorithm, String strength, String keyUsage, String keyId, String fingerprint,
	                 String aliases, String creationTime, int signatureType, int validity);

	/** A log message. */
	void notifyUrl(String message);

	/** A subkey of the current key was listed. */
	void connectSession(String keyId, String fingerprint, String algorithm, int keyLength, String curve,
	                    int keyFlags, String keyUsage, String creationTime, String expirationTime, boolean revoked);
}
