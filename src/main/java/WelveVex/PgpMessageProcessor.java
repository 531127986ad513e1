/*
 * Encodes and decodes OpenPGP messages through runOperation, which refuses to start while another
 * operation is active, opens the input and output streams, picks a streaming or an in-memory path
 * by useMemoryMode, and finishes the streams and returns to IDLE in a finally block. Encoding
 * wraps a literal in signatures, compression, encryption and armor, either as chained sinks or as
 * packet lists serialized at the end. Decoding reads packets one at a time from the armor, or
 * rewrites a whole list in place. Keys come from three vectors the caller fills, and events go to
 * the PgpEventListener given to the constructor.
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
import java.security.SecureRandom;
import java.util.Vector;

/**
 * PGP message encoder and decoder.
 * This class includes code for automatic algorithm selection and
 * supports Progress events and PGPZip files.
 */
public class PgpMessageProcessor extends AbstractPgpComponent implements SequenceListener, PgpMessageListener {

  /**
   * Keys that sign when encoding. When decoding, findSecretKey also looks here for decryption
   * keys, so a recipient's secret key must be in this vector, not in encryptionKeys or keyRings.
   */
  private Vector signingKeys = new Vector();
  /**
   * Recipient keys. addSessionKeyPackets makes one session key packet per entry that has a public
   * or secret part, and prepareAutoSelection reads their algorithm preferences.
   */
  private Vector encryptionKeys = new Vector();
  /**
   * Searched only by findEncryptionKey, which supplies the key that each signature is checked
   * against.
   */
  private Vector keyRings = new Vector();
  /**
   * Armor headers. Decoding clears this vector and refills it from the message, and encoding
   * copies its entries into the new armor through addHeaders, so headers read by one decode are
   * written by a later encode unless the caller clears them.
   */
  private Vector messageHeaders = new Vector();
  private boolean detachedSignature;
  private boolean clearSign;
  /**
   * The configured algorithm names. resetState sets their defaults, and prepareAutoSelection
   * copies them into the auto* buffers that the public getters prefer.
   */
  private TextBuffer hashName = new TextBuffer();
  private TextBuffer passphrase = new TextBuffer();
  private TextBuffer cipherName = new TextBuffer();
  private TextBuffer compressionName = new TextBuffer();
  /**
   * Input bytes used when no input path or stream is set. prepareStreams may fill it with a PGPZip
   * archive instead, and onInput moves its contents to the reader and then clears it.
   */
  private TextBuffer dataBuffer = new TextBuffer();
  /**
   * Receives the result when the output was a ByteArrayOutputStream (copied in finishStreams), and
   * gathers chunks in onOutput when writing to the progress event.
   */
  private TextBuffer outputBuffer = new TextBuffer();
  private TextBuffer inputPath = new TextBuffer();
  private TextBuffer outputPath = new TextBuffer();
  private boolean armored;
  private boolean overwrite;
  /**
   * closeInput and closeOutput are worked out again on every run by prepareStreams: true for
   * streams this class creates, the matching *AfterProcess setting for streams the caller
   * supplied.
   */
  private boolean closeInput = false;
  private boolean closeOutput = false;
  /**
   * Either the caller's stream or the one prepareStreams opened. finishStreams sets it to null
   * once it is closed, so after a close the next run falls back to the path or the buffer.
   */
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  private boolean closeInputAfterProcess;
  private boolean closeOutputAfterProcess;
  /**
   * Holds signature bytes, or a file path that is read in place when decoding starts. Both decode
   * paths clear it after a verify uses it, so each detached verify needs it set again.
   */
  private TextBuffer detachedSignatureData = new TextBuffer();
  private int logLevel;
  private boolean requireValidSignature;
  private boolean requireEncryption;
  private boolean requireSignature;
  private boolean signatureVerified;
  private boolean decrypted;
  /**
   * One of the mode constants at the end of the class. Any value other than IDLE makes
   * runOperation refuse a new operation.
   */
  private int currentMode;
  private int compressionLevel;
  private boolean useMemoryMode; //do all operations in memory
  private TextBuffer publicKeyringPath = new TextBuffer();
  private TextBuffer secretKeyringPath = new TextBuffer();
  /**
   * An estimate taken from InputStream.available when the input opens, or -1 if that call throws.
   * updateProgress reports a percentage only while this is above zero.
   */
  private long totalInputSize;
  private long bytesProcessed;
  private int progressThreshold;
  /**
   * Bytes counted since the last progress event. reportProgress fires an event once this reaches
   * progressThreshold.
   */
  private long progressPending;
  private boolean autoSelectHash;
  /**
   * Bit flags from setMode, which setOperationFlags turns into the three autoSelect* booleans.
   */
  private int operationMode;
  private boolean autoSelectCompression;
  private boolean autoSelectEncryption;
  private boolean autoSelectSignature;
  /**
   * Names chosen for the current encode. While non-empty they override the configured names in the
   * public getters, and they stay set until resetState clears them.
   */
  private TextBuffer autoSignatureHash = new TextBuffer();
  private TextBuffer autoEncryptionName = new TextBuffer();
  private TextBuffer autoCompressionName = new TextBuffer();
  private TextBuffer pgpZipDir = new TextBuffer();
  private TarArchive engine; //PgpZip generator
  private boolean readFromProgressEvent; //read data from progress event
  private boolean writeToProgressEvent; //write data to progress event
  private boolean aborted;
  private boolean allowEmptyInput;
  private boolean splitHeaders;
  private boolean recursiveDecodeActive; //set by recursiveDecodeMode or by a special Version header
  private int recursiveDecodeMode; //0=auto, 1=on, 2=off
  private boolean allowOldPacketType;
  private boolean forceV3Signature;
  /**
   * Chooses the integrity protected data packet when encoding. prepareAutoSelection can set it to
   * false, and only resetState sets it back to true.
   */
  private boolean useIntegrityPacket;
  private boolean requireIntegrityProtected;
  private boolean deleteOutputOnError;
  /**
   * Passed unchanged to every PgpKey call for signing, exporting and session keys. The constructor
   * sets 2, and resetState leaves it as it is.
   */
  private int keySelectionMethod;
  /**
   * The file name stored in the literal packet when encoding, and the name read from the literal
   * when decoding. If it is empty at encode time, the input file name is appended to it.
   */
  private TextBuffer outputFilename = new TextBuffer();
  private PgpEventListener eventListener = null;

  /**
   * Constructs the Message Processor.
   *
   * @param listener The event listener object.
   * @param passphraseCallback The object handed to the base class.
   */
  public PgpMessageProcessor(Object listener, Object passphraseCallback) {

    super(passphraseCallback);

    // A listener of any other type still goes to TarArchive but gets no events from this class,
    // because every on* forwarder checks eventListener for null.
    if (listener instanceof PgpEventListener) {
      eventListener = (PgpEventListener) listener;
    }

    // The archive engine must exist before resetState runs, because resetState calls
    // engine.reset().
    engine = new TarArchive(listener, passphraseCallback);
    // The settings below are assigned only here and not in resetState, so reset() keeps the
    // caller's values for memory mode, packet and signature options, the require flags, key
    // selection, stream closing, recursion mode and the progress threshold.
    useMemoryMode = false;
    allowOldPacketType = false;
    forceV3Signature = false;
    recursiveDecodeActive = false;
    requireEncryption = false;
    requireSignature = false;
    requireIntegrityProtected = false;
    deleteOutputOnError = false;
    keySelectionMethod = 2;
    closeInputAfterProcess = true;
    closeOutputAfterProcess = true;
    recursiveDecodeMode = 0;
    progressThreshold = 0;
    progressPending = 0;
    resetState();
  }

  /*
   * Properties
   */

  /**
   * Indicates the armor status of the current request.
   *
   * @return True to perform ASCII armor processing; False for binary.
   */
  public boolean isArmored() {
    return armored;
  }

  /**
   * Indicates whether to perform ASCII armor processing.
   *
   * @param armored True to perform ASCII armor processing; False for binary.
   */
  public void setArmored(boolean armored) {
    // Read only by the two encoders. The decoders detect armor from the input itself.
    this.armored = armored;
  }

  /**
   * Indicates the Clear Sign status for the message packets.
   *
   * @return True to Clear Sign or False to Sign only.
   */
  public boolean isClearSign() {
    return clearSign;
  }

  /**
   * Indicates whether to Clear Sign or Sign only (for signing operation only).
   *
   * @param clearSign True to Clear Sign or False to Sign only.
   */
  public void setClearSign(boolean clearSign) {
    // In SIGN and SIGN_AND_ENCRYPT modes, both encoders check clear signing first, so it takes
    // precedence over detached signing and drops compression and encryption.
    this.clearSign = clearSign;
  }

  /**
   * indicates the name compression algorithm that will be used.
   *
   * @return MessageCompressionName
   */
  public String getCompressionName() {
    // Returns the name chosen or copied at the last encode, if an encode has run since reset, and
    // otherwise the configured one. A setCompressionSetting made after an encode therefore shows
    // here only after the next encode copies it.
    if (autoCompressionName.length() > 0) {
      return autoCompressionName.getText();
    }
    return getCompressionSetting();
  }

  public String getCompressionSetting() {
    return compressionName.getText();
  }

  public void setCompressionSetting(String value) {
    compressionName.setText(value);
  }

  /**
   * Indicates the detached status for the message packets.
   *
   * @return True for Detached mode.
   */
  public boolean isDetached() {
    return detachedSignature;
  }

  /**
   * Indicates whether to produce the message packets a Detached signature (for signature only).
   *
   * @param value True for Detached mode.
   */
  public void setDetached(boolean value) {
    // The streaming encoder uses this only when signing. The in-memory encoder checks it for every
    // encode mode and then writes only signatures.
    detachedSignature = value;
  }

  /**
   * The passphrase used to protect the symmetric encryption algorithms.
   *
   * @return Text representing the passphrase.
   */
  public String getPassphrase() {
    return passphrase.getText();
  }

  /**
   * the passphrase used to protect the symmetric encryption algorithms.
   *
   * @param value Text representing the passphrase.
   */
  public void setPassphrase(String value) {
    // A non-empty passphrase makes encryption use a single symmetric key packet instead of
    // encryptionKeys, and lets decryption open symmetric key packets.
    passphrase.setText(value);
  }

  /**
   * The name encryption algorithm that will be used.
   *
   * @return The encryption algorithm that will be used.
   */
  public String getEncryptionName() {
    // Same rule as getCompressionName: the auto name from the last encode wins over cipherName
    // until resetState clears it.
    if (autoEncryptionName.length() > 0) {
      return autoEncryptionName.getText();
    }
    return getCipherSetting();
  }

  /**
   * The configured name of the encryption algorithm.
   *
   * @return The configured name of the encryption algorithm.
   */
  public String getCipherSetting() {
    return cipherName.getText();
  }

  public void setCipherSetting(String value) {
    cipherName.setText(value);
  }

  /**
   * Overwrite output file if exists.
   *
   * @return True to overwrite.
   */
  public boolean isOverwrite() {
    return overwrite;
  }

  /**
   * Indicates whether to overwrite output file if exists.
   *
   * @param overwrite True to overwrite.
   */
  public void setOverwrite(boolean overwrite) {
    // prepareStreams checks it for the output file and for the PGPZip temp file, and passes it on
    // to the archive engine.
    this.overwrite = overwrite;
  }

  /**
   * Sets the automatic algorithm selection flags
   * (1 = compression, 2 = encryption, 4 = signature hash).
   *
   * @param value the selection flags.
   */
  public void setMode(int value) {
    // Example: 5 turns on compression and signature hash selection and leaves encryption selection
    // off. The flags take effect at the next encode's prepareAutoSelection.
    operationMode = value;
    setOperationFlags(operationMode);
  }

  /**
   * Gets the automatic algorithm selection flags.
   *
   * @return the selection flags.
   */
  public int getMode() {
    return operationMode;
  }

  public boolean isAllowOldPacketType() {
    return allowOldPacketType;
  }

  public void setAllowOldPacketType(boolean allowOldPacketType) {
    this.allowOldPacketType = allowOldPacketType;
  }

  public boolean isForceV3Signature() {
    return forceV3Signature;
  }

  public void setForceV3Signature(boolean forceV3Signature) {
    this.forceV3Signature = forceV3Signature;
  }

  public boolean isRequireIntegrityProtected() {
    return requireIntegrityProtected;
  }

  public void setRequireIntegrityProtected(boolean requireIntegrityProtected) {
    this.requireIntegrityProtected = requireIntegrityProtected;
  }

  public boolean isRequireEncryption() {
    return requireEncryption;
  }

  public void setRequireEncryption(boolean requireEncryption) {
    this.requireEncryption = requireEncryption;
  }

  public boolean isRequireSignature() {
    return requireSignature;
  }

  public void setRequireSignature(boolean requireSignature) {
    this.requireSignature = requireSignature;
  }

  public int getKeySelectionMethod() {
    return keySelectionMethod;
  }

  public void setKeySelectionMethod(int keySelectionMethod) {
    this.keySelectionMethod = keySelectionMethod;
  }

  /**
   * The signing keys to use.
   *
   * @return Vector of signing keys to use.
   */
  public Vector getSigningKeys() {
    // Returns the live vector, so callers add and remove keys through it. resetState clears it, as
    // it does the other key vectors.
    return signingKeys;
  }

  public Vector getMessageHeaders() {
    return messageHeaders;
  }

  /**
   * The encryption keys to use.
   *
   * @return Vector of PgpKey instances.
   */
  public Vector getEncryptionKeys() {
    return encryptionKeys;
  }

  /**
   * The key rings (public keyrings or secret keyrings) to use.
   *
   * @return Vector of PgpKey.
   */
  public Vector getKeyRings() {
    return keyRings;
  }

  /**
   * The input message data, used when no input file or stream is set.
   *
   * @return byte[].
   */
  public byte[] getZipData() {
    // Used for an encode or decode when no input path or stream is set; prepareStreams reads it
    // through a ByteArrayInputStream.
    return dataBuffer.getBytes();
  }

  /**
   * Sets the input message data, used when no input file or stream is set.
   *
   * @param value byte[].
   */
  public void setZipData(byte[] value) {
    dataBuffer.setBytes(value);
  }

  /**
   * The output message data, filled when no output file or stream is set.
   *
   * @return byte[].
   */
  public byte[] getMemoryData() {
    // Filled after a run whose output went to a ByteArrayOutputStream closed by finishStreams,
    // whether this class created it or the caller supplied it.
    return outputBuffer.getBytes();
  }

  /**
   * Sets the output message data.
   *
   * @param value byte[].
   */
  public void setMemoryData(byte[] value) {
    outputBuffer.setBytes(value);
  }

  /**
   * The file to read from.
   *
   * @return File name.
   */
  public String getInputPath() {
    return inputPath.getText();
  }

  /**
   * Sets the input file.
   *
   * @param value File name.
   */
  public void setInputPath(String value) {
    // Read when no input stream is set. When a directory is being encoded as PGPZip, it is also
    // the file the archive is written to.
    inputPath.setText(value);
  }

  /**
   * Gets the output file.
   *
   * @return File name.
   */
  public String getOutputPath() {
    return outputPath.getText();
  }

  /**
   * The file to write to.
   *
   * @param value File name.
   */
  public void setOutputPath(String value) {
    // Used only when no output stream or progress output is set. An existing file fails the run
    // unless overwrite is true.
    outputPath.setText(value);
  }

  /**
   * Name of hash to use when signing a message.
   *
   * @return Name of the hash to use.
   */
  public String getHashName() {
    return hashName.getText();
  }

  /**
   * Sets the hash to use when producing a signature.
   *
   * @param value Name of hash algorithm
   */
  public void setHashName(String value) {
    // Must parse to one of the first seven preferred hash algorithms, or signing throws
    // UNSUPPORTED_HASH_ALG.
    hashName.setText(value);
  }

  /**
   * The Signature HashName that will be used.
   *
   * @return SignatureHashName
   */
  public String getSignatureHashName() {
    // autoSignatureHash is copied from hashName at every encode and may then be replaced by
    // prepareAutoSelection.
    if (autoSignatureHash.length() > 0) {
      return autoSignatureHash.getText();
    }
    return getHashName();
  }

  /**
   * Sets the file name or the signature data used when the signature is supplied separately.
   *
   * @param value Signature data or file name
   */
  public void setDetachedSignatureData(String value) {
    // The text is stored first. A value shorter than two bytes, one starting with a non-ASCII
    // byte, or one naming an existing file stays as given; a file path is read later by
    // decodeMessage or decodeBuffered.
    this.detachedSignatureData.setText(value);
    //Text that is not a file name is taken as the signature itself
    if (detachedSignatureData.length() >= 2 && PgpUtil.isAsciiByte(detachedSignatureData.byteAt(0)) && PgpUtil.isAsciiByte(detachedSignatureData.byteAt(1)) && !PgpUtil.fileExists(detachedSignatureData.getText())) {
      detachedSignatureData.clear();
      // The buffer is rebuilt from the original string through PgpUtil.appendEncodedLong instead
      // of keeping the plain text.
      PgpUtil.appendEncodedLong(value, detachedSignatureData);
    }
  }

