package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps one RsaCryptoProcessor and exposes its settings as flat properties. Every ApiException the
 * engine throws is rethrown as ConnectionClosedException, so callers handle one exception type.
 * The class also serves as the engine's StatusListener and relays its callbacks to the optional
 * PositionedWriter.
 */
public class RsaCryptoFacade implements StatusListener
{
  /**
   * These codes are the same values that getHashAlgorithmName and setHashAlgorithmName map to and
   * from. If a code changes here, both switch tables below must change with it.
   */
  public static final int HASH_SHA1       = 0;
  public static final int HASH_SHA224     = 1;
  public static final int HASH_SHA256     = 2;
  public static final int HASH_SHA384     = 3;
  public static final int HASH_SHA512     = 4;
  public static final int HASH_RIPEMD160  = 5;
  public static final int HASH_MD2        = 6;
  public static final int HASH_MD5        = 7;
  public static final int HASH_MD5SHA1    = 8;


  /**
   * Assigned once in the constructor and never replaced afterwards. Every accessor dereferences it
   * directly; only dispose checks it for null.
   */
  private RsaCryptoProcessor engine  = null;
  /**
   * May stay null. reportError and reportCount then drop the messages.
   */
  private PositionedWriter   listener = null;


  public RsaCryptoFacade()
  {
    this(null);
  }

  public RsaCryptoFacade(PositionedWriter status)
  {
    this(status, null);
  }

  /**
   * When owner is null, this facade is passed to the engine as the owner as well as the listener.
   */
  public RsaCryptoFacade(PositionedWriter status, Object owner)
  {
    listener = status;

    try
    {
      // Passing this as the first argument routes the engine's error and count callbacks back into
      // reportError and reportCount.
      engine = new RsaCryptoProcessor(this, owner != null ? owner : this);

      // The defaults below are applied while this flag is set, and the flag is cleared once they
      // are done.
      engine.initializing = true;

      engine.setActive(false);

      // Code 2 is HASH_SHA256, so a new facade reports "SHA256" from getHashAlgorithmName.
      engine.setHashAlgorithm(2);

      // The data properties start as empty arrays and the file names as empty strings, not null.
      // Code that reads them right after construction therefore gets an empty value rather than
      // null.
      engine.setSignature(new byte[0]);
      engine.setHashValue(new byte[0]);
      engine.setInputFileName("");
      engine.setInputData(new byte[0]);
      engine.setOutputFileName("");

      engine.setUsePss(false);

      engine.setOverwrite(false);
      engine.setBase64(false);
      engine.setUseOaep(false);
    }
    catch (ApiException ex)
    {
    }
    // This line sits outside the try block, so the flag is cleared even if one of the setters
    // above threw. In that case the settings after the failing call keep whatever values the
    // engine gave them, and the exception is discarded.
    engine.initializing = false;
  }


 /**
  * Sets the listener for receiving notifications and error messages.
  *
  * @param  status
  *     A PositionedWriter object to receive messages.
  */
  public void setListener(PositionedWriter status)
  {
    // The listener can be replaced or set to null at any time. Only callbacks that arrive after
    // the change go to the new value.
    listener = status;
  }


