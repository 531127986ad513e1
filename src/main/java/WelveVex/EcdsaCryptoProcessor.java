/*
 * Signs, verifies and derives shared keys with elliptic-curve keys, using a CipherDelegate that
 * holds the active curve, key and point-compression setting. Callers load keys through
 * setPrivateKey, generateKey or the key-holder setters, and supply input as bytes, a file name or
 * a stream. They then call sign, verify or encrypt, each of which first copies the right key pair
 * into the delegate via prepareSigningKey or prepareKeyPair. Input is read through openStreams and
 * closeStreams, which record whether this object must close each stream, and progress goes to the
 * listener. getConfigValue handles named settings: a name with no value reads the setting, and a
 * name with a value writes it.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EcdsaCryptoProcessor extends CryptoConstants {
     private CipherDelegate ecdsaKey;

     private CurveKeyPair keyHolder = new CurveKeyPair();

     private CurveKeyPair signerKeyHolder = new CurveKeyPair();

     private CurveKeyPair recipientKeyHolder = new CurveKeyPair();

     private TextBuffer signatureBuffer = new TextBuffer();

     private TextBuffer hashBuffer = new TextBuffer();

     private TextBuffer resultBuffer = new TextBuffer();

     private int hashIndex;

     private int algorithmId;

     private boolean encodeOutput;

     private TextBuffer kdfBuffer = new TextBuffer();

     private int kdfType;

     private int kdfHashIndex;

     private TextBuffer kdfName = new TextBuffer();

     private int kdfCounter;

     private int encryptionKeySize;

     private int hmacKeySize;

     private TextBuffer fileOutputBuffer = new TextBuffer();

     private TextBuffer outputFileName = new TextBuffer();

     private boolean overwrite;

     private EventSink4 listener = null;

     private InputStream input = null;

     private OutputStream output = null;

     private boolean closeOutput = false;

     private boolean closeOutputAfterProcessing;

     private TextBuffer inputFileName = new TextBuffer();

     private TextBuffer inputBuffer = new TextBuffer();

     private long inputLength;

     private long processedLength;

     private CertificateInfo keyCertificate = null;

     private CertificateInfo signerCertificate = null;

     private boolean closeInput = false;

     private boolean closeInputAfterProcessing;

     private TextBuffer prependSecret = new TextBuffer();

     private TextBuffer appendSecret = new TextBuffer();

     private TextBuffer hmacKey = new TextBuffer();

     private TextBuffer tlsLabel = new TextBuffer();

     private TextBuffer tlsSeed = new TextBuffer();

     private TextBuffer signatureOutput = new TextBuffer();

     private TextBuffer concatAlgorithmId = new TextBuffer();

     private TextBuffer concatPartyUInfo = new TextBuffer();

     private TextBuffer concatPartyVInfo = new TextBuffer();

     private TextBuffer concatSuppPubInfo = new TextBuffer();

     private TextBuffer concatSuppPrivInfo = new TextBuffer();

     private TextBuffer concatHashAlgorithm = new TextBuffer();

     private TextBuffer kdfOptionalInfo = new TextBuffer();

     private TextBuffer hmacOptionalInfo = new TextBuffer();

     private int ecdsaSignatureFormat;

     private boolean useEciesOldKdf;

     /**
      * Only an EventSink4 is kept as the listener; with any other sink, status and progress events
      * are dropped. The delegate is created before setInternalSecurity and reset, because both of
      * them call into it.
      */
     public EcdsaCryptoProcessor(Object eventSink, Object owner) {
         super(owner);
         if (eventSink instanceof EventSink4)
             this.listener = (EventSink4)eventSink;
         this.appendSecret.clear();
         this.prependSecret.clear();
         this.hmacKey.clear();
         this.tlsSeed.clear();
         this.tlsLabel.clear();
         this.concatAlgorithmId.clear();
         this.concatPartyUInfo.clear();
         this.concatPartyVInfo.clear();
         this.concatSuppPubInfo.clear();
         this.concatSuppPrivInfo.clear();
         this.concatHashAlgorithm.clear();
         this.ecdsaSignatureFormat = 0;
         this.encryptionKeySize = 256;
         this.hmacKeySize = 0;
         // By default, streams handed in by the caller are closed after each operation. The
         // CloseInputStreamAfterProcessing and CloseOutputStreamAfterProcessing settings change
         // this.
         this.closeInputAfterProcessing = this.closeOutputAfterProcessing = true;
         this.useEciesOldKdf = false;
         this.ecdsaKey = new CipherDelegate(BinaryUtils.parseValue("ecdsa"));
         // Passing false selects the internal security API, because setInternalSecurity inverts
         // its flag, and it turns off the delegate's random-IV option.
         setInternalSecurity(false);
         reset();
     }

     public byte[] getSignature() {
         return this.signatureBuffer.getBytes();
     }

     public void setSignature(byte[] signature) {
         this.signatureBuffer.set(signature);
     }

     public byte[] getResult() {
         return this.resultBuffer.getBytes();
     }

     public void setHashIndex(int hashIndex) {
         this.hashIndex = hashIndex;
     }

     /**
      * Clears any earlier hash, so a hash left from previous input cannot be signed or verified in
      * place of this data.
      */
     public void setInputData(byte[] data) {
         this.hashBuffer.clear();
         this.inputBuffer.set(data);
     }

     public void setCurve(int curve) {
         this.ecdsaKey.setBlockSize(curve);
     }

     public int getCurve() {
         return this.ecdsaKey.getBlockSize();
     }

     public void setEncodeOutput(boolean encodeOutput) {
         this.encodeOutput = encodeOutput;
     }

     public void setAlgorithmId(int algorithmId) {
         this.algorithmId = algorithmId;
     }

     public void setHmacKey(String value) {
         copyStringBuffer(value, this.hmacKey);
     }

     public String getHmacKey() {
         TextBuffer textBuffer = new TextBuffer();
         BinaryUtils.appendBytesDigest(this.hmacKey.getBytes(),
                 this.hmacKey.length(), textBuffer);
         return textBuffer.getText();
     }

     /**
      * When the text starts with two characters that pass isAlphanumeric, it is decoded into bytes
      * and loaded into a freshly reset delegate. Otherwise the delegate keeps its current key. The
      * delegate's parameters are then read back. The private pair goes to keyHolder only when a
      * non-empty scalar is present, while signer and recipient holders get the pair with the false
      * flag, the same way prepareKeyPair and encrypt copy public keys.
      */
     public void setPrivateKey(String value) {
         TextBuffer textBuffer = new TextBuffer();
         textBuffer.set(value);
         if (textBuffer.length() >= 2 &&
                 BinaryUtils.isAlphanumeric(textBuffer.get(0)) &&
                 BinaryUtils.isAlphanumeric(textBuffer.get(1))) {
             textBuffer.clear();
             BinaryUtils.appendHexString(value, textBuffer);
             this.ecdsaKey.reset();
             this.ecdsaKey.updateAad(textBuffer.getBytes());
         }
         try {
             CurveKeyPair curveKeyPair = this.ecdsaKey.getCipherParams(true);
             if (curveKeyPair.scalar != null && curveKeyPair.scalar.length > 0)
                 this.keyHolder.copyFrom(curveKeyPair, true);
             this.signerKeyHolder.copyFrom(curveKeyPair, false);
             this.recipientKeyHolder.copyFrom(curveKeyPair, false);
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         }
     }

     /**
      * Exports the delegate's current key through finishBlock and encodes it. signatureOutput is
      * both the source and the target of the encoding, so each call overwrites the previous
      * result.
      */
     public String getPublicKey(boolean includePrivate, boolean forKeyAgreement) {
         this.signatureOutput.set(this.ecdsaKey.finishBlock(includePrivate, forKeyAgreement));
         BinaryUtils.appendBytesDigest(this.signatureOutput.getBytes(),
                 this.signatureOutput.length(), this.signatureOutput);
         return this.signatureOutput.getText();
     }

     public void setTlsSeed(String value) {
         copyStringBuffer(value, this.tlsSeed);
     }

     /**
      * Curve code 2 is reported as 521 directly, since that bit length is not a whole number of
      * bytes. Other curves give byte size times 8; for example, 48 bytes gives 384.
      */
     public int getKeySize() {
         int i = CurveKeyPair.getKeySize(getCurve());
         return (getCurve() == 2) ? 521 : (i * 8);
     }

     public void setConcatAlgorithmId(byte[] value) {
         this.concatAlgorithmId.set(value);
     }

     public void setConcatAlgorithmId(String value) {
         copyStringBuffer(value, this.concatAlgorithmId);
     }

     public void setConcatPartyUInfo(byte[] value) {
         this.concatPartyUInfo.set(value);
     }

     public void setConcatPartyUInfo(String value) {
         copyStringBuffer(value, this.concatPartyUInfo);
     }

     public void setConcatPartyVInfo(byte[] value) {
         this.concatPartyVInfo.set(value);
     }

     public void setConcatPartyVInfo(String value) {
         copyStringBuffer(value, this.concatPartyVInfo);
     }

     public void setConcatSuppPubInfo(byte[] value) {
         this.concatSuppPubInfo.set(value);
     }

     public void setConcatSuppPubInfo(String value) {
         copyStringBuffer(value, this.concatSuppPubInfo);
     }

     public void setConcatSuppPrivInfo(byte[] value) {
         this.concatSuppPrivInfo.set(value);
     }

     public void setConcatSuppPrivInfo(String value) {
         copyStringBuffer(value, this.concatSuppPrivInfo);
     }

     public void setKdfOptionalInfo(String value) {
         copyStringBuffer(value, this.kdfOptionalInfo);
     }

     public void setHmacOptionalInfo(String value) {
         copyStringBuffer(value, this.hmacOptionalInfo);
     }

     /**
      * The context is decoded like the other string settings and passed to the delegate through
      * updatePayload; it is not stored on this object.
      */
     public void setEdDsaContext(String value) {
         TextBuffer textBuffer = new TextBuffer();
         copyStringBuffer(value, textBuffer);
         this.ecdsaKey.updatePayload(textBuffer.getBytes());
     }

     /**
      * Compression is stored as the delegate's padding flag. getHashName and usesShaSpecialCase
      * read it back through isCompressed, so it changes which sign and verify path runs.
      */
     public void setPointCompression(boolean enabled) {
         this.ecdsaKey.setPadding(enabled);
     }

     public boolean isCompressed() {
         return this.ecdsaKey.isPaddingEnabled();
     }

     public CurveKeyPair getKeyHolder() {
         return this.keyHolder;
     }

     public void setKeyHolder(CurveKeyPair keyHolder) {
         this.keyHolder = keyHolder;
     }

     public void setSignerKeyHolder(CurveKeyPair signerKeyHolder) {
         this.signerKeyHolder = signerKeyHolder;
     }

     public void setRecipientKeyHolder(CurveKeyPair recipientKeyHolder) {
         this.recipientKeyHolder = recipientKeyHolder;
     }

     /**
      * The flag is inverted: enabling turns the internal security API off and turns on random IVs
      * in the delegate.
      */
     public void setInternalSecurity(boolean enabled) {
         setUseInternalSecurityApi(!enabled);
         this.ecdsaKey.setRandomIv(enabled);
     }

     public void setStrictKeyValidation(boolean strict) {
         this.ecdsaKey.setKeyWrap(strict);
     }

     public boolean isStrictKeyValidation() {
         return this.ecdsaKey.isSupported();
     }

     /**
      * Handles named settings. A request without a value returns the current setting as text. A
      * request with a value stores it and returns an empty string. Names not matched here go to
      * the superclass, including valueless reads of the write-only names such as TLSSeed and the
      * Concat settings.
      */
     @Override
     protected String getConfigValue(PropertyRequest request) throws ApiException {
         if (request.matchesName("CloseInputStreamAfterProcessing")) {
             if (request.isValueless())
                 return "" + this.closeInputAfterProcessing;
             this.closeInputAfterProcessing = request.getBooleanValue();
         } else if (request.matchesName("CloseOutputStreamAfterProcessing")) {
             if (request.isValueless())
                 return "" + this.closeOutputAfterProcessing;
             this.closeOutputAfterProcessing = request.getBooleanValue();
         } else {
             // Curve and KeySize can only be read; a request that gives them a value matches
             // nothing below and ends in the superclass.
             if (request.isValueless() && request.matchesName("Curve"))
                 return "" + getCurveName();
             if (request.isValueless() && request.matchesName("KeySize"))
                 return "" + getKeySize();
             // PrependSecret, AppendSecret and TLSLabel keep the raw value, while HMACKey and
             // TLSSeed go through copyStringBuffer and may be hex-decoded.
             if (request.matchesName("PrependSecret")) {
                 if (request.isValueless())
                     return "" + this.prependSecret.getText();
                 this.prependSecret.set(request.getRawValue());
             } else if (request.matchesName("AppendSecret")) {
                 if (request.isValueless())
                     return "" + this.appendSecret.getText();
                 this.appendSecret.set(request.getRawValue());
             } else if (request.matchesName("TLSLabel")) {
                 if (request.isValueless())
                     return "" + this.tlsLabel.getText();
                 this.tlsLabel.set(request.getRawValue());
             } else if (request.matchesName("HMACKey")) {
                 if (request.isValueless())
                     return "" + getHmacKey();
                 setHmacKey(request.getValue());
             } else if (request.matchesName("TLSSeed") &&
                     !request.isValueless()) {
                 setTlsSeed(request.getValue());
             } else if (request.matchesName("HMACKey") &&
                     !request.isValueless()) {
                 setHmacKey(request.getValue());
             } else if (request.matchesName("CNGECDSAKey")) {
                 if (request.isValueless())
                     return "" + getPublicKey(false, false);
                 setPrivateKey(request.getValue());
             } else if (request.matchesName("CNGECDHKey")) {
                 if (request.isValueless())
                     return "" + getPublicKey(false, true);
                 setPrivateKey(request.getValue());
             } else if (request.matchesName("UseFIPSCompliantAPI")) {
                 if (request.isValueless())
                     return super.getConfigValue(request);
                 // Acts only when the value changes. The superclass records the new mode, and then
                 // the delegate is rebuilt, which discards the loaded key, curve and compression
                 // setting. In FIPS mode internal security is enabled; otherwise it is enabled
                 // only when useInternalSecurityApi is 0.
                 if (useFipsCompliantApi != request.getBooleanValue()) {
                     super.getConfigValue(request);
                     this.ecdsaKey = new CipherDelegate(BinaryUtils.parseValue("ecdsa"));
                     setInternalSecurity(useFipsCompliantApi ? true : ((useInternalSecurityApi == 0)));
                 }
             } else if (request.matchesName("ConcatAlgorithmId") &&
                     !request.isValueless()) {
                 setConcatAlgorithmId(request.getValue());
             } else if (request.matchesName("ConcatPartyUInfo") &&
                     !request.isValueless()) {
                 setConcatPartyUInfo(request.getValue());
             } else if (request.matchesName("ConcatPartyVInfo") &&
                     !request.isValueless()) {
                 setConcatPartyVInfo(request.getValue());
             } else if (request.matchesName("ConcatSuppPubInfo") &&
                     !request.isValueless()) {
                 setConcatSuppPubInfo(request.getValue());
             } else if (request.matchesName("ConcatSuppPrivInfo") &&
                     !request.isValueless()) {
                 setConcatSuppPrivInfo(request.getValue());
             } else if (request.matchesName("ConcatHashAlgorithm")) {
                 if (request.isValueless())
                     return this.concatHashAlgorithm.getText();
                 this.concatHashAlgorithm.set(request.getValue());
             } else if (request.matchesName("UseInternalSecurityAPI")) {
                 if (request.isValueless())
                     return "" + useInternalSecurityApi;
                 // The delegate is updated first with the inverted value, and then the superclass
                 // stores the setting itself.
                 setInternalSecurity(!request.getBooleanValue());
                 super.getConfigValue(request);
             } else if (request.matchesName("ECDSASignatureFormat")) {
                 if (request.isValueless())
                     return "" + this.ecdsaSignatureFormat;
                 this.ecdsaSignatureFormat = request.getIntegerValue();
             } else if (!request.isValueless() &&
                     request.matchesName("KDFOptionalInfo")) {
                 setKdfOptionalInfo(request.getValue());
             } else if (!request.isValueless() &&
                     request.matchesName("HMACOptionalInfo")) {
                 setHmacOptionalInfo(request.getValue());
             } else if (request.matchesName("StrictKeyValidation")) {
                 if (request.isValueless())
                     return "" + isStrictKeyValidation();
                 setStrictKeyValidation(request.getBooleanValue());
             } else if (request.matchesName("EncryptionKeySize")) {
                 if (request.isValueless())
                     return "" + this.encryptionKeySize;
                 this.encryptionKeySize = request.getIntegerValue();
             } else if (request.matchesName("HMACKeySize")) {
                 if (request.isValueless())
                     return "" + this.hmacKeySize;
                 this.hmacKeySize = request.getIntegerValue();
             } else if (!request.isValueless() &&
                     request.matchesName("EdDSAContext")) {
                 setEdDsaContext(request.getValue());
             } else if (request.matchesName("useECIESOldKeyDerivation")) {
                 if (request.isValueless())
                     return "" + this.useEciesOldKdf;
                 this.useEciesOldKdf = request.getBooleanValue();
             } else {
                 return super.getConfigValue(request);
             }
         }
         return "";
     }

     /**
      * Reset clears the previous key before the curve is set, so the delegate creates a new pair
      * for that curve. Only keyHolder receives it; unlike setPrivateKey, the signer and recipient
      * holders are left unchanged.
      */
     public void generateKey(int curve) {
         this.ecdsaKey.reset();
         this.ecdsaKey.setBlockSize(curve);
         try {
             CurveKeyPair curveKeyPair = this.ecdsaKey.getCipherParams(true);
             this.keyHolder.copyFrom(curveKeyPair, true);
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         }
     }

     /**
      * Chooses one of three paths. FIPS mode streams the data into the FIPS signer. Curves 3 and 4
      * without compression sign the whole message through signStream. All other cases hash the
      * input first and then sign the hash.
      */
     public void sign() {
         if (useFipsCompliantApi) {
             processStream(true);
             return;
         }
         prepareSigningKey();
         if (usesShaSpecialCase()) {
             signStream();
         } else {
             prepareHashInput();
             signHash();
         }
     }

     /**
      * Uses the same three-way choice as sign, but loads the signer's public key instead of the
      * private key.
      */
     public boolean verify() {
         if (useFipsCompliantApi)
             return processStream(false);
         prepareKeyPair(false);
         if (usesShaSpecialCase())
             return verifyStream();
         prepareHashInput();
         return verifyHash();
     }

     /**
      * Derives a shared secret from this object's private key and the recipient's public key. The
      * recipient key is required even though signerKeyHolder is not used here. The derived bytes
      * become the result and are encoded when encodeOutput is set.
      */
     public void encrypt() throws ApiException {
         byte[] derived;
         CurveKeyPair curveKeyPair = new CurveKeyPair();
         prepareSigningKey();
         if (!this.recipientKeyHolder.hasPublicKey())
             throw new ApiException(102, "No recipientKey specified.");
         curveKeyPair.copyFrom(this.recipientKeyHolder, false);
         try {
             // Algorithm 13 takes the concat-KDF hash name and info fields. Every other id uses
             // the mode path, where id 12 uses the TLS label and seed in place of the prepend and
             // append secrets.
             if (this.algorithmId == 13) {
                 derived = this.ecdsaKey.exportKeyWithSpec(curveKeyPair, this.concatHashAlgorithm
                         .getText(), this.concatAlgorithmId.getBytes(), this.concatPartyUInfo
                         .getBytes(), this.concatPartyVInfo.getBytes(), this.concatSuppPubInfo
                         .getBytes(), this.concatSuppPrivInfo.getBytes());
             } else {
                 derived = this.ecdsaKey.exportKeyWithMode(curveKeyPair, this.algorithmId, (this.algorithmId == 12) ? this.tlsLabel
                         .getBytes() : this.prependSecret.getBytes(), (this.algorithmId == 12) ? this.tlsSeed
                         .getBytes() : this.appendSecret.getBytes(), this.hmacKey.getBytes());
             }
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         }
         this.resultBuffer.set(derived);
         if (this.encodeOutput)
             BinaryUtils.appendBytesDigest(this.resultBuffer.getBytes(),
                     this.resultBuffer.length(), this.resultBuffer);
     }

     /**
      * Any failure to extract an EC public key, whatever the cause, is reported as error 121.
      */
     public static CurveKeyPair getKeyFromCertificate(CertificateHolder certificate) {
         try {
             return CertificateUtil.ecPublicKeyOf(certificate);
         } catch (Exception exception) {
             throw new ApiException(121, "The specified certificate is not suitable for this operation.");
         }
     }

     /**
      * Restores defaults: algorithm 1, hash index 2 (SHA256 in getHashName), KDF2 with hash index
      * 2 and counter 2, and compression off. closeStreams closes only the streams flagged for
      * closing, so streams that are still open and owned by the caller stay open.
      */
     protected void reset() throws ApiException {
         this.ecdsaKey.reset();
         this.keyHolder.clear();
         this.signerKeyHolder.clear();
         this.recipientKeyHolder.clear();
         this.hashBuffer.clear();
         this.signatureBuffer.clear();
         this.resultBuffer.clear();
         this.inputBuffer.clear();
         this.inputFileName.clear();
         this.outputFileName.clear();
         this.kdfBuffer.clear();
         setPointCompression(false);
         closeStreams();
         this.kdfType = 0;
         this.kdfHashIndex = 2;
         this.kdfName.set("KDF2");
         this.kdfCounter = 2;
         this.algorithmId = 1;
         this.hashIndex = 2;
         this.inputLength = 0L;
         this.processedLength = 0L;
         this.encodeOutput = this.overwrite = false;
     }

     /**
      * Needs either a key certificate or a private key in keyHolder, and throws 102 otherwise. The
      * certificate is used only when keyHolder has no public key. The curve is set from the chosen
      * key before the key is loaded, so the delegate's curve matches it.
      */
     private void prepareSigningKey() {
         boolean bool = (this.keyCertificate != null) ? true : false;
         if (!bool && !this.keyHolder.hasPrivateKey())
             throw new ApiException(102, "No Key specified.");
         CurveKeyPair curveKeyPair = new CurveKeyPair();
         if (bool && !this.keyHolder.hasPublicKey()) {
             curveKeyPair = getKeyFromCertificate(this.keyCertificate);
             setCurve(curveKeyPair.curveCode);
         } else {
             curveKeyPair.copyFrom(this.keyHolder, true);
             setCurve(this.keyHolder.curveCode);
         }
         try {
             this.ecdsaKey.setCipherParams(curveKeyPair);
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         }
     }

     /**
      * When forRecipient is true, the recipient holder must have a public key. Otherwise the
      * signer holder is used, or the signer certificate when the holder has no public key, and
      * error 102 is raised when neither is present.
      */
     private void prepareKeyPair(boolean forRecipient) {
         boolean bool = (this.signerCertificate != null) ? true : false;
         if (forRecipient && !this.recipientKeyHolder
                 .hasPublicKey())
             throw new ApiException(102, "No RecipientKey specified.");
         if (!forRecipient && !bool && !this.signerKeyHolder
                 .hasPublicKey())
             throw new ApiException(102, "No SignerKey specified.");
         CurveKeyPair curveKeyPair = new CurveKeyPair();
         if (forRecipient) {
             curveKeyPair.copyFrom(this.recipientKeyHolder, false);
             setCurve(this.recipientKeyHolder.curveCode);
         } else if (bool && !this.signerKeyHolder.hasPublicKey()) {
             curveKeyPair = getKeyFromCertificate(this.signerCertificate);
             setCurve(curveKeyPair.curveCode);
         } else {
             curveKeyPair.copyFrom(this.signerKeyHolder, false);
             setCurve(this.signerKeyHolder.curveCode);
         }
         try {
             this.ecdsaKey.setCipherParams(curveKeyPair);
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         }
     }

     /**
      * If any input source exists (file name, bytes or stream), the hash is computed from it,
      * replacing any HashValue set earlier. Only when there is no input is a preset hash used, and
      * an empty one fails with 113. With encodeOutput the hash is stored encoded, and signHash and
      * verifyHash decode it back.
      */
     private void prepareHashInput() {
         if (this.inputFileName.length() > 0 ||
                 this.inputBuffer.length() > 0 || this.input != null) {
             hashStream(this.hashBuffer);
             if (this.encodeOutput)
                 BinaryUtils.appendBytesDigest(this.hashBuffer.getBytes(),
                         this.hashBuffer.length(), this.hashBuffer);
         } else if (this.hashBuffer.length() <= 0) {
             throw new ApiException(113, "Input data or HashValue must be specified.");
         }
     }

     /**
      * Reads the input in 256 KiB chunks into the FIPS signer using the digest named by hashIndex.
      * When signing, the signature is stored, encoded if requested, and the method returns false.
      * When verifying, it returns the signer's verdict. Streams are closed in finally, even when
      * an exception is thrown.
      */
     private boolean processStream(boolean signing) {
         BcfipsCrypto signer = (BcfipsCrypto)this.ecdsaKey.getDelegate();
         String str = BinaryUtils.digestName(this.hashIndex);
         byte[] buffer = new byte[262144];
         if (signing) {
             prepareSigningKey();
             this.signatureBuffer.clear();
         } else {
             prepareKeyPair(false);
             if (this.signatureBuffer.length() <= 0)
                 throw new ApiException(124, "Signature must be specified.");
         }
         if (this.inputFileName.length() <= 0 && this.inputBuffer
                 .length() <= 0 && this.input == null)
             throw new ApiException(113, "Input data must be specified.");
         openStreams();
         try {
             int read;
             signer.initSignature(str, signing, false, -1);
             // read returns -1 at end of stream; any count of 0 or less also ends the loop.
             do {
                 read = this.input.read(buffer);
                 if (read > 0)
                     signer.updateSignature(buffer, 0, read);
             } while (read > 0);
             if (signing) {
                 if (this.encodeOutput) {
                     this.signatureBuffer.set(
                             StringUtil.bytesToBase8Text(signer.sign()));
                 } else {
                     this.signatureBuffer.set(signer.sign());
                 }
                 return false;
             }
             if (this.encodeOutput)
                 return signer.verify(StringUtil.stringToBase8Bytes(
                         this.signatureBuffer.getText()));
             return signer.verify(this.signatureBuffer.getBytes());
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         } catch (IOException iOException) {
             throw new ApiException(104, "An I/O exception has occurred: " + ApiException.getMessageText(iOException));
         } finally {
             closeStreams();
         }
     }

     /**
      * Resets the byte counters, then opens the input and output. An existing output file is
      * refused unless overwrite is set, and only when the caller supplied no output stream.
      * Streams this object creates are always marked for closing, while caller streams follow the
      * close-after-processing settings.
      */
     private void openStreams() {
         this.processedLength = this.inputLength = 0L;
         if (this.output == null && this.outputFileName.length() > 0 &&
                 !this.overwrite &&
                 BinaryUtils.fileExists(this.outputFileName.getText()))
             throw new ApiException(111, "OutputFile already exists and Overwrite is False.");
         this.closeOutput = this.closeInput = false;
         boolean fromFile = false;
         if (this.input == null) {
             this.closeInput = true;
             if (this.inputFileName.length() > 0) {
                 fromFile = true;
                 try {
                     this.input = new FileInputStream(this.inputFileName.getText());
                 } catch (FileNotFoundException fileNotFoundException) {
                     throw new ApiException(305, "An I/O exception has occurred: " + ApiException.getMessageText(fileNotFoundException));
                 }
             } else {
                 this.input = new ByteArrayInputStream(this.inputBuffer
                         .getBytes());
             }
         } else {
             this.closeInput = this.closeInputAfterProcessing;
         }
         // The input length comes from the file size, or from available() for in-memory and caller
         // streams. If that fails, it becomes -1, which stops updateProgress from computing a
         // percentage.
         try {
             if (fromFile) {
                 this.inputLength = BinaryUtils.fileLength(this.inputFileName
                         .getText());
             } else {
                 this.inputLength = this.input.available();
             }
         } catch (Exception exception) {
             this.inputLength = -1L;
         }
         // With no output file and no caller stream, output goes to memory; closeStreams later
         // copies it into fileOutputBuffer.
         if (this.output == null) {
             this.closeOutput = true;
             if (this.outputFileName.length() > 0) {
                 try {
                     this.output = new FileOutputStream(this.outputFileName.getText());
                 } catch (FileNotFoundException fileNotFoundException) {
                     throw new ApiException(306, "An I/O exception has occurred: " + ApiException.getMessageText(fileNotFoundException));
                 }
             } else {
                 this.output = new ByteArrayOutputStream();
             }
         } else {
             this.closeOutput = this.closeOutputAfterProcessing;
         }
     }

     /**
      * After closing, fields are set to null so the next openStreams creates fresh streams.
      * In-memory output is captured before close, and any IOException is reported as error 304.
      */
     private void closeStreams() {
         try {
             if (this.closeInput && this.input != null) {
                 this.input.close();
                 this.input = null;
             }
             if (this.closeOutput && this.output != null) {
                 if (this.output instanceof ByteArrayOutputStream)
                     this.fileOutputBuffer.set(((ByteArrayOutputStream)this.output)
                             .toByteArray());
                 this.output.close();
                 this.output = null;
             }
         } catch (IOException iOException) {
             throw new ApiException(304, "Error writing data.");
         }
     }

     /**
      * Feeds each chunk into the digest named by getHashName and reports the byte count to
      * updateProgress, which ignores the final -1. A last call with no bytes and the finish flag
      * set writes the finished digest into the target buffer.
      */
     private void hashStream(TextBuffer digest) {
         String str = getHashName(this.hashIndex);
         byte[] buffer = new byte[262144];
         openStreams();
         try {
             AbstractDigest hashEngine = CryptoFactory.createMac(str);
             int read;
             do {
                 read = this.input.read(buffer);
                 if (read > 0)
                     BinaryUtils.processCipher(hashEngine, buffer, read,
                             false, digest);
                 updateProgress(read);
             } while (read > 0);
             BinaryUtils.processCipher(hashEngine, emptyBytes, 0, true, digest);
         } catch (IOException iOException) {
             throw new ApiException(104, "An I/O exception has occurred: " + ApiException.getMessageText(iOException));
         } catch (ProviderException cryptoException2) {
             throw new ApiException(106, ApiException.getMessageText(cryptoException2));
         } finally {
             closeStreams();
         }
     }

     /**
      * The signature format setting is passed to the delegate before signing. Encoded hashes are
      * decoded back to raw bytes, and the resulting signature is encoded again when encodeOutput
      * is set.
      */
     private void signHash() {
         TextBuffer textBuffer = new TextBuffer();
         this.signatureBuffer.clear();
         this.ecdsaKey.setKeySize(this.ecdsaSignatureFormat);
         if (this.encodeOutput) {
             BinaryUtils.appendHexString(this.hashBuffer.getText(), textBuffer);
         } else {
             textBuffer.set(this.hashBuffer.getBytes(), this.hashBuffer.length());
         }
         try {
             this.signatureBuffer.set(this.ecdsaKey.encryptBlock(textBuffer
                     .getBytes()));
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         }
         if (this.encodeOutput)
             BinaryUtils.appendBytesDigest(this.signatureBuffer.getBytes(),
                     this.signatureBuffer.length(), this.signatureBuffer);
     }

     /**
      * Needs a signature (error 124 otherwise). When encodeOutput is set, both the hash and the
      * signature are decoded from text before being checked against the loaded public key.
      */
     private boolean verifyHash() {
         TextBuffer textBuffer1 = new TextBuffer();
         TextBuffer textBuffer2 = new TextBuffer();
         if (this.signatureBuffer.length() <= 0)
             throw new ApiException(124, "HashSignature must be specified.");
         if (this.encodeOutput) {
             BinaryUtils.appendHexString(this.hashBuffer.getText(), textBuffer1);
             BinaryUtils.appendHexString(this.signatureBuffer.getText(), textBuffer2);
         } else {
             textBuffer1.set(this.hashBuffer.getBytes(), this.hashBuffer.length());
             textBuffer2.set(this.signatureBuffer.getBytes(),
                     this.signatureBuffer.length());
         }
         try {
             return this.ecdsaKey.verifyDigest(textBuffer1.getBytes(),
                     textBuffer2.getBytes());
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         }
     }

     /**
      * Reads the whole input into memory before signing, so unlike hashStream it reports no
      * progress and uses memory equal to the input size.
      */
     private void signStream() {
         this.signatureBuffer.clear();
         TextBuffer textBuffer = new TextBuffer();
         openStreams();
         BinaryUtils.readStreamInto(this.input, textBuffer);
         try {
             this.signatureBuffer.set(this.ecdsaKey.decryptBlock(textBuffer
                     .getBytes()));
             if (this.encodeOutput)
                 BinaryUtils.appendBytesDigest(this.signatureBuffer.getBytes(),
                         this.signatureBuffer.length(), this.signatureBuffer);
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         } finally {
             closeStreams();
         }
     }

     /**
      * Reads the whole message into memory and checks it against the signature, which is decoded
      * first when encodeOutput is set; streams are closed in finally.
      */
     private boolean verifyStream() {
         TextBuffer textBuffer1 = new TextBuffer();
         TextBuffer textBuffer2 = new TextBuffer();
         prepareKeyPair(false);
         if (this.signatureBuffer.length() <= 0)
             throw new ApiException(124, "HashSignature must be specified.");
         if (this.encodeOutput) {
             BinaryUtils.appendHexString(this.signatureBuffer.getText(), textBuffer2);
         } else {
             textBuffer2.set(this.signatureBuffer.getBytes(),
                     this.signatureBuffer.length());
         }
         try {
             openStreams();
             BinaryUtils.readStreamInto(this.input, textBuffer1);
             return this.ecdsaKey.verifyMac(textBuffer1.getBytes(),
                     textBuffer2.getBytes());
         } catch (ProviderException cryptoException2) {
             throw new ApiException(cryptoException2);
         } finally {
             closeStreams();
         }
     }

     /**
      * For compressed curves 3 and 4, SHA512 and SHAKE256 are used whatever the hashIndex.
      * Otherwise indices 0 to 9 map to fixed names; for example, the default 2 gives SHA256. Any
      * other index returns an empty string.
      */
     private String getHashName(int hashIndex) {
         int i = getCurve();
         if (i == 3 && isCompressed())
             return "SHA512";
         if (i == 4 && isCompressed())
             return "SHAKE256";
         switch (hashIndex) {
         case 0:
             return "SHA1";
         case 1:
             return "SHA224";
         case 2:
             return "SHA256";
         case 3:
             return "SHA384";
         case 4:
             return "SHA512";
         case 5:
             return "MD2";
         case 6:
             return "MD4";
         case 7:
             return "MD5";
         case 8:
             return "MD5SHA1";
         case 9:
             return "RIPEMD160";
         }
         return "";
     }

     /**
      * Codes 3 and 5 both report curve25519, and codes 4 and 6 both report curve448. An unknown
      * code returns an empty string.
      */
     private String getCurveName() {
         int i = getCurve();
         if (i == 0)
             return "secp256r1";
         if (i == 1)
             return "secp384r1";
         if (i == 2)
             return "secp521r1";
         if (i == 3 || i == 5)
             return "curve25519";
         if (i == 4 || i == 6)
             return "curve448";
         if (i == 10)
             return "secp256k1";
         if (i == 9)
             return "secp224k1";
         if (i == 8)
             return "secp192k1";
         if (i == 7)
             return "secp160k1";
         return "";
     }

     // Stores the value, hex-decoding it when it starts with two hex digits
     private void copyStringBuffer(String value, TextBuffer target) {
         target.set(value);
         if (target.length() >= 2 &&
                 BinaryUtils.isAlphanumeric(target.get(0)) &&
                 BinaryUtils.isAlphanumeric(target.get(1))) {
             target.clear();
             BinaryUtils.appendHexString(value, target);
         }
     }

     /**
      * True only for curves 3 and 4 without compression; these are the cases where sign and verify
      * process the whole message instead of a hash.
      */
     private boolean usesShaSpecialCase() {
         int i = getCurve();
         return ((i == 3 || i == 4) && !isCompressed());
     }

     /**
      * Skips counts of zero or less. Percent is processed bytes times 100 divided by the input
      * length, capped at 100; for example, 262144 of 1048576 gives 25. When the length is unknown
      * (0 or -1), -1 is sent.
      */
     public void updateProgress(long count) {
         int i = -1;
         if (count <= 0L)
             return;
         this.processedLength += count;
         if (this.inputLength > 0L) {
             i = (int)(this.processedLength * 100L / this.inputLength);
             if (i > 100)
                 i = 100;
         }
         fireProgress(this.processedLength, i);
     }

     /**
      * Status events are forwarded only when a listener was captured in the constructor.
      */
     @Override
     public void onStatus(int code, String message) {
         if (this.listener != null)
             this.listener.onEvent(code, message);
     }

     public void fireProgress(long processed, int percent) {
         if (this.listener != null)
             this.listener.onCount(processed, percent);
     }
 }