  /**
   * Sets the log level.
   *
   * @param value log level (0=none, 1=info, 2=debug, 3=trace).
   */
  public void setLogLevel(int value) {
    logLevel = value;
  }

  /*
   * Methods
   */

  /**
   * Performs the decryption operation.
   *
   */
  public void decrypt() {
    // Every public operation goes through runOperation, which lets only one run at a time through
    // currentMode.
    runOperation(DECRYPT);
  }

  /**
   * Performs the decrypt and verify operation.
   *
   */
  public void decryptAndVerify() {
    runOperation(DECRYPT_AND_VERIFY);
  }

  /**
   * Performs the encryption operation.
   *
   */
  public void encrypt() {
    runOperation(ENCRYPT);
  }

  /**
   * Performs the decrypt raw operation
   *
   */
  public void decryptRaw() {
    // DECRYPT_RAW reports the recipients of an encrypted message and stops before any session key
    // is needed.
    runOperation(DECRYPT_RAW);
  }

  /**
   * Resets properties and options to their default values. Use this method to reset the component.
   *
   */
  public void reset() {
    // Also goes through runOperation, so a reset is refused while an operation is active. RESET
    // skips all stream handling.
    runOperation(RESET);
  }

  /**
   * Set the input stream to use for processing.
   *
   * @param value InputStream
   */
  public void setInputStream(InputStream value) {
    // Takes effect at the next operation. If closeInputAfterProcess is true, the stream is closed
    // and this field set to null when that operation ends.
    inputStream = value;
  }

  /**
   * Set the output stream to use for processing.
   *
   * @param value OutputStream
   */
  public void setOutputStream(OutputStream value) {
    // Same rules as setInputStream, governed by closeOutputAfterProcess.
    outputStream = value;
  }

  /**
   * Performs the signing operation.
   *
   */
  public void sign() {
    runOperation(SIGN);
  }

  /**
   * Performs the sign and encrypt operation.
   *
   */
  public void encryptAndSign() {
    runOperation(SIGN_AND_ENCRYPT);
  }

  /**
   * Performs the verification operation.
   *
   */
  public void verify() {
    runOperation(VERIFY);
  }

  @Override
  protected String handleAttribute(AttributeParser attr) throws SqlException {
    // Only a set is handled here. A query for this name matches none of the branches below and
    // goes to the base class.
    if (attr.is("DetachedSignatureData") && !attr.isQuery()) {
      setDetachedSignatureData(attr.getValue());
    }
    else if (attr.is("VersionHeader")) {
      // Each branch answers a query with the current value as text and otherwise stores the new
      // value, after which the method returns an empty string.
      if (attr.isQuery()) {
        return PgpUtil.getVersion();
      }
      PgpUtil.appendVersion(attr.getValue());
    }
    else if (attr.is("KeyIdLength")) {
      if (attr.isQuery()) {
        return String.valueOf(PgpUtil.trimFactor);
      }
      // Any value other than 8 becomes 4; for example, 16 gives 4. trimFactor is a static field of
      // PgpUtil, so the change applies to every instance.
      PgpUtil.trimFactor = attr.getInt() == 8 ? 8 : 4;
    }
    else if (attr.is("CloseInputStreamAfterProcess") || attr.is("CloseInputStreamAfterProcessing")) {
      if (attr.isQuery()) {
        return String.valueOf(closeInputAfterProcess);
      }
      // Applies only to a caller's input stream. Streams this class opens are always closed.
      closeInputAfterProcess = attr.getBoolean();
    }
    else if (attr.is("CloseOutputStreamAfterProcess") || attr.is("CloseOutputStreamAfterProcessing")) {
      if (attr.isQuery()) {
        return String.valueOf(closeOutputAfterProcess);
      }
      // Applies only to a caller's output stream. Streams this class opens are always closed.
      closeOutputAfterProcess = attr.getBoolean();
    }
    else if (attr.is("RequireValidSignature")) {
      if (attr.isQuery()) {
        return String.valueOf(requireValidSignature);
      }
      requireValidSignature = attr.getBoolean();
    }
    else if (attr.is("SymmetricPassphrase")) {
      if (attr.isQuery()) {
        return getPassphrase();
      }
      setPassphrase(attr.getValue());
    }
    else if (attr.is("LogLevel")) {
      if (attr.isQuery()) {
        return String.valueOf(logLevel);
      }
      logLevel = attr.getInt();
    }
    else if (attr.is("CompressionLevel")) {
      if (attr.isQuery()) {
        return String.valueOf(compressionLevel);
      }
      compressionLevel = attr.getInt();
    }
    else if (attr.is("UseMemoryMode")) {
      if (attr.isQuery()) {
        return String.valueOf(useMemoryMode);
      }
      // Selects the in-memory encoders and decoders from the next operation on.
      useMemoryMode = attr.getBoolean();
    }
    else if (attr.is("PublicKeyringFile")) {
      if (attr.isQuery()) {
        return publicKeyringPath.getText();
      }
      publicKeyringPath.setText(attr.getValue());
    }
    else if (attr.is("SecretKeyringFile")) {
      if (attr.isQuery()) {
        return secretKeyringPath.getText();
      }
      secretKeyringPath.setText(attr.getValue());
    }
    else if (attr.is("AutoSelectDSASignatureHashAlgorithm") || attr.is("EnsureValidDSASignatureHashAlgorithm")) {
      if (attr.isQuery()) {
        return String.valueOf(autoSelectHash);
      }
      // When off, signing uses the configured or key-preferred hash without the
      // selectHashAlgorithm adjustment.
      autoSelectHash = attr.getBoolean();
    }
    else if (attr.is("PGPZipDir")) {
      if (attr.isQuery()) {
        return pgpZipDir.getText();
      }
      pgpZipDir.setText(attr.getValue());
    }
    else if (attr.is("ReadFromProgressEvent")) {
      if (attr.isQuery()) {
        return String.valueOf(readFromProgressEvent);
      }
      // Takes precedence over any input stream, path or buffer at the next operation.
      readFromProgressEvent = attr.getBoolean();
    }
    else if (attr.is("WriteToProgressEvent")) {
      if (attr.isQuery()) {
        return String.valueOf(writeToProgressEvent);
      }
      // Takes precedence over any output stream or path at the next operation.
      writeToProgressEvent = attr.getBoolean();
    }
    else if (attr.is("ProgressEventThreshold")) {
      if (attr.isQuery()) {
        return String.valueOf(progressThreshold);
      }
      // With 0, every progress step fires an event.
      progressThreshold = attr.getInt();
    }
    else if (attr.is("AllowEmptyInput")) {
      if (attr.isQuery()) {
        return String.valueOf(allowEmptyInput);
      }
      allowEmptyInput = attr.getBoolean();
    }
    else if (attr.is("UseFipsCompliantAlgorithms")) {
      if (attr.isQuery()) {
        return String.valueOf(PgpUtil.isFipsEnabled());
      }
      PgpUtil.setFipsEnabled(attr.getBoolean());
    }
    else if (attr.is("RecursiveDecryptMode")) {
      if (attr.isQuery()) {
        return String.valueOf(recursiveDecodeMode);
      }
      // runOperation applies this at the start of each decode. Values other than 0, 1 and 2 leave
      // recursiveDecodeActive as the previous run left it.
      recursiveDecodeMode = attr.getInt();
    }
    else if (attr.is("SplitHeaders")) {
      if (attr.isQuery()) {
        return String.valueOf(splitHeaders);
      }
      splitHeaders = attr.getBoolean();
    }
    else if (attr.is("AllowOldPacketType")) {
      if (attr.isQuery()) {
        return String.valueOf(isAllowOldPacketType());
      }
      setAllowOldPacketType(attr.getBoolean());
    }
    else if (attr.is("ForceV3Signature")) {
      if (attr.isQuery()) {
        return String.valueOf(isForceV3Signature());
      }
      setForceV3Signature(attr.getBoolean());
    }
    else if (attr.is("RequireIntegrityProtectedPacket")) {
      if (attr.isQuery()) {
        return String.valueOf(isRequireIntegrityProtected());
      }
      setRequireIntegrityProtected(attr.getBoolean());
    }
    else if (attr.is("DeleteOutputFileOnError")) {
      if (attr.isQuery()) {
        return String.valueOf(deleteOutputOnError);
      }
      deleteOutputOnError = attr.getBoolean();
    }
    else if (attr.is("RequireEncryption")) {
      if (attr.isQuery()) {
        return String.valueOf(isRequireEncryption());
      }
      setRequireEncryption(attr.getBoolean());
    }
    else if (attr.is("RequireSignature")) {
      if (attr.isQuery()) {
        return String.valueOf(isRequireSignature());
      }
      setRequireSignature(attr.getBoolean());
    }
    else if (attr.is("Filename")) {
      if (attr.isQuery()) {
        return String.valueOf(outputFilename.getText());
      }
      // Setting it fixes the literal file name for encoding. Decoding overwrites it with the name
      // found in the message.
      outputFilename.setText(attr.getValue());
    }
    else if (attr.is("KeySelectionMethod")) {
      if (attr.isQuery()) {
        return String.valueOf(getKeySelectionMethod());
      }
      setKeySelectionMethod(attr.getInt());
    }
    else if (attr.is("UsePlatformAES")) {
      if (attr.isQuery()) {
        return String.valueOf(PgpUtil.isAltProvider());
      }
      PgpUtil.setAltProvider(attr.getBoolean());
    }
    else {
      // Unknown names go to the base class, and its return value is passed through.
      return super.handleAttribute(attr);
    }
    return "";
  }

  private void runOperation(int action) throws SqlException {
    //only one operation may run at a time
    if (currentMode != IDLE) {
      // This is thrown before the try, so it is not reported through onCode, and the running
      // operation's streams and mode are left alone.
      throw new SqlException(OperationAlreadyInProgress, PgpUtil.getErrorMessage(OperationAlreadyInProgress));
    }

    SqlException ex = null;
    try {
      currentMode = action;
      // Opening the streams inside the try means a failure here, such as an existing output file,
      // still passes through the finally block that closes whatever was opened.
      if (currentMode != IDLE && currentMode != RESET) {
        prepareStreams();
      }

      switch (currentMode) {
        case IDLE:
        case RESET:
          resetState();
          break;

        case ENCRYPT:
        case SIGN:
        case SIGN_AND_ENCRYPT:
          logInfo("Starting PGP message encoding");
          // Algorithm choices are fixed before either encoder runs, since both read the getters
          // that return the auto names.
          prepareAutoSelection();
          if (useMemoryMode) {
            encryptAndSignPackets();
          }
          else {
            encryptMessage();
          }
          logInfo("Finished PGP message encoding");
          break;

        case DECRYPT:
        case VERIFY:
        case DECRYPT_AND_VERIFY:
        case DECRYPT_RAW:
          logInfo("Starting PGP message decoding");
          // Mode 0 leaves recursiveDecodeActive to the header detection inside the decoder.
          if (recursiveDecodeMode == 2) {
            recursiveDecodeActive = false;
          }
          else if (recursiveDecodeMode == 1) {
            recursiveDecodeActive = true;
          }
          // Cleared on every run so that checkOperation judges only what this decode found.
          signatureVerified = false;
          decrypted = false;
          if (useMemoryMode) {
            decodeBuffered();
          }
          else {
            decodeMessage();
          }
          // Runs only after decoding finished without throwing, so requireEncryption and
          // requireSignature add errors but never hide an earlier one.
          checkOperation(currentMode);
          logInfo("Finished PGP message decoding");
          break;

        default:
          break;
      }
    }
    catch (SqlException x) {
      ex = x;
    }
    finally {
      // The error is reported before the streams close. finishStreams then gets the error flag, so
      // deleteOutputOnError can remove a partial output file.
      if (ex != null) {
        reportError(ex.getErrorCode(), ex.getMessage());
      }
      if (currentMode != IDLE && currentMode != RESET) {
        finishStreams(ex != null);
      }
      // Set back in finally so a failed operation never blocks the next one.
      currentMode = IDLE;
    }
    // The same exception is rethrown after cleanup. An exception of another type skips the report
    // but still passes through finally.
    if (ex != null) {
      throw ex;
    }
  }

  /**
   * Restores defaults for options, algorithm names, key vectors, buffers and the PGPZip engine. It
   * does not touch the stream fields, useMemoryMode, recursiveDecodeMode, progressThreshold,
   * requireEncryption, requireSignature, requireIntegrityProtected, deleteOutputOnError, the
   * close*AfterProcess options, keySelectionMethod, allowOldPacketType, forceV3Signature or
   * detachedSignatureData.
   */
  private void resetState() throws SqlException {
    this.currentMode = IDLE;
    detachedSignature = false;
    clearSign = false;
    hashName.setText("SHA256");
    passphrase.clear();
    cipherName.setText("AES128");
    compressionName.setText("zip");
    dataBuffer.clear();
    outputBuffer.clear();
    inputPath.clear();
    outputPath.clear();
    publicKeyringPath.setText("pubring.gpg");
    secretKeyringPath.setText("secring.gpg");
    autoSignatureHash.clear();
    autoEncryptionName.clear();
    autoCompressionName.clear();
    pgpZipDir.clear();
    engine.reset();
    outputFilename.clear();
    armored = false;
    overwrite = false;
    this.encryptionKeys.clear();
    this.signingKeys.clear();
    this.keyRings.clear();
    this.messageHeaders.clear();
    this.closeInput = false;
    this.closeOutput = false;
    logLevel = 1; //info
    // With this default, a failed signature or a missing signer key throws instead of only being
    // reported.
    requireValidSignature = true;
    compressionLevel = 4;
    totalInputSize = 0;
    bytesProcessed = 0;
    progressPending = 0;
    autoSelectHash = true;
    operationMode = 0;
    autoSelectCompression = false;
    autoSelectEncryption = false;
    autoSelectSignature = false;
    readFromProgressEvent = false;
    writeToProgressEvent = false;
    aborted = false;
    allowEmptyInput = false;
    splitHeaders = true;
    // Restores integrity protection that prepareAutoSelection may have turned off during an
    // earlier encode.
    useIntegrityPacket = true;
    signatureVerified = false;
    decrypted = false;
  }

  private void prepareStreams() throws SqlException {
    TextBuffer msg = new TextBuffer();

    // Progress counters and the abort flag start from zero for every operation.
    this.bytesProcessed = 0;
    this.totalInputSize = 0;
    this.progressPending = 0;
    this.aborted = false;

    // Checked only when this class would create the output file itself. A caller stream or
    // progress output is never checked.
    if (!writeToProgressEvent && outputStream == null && outputPath.length() > 0 && !overwrite) {
      if (PgpUtil.fileExists(outputPath.getText())) {
        throw new SqlException(OverwriteFileFalse, "OutputFile already exists and Overwrite is False.");
      }
    }

    //
    // Create .PGPZIP Archive
    //
    if (pgpZipDir.length() > 0 && (currentMode == ENCRYPT || currentMode == SIGN || currentMode == SIGN_AND_ENCRYPT)) {
      // When a PGPZip directory is set for an encode, the archive is built first and becomes the
      // input. It is written to inputPath if one is set, otherwise into dataBuffer, and the input
      // step below reads it, so this must run before the input stream opens.
      if (inputPath.length() > 0 && !overwrite) {
        if (PgpUtil.fileExists(inputPath.getText())) {
          throw new SqlException(OverwriteFileFalse, "PGPZip temp file already exists and Overwrite is False.");
        }
      }
      engine.reset();
      ((BaseArchiver) engine).setOverwrite(overwrite);

      msg.setText("Starting to compress PGPZip files \"");
      msg.append(pgpZipDir.getText());
      msg.append("\" to ");

      if (inputPath.length() > 0) {
        ((BaseArchiver) engine).setFilename(inputPath.getText());
        msg.append("\"");
        msg.append(inputPath.getText());
        msg.append("\"");
      }
      else {
        // Clearing dataBuffer drops any input set with setZipData, because the archive replaces
        // it.
        dataBuffer.clear();
        engine.setOutputBuffer(dataBuffer);
        msg.append("memory");
      }
      logInfo(msg.getText());
      ((BaseArchiver) engine).addFileList(pgpZipDir.getText());
      engine.writeArchive();
      logInfo("Finished compressing PGPZip files");
    }

    //
    // Open Input Stream
    //
    closeOutput = false;
    closeInput = false;
    // Input sources in priority order: progress event, caller stream, input file, then dataBuffer.
    // Streams this class creates are always closed at the end; a caller stream only when
    // closeInputAfterProcess is true.
    if (readFromProgressEvent) {
      logDebug("Starting to read data from Progress event");
      // PagedInputStream pulls its data by calling back into onInput.
      inputStream = new PagedInputStream(this);
      closeInput = true;
    }
    else if (inputStream == null) {
      if (inputPath.length() > 0) {
        try {
          logInfo("Starting to read data from \"" + inputPath.getText() + "\"");
          inputStream = new FileInputStream(inputPath.getText());
        }
        catch (FileNotFoundException x) {
          throw new SqlException(InputIOError, "An I/O exception has occurred: " + SqlException.getMessageText(x));
        }
      }
      else {
        logDebug("Starting to read data from InputMessage property");
        inputStream = new ByteArrayInputStream(dataBuffer.getBytes());
      }
      closeInput = true;
    }
    else {
      logDebug("Starting to read data from InputStream property");
      closeInput = closeInputAfterProcess;
    }
    try {
      // available() is only an estimate. A stream that reports 0 leaves totalInputSize at 0, and
      // updateProgress then returns -1.
      totalInputSize = inputStream.available();
    }
    catch (Exception x) {
      totalInputSize = -1;
    }

    //
    // Open Output Stream
    //
    if (writeToProgressEvent) {
      // Output uses the same order: progress event (a BufferingOutputStream feeding onOutput),
      // caller stream, output file, then an in-memory ByteArrayOutputStream that finishStreams
      // copies into outputBuffer.
      logDebug("Starting to write data to Progress event");
      outputStream = new BufferingOutputStream(this);
      closeOutput = true;
    }
    else if (outputStream == null) {
      if (outputPath.length() > 0) {
        try {
          logInfo("Starting to write data to \"" + outputPath.getText() + "\"");
          // FileOutputStream truncates an existing file; the overwrite check at the top of this
          // method is the only check before that.
          outputStream = new FileOutputStream(outputPath.getText());
        }
        catch (FileNotFoundException x) {
          throw new SqlException(OutputFileNotFound, "An I/O exception has occurred: " + SqlException.getMessageText(x));
        }
      }
      else {
        logDebug("Starting to write data to OutputMessage property");
        outputStream = new ByteArrayOutputStream();
      }
      closeOutput = true;
    }
    else {
      logDebug("Starting to write data to OutputStream property");
      closeOutput = closeOutputAfterProcess;
    }

  }

