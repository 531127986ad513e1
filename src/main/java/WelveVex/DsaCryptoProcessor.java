package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

/**
 * DSA sign and verify. The input (a file, a stream or a byte array) is hashed with the hash
 * algorithm, or a hash value given beforehand is used as it is. sign signs the hash with the key,
 * or with the private key of the certificate when no key is set; verify checks the signature with
 * the signer key, or with the public key of the signer certificate. The hash is cut to the size
 * of the subgroup order (FIPS 186), and signatures are r and s as unsigned big-endian integers of
 * that size, one after the other, the form XML signatures use. With UseHex the hash value and the
 * signature are hex text.
 */
public class DsaCryptoProcessor extends Constants {
  // set while a facade applies its defaults
  public boolean initializing = false;

  private StatusListener2 listener;
  private boolean canonicalize;
  private int hashAlgorithm;
  private CertificateHolder keyCertificate;
  private CertificateHolder signerCertificate;
  private DsaKey2 key;
  private DsaKey2 signerKey;
  private byte[] hashValue;
  private byte[] signature;
  private String inputFile;
  private byte[] inputData;
  private InputStream inputStream;
  private boolean useHex;
  private String charset = "UTF-8";
  private long bytesProcessed;

  /**
   * The listener argument is kept only when it is a StatusListener2; the context goes to the
   * superclass.
   */
  public DsaCryptoProcessor(Object listener, Object context) {
    super(context);
    if (listener instanceof StatusListener2) {
      this.listener = (StatusListener2) listener;
    }
    reset();
  }

  /**
   * Clears the keys, certificates, input, hash value and signature; the hash algorithm goes back
   * to code 2 (SHA256).
   */
  public void reset() {
    close();
    canonicalize = false;
    hashAlgorithm = 2;
    keyCertificate = null;
    signerCertificate = null;
    key = new DsaKey2();
    signerKey = new DsaKey2();
    hashValue = new byte[0];
    signature = new byte[0];
    inputFile = "";
    inputData = new byte[0];
    useHex = false;
  }

  /** With canonicalize set, XML input data is signed and verified in its canonical (C14N) form. */
  public void setCanonicalize(boolean value) {
    canonicalize = value;
  }

  /** The hash code: 0 SHA1, 1 SHA224, 2 SHA256, 3 SHA384, 4 SHA512, 5 RIPEMD160. */
  public int getHashAlgorithm() {
    return hashAlgorithm;
  }

  public void setHashAlgorithm(int value) {
    hashAlgorithm = value;
  }

  /** The certificate whose private key signs when no key is set. */
  public CertificateHolder getKeyCertificate() {
    return keyCertificate;
  }

  public void setKeyCertificate(CertificateHolder certificate) {
    keyCertificate = certificate;
  }

  /** The certificate whose public key verifies when no signer key is set. */
  public CertificateHolder getSignerCertificate() {
    return signerCertificate;
  }

  public void setSignerCertificate(CertificateHolder certificate) {
    signerCertificate = certificate;
  }

  public DsaKey2 getKey() {
    return key;
  }

  public void setKey(DsaKey2 value) {
    key = value;
  }

  public DsaKey2 getSignerKey() {
    return signerKey;
  }

  public void setSignerKey(DsaKey2 value) {
    signerKey = value;
  }

  /** The hash sign computed, or the one to sign or verify when there is no input. */
  public byte[] getHashValue() {
    return hashValue;
  }

  public void setHashValue(byte[] value) {
    hashValue = value == null ? new byte[0] : value;
  }

  public byte[] getSignature() {
    return signature;
  }

  public void setSignature(byte[] value) {
    signature = value == null ? new byte[0] : value;
  }

  public String getInputFile() {
    return inputFile;
  }

  public void setInputFile(String value) {
    inputFile = value == null ? "" : value;
  }

  public byte[] getInputData() {
    return inputData;
  }

  public void setInputData(byte[] value) {
    inputData = value == null ? new byte[0] : value;
  }

  public void setInputStream(InputStream value) {
    inputStream = value;
  }

  public boolean isUseHex() {
    return useHex;
  }

  public void setUseHex(boolean value) {
    useHex = value;
  }

  /** The charset text is turned into bytes with; set through the Charset setting. */
  public String getCharset() {
    return charset;
  }