 /**
  * Sets the KeyCertificate property to its default (undefined) value.
  */
  public void clearKeyCertificate()
  {
    try
    {
      // Null means the KeyCertificate is undefined. resetKeyCertificate instead installs a new,
      // empty CertificateInfo.
      engine.setKeyCertificate((CertificateInfo)null);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Resets the value of the KeyCertificate property.
  */
  public void resetKeyCertificate()
  {
    try
    {
      // This installs a fresh CertificateInfo with no content, which is different from the null
      // set by clearKeyCertificate.
      engine.setKeyCertificate(new CertificateInfo());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property to a text value.
  *
  * @param  certificateText
  *    The value to assign to the property.
  */
  public void setKeyCertificateFromText(String certificateText)
  {
    try
    {
      engine.setKeyCertificate(new CertificateInfo(certificateText));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property, the certificate whose private key signs, to the certificate
  * of the given subject in a certificate store.
  */
  public void initSigner(int storeType, String store, String storePassword, String subject)
  {
    try
    {
      engine.setKeyCertificate(new CertificateInfo(storeType, store, storePassword, subject));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property from a certificate store, with a configuration string for the
  * store.
  */
  public void initSigner(int storeType, String store, String storePassword, String subject, String configuration)
  {
    try
    {
      engine.setKeyCertificate(new CertificateInfo(storeType, store, storePassword, subject, configuration));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the input data to sign to the UTF-8 bytes of the text.
  */
  public void setSigningInput(String text)
  {
    try
    {
      engine.setInputData(text == null ? new byte[0] : text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Signs the input data with the key certificate; the result is the SignatureData property.
  */
  public void sign()
  {
    try
    {
      engine.sign();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property to a binary value.
  *
  * @param  certificateBytes
  *    The value to assign to the property.
  */
  public void setKeyCertificateFromBytes(byte[] certificateBytes)
  {
    try
    {
      // The byte[][]{...}[0] wrapper just yields a clone of the array, or null when the argument
      // is null. Later changes to the caller's array therefore do not reach the stored
      // certificate. Every byte[] setter in this class uses the same pattern.
      engine.setKeyCertificate(new CertificateInfo(new byte[][]{certificateBytes != null ? certificateBytes.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property from a set of parameters.
  */
  public void setKeyCertificateFromFields(int certificateType, String commonName, String email, String friendlyName)
  {
    try
    {
      engine.setKeyCertificate(new CertificateInfo(certificateType, commonName, email, friendlyName));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property from a set of parameters.
  */
  public void setKeyCertificateFromFields(int certificateType, String commonName, String organization, String email, String friendlyName)
  {
    try
    {
      engine.setKeyCertificate(new CertificateInfo(certificateType, commonName, organization, email, friendlyName));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property from a set of parameters.
  */
  public void setKeyCertificateFromFields(int certificateType, String commonName, String organization, byte[] publicKey)
  {
    try
    {
      // Only the public key array is cloned. The String arguments are passed through as they are.
      engine.setKeyCertificate(new CertificateInfo(certificateType, commonName, organization, new byte[][]{publicKey != null ? publicKey.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property from a set of parameters.
  */
  public void setKeyCertificateFromFields(int certificateType, byte[] publicKey, String commonName, String email)
  {
    try
    {
      engine.setKeyCertificate(new CertificateInfo(certificateType, new byte[][]{publicKey != null ? publicKey.clone() : null}[0], commonName, email));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property from a set of parameters.
  */
  public void setKeyCertificateFromFields(int certificateType, byte[] publicKey, String commonName, String organization, String email)
  {
    try
    {
      engine.setKeyCertificate(new CertificateInfo(certificateType, new byte[][]{publicKey != null ? publicKey.clone() : null}[0], commonName, organization, email));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the KeyCertificate property from a set of parameters.
  */
  public void setKeyCertificateFromFields(int certificateType, byte[] publicKey, String commonName, byte[] friendlyName)
  {
    try
    {
      // Both arrays are cloned separately, and either one may be null.
      engine.setKeyCertificate(new CertificateInfo(certificateType, new byte[][]{publicKey != null ? publicKey.clone() : null}[0], commonName, new byte[][]{friendlyName != null ? friendlyName.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyName property.
   */
  public String getKeyName()
  {
    // Every certificate getter reads from the object the engine returns at call time. Replacing
    // the certificate with one of the set, reset or clear methods changes what every later getter
    // sees.
    return engine.getKeyCertificate().getName();
  }


 /**
   * Gets the KeyData property.
   */
  public byte[] getKeyData()
  {
    return engine.getKeyCertificate().getData();
  }


  /**
   * Sets the KeyData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setKeyData(byte[] dataValue)
  {
    try
    {
      // The property is set on the current KeyCertificate itself, so no new certificate is
      // created.
      engine.getKeyCertificate().setData(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the KeyData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setKeyData(byte[] dataValue, int offset, int size)
  {
    try
    {
      // Only the range of size bytes starting at offset is passed on; StringUtil.copySlice decides
      // how a range outside the array is handled. For example, offset 2 and size 3 on a 10-byte
      // array keep bytes 2, 3 and 4.
      engine.getKeyCertificate().setData(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the KeyData property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setKeyData(String dataValue)
  {
    try
    {
      // String.getBytes() uses the platform default charset, so the stored bytes can differ
      // between machines for non-ASCII text. A null argument throws NullPointerException here, and
      // that exception is not wrapped.
      engine.getKeyCertificate().setData(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyAlias property.
   */
  public String getKeyAlias()
  {
    return engine.getKeyCertificate().getAlias();
  }


 /**
   * Gets the KeyFormat property.
   */
  public String getKeyFormat()
  {
    return engine.getKeyCertificate().getFormat();
  }


 /**
   * Sets the KeyFormat property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setKeyFormat(String stringValue)
  {
    try
    {
      engine.getKeyCertificate().setFormat(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyIssuer property.
   */
  public String getKeyIssuer()
  {
    return engine.getKeyCertificate().getIssuer();
  }


 /**
   * Gets the KeyUsage property.
   */
  public String getKeyUsage()
  {
    return engine.getKeyCertificate().getUsage();
  }


 /**
   * Gets the KeyProvider property.
   */
  public String getKeyProvider()
  {
    return engine.getKeyCertificate().getProvider();
  }


 /**
   * Sets the KeyProvider property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setKeyProvider(String stringValue)
  {
    try
    {
      engine.getKeyCertificate().setProvider(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyVersion property.
   */
  public String getKeyVersion()
  {
    return String.valueOf(engine.getKeyCertificate().getVersion());
  }


 /**
   * Gets the KeyFlag property.
   */
  public boolean hasKeyFlag()
  {
    return engine.getKeyCertificate().hasFlag();
  }


 /**
   * Gets the KeyAlgorithm property.
   */
  public String getKeyAlgorithm()
  {
    return engine.getKeyCertificate().getAlgorithm();
  }


 /**
   * Gets the KeyEncoding property.
   */
  public String getKeyEncoding()
  {
    return engine.getKeyCertificate().getEncoding();
  }


 /**
   * Gets the KeyLength property.
   */
  public String getKeyLength()
  {
    return String.valueOf(engine.getKeyCertificate().getLength());
  }


 /**
   * Sets the KeyAlgorithm property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setKeyAlgorithm(String stringValue)
  {
    try
    {
      engine.getKeyCertificate().setAlgorithm(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyBits property.
   */
  public int getKeyBits()
  {
    return engine.getKeyCertificate().getBits();
  }


 /**
   * Gets the KeySerial property.
   */
  public String getKeySerial()
  {
    return engine.getKeyCertificate().getSerial();
  }


 /**
   * Gets the KeyParams property.
   */
  public String getKeyParams()
  {
    return engine.getKeyCertificate().getParams();
  }


 /**
   * Gets the KeyBytes property.
   */
  public byte[] getKeyBytes()
  {
    return engine.getKeyCertificate().getBytes();
  }


  /**
   * Sets the KeyBytes property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setKeyBytes(byte[] dataValue)
  {
    try
    {
      engine.getKeyCertificate().setBytes(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the KeyBytes property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setKeyBytes(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getKeyCertificate().setBytes(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the KeyBytes property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setKeyBytes(String dataValue)
  {
    try
    {
      engine.getKeyCertificate().setBytes(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyToken property.
   */
  public String getKeyToken()
  {
    return engine.getKeyCertificate().getToken();
  }


 /**
   * Sets the KeyToken property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setKeyToken(String stringValue)
  {
    try
    {
      engine.getKeyCertificate().setToken(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyType property.
   */
  public int getKeyType()
  {
    return engine.getKeyCertificate().getStoreType();
  }


 /**
   * Gets the text value of the KeyType property.
   */
  public String getKeyTypeName()
  {
    try
    {
      int keyType = getKeyType();
      // Valid codes are 0 to 22 and 99. Any other value, for example 23 or 50, throws an
      // ApiException inside this try block, and the catch rethrows it as
      // ConnectionClosedException.
      switch (keyType)
      {
      // This table must stay the mirror image of the name checks in setKeyTypeName.
      case 0: return "USER";
      case 1: return "MACHINE";
      case 2: return "PFXFILE";
      case 3: return "PFXBLOB";
      case 4: return "JKSFILE";
      case 5: return "JKSBLOB";
      case 6: return "PEMKEY_FILE";
      case 7: return "PEMKEY_BLOB";
      case 8: return "PUBLIC_KEY_FILE";
      case 9: return "PUBLIC_KEY_BLOB";
      case 10: return "SSHPUBLIC_KEY_BLOB";
      case 11: return "P7BFILE";
      case 12: return "P7BBLOB";
      case 13: return "SSHPUBLIC_KEY_FILE";
      case 14: return "PPKFILE";
      case 15: return "PPKBLOB";
      case 16: return "XMLFILE";
      case 17: return "XMLBLOB";
      case 18: return "JWKFILE";
      case 19: return "JWKBLOB";
      case 20: return "SECURITY_KEY";
      case 21: return "BCFKSFILE";
      case 22: return "BCFKSBLOB";
      // 99 stands apart from the 0 to 22 run.
      case 99: return "AUTO";
      default: throw new ApiException("The Enum value '" + keyType + "' is invalid.");
      }
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the KeyType property.
   *
   * @param  keyType
    *    The byte or integer value of the KeyType
   */
  public void setKeyType(int keyType)
  {
    try
    {
      engine.getKeyCertificate().setStoreType(keyType);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the KeyTypeName property.
   *
   * @param  keyType
    *    The string value of the KeyType
   */
  public void setKeyTypeName(String keyType)
  {
    try
    {
      // A null name is rejected explicitly, so it is reported as ApiException wrapped in
      // ConnectionClosedException rather than as a NullPointerException.
      if (keyType == null)
        throw new ApiException("The Enum string value can't be null.");
      else if (keyType.equalsIgnoreCase("USER")) setKeyType(0);
      else if (keyType.equalsIgnoreCase("MACHINE")) setKeyType(1);
      else if (keyType.equalsIgnoreCase("PFXFILE")) setKeyType(2);
      else if (keyType.equalsIgnoreCase("PFXBLOB")) setKeyType(3);
      else if (keyType.equalsIgnoreCase("JKSFILE")) setKeyType(4);
      else if (keyType.equalsIgnoreCase("JKSBLOB")) setKeyType(5);
      else if (keyType.equalsIgnoreCase("PEMKEY_FILE")) setKeyType(6);
      else if (keyType.equalsIgnoreCase("PEMKEY_BLOB")) setKeyType(7);
      else if (keyType.equalsIgnoreCase("PUBLIC_KEY_FILE")) setKeyType(8);
      else if (keyType.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setKeyType(9);
      else if (keyType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setKeyType(10);
      else if (keyType.equalsIgnoreCase("P7BFILE")) setKeyType(11);
      else if (keyType.equalsIgnoreCase("P7BBLOB")) setKeyType(12);
      else if (keyType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setKeyType(13);
      else if (keyType.equalsIgnoreCase("PPKFILE")) setKeyType(14);
      else if (keyType.equalsIgnoreCase("PPKBLOB")) setKeyType(15);
      else if (keyType.equalsIgnoreCase("XMLFILE")) setKeyType(16);
      else if (keyType.equalsIgnoreCase("XMLBLOB")) setKeyType(17);
      else if (keyType.equalsIgnoreCase("JWKFILE")) setKeyType(18);
      else if (keyType.equalsIgnoreCase("JWKBLOB")) setKeyType(19);
      else if (keyType.equalsIgnoreCase("SECURITY_KEY")) setKeyType(20);
      else if (keyType.equalsIgnoreCase("BCFKSFILE")) setKeyType(21);
      else if (keyType.equalsIgnoreCase("BCFKSBLOB")) setKeyType(22);
      else if (keyType.equalsIgnoreCase("AUTO")) setKeyType(99);
      else throw new ApiException("The Enum string value '" + keyType + "' is invalid.");
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyExtra property.
   */
  public String getKeyExtra()
  {
    return engine.getKeyCertificate().getExtra();
  }


 /**
   * Sets the KeyExtra property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setKeyExtra(String stringValue)
  {
    try
    {
      engine.getKeyCertificate().setExtra(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyRaw property.
   */
  public String getKeyRaw()
  {
    return rawText(engine.getKeyCertificate().getRaw());
  }


 /**
   * Gets the KeyX property.
   */
  public String getKeyX()
  {
    return engine.getKeyCertificate().getX();
  }


 /**
   * Gets the KeyY property.
   */
  public String getKeyY()
  {
    return engine.getKeyCertificate().getY();
  }


 /**
   * Gets the KeyZ property.
   */
  public String getKeyZ()
  {
    return engine.getKeyCertificate().getZ();
  }


 /**
   * Gets the KeyW property.
   */
  public String getKeyW()
  {
    return engine.getKeyCertificate().getW();
  }


 /**
   * Sets the KeyW property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setKeyW(String stringValue)
  {
    try
    {
      engine.getKeyCertificate().setW(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyCount property.
   */
  public int getKeyCount()
  {
    return engine.getKeyCertificate().getCount();
  }


  /**
   * Sets the KeyCount property.
   *
   * @param  intValue
    *    The value to assign to the property.
   */
  public void setKeyCount(int intValue)
  {
    try
    {
      engine.getKeyCertificate().setCount(intValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyPolicy property.
   */
  public String getKeyPolicy()
  {
    return engine.getKeyCertificate().getPolicy();
  }


 /**
   * Gets the HashAlgorithm property.
   */
  public int getHashAlgorithm()
  {
    return engine.getHashAlgorithm();
  }


 /**
   * Gets the text value of the HashAlgorithm property.
   */
  public String getHashAlgorithmName()
  {
    try
    {
      int hashAlgorithm = getHashAlgorithm();
      // Valid codes are 0 to 8, the same as the HASH_ constants. Any other code throws, and the
      // exception is wrapped.
      switch (hashAlgorithm)
      {
      case 0: return "SHA1";
      case 1: return "SHA224";
      case 2: return "SHA256";
      case 3: return "SHA384";
      case 4: return "SHA512";
      case 5: return "RIPEMD160";
      case 6: return "MD2";
      case 7: return "MD5";
      case 8: return "MD5SHA1";
      default: throw new ApiException("The Enum value '" + hashAlgorithm + "' is invalid.");
      }
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the HashAlgorithm property.
   *
   * @param  hashAlgorithm
    *    The byte or integer value of the HashAlgorithm
   */
  public void setHashAlgorithm(int hashAlgorithm)
  {
    try
    {
      engine.setHashAlgorithm(hashAlgorithm);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the HashAlgorithmName property.
   *
   * @param  hashAlgorithm
    *    The string value of the HashAlgorithm
   */
  public void setHashAlgorithmName(String hashAlgorithm)
  {
    try
    {
      // Names are compared without regard to case. An unknown or null name throws and leaves the
      // current algorithm unchanged.
      if (hashAlgorithm == null)
        throw new ApiException("The Enum string value can't be null.");
      else if (hashAlgorithm.equalsIgnoreCase("SHA1")) setHashAlgorithm(0);
      else if (hashAlgorithm.equalsIgnoreCase("SHA224")) setHashAlgorithm(1);
      else if (hashAlgorithm.equalsIgnoreCase("SHA256")) setHashAlgorithm(2);
      else if (hashAlgorithm.equalsIgnoreCase("SHA384")) setHashAlgorithm(3);
      else if (hashAlgorithm.equalsIgnoreCase("SHA512")) setHashAlgorithm(4);
      else if (hashAlgorithm.equalsIgnoreCase("RIPEMD160")) setHashAlgorithm(5);
      else if (hashAlgorithm.equalsIgnoreCase("MD2")) setHashAlgorithm(6);
      else if (hashAlgorithm.equalsIgnoreCase("MD5")) setHashAlgorithm(7);
      else if (hashAlgorithm.equalsIgnoreCase("MD5SHA1")) setHashAlgorithm(8);
      else throw new ApiException("The Enum string value '" + hashAlgorithm + "' is invalid.");
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignatureData property.
   */
  public byte[] getSignatureData()
  {
    return engine.getSignature();
  }


  /**
   * Sets the SignatureData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setSignatureData(byte[] dataValue)
  {
    try
    {
      engine.setSignature(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the SignatureData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setSignatureData(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.setSignature(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the SignatureData property to a binary value, converting from the
   * given string using the engine's text encoding.
   *
   * @param  textData
    *    The text value to assign to the property.
   */
  public void setSignatureDataText(String textData)
  {
    try
    {
      // This uses the engine's text encoding, unlike the String overloads of the certificate and
      // key-part setters, which use the platform default charset.
      engine.setSignature(StringUtil.toBytes(textData, engine.getTextEncoding()));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the PublicKeyData property.
   */
  public byte[] getPublicKeyData()
  {
    return engine.getHashValue();
  }


  /**
   * Sets the PublicKeyData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setPublicKeyData(byte[] dataValue)
  {
    try
    {
      engine.setHashValue(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PublicKeyData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setPublicKeyData(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.setHashValue(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PublicKeyData property to a binary value, converting from the
   * given string using the engine's text encoding.
   *
   * @param  textData
    *    The text value to assign to the property.
   */
  public void setPublicKeyDataText(String textData)
  {
    try
    {
      // The engine's text encoding applies here too, so the result matches setSignatureDataText
      // for the same input.
      engine.setHashValue(StringUtil.toBytes(textData, engine.getTextEncoding()));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the InputFileName property.
   */
  public String getInputFileName()
  {
    return engine.getInputFileName();
  }


 /**
   * Sets the InputFileName property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setInputFileName(String stringValue)
  {
    try
    {
      engine.setInputFileName(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the EncryptedData property.
   */
  public byte[] getEncryptedData()
  {
    return engine.getInputData();
  }


  /**
   * Sets the EncryptedData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setEncryptedData(byte[] dataValue)
  {
    try
    {
      engine.setInputData(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the EncryptedData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setEncryptedData(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.setInputData(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the EncryptedData property to a binary value, converting from the
   * given string using the engine's text encoding.
   *
   * @param  textData
    *    The text value to assign to the property.
   */
  public void setEncryptedDataText(String textData)
  {
    try
    {
      // The encoding rule is the same as in setSignatureDataText.
      engine.setInputData(StringUtil.toBytes(textData, engine.getTextEncoding()));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Sets the KeyContainer property to its default (undefined) value.
   */
  public void clearKeyContainer()
  {
    try
    {
      // Null leaves the KeyContainer undefined. resetKeyContainer installs an empty RsaKey
      // instead.
      engine.setKeyContainer((RsaKey)null);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Resets the value of the KeyContainer property.
  */
  public void resetKeyContainer()
  {
    try
    {
      engine.setKeyContainer(new RsaKey());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the value of the KeyContainer (RsaKey) property from two binary buffers.
  */
  public void setKeyContainerFromBytes(byte[] data, byte[] privateKey)
  {
    try
    {
      // Each buffer is cloned independently, and null entries pass through as null.
      engine.setKeyContainer(new RsaKey(new byte[][]{data != null ? data.clone() : null}[0],new byte[][]{privateKey != null ? privateKey.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the value of the KeyContainer (RsaKey) property from six binary buffers.
  */
  public void setKeyContainerFromBytes(byte[] exponentP, byte[] exponentQ, byte[] modulus, byte[] inverseQ, byte[] privateExponent, byte[] primeQ)
  {
    try
    {
      // The six buffers go to the RsaKey constructor in the order they are listed. Reordering the
      // parameters here would silently swap key parts.
      engine.setKeyContainer(new RsaKey(new byte[][]{exponentP != null ? exponentP.clone() : null}[0],new byte[][]{exponentQ != null ? exponentQ.clone() : null}[0],new byte[][]{modulus != null ? modulus.clone() : null}[0],new byte[][]{inverseQ != null ? inverseQ.clone() : null}[0],new byte[][]{privateExponent != null ? privateExponent.clone() : null}[0],new byte[][]{primeQ != null ? primeQ.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the PrivateExponent property.
   */
  public byte[] getPrivateExponent()
  {
    // The KeyContainer getters and setters act on whatever RsaKey the engine holds at call time.
    return engine.getKeyContainer().getPrivateExponent();
  }


  /**
   * Sets the PrivateExponent property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setPrivateExponent(byte[] dataValue)
  {
    try
    {
      engine.getKeyContainer().setPrivateExponent(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PrivateExponent property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setPrivateExponent(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getKeyContainer().setPrivateExponent(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PrivateExponent property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setPrivateExponent(String dataValue)
  {
    try
    {
      engine.getKeyContainer().setPrivateExponent(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ExponentDP property.
   */
  public byte[] getExponentDP()
  {
    return engine.getKeyContainer().getExponentDP();
  }


  /**
   * Sets the ExponentDP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setExponentDP(byte[] dataValue)
  {
    try
    {
      engine.getKeyContainer().setExponentDP(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ExponentDP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setExponentDP(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getKeyContainer().setExponentDP(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ExponentDP property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setExponentDP(String dataValue)
  {
    try
    {
      engine.getKeyContainer().setExponentDP(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ExponentDQ property.
   */
  public byte[] getExponentDQ()
  {
    return engine.getKeyContainer().getExponentDQ();
  }


  /**
   * Sets the ExponentDQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setExponentDQ(byte[] dataValue)
  {
    try
    {
      engine.getKeyContainer().setExponentDQ(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ExponentDQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setExponentDQ(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getKeyContainer().setExponentDQ(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ExponentDQ property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setExponentDQ(String dataValue)
  {
    try
    {
      engine.getKeyContainer().setExponentDQ(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the Modulus property.
   */
  public byte[] getModulus()
  {
    return engine.getKeyContainer().getModulus();
  }


  /**
   * Sets the Modulus property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setModulus(byte[] dataValue)
  {
    try
    {
      engine.getKeyContainer().setModulus(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the Modulus property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setModulus(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getKeyContainer().setModulus(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the Modulus property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setModulus(String dataValue)
  {
    try
    {
      engine.getKeyContainer().setModulus(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the InverseQ property.
   */
  public byte[] getInverseQ()
  {
    return engine.getKeyContainer().getInverseQ();
  }


  /**
   * Sets the InverseQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setInverseQ(byte[] dataValue)
  {
    try
    {
      engine.getKeyContainer().setInverseQ(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the InverseQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setInverseQ(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getKeyContainer().setInverseQ(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the InverseQ property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setInverseQ(String dataValue)
  {
    try
    {
      engine.getKeyContainer().setInverseQ(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the PublicExponent property.
   */
  public byte[] getPublicExponent()
  {
    return engine.getKeyContainer().getPublicExponent();
  }


  /**
   * Sets the PublicExponent property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setPublicExponent(byte[] dataValue)
  {
    try
    {
      engine.getKeyContainer().setPublicExponent(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PublicExponent property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setPublicExponent(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getKeyContainer().setPublicExponent(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PublicExponent property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setPublicExponent(String dataValue)
  {
    try
    {
      engine.getKeyContainer().setPublicExponent(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the PrimeQ property.
   */
  public byte[] getPrimeQ()
  {
    return engine.getKeyContainer().getPrimeQ();
  }


  /**
   * Sets the PrimeQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setPrimeQ(byte[] dataValue)
  {
    try
    {
      engine.getKeyContainer().setPrimeQ(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PrimeQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setPrimeQ(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getKeyContainer().setPrimeQ(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PrimeQ property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setPrimeQ(String dataValue)
  {
    try
    {
      engine.getKeyContainer().setPrimeQ(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyPrivate property.
   */
  public String exportPrivateKey()
  {
    // Returns the engine's string form of the private key in the current KeyContainer.
    return engine.getKeyContainer().exportPrivateKey();
  }


 /**
   * Sets the KeyPrivate property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void importPrivateKey(String stringValue)
  {
    try
    {
      engine.getKeyContainer().importPrivateKey(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the KeyPublic property.
   */
  public String exportPublicKey()
  {
    return engine.getKeyContainer().exportPublicKey();
  }


 /**
   * Sets the KeyPublic property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void importPublicKey(String stringValue)
  {
    try
    {
      engine.getKeyContainer().importPublicKey(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the PrimeP property.
   */
  public byte[] getPrimeP()
  {
    return engine.getKeyContainer().getPrimeP();
  }


  /**
   * Sets the PrimeP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setPrimeP(byte[] dataValue)
  {
    try
    {
      engine.getKeyContainer().setPrimeP(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PrimeP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setPrimeP(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getKeyContainer().setPrimeP(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the PrimeP property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setPrimeP(String dataValue)
  {
    try
    {
      engine.getKeyContainer().setPrimeP(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the OutputFileName property.
   */
  public String getOutputFileName()
  {
    return engine.getOutputFileName();
  }


 /**
   * Sets the OutputFileName property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setOutputFileName(String stringValue)
  {
    try
    {
      engine.setOutputFileName(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the OutputData property.
   */
  public byte[] getOutputData()
  {
    return engine.getOutputData();
  }


 /**
   * Gets the KeyPersistent property.
   */
  public boolean isKeyPersistent()
  {
    return engine.isUsePss();
  }


  /**
   * Sets the KeyPersistent property.
   *
   * @param  booleanValue
    *    The value to assign to the property.
   */
  public void setKeyPersistent(boolean booleanValue)
  {
    try
    {
      engine.setUsePss(booleanValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Sets the RecipientCertificate property to its default (undefined) value.
   */
  public void clearRecipientCertificate()
  {
    try
    {
      // Null leaves the RecipientCertificate undefined. resetRecipientCertificate installs an
      // empty one instead.
      engine.setRecipientCertificate((CertificateInfo)null);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Resets the value of the RecipientCertificate property.
  */
  public void resetRecipientCertificate()
  {
    try
    {
      engine.setRecipientCertificate(new CertificateInfo());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the RecipientCertificate property to a text value.
  *
  * @param  certificateText
    *    The value to assign to the property.
   */
  public void setRecipientCertificateFromText(String certificateText)
  {
    try
    {
      engine.setRecipientCertificate(new CertificateInfo(certificateText));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the RecipientCertificate property to a binary value.
  *
  * @param  certificateBytes
    *    The value to assign to the property.
   */
  public void setRecipientCertificateFromBytes(byte[] certificateBytes)
  {
    try
    {
      engine.setRecipientCertificate(new CertificateInfo(new byte[][]{certificateBytes != null ? certificateBytes.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the RecipientCertificate property from a set of parameters.
  */
  public void setRecipientCertificateFromFields(int certificateType, String commonName, String email, String friendlyName)
  {
    try
    {
      engine.setRecipientCertificate(new CertificateInfo(certificateType, commonName, email, friendlyName));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the RecipientCertificate property from a set of parameters.
  */
  public void setRecipientCertificateFromFields(int certificateType, String commonName, String organization, String email, String friendlyName)
  {
    try
    {
      engine.setRecipientCertificate(new CertificateInfo(certificateType, commonName, organization, email, friendlyName));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the RecipientCertificate property from a set of parameters.
  */
  public void setRecipientCertificateFromFields(int certificateType, String commonName, String organization, byte[] publicKey)
  {
    try
    {
      engine.setRecipientCertificate(new CertificateInfo(certificateType, commonName, organization, new byte[][]{publicKey != null ? publicKey.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the RecipientCertificate property from a set of parameters.
  */
  public void setRecipientCertificateFromFields(int certificateType, byte[] publicKey, String commonName, String email)
  {
    try
    {
      engine.setRecipientCertificate(new CertificateInfo(certificateType, new byte[][]{publicKey != null ? publicKey.clone() : null}[0], commonName, email));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the RecipientCertificate property from a set of parameters.
  */
  public void setRecipientCertificateFromFields(int certificateType, byte[] publicKey, String commonName, String organization, String email)
  {
    try
    {
      engine.setRecipientCertificate(new CertificateInfo(certificateType, new byte[][]{publicKey != null ? publicKey.clone() : null}[0], commonName, organization, email));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the RecipientCertificate property from a set of parameters.
  */
  public void setRecipientCertificateFromFields(int certificateType, byte[] publicKey, String commonName, byte[] friendlyName)
  {
    try
    {
      engine.setRecipientCertificate(new CertificateInfo(certificateType, new byte[][]{publicKey != null ? publicKey.clone() : null}[0], commonName, new byte[][]{friendlyName != null ? friendlyName.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientName property.
   */
  public String getRecipientName()
  {
    return engine.getRecipientCertificate().getName();
  }


 /**
   * Gets the RecipientData property.
   */
  public byte[] getRecipientData()
  {
    return engine.getRecipientCertificate().getData();
  }


  /**
   * Sets the RecipientData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setRecipientData(byte[] dataValue)
  {
    try
    {
      engine.getRecipientCertificate().setData(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the RecipientData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setRecipientData(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientCertificate().setData(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the RecipientData property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setRecipientData(String dataValue)
  {
    try
    {
      engine.getRecipientCertificate().setData(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientAlias property.
   */
  public String getRecipientAlias()
  {
    return engine.getRecipientCertificate().getAlias();
  }


 /**
   * Gets the RecipientFormat property.
   */
  public String getRecipientFormat()
  {
    return engine.getRecipientCertificate().getFormat();
  }


 /**
   * Sets the RecipientFormat property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setRecipientFormat(String stringValue)
  {
    try
    {
      engine.getRecipientCertificate().setFormat(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientIssuer property.
   */
  public String getRecipientIssuer()
  {
    return engine.getRecipientCertificate().getIssuer();
  }


 /**
   * Gets the RecipientUsage property.
   */
  public String getRecipientUsage()
  {
    return engine.getRecipientCertificate().getUsage();
  }


 /**
   * Gets the RecipientProvider property.
   */
  public String getRecipientProvider()
  {
    return engine.getRecipientCertificate().getProvider();
  }


 /**
   * Sets the RecipientProvider property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setRecipientProvider(String stringValue)
  {
    try
    {
      engine.getRecipientCertificate().setProvider(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientVersion property.
   */
  public String getRecipientVersion()
  {
    return String.valueOf(engine.getRecipientCertificate().getVersion());
  }


 /**
   * Gets the RecipientFlag property.
   */
  public boolean hasRecipientFlag()
  {
    return engine.getRecipientCertificate().hasFlag();
  }


 /**
   * Gets the RecipientAlgorithm property.
   */
  public String getRecipientAlgorithm()
  {
    return engine.getRecipientCertificate().getAlgorithm();
  }


 /**
   * Gets the RecipientEncoding property.
   */
  public String getRecipientEncoding()
  {
    return engine.getRecipientCertificate().getEncoding();
  }


 /**
   * Gets the RecipientLength property.
   */
  public String getRecipientLength()
  {
    return String.valueOf(engine.getRecipientCertificate().getLength());
  }


 /**
   * Sets the RecipientAlgorithm property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setRecipientAlgorithm(String stringValue)
  {
    try
    {
      engine.getRecipientCertificate().setAlgorithm(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientBits property.
   */
  public int getRecipientBits()
  {
    return engine.getRecipientCertificate().getBits();
  }


 /**
   * Gets the RecipientSerial property.
   */
  public String getRecipientSerial()
  {
    return engine.getRecipientCertificate().getSerial();
  }


 /**
   * Gets the RecipientParams property.
   */
  public String getRecipientParams()
  {
    return engine.getRecipientCertificate().getParams();
  }


 /**
   * Gets the RecipientBytes property.
   */
  public byte[] getRecipientBytes()
  {
    return engine.getRecipientCertificate().getBytes();
  }


  /**
   * Sets the RecipientBytes property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setRecipientBytes(byte[] dataValue)
  {
    try
    {
      engine.getRecipientCertificate().setBytes(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the RecipientBytes property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setRecipientBytes(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientCertificate().setBytes(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the RecipientBytes property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setRecipientBytesText(String dataValue)
  {
    try
    {
      engine.getRecipientCertificate().setBytes(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientToken property.
   */
  public String getRecipientToken()
  {
    return engine.getRecipientCertificate().getToken();
  }


 /**
   * Sets the RecipientToken property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setRecipientToken(String stringValue)
  {
    try
    {
      engine.getRecipientCertificate().setToken(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientType property.
   */
  public int getRecipientType()
  {
    return engine.getRecipientCertificate().getStoreType();
  }


 /**
   * Gets the text value of the RecipientType property.
   */
  public String getRecipientTypeName()
  {
    try
    {
      int recipientType = getRecipientType();
      // Uses the same code table as getKeyTypeName, so both must be kept in sync.
      switch (recipientType)
      {
      case 0: return "USER";
      case 1: return "MACHINE";
      case 2: return "PFXFILE";
      case 3: return "PFXBLOB";
      case 4: return "JKSFILE";
      case 5: return "JKSBLOB";
      case 6: return "PEMKEY_FILE";
      case 7: return "PEMKEY_BLOB";
      case 8: return "PUBLIC_KEY_FILE";
      case 9: return "PUBLIC_KEY_BLOB";
      case 10: return "SSHPUBLIC_KEY_BLOB";
      case 11: return "P7BFILE";
      case 12: return "P7BBLOB";
      case 13: return "SSHPUBLIC_KEY_FILE";
      case 14: return "PPKFILE";
      case 15: return "PPKBLOB";
      case 16: return "XMLFILE";
      case 17: return "XMLBLOB";
      case 18: return "JWKFILE";
      case 19: return "JWKBLOB";
      case 20: return "SECURITY_KEY";
      case 21: return "BCFKSFILE";
      case 22: return "BCFKSBLOB";
      case 99: return "AUTO";
      default: throw new ApiException("The Enum value '" + recipientType + "' is invalid.");
      }
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the RecipientType property.
   *
   * @param  recipientType
    *    The byte or integer value of the RecipientType
   */
  public void setRecipientType(int recipientType)
  {
    try
    {
      engine.getRecipientCertificate().setStoreType(recipientType);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the RecipientTypeName property.
   *
   * @param  recipientType
    *    The string value of the RecipientType
   */
  public void setRecipientTypeName(String recipientType)
  {
    try
    {
      // Uses the same names as setKeyTypeName, matched without regard to case. Null and unknown
      // names throw.
      if (recipientType == null)
        throw new ApiException("The Enum string value can't be null.");
      else if (recipientType.equalsIgnoreCase("USER")) setRecipientType(0);
      else if (recipientType.equalsIgnoreCase("MACHINE")) setRecipientType(1);
      else if (recipientType.equalsIgnoreCase("PFXFILE")) setRecipientType(2);
      else if (recipientType.equalsIgnoreCase("PFXBLOB")) setRecipientType(3);
      else if (recipientType.equalsIgnoreCase("JKSFILE")) setRecipientType(4);
      else if (recipientType.equalsIgnoreCase("JKSBLOB")) setRecipientType(5);
      else if (recipientType.equalsIgnoreCase("PEMKEY_FILE")) setRecipientType(6);
      else if (recipientType.equalsIgnoreCase("PEMKEY_BLOB")) setRecipientType(7);
      else if (recipientType.equalsIgnoreCase("PUBLIC_KEY_FILE")) setRecipientType(8);
      else if (recipientType.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setRecipientType(9);
      else if (recipientType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setRecipientType(10);
      else if (recipientType.equalsIgnoreCase("P7BFILE")) setRecipientType(11);
      else if (recipientType.equalsIgnoreCase("P7BBLOB")) setRecipientType(12);
      else if (recipientType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setRecipientType(13);
      else if (recipientType.equalsIgnoreCase("PPKFILE")) setRecipientType(14);
      else if (recipientType.equalsIgnoreCase("PPKBLOB")) setRecipientType(15);
      else if (recipientType.equalsIgnoreCase("XMLFILE")) setRecipientType(16);
      else if (recipientType.equalsIgnoreCase("XMLBLOB")) setRecipientType(17);
      else if (recipientType.equalsIgnoreCase("JWKFILE")) setRecipientType(18);
      else if (recipientType.equalsIgnoreCase("JWKBLOB")) setRecipientType(19);
      else if (recipientType.equalsIgnoreCase("SECURITY_KEY")) setRecipientType(20);
      else if (recipientType.equalsIgnoreCase("BCFKSFILE")) setRecipientType(21);
      else if (recipientType.equalsIgnoreCase("BCFKSBLOB")) setRecipientType(22);
      else if (recipientType.equalsIgnoreCase("AUTO")) setRecipientType(99);
      else throw new ApiException("The Enum string value '" + recipientType + "' is invalid.");
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientExtra property.
   */
  public String getRecipientExtra()
  {
    return engine.getRecipientCertificate().getExtra();
  }


 /**
   * Sets the RecipientExtra property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setRecipientExtra(String stringValue)
  {
    try
    {
      engine.getRecipientCertificate().setExtra(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientRaw property.
   */
  public String getRecipientRaw()
  {
    return rawText(engine.getRecipientCertificate().getRaw());
  }


 /**
   * Gets the RecipientX property.
   */
  public String getRecipientX()
  {
    return engine.getRecipientCertificate().getX();
  }


 /**
   * Gets the RecipientY property.
   */
  public String getRecipientY()
  {
    return engine.getRecipientCertificate().getY();
  }


 /**
   * Gets the RecipientZ property.
   */
  public String getRecipientZ()
  {
    return engine.getRecipientCertificate().getZ();
  }


 /**
   * Gets the RecipientW property.
   */
  public String getRecipientW()
  {
    return engine.getRecipientCertificate().getW();
  }


 /**
   * Sets the RecipientW property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setRecipientW(String stringValue)
  {
    try
    {
      engine.getRecipientCertificate().setW(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientCount property.
   */
  public int getRecipientCount()
  {
    return engine.getRecipientCertificate().getCount();
  }


  /**
   * Sets the RecipientCount property.
   *
   * @param  intValue
    *    The value to assign to the property.
   */
  public void setRecipientCount(int intValue)
  {
    try
    {
      engine.getRecipientCertificate().setCount(intValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the RecipientPolicy property.
   */
  public String getRecipientPolicy()
  {
    return engine.getRecipientCertificate().getPolicy();
  }


 /**
   * Sets the RecipientKeyContainer property to its default (undefined) value.
   */
  public void clearRecipientKeyContainer()
  {
    try
    {
      // Null leaves the RecipientKeyContainer undefined. resetRecipientKeyContainer installs an
      // empty RsaKey.
      engine.setRecipientKeyContainer((RsaKey)null);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Resets the value of the RecipientKeyContainer property.
  */
  public void resetRecipientKeyContainer()
  {
    try
    {
      engine.setRecipientKeyContainer(new RsaKey());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the value of the RecipientKeyContainer (RsaKey) property from two binary buffers.
  */
  public void setRecipientKeyContainerFromBytes(byte[] data, byte[] privateKey)
  {
    try
    {
      // Each buffer is cloned separately before the RsaKey is built.
      engine.setRecipientKeyContainer(new RsaKey(new byte[][]{data != null ? data.clone() : null}[0],new byte[][]{privateKey != null ? privateKey.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the value of the RecipientKeyContainer (RsaKey) property from six binary buffers.
  */
  public void setRecipientKeyContainerFromBytes(byte[] exponentP, byte[] exponentQ, byte[] modulus, byte[] inverseQ, byte[] privateExponent, byte[] primeQ)
  {
    try
    {
      engine.setRecipientKeyContainer(new RsaKey(new byte[][]{exponentP != null ? exponentP.clone() : null}[0],new byte[][]{exponentQ != null ? exponentQ.clone() : null}[0],new byte[][]{modulus != null ? modulus.clone() : null}[0],new byte[][]{inverseQ != null ? inverseQ.clone() : null}[0],new byte[][]{privateExponent != null ? privateExponent.clone() : null}[0],new byte[][]{primeQ != null ? primeQ.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificateData property.
   */
  public byte[] getCertificateData()
  {
    return engine.getRecipientKeyContainer().getPrivateExponent();
  }


  /**
   * Sets the CertificateData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateData(byte[] dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setPrivateExponent(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setCertificateData(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientKeyContainer().setPrivateExponent(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateData property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateDataText(String dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setPrivateExponent(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificateExponentDP property.
   */
  public byte[] getCertificateExponentDP()
  {
    return engine.getRecipientKeyContainer().getExponentDP();
  }


  /**
   * Sets the CertificateExponentDP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateExponentDP(byte[] dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setExponentDP(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateExponentDP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setCertificateExponentDP(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientKeyContainer().setExponentDP(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateExponentDP property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateExponentDPText(String dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setExponentDP(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificateExponentDQ property.
   */
  public byte[] getCertificateExponentDQ()
  {
    return engine.getRecipientKeyContainer().getExponentDQ();
  }


  /**
   * Sets the CertificateExponentDQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateExponentDQ(byte[] dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setExponentDQ(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateExponentDQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setCertificateExponentDQ(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientKeyContainer().setExponentDQ(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateExponentDQ property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateExponentDQText(String dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setExponentDQ(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificateModulus property.
   */
  public byte[] getCertificateModulus()
  {
    return engine.getRecipientKeyContainer().getModulus();
  }


  /**
   * Sets the CertificateModulus property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateModulus(byte[] dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setModulus(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateModulus property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setCertificateModulus(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientKeyContainer().setModulus(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateModulus property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateModulusText(String dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setModulus(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificateInverseQ property.
   */
  public byte[] getCertificateInverseQ()
  {
    return engine.getRecipientKeyContainer().getInverseQ();
  }


  /**
   * Sets the CertificateInverseQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateInverseQ(byte[] dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setInverseQ(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateInverseQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setCertificateInverseQ(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientKeyContainer().setInverseQ(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificateInverseQ property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificateInverseQText(String dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setInverseQ(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificatePublicExponent property.
   */
  public byte[] getCertificatePublicExponent()
  {
    return engine.getRecipientKeyContainer().getPublicExponent();
  }


  /**
   * Sets the CertificatePublicExponent property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificatePublicExponent(byte[] dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setPublicExponent(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificatePublicExponent property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setCertificatePublicExponent(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientKeyContainer().setPublicExponent(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificatePublicExponent property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificatePublicExponentText(String dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setPublicExponent(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificatePrimeQ property.
   */
  public byte[] getCertificatePrimeQ()
  {
    return engine.getRecipientKeyContainer().getPrimeQ();
  }


  /**
   * Sets the CertificatePrimeQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificatePrimeQ(byte[] dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setPrimeQ(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificatePrimeQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setCertificatePrimeQ(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientKeyContainer().setPrimeQ(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificatePrimeQ property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificatePrimeQText(String dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setPrimeQ(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificatePrivate property.
   */
  public String exportCertificatePrivateKey()
  {
    return engine.getRecipientKeyContainer().exportPrivateKey();
  }


 /**
   * Sets the CertificatePrivate property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void importCertificatePrivateKey(String stringValue)
  {
    try
    {
      engine.getRecipientKeyContainer().importPrivateKey(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificatePublic property.
   */
  public String exportCertificatePublicKey()
  {
    return engine.getRecipientKeyContainer().exportPublicKey();
  }


 /**
   * Sets the CertificatePublic property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void importCertificatePublicKey(String stringValue)
  {
    try
    {
      engine.getRecipientKeyContainer().importPublicKey(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the CertificatePrimeP property.
   */
  public byte[] getCertificatePrimeP()
  {
    return engine.getRecipientKeyContainer().getPrimeP();
  }


  /**
   * Sets the CertificatePrimeP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificatePrimeP(byte[] dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setPrimeP(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificatePrimeP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setCertificatePrimeP(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getRecipientKeyContainer().setPrimeP(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the CertificatePrimeP property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setCertificatePrimePText(String dataValue)
  {
    try
    {
      engine.getRecipientKeyContainer().setPrimeP(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Sets the SignerCertificate property to its default (undefined) value.
   */
  public void clearSignerCertificate()
  {
    try
    {
      // Null leaves the SignerCertificate undefined. resetSignerCertificate installs an empty one
      // instead.
      engine.setSignerCertificate((CertificateInfo)null);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Resets the value of the SignerCertificate property.
  */
  public void resetSignerCertificate()
  {
    try
    {
      engine.setSignerCertificate(new CertificateInfo());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the SignerCertificate property to a text value.
  *
  * @param  certificateText
    *    The value to assign to the property.
   */
  public void setSignerCertificateFromText(String certificateText)
  {
    try
    {
      engine.setSignerCertificate(new CertificateInfo(certificateText));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the SignerCertificate property to a binary value.
  *
  * @param  certificateBytes
    *    The value to assign to the property.
   */
  public void setSignerCertificateFromBytes(byte[] certificateBytes)
  {
    try
    {
      engine.setSignerCertificate(new CertificateInfo(new byte[][]{certificateBytes != null ? certificateBytes.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the SignerCertificate property from a set of parameters.
  */
  public void setSignerCertificateFromFields(int certificateType, String commonName, String email, String friendlyName)
  {
    try
    {
      engine.setSignerCertificate(new CertificateInfo(certificateType, commonName, email, friendlyName));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the SignerCertificate property from a set of parameters.
  */
  public void setSignerCertificateFromFields(int certificateType, String commonName, String organization, String email, String friendlyName)
  {
    try
    {
      engine.setSignerCertificate(new CertificateInfo(certificateType, commonName, organization, email, friendlyName));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the SignerCertificate property from a set of parameters.
  */
  public void setSignerCertificateFromFields(int certificateType, String commonName, String organization, byte[] publicKey)
  {
    try
    {
      engine.setSignerCertificate(new CertificateInfo(certificateType, commonName, organization, new byte[][]{publicKey != null ? publicKey.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the SignerCertificate property from a set of parameters.
  */
  public void setSignerCertificateFromFields(int certificateType, byte[] publicKey, String commonName, String email)
  {
    try
    {
      engine.setSignerCertificate(new CertificateInfo(certificateType, new byte[][]{publicKey != null ? publicKey.clone() : null}[0], commonName, email));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the SignerCertificate property from a set of parameters.
  */
  public void setSignerCertificateFromFields(int certificateType, byte[] publicKey, String commonName, String organization, String email)
  {
    try
    {
      engine.setSignerCertificate(new CertificateInfo(certificateType, new byte[][]{publicKey != null ? publicKey.clone() : null}[0], commonName, organization, email));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the SignerCertificate property from a set of parameters.
  */
  public void setSignerCertificateFromFields(int certificateType, byte[] publicKey, String commonName, byte[] friendlyName)
  {
    try
    {
      engine.setSignerCertificate(new CertificateInfo(certificateType, new byte[][]{publicKey != null ? publicKey.clone() : null}[0], commonName, new byte[][]{friendlyName != null ? friendlyName.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerName property.
   */
  public String getSignerName()
  {
    return engine.getSignerCertificate().getName();
  }


 /**
   * Gets the SignerData property.
   */
  public byte[] getSignerData()
  {
    return engine.getSignerCertificate().getData();
  }


  /**
   * Sets the SignerData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setSignerData(byte[] dataValue)
  {
    try
    {
      engine.getSignerCertificate().setData(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the SignerData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setSignerData(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerCertificate().setData(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the SignerData property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setSignerDataText(String dataValue)
  {
    try
    {
      engine.getSignerCertificate().setData(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerAlias property.
   */
  public String getSignerAlias()
  {
    return engine.getSignerCertificate().getAlias();
  }


 /**
   * Gets the SignerFormat property.
   */
  public String getSignerFormat()
  {
    return engine.getSignerCertificate().getFormat();
  }


 /**
   * Sets the SignerFormat property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setSignerFormat(String stringValue)
  {
    try
    {
      engine.getSignerCertificate().setFormat(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerIssuer property.
   */
  public String getSignerIssuer()
  {
    return engine.getSignerCertificate().getIssuer();
  }


 /**
   * Gets the SignerUsage property.
   */
  public String getSignerUsage()
  {
    return engine.getSignerCertificate().getUsage();
  }


 /**
   * Gets the SignerProvider property.
   */
  public String getSignerProvider()
  {
    return engine.getSignerCertificate().getProvider();
  }


 /**
   * Sets the SignerProvider property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setSignerProvider(String stringValue)
  {
    try
    {
      engine.getSignerCertificate().setProvider(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerVersion property.
   */
  public String getSignerVersion()
  {
    return String.valueOf(engine.getSignerCertificate().getVersion());
  }


 /**
   * Gets the SignerFlag property.
   */
  public boolean hasSignerFlag()
  {
    return engine.getSignerCertificate().hasFlag();
  }


 /**
   * Gets the SignerAlgorithm property.
   */
  public String getSignerAlgorithm()
  {
    return engine.getSignerCertificate().getAlgorithm();
  }


 /**
   * Gets the SignerEncoding property.
   */
  public String getSignerEncoding()
  {
    return engine.getSignerCertificate().getEncoding();
  }


 /**
   * Gets the SignerLength property.
   */
  public String getSignerLength()
  {
    return String.valueOf(engine.getSignerCertificate().getLength());
  }


 /**
   * Sets the SignerAlgorithm property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setSignerAlgorithm(String stringValue)
  {
    try
    {
      engine.getSignerCertificate().setAlgorithm(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerBits property.
   */
  public int getSignerBits()
  {
    return engine.getSignerCertificate().getBits();
  }


 /**
   * Gets the SignerSerial property.
   */
  public String getSignerSerial()
  {
    return engine.getSignerCertificate().getSerial();
  }


 /**
   * Gets the SignerParams property.
   */
  public String getSignerParams()
  {
    return engine.getSignerCertificate().getParams();
  }


 /**
   * Gets the SignerBytes property.
   */
  public byte[] getSignerBytes()
  {
    return engine.getSignerCertificate().getBytes();
  }


  /**
   * Sets the SignerBytes property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setSignerBytes(byte[] dataValue)
  {
    try
    {
      engine.getSignerCertificate().setBytes(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the SignerBytes property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setSignerBytes(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerCertificate().setBytes(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the SignerBytes property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setSignerBytesText(String dataValue)
  {
    try
    {
      engine.getSignerCertificate().setBytes(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerToken property.
   */
  public String getSignerToken()
  {
    return engine.getSignerCertificate().getToken();
  }


 /**
   * Sets the SignerToken property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setSignerToken(String stringValue)
  {
    try
    {
      engine.getSignerCertificate().setToken(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerType property.
   */
  public int getSignerType()
  {
    return engine.getSignerCertificate().getStoreType();
  }


 /**
   * Gets the text value of the SignerType property.
   */
  public String getSignerTypeName()
  {
    try
    {
      int signerType = getSignerType();
      // Uses the same code table as getKeyTypeName and getRecipientTypeName.
      switch (signerType)
      {
      case 0: return "USER";
      case 1: return "MACHINE";
      case 2: return "PFXFILE";
      case 3: return "PFXBLOB";
      case 4: return "JKSFILE";
      case 5: return "JKSBLOB";
      case 6: return "PEMKEY_FILE";
      case 7: return "PEMKEY_BLOB";
      case 8: return "PUBLIC_KEY_FILE";
      case 9: return "PUBLIC_KEY_BLOB";
      case 10: return "SSHPUBLIC_KEY_BLOB";
      case 11: return "P7BFILE";
      case 12: return "P7BBLOB";
      case 13: return "SSHPUBLIC_KEY_FILE";
      case 14: return "PPKFILE";
      case 15: return "PPKBLOB";
      case 16: return "XMLFILE";
      case 17: return "XMLBLOB";
      case 18: return "JWKFILE";
      case 19: return "JWKBLOB";
      case 20: return "SECURITY_KEY";
      case 21: return "BCFKSFILE";
      case 22: return "BCFKSBLOB";
      case 99: return "AUTO";
      default: throw new ApiException("The Enum value '" + signerType + "' is invalid.");
      }
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the SignerType property.
   *
   * @param  signerType
    *    The byte or integer value of the SignerType
   */
  public void setSignerType(int signerType)
  {
    try
    {
      engine.getSignerCertificate().setStoreType(signerType);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the SignerTypeName property.
   *
   * @param  signerType
    *    The string value of the SignerType
   */
  public void setSignerTypeName(String signerType)
  {
    try
    {
      // Uses the same case-insensitive name table as the Key and Recipient variants.
      if (signerType == null)
        throw new ApiException("The Enum string value can't be null.");
      else if (signerType.equalsIgnoreCase("USER")) setSignerType(0);
      else if (signerType.equalsIgnoreCase("MACHINE")) setSignerType(1);
      else if (signerType.equalsIgnoreCase("PFXFILE")) setSignerType(2);
      else if (signerType.equalsIgnoreCase("PFXBLOB")) setSignerType(3);
      else if (signerType.equalsIgnoreCase("JKSFILE")) setSignerType(4);
      else if (signerType.equalsIgnoreCase("JKSBLOB")) setSignerType(5);
      else if (signerType.equalsIgnoreCase("PEMKEY_FILE")) setSignerType(6);
      else if (signerType.equalsIgnoreCase("PEMKEY_BLOB")) setSignerType(7);
      else if (signerType.equalsIgnoreCase("PUBLIC_KEY_FILE")) setSignerType(8);
      else if (signerType.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setSignerType(9);
      else if (signerType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setSignerType(10);
      else if (signerType.equalsIgnoreCase("P7BFILE")) setSignerType(11);
      else if (signerType.equalsIgnoreCase("P7BBLOB")) setSignerType(12);
      else if (signerType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setSignerType(13);
      else if (signerType.equalsIgnoreCase("PPKFILE")) setSignerType(14);
      else if (signerType.equalsIgnoreCase("PPKBLOB")) setSignerType(15);
      else if (signerType.equalsIgnoreCase("XMLFILE")) setSignerType(16);
      else if (signerType.equalsIgnoreCase("XMLBLOB")) setSignerType(17);
      else if (signerType.equalsIgnoreCase("JWKFILE")) setSignerType(18);
      else if (signerType.equalsIgnoreCase("JWKBLOB")) setSignerType(19);
      else if (signerType.equalsIgnoreCase("SECURITY_KEY")) setSignerType(20);
      else if (signerType.equalsIgnoreCase("BCFKSFILE")) setSignerType(21);
      else if (signerType.equalsIgnoreCase("BCFKSBLOB")) setSignerType(22);
      else if (signerType.equalsIgnoreCase("AUTO")) setSignerType(99);
      else throw new ApiException("The Enum string value '" + signerType + "' is invalid.");
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerExtra property.
   */
  public String getSignerExtra()
  {
    return engine.getSignerCertificate().getExtra();
  }


 /**
   * Sets the SignerExtra property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setSignerExtra(String stringValue)
  {
    try
    {
      engine.getSignerCertificate().setExtra(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerRaw property.
   */
  public String getSignerRaw()
  {
    return rawText(engine.getSignerCertificate().getRaw());
  }


 /**
   * Gets the SignerX property.
   */
  public String getSignerX()
  {
    return engine.getSignerCertificate().getX();
  }


 /**
   * Gets the SignerY property.
   */
  public String getSignerY()
  {
    return engine.getSignerCertificate().getY();
  }


 /**
   * Gets the SignerZ property.
   */
  public String getSignerZ()
  {
    return engine.getSignerCertificate().getZ();
  }


 /**
   * Gets the SignerW property.
   */
  public String getSignerW()
  {
    return engine.getSignerCertificate().getW();
  }


 /**
   * Sets the SignerW property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void setSignerW(String stringValue)
  {
    try
    {
      engine.getSignerCertificate().setW(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerCount property.
   */
  public int getSignerCount()
  {
    return engine.getSignerCertificate().getCount();
  }


  /**
   * Sets the SignerCount property.
   *
   * @param  intValue
    *    The value to assign to the property.
   */
  public void setSignerCount(int intValue)
  {
    try
    {
      engine.getSignerCertificate().setCount(intValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the SignerPolicy property.
   */
  public String getSignerPolicy()
  {
    return engine.getSignerCertificate().getPolicy();
  }


 /**
   * Sets the SignerKeyContainer property to its default (undefined) value.
   */
  public void clearSignerKeyContainer()
  {
    try
    {
      // Null leaves the SignerKeyContainer undefined. resetSignerKeyContainer installs an empty
      // RsaKey.
      engine.setSignerKeyContainer((RsaKey)null);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Resets the value of the SignerKeyContainer property.
  */
  public void resetSignerKeyContainer()
  {
    try
    {
      engine.setSignerKeyContainer(new RsaKey());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the value of the SignerKeyContainer (RsaKey) property from two binary buffers.
  */
  public void setSignerKeyContainerFromBytes(byte[] data, byte[] privateKey)
  {
    try
    {
      // Each buffer is cloned separately, and null entries stay null.
      engine.setSignerKeyContainer(new RsaKey(new byte[][]{data != null ? data.clone() : null}[0],new byte[][]{privateKey != null ? privateKey.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the value of the SignerKeyContainer (RsaKey) property from six binary buffers.
  */
  public void setSignerKeyContainerFromBytes(byte[] exponentP, byte[] exponentQ, byte[] modulus, byte[] inverseQ, byte[] privateExponent, byte[] primeQ)
  {
    try
    {
      engine.setSignerKeyContainer(new RsaKey(new byte[][]{exponentP != null ? exponentP.clone() : null}[0],new byte[][]{exponentQ != null ? exponentQ.clone() : null}[0],new byte[][]{modulus != null ? modulus.clone() : null}[0],new byte[][]{inverseQ != null ? inverseQ.clone() : null}[0],new byte[][]{privateExponent != null ? privateExponent.clone() : null}[0],new byte[][]{primeQ != null ? primeQ.clone() : null}[0]));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainData property.
   */
  public byte[] getChainData()
  {
    return engine.getSignerKeyContainer().getPrivateExponent();
  }


  /**
   * Sets the ChainData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainData(byte[] dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setPrivateExponent(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainData property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setChainData(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerKeyContainer().setPrivateExponent(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainData property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainDataText(String dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setPrivateExponent(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainExponentDP property.
   */
  public byte[] getChainExponentDP()
  {
    return engine.getSignerKeyContainer().getExponentDP();
  }


  /**
   * Sets the ChainExponentDP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainExponentDP(byte[] dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setExponentDP(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainExponentDP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setChainExponentDP(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerKeyContainer().setExponentDP(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainExponentDP property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainExponentDPText(String dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setExponentDP(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainExponentDQ property.
   */
  public byte[] getChainExponentDQ()
  {
    return engine.getSignerKeyContainer().getExponentDQ();
  }


  /**
   * Sets the ChainExponentDQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainExponentDQ(byte[] dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setExponentDQ(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainExponentDQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setChainExponentDQ(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerKeyContainer().setExponentDQ(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainExponentDQ property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainExponentDQText(String dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setExponentDQ(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainModulus property.
   */
  public byte[] getChainModulus()
  {
    return engine.getSignerKeyContainer().getModulus();
  }


  /**
   * Sets the ChainModulus property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainModulus(byte[] dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setModulus(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainModulus property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setChainModulus(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerKeyContainer().setModulus(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainModulus property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainModulusText(String dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setModulus(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainInverseQ property.
   */
  public byte[] getChainInverseQ()
  {
    return engine.getSignerKeyContainer().getInverseQ();
  }


  /**
   * Sets the ChainInverseQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainInverseQ(byte[] dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setInverseQ(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainInverseQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setChainInverseQ(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerKeyContainer().setInverseQ(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainInverseQ property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainInverseQText(String dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setInverseQ(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainPublicExponent property.
   */
  public byte[] getChainPublicExponent()
  {
    return engine.getSignerKeyContainer().getPublicExponent();
  }


  /**
   * Sets the ChainPublicExponent property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainPublicExponent(byte[] dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setPublicExponent(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainPublicExponent property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setChainPublicExponent(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerKeyContainer().setPublicExponent(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainPublicExponent property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainPublicExponentText(String dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setPublicExponent(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainPrimeQ property.
   */
  public byte[] getChainPrimeQ()
  {
    return engine.getSignerKeyContainer().getPrimeQ();
  }


  /**
   * Sets the ChainPrimeQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainPrimeQ(byte[] dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setPrimeQ(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainPrimeQ property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setChainPrimeQ(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerKeyContainer().setPrimeQ(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainPrimeQ property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainPrimeQText(String dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setPrimeQ(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainPrivate property.
   */
  public String exportChainPrivateKey()
  {
    return engine.getSignerKeyContainer().exportPrivateKey();
  }


 /**
   * Sets the ChainPrivate property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void importChainPrivateKey(String stringValue)
  {
    try
    {
      engine.getSignerKeyContainer().importPrivateKey(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainPublic property.
   */
  public String exportChainPublicKey()
  {
    return engine.getSignerKeyContainer().exportPublicKey();
  }


 /**
   * Sets the ChainPublic property.
   *
   * @param  stringValue
    *    The string value to assign to the property.
   */
  public void importChainPublicKey(String stringValue)
  {
    try
    {
      engine.getSignerKeyContainer().importPublicKey(stringValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the ChainPrimeP property.
   */
  public byte[] getChainPrimeP()
  {
    return engine.getSignerKeyContainer().getPrimeP();
  }


  /**
   * Sets the ChainPrimeP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainPrimeP(byte[] dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setPrimeP(new byte[][]{dataValue != null ? dataValue.clone() : null}[0]);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainPrimeP property to a binary value.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   * @param  offset
    *    The offset to copy from.
   * @param  size
    *    The size to copy.
   */
  public void setChainPrimeP(byte[] dataValue, int offset, int size)
  {
    try
    {
      engine.getSignerKeyContainer().setPrimeP(StringUtil.copySlice(dataValue, offset, size));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Sets the ChainPrimeP property to a
   * binary value, converting from the given string using the default platform encoding.
   *
   * @param  dataValue
    *    The binary value to assign to the property.
   */
  public void setChainPrimePText(String dataValue)
  {
    try
    {
      engine.getSignerKeyContainer().setPrimeP(dataValue.getBytes());
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the Overwrite property.
   */
  public boolean isOverwrite()
  {
    return engine.isOverwrite();
  }


  /**
   * Sets the Overwrite property.
   *
   * @param  booleanValue
    *    The value to assign to the property.
   */
  public void setOverwrite(boolean booleanValue)
  {
    try
    {
      engine.setOverwrite(booleanValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the UseHex property.
   */
  public boolean isUseHex()
  {
    return engine.isBase64();
  }


  /**
   * Sets the UseHex property.
   *
   * @param  booleanValue
    *    The value to assign to the property.
   */
  public void setUseHex(boolean booleanValue)
  {
    try
    {
      engine.setBase64(booleanValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
   * Gets the UseOaep property.
   */
  public boolean isUseOaep()
  {
    return engine.isUseOaep();
  }


  /**
   * Sets the UseOaep property.
   *
   * @param  booleanValue
    *    The value to assign to the property.
   */
  public void setUseOaep(boolean booleanValue)
  {
    try
    {
      engine.setUseOaep(booleanValue);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Passes a configuration string to the engine and returns its result.
   *
   * @param  propertyName
    *    The configuration string.
   */
  public String getKeyStoreValue(String propertyName)
  {
    try
    {
      // The engine's result is returned unchanged. Any failure is rethrown as
      // ConnectionClosedException.
      return engine.config(propertyName);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Generates a key.
   */
  public void generateKey()
  {
    try
    {
      // Generation, encryption and decryption use the properties set beforehand, so configure them
      // first.
      engine.generateKey();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Encrypts the input data.
   */
  public void encrypt()
  {
    try
    {
      engine.encrypt();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Decrypts the input data.
   */
  public void decrypt()
  {
    try
    {
      engine.decrypt();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Resets the engine state.
   */
  public void reset()
  {
    try
    {
      // Delegates entirely to the engine. The listener set on this facade is left in place.
      engine.reset();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Loads data from a stream.
   *
   * @param  inputStream 
   *     the stream of data to read
   */
  public void load(InputStream inputStream)
  {
    try
    {
      // The stream is handed to the engine. This method neither closes it nor reads from it
      // itself.
      engine.setInputStream(inputStream);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Saves data to a stream.
   *
   * @param  outputStream 
   *     the output stream to write to
   */
  public void save(OutputStream outputStream)
  {
    try
    {
      // The stream is not closed here, so closing it remains the caller's job.
      engine.setOutputStream(outputStream);
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Closes the engine.
   */
  public void close()
  {
    try
    {
      engine.dispose();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * Returns whether the engine is running.
   */
  public boolean isRunning()
  {
    try
    {
      return engine.verify();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Frees resources and handles associated with this object.
  */
  public void dispose()
  {
    try
    {
      // The null check guards only this call. Every other method assumes the engine exists.
      if (engine != null) engine.dispose();
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


  /**
   * The raw certificate bytes as Base64 text; empty when there are none.
   */
  private static String rawText(byte[] raw)
  {
    return raw == null ? "" : StringUtil.toBase64(raw);
  }


 /**
  * Sets the text to sign (an OAuth signature base string) as its UTF-8 bytes.
  */
  public void setBaseString(String text)
  {
    setSigningInput(text);
  }


 /**
  * Sets the hash algorithm the signature uses, by its code (0 is SHA1, see HASH_SHA1).
  */
  public void setFlags(int hashAlgorithm)
  {
    setHashAlgorithm(hashAlgorithm);
  }


 /**
  * Starts a new KeyCertificate read from a Java key store file (JKSFILE); setKeystorePath,
  * setStoreTypeName, setKeyAlias and setKeyPassword then say which file, password and entry.
  */
  public void init()
  {
    try
    {
      engine.setKeyCertificate(new CertificateInfo(4, "", "", ""));
    }
    catch (ApiException ex)
    {
      throw new ConnectionClosedException(ex);
    }
  }


 /**
  * Sets the path of the key store file the KeyCertificate is read from.
  */
  public void setKeystorePath(String path)
  {
    engine.getKeyCertificate().setStorePath(path);
  }


 /**
  * Sets the password of the key store the KeyCertificate is read from.
  */
  public void setStoreTypeName(String storePassword)
  {
    engine.getKeyCertificate().setStorePassword(storePassword);
  }


 /**
  * Selects the key store entry by its alias.
  */
  public void setKeyAlias(String alias)
  {
    engine.getKeyCertificate().setSubject(alias);
  }


 /**
  * Sets the password of the key entry. The store's entries are opened with one password, so "*"
  * keeps the store password and any other value takes its place.
  */
  public void setKeyPassword(String password)
  {
    if (password != null && !password.equals("*"))
    {
      engine.getKeyCertificate().setStorePassword(password);
    }
  }


  /**
   * Forwards an error message to the listener, if one is set.
   *
   * @param id    The numeric ID of the message.
   * @param text  The message text.
   */
  @Override
  public void reportError(int id, String text)
  {
    // Without a listener, engine errors reported through this callback are dropped silently.
    if (listener != null)
    {
      // The message id is passed on as the index argument of writeAtIndex.
      listener.writeAtIndex(id, text);
    }
  }


  /**
   * Forwards a count notification to the listener, if one is set.
   *
   * @param count  The count value.
   * @param result  The result code.
   */
  @Override
  public void reportCount(long count, int result)
  {
    if (listener != null)
    {
      // The count keeps its full long range, and the result code is passed alongside it.
      listener.writeAtOffset(count, result);
    }

  }


}