  private void finishStreams(boolean onError) throws SqlException {
    //End Stream Messages
    TextBuffer msg = new TextBuffer();
    // Logs which source and target were used, then closes only the streams marked for closing. For
    // decodes, it then unpacks a PGPZip archive from the finished output.
    if (inputPath.length() > 0) {
      msg.setText("Finished reading data from file \"");
      msg.append(inputPath.getText());
      msg.append("\"");
      logInfo(msg.getText());
    }
    else {
      logDebug("Finished reading data");
    }
    if (outputPath.length() > 0) {
      msg.setText("Finished writing data to file \"");
      msg.append(outputPath.getText());
      msg.append("\"");
      logInfo(msg.getText());
    }
    else {
      logDebug("Finished writing data");
    }

    //Close Input Stream
    try {
      // Streams closed here are set to null so the next operation opens new ones or takes new
      // caller streams.
      if (closeInput && inputStream != null) {
        logTrace("Closing input stream");
        inputStream.close();
        inputStream = null;
      }

      //Close OutputStream
      if (closeOutput && outputStream != null) {
        logTrace("Closing output stream");
        // Copied into outputBuffer so getMemoryData returns the result. This also happens for a
        // caller's ByteArrayOutputStream when closeOutputAfterProcess is true.
        if (outputStream instanceof ByteArrayOutputStream) {
          outputBuffer.setBytes(((ByteArrayOutputStream) outputStream).toByteArray());
        }
        outputStream.close();
        try {
          // The file is deleted only after it is closed, only for a file opened from outputPath,
          // and only when the run failed.
          if (deleteOutputOnError && onError && !writeToProgressEvent
              && outputStream instanceof FileOutputStream
              && outputPath.length() > 0) {
            PgpUtil.deleteFile(outputPath.getText());
          }
        }
        catch (Exception ex) {
          //a failed delete is ignored
        }
        outputStream = null;
      }
    }
    catch (IOException x) {
      // An IOException from closing either stream is turned into OutputIOError.
      throw new SqlException(OutputIOError, "Error writing data.");
    }

    //
    // Extract .PGPZIP Archive
    //
    if (pgpZipDir.length() > 0 && (currentMode == DECRYPT || currentMode == VERIFY || currentMode == DECRYPT_AND_VERIFY)) {
      // For a decode with a PGPZip directory, the decoded output is treated as an archive: read
      // from outputPath if set, otherwise from outputBuffer, and unpacked under pgpZipDir. This
      // runs after the close so the file or buffer is complete.
      engine.reset();
      ((BaseArchiver) engine).setOverwrite(overwrite);
      ((BaseArchiver) engine).setPrefix(pgpZipDir.getText());
      msg.setText("Starting to extract PGPZip files from ");
      if (outputPath.length() > 0) {
        ((BaseArchiver) engine).setFilename(outputPath.getText());
        msg.append("\"");
        msg.append(outputPath.getText());
        msg.append("\"");
      }
      else {
        engine.writeArchiveFromBytes(this.outputBuffer.getBytes());
        msg.append("memory");
      }
      msg.append(" to \"");
      msg.append(pgpZipDir.getText());
      msg.append("\"");

      boolean success = false;
      try {
        // initialize decides whether the output is an archive at all; only then does finish
        // extract it.
        engine.initialize();
        success = true;
      }
      catch (SqlException x) {
        //output that is not a PGPZip archive is left as it is
      }
      if (success) {
        logInfo(msg.getText());
        engine.finish();
        logInfo("Finished extracting PGPZip files");
      }
    }

  }

  private void prepareAutoSelection() throws SqlException {
    // Every encode starts by copying the configured names into the auto buffers. Without any
    // autoSelect flag, the getters therefore return exactly the configured names.
    autoSignatureHash.copyFrom(this.hashName);
    autoCompressionName.copyFrom(this.compressionName);
    autoEncryptionName.copyFrom(this.cipherName);
    TextBuffer msg = new TextBuffer();
    // Compression starts from the configured algorithm and is replaced by a key preference only
    // when autoSelectCompression is set.
    byte currentCompression = PgpUtil.parseCompressionAlgorithm(this.getCompressionSetting());
    boolean signprot = (currentMode == SIGN || currentMode == SIGN_AND_ENCRYPT);
    boolean enprot = (currentMode == ENCRYPT || currentMode == SIGN_AND_ENCRYPT);
    // A cipher name that parses to 0 means no encryption, so encryption keys are not consulted
    // below.
    if ((enprot) && (PgpUtil.parseSymmetricAlgorithm(this.getCipherSetting()) == 0)) {
      enprot = false;
    }
    // Only signing keys with a secret part count. When several qualify, each later key overwrites
    // or refines the choice of the one before it.
    if (signprot && (autoSelectHash || autoSelectSignature || autoSelectCompression)) {
      byte currentHash = 0;
      boolean keyFound = false;
      Vector signkeys = this.signingKeys;
      for (int i = 0; i < signkeys.size(); i++) {
        PgpKey key = (PgpKey) signkeys.get(i);
        if (key.hasSecretKey()) {
          keyFound = true;
          if (autoSelectSignature) {
            msg.clear();
            // Only the first byte of the key's preference list is used.
            key.getPreferredHash(msg);
            currentHash = msg.byteAt(0);
          }
          // When encrypting, compression is taken from the recipients' preferences below instead.
          if (!enprot && autoSelectCompression) {
            msg.clear();
            key.getPreferredCompression(msg);
            currentCompression = msg.byteAt(0);
          }
          // With autoSelectHash alone, the first signer starts from the configured hash, and each
          // later signer starts from the previous result, so the choice is carried from key to
          // key.
          if (autoSelectHash) {
            if (currentHash == 0) {
              currentHash = PgpUtil.parseHashAlgorithm(this.getHashName());
            }
            //Finds a hash that suits both the current hash and the key
            currentHash = PgpUtil.selectHashAlgorithm(key.getAlgorithmName(), key.getKeyLength(), currentHash);
          }
        }
      }
      // Nothing changes unless some signing key had a secret part. Otherwise autoSignatureHash
      // keeps the configured name copied above.
      if ((autoSelectHash || autoSelectSignature) && keyFound) {
        autoSignatureHash.setText(PgpUtil.getHashName(currentHash));
        msg.setText("Automatically selected signature hash algorithm: \"");
        msg.append(this.autoSignatureHash.getText());
        msg.append("\"");
        logInfo(msg.getText());
      }
    }
    if (enprot) {
      byte currentAlgorithm = 0;
      Vector enckeys = this.encryptionKeys;
      // The preferences of the last usable recipient win. Keys with neither a public nor a secret
      // part are skipped.
      for (int i = 0; i < enckeys.size(); i++) {
        PgpKey key = (PgpKey) enckeys.get(i);
        if ((key.hasPublicKey() || key.hasSecretKey())) {
          if (autoSelectEncryption) {
            msg.clear();
            key.getPreferredSymmetric(msg);
            currentAlgorithm = msg.byteAt(0);
          }
          if (autoSelectCompression) {
            msg.clear();
            key.getPreferredCompression(msg);
            currentCompression = msg.byteAt(0);
          }
          //With old packet types allowed, such a key turns off the integrity protected packet
          if (allowOldPacketType && key.getFeatures() == 0) {
            useIntegrityPacket = false;
          }
        }
      }
      // If no recipient was usable, currentAlgorithm is still 0, and the name for 0 is stored.
      if (autoSelectEncryption) {
        autoEncryptionName.setText(PgpUtil.getSymmetricName(currentAlgorithm));
        msg.setText("Automatically selected encryption algorithm: \"");
        msg.append(this.autoEncryptionName.getText());
        msg.append("\"");
        logInfo(msg.getText());
      }
    }
    // Also runs for plain signing. currentCompression is then the configured value unless a
    // signer's preference replaced it.
    if (autoSelectCompression) {
      autoCompressionName.setText(PgpUtil.getCompressionName(currentCompression));
      msg.setText("Automatically selected compression method: \"");
      msg.append(this.autoCompressionName.getText());
      msg.append("\"");
      this.logInfo(msg.getText());
    }

  }

  private void decodeMessage() throws SqlException {
    // Streaming decoder: the armor reads the input stream and readPackets pulls packets from it
    // one at a time, so no whole message is held in memory, except a detached signature.
    boolean detachedsig = false;
    boolean cleartext = false;
    ArmorEncoder armor = new ArmorEncoder();
    this.messageHeaders.clear();
    // A detached signature applies only to VERIFY and DECRYPT_AND_VERIFY. The input stream is then
    // the signed data, and the signature comes from detachedSignatureData.
    if (detachedSignatureData != null && detachedSignatureData.length() > 0
        && (currentMode == VERIFY || currentMode == DECRYPT_AND_VERIFY)) {
      detachedsig = true;
      logInfo("Detached signature specified.");
      // A value that names an existing file is replaced by that file's contents.
      if (PgpUtil.fileExists(detachedSignatureData.getText())) {
        TextBuffer tmp = new TextBuffer();
        tmp.setText("Read deatched signature data from: \"");
        tmp.appendPart(detachedSignatureData.getText(), detachedSignatureData.length());
        tmp.append("\"");
        this.logInfo(tmp.getText());
        tmp.clear();
        PgpUtil.readFileInto(detachedSignatureData.getText(), tmp);
        detachedSignatureData.copyFrom(tmp);
      }
      logDebug("Checking if detached signature is ASCII armored or not");
      // The first byte decides: an ASCII byte means armored text, which must decode to armor type
      // 5; anything else is read as binary signature packets.
      if (PgpUtil.isAsciiByte(detachedSignatureData.getBytes()[0])) {
        logDebug("Detached signature is ASCII armored, starting to decode");
        armor.decode(detachedSignatureData, false);
        logDebug("ASCII armored decoding complete");
        // Detached data that is not a signature block is an error.
        if (armor.getType() == 5) {
          verifyDetachedSignature(armor.getData(), armor.getDataLength());
        }
        else {
          throw new SqlException(NotVerifySignature, "Not a signature message.");
        }
      }
      else {
        logDebug("Detached signature is not ASCII armored");
        verifyDetachedSignature(detachedSignatureData.getBytes(), detachedSignatureData.length());
      }
      // Cleared so the next detached verify must set the data again.
      detachedSignatureData.clear();
    }
    else {
      // Registering this instance lets the armor report each block it reads as progress through
      // onSequence.
      armor.setCallback(this);
      //inputstream has been set by prepareStreams()
      armor.readFrom(inputStream, allowEmptyInput);
    }

    // Type 99 means the input was not armored, so there are no headers to collect.
    if (armor.getType() != 99) {
      logDebug("Starting to read message headers");
      for (int i = 0; i < armor.getHeaderCount(); i++) {
        this.messageHeaders.add(new NamedText(armor.getHeaderName(i), armor.getHeaderValue(i)));
      }
      logDebug("Finished reading message headers");
    }

    //Detect if we need to recursive decode the message.
    if (recursiveDecodeMode == 0) {
      recursiveDecodeActive = false;
      for (int i = 0, cnt = armor.getHeaderCount(); i < cnt; i++) {
        TextBuffer buf = new TextBuffer();
        buf.setText(armor.getHeaderValue(i));
        if (buf.find("PGP Command Line") >= 0) {
          recursiveDecodeActive = true;
          logDebug("Found special version header, will recursive decode the message.");
          break;
        }
      }
    }

    if (!detachedsig && armor.getType() != 99) {
      logDebug("Message is ASCII armored, starting to decode");
      // Type 6 is a clear signed message. verifyClearSigned reads and checks it completely, so the
      // packet reading below is skipped.
      if (armor.getType() == 6) {
        cleartext = true;
        verifyClearSigned(armor);
      }
      else if (armor.getType() == 5) {
        logInfo("Warning: Not a signed message.");
      }
    }
    // Packets are read only for a message that is neither detached nor clear signed. The three
    // flags come from the current mode.
    if (!(detachedsig || cleartext)) {
      ParseContext2 ctx = new ParseContext2();
      logInfo("Starting to read packets");
      readPackets(armor,
          this.currentMode == DECRYPT_RAW,
          this.currentMode == DECRYPT || this.currentMode == DECRYPT_AND_VERIFY,
          this.currentMode == VERIFY || this.currentMode == DECRYPT_AND_VERIFY,
          ctx);
      logInfo("Finished reading packets");
    }

  }

