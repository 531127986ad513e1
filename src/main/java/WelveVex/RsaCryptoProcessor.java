/*
 * Runs RSA key generation, encryption, decryption, signing and verification over input from a byte
 * array, a file or a stream, writing to a stream, a file or an in-memory buffer read back through
 * getOutputData. Each operation writes its key into the shared rsaCipher handle, taking a key
 * container or, when that is empty, a certificate's public key, then opens streams, reads in
 * 262144-byte chunks and closes streams in a finally block. Under the FIPS setting, sign and
 * verify stream data into a signature object; otherwise the input is hashed into hashBuffer and
 * that hash is signed or checked.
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

public class RsaCryptoProcessor extends Constants {
  /**
   * Passed to the cipher's transform calls; when set, a non-empty oaepParams is also turned into
   * label bytes.
   */
  private boolean useOaep;
  private boolean canonicalize;
  private TextBuffer canonicalizationMethod = new TextBuffer();
  private TextBuffer inclusivePrefixes = new TextBuffer();
  private boolean usePss;
  private boolean checkDigestInfo;
  /**
   * Numeric digest id that BinaryUtils.digestName turns into a name; resetState sets it to 2.
   */
  private int hashAlgorithm;
  private boolean overwrite;
  private boolean base64;
  /**
   * These two apply only to caller-supplied streams; streams that openStreams opens itself are
   * always closed.
   */
  private boolean closeInputAfterProcessing;
  private boolean closeOutputAfterProcessing;
  /**
   * Decided per operation by openStreams and read by closeStreams.
   */
  private boolean closeInput;
  private boolean closeOutput;
  /**
   * The input's available() count when opened, or -1 when that call fails.
   */
  private long totalBytes;
  private long bytesProcessed;
  /**
   * Starts at 1024; loading any key overwrites it with the cipher's state.
   */
  private int keySize;
  /**
   * Defaults to -1 and is passed unchanged to every PSS call.
   */
  private int saltLength;
  /**
   * Holds either a caller-supplied hash value or the digest prepareInput computes.
   */
  private TextBuffer hashBuffer;
  private TextBuffer signatureBuffer;
  private TextBuffer inputFileName;
  private TextBuffer outputFileName;
  private TextBuffer mgf1HashAlgorithm;
  private TextBuffer oaepParams;
  protected ByteBuffer2 tempBuffer;
  /**
   * Filled from the in-memory output stream when closeStreams closes it.
   */
  private TextBuffer outputData;
  private RsaKey keyContainer;
  private RsaKey signerKeyContainer;
  private RsaKey recipientKeyContainer;
  private ByteBuffer2 inputData;
  private CertificateInfo signerCertificate;
  private CertificateInfo recipientCertificate;
  private CertificateInfo keyCertificate;
  /**
   * Shared by every operation, each writing its key into it first; rebuilt when the FIPS setting
   * changes.
   */
  private ConnectionHandleWrapper rsaCipher;

  private StatusListener listener;

  /** Set by the facade while it applies its defaults. */
  public boolean initializing = false;
  /**
   * Either a caller's stream or one opened by openStreams; closeStreams nulls it only when it also
   * closes it.
   */
  protected InputStream inputStream;
  private OutputStream outputStream;

  public RsaCryptoProcessor(Object encryptionKey, Object listener) {
    super(listener);

    this.useOaep = false;
    this.keyCertificate = null;
    this.signerCertificate = null;
    this.recipientCertificate = null;
    this.keyContainer = new RsaKey();
    this.signerKeyContainer = new RsaKey();
    this.recipientKeyContainer = new RsaKey();
    this.listener = null;
    this.inputStream = null;
    this.outputStream = null;
    this.hashBuffer = new TextBuffer();
    this.signatureBuffer = new TextBuffer();
    this.inputFileName = new TextBuffer();
    this.outputFileName = new TextBuffer();
    this.inputData = new ByteBuffer2();
    this.outputData = new TextBuffer();
    this.tempBuffer = new ByteBuffer2();
    this.mgf1HashAlgorithm = new TextBuffer();
    this.oaepParams = new TextBuffer();
    this.closeInput = false;
    this.closeOutput = false;

    // The first argument becomes the listener only when it is a StatusListener; the second goes
    // only to the superclass.
    if (encryptionKey instanceof StatusListener) {
      this.listener = (StatusListener) encryptionKey;
    }

    this.keySize = 1024;
    // The handle must exist before resetState, which releases it along with clearing every buffer.
    this.rsaCipher = new ConnectionHandleWrapper(BinaryUtils.parseValue("rsa"), this.keySize);
    this.saltLength = -1;
    this.checkDigestInfo = true;
    this.closeInputAfterProcessing = true;
    this.closeOutputAfterProcessing = true;

    this.resetState();
    // Set after resetState, which leaves this value alone, so later resets keep whatever is set
    // here.
    this.mgf1HashAlgorithm.setText("SHA256");
  }

  /** The character encoding text properties are converted with. */
  public String getTextEncoding() {
    return encoder.getEncoding();
  }

  public byte[] getHashValue() {
    return this.hashBuffer.getBytes();
  }

  /**
   * Clears every input source so that, on the non-FIPS path, prepareInput falls back to this hash.
   */
  public void setHashValue(byte[] value) {
    inputStream = null;
    inputData.clear();
    inputFileName.clear();

    hashBuffer.setBytes(value);
  }

  public byte[] getSignature() {
    return signatureBuffer.getBytes();
  }

  public void setSignature(byte[] value) {
    signatureBuffer.setBytes(value);
  }

  public int getHashAlgorithm() {
    return hashAlgorithm;
  }

  public void setHashAlgorithm(int value) {
    hashAlgorithm = value;
  }

  public boolean isUseOaep() {
    return useOaep;
  }

  public void setUseOaep(boolean value) {
    useOaep = value;
  }

  public boolean isUsePss() {
    return usePss;
  }

  public void setUsePss(boolean value) {
    usePss = value;
  }

  public byte[] getInputData() {
    return inputData.getBytes();
  }

  public void setInputData(byte[] value) {
    // Any stored hash is dropped, since prepareInput recomputes it from the input.
    hashBuffer.clear();
    inputData.setBytes(value);
  }

  public byte[] getOutputData() {
    return outputData.getBytes();
  }

  public String getInputFileName() {
    return inputFileName.getText();
  }

  public void setInputFileName(String path) {
    hashBuffer.clear();
    inputFileName.setText(path);
  }

  public String getOutputFileName() {
    return outputFileName.getText();
  }

  public void setOutputFileName(String path) {
    outputFileName.setText(path);
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public void setOverwrite(boolean value) {
    overwrite = value;
  }

  public boolean isBase64() {
    return base64;
  }

  public void setBase64(boolean value) {
    base64 = value;
  }

  public String getMgf1HashAlgorithm() {
    return mgf1HashAlgorithm.getText();
  }

  public void setMgf1HashAlgorithm(String value) {
    mgf1HashAlgorithm.setText(value);
  }

  public String getOaepParams() {
    return oaepParams.getText();
  }

  public void setOaepParams(String value) {
    oaepParams.setText(value);
  }

  /** With canonicalize set, sign hashes the XML input data in its canonical form. */
  public void setCanonicalize(boolean value) {
    canonicalize = value;
  }

  public void setCanonicalizationMethod(String value) {
    canonicalizationMethod.setText(value);
  }

  public void setInclusivePrefixes(String value) {
    inclusivePrefixes.setText(value);
  }

  private void canonicalizeInput() {
    // Only non-empty inputData is canonicalized; input from a file or stream passes through
    // untouched. The result replaces inputData as UTF-8 bytes, and setInputData also clears
    // hashBuffer.
    if (!canonicalize || inputData.length() == 0) {
      return;
    }
    CanonicalizationPipe pipe = new CanonicalizationPipe();
    pipe.configure(canonicalizationMethod.getText(), "", false, false, inclusivePrefixes.getText(), false);
    pipe.matchElement(new String(inputData.getBytes(), java.nio.charset.StandardCharsets.UTF_8), true);
    setInputData(StringUtil.stringToUtf8Bytes(pipe.beginStartTag()));
  }

  /**
   * @param certificate the keyCertificate to set
   */
  public void setKeyCertificate(CertificateInfo certificate) {
    keyCertificate = certificate;
  }

  /**
   * @return the keyCertificate
   */
  public CertificateInfo getKeyCertificate() {
    return keyCertificate;
  }

  /**
   * @param certificate the signerCertificate to set
   */
  public void setSignerCertificate(CertificateInfo certificate) {
    signerCertificate = certificate;
  }

  /**
   * @return the signerCertificate
   */
  public CertificateInfo getSignerCertificate() {
    return signerCertificate;
  }

  /**
   * @param certificate the recipientCertificate to set
   */
  public void setRecipientCertificate(CertificateInfo certificate) {
    recipientCertificate = certificate;
  }

  /**
   * @return the recipientCertificate
   */
  public CertificateInfo getRecipientCertificate() {
    return recipientCertificate;
  }

  /**
   * @return the keyContainer
   */
  public RsaKey getKeyContainer() {
    return keyContainer;
  }

  public void setKeyContainer(RsaKey keyContainer) {
    this.keyContainer = keyContainer;
  }

  /**
   * @return the signerKeyContainer
   */
  public RsaKey getSignerKeyContainer() {
    return signerKeyContainer;
  }

  public void setSignerKeyContainer(RsaKey keyContainer) {
    this.signerKeyContainer = keyContainer;
  }

  /**
   * @return the recipientKeyContainer
   */
  public RsaKey getRecipientKeyContainer() {
    return recipientKeyContainer;
  }

  public void setRecipientKeyContainer(RsaKey keyContainer) {
    this.recipientKeyContainer = keyContainer;
  }

  /**
   * A valueless request returns the current value as text; a request with a value stores it and
   * returns an empty string. Names not handled here, and read-only names given a value, go to the
   * superclass.
   */
  @Override
  protected String config(PropertyRequest property) throws SqlException {
    if (property.matchesName("UseOAEP")) {
      if (property.isValueless()) {
        return "" + useOaep;
      }

      useOaep = property.getBooleanValue();

    } else if (property.matchesName("UsePSS")) {
      if (property.isValueless()) {
        return "" + usePss;
      }

      usePss = property.getBooleanValue();

    } else if (property.matchesName("SaltLength")) {
      if (property.isValueless()) {
        return "" + saltLength;
      }

      saltLength = property.getIntegerValue();

    } else if (property.matchesName("KeySize")) {
      if (property.isValueless()) {
        return "" + keySize;
      }

      keySize = property.getIntegerValue();

    } else if (property.matchesName("ExchangeAlgorithm")
        && property.isValueless()) {
      // ExchangeAlgorithm and SignatureAlgorithm are only read here; given a value, they fall
      // through to the superclass.
      return "RSA-PKCS1-KeyEx";

    } else if (property.matchesName("SignatureAlgorithm")
        && property.isValueless()) {
      return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

    } else if (property.matchesName("CloseInputStreamAfterProcessing")) {
      if (property.isValueless()) {
        return "" + closeInputAfterProcessing;
      }

      closeInputAfterProcessing = property.getBooleanValue();

    } else if (property.matchesName("CloseOutputStreamAfterProcessing")) {
      if (property.isValueless()) {
        return "" + closeOutputAfterProcessing;
      }

      closeOutputAfterProcessing = property.getBooleanValue();

    } else if (property.matchesName("KeyFormat")) {
      if (property.isValueless()) {
        return "" + keyContainer.getKeyFormat();
      }
      // One format is written to all three key containers, but only keyContainer's is read back.
      keyContainer.setKeyFormat(property.getIntegerValue());
      signerKeyContainer.setKeyFormat(property.getIntegerValue());
      recipientKeyContainer.setKeyFormat(property.getIntegerValue());

    } else if (property.matchesName("UseFIPSCompliantAPI")) {
      if (property.isValueless()) {
        return super.config(property);
      }

      // The handle is rebuilt, with the current keySize, only when the setting actually changes,
      // and after the superclass has stored it.
      if (useFipsCompliantApi != property.getBooleanValue()) {
        super.config(property);
        rsaCipher = new ConnectionHandleWrapper(BinaryUtils.parseValue("rsa"), keySize);
      }
    } else if (property.matchesName("MGF1HashAlgorithm")) {
      if (property.isValueless()) {
        return "" + getMgf1HashAlgorithm();
      } else {
        setMgf1HashAlgorithm(property.getValue());
      }

    } else if (property.matchesName("OAEPparams")) {
      if (property.isValueless()) {
        return "" + getOaepParams();
      } else {
        setOaepParams(property.getValue());
      }

    } else if (property.matchesName("CheckDigestInfo")) {
      if (property.isValueless()) {
        return "" + checkDigestInfo;
      } else {
        checkDigestInfo = property.getBooleanValue();
      }
    } else {
      return super.config(property);
    }

    return "";
  }

  /**
   * Applies keySize to the cipher, releases any loaded key, reads key data back from the cipher
   * and stores it in keyContainer.
   */
  public void generateKey() {
    try {
      setKeySize(keySize);

      rsaCipher.release();

      RsaKeyData data = rsaCipher.read(true, false);

      keyContainer.setParameters(data);
    } catch (ProviderException ex) {
      throw new SqlException(ex);
    }
  }

  public void reset() {
    resetState();
  }

  /**
   * Refused under the FIPS setting. Loads the key from keyContainer or keyCertificate, reads the
   * whole input into memory, encrypts it in one transformOut call and writes the result; streams
   * are closed even when a step fails.
   */
  public void encrypt() {
    if (Constants.useFipsCompliantApi) {
      throw new SqlException("FIPS does not support this algorithm.");
    }

    TextBuffer hash = new TextBuffer();
    TextBuffer encryptedData = new TextBuffer();
    String hashAlgorithm = BinaryUtils.digestName(this.hashAlgorithm);

    TextBuffer labelBytes = new TextBuffer();

    // oaepParams becomes label bytes only with OAEP on, passed through appendHexString.
    if (useOaep && oaepParams.length() > 0) {
      BinaryUtils.appendHexString(oaepParams.getText(), labelBytes);
    }

    loadEncryptionKey();

    openStreams();

    try {
      readAllInput(hash);

      // With base64 set, the input text goes through appendHexString before encryption, and
      // encryptedData is cleared so it can take the result.
      if (base64) {
        BinaryUtils.appendHexString(hash.getText(), encryptedData);

        hash.setBytes(encryptedData.getBytes(), encryptedData.length());

        encryptedData.clear();
      }

      encryptedData.append(
          rsaCipher.transformOut(
              hash.getBytes(),
              useOaep,
              labelBytes.getBytes(),
              hashAlgorithm,
              mgf1HashAlgorithm.getText()));

      outputStream.write(encryptedData.getBytes());
    } catch (IOException ex) {
      throw new SqlException(
          104, "An I/O exception has occurred: " + SqlException.getMessageText(ex));
    } catch (ProviderException ex) {
      throw new SqlException(ex);
    } finally {
      closeStreams();
    }
  }

  /**
   * Refused under the FIPS setting. Loads the recipient key rather than keyContainer, decrypts the
   * whole input in one transformIn call and writes the result.
   */
  public void decrypt() {
    if (Constants.useFipsCompliantApi) {
      throw new SqlException("FIPS does not support this algorithm.");
    }

    TextBuffer data = new TextBuffer();
    TextBuffer decryptedData = new TextBuffer();
    String hashAlgorithm = BinaryUtils.digestName(this.hashAlgorithm);
    TextBuffer labelBytes = new TextBuffer();

    if (useOaep && oaepParams.length() > 0) {
      BinaryUtils.appendHexString(oaepParams.getText(), labelBytes);
    }

    loadSigningKey(true);

    openStreams();

    try {
      readAllInput(data);

      decryptedData.append(
          rsaCipher.transformIn(
              data.getBytes(),
              useOaep,
              labelBytes.getBytes(),
              hashAlgorithm,
              mgf1HashAlgorithm.getText()));

      // With base64 set, the decrypted bytes go through appendBytesDigest before being written,
      // the counterpart of the appendHexString step in encrypt.
      if (base64) {
        data.setBytes(decryptedData.getBytes(), decryptedData.length());

        decryptedData.clear();

        BinaryUtils.appendBytesDigest(data.getBytes(), data.length(), decryptedData);
      }

      outputStream.write(decryptedData.getBytes());
    } catch (IOException ex) {
      throw new SqlException(
          104, "An I/O exception has occurred: " + SqlException.getMessageText(ex));
    } catch (ProviderException ex) {
      throw new SqlException(ex);
    } finally {
      closeStreams();
    }
  }

  public void sign() {
    // Canonicalization runs before the branch, so both paths read the canonical inputData.
    canonicalizeInput();
    if (Constants.useFipsCompliantApi) {
      // The FIPS path streams the input into a signature; the other path hashes the input, or uses
      // a given hash value, and signs that hash.
      processSignature(true);
    } else {
      prepareInput();

      signHashValue();
    }
  }

  public boolean verify() {
    canonicalizeInput();
    if (Constants.useFipsCompliantApi) {
      // Returns the check's result from whichever path the FIPS setting selects.
      return processSignature(false);
    } else {
      prepareInput();

      return verifyHashValue();
    }
  }

  public void setInputStream(InputStream inputStream) {
    hashBuffer.clear();
    this.inputStream = inputStream;
  }

  public void setOutputStream(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  /**
   * Called from the constructor and from reset. Clears keys, buffers and file names, closes
   * streams as closeStreams decides and restores defaults; keySize, saltLength, mgf1HashAlgorithm,
   * oaepParams, checkDigestInfo, certificates and the close-after-processing flags are kept.
   */
  protected void resetState() throws SqlException {
    rsaCipher.release();
    tempBuffer.clear();
    keyContainer.clear();
    recipientKeyContainer.clear();
    signerKeyContainer.clear();
    hashBuffer.clear();
    signatureBuffer.clear();
    inputData.clear();
    outputData.clear();
    inputFileName.clear();
    outputFileName.clear();
    closeStreams();
    hashAlgorithm = 2;
    useOaep = false;
    overwrite = false;
    base64 = false;
    usePss = false;
    totalBytes = 0;
    bytesProcessed = 0;
  }

  private void loadEncryptionKey() {
    // Needs keyContainer or keyCertificate; a container with key data wins over the certificate,
    // whose public key is loaded without key-usage enforcement.
    boolean useCertificate = keyCertificate != null;

    if (keyContainer.isEmpty() && !useCertificate) {
      throw new SqlException(102, "No Key specified.");
    }

    RsaKeyData keyData = new RsaKeyData();

    if (useCertificate && keyContainer.isEmpty()) {
      keyData = loadCertificateKey(keyCertificate, false);
    } else {
      keyContainer.getParameters(keyData);
    }

    try {
      rsaCipher.write(keyData);
    } catch (ProviderException ex) {
      throw new SqlException(ex);
    }

    keySize = rsaCipher.getState();
  }

  private void loadSigningKey(boolean encrypting) {
    // With encrypting true it loads the recipient key, which decrypt uses; with false, the signer
    // key, which verify uses. A container with key data wins over the certificate, and certificate
    // keys are loaded with key-usage enforcement.
    boolean useSignerCert = signerCertificate != null;
    boolean useRecipientCert = recipientCertificate != null;

    if (encrypting
        && recipientKeyContainer.isEmpty()
        && !useRecipientCert) {
      throw new SqlException(102, "No RecipientKey specified.");
    }

    if (!encrypting && signerKeyContainer.isEmpty() && !useSignerCert) {
      throw new SqlException(102, "No SignerKey specified.");
    }

    RsaKeyData keyData = new RsaKeyData();

    if (encrypting) {
      if (useRecipientCert && recipientKeyContainer.isEmpty()) {
        keyData = loadCertificateKey(recipientCertificate, true);
      } else {
        recipientKeyContainer.getParameters(keyData);
      }
    } else {
      if (useSignerCert && signerKeyContainer.isEmpty()) {
        keyData = loadCertificateKey(signerCertificate, true);
      } else {
        signerKeyContainer.getParameters(keyData);
      }
    }

    try {

      rsaCipher.write(keyData);

    } catch (ProviderException ex) {
      throw new SqlException(ex);
    }

    keySize = rsaCipher.getState();
  }

  private void prepareInput() {
    // Any input source wins: it is hashed into hashBuffer, replacing a stored hash. Only when
    // there is no input must a hash value already be present.
    if (inputFileName.length() > 0 || inputData.length() > 0 || inputStream != null) {
      hashStream(hashBuffer);

      // With base64 set, the computed hash goes through appendBytesDigest and replaces hashBuffer.
      if (base64) {
        TextBuffer decodedData = new TextBuffer();
        BinaryUtils.appendBytesDigest(hashBuffer.getBytes(), hashBuffer.length(), decodedData);

        hashBuffer.setBytes(decodedData.getBytes(), decodedData.length());
      }
    } else if (hashBuffer.length() <= 0) {
      throw new SqlException(
          113, "Input data or HashValue must be specified.");
    }
  }

  private boolean processSignature(boolean signing) {
    // Signs or verifies by streaming the input through the BcfipsCrypto object behind rsaCipher,
    // with saltLength used only when usePss is set. Signing returns false and leaves the signature
    // in signatureBuffer; verifying returns the check's result.
    BcfipsCrypto sign = (BcfipsCrypto) rsaCipher.getHandle();
    String hashAlgorithm = BinaryUtils.digestName(this.hashAlgorithm);

    int bytesLoaded;
    byte[] buffer = new byte[262144];

    if (signing) {
      loadEncryptionKey();

      signatureBuffer.clear();
    } else {
      loadSigningKey(false);

      if (signatureBuffer.length() <= 0) {
        throw new SqlException(124, "Signature must be specified.");
      }
    }

    // A stored hash value is not enough on this path; an input source is required.
    if (inputFileName.length() > 0 || inputData.length() > 0 || inputStream != null) {
      openStreams();
    } else {
      throw new SqlException(113, "Input data must be specified.");
    }

    try {
      if (this.usePss) {
        sign.initSignature(hashAlgorithm, signing, true, saltLength);
      } else {
        sign.initSignature(hashAlgorithm, signing, false, -1);
      }

      // Reads until read returns 0 or -1, feeding each chunk of up to 262144 bytes into the
      // signature.
      do {
        bytesLoaded = inputStream.read(buffer);

        if (bytesLoaded > 0) {
          sign.updateSignature(buffer, 0, bytesLoaded);
        }

      } while (bytesLoaded > 0);

      if (signing) {
        // With base64 set, the signature is kept as TextCodec-encoded text, and verification
        // decodes it back from that text.
        if (base64) {
          signatureBuffer.setText(TextCodec.encode(sign.sign()));
        } else {
          signatureBuffer.setBytes(sign.sign());
        }

        return false;
      } else {
        if (base64) {
          return sign.verify(TextCodec.decode(signatureBuffer.getText()));
        } else {
          return sign.verify(signatureBuffer.getBytes());
        }
      }
    } catch (ProviderException ex) {
      throw new SqlException(ex);
    } catch (IOException ex) {
      throw new SqlException(
          104, "An I/O exception has occurred: " + SqlException.getMessageText(ex));
    } finally {
      closeStreams();
    }
  }

  private RsaKeyData loadCertificateKey(CertificateInfo certificate, boolean enforceKeyUsage) {
    try {
      // Any exception while reading or normalizing the public key becomes SqlException 121.
      RsaKeyData data = (RsaKeyData) CertificateValidator.getPublicKey(certificate, enforceKeyUsage);

      CryptoUtil2.normalizeRsaKey(data);

      return data;
    } catch (Exception ex) {
      throw new SqlException(
          121, "The specified certificate is not suitable for this operation.");
    }
  }

  private void openStreams() {
    // Resets the progress counters, then takes the input from a caller stream, the input file or
    // inputData, in that order, and the output from a caller stream, the output file or an
    // in-memory buffer.
    bytesProcessed = 0;
    totalBytes = 0;

    // The overwrite check applies only when no output stream was supplied, and it runs before any
    // stream is opened.
    if (outputStream == null
        && outputFileName.length() > 0
        && !overwrite
        && BinaryUtils.fileExists(outputFileName.getText())) {
      throw new SqlException(
          111,
          "OutputFile already exists and Overwrite is False.");
    }

    closeOutput = false;
    closeInput = false;

    if (inputStream == null) {
      closeInput = true;

      if (inputFileName.length() > 0) {
        try {
          inputStream = new FileInputStream(inputFileName.getText());
        } catch (FileNotFoundException ex) {
          throw new SqlException(
              305, "An I/O exception has occurred: " + SqlException.getMessageText(ex));
        }
      } else {
        // With neither stream nor file, inputData is read even when empty.
        inputStream = new ByteArrayInputStream(inputData.getBytes());
      }
    } else {
      closeInput = closeInputAfterProcessing;
    }

    try {
      // Gives progress a total; when available() throws, -1 turns off percentages in
      // updateProgress.
      totalBytes = inputStream.available();
    } catch (Exception ex) {
      totalBytes = -1;
    }

    if (outputStream == null) {
      closeOutput = true;

      if (outputFileName.length() > 0) {
        try {
          outputStream = new FileOutputStream(outputFileName.getText());
        } catch (FileNotFoundException ex) {
          throw new SqlException(
              306, "An I/O exception has occurred: " + SqlException.getMessageText(ex));
        }
      } else {
        outputStream = new ByteArrayOutputStream();
      }
    } else {
      closeOutput = closeOutputAfterProcessing;
    }
  }

  private void closeStreams() {
    try {
      // Streams not marked to close stay open and referenced for the next operation.
      if (closeInput && inputStream != null) {
        inputStream.close();
        inputStream = null;
      }

      if (closeOutput && outputStream != null) {
        // outputData changes only when the output went to the in-memory buffer, and it is copied
        // before the close.
        if (outputStream instanceof ByteArrayOutputStream) {
          outputData.setBytes(((ByteArrayOutputStream) outputStream).toByteArray());
        }

        outputStream.close();
        outputStream = null;
      }

    } catch (IOException ex) {
      // Any IOException while closing input or output is reported as code 304.
      throw new SqlException(304, "Error writing data.");
    }
  }

  /**
   * Digests the whole input with the algorithm that hashAlgorithm names, reporting progress after
   * each read, and ends with a final processCipher call over emptyBuffer that completes the digest
   * in hashValue.
   */
  private void hashStream(TextBuffer hashValue) {
    int bytesLoaded;
    int bytesProcessed = 0;
    String hashAlgorithm = BinaryUtils.digestName(this.hashAlgorithm);

    byte[] buffer = new byte[262144];
    AbstractDigest hash;

    openStreams();

    try {
      hash = CryptoUtil2.createMac(hashAlgorithm);

      do {
        bytesLoaded = inputStream.read(buffer);

        if (bytesLoaded > 0) {
          BinaryUtils.processCipher(hash, buffer, bytesLoaded, false, hashValue);
        }

        updateProgress(bytesLoaded);
      } while (bytesLoaded > 0);

      BinaryUtils.processCipher(hash, emptyBuffer, 0, true, hashValue);
    } catch (IOException ex) {
      throw new SqlException(
          104, "An I/O exception has occurred: " + SqlException.getMessageText(ex));
    } catch (ProviderException ex) {
      // Digest provider failures get code 106, apart from the 104 used for I/O.
      throw new SqlException(106, SqlException.getMessageText(ex));
    } finally {
      closeStreams();
    }
  }

  private void signHashValue() {
    // Signs hashBuffer with the key from loadEncryptionKey through rsaCipher.hash, passing the PSS
    // settings on. With base64 set, the stored hash text goes through appendHexString before
    // signing and the signature through appendBytesDigest after.
    String hashAlgorithm = BinaryUtils.digestName(this.hashAlgorithm);

    loadEncryptionKey();

    signatureBuffer.clear();

    try {
      if (base64) {
        TextBuffer hexHash = new TextBuffer();
        TextBuffer signature = new TextBuffer();

        BinaryUtils.appendHexString(hashBuffer.getText(), hexHash);

        signature.setBytes(rsaCipher.hash(hexHash.getBytes(), hashAlgorithm, usePss, saltLength));

        BinaryUtils.appendBytesDigest(signature.getBytes(), signature.length(), signatureBuffer);
      } else {
        signatureBuffer.setBytes(rsaCipher.hash(hashBuffer.getBytes(), hashAlgorithm, usePss, saltLength));
      }

    } catch (ProviderException ex) {
      throw new SqlException(ex);
    }
  }

  private boolean verifyHashValue() {
    // Checks signatureBuffer against hashBuffer with the signer key; with base64 set both go
    // through appendHexString first, otherwise they are copied as bytes. checkDigestInfo is handed
    // to the cipher's verify.
    String hashAlgorithm = BinaryUtils.digestName(this.hashAlgorithm);

    TextBuffer hashValue = new TextBuffer();
    TextBuffer signature = new TextBuffer();

    loadSigningKey(false);

    if (signatureBuffer.length() <= 0) {
      throw new SqlException(124, "HashSignature must be specified.");
    }

    if (base64) {
      BinaryUtils.appendHexString(signatureBuffer.getText(), signature);

      BinaryUtils.appendHexString(hashBuffer.getText(), hashValue);
    } else {
      hashValue.setBytes(hashBuffer.getBytes(), hashBuffer.length());

      signature.setBytes(signatureBuffer.getBytes(), signatureBuffer.length());
    }

    try {
      return rsaCipher.verify(
          hashValue.getBytes(),
          hashAlgorithm,
          signature.getBytes(),
          usePss,
          saltLength,
          checkDigestInfo);
    } catch (ProviderException ex) {
      throw new SqlException(ex);
    }
  }

  /**
   * Appends the whole input to buffer, stopping at the first read that returns 0 or -1; unlike
   * hashStream it reports no progress.
   */
  private void readAllInput(TextBuffer buffer) throws IOException {
    int bytesLoaded;
    int bytesProcessed = 0;
    byte[] scratchBuffer = new byte[262144];

    do {
      bytesLoaded = inputStream.read(scratchBuffer);

      if (bytesLoaded > 0) {
        buffer.append(scratchBuffer, bytesLoaded);
      }

    } while (bytesLoaded > 0);
  }

  private void setKeySize(int value) {
    rsaCipher.setState(value);
  }

  public void updateProgress(long delta) {
    int percentProgress;
    // Non-positive deltas, such as the final read's -1, are ignored.
    if (delta <= 0) {
      return;
    }

    bytesProcessed = bytesProcessed + delta;

    percentProgress = -1;

    if (totalBytes > 0) {
      // Example: with totalBytes 1000 and bytesProcessed 1200, (1200 * 100) / 1000 gives 120,
      // capped to 100; with totalBytes 0 or -1, -1 is reported.
      percentProgress = (int) ((bytesProcessed * 100) / totalBytes);

      if (percentProgress > 100) {
        percentProgress = 100;
      }
    }

    reportProgress(bytesProcessed, percentProgress);
  }

  @Override
  public void fireError(int errorCode, String errorMessage) {
    // Errors and progress go only to the listener taken from the constructor's first argument;
    // without one they are dropped.
    if (listener != null) {
      listener.reportError(errorCode, errorMessage);
    }
  }

  public void reportProgress(long bytesProcessed, int percentProgress) {
    if (listener != null) {
      listener.reportCount(bytesProcessed, percentProgress);
    }
  }
}
