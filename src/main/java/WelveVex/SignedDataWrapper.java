/*
 * Wraps one SmimeProcessor behind a flat API of index-based list accessors, forwarded settings and
 * action calls. Three CertificateInfo lists are kept in the processor and reached through
 * getRecipients, getCertificates and getSignerInfos; each family of wrapper methods reads or edits
 * entries of one list by position. Scalar settings and actions forward to the processor member
 * named in each body, and that member's name often differs from the wrapper's, so the body is the
 * only reliable guide. Checked ApiException from the processor is rethrown as the unchecked
 * ConnectionClosedException. The class is also the processor's LogSink2, relaying log callbacks to
 * an optional TextSink.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Passing this instance to the processor as its LogSink2 makes every log callback the processor
 * issues arrive at the four log methods at the end of the class.
 */
public class SignedDataWrapper implements LogSink2
{
   /**
    * Values of the include mode, which getIncludeMode reads from the processor's padding mode.
    * getIncludeModeName and setIncludeModeName translate between these three ints and their
    * upper-case names; no other int has a name.
    */
   public static final int NONE = 0;
   public static final int SIGNER_CERTS = 1;
   public static final int SIGNER_CERTS_AND_CHAIN = 2;

   /**
    * Created once in the constructor and never replaced. Every member except dispose dereferences
    * it without a null check.
    */
   private SmimeProcessor signedData = null;
   /**
    * Optional sink for log output. Each log method tests it for null first, so a null listener
    * discards messages instead of failing.
    */
   private TextSink listener = null;

   /**
    * No listener, and the processor's second argument becomes this instance because the client
    * passed down is null.
    */
   public SignedDataWrapper()
   {
      this(null);
   }

   /**
    * The client passed down is null, so the processor receives this instance as its second
    * argument as well as its first.
    */
   public SignedDataWrapper(TextSink handler)
   {
      this(handler, null);
   }

   /**
    * client may be null; the processor then gets this instance in its place, so its second
    * argument is never null.
    */
   public SignedDataWrapper(TextSink handler, Object client)
   {
      // Stored before the processor exists, so log callbacks raised while the processor is built
      // and configured already reach the handler.
      listener = handler;

      try
      {
         // The first argument is always this instance, the LogSink2 target; the second is the
         // caller's client or, when absent, this instance again.
         signedData = new SmimeProcessor(this, (client == null? this: client));
         // Raised only while the defaults below are applied, then lowered once they are in place;
         // what the processor does differently while it is set is decided inside the processor.
         signedData.constructing = true;
         // The defaults below are what a fresh wrapper reports through its own getters; each
         // wrapper getter reads the processor member set here, not one of the same name.
         signedData.setGenerateSignatureTimestamp(false);
         signedData.setDetached(false);
         // An empty array rather than null, so getContent on a fresh wrapper returns a zero-length
         // array.
         signedData.setContent(new byte[0]);
         signedData.setIncludeContent(false);
         // This is what getEncoding returns on a fresh wrapper, since that getter reads
         // getContentType. It is not the charset used by the AsString methods, which read the
         // processor's getEncoding.
         signedData.setContentType("3DES");
         // Mode 1 equals SIGNER_CERTS, so getIncludeModeName on a fresh wrapper returns
         // "SIGNER_CERTS".
         signedData.setPaddingMode(1);
         // getDigestAlgorithm reads this value, so it starts as an empty string.
         signedData.setInputFile("");
         // getSignature reads input bytes, so a fresh wrapper reports a zero-length signature.
         signedData.setInputBytes(new byte[0]);
         // getContentType reads the output file, so it starts as an empty string.
         signedData.setOutputFile("");
         signedData.setFormat("PEM");
         // getKeyAlgorithm reads the subject key id, so a fresh wrapper reports "SHA256".
         signedData.setSubjectKeyId("SHA256");
         // isValidated reads this flag, so it starts false.
         signedData.setIncludeCertificates(false);
         // isOptionEnabled reads this flag, so it starts false.
         signedData.setIncludeSigningTime(false);
      }
      catch (ApiException exc)
      {
      }

      signedData.constructing = false;
   }

   /**
    * Takes effect on the next log callback; null silences output without detaching this instance
    * from the processor.
    */
   public void setListener(TextSink value)
   {
      listener = value;
   }

   /**
    * The Certificate family works on the list from getRecipients, which is a different list from
    * the one the RecipientCert family uses.
    */
   public void removeCertificate(int index)
   {
      signedData.getRecipients().removeElementAt(index);
   }

