package WelveVex;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * DSA sign and verify over a byte array, on the JDK's java.security.Signature. The signing key is
 * the private key of the key certificate; verifying uses the public key of the signer
 * certificate. Signatures are in the form XML signatures use: r and s as unsigned big-endian
 * integers of the subgroup size, one after the other.
 */
public class CryptoEngine extends Constants {
  // set while a facade applies its defaults
  public boolean initializing = false;

  private StatusListener2 listener;
  private int hashAlgorithm;
  private KeyMaterial2 keyCertificate;
  private KeyMaterial2 signerCertificate;
  private byte[] inputData;
  private byte[] signature;

  /**
   * The listener argument is kept only when it is a StatusListener2; the context goes to the
   * superclass.
   */
  public CryptoEngine(Object listener, Object context) {
    super(context);
    if (listener instanceof StatusListener2) {
      this.listener = (StatusListener2) listener;
    }
    reset();
  }

  /**
   * Clears the certificates, the input and the signature; the hash algorithm goes back to code 2
   * (SHA256).
   */
  public void reset() {
    hashAlgorithm = 2;
    keyCertificate = null;
    signerCertificate = null;
    inputData = new byte[0];
    signature = new byte[0];
  }

  /** The hash code: 0 SHA1, 1 SHA224, 2 SHA256, 3 SHA384, 4 SHA512. */
  public int getHashAlgorithm() {
    return hashAlgorithm;
  }

  public void setHashAlgorithm(int value) {
    hashAlgorithm = value;
  }

  public KeyMaterial2 getKeyCertificate() {
    return keyCertificate;
  }

  public void setKeyCertificate(KeyMaterial2 certificate) {
    keyCertificate = certificate;
  }

  public KeyMaterial2 getSignerCertificate() {
    return signerCertificate;
  }

  public void setSignerCertificate(KeyMaterial2 certificate) {
    signerCertificate = certificate;
  }

  public void setInputData(byte[] value) {
    inputData = value == null ? new byte[0] : value;
  }

  public byte[] getSignature() {
    return signature;
  }

  public void setSignature(byte[] value) {
    signature = value == null ? new byte[0] : value;
  }

  /**
   * Signs the input data with the private key of the key certificate and keeps the result as the
   * signature.
   */
  public void sign() {
    if (keyCertificate == null) {
      throw new SqlException(102, "No Key specified.");
    }
    PrivateKey key;
    try {
      key = keyCertificate.getPrivateKey();
    } catch (Exception ex) {
      throw new SqlException(121, "The specified certificate is not suitable for this operation.");
    }
    if (key == null || !"DSA".equalsIgnoreCase(key.getAlgorithm())) {
      throw new SqlException(121, "The specified certificate is not suitable for this operation.");
    }
    try {
      Signature signer = Signature.getInstance(algorithmName());
      signer.initSign(key);
      signer.update(inputData);
      signature = signer.sign();
    } catch (GeneralSecurityException ex) {
      throw new SqlException(ex, 106, SqlException.getMessageText(ex));
    }
    reportStatus(0, "Signed " + inputData.length + " bytes.");
  }

  /**
   * Checks the signature over the input data with the public key of the signer certificate.
   */
  public boolean verify() {
    if (signerCertificate == null) {
      throw new SqlException(102, "No SignerKey specified.");
    }
    if (signature.length <= 0) {
      throw new SqlException(124, "Signature must be specified.");
    }
    PublicKey key;
    try {
      key = signerCertificate.getPublicKey();
    } catch (Exception ex) {
      throw new SqlException(121, "The specified certificate is not suitable for this operation.");
    }
    if (key == null || !"DSA".equalsIgnoreCase(key.getAlgorithm())) {
      throw new SqlException(121, "The specified certificate is not suitable for this operation.");
    }
    try {
      Signature verifier = Signature.getInstance(algorithmName());
      verifier.initVerify(key);
      verifier.update(inputData);
      boolean valid = verifier.verify(signature);
      reportStatus(0, valid ? "Signature verified." : "Signature does not match.");
      return valid;
    } catch (java.security.SignatureException ex) {
      // A signature of the wrong length or form does not verify.
      return false;
    } catch (GeneralSecurityException ex) {
      throw new SqlException(ex, 106, SqlException.getMessageText(ex));
    }
  }

  private String algorithmName() {
    switch (hashAlgorithm) {
      case 0:
        return "SHA1withDSAinP1363Format";
      case 1:
        return "SHA224withDSAinP1363Format";
      case 2:
        return "SHA256withDSAinP1363Format";
      case 3:
        return "SHA384withDSAinP1363Format";
      case 4:
        return "SHA512withDSAinP1363Format";
      default:
        throw new SqlException(106, "Hash algorithm " + BinaryUtils.digestName(hashAlgorithm) + " is not supported for DSA.");
    }
  }

  private void reportStatus(int code, String text) {
    if (listener != null) {
      listener.onStatus(code, text);
    }
  }
}
