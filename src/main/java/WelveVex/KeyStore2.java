package WelveVex;

import java.io.InputStream;

public class KeyStore2
  implements StatusListener2
{
  /**
   * These constants are the engine's numeric hash codes. getHashAlgorithmName and
   * setHashAlgorithmName map between these codes and their names.
   */
  public static final int HASH_SHA1 = 0;
  public static final int HASH_SHA224 = 1;
  public static final int HASH_SHA256 = 2;
  public static final int HASH_SHA384 = 3;
  public static final int HASH_SHA512 = 4;
  public static final int HASH_RIPEMD160 = 5;
  private CryptoEngine engine = null;
  private ValueListener listener = null;

  public KeyStore2() {
    this(null);
  }

  public KeyStore2(ValueListener paramValueListener)
  {
    this(paramValueListener, null);
  }

  public KeyStore2(ValueListener paramValueListener, Object paramObject)
  {
    this.listener = paramValueListener;
    try
    {
      // When no owner object is given, this instance is passed as the owner, so the engine always
      // receives a non-null second argument. This instance is also the first argument, so engine
      // status and progress reach onStatus and onProgress below.
      this.engine = new CryptoEngine(this, paramObject == null ? this : paramObject);
      // defaults are applied while the engine is flagged as initializing
      this.engine.initializing = true;
      this.engine.setOptionFlag(false);
      // The default hash code 2 is HASH_SHA256 and reads back as "SHA256" from
      // getHashAlgorithmName.
      this.engine.setHashAlgorithm(2);
      // Secondary bytes, raw, format and tag start as empty values rather than null, so their
      // getters return empty values until a caller sets them.
      this.engine.setSecondaryBytes(new byte[0]);
      this.engine.setSecondaryRaw(new byte[0]);
      this.engine.setSecondaryFormat("");
      this.engine.setSecondaryTag(new byte[0]);
      this.engine.setSenaryFlag(false);
    }
    catch (ApiException localApiException) {
    }
    // This runs after the try block even when a default setter throws, so the initializing flag is
    // always left false once construction returns normally.
    this.engine.initializing = false;
  }

  public void setListener(ValueListener paramValueListener)
  {
    this.listener = paramValueListener;
  }

  /**
   * Every setter in this class wraps the checked ApiException in the unchecked
   * ConnectionClosedException, so callers never have to declare it. Passing null here clears the
   * first certificate slot, and Primary accessors called afterwards work on whatever
   * getFirstCertificate then returns.
   */
  public void clearPayload() {
    try {
      this.engine.setFirstCertificate(null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Installs a blank CertificateInfo, so Primary setters have an object to write into.
   */
  public void setEmptyPayload() {
    try {
      this.engine.setFirstCertificate(new CertificateInfo()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setPayload(String paramString) {
    try {
      this.engine.setFirstCertificate(new CertificateInfo(paramString)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * A non-null array is cloned before it is stored, so later changes to the caller's array do not
   * reach the engine. A null array is passed through as null. Every byte[] setter in this class
   * follows the same rule.
   */
  public void setPayload(byte[] paramArrayOfByte) {
    try {
      this.engine.setFirstCertificate(new CertificateInfo(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Each overload replaces the whole first certificate with a new CertificateInfo. Fields set
   * earlier through setPrimary... calls are not carried over.
   */
  public void setPayloadFields(int paramInt, String paramString1, String paramString2, String paramString3) {
    try {
      this.engine.setFirstCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramString3)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setPayloadFields(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4) {
    try {
      this.engine.setFirstCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramString3, paramString4)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setPayloadFields(int paramInt, String paramString1, String paramString2, byte[] paramArrayOfByte) {
    try {
      this.engine.setFirstCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setPayloadFields(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2) {
    try {
      this.engine.setFirstCertificate(new CertificateInfo(paramInt, paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null, paramString1, paramString2));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setPayloadFields(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3)
  {
    try {
      this.engine.setFirstCertificate(new CertificateInfo(paramInt, paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null, paramString1, paramString2, paramString3));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setPayloadFields(int paramInt, byte[] paramArrayOfByte1, String paramString, byte[] paramArrayOfByte2) {
    try {
      this.engine.setFirstCertificate(new CertificateInfo(paramInt, paramArrayOfByte1 != null ? (byte[])paramArrayOfByte1.clone() : null, paramString, paramArrayOfByte2 != null ? (byte[])paramArrayOfByte2.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Primary getters read through getFirstCertificate on every call. They do not hold a reference,
   * so they always see the certificate most recently installed.
   */
  public String getPrimaryName() {
    return this.engine.getFirstCertificate().getName();
  }

  public byte[] getPrimaryBytes() {
    return this.engine.getFirstCertificate().getBytes();
  }

  public void setPrimaryBytes(byte[] paramArrayOfByte) {
    try {

      this.engine.getFirstCertificate().setBytes(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Stores only the slice chosen by the two int arguments, copied by StringUtil.copySlice, rather
   * than the whole array.
   */
  public void setPrimaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getFirstCertificate().setBytes(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * String.getBytes() with no argument uses the platform default charset. The same text can
   * therefore give different bytes on different systems, unlike the Secondary...Text setters,
   * which use the engine charset.
   */
  public void setPrimaryText(String paramString) {
    try {
      this.engine.getFirstCertificate().setBytes(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryFormat() {
    return this.engine.getFirstCertificate().getFormat();
  }

  public String getPrimaryTag() {
    return this.engine.getFirstCertificate().getTag();
  }

  public void setPrimaryTag(String paramString) {
    try {
      this.engine.getFirstCertificate().setTag(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryAlias() {
    return this.engine.getFirstCertificate().getAlias();
  }

  public String getPrimaryDescription() {
    return this.engine.getFirstCertificate().getDescription();
  }

  public String getPrimaryLabel() {
    return this.engine.getFirstCertificate().getLabel();
  }

  public void setPrimaryLabel(String paramString) {
    try {
      this.engine.getFirstCertificate().setLabel(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryIssuer() {
    return this.engine.getFirstCertificate().getIssuer();
  }

  public boolean isPrimaryValid() {
    return this.engine.getFirstCertificate().isValid();
  }

  public String getPrimarySerial() {
    return this.engine.getFirstCertificate().getSerial();
  }

  public String getPrimaryCertificate() {
    return this.engine.getFirstCertificate().getCertificate();
  }

  public String getPrimaryOwner() {
    return this.engine.getFirstCertificate().getOwner();
  }

  public void setPrimaryOwner(String paramString) {
    try {
      this.engine.getFirstCertificate().setOwner(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getPrimaryVersion() {
    return this.engine.getFirstCertificate().getVersion();
  }

  public String getPrimaryEncoding() {
    return this.engine.getFirstCertificate().getEncoding();
  }

  public String getPrimaryRevision() {
    return this.engine.getFirstCertificate().getRevision();
  }

  public byte[] getPrimaryRaw() {
    return this.engine.getFirstCertificate().getRaw();
  }

  public void setPrimaryRaw(byte[] paramArrayOfByte) {
    try {

      this.engine.getFirstCertificate().setRaw(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setPrimaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getFirstCertificate().setRaw(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setPrimaryRawText(String paramString) {
    try {
      this.engine.getFirstCertificate().setRaw(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryHeader() {
    return this.engine.getFirstCertificate().getHeader();
  }

  public void setPrimaryHeader(String paramString) {
    try {
      this.engine.getFirstCertificate().setHeader(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getPrimaryType() {
    return this.engine.getFirstCertificate().getType();
  }

  /**
   * Converts the primary certificate's numeric type to its name. The cases run 0 to 22 plus 99 for
   * AUTO. Any other code raises ApiException, which is rethrown as ConnectionClosedException. For
   * example, a type of 3 reads back as "PFXBLOB".
   */
  public String getPrimaryTypeName() {
    try {
      int type = getPrimaryType();
      switch (type)
      {
      case 21:
        return "BCFKSFILE";
      case 22:
        return "BCFKSBLOB";
      case 13:
        return "SSHPUBLIC_KEY_FILE";
      case 10:
        return "SSHPUBLIC_KEY_BLOB";
      case 20:
        return "SECURITY_KEY";
      case 14:
        return "PPKFILE";
      case 15:
        return "PPKBLOB";
      case 6:
        return "PEMKEY_FILE";
      case 7:
        return "PEMKEY_BLOB";
      case 8:
        return "PUBLIC_KEY_FILE";
      case 9:
        return "PUBLIC_KEY_BLOB";
      case 2:
        return "PFXFILE";
      case 3:
        return "PFXBLOB";
      case 11:
        return "P7BFILE";
      case 12:
        return "P7BBLOB";
      case 4:
        return "JKSFILE";
      case 5:
        return "JKSBLOB";
      case 18:
        return "JWKFILE";
      case 19:
        return "JWKBLOB";
      case 1:
        return "MACHINE";
      case 16:
        return "XMLFILE";
      case 17:
        return "XMLBLOB";
      case 99:
        return "AUTO";
      case 0:
        return "USER";
      default:
        throw new ApiException("The Enum value '" + type + "' is invalid.");
      }
    } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setPrimaryType(int paramInt)
  {
    try {
      this.engine.getFirstCertificate().setType(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Converts a type name to its numeric code. Matching ignores case, so "pfxfile" sets 2. A null
   * or unknown name is rejected before setPrimaryType is called, so the stored type is left
   * unchanged.
   */
  public void setPrimaryTypeName(String paramString) {
    try {
      if (paramString == null)
        throw new ApiException("The Enum string value can't be null.");
      // The order of these tests does not matter, because each name is distinct. The codes here
      // must stay in step with the switch in getPrimaryTypeName.
      if (paramString.equalsIgnoreCase("USER"))
        setPrimaryType(0);
      else if (paramString.equalsIgnoreCase("MACHINE"))
        setPrimaryType(1);
      else if (paramString.equalsIgnoreCase("PFXFILE"))
        setPrimaryType(2);
      else if (paramString.equalsIgnoreCase("PFXBLOB"))
        setPrimaryType(3);
      else if (paramString.equalsIgnoreCase("JKSFILE"))
        setPrimaryType(4);
      else if (paramString.equalsIgnoreCase("JKSBLOB"))
        setPrimaryType(5);
      else if (paramString.equalsIgnoreCase("PEMKEY_FILE"))
        setPrimaryType(6);
      else if (paramString.equalsIgnoreCase("PEMKEY_BLOB"))
        setPrimaryType(7);
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_FILE"))
        setPrimaryType(8);
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
        setPrimaryType(9);
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
        setPrimaryType(10);
      else if (paramString.equalsIgnoreCase("P7BFILE"))
        setPrimaryType(11);
      else if (paramString.equalsIgnoreCase("P7BBLOB"))
        setPrimaryType(12);
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
        setPrimaryType(13);
      else if (paramString.equalsIgnoreCase("PPKFILE"))
        setPrimaryType(14);
      else if (paramString.equalsIgnoreCase("PPKBLOB"))
        setPrimaryType(15);
      else if (paramString.equalsIgnoreCase("XMLFILE"))
        setPrimaryType(16);
      else if (paramString.equalsIgnoreCase("XMLBLOB"))
        setPrimaryType(17);
      else if (paramString.equalsIgnoreCase("JWKFILE"))
        setPrimaryType(18);
      else if (paramString.equalsIgnoreCase("JWKBLOB"))
        setPrimaryType(19);
      else if (paramString.equalsIgnoreCase("SECURITY_KEY"))
        setPrimaryType(20);
      else if (paramString.equalsIgnoreCase("BCFKSFILE"))
        setPrimaryType(21);
      else if (paramString.equalsIgnoreCase("BCFKSBLOB"))
        setPrimaryType(22);
      else if (paramString.equalsIgnoreCase("AUTO"))
        setPrimaryType(99);
      else
        throw new ApiException(new StringBuilder().append("The Enum string value '").append(paramString).append("' is invalid.").toString());
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryComment() {
    return this.engine.getFirstCertificate().getComment();
  }

  public void setPrimaryComment(String paramString) {
    try {
      this.engine.getFirstCertificate().setComment(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryKeyId() {
    return this.engine.getFirstCertificate().getKeyId();
  }

  public String getPrimaryUsage() {
    return this.engine.getFirstCertificate().getUsage();
  }

  public String getPrimaryAttribute() {
    return this.engine.getFirstCertificate().getAttribute();
  }

  public String getPrimaryIdentity() {
    return this.engine.getFirstCertificate().getIdentity();
  }

  public String getPrimaryScope() {
    return this.engine.getFirstCertificate().getScope();
  }

  public void setPrimaryScope(String paramString) {
    try {
      this.engine.getFirstCertificate().setScope(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getPrimaryBits() {
    return this.engine.getFirstCertificate().getBits();
  }

  public void setPrimaryBits(int paramInt) {
    try {
      this.engine.getFirstCertificate().setBits(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryStatus() {
    return this.engine.getFirstCertificate().getStatus();
  }

  public int getHashAlgorithmCode() {
    return this.engine.getHashAlgorithm();
  }

  /**
   * Converts the engine's hash code to its name and mirrors the HASH_ constants above. For
   * example, code 4 reads back as "SHA512", and a code outside 0 to 5 raises
   * ConnectionClosedException.
   */
  public String getHashAlgorithmName() {
    try {
      int code = getHashAlgorithmCode();
      switch (code)
      {
      case 5:
        return "RIPEMD160";
      case 1:
        return "SHA224";
      case 2:
        return "SHA256";
      case 3:
        return "SHA384";
      case 4:
        return "SHA512";
      case 0:
        return "SHA1";
      default:
        throw new ApiException("The Enum value '" + code + "' is invalid.");
      }
    } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setHashAlgorithmCode(int paramInt)
  {
    try
    {
      this.engine.setHashAlgorithm(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Name matching ignores case, so "sha1" sets code 0. A null or unknown name throws and does not
   * change the current algorithm.
   */
  public void setHashAlgorithmName(String paramString) {
    try {
      if (paramString == null)
        throw new ApiException("The Enum string value can't be null.");
      if (paramString.equalsIgnoreCase("SHA1"))
        setHashAlgorithmCode(0);
      else if (paramString.equalsIgnoreCase("SHA224"))
        setHashAlgorithmCode(1);
      else if (paramString.equalsIgnoreCase("SHA256"))
        setHashAlgorithmCode(2);
      else if (paramString.equalsIgnoreCase("SHA384"))
        setHashAlgorithmCode(3);
      else if (paramString.equalsIgnoreCase("SHA512"))
        setHashAlgorithmCode(4);
      else if (paramString.equalsIgnoreCase("RIPEMD160"))
        setHashAlgorithmCode(5);
      else
        throw new ApiException(new StringBuilder().append("The Enum string value '").append(paramString).append("' is invalid.").toString());
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getSecondaryBytes() {
    return this.engine.getSecondaryBytes();
  }

  public void setSecondaryBytes(byte[] paramArrayOfByte) {
    try {

      this.engine.setSecondaryBytes(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSecondaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.setSecondaryBytes(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * This encodes with the engine's configured charset rather than the platform default. For
   * example, under UTF-8, "é" becomes two bytes.
   */
  public void setSecondaryEncoded(String paramString) {
    try {
      this.engine.setSecondaryBytes(StringUtil.getBytesCharset(paramString, this.engine.getCharset())); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getSecondaryRaw() {
    return this.engine.getSecondaryRaw();
  }

  public void setSecondaryRaw(byte[] paramArrayOfByte) {
    try {

      this.engine.setSecondaryRaw(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSecondaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.setSecondaryRaw(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSecondaryRawText(String paramString) {
    try {
      this.engine.setSecondaryRaw(StringUtil.getBytesCharset(paramString, this.engine.getCharset())); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getSecondaryFormat() {
    return this.engine.getSecondaryFormat();
  }

  public void setSecondaryFormat(String paramString) {
    try {
      this.engine.setSecondaryFormat(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getSecondaryTag() {
    return this.engine.getSecondaryTag();
  }

  public void setSecondaryTag(byte[] paramArrayOfByte) {
    try {
      this.engine.setSecondaryTag(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSecondaryTagRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.setSecondaryTag(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSecondaryTagText(String paramString) {
    try {
      this.engine.setSecondaryTag(StringUtil.getBytesCharset(paramString, this.engine.getCharset())); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The first key slot is separate from the first certificate slot. Clearing one does not touch
   * the other.
   */
  public void clearSecondaryPayload() {
    try {
      this.engine.setFirstKey(null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Installs a blank DsaKey2, so Tertiary setters have a key object to write into.
   */
  public void setEmptySecondaryPayload() {
    try {
      this.engine.setFirstKey(new DsaKey2()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * This replaces the whole first key. Every non-null array argument is cloned independently, and
   * null arguments stay null.
   */
  public void setSecondaryFields(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4) {
    try {
      this.engine.setFirstKey(new DsaKey2(paramArrayOfByte1 != null ? (byte[])paramArrayOfByte1.clone() : null, paramArrayOfByte2 != null ? (byte[])paramArrayOfByte2.clone() : null, paramArrayOfByte3 != null ? (byte[])paramArrayOfByte3.clone() : null, paramArrayOfByte4 != null ? (byte[])paramArrayOfByte4.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSecondaryFields(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4, byte[] paramArrayOfByte5) {
    try {
      this.engine.setFirstKey(new DsaKey2(paramArrayOfByte1 != null ? (byte[])paramArrayOfByte1.clone() : null, paramArrayOfByte2 != null ? (byte[])paramArrayOfByte2.clone() : null, paramArrayOfByte3 != null ? (byte[])paramArrayOfByte3.clone() : null, paramArrayOfByte4 != null ? (byte[])paramArrayOfByte4.clone() : null, paramArrayOfByte5 != null ? (byte[])paramArrayOfByte5.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Tertiary accessors read and write fields of the first key in place, through getFirstKey.
   */
  public byte[] getTertiaryBytes() {
    return this.engine.getFirstKey().getBytes();
  }

  public void setTertiaryBytes(byte[] paramArrayOfByte) {
    try {
      this.engine.getFirstKey().setBytes(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getFirstKey().setBytes(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryText(String paramString) {
    try {
      this.engine.getFirstKey().setBytes(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getTertiaryAux() {
    return this.engine.getFirstKey().getAux();
  }

  public void setTertiaryAux(byte[] paramArrayOfByte) {
    try {
      this.engine.getFirstKey().setAux(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryAuxRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getFirstKey().setAux(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryAuxText(String paramString) {
    try {
      this.engine.getFirstKey().setAux(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getTertiaryName() {
    return this.engine.getFirstKey().getName();
  }

  public void setTertiaryName(String paramString) {
    try {
      this.engine.getFirstKey().setName(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getTertiaryLabel() {
    return this.engine.getFirstKey().getLabel();
  }

  public void setTertiaryLabel(String paramString) {
    try {
      this.engine.getFirstKey().setLabel(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getTertiaryRaw() {
    return this.engine.getFirstKey().getRaw();
  }

  public void setTertiaryRaw(byte[] paramArrayOfByte) {
    try {
      this.engine.getFirstKey().setRaw(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getFirstKey().setRaw(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryRawText(String paramString) {
    try {
      this.engine.getFirstKey().setRaw(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getTertiaryEncoded() {
    return this.engine.getFirstKey().getEncoded();
  }

  public void setTertiaryEncoded(byte[] paramArrayOfByte) {
    try {
      this.engine.getFirstKey().setEncoded(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryEncodedRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getFirstKey().setEncoded(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryEncodedText(String paramString) {
    try {
      this.engine.getFirstKey().setEncoded(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getTertiaryHash() {
    return this.engine.getFirstKey().getHash();
  }

  public void setTertiaryHash(byte[] paramArrayOfByte) {
    try {
      this.engine.getFirstKey().setHash(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryHashRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getFirstKey().setHash(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryHashText(String paramString) {
    try {
      this.engine.getFirstKey().setHash(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The Quaternary and Quinary methods act on the second certificate slot, separately from the
   * Primary ones.
   */
  public void clearQuaternaryPayload() {
    try {
      this.engine.setSecondCertificate(null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setEmptyQuaternaryPayload() {
    try {
      this.engine.setSecondCertificate(new CertificateInfo()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryPayloadText(String paramString) {
    try {
      this.engine.setSecondCertificate(new CertificateInfo(paramString)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryPayload(byte[] paramArrayOfByte) {
    try {
      this.engine.setSecondCertificate(new CertificateInfo(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryFields(int paramInt, String paramString1, String paramString2, String paramString3) {
    try {
      this.engine.setSecondCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramString3)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryFields(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4) {
    try {
      this.engine.setSecondCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramString3, paramString4)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryFields(int paramInt, String paramString1, String paramString2, byte[] paramArrayOfByte) {
    try {
      this.engine.setSecondCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryFields(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2) {
    try {
      this.engine.setSecondCertificate(new CertificateInfo(paramInt, paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null, paramString1, paramString2));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryFields(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3)
  {
    try {
      this.engine.setSecondCertificate(new CertificateInfo(paramInt, paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null, paramString1, paramString2, paramString3));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryFields(int paramInt, byte[] paramArrayOfByte1, String paramString, byte[] paramArrayOfByte2) {
    try {
      this.engine.setSecondCertificate(new CertificateInfo(paramInt, paramArrayOfByte1 != null ? (byte[])paramArrayOfByte1.clone() : null, paramString, paramArrayOfByte2 != null ? (byte[])paramArrayOfByte2.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryName() {
    return this.engine.getSecondCertificate().getName();
  }

  public byte[] getQuinaryBytes() {
    return this.engine.getSecondCertificate().getBytes();
  }

  public void setQuinaryBytes(byte[] paramArrayOfByte) {
    try {

      this.engine.getSecondCertificate().setBytes(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuinaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSecondCertificate().setBytes(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuinaryText(String paramString) {
    try {
      this.engine.getSecondCertificate().setBytes(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryFormat() {
    return this.engine.getSecondCertificate().getFormat();
  }

  public String getQuinaryTag() {
    return this.engine.getSecondCertificate().getTag();
  }

  public void setPrimaryUsage(String paramString) {
    try {
      this.engine.getSecondCertificate().setTag(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryAlias() {
    return this.engine.getSecondCertificate().getAlias();
  }

  public String getQuinaryDescription() {
    return this.engine.getSecondCertificate().getDescription();
  }

  public String getQuinaryLabel() {
    return this.engine.getSecondCertificate().getLabel();
  }

  public void setQuinaryLabel(String paramString) {
    try {
      this.engine.getSecondCertificate().setLabel(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryIssuer() {
    return this.engine.getSecondCertificate().getIssuer();
  }

  public boolean isQuinaryValid() {
    return this.engine.getSecondCertificate().isValid();
  }

  public String getQuinarySerial() {
    return this.engine.getSecondCertificate().getSerial();
  }

  public String getQuinaryCertificate() {
    return this.engine.getSecondCertificate().getCertificate();
  }

  public String getQuinaryOwner() {
    return this.engine.getSecondCertificate().getOwner();
  }

  public void setQuinaryOwner(String paramString) {
    try {
      this.engine.getSecondCertificate().setOwner(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getQuinaryVersion() {
    return this.engine.getSecondCertificate().getVersion();
  }

  public String getQuinaryEncoding() {
    return this.engine.getSecondCertificate().getEncoding();
  }

  public String getQuinaryRevision() {
    return this.engine.getSecondCertificate().getRevision();
  }

  public byte[] getQuinaryRaw() {
    return this.engine.getSecondCertificate().getRaw();
  }

  public void setQuinaryRaw(byte[] paramArrayOfByte) {
    try {

      this.engine.getSecondCertificate().setRaw(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuinaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSecondCertificate().setRaw(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuinaryRawText(String paramString) {
    try {
      this.engine.getSecondCertificate().setRaw(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryHeader() {
    return this.engine.getSecondCertificate().getHeader();
  }

  public void setQuinaryHeader(String paramString) {
    try {
      this.engine.getSecondCertificate().setHeader(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getQuinaryType() {
    return this.engine.getSecondCertificate().getType();
  }

  /**
   * This has the same mapping as getPrimaryTypeName, applied to the second certificate. Both
   * tables must change together.
   */
  public String getQuinaryTypeName() {
    try {
      int type = getQuinaryType();
      switch (type)
      {
      case 21:
        return "BCFKSFILE";
      case 22:
        return "BCFKSBLOB";
      case 13:
        return "SSHPUBLIC_KEY_FILE";
      case 10:
        return "SSHPUBLIC_KEY_BLOB";
      case 20:
        return "SECURITY_KEY";
      case 14:
        return "PPKFILE";
      case 15:
        return "PPKBLOB";
      case 6:
        return "PEMKEY_FILE";
      case 7:
        return "PEMKEY_BLOB";
      case 8:
        return "PUBLIC_KEY_FILE";
      case 9:
        return "PUBLIC_KEY_BLOB";
      case 2:
        return "PFXFILE";
      case 3:
        return "PFXBLOB";
      case 11:
        return "P7BFILE";
      case 12:
        return "P7BBLOB";
      case 4:
        return "JKSFILE";
      case 5:
        return "JKSBLOB";
      case 18:
        return "JWKFILE";
      case 19:
        return "JWKBLOB";
      case 1:
        return "MACHINE";
      case 16:
        return "XMLFILE";
      case 17:
        return "XMLBLOB";
      case 99:
        return "AUTO";
      case 0:
        return "USER";
      default:
        throw new ApiException("The Enum value '" + type + "' is invalid.");
      }
    } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuinaryType(int paramInt)
  {
    try {
      this.engine.getSecondCertificate().setType(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * This has the same name-to-code table as setPrimaryTypeName, applied to the second certificate.
   * A null or unknown name leaves the type unchanged.
   */
  public void setQuinaryTypeName(String paramString) {
    try {
      if (paramString == null)
        throw new ApiException("The Enum string value can't be null.");
      if (paramString.equalsIgnoreCase("USER"))
        setQuinaryType(0);
      else if (paramString.equalsIgnoreCase("MACHINE"))
        setQuinaryType(1);
      else if (paramString.equalsIgnoreCase("PFXFILE"))
        setQuinaryType(2);
      else if (paramString.equalsIgnoreCase("PFXBLOB"))
        setQuinaryType(3);
      else if (paramString.equalsIgnoreCase("JKSFILE"))
        setQuinaryType(4);
      else if (paramString.equalsIgnoreCase("JKSBLOB"))
        setQuinaryType(5);
      else if (paramString.equalsIgnoreCase("PEMKEY_FILE"))
        setQuinaryType(6);
      else if (paramString.equalsIgnoreCase("PEMKEY_BLOB"))
        setQuinaryType(7);
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_FILE"))
        setQuinaryType(8);
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
        setQuinaryType(9);
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
        setQuinaryType(10);
      else if (paramString.equalsIgnoreCase("P7BFILE"))
        setQuinaryType(11);
      else if (paramString.equalsIgnoreCase("P7BBLOB"))
        setQuinaryType(12);
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
        setQuinaryType(13);
      else if (paramString.equalsIgnoreCase("PPKFILE"))
        setQuinaryType(14);
      else if (paramString.equalsIgnoreCase("PPKBLOB"))
        setQuinaryType(15);
      else if (paramString.equalsIgnoreCase("XMLFILE"))
        setQuinaryType(16);
      else if (paramString.equalsIgnoreCase("XMLBLOB"))
        setQuinaryType(17);
      else if (paramString.equalsIgnoreCase("JWKFILE"))
        setQuinaryType(18);
      else if (paramString.equalsIgnoreCase("JWKBLOB"))
        setQuinaryType(19);
      else if (paramString.equalsIgnoreCase("SECURITY_KEY"))
        setQuinaryType(20);
      else if (paramString.equalsIgnoreCase("BCFKSFILE"))
        setQuinaryType(21);
      else if (paramString.equalsIgnoreCase("BCFKSBLOB"))
        setQuinaryType(22);
      else if (paramString.equalsIgnoreCase("AUTO"))
        setQuinaryType(99);
      else
        throw new ApiException(new StringBuilder().append("The Enum string value '").append(paramString).append("' is invalid.").toString());
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryComment() {
    return this.engine.getSecondCertificate().getComment();
  }

  public void setQuinaryComment(String paramString) {
    try {
      this.engine.getSecondCertificate().setComment(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryKeyId() {
    return this.engine.getSecondCertificate().getKeyId();
  }

  public String getQuinaryUsage() {
    return this.engine.getSecondCertificate().getUsage();
  }

  public String getQuinaryAttribute() {
    return this.engine.getSecondCertificate().getAttribute();
  }

  public String getQuinaryIdentity() {
    return this.engine.getSecondCertificate().getIdentity();
  }

  public String getQuinaryScope() {
    return this.engine.getSecondCertificate().getScope();
  }

  public void setQuinaryScope(String paramString) {
    try {
      this.engine.getSecondCertificate().setScope(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getQuinaryBits() {
    return this.engine.getSecondCertificate().getBits();
  }

  public void setQuinaryBits(int paramInt) {
    try {
      this.engine.getSecondCertificate().setBits(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryStatus() {
    return this.engine.getSecondCertificate().getStatus();
  }

  /**
   * The Senary payload methods act on the second key slot, separately from the Tertiary ones.
   */
  public void clearSenaryPayload() {
    try {
      this.engine.setSecondKey(null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setEmptySenaryPayload() {
    try {
      this.engine.setSecondKey(new DsaKey2()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryFields(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4) {
    try {
      this.engine.setSecondKey(new DsaKey2(paramArrayOfByte1 != null ? (byte[])paramArrayOfByte1.clone() : null, paramArrayOfByte2 != null ? (byte[])paramArrayOfByte2.clone() : null, paramArrayOfByte3 != null ? (byte[])paramArrayOfByte3.clone() : null, paramArrayOfByte4 != null ? (byte[])paramArrayOfByte4.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryFields(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4, byte[] paramArrayOfByte5) {
    try {
      this.engine.setSecondKey(new DsaKey2(paramArrayOfByte1 != null ? (byte[])paramArrayOfByte1.clone() : null, paramArrayOfByte2 != null ? (byte[])paramArrayOfByte2.clone() : null, paramArrayOfByte3 != null ? (byte[])paramArrayOfByte3.clone() : null, paramArrayOfByte4 != null ? (byte[])paramArrayOfByte4.clone() : null, paramArrayOfByte5 != null ? (byte[])paramArrayOfByte5.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getSenaryBytes() {
    return this.engine.getSecondKey().getBytes();
  }

  public void setSenaryBytes(byte[] paramArrayOfByte) {
    try {
      this.engine.getSecondKey().setBytes(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSecondKey().setBytes(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryText(String paramString) {
    try {
      this.engine.getSecondKey().setBytes(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getSenaryAux() {
    return this.engine.getSecondKey().getAux();
  }

  public void setSenaryAux(byte[] paramArrayOfByte) {
    try {
      this.engine.getSecondKey().setAux(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryAuxRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSecondKey().setAux(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryAuxText(String paramString) {
    try {
      this.engine.getSecondKey().setAux(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getSenaryName() {
    return this.engine.getSecondKey().getName();
  }

  public void setSenaryName(String paramString) {
    try {
      this.engine.getSecondKey().setName(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getSenaryLabel() {
    return this.engine.getSecondKey().getLabel();
  }

  public void setSenaryLabel(String paramString) {
    try {
      this.engine.getSecondKey().setLabel(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getSenaryRaw() {
    return this.engine.getSecondKey().getRaw();
  }

  public void setSenaryRaw(byte[] paramArrayOfByte) {
    try {
      this.engine.getSecondKey().setRaw(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSecondKey().setRaw(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryRawText(String paramString) {
    try {
      this.engine.getSecondKey().setRaw(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getSenaryEncoded() {
    return this.engine.getSecondKey().getEncoded();
  }

  public void setSenaryEncoded(byte[] paramArrayOfByte) {
    try {
      this.engine.getSecondKey().setEncoded(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryEncodedRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSecondKey().setEncoded(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryEncodedText(String paramString) {
    try {
      this.engine.getSecondKey().setEncoded(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public byte[] getSenaryHash() {
    return this.engine.getSecondKey().getHash();
  }

  public void setSenaryHash(byte[] paramArrayOfByte) {
    try {
      this.engine.getSecondKey().setHash(paramArrayOfByte != null ? (byte[])paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryHashRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSecondKey().setHash(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryHashText(String paramString) {
    try {
      this.engine.getSecondKey().setHash(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * This reports the engine flag that the constructor defaults to false.
   */
  public boolean isSenaryReady() {
    return this.engine.getSenaryFlag();
  }

  public void setSenaryFlag(boolean paramBoolean) {
    try {
      this.engine.setSenaryFlag(paramBoolean);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The derived value comes from the engine for the given name. Any engine failure is rethrown
   * unchecked.
   */
  public String getSenaryDerived(String paramString) {
    try {
      return this.engine.getDerived(paramString);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void flushSenary() {
    try {
      this.engine.flush(); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void resetSenary() {
    try {
      this.engine.reset(); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void loadFromStream(InputStream paramInputStream) {
    try {
      this.engine.loadFromStream(paramInputStream); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void commitSenary() {
    try {
      this.engine.commit(); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public boolean isSenaryCommitted() {
    try {
      return this.engine.isCommitted();
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The null check lets close be called even if engine construction failed and the field was never
   * assigned.
   */
  public void closeEngine() {
    try {
      if (this.engine != null) {
        this.engine.close();
      }
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Status events are forwarded only while a listener is set. With a null listener they are
   * dropped silently, and the listener can be swapped at any time through setListener.
   */
  @Override
  public void onStatus(int paramInt, String paramString) {
    if (this.listener != null)
      this.listener.onValue(paramInt, paramString);
  }

  /**
   * Progress events are forwarded to the current listener, if any, under the same rule as
   * onStatus.
   */
  @Override
  public void onProgress(long paramLong, int paramInt)
  {
    if (this.listener != null)
      this.listener.onLongValue(paramLong, paramInt);
  }

 
}