   /**
    * Empties only the getRecipients list; the getCertificates and getSignerInfos lists are
    * untouched.
    */
   public void clearCertificates()
   {
      signedData.getRecipients().clear();
   }

   /**
    * Appends a default CertificateInfo whose fields can then be filled in by index through the
    * setCertificate methods; its index is the count before the call.
    */
   public void addEmptyCertificate()
   {
      signedData.getRecipients().add(new CertificateInfo());
   }

   /**
    * Appends at the end, so the new entry's index equals getCertificateCount minus one afterwards.
    */
   public void addCertificate(String alias)
   {
      signedData.getRecipients().add(new CertificateInfo(alias));
   }

   /**
    * The array is cloned so later edits to the caller's array do not reach the stored entry; null
    * is passed on as null instead of being cloned.
    */
   public void addCertificate(byte[] encoded)
   {
      signedData.getRecipients().add(new CertificateInfo(((encoded != null) ? encoded.clone(): null)));
   }

   /**
    * Arguments reach the CertificateInfo constructor in the same order, with no checks in this
    * class.
    */
   public void addCertificate(int source, String name, String password, String text)
   {
      signedData.getRecipients().add(new CertificateInfo(source, name, password, text));
   }

   public void addCertificate(int source, String name, String password, String text, String mask)
   {
      signedData.getRecipients().add(new CertificateInfo(source, name, password, text, mask));
   }

   /**
    * Only the byte array is cloned; the strings are passed unchanged.
    */
   public void addCertificate(int source, String name, String password, byte[] encoded)
   {
      signedData.getRecipients().add(new CertificateInfo(source,  name, password, ((encoded != null) ? encoded.clone(): null)));
   }

   public void addCertificate(int source, byte[] encoded, String alias, String text)
   {
      signedData.getRecipients().add(new CertificateInfo(source, ((encoded != null) ? encoded.clone(): null), alias, text));
   }

   public void addCertificate(int source, byte[] encoded, String alias, String text, String password)
   {
      signedData.getRecipients().add(new CertificateInfo(source, ((encoded != null) ? encoded.clone(): null), alias, text, password));
   }

   /**
    * Both arrays are cloned independently, each passed on as null when the caller gives null.
    */
   public void addCertificate(int source, byte[] encoded, String alias, byte[] chain)
   {
      signedData.getRecipients().add(new CertificateInfo(source, ((encoded != null) ? encoded.clone(): null), alias, ((chain != null) ? chain.clone(): null)));
   }

   /**
    * Valid indexes for every getCertificate and setCertificate method run from zero to this count
    * minus one.
    */
   public int getCertificateCount()
   {
      return signedData.getRecipients().size();
   }

   /**
    * Each by-index accessor fetches the entry with elementAt and casts it to CertificateInfo, so
    * any other object in the list would fail the cast.
    */
   public String getCertificateAlias(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getAlias();
   }

   /**
    * Returns the array held by the entry; no clone is made here, unlike the setters.
    */
   public byte[] getCertificateEncoded(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getEncoded();
   }