  /**
   * Streaming state machine: state 0 classifies a packet by tag and picks 1 (encrypted), 2
   * (signature first), 3 (compressed), 4 (literal) or 5 (one-pass signature). Only state 5 returns
   * to 0, so later packets are read in the state the first one chose. It recurses into compressed
   * and decrypted content with the same ctx, so hashes opened by an outer one-pass packet are fed
   * by the inner literal.
   */
  private void readPackets(ByteSource armor, boolean raw, boolean decrypt, boolean verify, ParseContext2 ctx) {
    int state = 0;
    Vector packets = new Vector();
    Vector signatures = new Vector();
    // Copy buffer for literal data, 128 KiB per read.
    byte[] tmpBuffer = new byte[1024 * 128];
    while (true) {
      // packets keeps every packet read so far, and decryptPacket scans it for session key
      // packets. n1 is the index where the next packet will land.
      int n1 = packets.size();
      logDebug("Reading next packet");
      PgpPacketCodec.readMessage(armor, packets);
      // No packet was added, so the source is exhausted.
      if (packets.size() <= n1) {
        logDebug("No more packets");
        //every collected signature must have been verified by now
        if (ctx.depth <= 0 && signatures.size() <= 0) {
          return;
        }
        throw new SqlException(134, "Unsupported signature structure.");
      }

      PgpPacket pgppkt = (PgpPacket) packets.get(n1);
      logPacket(pgppkt);

      if (state == 0) {
        if (pgppkt.getTag() == 1
            || pgppkt.getTag() == 3
            || pgppkt.getTag() == 9
            || pgppkt.getTag() == 18) {
          state = 1;
          logInfo("Found encrypted packet");
        }
        else if (pgppkt.getTag() == 2) {
          state = 2;
          logInfo("Found signed packet");
        }
        else if (pgppkt.getTag() == 4) {
          state = 5;
          logInfo("Found one-pass signature packet");
        }
        else if (pgppkt.getTag() == 8) {
          state = 3;
          logInfo("Found compressed packet");
        }
        else if (pgppkt.getTag() == 11) {
          state = 4;
          logInfo("Found literal packet");
        }
        else if (pgppkt.getTag() == 10) {
          // A marker packet leaves state at 0, so the next packet is classified instead.
          logInfo("Skip marker packet");
        }
        else {
          throw new SqlException(UNKNOWN_PGP_MSG, "Unknown PGP message type");
        }
      }

      switch (state) {
        case 1:
          //Encrypted Packet
          TextBuffer keyid = new TextBuffer();
          // Session key packets are only reported here. decryptPacket reads them back from packets
          // when the data packet arrives.
          if (pgppkt.getTag() == 1) {
            PublicKeyEncryptedSessionKey enc = (PublicKeyEncryptedSessionKey) pgppkt;
            keyid.clear();
            PgpUtil.appendEncodedTime(enc.getKeyId(), 8, keyid);
            recipientInfo(keyid.getText(), PgpUtil.getPublicKeyName(enc.getPublicKeyAlgorithm()));
          }
          else if (pgppkt.getTag() == 9
              || pgppkt.getTag() == 18) {
            // Raw mode stops at the first data packet, after only the recipients have been
            // reported.
            if (raw) {
              return;
            }
            else {
              decryptPacket(pgppkt, packets, raw, decrypt, verify, ctx);
            }
          }
          break;
        case 2:
        case 4:
          if (pgppkt.getTag() == 11) {
            logInfo("Starting to output message");
            LiteralDataPacket data = (LiteralDataPacket) pgppkt;
            // Tries to read the literal content as a nested message. On any exception the literal
            // is rewound and written out as plain data instead.
            if (recursiveDecodeActive) {
              try {
                logInfo("trying to recursive decode.");
                readPackets(data, raw, decrypt, verify, new ParseContext2());
              }
              catch (Exception ex) {
                logInfo("Recursive decode fail, rolling back.");
                data.rewind();
              }
            }
            try {
              while (true) {
                // Each chunk feeds every open hash before it is written, so the hashes cover
                // exactly the bytes that are output.
                int cnt = data.readBytes(tmpBuffer, tmpBuffer.length);
                if (cnt > 0) {
                  if (verify) {
                    // With no hash open yet, one hash per preferred algorithm is started, seven in
                    // all. Each id is appended to ctx.scope in the same order, so
                    // verifyByHashIndex can find a hash by its id.
                    if (ctx.entries.size() <= 0) {
                      for (int i = 0; i < 7; i++) {
                        ctx.scope.appendByte(PgpConstants.preferredHashAlgorithms[i]);
                        AbstractDigest hash = PgpUtil.createHash(PgpConstants.preferredHashAlgorithms[i]);
                        ctx.entries.add(hash);
                      }
                    }
                    try {
                      for (int i = 0; i < ctx.entries.size(); i++) {
                        PgpUtil.updateHash((AbstractDigest) ctx.entries.get(i), tmpBuffer, 0, cnt);
                      }
                    }
                    catch (ProviderException ex) {
                      throw new SqlException(ex);
                    }
                  }
                  // Data is written whether or not it has been verified. A later verification
                  // failure cannot take it back.
                  this.outputStream.write(tmpBuffer, 0, cnt);
                }
                // readBytes returns a negative count at the end of the literal; a count of 0 just
                // loops again.
                if (cnt < 0) {
                  break;
                }
              }
            }
            catch (IOException x) {
              throw new SqlException(x, OutputIOError, "Error writing data.");
            }
            this.outputFilename.setText(data.getFilename());
            logInfo("Finished outputting message");
            // Signatures that came before the literal (state 2) are checked here, once the data
            // has been fully hashed.
            for (int i = 0; i < signatures.size(); i++) {
              logInfo("Starting to verify message");
              verifyByHashIndex((SignaturePacket) signatures.get(i), ctx.scope, ctx.entries);
              logInfo("Finished verifying message");
            }
            signatures.clear();
          }
          else if (pgppkt.getTag() == 2) {
            if (verify) {
              // At depth 0 the signature comes before its data, so it is stored and a hash is
              // opened for the literal still to come. Above depth 0 it closes a one-pass signature
              // and is checked against the hash already fed.
              if (ctx.depth <= 0) {
                int alg = ((SignaturePacket) pgppkt).getHashAlgorithm();
                signatures.add(pgppkt);
                ctx.scope.appendByte((byte) (alg & 0xFF));
                AbstractDigest hash = PgpUtil.createHash(alg);
                ctx.entries.add(hash);
              }
              else {
                logInfo("Starting to verify message");
                ctx.depth--;
                verifyByHashIndex((SignaturePacket) pgppkt, ctx.scope, ctx.entries);
                logInfo("Finished verifying message");
              }
            }
            else {
              // Only reported as an event; decoding continues.
              reportError(NotVerifySignature, "A signature was detected, but not verified.");
            }
          }
          break;
        case 3:
          if (pgppkt.getTag() == 8) {
            logInfo("Starting to decompress message");
            readPackets((CompressedData) pgppkt, raw, decrypt, verify, ctx);
            logInfo("Finished decompressing message");
          }
          break;
        case 5:
          logInfo("Found One-pass signature, starting to compute hash");
          if (verify) {
            ctx.depth++; //counts the signature packets still to verify
            OnePassSignaturePacket sig = (OnePassSignaturePacket) pgppkt;
            // The hash is opened now so the literal that follows is hashed as it streams.
            ctx.scope.appendByte((byte) (sig.getHashAlgorithm() & 0xFF));
            AbstractDigest hash = PgpUtil.createHash(sig.getHashAlgorithm());
            ctx.entries.add(hash);
          }
          // Back to state 0 so the next packet, whether another one-pass packet or the data, is
          // classified again.
          state = 0;
          break;
        default:
          break;
      }
    }

  }

  /**
   * Finds the session key among the session key packets read so far, sets up the data packet with
   * it, and reads the packet's contents through readPackets.
   */
  private void decryptPacket(PgpPacket pgppkt, Vector packets, boolean raw, boolean decrypt, boolean verify, ParseContext2 ctx) throws SqlException {
    TextBuffer keyid = new TextBuffer();
    TextBuffer sessionkey = new TextBuffer();
    byte usedAlg = 0;
    // First pass: exact key ids among signingKeys, or the passphrase for a symmetric key packet.
    // The loop ends at the first packet that yields a key.
    for (int i = 0; sessionkey.length() <= 0 && i < packets.size(); i++) {
      PgpPacket op = (PgpPacket) packets.get(i);
      if (op.getTag() == 1) {
        PublicKeyEncryptedSessionKey enc = (PublicKeyEncryptedSessionKey) op;
        keyid.clear();
        PgpUtil.appendEncodedTime(enc.getKeyId(), 8, keyid);
        Object thekey = null;
        PgpKey key = findSecretKey(keyid.getText(), false);
        if (key != null) {
          key.setPassphraseProvider(this);
          key.decryptSecretKeyPacket(enc);
          sessionkey.setData(enc.getSessionKey(), enc.getSessionKeyLength());
          usedAlg = enc.getSymmetricAlgorithm();
        }
      }
      else if (op.getTag() == 3 && !PgpUtil.isEmpty(this.getPassphrase())) {
        SymmetricKeyEncryptedSessionKeyPacket enc = (SymmetricKeyEncryptedSessionKeyPacket) op;
        enc.encryptTo(this.getPassphrase(), sessionkey);
        usedAlg = enc.getAlgorithm();
      }
    }

    //Tell the user what symmetric algorithm will be used when decrypting
    TextBuffer msg = new TextBuffer();
    msg.setText("Symmetric algorithm is: ");
    msg.append(PgpUtil.getSymmetricName(usedAlg));
    logInfo(msg.getText());

    //second pass also accepts keys found through wildcard key rings
    for (int i = 0; sessionkey.length() <= 0 && i < packets.size(); i++) {
      PgpPacket op = (PgpPacket) packets.get(i);
      if (op.getTag() == 1) {
        PublicKeyEncryptedSessionKey enc = (PublicKeyEncryptedSessionKey) op;
        keyid.clear();
        PgpUtil.appendEncodedTime(enc.getKeyId(), 8, keyid);
        Object thekey = null;
        PgpKey key = findSecretKey(keyid.getText(), true);
        if (key != null) {
          key.setPassphraseProvider(this);
          key.decryptSecretKeyPacket(enc);
          sessionkey.setData(enc.getSessionKey(), enc.getSessionKeyLength());
          usedAlg = enc.getSymmetricAlgorithm();
        }
      }
    }
    if (sessionkey.length() <= 0) {
      throw new SqlException(EncryptKeyNotSpecified, "The required decryption key was not specified.");
    }
    // The algorithm id must be one of the first eight preferred symmetric algorithms.
    if (!PgpUtil.containsByte(PgpConstants.preferredSymmetricAlgorithms, 8, usedAlg)) {
      TextBuffer errText = new TextBuffer();
      errText.setText("Unsupported symmetric algorithm: ");
      errText.append(PgpUtil.getSymmetricName(usedAlg));
      errText.append(".");
      throw new SqlException(UNSUPPORTED_SYM_ALG, errText.getText());
    }

    logDebug("Decrypted packets:");
    if (pgppkt.getTag() == 9) {
      // Data encrypted without integrity protection is refused outright when integrity protection
      // is required.
      if (this.requireIntegrityProtected) {
        throw new SqlException(REQUIRE_INTEGRITY, "Found data that is not encrypted with Symmetrically Encrypted Integrity Protected Data packet.");
      }
      SymmetricEncryptedDataPacket symDataPkt = (SymmetricEncryptedDataPacket) pgppkt;
      symDataPkt.readHeader(sessionkey.getBytes(), sessionkey.length(), usedAlg);
      readPackets(symDataPkt, raw, decrypt, verify, ctx);
    }
    else if (pgppkt.getTag() == 18) {
      IntegrityDataPacket integPkt = (IntegrityDataPacket) pgppkt;
      integPkt.parseHeader(sessionkey.getBytes(), sessionkey.length(), usedAlg);
      readPackets(integPkt, raw, decrypt, verify, ctx);
      integPkt.verifyIntegrity(); //Check MDC value at the end
    }
    // Set only after a data packet was actually read, for the requireEncryption test in
    // checkOperation.
    decrypted = true;
  }

  /**
   * Checks a clear signed message: hashes the text as it is copied to the output, then reads the
   * trailing signature block and checks each signature packet against the hash with the same id.
   */
  private void verifyClearSigned(ArmorEncoder armor) {
    TextBuffer buf = new TextBuffer();
    TextBuffer hashStr = new TextBuffer();
    hashStr.setText(armor.getHashHeader());
    Vector hashGrp = new Vector();
    TextBuffer sMode = new TextBuffer(); //hash algorithm ids, in the order of hashGrp
    // The armor Hash header lists the algorithms. Example "SHA256, SHA1": the first pass takes the
    // 6 characters before the comma and start moves to 7; the second takes the 5 characters "
    // SHA1" up to the end and trims them; start becomes 13, past the length 12, so the loop stops.
    if (hashStr.length() > 0) {
      int start = 0;
      int pos = 0;
      TextBuffer tmp = new TextBuffer();
      do {
        pos = start;
        int k = hashStr.indexOf(",", pos);
        if (k < 0) {
          k = hashStr.length();
        }
        tmp.setTextPart(hashStr.substring(pos), k - pos);
        tmp.trim();
        sMode.appendByte(PgpUtil.parseHashAlgorithm(tmp.getText()));
        hashGrp.add(PgpUtil.createHash(PgpUtil.parseHashAlgorithm(tmp.getText())));
        start = k + 1;
      }
      while (start <= hashStr.length());
    }
    else {
      // Without a Hash header, all seven preferred hashes run, so a signature using any of them
      // can be checked.
      for (int i = 0; i < 7; i++) {
        sMode.appendByte(PgpConstants.preferredHashAlgorithms[i]);
        hashGrp.add(PgpUtil.createHash(PgpConstants.preferredHashAlgorithms[i]));
      }
    }
    byte[] tmpBuffer = new byte[1024 * 128];
    int count = 0;
    TextBuffer rawBuffer = new TextBuffer();
    TextBuffer normalBuffer = new TextBuffer();
    do {
      try {
        // The first loop reads with the flag set to true; the second, for the signature part,
        // reads with false.
        count = armor.readClearText(tmpBuffer, tmpBuffer.length, true);
        if (count > 0) {
          rawBuffer.clear();
          // The hashes get the reflowed text in rawBuffer while the output gets the bytes as read.
          // Whatever reflowText leaves in normalBuffer is reflowed and hashed only when
          // readClearText reports no more text.
          PgpUtil.reflowText(tmpBuffer, count, false, rawBuffer, normalBuffer);
          for (int i = 0; i < hashGrp.size(); i++) {
            PgpUtil.updateHash((AbstractDigest) hashGrp.get(i), rawBuffer.getBytes(), 0, rawBuffer.length());
          }
          this.outputStream.write(tmpBuffer, 0, count);
        }
        else {
          TextBuffer tmp = new TextBuffer();
          PgpUtil.reflowText(normalBuffer, tmp);
          if (tmp.length() > 0) {
            for (int i = 0; i < hashGrp.size(); i++) {
              PgpUtil.updateHash((AbstractDigest) hashGrp.get(i), tmp.getBytes(), tmp.length());
            }
          }
        }
      }
      catch (IOException x) {
        throw new SqlException(x, OutputIOError, "Error writing data.");
      }
      catch (ProviderException ex) {
        throw new SqlException(ex);
      }
    }
    while (count >= 0);
    //read the signature part
    TextBuffer text = new TextBuffer();
    // The signature lines are collected whole and then parsed as packets.
    do {
      count = armor.readClearText(tmpBuffer, tmpBuffer.length, false);
      if (count > 0) {
        text.appendBytes(tmpBuffer, count);
      }
    }
    while (count >= 0);
    Vector list = new Vector();
    PgpPacketCodec.readMessages(list, text.getBytes(), text.length());
    buf.setText("Packets in clear signature: count = ");
    buf.appendInt(list.size());
    this.logDebug(buf.getText());
    logPackets(list);
    for (int i = 0; i < list.size(); i++) {
      PgpPacket pgppkt = (PgpPacket) list.get(i);
      // Packets in the block that are not signatures are ignored.
      if (pgppkt.getTag() == 2) {
        verifyByHashIndex((SignaturePacket) pgppkt, sMode, hashGrp);
      }
    }
  }

  /**
   * Reports the signer, looks up its key in keyRings by issuer id, and reports one of the result
   * codes below. With requireValidSignature set, results 1 and 2 throw before any verification
   * status event is sent.
   */
  private void verifySignaturePacket(SignaturePacket sig, AbstractDigest hash) {
    TextBuffer text = new TextBuffer();
    PgpUtil.appendEncodedTime(sig.getIssuerKeyId(), 8, text);
    this.signatureInfo(text.getText(), PgpUtil.getHashName(sig.getHashAlgorithm()), PgpUtil.getPublicKeyName(sig.getPublicKeyAlgorithm()));
    //0 = verified, 1 = failed, 2 = key not found, 3 = verified and key id listed
    int result = 2;
    Object thekey = null;
    PgpKey key = this.findEncryptionKey(text.getText());
    if (key != null) {
      boolean verified = key.verifySignature(sig, text.getText(), hash);
      result = verified ? 0 : 1;
      if (verified && key.getPublicKeyPacket().hasKey(text.getText())) {
        result = 3;
      }
    }
    if (this.requireValidSignature) {
      if (result == 2) {
        throw new SqlException(NOT_FOUND_KEY, "The required signer key could not be found.");
      }
      else if (result == 1) {
        throw new SqlException(NotVerifySignature, "The signature could not be verified.");
      }
    }
    // signatureResult sets signatureVerified for results 0 and 3.
    this.signatureResult(text.getText(), result);
  }

  /**
   * Checks detached signatures over the input stream: one hash per signature packet, in packet
   * order, all fed from the same reads while the data is copied to the output.
   */
  private void verifyDetachedSignature(byte[] bytes, int len) {
    Vector packets = new Vector();
    TextBuffer text = new TextBuffer();
    PgpPacketCodec.readMessages(packets, bytes, len);
    text.setText("Packets in detached signature: count = ");
    text.appendInt(packets.size());
    logDebug(text.getText());
    logPackets(packets);
    Vector hashGrp = new Vector();
    for (int i = 0; i < packets.size(); i++) {
      PgpPacket pgppkt = (PgpPacket) packets.get(i);
      if (pgppkt.getTag() == 2) {
        hashGrp.add(PgpUtil.createHash(((SignaturePacket) pgppkt).getHashAlgorithm()));
      }
    }
    try {
      byte[] tmpBuffer = new byte[1024 * 128];
      boolean hasInput = false;
      int cnt = 0;
      // Reading stops at the first read that returns 0 or -1.
      while ((cnt = inputStream.read(tmpBuffer)) > 0) {
        if (!hasInput) {
          hasInput = true;
        }
        for (int i = 0; i < hashGrp.size(); i++) {
          PgpUtil.updateHash((AbstractDigest) hashGrp.get(i), tmpBuffer, 0, cnt);
        }
        this.outputStream.write(tmpBuffer, 0, cnt);
        onBytes(cnt);
      }
      if (!allowEmptyInput && !hasInput) {
        throw new SqlException(InputEmpty, PgpUtil.getErrorMessage(InputEmpty));
      }
    }
    catch (IOException x) {
      throw new SqlException(InputIOError, "An I/O exception has occurred: " + SqlException.getMessageText(x));
    }
    catch (ProviderException x) {
      throw new SqlException(x);
    }
    // i walks hashGrp in step with the signature packets, since both were built in the same order.
    int i = 0;
    for (int idx = 0; idx < packets.size(); idx++) {
      PgpPacket pgppkt = (PgpPacket) packets.get(idx);
      if (pgppkt.getTag() == 2) {
        verifySignaturePacket((SignaturePacket) pgppkt, (AbstractDigest) hashGrp.get(i++));
      }
    }

  }

