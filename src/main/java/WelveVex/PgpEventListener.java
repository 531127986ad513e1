package WelveVex;

/**
 * Events of the PGP engine, passed on by the components that use it (PgpProcessor,
 * PgpMessageProcessor, GisbSender).
 */
public interface PgpEventListener {
   /** An error reported by the engine. */
   void onError(int code, String message);

   /** A passphrase is needed for the key keyId of type keyType; the first item of the array takes it. */
   void onKeyPassphrase(String keyType, String keyId, String[] passphrase);

   /** A message is encrypted for the key keyId using keyAlgorithm. */
   void onEncryptionInfo(String keyId, String keyAlgorithm);

   /** A message is signed by signedBy with the given signing and public key algorithms. */
   void onSignatureInfo(String signedBy, String signingAlgorithm, String publicKeyAlgorithm);

   /** The result of checking the signature of key keyId. */
   void onVerificationStatus(String keyId, int signatureResult);

   /** A log line. */
   void onLog(String message);

   /** Progress: bytes done, percent done, kind of operation; setting cancel[0] stops it. */
   void onProgress(long bytesCompleted, int percentComplete, int progressType, boolean[] cancel);
}