  @Override
  protected String config(PropertyRequest property) {
    if (property.matchesName("Charset")) {
      if (property.isValueless()) {
        return charset;
      }
      charset = property.getRawValue();
      return "";
    }
    return super.config(property);
  }

  /**
   * Makes a new DSA key pair (2048-bit prime) as the key.
   */
  public void createKey() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
      generator.initialize(2048);
      KeyPair pair = generator.generateKeyPair();
      DSAPrivateKey priv = (DSAPrivateKey) pair.getPrivate();
      DSAPublicKey pub = (DSAPublicKey) pair.getPublic();
      DSAParams params = priv.getParams();
      key = new DsaKey2(unsigned(params.getP()), unsigned(params.getQ()), unsigned(params.getG()),
          unsigned(priv.getX()), unsigned(pub.getY()));
    } catch (GeneralSecurityException ex) {
      throw new SqlException(ex, 106, SqlException.getMessageText(ex));
    }
  }

  /**
   * Signs the hash of the input (or the hash value) and keeps the result as the signature.
   */
  public void sign() {
    DsaKey dsaKey = signingKey();
    byte[] hash = prepareHash();
    try {
      DsaSigner signer = new DsaSigner();
      signer.setParameters(dsaKey);
      byte[] sig = signer.signHash(truncate(hash, dsaKey.subprime));
      signature = useHex ? StringUtil.stringToLatin1Bytes(toHex(sig)) : sig;
    } catch (ProviderException ex) {
      throw new SqlException(ex, 106, SqlException.getMessageText(ex));
    }
    reportStatus(0, "Signed.");
  }

  /**
   * Checks the signature over the hash of the input (or the hash value).
   */
  public boolean verify() {
    DsaKey dsaKey = verifyingKey();
    if (signature.length <= 0) {
      throw new SqlException(124, "Signature must be specified.");
    }
    byte[] hash = prepareHash();
    byte[] sig = useHex ? fromHex(new String(signature, java.nio.charset.StandardCharsets.ISO_8859_1)) : signature;
    try {
      DsaSigner verifier = new DsaSigner();
      verifier.setParameters(dsaKey);
      boolean valid = verifier.verifyHash(truncate(hash, dsaKey.subprime), sig);
      reportStatus(0, valid ? "Signature verified." : "Signature does not match.");
      return valid;
    } catch (ProviderException ex) {
      throw new SqlException(ex, 106, SqlException.getMessageText(ex));
    }
  }

  /**
   * Closes the input stream, if one is set, and drops it.
   */
  public void close() {
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException ex) {
        throw new SqlException(304, "Error closing the input stream.");
      } finally {
        inputStream = null;
      }
    }
  }

  // The hash of the input when there is any input, else the hash value, which must be set.
  private byte[] prepareHash() {
    if (inputFile.length() > 0 || inputData.length > 0 || inputStream != null) {
      byte[] hash = hashInput();
      hashValue = useHex ? StringUtil.stringToLatin1Bytes(toHex(hash)) : hash;
      return hash;
    }
    if (hashValue.length <= 0) {
      throw new SqlException(113, "Input data or HashValue must be specified.");
    }
    return useHex ? fromHex(new String(hashValue, java.nio.charset.StandardCharsets.ISO_8859_1)) : hashValue;
  }

  private byte[] hashInput() {
    InputStream in = inputStream;
    boolean owned = false;
    try {
      if (in == null) {
        owned = true;
        if (inputFile.length() > 0) {
          in = new FileInputStream(inputFile);
        } else if (canonicalize) {
          CanonicalizationPipe pipe = new CanonicalizationPipe();
          pipe.configure("C14N", "", false, false, "", false);
          pipe.matchElement(new String(inputData, java.nio.charset.StandardCharsets.UTF_8), true);
          in = new ByteArrayInputStream(StringUtil.stringToUtf8Bytes(pipe.beginStartTag()));
        } else {
          in = new ByteArrayInputStream(inputData);
        }
      }
      AbstractDigest hash = CryptoUtil2.createMac(BinaryUtils.digestName(hashAlgorithm));
      TextBuffer out = new TextBuffer();
      byte[] buffer = new byte[65536];
      bytesProcessed = 0;
      int n;
      while ((n = in.read(buffer)) > 0) {
        BinaryUtils.processCipher(hash, buffer, n, false, out);
        bytesProcessed += n;
        if (listener != null) {
          listener.onProgress(bytesProcessed, -1);
        }
      }
      BinaryUtils.processCipher(hash, new byte[0], 0, true, out);
      return out.getBytes();
    } catch (IOException ex) {
      throw new SqlException(104, "An I/O exception has occurred: " + SqlException.getMessageText(ex));
    } catch (ProviderException ex) {
      throw new SqlException(106, SqlException.getMessageText(ex));
    } finally {
      if (owned && in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          // the hash is complete; a failed close of our own stream changes nothing
        }
      }
    }
  }

  private DsaKey signingKey() {
    DsaKey dsaKey = new DsaKey();
    if (key != null && key.getPrivateValue() != null && key.getPrivateValue().length > 0) {
      key.getParameters(dsaKey);
      return dsaKey;
    }
    if (keyCertificate == null) {
      throw new SqlException(102, "No Key specified.");
    }
    PrivateKey pk = keyCertificate.getPrivateKey();
    if (!(pk instanceof DSAPrivateKey)) {
      throw new SqlException(121, "The specified certificate is not suitable for this operation.");
    }
    DSAParams params = ((DSAPrivateKey) pk).getParams();
    dsaKey.prime = unsigned(params.getP());
    dsaKey.subprime = unsigned(params.getQ());
    dsaKey.generator = unsigned(params.getG());
    dsaKey.privateValue = unsigned(((DSAPrivateKey) pk).getX());
    return dsaKey;
  }

  private DsaKey verifyingKey() {
    DsaKey dsaKey = new DsaKey();
    if (signerKey != null && signerKey.getPublicValue() != null && signerKey.getPublicValue().length > 0) {
      signerKey.getParameters(dsaKey);
      return dsaKey;
    }
    if (signerCertificate == null) {
      throw new SqlException(102, "No SignerKey specified.");
    }
    PublicKey pk = signerCertificate.getPublicKey();
    if (!(pk instanceof DSAPublicKey)) {
      throw new SqlException(121, "The specified certificate is not suitable for this operation.");
    }
    DSAParams params = ((DSAPublicKey) pk).getParams();
    dsaKey.prime = unsigned(params.getP());
    dsaKey.subprime = unsigned(params.getQ());
    dsaKey.generator = unsigned(params.getG());
    dsaKey.publicValue = unsigned(((DSAPublicKey) pk).getY());
    return dsaKey;
  }

  // The hash at the size of the subgroup order: a longer hash keeps its leftmost bytes, a shorter
  // one gets leading zeros, which leave its value as it is. The signer splits r and s by this size.
  private static byte[] truncate(byte[] hash, byte[] subprime) {
    int size = new BigInteger(1, subprime).bitLength() / 8;
    byte[] out = new byte[size];
    if (hash.length >= size) {
      System.arraycopy(hash, 0, out, 0, size);
    } else {
      System.arraycopy(hash, 0, out, size - hash.length, hash.length);
    }
    return out;
  }

  private static byte[] unsigned(BigInteger value) {
    byte[] b = value.toByteArray();
    if (b.length > 1 && b[0] == 0) {
      byte[] t = new byte[b.length - 1];
      System.arraycopy(b, 1, t, 0, t.length);
      return t;
    }
    return b;
  }

  private static String toHex(byte[] data) {
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16)).append(Character.forDigit(data[i] & 0xF, 16));
    }
    return sb.toString();
  }

  private static byte[] fromHex(String text) {
    String t = text.trim();
    if (t.length() % 2 != 0) {
      throw new SqlException(106, "Invalid hex value.");
    }
    byte[] out = new byte[t.length() / 2];
    for (int i = 0; i < out.length; i++) {
      int hi = Character.digit(t.charAt(2 * i), 16);
      int lo = Character.digit(t.charAt(2 * i + 1), 16);
      if (hi < 0 || lo < 0) {
        throw new SqlException(106, "Invalid hex value.");
      }
      out[i] = (byte) ((hi << 4) | lo);
    }
    return out;
  }

  private void reportStatus(int code, String text) {
    if (listener != null) {
      listener.onStatus(code, text);
    }
  }
}