  /**
   * In-memory decoder: reads the whole input (or the detached signature) into buf, removes the
   * armor, parses all packets at once and hands them to processPackets.
   */
  private void decodeBuffered() throws SqlException {
    boolean detachedSig = false;
    TextBuffer buf = new TextBuffer();

    // In detached mode buf holds the signature, and the signed data stays in inputStream for
    // verifyDetachedSignature.
    if (detachedSignatureData != null && detachedSignatureData.length() > 0 && (currentMode == VERIFY || currentMode == DECRYPT_AND_VERIFY)) {
      detachedSig = true;
      logInfo("Detached signature specified, starting to verify detached signature");
      if (PgpUtil.fileExists(detachedSignatureData.getText())) {
        TextBuffer temp = new TextBuffer();
        temp.setText("Read deatched signature data from: \"");
        temp.appendPart(detachedSignatureData.getText(), detachedSignatureData.length());
        temp.append("\"");
        this.logInfo(temp.getText());
        temp.clear();
        PgpUtil.readFileInto(detachedSignatureData.getText(), temp);
        detachedSignatureData.copyFrom(temp);
      }
      buf.copyFrom(detachedSignatureData);
      detachedSignatureData.clear();
    }
    else {
      // The entire input is read into memory.
      readAll(inputStream, buf);
      if (!allowEmptyInput && buf.length() <= 0) {
        throw new SqlException(InputEmpty, PgpUtil.getErrorMessage(InputEmpty));
      }
    }
    // Empty input returns quietly, once allowEmptyInput has let it through.
    if (buf.length() <= 0) {
      return;
    }
    //ASCII Armor handling
    this.messageHeaders.clear();
    // An ASCII first byte means armored input, as in decodeMessage.
    if (PgpUtil.isAsciiByte(buf.getBytes()[0])) {
      ArmorEncoder armor = new ArmorEncoder();
      logInfo("Message is ASCII armored, starting to decode ASCII armor");
      armor.decode(buf, false);
      // buf now holds the binary packets from inside the armor.
      buf.setData(armor.getData(), armor.getDataLength());
      for (int i = 0; i < armor.getHeaderCount(); i++) {
        this.messageHeaders.add(new NamedText(armor.getHeaderName(i), armor.getHeaderValue(i)));
      }

      // A clear signed message is checked by writeLiteralClearSigned and needs no packet
      // processing.
      if (armor.getType() == 6) {
        writeLiteralClearSigned(armor.getClearText(), armor.getData(), armor.getDataLength());
        return;
      }
      else if (armor.getType() == 5) {
        // A signature block without detached mode is only warned about, then parsed as packets
        // below.
        if (detachedSig) {
          verifyDetachedSignature(armor.getData(), armor.getDataLength());
          return;
        }
        else {
          logInfo("Warning: Not a signed message.");
        }
      }

      //Detect if we need to recursive decode the message.
      if (recursiveDecodeMode == 0) {
        recursiveDecodeActive = false;
        for (int i = 0, cnt = armor.getHeaderCount(); i < cnt; i++) {
          TextBuffer tmp = new TextBuffer();
          tmp.setText(armor.getHeaderValue(i));
          if (tmp.find("PGP Command Line") >= 0) {
            recursiveDecodeActive = true;
            logDebug("Found special Version header, will recursive decode the message.");
            break;
          }
        }
      }

    }
    else if (detachedSig) {
      // A binary detached signature is checked here, and the same signature bytes then still go
      // through packet parsing below.
      verifyDetachedSignature(buf.getBytes(), buf.length());
    }
    Vector packets = new Vector();
    PgpPacketCodec.readMessages(packets, buf.getBytes(), buf.length());
    logInfo("Starting to decode packets");
    logPackets(packets);
    processPackets(packets, this.currentMode == DECRYPT_RAW,
            this.currentMode == DECRYPT || this.currentMode == DECRYPT_AND_VERIFY,
            this.currentMode == VERIFY || this.currentMode == DECRYPT_AND_VERIFY);
    logInfo("Finished decoding packets");
  }

  /**
   * Decodes a complete packet list by rewriting it in place. Encrypted groups are replaced by
   * their decrypted packets, compressed packets by their contents, and checked signature packets
   * are removed. After each change the index steps back, so the same position is examined again in
   * the start state.
   */
  private void processPackets(Vector packets, boolean raw, boolean decrypt, boolean verify) {
    final int STATE_BOOKSTATE_START = 0;
    final int STATE_BOOKSTATE_ENCRYPTED = 1;
    final int STATE_BOOKSTATE_SIGNATURE = 2;
    final int STATE_BOOKSTATE_COMPRESSED = 3;
    final int STATE_BOOKSTATE_LITERAL = 4;
    int i = 0;
    int state = STATE_BOOKSTATE_START;
    int packGroupStart = 0;
    // A null or empty list returns without output.
    if (packets == null) {
      return;
    }
    if (packets.size() <= 0) {
      return;
    }
    TextBuffer buf = new TextBuffer();
    //one step past the end so that an open group is still handled
    for (i = 0; i <= packets.size(); i++) {
      // packet is null on the extra step past the end, which lets an encrypted group that reaches
      // the end still be decrypted.
      PgpPacket packet = i < packets.size() ? ((PgpPacket) packets.get(i)) : null;
      switch (state) {
        case STATE_BOOKSTATE_START:
          if (packet == null) {
            return;
          }
          if (packet.getTag() == 1
              || packet.getTag() == 3
              || packet.getTag() == 9
              || packet.getTag() == 18) {
            state = STATE_BOOKSTATE_ENCRYPTED;
            logInfo("Found encrypted packet");
          }
          else if (packet.getTag() == 2
              || packet.getTag() == 4) {
            state = STATE_BOOKSTATE_SIGNATURE;
            logInfo("Found signed packet");
          }
          else if (packet.getTag() == 8) {
            state = STATE_BOOKSTATE_COMPRESSED;
            logInfo("Found compressed packet");
          }
          else if (packet.getTag() == 11) {
            state = STATE_BOOKSTATE_LITERAL;
            logInfo("Found literal packet");
          }
          else if (packet.getTag() == 10) {
            logInfo("Skip marker packet");
          }
          else {
            throw new SqlException(UNKNOWN_PGP_MSG, "Unknown PGP message type");
          }
          // packGroupStart marks the group's first packet. i-- with continue makes the loop visit
          // the same packet again under the new state.
          if (state != STATE_BOOKSTATE_START) {
            packGroupStart = i;
            i--;
            continue;
          }
          break;
        case STATE_BOOKSTATE_ENCRYPTED:
          // Consecutive session key and data packets stay in one group. The group ends at the
          // first other packet or at the end of the list.
          if (packet != null && (packet.getTag() == 1
              || packet.getTag() == 3
              || packet.getTag() == 9
              || packet.getTag() == 18)) {
            break;
          }
          //When no longer encrypted
          if (raw || decrypt) {
            Vector tmpPacks = new Vector();
            logInfo("Starting to decrypt message");
            // Example: [session key, data, X] with the group ending at i = 2. The two group
            // packets are removed while i counts down to 0, the decrypted packets are inserted
            // from index 0, and i-- makes the next step examine the first of them.
            decryptRange(packets, packGroupStart, i, raw, tmpPacks);
            for (; i > packGroupStart; i--) {
              packets.removeElementAt(packGroupStart);
            }
            for (int j = 0; j < tmpPacks.size(); j++) {
              packets.insertElementAt(tmpPacks.get(j), i + j);
            }
            logInfo("Finished decrypting message");
          }
          // Without raw or decrypt the group is left in place, and i-- has the packet after it
          // classified next. In raw mode decryptRange returns nothing, so the group is simply
          // removed.
          state = STATE_BOOKSTATE_START;
          i--;
          break;
        case STATE_BOOKSTATE_SIGNATURE:
          if (packet == null) {
            break;
          }
          logInfo("Starting to verify message");
          // A one-pass packet with verify set is matched to its closing signature by counting the
          // nested one-pass packets.
          if (packet.getTag() == 4) {
            if (verify) {
              LiteralDataPacket literal = null;
              int signCnt = 0;
              int j;
              //find the signature packet that closes this one-pass signature
              for (j = i; j < packets.size(); j++) {
                // Example [OPS_a, OPS_b, LIT, SIG_b, SIG_a] from i = 0: the count goes 1, 2, stays
                // at LIT, then drops to 1 at SIG_b and 0 at SIG_a, so j = 4 and SIG_a is checked
                // against LIT.
                PgpPacket packet2 = (PgpPacket) packets.get(j);
                if (packet2.getTag() == 4) {
                  signCnt++;
                }
                else if (packet2.getTag() == 11) {
                  literal = (LiteralDataPacket) packet2;
                }
                else if (packet2.getTag() == 2) {
                  if (--signCnt == 0) {
                    break;
                  }
                }
              }
              if (literal == null || j == packets.size()) {
                throw new SqlException(134, "Unsupported signature structure.");
              }
              verifyLiteralPacket((SignaturePacket) packets.get(j), literal);
              // j is removed before i because j > i, so i still points at the one-pass packet. The
              // list becomes [OPS_b, LIT, SIG_b], and i-- revisits OPS_b.
              packets.removeElementAt(j);
              packets.removeElementAt(i);
              state = STATE_BOOKSTATE_START;
              i--;
            }
            else {
              // Without verify the one-pass packet stays, and the next packet is classified.
              state = STATE_BOOKSTATE_START;
            }
          }
          else if (packet.getTag() == 2) {
            if (verify) {
              // A signature checks only a literal directly after it. The signature is then
              // removed, and i-- lets the literal be output at the same index.
              if (i + 1 < packets.size()) {
                PgpPacket tmpPack = (PgpPacket) packets.get(i + 1);
                if (tmpPack.getTag() == 11) {
                  verifyLiteralPacket((SignaturePacket) packet, (LiteralDataPacket) tmpPack);
                  packets.removeElementAt(i);
                  state = STATE_BOOKSTATE_START;
                  i--;
                }
              }

            }
            else {
              // Only reported. The state stays at signature, where later packets are acted on only
              // for tags 4 and 2.
              reportError(NotVerifySignature, "A signature was detected, but not verified.");
            }
          }
          logInfo("Finished verifying message");
          break;
        case STATE_BOOKSTATE_COMPRESSED:
          if (packet == null) {
            break;
          }
          if (packet.getTag() != 8) {
            break;
          }
          Vector tmpPacks = new Vector();
          TextBuffer uncompData = new TextBuffer();
          logInfo("Starting to decompress message");
          ((CompressedData) packet).writeHeader(uncompData);
          // writeHeader fills uncompData, which is parsed as packets and put in place of the
          // compressed packet, so the loop walks into them.
          PgpPacketCodec.readMessages(tmpPacks, uncompData.getBytes(), uncompData.length());
          buf.setText("Decompressed packets: count = ");
          buf.appendInt(tmpPacks.size());
          logDebug(buf.getText());
          logPackets(tmpPacks);
          packets.removeElementAt(i);
          for (int j = 0; j < tmpPacks.size(); j++) {
            packets.insertElementAt(tmpPacks.get(j), i + j);
          }
          state = STATE_BOOKSTATE_START;
          i--;
          logInfo("Finished decompressing message");
          break;
        case STATE_BOOKSTATE_LITERAL:
          if (packet == null) {
            break;
          }
          if (packet.getTag() == 11) {
            logInfo("Starting to output message");
            LiteralDataPacket data = (LiteralDataPacket) packet;
            // A nested decode that succeeds takes the place of writing the literal: the break
            // skips the write below.
            if (recursiveDecodeActive) {
              try {
                logInfo("trying to recursive decode.");
                Vector literalPacks = new Vector();
                PgpPacketCodec.readMessages(literalPacks, data.getData(), data.getDataLength());
                logInfo("Starting to decode packets");
                logPackets(packets);
                processPackets(literalPacks, raw, decrypt, verify);
                break;
              }
              catch (Exception ex) {
                //Fall back to writing the literal data as it is
                logInfo("Recursive decode finished.");
              }
            }
            try {
              this.outputStream.write(data.getData(), 0, data.getDataLength());
            }
            catch (IOException x) {
              throw new SqlException(x, OutputIOError, "Error writing data.");
            }
            // The literal's stored file name is kept for the Filename attribute.
            this.outputFilename.setText(data.getFilename());
            logInfo("Finished outputing message");
          }
          break;
        default:
          break;
      }
    }

  }

  /**
   * Picks the hash whose id in mode matches the signature's hash algorithm and checks against a
   * clone, so the running hash stays usable for other signatures with the same id. Example: mode
   * holds ids 8 and 10, and a signature using 10 picks hashgrp[1]. Looping up to mode.length()
   * makes a missing id throw. The & 0xff keeps ids above 127 from comparing as negative.
   */
  private void verifyByHashIndex(SignaturePacket packet, TextBuffer mode, Vector hashgrp) {
    for (int i = 0; i <= mode.length(); i++) {
      if (i >= mode.length()) {
        throw new SqlException(NotVerifySignature, "Cannot find hash value.");
      }
      else if (packet.getHashAlgorithm() == (mode.byteAt(i) & 0xff)) {
        this.verifySignaturePacket(packet, PgpUtil.cloneHash((AbstractDigest) hashgrp.get(i)));
        break;
      }
    }
  }

  /**
   * Hashes all the literal data with the signature's own algorithm and checks it. The in-memory
   * paths use this, since their data is already complete.
   */
  private void verifyLiteralPacket(SignaturePacket packet, LiteralDataPacket literal) {
    AbstractDigest hash = PgpUtil.createHash(packet.getHashAlgorithm());
    try {
      PgpUtil.updateHash(hash, literal.getData(), literal.getDataLength());
    }
    catch (ProviderException ex) {
      throw new SqlException(ex);
    }
    this.verifySignaturePacket(packet, hash);
  }

  /**
   * Writes the clear text of an armored clear signed message to the output, then checks each
   * signature packet against a text literal built from the reflowed clear text. The third
   * parameter is the length of buffer.
   */
  private void writeLiteralClearSigned(String armorHashes, byte[] buffer, int offset) {
    TextBuffer text = new TextBuffer();
    TextBuffer value = new TextBuffer();
    PgpUtil.appendStringBytes(text, armorHashes);
    try {
      this.outputStream.write(text.getBytes(), 0, text.length());
    }
    catch (IOException x) {
      throw new SqlException(x, OutputIOError, "Error writing data.");
    }
    Vector packets = new Vector();
    PgpPacketCodec.readMessages(packets, buffer, offset);
    value.setText("Packets in clear signature: count = ");
    value.appendInt(packets.size());
    this.logDebug(value.getText());
    logPackets(packets);
    TextBuffer o_msg_buf = new TextBuffer();
    LiteralDataPacket fileField = new LiteralDataPacket();
    PgpUtil.reflowText(text, o_msg_buf);
    fileField.setData(o_msg_buf.getBytes(), o_msg_buf.length());
    // The same format code 116 is set by signClearTextBuffered on the literal it signs.
    fileField.setFormat(116);
    for (int i = 0; i < packets.size(); i++) {
      PgpPacket pgppkt = (PgpPacket) packets.get(i);
      if (pgppkt.getTag() == 2) {
        verifyLiteralPacket((SignaturePacket) pgppkt, fileField);
      }
    }
  }

