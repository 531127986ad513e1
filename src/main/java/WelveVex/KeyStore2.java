/*
 * Wraps a single DsaCryptoProcessor engine behind a flat set of public accessors. Most of them
 * make one engine call and rethrow any ApiException as ConnectionClosedException, which these
 * methods never declare. Each name group addresses one engine object. Primary is the key
 * certificate. Secondary is the signature, hash value, input file and input data, and its payload
 * and fields methods replace the engine's key, whose fields the Tertiary accessors edit.
 * Quaternary and Quinary are the signer certificate. Senary is the signer key plus the engine
 * operations. Certificates and keys are installed whole by the payload and fields setters and then
 * edited in place by per-field setters, so installing a new one discards earlier field edits.
 * Status and progress callbacks from StatusListener2 are relayed to an optional ValueListener.
 */
package WelveVex;

import java.io.InputStream;

/**
 * Passes itself as the first argument of the engine constructor and implements the two
 * StatusListener2 callbacks at the bottom, which relay their arguments to the ValueListener if one
 * is set.
 */
public class KeyStore2
  implements StatusListener2
{
  /**
   * Codes accepted by setHashAlgorithmCode and returned by getHashAlgorithmCode; they match the
   * names translated by getHashAlgorithmName and setHashAlgorithmName, so HASH_SHA384 is 3 and
   * maps to "SHA384", and the constructor's default of 2 is HASH_SHA256.
   */
  public static final int HASH_SHA1 = 0;
  public static final int HASH_SHA224 = 1;
  public static final int HASH_SHA256 = 2;
  public static final int HASH_SHA384 = 3;
  public static final int HASH_SHA512 = 4;
  public static final int HASH_RIPEMD160 = 5;
  /**
   * The one engine behind every accessor; it is assigned only in the constructor, so all Primary
   * through Senary methods share its certificate, key, signature and hash state.
   */
  private DsaCryptoProcessor engine = null;
  /**
   * Target of relayed status and progress events; null is allowed and makes onStatus and
   * onProgress drop their events, and setListener can swap it at any time.
   */
  private ValueListener listener = null;

  /**
   * Same as passing a null listener and a null second engine argument, so the engine receives this
   * object twice.
   */
  public KeyStore2() {
    this(null);
  }

  /**
   * Delegates with a null second argument, which the three-argument constructor turns into this
   * object.
   */
  public KeyStore2(ValueListener paramValueListener)
  {
    this(paramValueListener, null);
  }

  /**
   * When paramObject is null the engine gets this object for both constructor arguments, otherwise
   * paramObject is passed through as given. The defaults then installed are canonicalize off, hash
   * algorithm 2, empty signature, empty hash value, empty input file name, empty input data and
   * useHex off.
   */
  public KeyStore2(ValueListener paramValueListener, Object paramObject)
  {
    this.listener = paramValueListener;
    try
    {
      this.engine = new DsaCryptoProcessor(this, paramObject == null ? this : paramObject);
      // defaults are applied while the engine is flagged as initializing
      this.engine.initializing = true;
      // If any of these setters throws ApiException, the remaining defaults are skipped and the
      // exception is discarded by the empty catch below, so construction still completes.
      this.engine.setCanonicalize(false);
      // 2 is HASH_SHA256 in the constants above, which getHashAlgorithmName reports as "SHA256"
      // until changed.
      this.engine.setHashAlgorithm(2);
      this.engine.setSignature(new byte[0]);
      this.engine.setHashValue(new byte[0]);
      this.engine.setInputFile("");
      this.engine.setInputData(new byte[0]);
      this.engine.setUseHex(false);
    }
    catch (ApiException localApiException) {
    }
    // Placed after the try so the initializing flag is cleared whether or not one of the default
    // setters threw.
    this.engine.initializing = false;
  }

  /**
   * Applies to the next relayed event; passing null silences both onStatus and onProgress without
   * touching the engine.
   */
  public void setListener(ValueListener paramValueListener)
  {
    this.listener = paramValueListener;
  }

  /**
   * Hands null to setKeyCertificate; every Primary getter and field setter reads through
   * getKeyCertificate, so afterwards they see whatever the engine keeps for a null certificate.
   */
  public void clearPayload() {
    try {
      this.engine.setKeyCertificate(null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Installs a fresh CertificateInfo built with no arguments; the per-field Primary setters such
   * as setPrimaryTag or setPrimaryBytes then edit this object in place.
   */
  public void setEmptyPayload() {
    try {
      this.engine.setKeyCertificate(new CertificateInfo()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Builds the key certificate from one String; an ApiException from either the CertificateInfo
   * construction or setKeyCertificate leaves as ConnectionClosedException, which needs no throws
   * clause here.
   */
  public void setPayload(String paramString) {
    try {
      this.engine.setKeyCertificate(new CertificateInfo(paramString)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The array is cloned before use and null stays null, so changing the caller's array afterwards
   * does not alter the installed certificate.
   */
  public void setPayload(byte[] paramArrayOfByte) {
    try {
      this.engine.setKeyCertificate(new CertificateInfo(paramArrayOfByte != null ? paramArrayOfByte.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Replaces the whole key certificate; edits made earlier through the Primary setters lived on
   * the replaced object and are not carried over.
   */
  public void setPayloadFields(int paramInt, String paramString1, String paramString2, String paramString3) {
    try {
      this.engine.setKeyCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramString3)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Same as the four-argument form with one more String passed on to CertificateInfo.
   */
  public void setPayloadFields(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4) {
    try {
      this.engine.setKeyCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramString3, paramString4)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Only the trailing byte array is cloned; the int and Strings go to CertificateInfo as given.
   */
  public void setPayloadFields(int paramInt, String paramString1, String paramString2, byte[] paramArrayOfByte) {
    try {
      this.engine.setKeyCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramArrayOfByte != null ? paramArrayOfByte.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The byte array in second position is cloned, a null one is passed as null.
   */
  public void setPayloadFields(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2) {
    try {
      this.engine.setKeyCertificate(new CertificateInfo(paramInt, paramArrayOfByte != null ? paramArrayOfByte.clone() : null, paramString1, paramString2));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Five-argument variant with the byte array in second position; it is cloned like the other
   * array arguments.
   */
  public void setPayloadFields(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3)
  {
    try {
      this.engine.setKeyCertificate(new CertificateInfo(paramInt, paramArrayOfByte != null ? paramArrayOfByte.clone() : null, paramString1, paramString2, paramString3));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Both byte arrays are cloned independently, so either may be null without affecting the other.
   */
  public void setPayloadFields(int paramInt, byte[] paramArrayOfByte1, String paramString, byte[] paramArrayOfByte2) {
    try {
      this.engine.setKeyCertificate(new CertificateInfo(paramInt, paramArrayOfByte1 != null ? paramArrayOfByte1.clone() : null, paramString, paramArrayOfByte2 != null ? paramArrayOfByte2.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Reads the current key certificate on every call, so it reflects the latest setPayload,
   * setPayloadFields or Primary setter.
   */
  public String getPrimaryName() {
    return this.engine.getKeyCertificate().getName();
  }

  /**
   * Returns the array exactly as getBytes yields it; unlike the setters, this method makes no
   * clone.
   */
  public byte[] getPrimaryBytes() {
    return this.engine.getKeyCertificate().getBytes();
  }

  /**
   * Writes the certificate's bytes field, which is separate from the raw field written by
   * setPrimaryRaw; the input is cloned and null is passed through.
   */
  public void setPrimaryBytes(byte[] paramArrayOfByte) {
    try {

      this.engine.getKeyCertificate().setBytes(paramArrayOfByte != null ? paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The certificate receives whatever StringUtil.copySlice returns for the array and the two ints,
   * so the meaning and checking of the bounds are those of copySlice.
   */
  public void setPrimaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getKeyCertificate().setBytes(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Encodes with String.getBytes(), the platform default charset, unlike the Secondary text
   * setters that use the engine's charset; a null paramString raises NullPointerException before
   * the engine is reached, and that is not wrapped.
   */
  public void setPrimaryText(String paramString) {
    try {
      this.engine.getKeyCertificate().setBytes(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Read-only here; this class has no setter for the format.
   */
  public String getPrimaryFormat() {
    return this.engine.getKeyCertificate().getFormat();
  }

  public String getPrimaryTag() {
    return this.engine.getKeyCertificate().getTag();
  }

  /**
   * Edits the tag on the current certificate object; replacing the certificate through setPayload
   * discards this edit.
   */
  public void setPrimaryTag(String paramString) {
    try {
      this.engine.getKeyCertificate().setTag(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The alias, description, issuer, serial, certificate text, version, encoding and revision are
   * only read in this class, never set.
   */
  public String getPrimaryAlias() {
    return this.engine.getKeyCertificate().getAlias();
  }

  public String getPrimaryDescription() {
    return this.engine.getKeyCertificate().getDescription();
  }

  public String getPrimaryLabel() {
    return this.engine.getKeyCertificate().getLabel();
  }

  /**
   * Edits the label on the current certificate in place, so a later getPrimaryLabel returns it
   * until the certificate is replaced.
   */
  public void setPrimaryLabel(String paramString) {
    try {
      this.engine.getKeyCertificate().setLabel(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryIssuer() {
    return this.engine.getKeyCertificate().getIssuer();
  }

  /**
   * Returns the certificate's isValid result directly, with no wrapping of exceptions because no
   * ApiException is caught here.
   */
  public boolean isPrimaryValid() {
    return this.engine.getKeyCertificate().isValid();
  }

  public String getPrimarySerial() {
    return this.engine.getKeyCertificate().getSerial();
  }

  public String getPrimaryCertificate() {
    return this.engine.getKeyCertificate().getCertificate();
  }

  public String getPrimaryOwner() {
    return this.engine.getKeyCertificate().getOwner();
  }

  /**
   * The owner is one of the fields this class can both read and write on the key certificate.
   */
  public void setPrimaryOwner(String paramString) {
    try {
      this.engine.getKeyCertificate().setOwner(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getPrimaryVersion() {
    return this.engine.getKeyCertificate().getVersion();
  }

  public String getPrimaryEncoding() {
    return this.engine.getKeyCertificate().getEncoding();
  }

  public String getPrimaryRevision() {
    return this.engine.getKeyCertificate().getRevision();
  }

  /**
   * Returns the raw field as stored, without a copy, separately from getPrimaryBytes.
   */
  public byte[] getPrimaryRaw() {
    return this.engine.getKeyCertificate().getRaw();
  }

  /**
   * Writes the raw field only; the bytes field set by setPrimaryBytes is left as it was.
   */
  public void setPrimaryRaw(byte[] paramArrayOfByte) {
    try {

      this.engine.getKeyCertificate().setRaw(paramArrayOfByte != null ? paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * As with setPrimaryBytesRange, the stored array is the result of StringUtil.copySlice over the
   * given array and bounds.
   */
  public void setPrimaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getKeyCertificate().setRaw(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Platform default charset via String.getBytes(); for example "AB" yields the two bytes 65 and
   * 66 under common defaults.
   */
  public void setPrimaryRawText(String paramString) {
    try {
      this.engine.getKeyCertificate().setRaw(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryHeader() {
    return this.engine.getKeyCertificate().getHeader();
  }

  /**
   * Edits the header on the current certificate in place.
   */
  public void setPrimaryHeader(String paramString) {
    try {
      this.engine.getKeyCertificate().setHeader(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Returns the numeric store type; getPrimaryTypeName turns it into its name.
   */
  public int getPrimaryType() {
    return this.engine.getKeyCertificate().getStoreType();
  }

  /**
   * Worked examples: type 7 returns "PEMKEY_BLOB", 99 returns "AUTO", and 23 or -1 falls to the
   * default branch with the message "The Enum value '23' is invalid." The cases are not in numeric
   * order, but each code maps back to the name that setPrimaryTypeName turns into that code.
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
      // The SSH public key pair is 10 for the blob and 13 for the file, unlike the adjacent file
      // and blob pairs such as 2 and 3 or 6 and 7.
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
        // This ApiException is caught just below and rethrown as ConnectionClosedException, so
        // callers only see the unchecked type for an unknown code.
        throw new ApiException("The Enum value '" + type + "' is invalid.");
      }
    } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * No range check happens in this method; if the certificate accepts a value outside 0 to 22 and
   * 99, getPrimaryTypeName will later throw for it.
   */
  public void setPrimaryType(int paramInt)
  {
    try {
      this.engine.getKeyCertificate().setStoreType(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Matching ignores case but not whitespace, so "pemkey_blob" sets 7 while " USER" is rejected;
   * null and unknown names raise ApiException, which is wrapped by the catch below.
   */
  public void setPrimaryTypeName(String paramString) {
    try {
      if (paramString == null)
        throw new ApiException("The Enum string value can't be null.");
      // Each branch delegates to setPrimaryType, so the certificate receives exactly the int a
      // direct setPrimaryType call would give it.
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
      // Covers both the null and the unknown-name ApiException thrown above.
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getPrimaryComment() {
    return this.engine.getKeyCertificate().getComment();
  }

  /**
   * Edits the comment on the current certificate in place.
   */
  public void setPrimaryComment(String paramString) {
    try {
      this.engine.getKeyCertificate().setComment(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The key id bytes of the certificate are converted to a String by TextCodec.toHex; no other
   * formatting is applied here.
   */
  public String getPrimaryKeyId() {
    return TextCodec.toHex(this.engine.getKeyCertificate().getKeyId());
  }

  /**
   * The usage is set through setPrimaryUsage, which appears further down among the signer
   * certificate methods but writes to this key certificate.
   */
  public String getPrimaryUsage() {
    return this.engine.getKeyCertificate().getUsage();
  }

  public String getPrimaryAttribute() {
    return this.engine.getKeyCertificate().getAttribute();
  }

  public String getPrimaryIdentity() {
    return this.engine.getKeyCertificate().getIdentity();
  }

  public String getPrimaryScope() {
    return this.engine.getKeyCertificate().getScope();
  }

  /**
   * Edits the scope on the current certificate in place.
   */
  public void setPrimaryScope(String paramString) {
    try {
      this.engine.getKeyCertificate().setScope(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getPrimaryBits() {
    return this.engine.getKeyCertificate().getBits();
  }

  /**
   * The bit count is passed on unchecked; any validation belongs to the certificate's setBits.
   */
  public void setPrimaryBits(int paramInt) {
    try {
      this.engine.getKeyCertificate().setBits(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Read-only status string of the key certificate.
   */
  public String getPrimaryStatus() {
    return this.engine.getKeyCertificate().getStatus();
  }

  /**
   * Returns the engine's int code, 2 after construction; the HASH_ constants name the codes this
   * class knows.
   */
  public int getHashAlgorithmCode() {
    return this.engine.getHashAlgorithm();
  }

  /**
   * Worked example: after setHashAlgorithmName("sha384") the engine holds 3 and this returns
   * "SHA384"; a code outside 0 to 5 raises ApiException that is wrapped as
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

  /**
   * The code goes straight to setHashAlgorithm with no range check in this method.
   */
  public void setHashAlgorithmCode(int paramInt)
  {
    try
    {
      this.engine.setHashAlgorithm(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Case-insensitive but untrimmed, so "Sha512" sets 4 while "SHA-512" or "SHA512 " is rejected;
   * null is rejected before any comparison.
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

  /**
   * Returns the engine's signature bytes without a copy; the constructor starts it as an empty
   * array.
   */
  public byte[] getSecondaryBytes() {
    return this.engine.getSignature();
  }

  /**
   * The signature is cloned before it reaches the engine, and null is passed through.
   */
  public void setSecondaryBytes(byte[] paramArrayOfByte) {
    try {

      this.engine.setSignature(paramArrayOfByte != null ? paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Stores StringUtil.copySlice's result for the given array and bounds as the signature.
   */
  public void setSecondaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.setSignature(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Unlike the Primary and Tertiary text setters, this encodes with the engine's charset, read
   * from getCharset at the moment of the call, via StringUtil.getBytesCharset.
   */
  public void setSecondaryEncoded(String paramString) {
    try {
      this.engine.setSignature(StringUtil.getBytesCharset(paramString, this.engine.getCharset())); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * In the Secondary group, Raw is the engine's hash value, which starts as an empty array.
   */
  public byte[] getSecondaryRaw() {
    return this.engine.getHashValue();
  }

  /**
   * Clones the hash value before storing it, so the caller's array can be reused afterwards.
   */
  public void setSecondaryRaw(byte[] paramArrayOfByte) {
    try {

      this.engine.setHashValue(paramArrayOfByte != null ? paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Stores the copySlice result over the given array and bounds as the hash value.
   */
  public void setSecondaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.setHashValue(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Encoded with the engine's charset, like setSecondaryEncoded.
   */
  public void setSecondaryRawText(String paramString) {
    try {
      this.engine.setHashValue(StringUtil.getBytesCharset(paramString, this.engine.getCharset())); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * In the Secondary group, Format is the engine's input file name, "" after construction.
   */
  public String getSecondaryFormat() {
    return this.engine.getInputFile();
  }

  /**
   * Passes the file name to setInputFile unchanged.
   */
  public void setSecondaryFormat(String paramString) {
    try {
      this.engine.setInputFile(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * In the Secondary group, Tag is the engine's input data, an empty array after construction.
   */
  public byte[] getSecondaryTag() {
    return this.engine.getInputData();
  }

  /**
   * Cloned before it is handed to setInputData, and null is passed through.
   */
  public void setSecondaryTag(byte[] paramArrayOfByte) {
    try {
      this.engine.setInputData(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSecondaryTagRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.setInputData(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Encoded with the engine's charset via StringUtil.getBytesCharset, matching the other Secondary
   * text setters.
   */
  public void setSecondaryTagText(String paramString) {
    try {
      this.engine.setInputData(StringUtil.getBytesCharset(paramString, this.engine.getCharset())); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Replaces the engine's key, the object that all Tertiary accessors read and edit through
   * getKey, with null.
   */
  public void clearSecondaryPayload() {
    try {
      this.engine.setKey(null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Installs a fresh DsaKey2 built with no arguments, whose fields the Tertiary setters then fill
   * in place.
   */
  public void setEmptySecondaryPayload() {
    try {
      this.engine.setKey(new DsaKey2()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Every one of the four arrays is cloned independently, and a null array stays null; which key
   * field each position fills is decided by DsaKey2's constructor.
   */
  public void setSecondaryFields(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4) {
    try {
      this.engine.setKey(new DsaKey2(paramArrayOfByte1 != null ? paramArrayOfByte1.clone() : null, paramArrayOfByte2 != null ? paramArrayOfByte2.clone() : null, paramArrayOfByte3 != null ? paramArrayOfByte3.clone() : null, paramArrayOfByte4 != null ? paramArrayOfByte4.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Five-array form of the above; the fifth array is cloned the same way before the new key
   * replaces the old one.
   */
  public void setSecondaryFields(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4, byte[] paramArrayOfByte5) {
    try {
      this.engine.setKey(new DsaKey2(paramArrayOfByte1 != null ? paramArrayOfByte1.clone() : null, paramArrayOfByte2 != null ? paramArrayOfByte2.clone() : null, paramArrayOfByte3 != null ? paramArrayOfByte3.clone() : null, paramArrayOfByte4 != null ? paramArrayOfByte4.clone() : null, paramArrayOfByte5 != null ? paramArrayOfByte5.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Tertiary Bytes is the key's base; the array is returned without a copy.
   */
  public byte[] getTertiaryBytes() {
    return this.engine.getKey().getBase();
  }

  /**
   * Edits the base on the current key object in place; a later setSecondaryFields replaces the
   * whole key and drops this edit.
   */
  public void setTertiaryBytes(byte[] paramArrayOfByte) {
    try {
      this.engine.getKey().setBase(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Stores the copySlice result over the given array and bounds as the base.
   */
  public void setTertiaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getKey().setBase(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Uses String.getBytes() with the platform default charset, not the engine's charset.
   */
  public void setTertiaryText(String paramString) {
    try {
      this.engine.getKey().setBase(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Tertiary Aux is the key's prime.
   */
  public byte[] getTertiaryAux() {
    return this.engine.getKey().getPrime();
  }

  public void setTertiaryAux(byte[] paramArrayOfByte) {
    try {
      this.engine.getKey().setPrime(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Prime taken from StringUtil.copySlice over the given array and bounds.
   */
  public void setTertiaryAuxRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getKey().setPrime(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Platform default charset, as with the other Tertiary text setters.
   */
  public void setTertiaryAuxText(String paramString) {
    try {
      this.engine.getKey().setPrime(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Tertiary Name is the key's private key held as a String.
   */
  public String getTertiaryName() {
    return this.engine.getKey().getPrivateKey();
  }

  public void setTertiaryName(String paramString) {
    try {
      this.engine.getKey().setPrivateKey(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Tertiary Label is the key's public key held as a String.
   */
  public String getTertiaryLabel() {
    return this.engine.getKey().getPublicKey();
  }

  public void setTertiaryLabel(String paramString) {
    try {
      this.engine.getKey().setPublicKey(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Tertiary Raw is the key's subprime.
   */
  public byte[] getTertiaryRaw() {
    return this.engine.getKey().getSubprime();
  }

  public void setTertiaryRaw(byte[] paramArrayOfByte) {
    try {
      this.engine.getKey().setSubprime(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Subprime taken from StringUtil.copySlice over the given array and bounds.
   */
  public void setTertiaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getKey().setSubprime(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryRawText(String paramString) {
    try {
      this.engine.getKey().setSubprime(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Tertiary Encoded is the key's private value as bytes.
   */
  public byte[] getTertiaryEncoded() {
    return this.engine.getKey().getPrivateValue();
  }

  public void setTertiaryEncoded(byte[] paramArrayOfByte) {
    try {
      this.engine.getKey().setPrivateValue(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Private value taken from StringUtil.copySlice over the given array and bounds.
   */
  public void setTertiaryEncodedRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getKey().setPrivateValue(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryEncodedText(String paramString) {
    try {
      this.engine.getKey().setPrivateValue(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Tertiary Hash is the key's public value as bytes.
   */
  public byte[] getTertiaryHash() {
    return this.engine.getKey().getPublicValue();
  }

  public void setTertiaryHash(byte[] paramArrayOfByte) {
    try {
      this.engine.getKey().setPublicValue(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Public value taken from StringUtil.copySlice over the given array and bounds.
   */
  public void setTertiaryHashRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getKey().setPublicValue(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setTertiaryHashText(String paramString) {
    try {
      this.engine.getKey().setPublicValue(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Replaces the engine's signer certificate, read by every Quinary accessor, with null.
   */
  public void clearQuaternaryPayload() {
    try {
      this.engine.setSignerCertificate(null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Installs a fresh CertificateInfo as signer certificate for the Quinary setters to fill in
   * place.
   */
  public void setEmptyQuaternaryPayload() {
    try {
      this.engine.setSignerCertificate(new CertificateInfo()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Builds the signer certificate from one String, mirroring setPayload for the key certificate.
   */
  public void setQuaternaryPayloadText(String paramString) {
    try {
      this.engine.setSignerCertificate(new CertificateInfo(paramString)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The array is cloned before CertificateInfo receives it, and null is passed through.
   */
  public void setQuaternaryPayload(byte[] paramArrayOfByte) {
    try {
      this.engine.setSignerCertificate(new CertificateInfo(paramArrayOfByte != null ? paramArrayOfByte.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Replaces the whole signer certificate, so earlier Quinary field edits are not carried over.
   */
  public void setQuaternaryFields(int paramInt, String paramString1, String paramString2, String paramString3) {
    try {
      this.engine.setSignerCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramString3)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryFields(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4) {
    try {
      this.engine.setSignerCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramString3, paramString4)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Only the trailing byte array is cloned; the other arguments go to CertificateInfo as given.
   */
  public void setQuaternaryFields(int paramInt, String paramString1, String paramString2, byte[] paramArrayOfByte) {
    try {
      this.engine.setSignerCertificate(new CertificateInfo(paramInt, paramString1, paramString2, paramArrayOfByte != null ? paramArrayOfByte.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryFields(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2) {
    try {
      this.engine.setSignerCertificate(new CertificateInfo(paramInt, paramArrayOfByte != null ? paramArrayOfByte.clone() : null, paramString1, paramString2));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuaternaryFields(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3)
  {
    try {
      this.engine.setSignerCertificate(new CertificateInfo(paramInt, paramArrayOfByte != null ? paramArrayOfByte.clone() : null, paramString1, paramString2, paramString3));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Both byte arrays are cloned independently, as in the matching setPayloadFields overload.
   */
  public void setQuaternaryFields(int paramInt, byte[] paramArrayOfByte1, String paramString, byte[] paramArrayOfByte2) {
    try {
      this.engine.setSignerCertificate(new CertificateInfo(paramInt, paramArrayOfByte1 != null ? paramArrayOfByte1.clone() : null, paramString, paramArrayOfByte2 != null ? paramArrayOfByte2.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Quinary getters read the signer certificate on every call, so they reflect the latest
   * Quaternary or Quinary setter.
   */
  public String getQuinaryName() {
    return this.engine.getSignerCertificate().getName();
  }

  public byte[] getQuinaryBytes() {
    return this.engine.getSignerCertificate().getBytes();
  }

  /**
   * Writes the signer certificate's bytes field, separate from its raw field; the input is cloned.
   */
  public void setQuinaryBytes(byte[] paramArrayOfByte) {
    try {

      this.engine.getSignerCertificate().setBytes(paramArrayOfByte != null ? paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Bytes taken from StringUtil.copySlice over the given array and bounds.
   */
  public void setQuinaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSignerCertificate().setBytes(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Platform default charset via String.getBytes(); null input fails before the engine is reached.
   */
  public void setQuinaryText(String paramString) {
    try {
      this.engine.getSignerCertificate().setBytes(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryFormat() {
    return this.engine.getSignerCertificate().getFormat();
  }

  public String getQuinaryTag() {
    return this.engine.getSignerCertificate().getTag();
  }

  /**
   * Writes to the key certificate from getKeyCertificate, not the signer certificate, so
   * getPrimaryUsage sees the change; the signer certificate's usage is only read in this class.
   */
  public void setPrimaryUsage(String paramString) {
    try {
      this.engine.getKeyCertificate().setUsage(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryAlias() {
    return this.engine.getSignerCertificate().getAlias();
  }

  public String getQuinaryDescription() {
    return this.engine.getSignerCertificate().getDescription();
  }

  public String getQuinaryLabel() {
    return this.engine.getSignerCertificate().getLabel();
  }

  /**
   * Edits the label on the current signer certificate in place.
   */
  public void setQuinaryLabel(String paramString) {
    try {
      this.engine.getSignerCertificate().setLabel(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryIssuer() {
    return this.engine.getSignerCertificate().getIssuer();
  }

  /**
   * Returns the signer certificate's isValid result with no exception wrapping.
   */
  public boolean isQuinaryValid() {
    return this.engine.getSignerCertificate().isValid();
  }

  public String getQuinarySerial() {
    return this.engine.getSignerCertificate().getSerial();
  }

  public String getQuinaryCertificate() {
    return this.engine.getSignerCertificate().getCertificate();
  }

  public String getQuinaryOwner() {
    return this.engine.getSignerCertificate().getOwner();
  }

  /**
   * Edits the owner on the current signer certificate in place.
   */
  public void setQuinaryOwner(String paramString) {
    try {
      this.engine.getSignerCertificate().setOwner(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getQuinaryVersion() {
    return this.engine.getSignerCertificate().getVersion();
  }

  public String getQuinaryEncoding() {
    return this.engine.getSignerCertificate().getEncoding();
  }

  public String getQuinaryRevision() {
    return this.engine.getSignerCertificate().getRevision();
  }

  public byte[] getQuinaryRaw() {
    return this.engine.getSignerCertificate().getRaw();
  }

  /**
   * Writes the raw field only, cloned, leaving the bytes field untouched.
   */
  public void setQuinaryRaw(byte[] paramArrayOfByte) {
    try {

      this.engine.getSignerCertificate().setRaw(paramArrayOfByte != null ? paramArrayOfByte.clone() : null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setQuinaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSignerCertificate().setRaw(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Platform default charset, matching setPrimaryRawText.
   */
  public void setQuinaryRawText(String paramString) {
    try {
      this.engine.getSignerCertificate().setRaw(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryHeader() {
    return this.engine.getSignerCertificate().getHeader();
  }

  /**
   * Edits the header on the current signer certificate in place.
   */
  public void setQuinaryHeader(String paramString) {
    try {
      this.engine.getSignerCertificate().setHeader(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getQuinaryType() {
    return this.engine.getSignerCertificate().getStoreType();
  }

  /**
   * Same code-to-name table as getPrimaryTypeName applied to the signer certificate: 14 gives
   * "PPKFILE", and an unknown code is wrapped as ConnectionClosedException.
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

  /**
   * No range check here; codes the table does not know make getQuinaryTypeName throw later.
   */
  public void setQuinaryType(int paramInt)
  {
    try {
      this.engine.getSignerCertificate().setStoreType(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Case-insensitive, untrimmed matching in the same order as setPrimaryTypeName; "jwkblob" sets
   * 19.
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
    return this.engine.getSignerCertificate().getComment();
  }

  /**
   * Edits the comment on the current signer certificate in place.
   */
  public void setQuinaryComment(String paramString) {
    try {
      this.engine.getSignerCertificate().setComment(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Signer certificate key id bytes converted to a String by TextCodec.toHex.
   */
  public String getQuinaryKeyId() {
    return TextCodec.toHex(this.engine.getSignerCertificate().getKeyId());
  }

  public String getQuinaryUsage() {
    return this.engine.getSignerCertificate().getUsage();
  }

  public String getQuinaryAttribute() {
    return this.engine.getSignerCertificate().getAttribute();
  }

  public String getQuinaryIdentity() {
    return this.engine.getSignerCertificate().getIdentity();
  }

  public String getQuinaryScope() {
    return this.engine.getSignerCertificate().getScope();
  }

  public void setQuinaryScope(String paramString) {
    try {
      this.engine.getSignerCertificate().setScope(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public int getQuinaryBits() {
    return this.engine.getSignerCertificate().getBits();
  }

  /**
   * The bit count is passed to the signer certificate's setBits unchecked.
   */
  public void setQuinaryBits(int paramInt) {
    try {
      this.engine.getSignerCertificate().setBits(paramInt); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getQuinaryStatus() {
    return this.engine.getSignerCertificate().getStatus();
  }

  /**
   * Replaces the engine's signer key, read by every Senary field accessor, with null.
   */
  public void clearSenaryPayload() {
    try {
      this.engine.setSignerKey(null); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Installs a fresh DsaKey2 as signer key for the Senary setters to fill in place.
   */
  public void setEmptySenaryPayload() {
    try {
      this.engine.setSignerKey(new DsaKey2()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Each of the four arrays is cloned independently before the new signer key replaces the old
   * one.
   */
  public void setSenaryFields(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4) {
    try {
      this.engine.setSignerKey(new DsaKey2(paramArrayOfByte1 != null ? paramArrayOfByte1.clone() : null, paramArrayOfByte2 != null ? paramArrayOfByte2.clone() : null, paramArrayOfByte3 != null ? paramArrayOfByte3.clone() : null, paramArrayOfByte4 != null ? paramArrayOfByte4.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Five-array form; the extra array is cloned and passed as the fifth DsaKey2 argument.
   */
  public void setSenaryFields(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4, byte[] paramArrayOfByte5) {
    try {
      this.engine.setSignerKey(new DsaKey2(paramArrayOfByte1 != null ? paramArrayOfByte1.clone() : null, paramArrayOfByte2 != null ? paramArrayOfByte2.clone() : null, paramArrayOfByte3 != null ? paramArrayOfByte3.clone() : null, paramArrayOfByte4 != null ? paramArrayOfByte4.clone() : null, paramArrayOfByte5 != null ? paramArrayOfByte5.clone() : null));
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Senary Bytes is the signer key's base, returned without a copy, following the same field
   * mapping as the Tertiary group.
   */
  public byte[] getSenaryBytes() {
    return this.engine.getSignerKey().getBase();
  }

  public void setSenaryBytes(byte[] paramArrayOfByte) {
    try {
      this.engine.getSignerKey().setBase(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Base taken from StringUtil.copySlice over the given array and bounds.
   */
  public void setSenaryBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSignerKey().setBase(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryText(String paramString) {
    try {
      this.engine.getSignerKey().setBase(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Senary Aux is the signer key's prime.
   */
  public byte[] getSenaryAux() {
    return this.engine.getSignerKey().getPrime();
  }

  public void setSenaryAux(byte[] paramArrayOfByte) {
    try {
      this.engine.getSignerKey().setPrime(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryAuxRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSignerKey().setPrime(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryAuxText(String paramString) {
    try {
      this.engine.getSignerKey().setPrime(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Senary Name and Label are the signer key's private and public key Strings.
   */
  public String getSenaryName() {
    return this.engine.getSignerKey().getPrivateKey();
  }

  public void setSenaryName(String paramString) {
    try {
      this.engine.getSignerKey().setPrivateKey(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public String getSenaryLabel() {
    return this.engine.getSignerKey().getPublicKey();
  }

  public void setSenaryLabel(String paramString) {
    try {
      this.engine.getSignerKey().setPublicKey(paramString); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Senary Raw is the signer key's subprime.
   */
  public byte[] getSenaryRaw() {
    return this.engine.getSignerKey().getSubprime();
  }

  public void setSenaryRaw(byte[] paramArrayOfByte) {
    try {
      this.engine.getSignerKey().setSubprime(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryRawRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSignerKey().setSubprime(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryRawText(String paramString) {
    try {
      this.engine.getSignerKey().setSubprime(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Senary Encoded is the signer key's private value.
   */
  public byte[] getSenaryEncoded() {
    return this.engine.getSignerKey().getPrivateValue();
  }

  public void setSenaryEncoded(byte[] paramArrayOfByte) {
    try {
      this.engine.getSignerKey().setPrivateValue(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryEncodedRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSignerKey().setPrivateValue(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryEncodedText(String paramString) {
    try {
      this.engine.getSignerKey().setPrivateValue(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Senary Hash is the signer key's public value.
   */
  public byte[] getSenaryHash() {
    return this.engine.getSignerKey().getPublicValue();
  }

  public void setSenaryHash(byte[] paramArrayOfByte) {
    try {
      this.engine.getSignerKey().setPublicValue(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryHashRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try {
      this.engine.getSignerKey().setPublicValue(StringUtil.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  public void setSenaryHashText(String paramString) {
    try {
      this.engine.getSignerKey().setPublicValue(paramString.getBytes()); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Reports the engine's useHex flag, false after construction; setSenaryFlag changes it.
   */
  public boolean isSenaryReady() {
    return this.engine.isUseHex();
  }

  public void setSenaryFlag(boolean paramBoolean) {
    try {
      this.engine.setUseHex(paramBoolean);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Passes the string to engine.config and returns its String result unchanged.
   */
  public String getSenaryDerived(String paramString) {
    try {
      return this.engine.config(paramString);
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Runs the engine's createKey; any ApiException it raises is rethrown unchecked.
   */
  public void flushSenary() {
    try {
      this.engine.createKey(); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Runs the engine's reset; what state it clears is decided by the engine.
   */
  public void resetSenary() {
    try {
      this.engine.reset(); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The stream goes to setInputStream as given; this class neither reads nor closes it.
   */
  public void loadFromStream(InputStream paramInputStream) {
    try {
      this.engine.setInputStream(paramInputStream); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * Runs the engine's sign operation, which works from whatever certificates, keys, input and hash
   * settings were set through the accessors above.
   */
  public void commitSenary() {
    try {
      this.engine.sign(); } catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * A false result from verify returns normally, while an engine error surfaces as
   * ConnectionClosedException, so callers can tell a failed check from a failed call.
   */
  public boolean isSenaryCommitted() {
    try {
      return this.engine.verify();
    }
    catch (ApiException localApiException) {
      throw new ConnectionClosedException(localApiException);
    }
  }

  /**
   * The null check skips close when there is no engine; the field is not cleared, so a second call
   * reaches close again.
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
   * Forwards the int and String unchanged to onValue, reading the listener field on each call so
   * setListener takes effect at once.
   */
  @Override
  public void onStatus(int paramInt, String paramString) {
    if (this.listener != null)
      this.listener.onValue(paramInt, paramString);
  }

  /**
   * Forwards the long and int in the same order to onLongValue; with no listener the event is
   * dropped.
   */
  @Override
  public void onProgress(long paramLong, int paramInt)
  {
    if (this.listener != null)
      this.listener.onLongValue(paramLong, paramInt);
  }

 
}