   /**
    * Decodes the entry's encoded bytes using the processor's getEncoding as charset name, which is
    * separate from this class's getEncoding.
    */
   public String getCertificateEncodedAsString(int index)
   {
      String charset = signedData.getEncoding();

      try
      {
         byte[] bytes = ((CertificateInfo) signedData.getRecipients().elementAt(index)).getEncoded();
         // An empty charset name selects the platform default through new String(bytes); any other
         // name is looked up, for example "UTF-8" decodes as UTF-8.
         return (!"".equals(charset))? new String(bytes, charset): new String(bytes);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
      catch (UnsupportedEncodingException exc)
      {
         // An unknown charset name is reported as an ApiException whose message quotes the name,
         // then wrapped like every other failure.
         throw new ConnectionClosedException(new ApiException("Cannot get Certificates_Encoded as String using charset '" + charset + "'. " + exc.getMessage()));
      }
   }

   /**
    * The array is cloned before storing so the caller keeps sole control of its own copy; null is
    * stored as null.
    */
   public void setCertificateEncoded(int index, byte[] value)
   {
      try
      {
         ((CertificateInfo ) signedData.getRecipients().elementAt(index)).setEncoded(((value != null)? value.clone(): null));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * value, off and len go to StringUtil.copySlice, whose result is stored; this class does no
    * bounds checks on off or len.
    */
   public void setCertificateEncoded(int index, byte[] value, int off, int len)
   {
      try
      {
         ((CertificateInfo ) signedData.getRecipients().elementAt(index)).setEncoded(StringUtil.copySlice(value, off, len));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Encodes with String.getBytes, the platform default charset, not the processor encoding that
    * setContentText uses; a null value throws NullPointerException before any entry changes.
    */
   public void setCertificateEncodedText(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setEncoded(value.getBytes());
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Read-only properties such as this one have no setter in this class; their values come from
    * the stored entry.
    */
   public String getCertificateFriendlyName(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getFriendlyName();
   }

   public String getCertificateType(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getType();
   }

   /**
    * Setters that can fail inside CertificateInfo are wrapped so the ApiException surfaces as
    * ConnectionClosedException.
    */
   public void setCertificateFriendlyName(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setFriendlyName(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getCertificateUrl(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getUrl();
   }

   public String getCertificatePath(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getPath();
   }

   public String getCertificateLabel(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getLabel();
   }

   public void setCertificateUrl(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setUrl(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getCertificateDescription(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getDescription();
   }

   /**
    * Reports the entry's own validity flag as CertificateInfo computes it; nothing is checked
    * here.
    */
   public boolean isCertificateValid(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).isValid();
   }

   public String getCertificateOwner(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getOwner();
   }

   public String getCertificateFingerprint(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getFingerprint();
   }

   public String getCertificateComment(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getComment();
   }

   public void setCertificateComment(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setComment(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public int getCertificateVersion(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getVersion();
   }

   public String getCertificateIssuer(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getIssuer();
   }

   public String getCertificateSerial(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getSerial();
   }

   /**
    * Returns the entry's store bytes as held, without cloning.
    */
   public byte[] getCertificateStore(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getStore();
   }

   /**
    * Same decoding rule as getCertificateEncodedAsString, applied to the store bytes: empty
    * charset name means platform default.
    */
   public String getCertificateStoreAsString(int index)
   {
      String charset = signedData.getEncoding();

      try
      {
         byte[] bytes = ((CertificateInfo) signedData.getRecipients().elementAt(index)).getStore();
         return (!"".equals(charset))? new String(bytes, charset): new String(bytes);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
      catch (UnsupportedEncodingException exc)
      {
         throw new ConnectionClosedException(new ApiException("Cannot get Certificates_Store as String using charset '" + charset + "'. " + exc.getMessage()));
      }
   }

   /**
    * Cloned on the way in, with null passed through, as for the encoded bytes.
    */
   public void setCertificateStore(int index, byte[] value)
   {
      try
      {
         ((CertificateInfo ) signedData.getRecipients().elementAt(index)).setStore(((value != null)? value.clone(): null));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public void setCertificateStore(int index, byte[] value, int off, int len)
   {
      try
      {
         ((CertificateInfo ) signedData.getRecipients().elementAt(index)).setStore(StringUtil.copySlice(value, off, len));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Uses the platform default charset, so the stored bytes can differ from what
    * getCertificateStoreAsString decodes when the processor encoding is set to another charset.
    */
   public void setCertificateStoreText(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setStore(value.getBytes());
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getCertificateSource(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getSource();
   }

   public void setCertificateSource(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setSource(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * This is a property stored in the entry, not the entry's position in the list that the index
    * argument selects.
    */
   public int getCertificateIndex(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getIndex();
   }

   /**
    * Changes the stored property only; the entry stays at the same list position.
    */
   public void setCertificateIndex(int index, int value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setIndex(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getCertificateKey(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getKey();
   }

   public void setCertificateKey(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setKey(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getCertificateName(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getName();
   }

   public String getCertificateSubject(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getSubject();
   }

   public String getCertificateThumbprint(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getThumbprint();
   }

   public String getCertificateAlgorithm(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getAlgorithm();
   }

   public String getCertificateFormat(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getFormat();
   }

   /**
    * A value held by the entry; this class does not compute it from the encoded bytes.
    */
   public int getCertificateLength(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getLength();
   }

   public void setCertificateLabel(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setLabel(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Stored as given; nothing here keeps it consistent with the encoded bytes.
    */
   public void setCertificateLength(int index, int value)
   {
      try
      {
         ((CertificateInfo) signedData.getRecipients().elementAt(index)).setLength(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getCertificateHash(int index)
   {
      return ((CertificateInfo) signedData.getRecipients().elementAt(index)).getHash();
   }

   /**
    * Reflects the processor flag set false by the constructor.
    */
   public boolean isDetached()
   {
      return signedData.isDetached();
   }

   public void setDetached(boolean value)
   {
      try
      {
         signedData.setDetached(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Returns the processor's array as given; only the setters clone.
    */
   public byte[] getContent()
   {
      return signedData.getContent();
   }

   /**
    * Cloned so later edits by the caller do not change the content held by the processor.
    */
   public void setContent(byte[] value)
   {
      try
      {
         signedData.setContent(((value != null)? value.clone(): null));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * The slice is built by StringUtil.copySlice from value, off and len before it reaches the
    * processor.
    */
   public void setContent(byte[] value, int off, int len)
   {
      try
      {
         signedData.setContent(StringUtil.copySlice(value, off, len));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Converts the text with the processor's getEncoding charset through
    * StringUtil.getBytesCharset, unlike the certificate text setters, which use String.getBytes.
    */
   public void setContentText(String value)
   {
      try
      {
         signedData.setContent(StringUtil.getBytesCharset(value, signedData.getEncoding()));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Reads the processor's include-content flag, false by default.
    */
   public boolean isBinary()
   {
      return signedData.isIncludeContent();
   }

   public void setBinary(boolean value)
   {
      try
      {
         signedData.setIncludeContent(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Reads the processor's content type, "3DES" on a fresh wrapper; not the charset name used for
    * text conversion.
    */
   public String getEncoding()
   {
      return signedData.getContentType();
   }

   public void setEncoding(String value)
   {
      try
      {
         signedData.setContentType(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Reads the processor's padding mode, which holds the include mode value.
    */
   public int getIncludeMode()
   {
      return signedData.getPaddingMode();
   }

   /**
    * Maps 0, 1 and 2 to their names; any other value, for example 5, raises "The Enum value '5' is
    * invalid." inside the try, which is caught and rethrown as ConnectionClosedException.
    */
   public String getIncludeModeName()
   {
      try
      {
         int value = getIncludeMode();

         if (value == NONE)
         {
            return "NONE";
         }
         else if (value == SIGNER_CERTS)
         {
            return "SIGNER_CERTS";
         }
         else if (value == SIGNER_CERTS_AND_CHAIN)
         {
            return "SIGNER_CERTS_AND_CHAIN";
         }

         throw new ApiException("The Enum value '" + value + "' is invalid.");
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * No range check in this class; a value outside 0 to 2 is forwarded as is, and
    * getIncludeModeName then fails for it.
    */
   public void setIncludeMode(int value)
   {
      try
      {
         signedData.setPaddingMode(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Matching ignores case, so "signer_certs" selects mode 1; null or an unknown name raises
    * ApiException, rethrown as ConnectionClosedException.
    */
   public void setIncludeModeName(String value)
   {
      try
      {
         if (value == null)
         {
            throw new ApiException("The Enum string value can't be null.");
         }

         if (value.equalsIgnoreCase("NONE"))
         {
            setIncludeMode(NONE);
         }
         else if (value.equalsIgnoreCase("SIGNER_CERTS"))
         {
            setIncludeMode(SIGNER_CERTS);
         }
         else if (value.equalsIgnoreCase("SIGNER_CERTS_AND_CHAIN"))
         {
            setIncludeMode(SIGNER_CERTS_AND_CHAIN);
         }
         else
         {
            throw new ApiException("The Enum string value '" + value + "' is invalid.");
         }
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Reads the processor's input file, an empty string by default.
    */
   public String getDigestAlgorithm()
   {
      return signedData.getInputFile();
   }

   public void setDigestAlgorithm(String value)
   {
      try
      {
         signedData.setInputFile(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Reads the processor's input bytes; a zero-length array on a fresh wrapper.
    */
   public byte[] getSignature()
   {
      return signedData.getInputBytes();
   }

   /**
    * Cloned before it reaches the processor, with null passed through.
    */
   public void setSignature(byte[] value)
   {
      try
      {
         signedData.setInputBytes(((value != null)? value.clone(): null));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public void setSignature(byte[] value, int off, int len)
   {
      try
      {
         signedData.setInputBytes(StringUtil.copySlice(value, off, len));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Converted with the processor's getEncoding charset, like setContentText.
    */
   public void setSignatureText(String value)
   {
      try
      {
         signedData.setInputBytes(StringUtil.getBytesCharset(value, signedData.getEncoding()));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Reads the processor's output file, an empty string by default.
    */
   public String getContentType()
   {
      return signedData.getOutputFile();
   }

   public void setContentType(String value)
   {
      try
      {
         signedData.setOutputFile(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Reads the processor's format, "PEM" by default.
    */
   public String getFormat()
   {
      return signedData.getFormat();
   }

   public void setFormat(String value)
   {
      try
      {
         signedData.setFormat(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Has no setter in this class; it returns the processor's output bytes as the processor holds
    * them.
    */
   public byte[] getEncoded()
   {
      return signedData.getOutputBytes();
   }

   /**
    * The RecipientCert family works on the list from getCertificates, separate from both the
    * getRecipients and getSignerInfos lists.
    */
   public void removeRecipientCert(int index)
   {
      signedData.getCertificates().removeElementAt(index);
   }

   public void clearRecipientCerts()
   {
      signedData.getCertificates().clear();
   }

   /**
    * Appends a default entry for later filling by index through the setRecipientCert methods.
    */
   public void addEmptyRecipientCert()
   {
      signedData.getCertificates().add(new CertificateInfo());
   }

   public void addRecipientCert(String alias)
   {
      signedData.getCertificates().add(new CertificateInfo(alias));
   }

   /**
    * Cloned so the stored entry is independent of the caller's array; null stays null.
    */
   public void addRecipientCert(byte[] encoded)
   {
      signedData.getCertificates().add(new CertificateInfo(((encoded != null) ? encoded.clone(): null)));
   }

   public void addRecipientCert(int source, String name, String password, String text)
   {
      signedData.getCertificates().add(new CertificateInfo(source, name, password, text));
   }

   public void addRecipientCert(int source, String name, String password, String text, String mask)
   {
      signedData.getCertificates().add(new CertificateInfo(source, name, password, text, mask));
   }

   public void addRecipientCert(int source, String name, String password, byte[] encoded)
   {
      signedData.getCertificates().add(new CertificateInfo(source, name, password, ((encoded != null) ? encoded.clone(): null)));
   }

   public void addRecipientCert(int source, byte[] encoded, String alias, String text)
   {
      signedData.getCertificates().add(new CertificateInfo(source, ((encoded != null) ? encoded.clone(): null), alias, text));
   }

   public void addRecipientCert(int source, byte[] encoded, String alias, String text, String password)
   {
      signedData.getCertificates().add(new CertificateInfo(source, ((encoded != null) ? encoded.clone(): null), alias, text, password));
   }

   public void addRecipientCert(int source, byte[] encoded, String alias, byte[] chain)
   {
      signedData.getCertificates().add(new CertificateInfo(source, ((encoded != null) ? encoded.clone(): null), alias, ((chain != null) ? chain.clone(): null)));
   }

   /**
    * Valid indexes for the RecipientCert accessors run from zero to this count minus one.
    */
   public int getRecipientCertCount()
   {
      return signedData.getCertificates().size();
   }

   public String getRecipientCertAlias(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getAlias();
   }

   public byte[] getRecipientCertEncoded(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getEncoded();
   }

   /**
    * Same charset rule as the other AsString methods: the processor's getEncoding, with an empty
    * name meaning platform default.
    */
   public String getRecipientCertEncodedAsString(int index)
   {
      String charset = signedData.getEncoding();

      try
      {
         byte[] bytes = ((CertificateInfo) signedData.getCertificates().elementAt(index)).getEncoded();
         return (!"".equals(charset))? new String(bytes, charset): new String(bytes);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
      catch (UnsupportedEncodingException exc)
      {
         throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Encoded as String using charset '" + charset + "'. " + exc.getMessage()));
      }
   }

   public void setRecipientCertEncoded(int index, byte[] value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setEncoded(((value != null)? value.clone(): null));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public void setRecipientCertEncoded(int index, byte[] value, int off, int len)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setEncoded(StringUtil.copySlice(value, off, len));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Encodes with the platform default charset; a null value throws NullPointerException.
    */
   public void setRecipientCertEncodedText(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setEncoded(value.getBytes());
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getRecipientCertFriendlyName(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getFriendlyName();
   }

   public String getRecipientCertType(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getType();
   }

   public void setRecipientCertFriendlyName(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setFriendlyName(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getRecipientCertUrl(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getUrl();
   }

   public String getRecipientCertPath(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getPath();
   }

   public String getRecipientCertLabel(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getLabel();
   }

   public void setRecipientCertUrl(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setUrl(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getRecipientCertDescription(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getDescription();
   }

   public boolean isRecipientCertValid(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).isValid();
   }

   public String getRecipientCertOwner(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getOwner();
   }

   public String getRecipientCertFingerprint(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getFingerprint();
   }

   public String getRecipientCertComment(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getComment();
   }

   public void setRecipientCertComment(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setComment(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public int getRecipientCertVersion(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getVersion();
   }

   public String getRecipientCertIssuer(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getIssuer();
   }

   public String getRecipientCertSerial(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getSerial();
   }

   public byte[] getRecipientCertStore(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getStore();
   }

   /**
    * Decodes store bytes with the processor's getEncoding charset; an unknown name is reported
    * with that name in the message.
    */
   public String getRecipientCertStoreAsString(int index)
   {
      String charset = signedData.getEncoding();

      try
      {
         byte[] bytes = ((CertificateInfo) signedData.getCertificates().elementAt(index)).getStore();
         return (!"".equals(charset))? new String(bytes, charset): new String(bytes);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
      catch (UnsupportedEncodingException exc)
      {
         throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Store as String using charset '" + charset + "'. " + exc.getMessage()));
      }
   }

   public void setRecipientCertStore(int index, byte[] value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setStore(((value != null)? value.clone(): null));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public void setRecipientCertStore(int index, byte[] value, int off, int len)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setStore(StringUtil.copySlice(value, off, len));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Platform default charset, not the processor encoding.
    */
   public void setRecipientCertStoreText(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setStore(value.getBytes());
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getRecipientCertSource(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getSource();
   }

   public void setRecipientCertSource(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setSource(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Reads the entry's stored index property, not its list position.
    */
   public int getRecipientCertIndex(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getIndex();
   }

   public void setRecipientCertIndex(int index, int value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setIndex(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getRecipientCertKey(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getKey();
   }

   public void setRecipientCertKey(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setKey(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getRecipientCertName(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getName();
   }

   public String getRecipientCertSubject(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getSubject();
   }

   public String getRecipientCertThumbprint(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getThumbprint();
   }

   public String getRecipientCertAlgorithm(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getAlgorithm();
   }

   public String getRecipientCertFormat(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getFormat();
   }

   public void setRecipientCertLabel(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setLabel(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public int getRecipientCertLength(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getLength();
   }

   public void setRecipientCertLength(int index, int value)
   {
      try
      {
         ((CertificateInfo) signedData.getCertificates().elementAt(index)).setLength(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getRecipientCertHash(int index)
   {
      return ((CertificateInfo) signedData.getCertificates().elementAt(index)).getHash();
   }

   /**
    * Reads the processor's subject key id, "SHA256" by default.
    */
   public String getKeyAlgorithm()
   {
      return signedData.getSubjectKeyId();
   }

   public void setKeyAlgorithm(String value)
   {
      try
      {
         signedData.setSubjectKeyId(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * The SignerCert family works on the list from getSignerInfos, separate from the other two
    * lists.
    */
   public void removeSignerCert(int index)
   {
      signedData.getSignerInfos().removeElementAt(index);
   }

   public void clearSignerCerts()
   {
      signedData.getSignerInfos().clear();
   }

   /**
    * Appends a default entry to be filled by index through the setSignerCert methods.
    */
   public void addEmptySignerCert()
   {
      signedData.getSignerInfos().add(new CertificateInfo());
   }

   public void addSignerCert(String alias)
   {
      signedData.getSignerInfos().add(new CertificateInfo(alias));
   }

   /**
    * Cloned with null passed through, like the other add methods.
    */
   public void addSignerCert(byte[] encoded)
   {
      signedData.getSignerInfos().add(new CertificateInfo(((encoded != null) ? encoded.clone(): null)));
   }

   public void addSignerCert(int source, String name, String password, String text)
   {
      signedData.getSignerInfos().add(new CertificateInfo(source, name, password, text));
   }

   public void addSignerCert(int source, String name, String password, String text, String mask)
   {
      signedData.getSignerInfos().add(new CertificateInfo(source, name, password, text, mask));
   }

   public void addSignerCert(int source, String name, String password, byte[] encoded)
   {
      signedData.getSignerInfos().add(new CertificateInfo(source, name, password, ((encoded != null) ? encoded.clone(): null)));
   }

   public void addSignerCert(int source, byte[] encoded, String alias, String text)
   {
      signedData.getSignerInfos().add(new CertificateInfo(source, ((encoded != null) ? encoded.clone(): null), alias, text));
   }

   public void addSignerCert(int source, byte[] encoded, String alias, String text, String password)
   {
      signedData.getSignerInfos().add(new CertificateInfo(source, ((encoded != null) ? encoded.clone(): null), alias, text, password));
   }

   public void addSignerCert(int source, byte[] encoded, String alias, byte[] chain)
   {
      signedData.getSignerInfos().add(new CertificateInfo(source, ((encoded != null) ? encoded.clone(): null), alias, ((chain != null) ? chain.clone(): null)));
   }

   /**
    * Valid indexes for the SignerCert accessors run from zero to this count minus one.
    */
   public int getSignerCertCount()
   {
      return signedData.getSignerInfos().size();
   }

   public String getSignerCertAlias(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getAlias();
   }

   public byte[] getSignerCertEncoded(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getEncoded();
   }

   /**
    * Uses the processor's getEncoding as charset; empty selects the platform default.
    */
   public String getSignerCertEncodedAsString(int index)
   {
      String charset = signedData.getEncoding();

      try
      {
         byte[] bytes = ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getEncoded();
         return (!"".equals(charset))? new String(bytes, charset): new String(bytes);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
      catch (UnsupportedEncodingException exc)
      {
         throw new ConnectionClosedException(new ApiException("Cannot get SignerCerts_Encoded as String using charset '" + charset + "'. " + exc.getMessage()));
      }
   }

   public void setSignerCertEncoded(int index, byte[] value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setEncoded(((value != null)? value.clone(): null));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public void setSignerCertEncoded(int index, byte[] value, int off, int len)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setEncoded(StringUtil.copySlice(value, off, len));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Platform default charset; null value throws NullPointerException.
    */
   public void setSignerCertEncodedText(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setEncoded(value.getBytes());
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getSignerCertFriendlyName(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getFriendlyName();
   }

   public String getSignerCertType(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getType();
   }

   public void setSignerCertFriendlyName(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setFriendlyName(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getSignerCertUrl(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getUrl();
   }

   public String getSignerCertPath(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getPath();
   }

   public String getSignerCertLabel(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getLabel();
   }

   public void setSignerCertUrl(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setUrl(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getSignerCertDescription(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getDescription();
   }

   public boolean isSignerCertValid(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).isValid();
   }

   public String getSignerCertOwner(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getOwner();
   }

   public String getSignerCertFingerprint(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getFingerprint();
   }

   public String getSignerCertComment(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getComment();
   }

   public void setSignerCertComment(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setComment(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public int getSignerCertVersion(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getVersion();
   }

   public String getSignerCertIssuer(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getIssuer();
   }

   public String getSignerCertSerial(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getSerial();
   }

   public byte[] getSignerCertStore(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getStore();
   }

   /**
    * Decodes the signer entry's store bytes by the same charset rule as the other AsString
    * methods.
    */
   public String getSignerCertStoreAsString(int index)
   {
      String charset = signedData.getEncoding();

      try
      {
         byte[] bytes = ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getStore();
         return (!"".equals(charset))? new String(bytes, charset): new String(bytes);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
      catch (UnsupportedEncodingException exc)
      {
         throw new ConnectionClosedException(new ApiException("Cannot get SignerCerts_Store as String using charset '" + charset + "'. " + exc.getMessage()));
      }
   }

   public void setSignerCertStore(int index, byte[] value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setStore(((value != null)? value.clone(): null));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public void setSignerCertStore(int index, byte[] value, int off, int len)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setStore(StringUtil.copySlice(value, off, len));
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Platform default charset, matching the other certificate text setters.
    */
   public void setSignerCertStoreText(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setStore(value.getBytes());
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getSignerCertSource(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getSource();
   }

   public void setSignerCertSource(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setSource(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public int getSignerCertIndex(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getIndex();
   }

   public void setSignerCertIndex(int index, int value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setIndex(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getSignerCertKey(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getKey();
   }

   public void setSignerCertKey(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setKey(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getSignerCertName(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getName();
   }

   public String getSignerCertSubject(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getSubject();
   }

   public String getSignerCertThumbprint(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getThumbprint();
   }

   public String getSignerCertAlgorithm(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getAlgorithm();
   }

   public String getSignerCertFormat(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getFormat();
   }

   public void setSignerCertLabel(int index, String value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setLabel(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public int getSignerCertLength(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getLength();
   }

   public void setSignerCertLength(int index, int value)
   {
      try
      {
         ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).setLength(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   public String getSignerCertHash(int index)
   {
      return ((CertificateInfo) signedData.getSignerInfos().elementAt(index)).getHash();
   }

   /**
    * Reads the processor's include-certificates flag, false by default.
    */
   public boolean isValidated()
   {
      return signedData.isIncludeCertificates();
   }

   public void setValidated(boolean value)
   {
      try
      {
         signedData.setIncludeCertificates(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Reads the processor's include-signing-time flag, false by default.
    */
   public boolean isOptionEnabled()
   {
      return signedData.isIncludeSigningTime();
   }

   public void setOptionEnabled(boolean value)
   {
      try
      {
         signedData.setIncludeSigningTime(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Forwards to the processor's addRecipient with the same argument order; this class does not
    * itself add to any of the three lists here.
    */
   public void addEntry(int source, String name, String password, String text)
   {
      try
      {
         signedData.addRecipient(source, name, password, text);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Forwards to the processor's addCertificate; unlike the add methods above, the array is passed
    * on without a clone.
    */
   public void setRawData(byte[] bytes)
   {
      try
      {
         signedData.addCertificate(bytes);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Looks the name up through the processor's config method and returns its result.
    */
   public String getAttribute(String name)
   {
      try
      {
         return signedData.config(name);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Runs the processor's sign operation; any ApiException is rethrown as
    * ConnectionClosedException.
    */
   public void encode()
   {
      try
      {
         signedData.sign();
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Runs the processor's signAndEncrypt operation.
    */
   public void decode()
   {
      try
      {
         signedData.signAndEncrypt();
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Runs the processor's verify operation.
    */
   public void parse()
   {
      try
      {
         signedData.verify();
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Runs the processor's decrypt operation, not its sign operation, which encode calls.
    */
   public void sign()
   {
      try
      {
         signedData.decrypt();
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Runs the processor's decryptAndVerify operation.
    */
   public void verify()
   {
      try
      {
         signedData.decryptAndVerify();
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Runs the processor's encrypt operation; the processor's reset is reached through close.
    */
   public void reset()
   {
      try
      {
         signedData.encrypt();
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Runs the processor's digest operation.
    */
   public void update()
   {
      try
      {
         signedData.digest();
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Runs the processor's verifyDetached operation.
    */
   public void finish()
   {
      try
      {
         signedData.verifyDetached();
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Runs the processor's reset operation and leaves this wrapper usable with the same processor.
    */
   public void close()
   {
      try
      {
         signedData.reset();
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Only hands the stream to the processor; nothing is read in this method.
    */
   public void readFrom(InputStream value)
   {
      try
      {
         signedData.setInputStream(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * Only hands the stream to the processor; nothing is written in this method.
    */
   public void writeTo(OutputStream value)
   {
      try
      {
         signedData.setOutputStream(value);
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   /**
    * The null check covers a processor that was never created; the field keeps its reference after
    * the processor is disposed.
    */
   public void dispose()
   {
      try
      {
         if (signedData != null)
         {
            signedData.dispose();
         }
      }
      catch (ApiException exc)
      {
         throw new ConnectionClosedException(exc);
      }
   }

   // LogSink2 methods

   @Override
   public void log(int level, String message)
   {
      // Forwards level and message unchanged to writeLine; with no listener the message is
      // dropped.
      if (listener != null)
         listener.writeLine(level, message);
   }

   /**
    * Forwards code, level and message to writeTagged when a listener is set.
    */
   @Override
   public void logWithCode(int code, String level, String message)
   {
      if (listener != null)
         listener.writeTagged(code, level, message);
   }

   /**
    * Forwards all four fields to writeFields when a listener is set.
    */
   @Override
   public void logEvent(String moduleName, String trigger, String level, String message)
   {
      if (listener != null)
         listener.writeFields(moduleName, trigger, level, message);
   }

   /**
    * Forwards the byte array to writeBinary as received, without a clone, when a listener is set.
    */
   @Override
   public void logBytes(String moduleName, String trigger, String level, byte [] bytes)
   {
      if (listener != null)
         listener.writeBinary(moduleName, trigger, level, bytes);
   }
}