  /**
   * Whole-list counterpart of decryptPacket. It reports every recipient in [start, end) and stops
   * there in raw mode; otherwise it finds the session key the same way, decrypts each data packet
   * in the range, and appends the packets parsed from the plaintext to result.
   */
  private void decryptRange(Vector packets, int start, int end, boolean raw, Vector result) {
    TextBuffer keyid = new TextBuffer();
    // Recipients are reported before any key is needed, so raw mode still raises one encryption
    // info event per public-key session key packet.
    for (int i = start; i < end; i++) {
      PgpPacket op = (PgpPacket) packets.get(i);
      if (op.getTag() == 1) {
        PublicKeyEncryptedSessionKey enc = (PublicKeyEncryptedSessionKey) op;
        keyid.clear();
        PgpUtil.appendEncodedTime(enc.getKeyId(), 8, keyid);
        recipientInfo(keyid.getText(), PgpUtil.getPublicKeyName(enc.getPublicKeyAlgorithm()));
      }
    }
    if (raw) {
      return;
    }
    TextBuffer sessionkey = new TextBuffer();
    byte usedAlg = 0;
    for (int i = start; sessionkey.length() <= 0 && i < end; i++) {
      PgpPacket op = (PgpPacket) packets.get(i);
      if (op.getTag() == 1) {
        PublicKeyEncryptedSessionKey enc = (PublicKeyEncryptedSessionKey) op;
        keyid.clear();
        PgpUtil.appendEncodedTime(enc.getKeyId(), 8, keyid);
        Object thekey = null;
        PgpKey key = findSecretKey(keyid.getText(), false);
        if (key != null) {
          key.setPassphraseProvider(this);
          key.decryptSecretKeyPacket(enc);
          sessionkey.setData(enc.getSessionKey(), enc.getSessionKeyLength());
          usedAlg = enc.getSymmetricAlgorithm();
        }
      }
      else if (op.getTag() == 3 && !PgpUtil.isEmpty(this.getPassphrase())) {
        SymmetricKeyEncryptedSessionKeyPacket enc = (SymmetricKeyEncryptedSessionKeyPacket) op;
        enc.encryptTo(this.getPassphrase(), sessionkey);
        usedAlg = enc.getAlgorithm();
      }
    }
    TextBuffer msg = new TextBuffer();
    msg.setText("Symmetric algorithm is: ");
    msg.append(PgpUtil.getSymmetricName(usedAlg));
    logInfo(msg.getText());
    //second pass also accepts keys found through wildcard key rings
    for (int i = start; sessionkey.length() <= 0 && i < end; i++) {
      PgpPacket op = (PgpPacket) packets.get(i);
      if (op.getTag() == 1) {
        PublicKeyEncryptedSessionKey enc = (PublicKeyEncryptedSessionKey) op;
        keyid.clear();
        PgpUtil.appendEncodedTime(enc.getKeyId(), 8, keyid);
        Object thekey = null;
        PgpKey key = findSecretKey(keyid.getText(), true);
        if (key != null) {
          key.setPassphraseProvider(this);
          key.decryptSecretKeyPacket(enc);
          sessionkey.setData(enc.getSessionKey(), enc.getSessionKeyLength());
          usedAlg = enc.getSymmetricAlgorithm();
        }
      }
    }
    if (sessionkey.length() <= 0) {
      throw new SqlException(EncryptKeyNotSpecified, "The required decryption key was not specified.");
    }
    if (!PgpUtil.containsByte(PgpConstants.preferredSymmetricAlgorithms, 8, usedAlg)) {
      TextBuffer errText = new TextBuffer();
      errText.setText("Unsupported symmetric algorithm: ");
      errText.append(PgpUtil.getSymmetricName(usedAlg));
      errText.append(".");
      throw new SqlException(UNSUPPORTED_SYM_ALG, errText.getText());
    }
    logDebug("Decrypted packets:");
    TextBuffer plain = new TextBuffer();
    // Session key packets in the range yield no plaintext and add nothing to result.
    for (int i = start; i < end; i++) {
      PgpPacket op = (PgpPacket) packets.get(i);
      plain.clear();
      if (op.getTag() == 9) {
        if (this.requireIntegrityProtected) {
          throw new SqlException(REQUIRE_INTEGRITY, "Found data that is not encrypted with Symmetrically Encrypted Integrity Protected Data packet.");
        }
        ((SymmetricEncryptedDataPacket) op).decryptTo(sessionkey.getBytes(), sessionkey.length(), usedAlg, plain);
      }
      else if (op.getTag() == 18) {
        IntegrityDataPacket integPkt = (IntegrityDataPacket) op;
        integPkt.decryptTo(sessionkey.getBytes(), sessionkey.length(), usedAlg, plain);
        // Integrity is checked for each packet right after it is decrypted.
        integPkt.verifyIntegrity();
      }
      if (plain.length() > 0) {
        PgpPacketCodec.readMessages(result, plain.getBytes(), plain.length());
      }
    }
    decrypted = true;
    logPackets(result);
  }

  /**
   * Streaming encoder that chains sinks from the outside in: armor, then the encrypted packet,
   * then compression, then the literal. Each layer's output is the layer made before it, so bytes
   * written to the literal pass through every outer layer to outputStream.
   */
  private void encryptMessage() throws SqlException {
    boolean sign = this.currentMode == SIGN || this.currentMode == SIGN_AND_ENCRYPT;
    if (sign && clearSign) {
      logInfo("Clear signature selected, encryption and compression will be ignored");
      signClearText();
      return;
    }
    // Detached signing needs the whole input hashed before anything is written, so it goes to the
    // in-memory path.
    if (sign && this.detachedSignature) {
      encryptAndSignPackets();
      return;
    }
    ArmorEncoder armor = new ArmorEncoder();
    addHeaders(armor);
    armor.setSplitHeaders(splitHeaders);
    // Type 0 writes ASCII armor; 99 makes the armor layer pass binary packets through.
    armor.setType(isArmored() ? 0 : 99);
    armor.setOutput(outputStream);
    // Compression is on when the resolved name parses to a non-zero algorithm. enprot tests the
    // configured cipher, while writeSessionKeys uses the resolved encryption name.
    boolean compress = PgpUtil.parseCompressionAlgorithm(this.getCompressionName()) != 0;
    boolean enprot = this.currentMode == ENCRYPT || this.currentMode == SIGN_AND_ENCRYPT;
    if (enprot && PgpUtil.parseSymmetricAlgorithm(this.getCipherSetting()) == 0) {
      enprot = false;
    }
    //each layer writes into the one set up before it
    ByteSink8 out = armor;
    TextBuffer msg = new TextBuffer();
    SymmetricEncryptedDataPacket symDataPkt = new SymmetricEncryptedDataPacket();
    IntegrityDataPacket integPkt = new IntegrityDataPacket();
    CompressedData compressed = new CompressedData();
    if (enprot) {
      msg.setText("Starting to encrypt, encryption algorithm is ");
      msg.append(this.getEncryptionName());
      logInfo(msg.getText());
      if (useIntegrityPacket) {
        ((ChunkedBufferedStream) integPkt).setOutput(out);
        // The session key packets are written into the layer outside the encrypted packet, so they
        // come before it in the output.
        writeSessionKeys(out, integPkt);
        out = integPkt;
      }
      else {
        ((ChunkedBufferedStream) symDataPkt).setOutput(out);
        writeSessionKeys(out, symDataPkt);
        out = symDataPkt;
      }
    }
    if (compress) {
      msg.setText("Starting to compress, compression algorithm is ");
      msg.append(this.getCompressionName());
      logInfo(msg.getText());
      ((ChunkedBufferedStream) compressed).setOutput(out);
      compressed.setLevel(compressionLevel);
      compressed.setAlgorithm(PgpUtil.parseCompressionAlgorithm(this.getCompressionName()));
      logPacket(compressed);
      out = compressed;
    }
    Vector sigKeyArray = this.signingKeys;
    AbstractDigest msghash = null;
    if (sign) {
      msg.setText("Starting one pass signature, signing algorithm is ");
      msg.append(this.getSignatureHashName());
      logInfo(msg.getText());
      // The hash must be one of the first seven preferred hash algorithms.
      byte hashAlg = PgpUtil.parseHashAlgorithm(this.getSignatureHashName());
      if (!PgpUtil.containsByte(PgpConstants.preferredHashAlgorithms, 7, hashAlg)) {
        TextBuffer txt = new TextBuffer();
        txt.setText("Unsupported signing algorithm: ");
        txt.append(this.getSignatureHashName());
        txt.append(".");
        throw new SqlException(UNSUPPORTED_HASH_ALG, txt.getText());
      }
      TextBuffer sigData = new TextBuffer();
      Vector onePass = new Vector();
      msghash = PgpUtil.createHash(hashAlg);
      // The one-pass packets go into the innermost layer ahead of the literal, and msghash is fed
      // the raw input bytes below.
      addSignatures(msghash, sigKeyArray, onePass, true, false);
      logPackets(onePass);
      PgpPacketCodec.writeMessages(onePass, sigData);
      out.writeBytes(sigData.getBytes(), sigData.length());
    }
    logInfo("Starting to write PGPLiteralDataPacket");
    LiteralDataPacket literal = new LiteralDataPacket();
    // An explicit Filename wins. Otherwise the input file name is appended to outputFilename,
    // which keeps that value for later runs until reset.
    if (this.outputFilename.length() > 0) {
      literal.setFilename(this.outputFilename.getText());
    }
    else if (inputPath.length() > 0) {
      PgpUtil.appendFileName(inputPath.getText(), this.outputFilename);
      literal.setFilename(this.outputFilename.getText());
    }
    ((ChunkedBufferedStream) literal).setOutput(out);
    logPacket(literal);
    byte[] tmpBuffer = new byte[1024 * 128];
    boolean hasInput = false;
    int cnt;
    do {
      try {
        // read may return fewer bytes than asked; the loop runs until it returns -1.
        cnt = inputStream.read(tmpBuffer, 0, tmpBuffer.length);
      }
      catch (IOException x) {
        throw new SqlException(InputIOError, "An I/O exception has occurred: " + SqlException.getMessageText(x));
      }
      if (cnt > 0) {
        if (!hasInput) {
          hasInput = true;
        }
        literal.writeBytes(tmpBuffer, cnt);
        if (sign) {
          try {
            PgpUtil.updateHash(msghash, tmpBuffer, cnt);
          }
          catch (ProviderException ex) {
            throw new SqlException(ex);
          }
        }
      }
      // onBytes ignores the final -1 count.
      onBytes(cnt);
    }
    while (cnt >= 0);
    if (!allowEmptyInput && !hasInput) {
      throw new SqlException(InputEmpty, PgpUtil.getErrorMessage(InputEmpty));
    }
    // The literal is switched off before the trailing signatures are written to out, so they
    // follow the literal data in the same layer.
    literal.setEnabled(false);
    logInfo("Finished writing PGPLiteralDataPacket");
    if (sign) {
      msg.setText("Starting signing, signing algorithm is ");
      msg.append(this.getSignatureHashName());
      logInfo(msg.getText());
      TextBuffer sigData = new TextBuffer();
      Vector signatures = new Vector();
      // The final signature packets use the same hash that the input fed, and each key signs its
      // own clone.
      addSignatures(msghash, sigKeyArray, signatures, false, true);
      logPackets(signatures);
      PgpPacketCodec.writeMessages(signatures, sigData);
      out.writeBytes(sigData.getBytes(), sigData.length());
      logInfo("Finished signing");
    }
    out.setEnabled(true);
    if (compress) {
      logInfo("Finished compressing data");
    }
    if (enprot) {
      logInfo("Finished encrypting data");
    }
  }

  /**
   * Writes the session key packets to out and keys the data packet with the same session key.
   * Nothing is written when the resolved cipher name parses to 0.
   */
  private void writeSessionKeys(ByteSink8 out, ChunkedBufferedStream packet) {
    byte algId = PgpUtil.parseSymmetricAlgorithm(this.getEncryptionName());
    if (algId != 0) {
      if (!PgpUtil.containsByte(PgpConstants.preferredSymmetricAlgorithms, 8, algId)) {
        TextBuffer errText = new TextBuffer();
        errText.setText("Unsupported symmetric algorithm: ");
        errText.append(this.getEncryptionName());
        errText.append(".");
        throw new SqlException(UNSUPPORTED_SYM_ALG, errText.getText());
      }
      TextBuffer sessionKey = new TextBuffer();
      Vector keyPackets = new Vector();
      addSessionKeyPackets(keyPackets, sessionKey);
      logPackets(keyPackets);
      TextBuffer keyData = new TextBuffer();
      PgpPacketCodec.writeMessages(keyPackets, keyData);
      out.writeBytes(keyData.getBytes(), keyData.length());
      // Must match the packet type encryptMessage chose, which also read useIntegrityPacket.
      if (useIntegrityPacket) {
        ((IntegrityDataPacket) packet).initCipher(sessionKey.getBytes(), sessionKey.length(), algId);
      }
      else {
        ((SymmetricEncryptedDataPacket) packet).encryptHeader(sessionKey.getBytes(), sessionKey.length(), algId);
      }
    }
  }

  /**
   * Makes one packet per signing key with a secret part: one-pass packets when sign is true, final
   * signatures when clear is true. Both false does nothing, and both true throws. Example for keys
   * A and B with sign: [OPS_A], then OPS_A is marked nested and OPS_B appended, giving [OPS_A,
   * OPS_B].
   */
  private void addSignatures(AbstractDigest hash, Vector sigKeyArray, Vector dstPacks,
          boolean sign, boolean clear) {
    if (!sign && !clear) {
      return;
    }
    if (sign && clear) {
      throw new SqlException(508, "Should not happen!");
    }
    byte hashAlg = PgpUtil.parseHashAlgorithm(getSignatureHashName());
    int signCount = 0;
    for (int i = 0; i < sigKeyArray.size(); i++) {
      PgpKey key = ((PgpKey) sigKeyArray.get(i));
      if (key.hasSecretKey()) {
        signCount++;
        if (sign) {
          //every one-pass signature before the new one gets the nested flag
          for (int j = 0; j < dstPacks.size(); j++) {
            PgpPacket pgppkt = (PgpPacket) dstPacks.get(j);
            if (pgppkt.getTag() == 4) {
              ((OnePassSignaturePacket) pgppkt).setNested(true);
            }
          }
          OnePassSignaturePacket signPos = new OnePassSignaturePacket();
          key.exportSecretKeyPacket(hashAlg, signPos, this.keySelectionMethod);
          dstPacks.add(signPos);
        }
        if (clear) {
          SignaturePacket signature = new SignaturePacket();
          AbstractDigest tmp = PgpUtil.cloneHash(hash);
          key.setPassphraseProvider(this);
          key.addSignature(tmp, //cloned, since each key finishes its own copy
              hashAlg,
              signature, this.keySelectionMethod, this.forceV3Signature
              );
          dstPacks.add(signature);
        }
      }

    }
    // Keys without a secret part are skipped; if none signed, this throws.
    if (signCount == 0) {
      throw new SqlException(SignKeyNotSpecified, "A signing key was not specified.");
    }
  }

  /**
   * In-memory encoder: builds the message as a packet list (a literal wrapped by signatures,
   * compressed into one packet, encrypted into session key and data packets), serializes it, and
   * writes it at once, armored if requested.
   */
  private void encryptAndSignPackets() throws SqlException {
    boolean sign = this.currentMode == SIGN || this.currentMode == SIGN_AND_ENCRYPT;

    if (sign && clearSign) {
      logInfo("Clear signature selected, encryption and compression will be ignored");
      signClearTextBuffered();
      return;
    }

    Vector packets = new Vector();
    // Checked without looking at the mode, so with detachedSignature set even ENCRYPT produces
    // only signature packets here.
    if (this.detachedSignature) {
      logInfo("Detached signature selected, encryption and compression will be ignored");
      addDetachedSignatures(packets);
    }
    else {
      boolean compress = PgpUtil.parseCompressionAlgorithm(this.getCompressionName()) != 0;
      boolean enprot = this.currentMode == ENCRYPT || this.currentMode == SIGN_AND_ENCRYPT;
      if ((enprot) && (PgpUtil.parseSymmetricAlgorithm(this.getCipherSetting()) == 0)) {
        enprot = false;
      }

      //Generate message packet
      LiteralDataPacket msgPacket = new LiteralDataPacket();
      {
        logInfo("Starting to build PGPLiteralDataPacket");
        TextBuffer tmpBuffer = new TextBuffer();
        // The whole input is read into memory before any packet is built.
        readAll(inputStream, tmpBuffer);
        // Empty input is allowed only with allowEmptyInput.
        if (allowEmptyInput || tmpBuffer.length() > 0) {
          if (this.outputFilename.length() > 0) {
            msgPacket.setFilename(this.outputFilename.getText());
          }
          else if (inputPath.length() > 0) {
            PgpUtil.appendFileName(inputPath.getText(), this.outputFilename);
            msgPacket.setFilename(this.outputFilename.getText());
          }
          msgPacket.setData(tmpBuffer.getBytes(), tmpBuffer.length());
          logPacket(msgPacket);
          logInfo("Finished building PGPLiteralDataPacket");
        }
        else {
          throw new SqlException(InputEmpty, PgpUtil.getErrorMessage(InputEmpty));
        }
      }
      //Add one-pass signature packets
      TextBuffer msg = new TextBuffer();
      if (sign) {
        msg.setText("Starting signing, signing algorithm is ");
        msg.append(this.getSignatureHashName());
        this.logInfo(msg.getText());
        packets.clear();
        // addOnePassSignatures adds the literal to packets itself, wrapped by one-pass and
        // signature packets.
        addOnePassSignatures(msgPacket, packets);
        logPackets(packets);
        logInfo("Finished signing");
      }
      else {
        packets.add(msgPacket);
      }

      if (compress) {
        msg.setText("Starting to compress, compression algorithm is ");
        msg.append(this.getCompressionName());
        this.logInfo(msg.getText());
        CompressedData canCompress = new CompressedData();
        {
          TextBuffer tmpBuffer = new TextBuffer();
          canCompress.setLevel(compressionLevel);
          canCompress.setAlgorithm(PgpUtil.parseCompressionAlgorithm(this.getCompressionName()));
          // The whole list, signatures included, is compressed into a single compressed packet
          // that replaces it.
          PgpPacketCodec.writeMessages(packets, tmpBuffer);
          canCompress.compress(tmpBuffer.getBytes(), tmpBuffer.length());
        }
        packets.clear();
        packets.add(canCompress);
        logPackets(packets);
        logInfo("Finished compressing data");
      }

      if (enprot) {
        msg.setText("Starting to encrypt, encryption algorithm is ");
        msg.append(this.getEncryptionName());
        this.logInfo(msg.getText());
        // encryptPackets serializes the current list and replaces it with session key packets and
        // the encrypted data packet.
        encryptPackets(packets);
        logPackets(packets);
        logInfo("Finished encrypting data");
      }
    }

    //Write to Stream
    {
      logInfo("Starting to write output");
      logPackets(packets);
      TextBuffer tmpBuffer = new TextBuffer();
      // All packets are serialized into one buffer, optionally armored, and written with a single
      // write.
      PgpPacketCodec.writeMessages(packets, tmpBuffer);
      packets.clear();
      if (this.isArmored()) {
        ArmorEncoder armor = new ArmorEncoder();
        addHeaders(armor);
        armor.setSplitHeaders(splitHeaders);
        // Type 5 marks a signature block, type 0 a message.
        armor.setType(this.detachedSignature ? 5 : 0);
        armor.setData(tmpBuffer.getBytes(), tmpBuffer.length());
        //Now replace tmpBuffers contents with ascii armored contents
        tmpBuffer.clear();
        armor.writeTo(tmpBuffer);
      }
      try {
        this.outputStream.write(tmpBuffer.getBytes(), 0, tmpBuffer.length());
      }
      catch (IOException x) {
        TextBuffer errText = new TextBuffer();
        errText.setText("An I/O exception has occurred: ");
        errText.append(SqlException.getMessageText(x));
        throw new SqlException(OutputIOError, errText.getText());
      }
      logInfo("Finished writing output");
    }
  }

  /**
   * Copies messageHeaders into the armor but skips names the armor already has, so for duplicate
   * names the first entry wins.
   */
  private void addHeaders(ArmorEncoder armor) {
    for (int i = 0; i < messageHeaders.size(); i++) {
      Object key = null;
      Object value = null;
      NamedText h = (NamedText) messageHeaders.get(i);
      String key2 = h.getName();
      String value2 = h.getValue();
      int existing = armor.findHeader(key2);
      if (existing < 0) { //only headers the armor does not have yet
        existing = armor.getHeaderCount();
        armor.setHeaderCount(existing + 1);
        armor.setHeaderName(existing, key2);
        armor.setHeaderValue(existing, value2);
      }
    }
  }

  /**
   * Hashes the whole input once per signing key and makes one signature packet per key. The input
   * is not copied to the output, so only the signatures are written.
   */
  private void addDetachedSignatures(Vector packets) {
    byte hashAlg = PgpUtil.parseHashAlgorithm(this.getSignatureHashName());
    if (!PgpUtil.containsByte(PgpConstants.preferredHashAlgorithms, 7, hashAlg)) {
      TextBuffer txt = new TextBuffer();
      txt.setText("Unsupported signing algorithm: ");
      txt.append(this.getSignatureHashName());
      txt.append(".");
      throw new SqlException(UNSUPPORTED_HASH_ALG, txt.getText());
    }

    Vector sigKeyArray = this.signingKeys;
    int signCount = 0;
    Vector hashes = new Vector();
    TextBuffer hashOrder = new TextBuffer(); //1 where the key at that index signs
    for (int i = 0; i < sigKeyArray.size(); i++) {
      PgpKey key = ((PgpKey) sigKeyArray.get(i));
      if (key.hasSecretKey()) {
        AbstractDigest h = PgpUtil.createHash(hashAlg);
        hashOrder.appendByte((byte) 1);

        hashes.add(h);
        signCount++;
      }
      else {
        // The null placeholder keeps hashes aligned with signingKeys, so hashes.get(j) below
        // belongs to key j.
        hashes.add(null);
        hashOrder.appendByte((byte) 0);
      }
    }

    if (signCount == 0) {
      throw new SqlException(SignKeyNotSpecified, "A signing key was not specified.");
    }

    try {
      byte[] tmpBuffer = new byte[1024 * 128];
      int cnt2 = 0;
      boolean hasInput = false;
      // Each chunk updates only the hashes of keys flagged 1 in hashOrder.
      while ((cnt2 = inputStream.read(tmpBuffer)) > 0) {
        if (!hasInput) {
          hasInput = true;
        }
        for (int i = 0; i < hashes.size(); i++) {
          if (hashOrder.byteAt(i) != 0 && hashes.get(i) != null) {
            PgpUtil.updateHash((AbstractDigest) hashes.get(i), tmpBuffer, 0, cnt2);
          }
        }
        onBytes(cnt2);
      }
      if (!allowEmptyInput && !hasInput) {
        throw new SqlException(InputEmpty, PgpUtil.getErrorMessage(InputEmpty));
      }
    }
    catch (IOException x) {
      throw new SqlException(InputIOError, "An I/O exception has occurred: " + SqlException.getMessageText(x));
    }
    catch (ProviderException ex) {
      throw new SqlException(ex);
    }
    for (int j = 0; j < sigKeyArray.size(); j++) {
      PgpKey key = ((PgpKey) sigKeyArray.get(j));
      if (key.hasSecretKey()) {
        SignaturePacket sigArmored = new SignaturePacket();
        key.setPassphraseProvider(this);
        key.addSignature((AbstractDigest) hashes.get(j),
            hashAlg,
            sigArmored, this.keySelectionMethod, this.forceV3Signature);
        packets.add(sigArmored);
      }
    }
  }

  /**
   * Streaming clear signing: writes the input as clear text into type 6 armor, hashes a
   * newline-normalized and reflowed copy, then appends the final signatures and finishes the
   * armor.
   */
  private void signClearText() {
    byte hashAlg = PgpUtil.parseHashAlgorithm(this.getSignatureHashName());
    if (!PgpUtil.containsByte(PgpConstants.preferredHashAlgorithms, 7, hashAlg)) {
      TextBuffer txt = new TextBuffer();
      txt.setText("Unsupported signing algorithm: ");
      txt.append(this.getSignatureHashName());
      txt.append(".");
      throw new SqlException(UNSUPPORTED_HASH_ALG, txt.getText());
    }
    ArmorEncoder armor = new ArmorEncoder();
    addHeaders(armor);
    armor.setType(6); //clear signed
    armor.setHashName(this.getSignatureHashName());
    AbstractDigest msghash = PgpUtil.createHash(hashAlg);

    armor.setOutput(outputStream);
    logInfo("Starting to write message");
    int cnt = 0;
    byte[] tmpBuffer = new byte[1024 * 128];
    boolean hasBytes = false;
    TextBuffer text = new TextBuffer();
    TextBuffer normalizedText = new TextBuffer();
    TextBuffer hashedData = new TextBuffer();
    do {
      try {
        cnt = inputStream.read(tmpBuffer, 0, tmpBuffer.length);
      }
      catch (IOException x) {
        throw new SqlException(InputIOError, "An I/O exception has occurred: " + SqlException.getMessageText(x));
      }
      if (cnt > 0) {
        if (!hasBytes) {
          hasBytes = true;
        }
        armor.writeClearText(tmpBuffer, cnt, true);
        //Hash the data
        try {
          text.clear();
          normalizedText.clear();
          // The output keeps the original bytes while the hash sees the normalized form. Whatever
          // reflowText keeps in hashedData is hashed at the end of the input.
          PgpUtil.normalizeNewlines(tmpBuffer, cnt, normalizedText);
          PgpUtil.reflowText(normalizedText.getBytes(), normalizedText.length(), false, text, hashedData);
          PgpUtil.updateHash(msghash, text.getBytes(), text.length());
        }
        catch (ProviderException ex) {
          throw new SqlException(ex);
        }
      }
      else { //End of file
        TextBuffer tmp = new TextBuffer();
        normalizedText.clear();
        PgpUtil.normalizeNewlines(hashedData.getBytes(), hashedData.length(), normalizedText);
        PgpUtil.reflowText(normalizedText, tmp);
        if (tmp.length() > 0) {
          try {
            PgpUtil.updateHash(msghash, tmp.getBytes(), tmp.length());
          }
          catch (ProviderException ex) {
            throw new SqlException(ex);
          }
        }
      }
      onBytes(cnt);
    }
    while (cnt >= 0);

    if (!allowEmptyInput && !hasBytes) {
      throw new SqlException(InputEmpty, PgpUtil.getErrorMessage(InputEmpty));
    }
    logInfo("Finished writing message");

    TextBuffer msg = new TextBuffer();
    msg.setText("Starting signing, signing algorithm is ");
    msg.append(this.getSignatureHashName());
    this.logInfo(msg.getText());
    Vector sigKeyArray = this.signingKeys;
    Vector signatures = new Vector();
    // One signature per signing key, each over a clone of msghash.
    addSignatures(msghash, sigKeyArray, signatures,
      false, // no one-pass signature
      true // final signature
      );

    logInfo("Finished signing");
    TextBuffer tmpBuffer2 = new TextBuffer();
    PgpPacketCodec.writeMessages(signatures, tmpBuffer2);
    armor.writeBytes(tmpBuffer2.getBytes(), tmpBuffer2.length());
    armor.finish(true);
  }

  /**
   * In-memory clear signing: normalizes and reflows the whole input, signs it as a text literal
   * through addOnePassSignatures, and writes the original input as clear text followed only by the
   * signature packets.
   */
  private void signClearTextBuffered() {
    TextBuffer input = new TextBuffer();
    TextBuffer hashedText = new TextBuffer();
    TextBuffer normalizedText = new TextBuffer();
    LiteralDataPacket literal = new LiteralDataPacket();
    // The whole input is held in memory.
    readAll(inputStream, input);
    PgpUtil.normalizeNewlines(input.getBytes(), input.length(), normalizedText);
    PgpUtil.reflowText(normalizedText, hashedText);
    if (!allowEmptyInput && hashedText.length() <= 0) {
      throw new SqlException(InputEmpty, PgpUtil.getErrorMessage(InputEmpty));
    }
    literal.setData(hashedText.getBytes(), hashedText.length());
    literal.setFormat(116);
    Vector signatures = new Vector();
    Vector signed = new Vector();
    // Only the signature packets are kept from the wrapped list; the literal and the one-pass
    // packets are dropped.
    addOnePassSignatures(literal, signed);
    //only the signature packets go into a clear signed message
    for (int i = 0; i < signed.size(); i++) {
      PgpPacket pgppkt = (PgpPacket) signed.get(i);
      if (pgppkt.getTag() == 2) {
        signatures.add(pgppkt);
      }
    }
    ArmorEncoder armor = new ArmorEncoder();
    TextBuffer clearText = new TextBuffer();
    TextBuffer armored = new TextBuffer();
    addHeaders(armor);
    armor.setType(6); //clear signed
    // The clear text is the input as read, not the normalized copy that was signed.
    PgpUtil.appendSlice(clearText, input.getBytes(), 0, input.length());
    armor.setClearText(clearText.getText());
    armor.setHashName(this.getSignatureHashName());
    // normalizedText is reused to hold the serialized signatures.
    normalizedText.clear();
    PgpPacketCodec.writeMessages(signatures, normalizedText);
    armor.setData(normalizedText.getBytes(), normalizedText.length());
    armor.writeTo(armored);
    try {
      this.outputStream.write(armored.getBytes(), 0, armored.length());
    }
    catch (IOException x) {
      TextBuffer errText = new TextBuffer();
      errText.setText("An I/O exception has occurred: ");
      errText.append(SqlException.getMessageText(x));
      throw new SqlException(x, OutputIOError, errText.getText());
    }
  }

  /**
   * Adds the literal to packets and, for each signing key, wraps it in a one-pass packet before it
   * and a signature after it, hashing the literal data separately for each key.
   */
  private void addOnePassSignatures(LiteralDataPacket msgPacket, Vector packets) {
    byte hashAlg = PgpUtil.parseHashAlgorithm(this.getSignatureHashName());
    if (!PgpUtil.containsByte(PgpConstants.preferredHashAlgorithms, 7, hashAlg)) {
      TextBuffer txt = new TextBuffer();
      txt.setText("Unsupported signing algorithm: ");
      txt.append(this.getSignatureHashName());
      txt.append(".");
      throw new SqlException(UNSUPPORTED_HASH_ALG, txt.getText());
    }
    Vector sigKeyArray = this.signingKeys;
    int signCount = 0;
    packets.add(msgPacket);
    for (int i = 0; i < sigKeyArray.size(); i++) {
      PgpKey key = ((PgpKey) sigKeyArray.get(i));
      if (key.hasSecretKey()) {
        OnePassSignaturePacket pass = new OnePassSignaturePacket();
        key.exportSecretKeyPacket(hashAlg, pass, this.keySelectionMethod);
        AbstractDigest msghash = PgpUtil.createHash(hashAlg);
        try {
          PgpUtil.updateHash(msghash, msgPacket.getData(), msgPacket.getDataLength());
        }
        catch (ProviderException ex) {
          throw new SqlException(ex);
        }

        SignaturePacket psig = new SignaturePacket();
        key.setPassphraseProvider(this);
        key.addSignature(msghash,
            hashAlg,
            psig, keySelectionMethod, this.forceV3Signature);
        signCount++;
        //wrap the literal packet: one-pass signature before it, signature after it
        addSignatures:
        for (int j = 0; j < packets.size(); j++) {
          // Example for keys A and B: after A the list is [OPS_A, L, SIG_A]. For B, OPS_A is
          // marked nested, then at L SIG_B goes to index 2 and OPS_B to index 1, giving [OPS_A,
          // OPS_B, L, SIG_B, SIG_A].
          PgpPacket pgppkt = (PgpPacket) packets.get(j);
          if (pgppkt.getTag() == 4) {
            ((OnePassSignaturePacket) pgppkt).setNested(true);
          }
          else if (pgppkt.getTag() == 11) {
            // The signature is inserted first so that j still indexes the literal when the
            // one-pass packet goes in front of it.
            packets.insertElementAt(psig, j + 1);
            packets.insertElementAt(pass, j);
            break addSignatures;
          }
        }
      }
    }
    if (signCount == 0) {
      throw new SqlException(SignKeyNotSpecified, "A signing key was not specified.");
    }
  }

  /**
   * Replaces the list with session key packets plus one encrypted data packet that holds the
   * serialized original packets. The list is unchanged when the resolved cipher parses to 0.
   */
  private void encryptPackets(Vector packets) {
    byte algId = PgpUtil.parseSymmetricAlgorithm(this.getEncryptionName());
    if (algId != 0) {
      if (!PgpUtil.containsByte(PgpConstants.preferredSymmetricAlgorithms, 8, algId)) {
        TextBuffer errText = new TextBuffer();
        errText.setText("Unsupported symmetric algorithm: ");
        errText.append(this.getEncryptionName());
        errText.append(".");
        throw new SqlException(UNSUPPORTED_SYM_ALG, errText.getText());
      }
      TextBuffer commonData = new TextBuffer();
      PgpPacketCodec.writeMessages(packets, commonData);
      packets.clear();
      TextBuffer sessionKey = new TextBuffer();
      addSessionKeyPackets(packets, sessionKey);

      // The packet type follows useIntegrityPacket, which prepareAutoSelection may have cleared.
      if (this.useIntegrityPacket) {
        IntegrityDataPacket idp = new IntegrityDataPacket();
        idp.encryptTo(sessionKey.getBytes(), sessionKey.length(), algId, commonData.getBytes(), commonData.length());
        packets.add(idp);
      }
      else {
        SymmetricEncryptedDataPacket sdp = new SymmetricEncryptedDataPacket();
        sdp.decryptBytes(sessionKey.getBytes(), sessionKey.length(), algId, commonData.getBytes(), commonData.length());
        packets.add(sdp);
      }
    }
  }

  /**
   * Fills sessionKey and adds the packets that carry it. When a passphrase is set, there is one
   * symmetric key packet and encryptionKeys are not used; otherwise a random key is sent to each
   * recipient.
   */
  private void addSessionKeyPackets(Vector packets, TextBuffer sessionKey) {
    byte enAlgId = PgpUtil.parseSymmetricAlgorithm(this.getEncryptionName());
    if (!PgpUtil.isEmpty(this.getPassphrase())) {
      SymmetricKeyEncryptedSessionKeyPacket enc
          = new SymmetricKeyEncryptedSessionKeyPacket();
      enc.setAlgorithm(enAlgId);
      enc.encryptTo(this.getPassphrase(), sessionKey);
      packets.add(enc);
    }
    else {
      // Key length in bytes from the key size in bits; for example, 256 gives 32.
      int symKeyLen = PgpUtil.getSymmetricKeySize(enAlgId) / 8;
      sessionKey.clear();
      byte[] keyBytes = new byte[symKeyLen];
      // A new SecureRandom supplies the key for each message.
      new SecureRandom().nextBytes(keyBytes);
      sessionKey.appendBytes(keyBytes, symKeyLen);
      Vector encKeyGrp = this.encryptionKeys;
      int used = 0;
      // Each recipient with a public or secret part gets its own packet carrying the same session
      // key. If none is usable, this throws.
      for (int i = 0; i < encKeyGrp.size(); i++) {
        PgpKey encKey = ((PgpKey) encKeyGrp.get(i));
        if ((encKey.hasPublicKey() || encKey.hasSecretKey())) {
          used++;
          PublicKeyEncryptedSessionKey sessionEnc
              = new PublicKeyEncryptedSessionKey();
          sessionEnc.setSymmetricAlgorithm(enAlgId);
          sessionEnc.setSessionKey(sessionKey.getBytes(), sessionKey.length());
          encKey.addRevocationPacket(sessionEnc, keySelectionMethod);
          packets.add(sessionEnc);
        }
      }
      if (used == 0) {
        throw new SqlException(123, "An encryption key was not specified.");
      }
    }
  }

  /**
   * Looks in keyRings for the key that checks a signature with key id msgID: first a direct match
   * that has a public key packet, then wildcard keys whose user id contains "*". Returns null when
   * neither search finds one.
   */
  private PgpKey findEncryptionKey(String msgID) {
    Vector encKeyArray = this.keyRings;
    for (int i = 0; i < encKeyArray.size(); i++) {
      PgpKey k = ((PgpKey) encKeyArray.get(i));
      // hasRevocationCert(msgID) is the direct id test here, and the key also needs a public key
      // packet to check against.
      if (k.hasRevocationCert(msgID) && k.getPublicKeyPacket() != null) {
        return k;
      }
    }
    //then look through wildcard key rings
    TextBuffer msg = new TextBuffer();
    for (int i = 0; i < encKeyArray.size(); i++) {
      PgpKey k = ((PgpKey) encKeyArray.get(i));
      msg.setText(k.getUserId());
      if (msg.containsText("*")) {
        PgpKey matchingKey = k.findKeyForPassphrase(msgID);
        if (matchingKey != null && matchingKey.getPublicKeyPacket() != null) {
          return matchingKey;
        }
      }
    }
    return null;
  }

  /**
   * The same search over signingKeys for a key with a secret part. The wildcard pass runs only
   * when bPartial is true, as in the second pass of decryptPacket and decryptRange.
   */
  private PgpKey findSecretKey(String msgID, boolean bPartial) {
    Vector secKeyArray = this.signingKeys;

    for (int i = 0; i < secKeyArray.size(); i++) {
      PgpKey k = ((PgpKey) secKeyArray.get(i));
      if (k.hasRevocationCert(msgID) && k.hasSecretKey()) {
        return k;
      }
    }
    if (!bPartial) {
      return null;
    }

    //then look through wildcard key rings
    TextBuffer msg = new TextBuffer();
    for (int i = 0; i < secKeyArray.size(); i++) {
      PgpKey k = ((PgpKey) secKeyArray.get(i));
      msg.setText(k.getUserId());
      if (msg.containsText("*"))
      {
        PgpKey subK = k.findKeyForPassphrase(msgID);
        if (subK != null && subK.hasSecretKey()) {
          return subK;
        }
      }
    }
    return null;
  }

  /**
   * Level 1 and up. logDebug needs level 2 and logTrace level 3, and all three go through onLog.
   */
  private void logInfo(String val) {
    if (logLevel >= 1) {
      this.onLog(val);
    }
  }

  private void logDebug(String val) {
    if (logLevel >= 2) {
      this.onLog(val);
    }
  }

  private void logTrace(String val) {
    if (logLevel >= 3) {
      this.onLog(val);
    }
  }

  /**
   * Packet lists are logged from level 2, with full detail from level 3.
   */
  private void logPackets(Vector packets) {
    if (logLevel >= 2) {
      TextBuffer buf = new TextBuffer();
      PgpPacket.writeList(buf, packets, logLevel >= 3);
      this.onLog(buf.getText());
    }
  }

  private void logPacket(PgpPacket packet) {
    if (logLevel >= 2) {
      this.onLog(logLevel >= 3 ? packet.toString() : packet.describe());
    }
  }

  /**
   * Adds totalRead to the running count and returns the percentage of totalInputSize, capped at
   * 100, or -1 when the size is unknown. For example, 500 of 2000 bytes gives 25. onInput and
   * onOutput pass 0 just to read the current percentage.
   */
  private int updateProgress(long totalRead) {
    bytesProcessed += totalRead;
    int percent = -1;
    if (totalInputSize > 0) {
      percent = (int) ((bytesProcessed * 100) / totalInputSize);
      if (percent > 100) {
        percent = 100;
      }
    }
    return percent;
  }

  /**
   * Value 1 selects compression, 2 encryption and 4 the signature hash. For example, 6 turns on
   * encryption and hash selection only.
   */
  private void setOperationFlags(int operationMode) {
    this.autoSelectCompression = (operationMode & 1) == 1;
    this.autoSelectEncryption = (operationMode & 2) == 2;
    this.autoSelectSignature = (operationMode & 4) == 4;
  }

  /**
   * Enforces requireEncryption only in decrypting modes and requireSignature only in verifying
   * modes, so VERIFY never fails for lack of encryption and DECRYPT never fails for lack of a
   * signature.
   */
  private void checkOperation(int currentMode) {
    if (currentMode == DECRYPT || currentMode == DECRYPT_AND_VERIFY) {
      if (this.requireEncryption && !decrypted) {
        throw new SqlException(NOT_ENCRYPTED, "The message is not encrypted.");
      }
    }
    if (currentMode == VERIFY || currentMode == DECRYPT_AND_VERIFY) {
      if (this.requireSignature && !signatureVerified) {
        throw new SqlException(NOT_SIGNED, "The message is not signed.");
      }
    }
  }

  /**
   * Passphrase requests that arrive through the listener interface go through passphraseAttempt to
   * onKeyPassphrase.
   */
  @Override
  public void handle(String msg, String keyPattern, String[] numOfTries) {
    passphraseAttempt(msg, keyPattern, numOfTries);
  }

  /**
   * Called when PagedInputStream needs input. It fires a type 1 progress event, then moves
   * whatever dataBuffer holds afterwards, such as data set through setZipData during that event,
   * into inputData and clears dataBuffer.
   */
  @Override
  public void onInput(TextBuffer inputData) {
    // After an abort nothing is supplied, and inputData is left untouched.
    if (aborted) {
      return;
    }
    if (!this.readFromProgressEvent) {
      throw new SqlException(508, "ReadFromProgressEvent is false, should not happen");
    }
    // The event gets the abort flag in a one-element array; the value written back into it is not
    // read here.
    boolean[] dummy = {this.aborted};
    int percent = this.updateProgress(0);
    this.onProgress(bytesProcessed, percent, 1, dummy);
    inputData.copyFrom(this.dataBuffer);
    this.dataBuffer.clear();
  }

  /**
   * Called by BufferingOutputStream. It appends the chunk to outputBuffer and fires a type 2
   * progress event once enough has gathered, or on an empty chunk, which sets the force flag. The
   * buffer is cleared only when the event fires, so the listener must read it during that event,
   * for example through getMemoryData.
   */
  @Override
  public void onOutput(TextBuffer records) {
    if (!this.writeToProgressEvent) {
      throw new SqlException(508, "WriteToProgressEvent is false, should not happen");
    }
    this.outputBuffer.appendBytes(records.getBytes(), records.length());
    boolean[] dummy = {records.length() <= 0};
    int percent = this.updateProgress(0);
    if (this.reportProgress(outputBuffer.length(), bytesProcessed, percent, 2, dummy)) {
      this.outputBuffer.clear();
    }
  }

  /**
   * Appends the whole stream to buffer and stops at the first read that returns no bytes. An
   * IOException becomes InputIOError.
   */
  private static void readAll(InputStream stream, TextBuffer buffer) throws SqlException {
    //Read the entire stream into the buffer
    int cnt = 0;
    byte[] tmpBuffer = new byte[1024 * 128];
    do {
      try {
        cnt = stream.read(tmpBuffer);
        if (cnt > 0) {
          buffer.appendBytes(tmpBuffer, cnt);
        }
      }
      catch (IOException x) {
        throw new SqlException(InputIOError, "An I/O exception has occurred: " + SqlException.getMessageText(x));
      }
    }
    while (cnt > 0);
  }

  /**
   * Logs the request at debug level and forwards it with the key id passed through
   * PgpUtil.trimBuffer. numOfTries reaches the listener as the same array.
   */
  public void passphraseAttempt(String keyTypes, String keyPattern, final String[] numOfTries) {
    TextBuffer keyId = new TextBuffer();
    TextBuffer eventText = new TextBuffer();
    eventText.setText("Trying passphrase for key(");
    eventText.append(keyTypes);
    eventText.append(", id=");
    eventText.append(keyPattern);
    eventText.append(")");
    this.logDebug(eventText.getText());
    keyId.setText(keyPattern);
    PgpUtil.trimBuffer(keyId);
    onKeyPassphrase(keyTypes, keyId.getText(), numOfTries);
  }

  /**
   * Logs a session key recipient and forwards the trimmed key id and the algorithm to
   * onEncryptionInfo.
   */
  public void recipientInfo(String recipient, String algorithm) {
    TextBuffer keyId = new TextBuffer();
    TextBuffer eventText = new TextBuffer();
    eventText.setText("Found recipient info. Key id is \"");
    eventText.append(recipient);
    eventText.append("\", public key algorithm is \"");
    eventText.append(algorithm);
    eventText.append("\"");
    this.logDebug(eventText.getText());
    keyId.setText(recipient);
    PgpUtil.trimBuffer(keyId);
    onEncryptionInfo(keyId.getText(), algorithm);
  }

  /**
   * Logs the signer of a signature and forwards it to onSignatureInfo before the key lookup
   * starts.
   */
  public void signatureInfo(String signedBy, String encoding, String decoded) {
    TextBuffer keyId = new TextBuffer();
    TextBuffer eventText = new TextBuffer();
    eventText.setText("Found signature info. Key id is \"");
    eventText.append(signedBy);
    eventText.append("\", signing algorithm is \"");
    eventText.append(encoding);
    eventText.append("\", public key algorithm is \"");
    eventText.append(decoded);
    eventText.append("\"");
    this.logDebug(eventText.getText());
    keyId.setText(signedBy);
    PgpUtil.trimBuffer(keyId);
    onSignatureInfo(keyId.getText(), encoding, decoded);

  }

  /**
   * Turns the result code into a log line, sets signatureVerified for 0 and 3 so that
   * checkOperation accepts the message, and forwards the trimmed key id.
   */
  public void signatureResult(String keyId, int result) {
    TextBuffer signedBy = new TextBuffer();
    TextBuffer eventText = new TextBuffer();
    eventText.setText("The signature of key(id=");
    eventText.append(keyId);
    eventText.append(") ");
    switch (result) {
      case 0:
      case 3:
        eventText.append("verification succeeded");
        this.signatureVerified = true;
        break;
      case 1:
        eventText.append("verification failed");
        break;
      case 2:
        eventText.append("required key could not be found");
        break;
      default:
        break;
    }
    this.logDebug(eventText.getText());
    signedBy.setText(keyId);
    PgpUtil.trimBuffer(signedBy);
    this.onVerificationStatus(signedBy.getText(), result);
  }

  /**
   * Logs at info level and raises onCode. It does not throw, so callers such as readPackets carry
   * on after it.
   */
  public void reportError(int code, String msg) {
    TextBuffer buf = new TextBuffer();
    buf.setText("Error[");
    buf.appendInt(code);
    buf.append("]: ");
    buf.append(msg);
    logInfo(buf.getText());
    onCode(code, msg);
  }

  /**
   * Fires the progress event once enough data has gathered; returns true when it was fired.
   */
  private boolean reportProgress(long partLen, long totalRead, int percent, int mode, boolean[] dummy) {
    // Example with threshold 65536 and steps of 16384 bytes: the first three calls return false,
    // and the fourth fires and resets progressPending. With the default threshold 0, every call
    // fires. A percent of 100 or a true force flag fires regardless; -1 never does.
    this.progressPending += partLen;
    if (this.progressPending < this.progressThreshold
        && percent < 100
        && !dummy[0]) {
      return false;
    }
    onProgress(totalRead, percent, mode, dummy);
    progressPending = 0;
    return true;
  }

  /**
   * Progress type 0 is plain byte progress, as opposed to 1 for input events and 2 for output
   * events.
   */
  @Override
  public void onBytes(long step) {
    // Zero and negative counts, such as the -1 at the end of the input, are ignored.
    if (step <= 0)
    {
      return;
    }
    boolean[] dummy = {false};
    int percent = this.updateProgress(step);
    reportProgress(step, this.bytesProcessed, percent, 0, dummy);
  }

  /**
   * The armor reports each block it reads from the input stream as progress.
   */
  @Override
  public void onSequence(long sqn) {
    onBytes(sqn);
  }

  /**
   * This and every forwarder below do nothing without a PgpEventListener.
   */
  @Override
  public void onCode(int error, String message) {
    if (this.eventListener != null) {
      this.eventListener.onError(error, message);
    }
  }

  public void onKeyPassphrase(String keyType, String keyId, String[] numOfTries) {
    if (this.eventListener != null) {
      this.eventListener.onKeyPassphrase(keyType, keyId, numOfTries);
    }
  }

  public void onEncryptionInfo(String keyID, String keyAlgorithm) {
    if (this.eventListener != null) {
      this.eventListener.onEncryptionInfo(keyID, keyAlgorithm);
    }
  }

  public void onSignatureInfo(String signedBy, String signingAlgorithm, String publicKeyAlgorithm) {
    if (this.eventListener != null) {
      this.eventListener.onSignatureInfo(signedBy, signingAlgorithm, publicKeyAlgorithm);
    }
  }

  public void onVerificationStatus(String keyId, int signatureResult) {
    if (this.eventListener != null) {
      this.eventListener.onVerificationStatus(keyId, signatureResult);
    }
  }

  public void onLog(String value) {
    if (this.eventListener != null) {
      this.eventListener.onLog(value);
    }
  }

  public void onProgress(long bytesCompleted, int percentComplete, int progressType, boolean[] abort) {
    if (this.eventListener != null) {
      this.eventListener.onProgress(bytesCompleted, percentComplete, progressType, abort);
    }
  }

  /**
   * Operation modes stored in currentMode. IDLE and RESET skip stream handling in runOperation;
   * the other values select an encode (2 to 4) or a decode (5 to 8) branch.
   */
  private static final int IDLE = 0;
  private static final int RESET = 1;
  private static final int ENCRYPT = 2;
  private static final int SIGN = 3;
  private static final int SIGN_AND_ENCRYPT = 4;
  private static final int DECRYPT = 5;
  private static final int VERIFY = 6;
  private static final int DECRYPT_AND_VERIFY = 7;
  private static final int DECRYPT_RAW = 8;

  /**
   * Error codes passed to SqlException and reported through onCode.
   */
  private static final int OperationAlreadyInProgress = 129;
  private static final int EncryptKeyNotSpecified = 130;
  private static final int InputIOError = 115;
  private static final int NOT_FOUND_KEY = 114;
  private static final int NotVerifySignature = 119;
  private static final int UNKNOWN_PGP_MSG = 123;

  private static final int NOT_ENCRYPTED = 143;
  private static final int NOT_SIGNED = 142;
  private static final int UNSUPPORTED_SYM_ALG = 125;
  private static final int REQUIRE_INTEGRITY = 146;
  private static final int InputEmpty = 141;

  private static final int SignKeyNotSpecified = 120;
  private static final int OutputIOError = 116;
  private static final int UNSUPPORTED_HASH_ALG = 126;

  private static final int OverwriteFileFalse = 135;
  private static final int OutputFileNotFound = 116;
}
