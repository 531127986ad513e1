/*
 * Adds file, stream and in-memory transfers to an HTTP client for REST-style services, with
 * progress reporting, resumable byte ranges, fragmented uploads and optional symmetric encryption
 * of the payload. A download starts with startTransfer or startTransferAt, which chooses the sink,
 * arms the data limit and starts progress. The request itself goes through performRequest, and
 * finishTransfer then hands over the body, creating or decrypting the local file. Uploads go
 * through uploadBody, which cuts the source into fragmentSize chunks for subclass hooks. Events
 * from the HTTP layer go through the notify methods to the session listener and drive the progress
 * state machine in updateProgress, which shares the startByte, progress and nesting fields with
 * these paths.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public abstract class RestTransferBase extends HttpClientCore implements RowEventHandler {
  /**
   * The UTF-8 byte order mark; getResponseBody strips it from the front of a body before decoding.
   */
  public static final byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

  protected boolean accumulatePages;
  private RowEventHandler eventListener = null;
  protected OutputStream outputStream = null;  
  protected InputStream inputStream = null;
  protected Vector requestHeaders = new Vector();
  protected Vector postFields = new Vector();
  protected boolean debugLog;
  /**
   * Number of fragments in the current upload; set by uploadBody and reset to 0 when it ends.
   */
  private int chunkCount;
  /**
   * Index of the next fragment; it starts at startByte / fragmentSize, so a resumed upload counts
   * the fragments it skipped.
   */
  private int chunkIndex;
  /**
   * Set by interrupt and consumed once by checkInterrupt.
   */
  private boolean interruptRequested;
  protected boolean ignoreRange;
  /**
   * Target buffer for a response body; it is cleared here, but nothing else in this class uses it.
   */
  protected TextBuffer responseBuffer = new TextBuffer();
  protected TextBuffer localFile = new TextBuffer();

  /**
   * Path of the file that holds still-encrypted download data. It is created on demand when empty,
   * decrypted into the local file or buffer by finishTransfer, then deleted and cleared.
   */
  protected TextBuffer downloadTempFile = new TextBuffer();
  private boolean allowTransferEventOnly;
  /**
   * 0 means idle, 1 and 2 mean a nested step (begin, then running) fed by phase 0 events, and 3
   * and 4 mean a master step (begin, then running) fed by phase 1 events; see updateProgress.
   */
  private int progressState;
  /**
   * Bytes already counted before the current sub-transfer. progressDelta adds on top of it, and
   * the sum is compared against progressTotal.
   */
  private long progressBase;
  private int lastProgress;
  private long progressDelta;
  /**
   * Count of beginNestedProgress calls not yet ended. endProgressStep only resets the progress
   * fields once it drops to 0 or a master event forces it.
   */
  private int nestingDepth;
  private long progressTotal;

  protected boolean overwrite;
  protected int progressStep;
  /**
   * Offset where a transfer starts or resumes. It shifts the Range header, is skipped on uploads
   * and is added to the progress figures when progressAbsolute is set.
   */
  protected long startByte;
  protected boolean ignoreErrors;
  protected TextBuffer rawRequest = new TextBuffer();
  protected TextBuffer rawResponse = new TextBuffer();
  protected long transferredDataLimit;
  protected boolean usePlatformHash;
  protected TextBuffer tempPath = new TextBuffer();

  protected boolean progressAbsolute;
  protected int encryptionAlgorithm;
  protected TextBuffer encryptionIV = new TextBuffer();
  protected TextBuffer encryptionKey = new TextBuffer();
  protected TextBuffer passphrase = new TextBuffer();
  protected int fragmentSize;
  /**
   * Raw Range value such as "100-500"; buildRangeHeader prefixes it with "bytes=" and may shift
   * its start.
   */
  protected TextBuffer range = new TextBuffer();

  /**
   * When the session object also implements RowEventHandler it becomes the listener that every
   * event method forwards to; otherwise events only drive progress.
   */
  public RestTransferBase(Object session, Object params) {
    super(session, params);
    if (session instanceof RowEventHandler) {
      this.eventListener = (RowEventHandler)session;
    }
    initState();
  }

  /**
   * Restores every default; it is shared by the constructor and reset2. The fragment default is 10
   * MiB (10 * 1048576) and the buffer size is 1 MiB.
   */
  private void initState() {
    this.accumulatePages = true;
    this.debugLog = false;
    this.outputStream = null;    
    this.transferredDataLimit = 0;
    this.encryptionAlgorithm = 0;
    this.chunkCount = 0;
    this.chunkIndex = 0;
    fragmentSize = 10485760;
    this.interruptRequested = false;
    this.overwrite = false;
    this.progressAbsolute = true;
    nestingDepth = 0;
    progressStep = 1;
    this.ignoreRange = false;
    this.startByte = 0;
    inputStream = null;
    this.usePlatformHash = true;
    this.ignoreErrors = false;
    // Called while nestingDepth is still 0, so it resets all progress counters to -1 and the state
    // to idle.
    flushProgress();
    clearTransferDump();
    setBufferSize(1048576);
    downloadTempFile.clear();
    encryptionIV.clear();
    encryptionKey.clear();
    passphrase.clear();
    this.localFile.clear();  
    this.requestHeaders.clear();
    this.postFields.clear();
    range.clear();
    responseBuffer.clear();
    tempPath.clear();
    super.config("AlwaysFireStartTransfer=True");
    allowTransferEventOnly = false;
    this.codec.setRequestCharset("utf-8");
    this.codec.setResponseCharset("utf-8");
  }  

  public int getEncryptionAlgorithm() { return this.encryptionAlgorithm; }

  public void setEncryptionAlgorithm(int value) {
    // Accepts exactly the algorithm numbers 0 to 12 that createCipher maps to a cipher.
    if ((value < 0) || (value > 12)) {
      throw new SqlException(202, "Invalid encryption algorithm.");
    }
    this.encryptionAlgorithm = value;
  }

  public String getEncryptionIV() { return this.encryptionIV.getText(); }

  public void setEncryptionIV(String value) {
    this.encryptionIV.setText(value);
  }

  public String getEncryptionKey() { return this.encryptionKey.getText(); }

  public void setEncryptionKey(String value) {
    this.encryptionKey.setText(value);
  }

  public String getPassphrase() { return this.passphrase.getText(); }

  public void setPassphrase(String value) {
    this.passphrase.setText(value);
  }

  public int getFragmentSize() {
    return fragmentSize;
  }

  public void setFragmentSize(int size) {
    if ((size < 1) || (size > Integer.MAX_VALUE)) {
      throw new SqlException(202, "Valid values for FragmentSize are 1 to 2147483647, inclusive.");
    }
    this.fragmentSize = size;
  }

  @Override
  public String getLocalFilePath() {
    return getLocalFileName();
  }

  @Override
  public void setLocalFileName(String value) {
    // A non-empty file name detaches any stream; setOutputStream and setInputStream clear the file
    // name in turn, so the last of these setters to get a non-empty value wins.
    this.localFile.setBuffer(value);
    if (this.localFile.length() == 0) {
      return;
    }
    setOutputStream(null);
    setInputStream(null);
  }

  public String getLocalFileName() {
    return this.localFile.getText();
  }

  /**
   * Returns the field itself rather than a copy, so edits made through it skip the stream clearing
   * done by the setters.
   */
  public TextBuffer getLocalFileSpec() {
    return this.localFile;
  }

  public void setLocalFileSpec(TextBuffer value) {
    // Copies the value, so later changes to the argument do not affect this buffer.
    this.localFile.copyFrom(value);
    if (this.localFile.length() == 0) {
      return;
    }
    setOutputStream(null);
    setInputStream(null);
  }

  protected void onLocalFileSpecChanged(TextBuffer path) {}

  public boolean isOverwrite() {
    return this.overwrite;
  }

  public void setOverwrite(boolean value) {
    this.overwrite = value;
  }

  public int getProgressStep() {
    return this.progressStep;
  }

  public void setProgressStep(int step) {
    // A step of 0 lets every progress update through, because the percent difference is then
    // always at least 0 unless it goes backwards.
    if ((step < 0) || (step > 99)) {
      throw new SqlException(202, "Valid values for ProgressStep are 0 to 99, inclusive.");
    }
    this.progressStep = step;
  }

  public long getStartByte() {
    return this.startByte;
  }

  public void setStartByte(long value) {
    // Negative offsets are clamped to 0, which means start from the beginning.
    this.startByte = (value < 0) ? 0 : value;
  }

  public boolean isIgnoreErrors() {
    return this.ignoreErrors;
  }

  public void setIgnoreErrors(boolean value) {
    this.ignoreErrors = value;
  }

  @Override
  public void reset2() {
    // The base reset runs first and the transfer limit is cleared before the local defaults are
    // restored.
    super.reset2();
    super.setTransferLimit(0L);
    initState();
  }

  @Override
  protected String handleOption(PropertyRequest prop) throws SqlException {
    if (prop.matchesName("AccumulatePages")) {
      if (prop.isValueless()) {
        return this.accumulatePages ? "True" : "False";
      }
      // Only the option is stored here; no code in this class reads accumulatePages.
      this.accumulatePages = prop.getBooleanValue();
    }
    else 
    if (prop.matchesName("AllowTransferEventOnly")) {
      if (prop.isValueless()) {
        return allowTransferEventOnly ? "True" : "False";
      }
      allowTransferEventOnly = prop.getBooleanValue();
    }
    else 
    if (prop.matchesName("DownloadTempFile")) {
      if (prop.isValueless()) {
        return downloadTempFile.getText();
      }
      this.downloadTempFile.setText(prop.getValue());
    }
    else 
    if (prop.matchesName("EncryptionIV")) {
      if (prop.isValueless()) {
        return getEncryptionIV();
      }
      setEncryptionIV(prop.getValue());
    }
    else 
    if (prop.matchesName("EncryptionKey")) {
      if (prop.isValueless()) {
        return getEncryptionKey();
      }
      setEncryptionKey(prop.getValue());
    }
    else 
    if (prop.matchesName("FragmentSize")) {
      if (prop.isValueless()) {
        return "" + getFragmentSize();
      }
      setFragmentSize(prop.getIntegerValue());
    }
    else 
    if (prop.matchesName("Interrupt")) {
      // Acts only on a valueless query and calls the base interrupt directly, so
      // interruptRequested stays unset on this path and checkInterrupt will not throw for it.
      if (prop.isValueless()) {
        super.interrupt();
      }
    }
    else 
    if (prop.matchesName("ProgressAbsolute")) {
      if (prop.isValueless()) {
        return this.progressAbsolute ? "True" : "False";
      }
      this.progressAbsolute = prop.getBooleanValue();
    }
    else
    if (prop.matchesName("ProgressStep")) {
      if (prop.isValueless()) {
        return "" + getProgressStep();
      }
      setProgressStep(prop.getIntegerValue());
    }
    else
    if ((prop.matchesName("RawRequest")) || (prop.matchesName("FullRequest"))) {
      // The check runs before the valueless test, so even an attempt to set these read-only
      // options fails while TransferredRequest is off; a set with a value stores nothing.
      if (!isTransferredRequestOn()) {
        throw new SqlException(602, "You must set TransferredRequest to On first.");
      } 
      if (prop.isValueless()) {
        return this.rawRequest.getText();
      }          
    }
    else
    if ((prop.matchesName("RawResponse")) || (prop.matchesName("FullResponse"))) {
      if (!isTransferredRequestOn()) {
        throw new SqlException(602, "You must set TransferredRequest to On first.");
      } 
      if (prop.isValueless()) {
        return this.rawResponse.getText();
      }

    }
    else    
    if (prop.matchesName("TempPath")) {
      if (prop.isValueless()) {
        return tempPath.getText();
      }
      this.tempPath.setText(prop.getValue());
    }
    else    
    if (prop.matchesName("TransferredDataLimit")) {
      if (prop.isValueless()) {
        return "" + transferredDataLimit;
      }
      // Read by limitTransferredData, which applies it only while data is being written.
      transferredDataLimit = prop.getLongValue();
    }
    else    
    if (prop.matchesName("UsePlatformHash")) {
      if (prop.isValueless()) {
        return this.usePlatformHash ? "True" : "False";
      }
      this.usePlatformHash = prop.getBooleanValue();
    }
    else    
    {
      return super.handleOption(prop);
    }
    return "";
  }  

  @Override
  public void interrupt() {
    // The flag is set before the base call so that the next checkInterrupt in a running upload or
    // download sees it.
    this.interruptRequested = true;
    super.interrupt();
  }

  @Override
  public void setOutputStream(OutputStream stream) {
    this.outputStream = stream;
    if (this.outputStream == null) {
      return;
    }
    this.localFile.clear();
  }

  @Override
  public void setInputStream(InputStream stream) {
    this.inputStream = stream;
    if (this.inputStream == null) {
      return;
    }
    this.localFile.clear();
  }

  protected void checkInterrupt() {
    if (this.interruptRequested) {
      // Cleared before throwing, so the interruption aborts only one operation and the next
      // transfer starts clean.
      this.interruptRequested = false;
      throw new SqlException(301, "Interrupted.");
    }
  }

  protected int parseHttpActionCode(String text, int defaultValue) {
    // Codes are the inverse of writeHttpAction; 4 is never produced, and any other text yields
    // defaultValue. Both the case of the text and the comparison rules come from compareText.
    if (compareText("GET", text) == 0) return 1;
    if (compareText("POST", text) == 0) return 2;
    if (compareText("HEAD", text) == 0) return 3;
    if (compareText("PUT", text) == 0) return 5;
    if (compareText("DELETE", text) == 0) return 6;
    if (compareText("PATCH", text) == 0) return 7;
    if (compareText("MOVE", text) == 0) return 8;
    return defaultValue;
  }  

  protected void writeHttpAction(int action, TextBuffer target) {
    switch (action) {
    case 1:
      target.setText("GET");
      break;
    case 2:
      target.setText("POST");
      break;
    case 3:
      target.setText("HEAD");
      break;
    case 5:
      target.setText("PUT");
      break;
    case 6:
      target.setText("DELETE");
      break;
    case 7:
      target.setText("PATCH");
      break;
    case 8:
      target.setText("MOVE");
      break;
    default:
      // Any code outside 1, 2, 3 and 5 to 8 is rejected, including 4.
      throw new SqlException(202, "Invalid HTTP action.");
    }
  }

  protected boolean isTransferring() {
    return this.progressState != 0;
  }

  protected void resetUploadStream(long pos) {
    // A negative pos, as returned by markUploadStream when there is no stream, means no mark was
    // set, so nothing is rewound.
    if ((this.inputStream == null) || (pos < 0)) return;
    try {
      this.inputStream.reset();
    } catch (IOException ex) {
      throw new SqlException(612, SqlException.getMessageText(ex));
    }
  }

  protected long markUploadStream() {
    if (this.inputStream == null) {
      return -1;
    }
    // Fails before any data is read, because a stream without mark support could not be rewound by
    // resetUploadStream for a retry.
    if (!this.inputStream.markSupported()) {
      throw new SqlException(612, "Upload stream must support mark() and reset().");
    }
    try {
      // The read limit is one more than the bytes available now, so the mark stays valid across
      // the whole readable remainder; the returned 0 is the position later passed to
      // resetUploadStream.
      this.inputStream.mark(1 + this.inputStream.available());
    } catch (Exception ex) {
      throw new SqlException(612, SqlException.getMessageText(ex));
    }    
    return 0;
  }

  protected void limitTransferredData(boolean writing) {
    // The limit is applied only while data is being written, and a value of 0 lifts it, which
    // resetTransfer relies on.
    super.setTransferLimit(writing ? this.transferredDataLimit : 0L);
  }    

  protected boolean hasEncryption() {
    return (this.passphrase.length() > 0) || 
      (this.encryptionIV.length() > 0) || (this.encryptionKey.length() > 0);
  }

  protected void processCrypto(String fileName, boolean mode, ByteBuffer2 buffer, InputStream data) {
    // With neither a buffer nor a local file there is no source or target, so the call fails
    // before any FileEncryptor is built.
    if ((buffer == null) && (textLength(getLocalFileName()) == 0)) {
       throw new SqlException(508, "Must provide either a file or data to encrypt/decrypt.");
    }
    FileEncryptor crypto = new FileEncryptor(null, this.context);
    // mode true encrypts into fileName, taking input from the stream first, then a non-empty
    // buffer, then the local file. mode false decrypts fileName into the local file when one is
    // named, otherwise into memory.
    if (mode) {
      crypto.setOverwrite(true);
      crypto.setOutputFile(fileName);
      if (data != null) {
        crypto.setCloseInputStream(closeStreamAfterTransfer());
        crypto.setInputStream(data);
      } else 
      if ((buffer != null) && (buffer.length() > 0)) {
        crypto.setInputData(buffer.getData());
      } else {
        crypto.setInputFile(getLocalFileName());
      }
    } else {
      crypto.setInputFile(fileName);
      if (textLength(getLocalFileName()) > 0) {
        crypto.setOverwrite(isOverwrite());
        crypto.setOutputFile(getLocalFileName());
      }
    }

    crypto.setAlgorithm(this.encryptionAlgorithm);
    // A passphrase takes precedence; otherwise the IV and key are base64-decoded from their text
    // properties.
    if (this.passphrase.length() > 0) {
      crypto.setKeyPassword(this.passphrase.getText());
    } else {
      TextBuffer iv = new TextBuffer();
      TextBuffer key = new TextBuffer();
      deriveKeyData(this.encryptionIV.getBytes(), iv);
      deriveKeyData(this.encryptionKey.getBytes(), key);
      crypto.setIV(iv.getBytes());
      crypto.setKey(key.getBytes());
    }
    if (mode) {
      crypto.encrypt();
    } else {
      crypto.decrypt();
      // With no local file the decrypted bytes go back to the caller through buffer.
      if (textLength(getLocalFileName()) == 0) {
        buffer.setData(crypto.getOutputData());
      }
    }
  }

  private void flushDecryptStream(OutputStream stream) {

    // Only decrypting wrappers created by startTransferCore are flushed, so buffered plaintext
    // reaches the caller's stream; this is skipped when closeStreamAfterTransfer is true.
    if ((stream == null) || !(stream instanceof EncryptingOutputStream2) || closeStreamAfterTransfer()) return;
    
    try {
      stream.flush();
    } catch (Exception ex) {
      throw new SqlException(ex, 2801, "Error during decryption.");
    }
  }

  /**
   * Builds the decryptor used to wrap a download stream. In FIPS mode only algorithms 0 (AES) and
   * 8 (triple DES) are available, and any failure there is rethrown as a SqlException that carries
   * only the message.
   */
  protected StreamTransform2 createCipher() {
    TextBuffer key = new TextBuffer();
    TextBuffer iv = new TextBuffer();

    generateKeyAndIV(key, iv);

    if (Constants.fipsMode) {
      try {
        if (this.encryptionAlgorithm == 0) {
          CipherAlgorithm cipher = CryptoFactory.createSymmetric("AES");
          CryptoUtil2.setCipherSetting(cipher, 1);
          CryptoUtil2.setCipherOption(cipher, 2);
          cipher.setIvBits(128);
          return cipher.newDecryptor(key.getBytes(), iv.getBytes());
        } else
        if (this.encryptionAlgorithm == 8) {
          CipherAlgorithm cipher = CryptoFactory.createSymmetric("tripledes");
          CryptoUtil2.setCipherSetting(cipher, 1);
          CryptoUtil2.setCipherOption(cipher, 2);
          cipher.setIvBits(64);
          return cipher.newDecryptor(key.getBytes(), iv.getBytes());
        } else {
          throw new SqlException("FIPS does not support this algorithm.");
        }
      } catch (Exception ex) {
        throw new SqlException(ex.getMessage());
      }
    } else {
      // Outside FIPS mode each algorithm number from 0 to 12 picks its own implementation; the
      // final branch rejects anything else.
      if (this.encryptionAlgorithm == 0) {
        return new AesBlockMode(key.getBytes(), iv.getBytes(), 1, 2, 128);
      } else 
      if (this.encryptionAlgorithm == 1) {
        return new BlowfishCipher(key.getBytes(), iv.getBytes(), 1, 2, 64);
      } else
      if (this.encryptionAlgorithm == 2) {
        return new Cast5BlockMode(key.getBytes(), iv.getBytes(), 1, 2, 64);
      } else
      if (this.encryptionAlgorithm == 3) {
        return new DesBlockMode(key.getBytes(), iv.getBytes(), 1, 2, 64);
      } else
      if (this.encryptionAlgorithm == 4) {
        return new IdeaBlockCipher(key.getBytes(), iv.getBytes(), 1, 2, 64);
      } else
      if (this.encryptionAlgorithm == 5) {
        return new Rc2BlockMode(key.getBytes(), iv.getBytes(), 1, 2, 64);
      } else 
      if (this.encryptionAlgorithm == 6) {
        return new Rc4BlockMode(key.getBytes(), iv.getBytes(), 1, 2);
      } else
      if (this.encryptionAlgorithm == 7) {
        return new XxteaBlockMode(key.getBytes(), iv.getBytes(), 1, 2, 64);
      } else
      if (this.encryptionAlgorithm == 8) {
        return new TripleDesCipher(key.getBytes(), iv.getBytes(), 1, 2, 64);
      } else
      if (this.encryptionAlgorithm == 9) {
        return new TwofishBlockMode(key.getBytes(), iv.getBytes(), 1, 2, 128);
      } else
      if (this.encryptionAlgorithm == 10) {
        return new AesBlockCipher(key.getBytes(), iv.getBytes(), 1, 2, 16, 128);
      } else
      if (this.encryptionAlgorithm == 11) {
        return new ChaCha20BlockMode(key.getBytes(), iv.getBytes(), 1, 2, 0L);
      } else
      if (this.encryptionAlgorithm == 12) {
        try {
          return new Salsa20BlockMode(key.getBytes(), iv.getBytes(), 1, 2, 0L, 20, 1);
        } catch (ProviderException ex) {
          throw new SqlException(2801, SqlException.getMessageText(ex));
        }
      } else {
        throw new SqlException(2801, "Error when creating decryptor.");
      }
    }
  }

  // Uses the explicit key and IV when both are set, otherwise derives them from the passphrase.
  protected void generateKeyAndIV(TextBuffer key, TextBuffer iv) {
    PasswordKeyDeriver pbe = new PasswordKeyDeriver();
    byte[] keyBytes = null;
    byte[] ivBytes = null;    
    // Both values must be present for the explicit path; if only one is set, the passphrase path
    // is used.
    if ((this.encryptionKey.length() > 0) && (this.encryptionIV.length() > 0)) {
      deriveKeyData(this.encryptionKey.getBytes(), key);
      deriveKeyData(this.encryptionIV.getBytes(), iv);
    } else {
      FileEncryptor crypto = new FileEncryptor(null, this.context);
      crypto.setAlgorithm(this.encryptionAlgorithm);      
      // Buffer sizes come from the selected algorithm: the key size in bits divided by 8, and an
      // IV length based on the block size.
      keyBytes = new byte[crypto.getKeySize() / 8];
      ivBytes = new byte[crypto.getIVLength(crypto.getBlockSize())];
      pbe.setPassword(this.passphrase.getText());
      try {
        pbe.deriveKey(10, keyBytes, ivBytes, false);
        key.setBytes(keyBytes);
        iv.setBytes(ivBytes);
      } catch (Exception ex) {
        throw new SqlException(2801, "Error when generating Key and IV.");
      }    
    }    
  }  

  /**
   * Decodes base64 text into ret. A decoding error does not propagate; ret then gets BUFERROR
   * instead.
   */
  protected void deriveKeyData(byte[] bytes, TextBuffer ret) {
    Base64Engine b64e = new Base64Engine(null, this.context);
    b64e.setEncode(false);
    b64e.setInput(bytes);
    b64e.setFormat(8);
    try {
      b64e.process();      
    } catch (SqlException ex) {
      ret.setBytes(BUFERROR);
      return;
    }
    ret.setBytes(b64e.getOutput());
  }
  
  protected void createLocalFile() {
    // Only when no bytes were received, so an empty response still leaves an empty file behind;
    // createNewFile leaves an existing file untouched.
    if (this.transferStats[1].byteCount == 0L) {
      try {
        File file = new File(getLocalFileName()); 
        file.createNewFile();
      } catch (IOException ex) {
        throw new SqlException(611, SqlException.getMessageText(ex));
      }
    }
  }

  protected void deleteFile(String filename) {
    try {
      // Empty or null names are ignored, and a failed delete is swallowed, because cleanup must
      // not mask the outcome of a transfer.
      if ((filename == null) || (filename.length() == 0)) return;
      new File(filename).delete();
    } catch (Exception ignored) {
    }
  }  

  protected void getAbsolutePath2(TextBuffer ret) {
    // Creates a new temp file under tempPath, or the platform default when tempPath is empty, and
    // stores its absolute path in ret.
    ret.setText(FileOpener.createTempFile(this.tempPath.getText()).getAbsolutePath());
  }

  protected long getFileLength(String filePath) {
    // File.length reports 0 for a missing file, so both empty paths and absent files give 0.
    return textLength(filePath) > 0 ? new File(filePath).length() : 0;
  }  

  /**
   * Source priority matches uploadBody: stream, then local file, then buffer. For a
   * FileInputStream the channel gives the exact bytes left; other streams report available(),
   * which may be an estimate. An IOException yields 0.
   */
  protected long getRemainingSize(ByteBuffer2 buffer) {
    if (this.inputStream != null) {
      try {
        if (this.inputStream instanceof FileInputStream) {
          FileInputStream stream = (FileInputStream)this.inputStream;
          return stream.getChannel().size() - stream.getChannel().position();
        }  
        return this.inputStream.available();
      } catch (IOException ex) {}
    } else
    if (this.localFile.length() != 0) {
      return new File(getLocalFileName()).length();
    } else
    if (buffer.length() != 0) {
      return buffer.length();
    }
    return 0;
  }

  protected void checkLocalFileExists() {
    if ((this.localFile.length() > 0) && (!new File(getLocalFileName()).exists())) {
      throw new SqlException(611, "Cannot open file \"" + getLocalFileName() + "\" for reading.");
    }      
  }

  protected void checkOverwrite() {
    if (this.localFile.length() > 0) {    
      boolean exists = new File(getLocalFileName()).exists();
      // Only a fresh download from byte 0 is refused. A resume by startByte or by a range starting
      // past 0 may append to the existing file.
      if ((!this.overwrite) && 
           exists && 
         (this.startByte == 0) && 
         ((this.ignoreRange) || 
          (this.range.length() == 0) || 
           this.range.startsWith("0-"))) {
        throw new SqlException(608, "LocalFile exists and Overwrite is set to False.");
      }
    }  
  }

  /**
   * Example: range "100-500" with startByte 50 gives "bytes=150-500", and range "100-" gives
   * "bytes=150-". With startByte 0 the range is sent as is, and with neither set the buffer is
   * left empty.
   */
  protected void buildRangeHeader(TextBuffer targetBuffer) {
    targetBuffer.clear();
    if ((this.startByte <= 0) && (this.range.length() > 0)) {
      targetBuffer.setText("bytes=");
      targetBuffer.append(this.range.getText());
    } else
    if (this.startByte > 0) {
      long rangeStart = this.startByte;
      long rangeEnd = -1;
      if (this.range.length() > 0) {
        int dash = this.range.indexOfChar('-');
        // A missing dash or a leading dash leaves no start offset to shift, so the range is
        // rejected.
        if (dash <= 0) {
          throw new SqlException(202, "The Range property's value is not formatted correctly.");
        }
        // targetBuffer is borrowed as scratch space to parse both numbers before it receives the
        // final header text.
        targetBuffer.appendBuffer(this.range);
        targetBuffer.keepRange(0, dash);
        rangeStart += targetBuffer.toLong();
        if (this.range.length() > dash + 1) {
          targetBuffer.setText(this.range.substring(dash + 1));
          rangeEnd = targetBuffer.toLong();
          if (rangeStart >= rangeEnd) {
            throw new SqlException(202, "The StartByte property must be less than the size of the byte range specified by the Range property.");
          }
        }
      }
      targetBuffer.setText("bytes=");
      targetBuffer.appendLong(rangeStart);
      targetBuffer.appendChar('-');                            
      if (rangeEnd > -1) {
        targetBuffer.appendLong(rangeEnd);
      }
    }
  }    

  protected void resumeDownload(boolean encrypted) {
    // Resuming means a positive startByte, or a range that is honoured and does not start at 0;
    // only then is the sink opened for appending.
    if ((this.startByte > 0) || (!this.ignoreRange && (this.range.length() > 0) && 
        !this.range.startsWith("0-"))) {
      if (encrypted && hasEncryption()) {
        // A decrypting wrapper cannot continue mid-stream, so resumed encrypted downloads need the
        // temp file.
        if (this.outputStream != null) {
          throw new SqlException(609, "Resuming a download of an encrypted file to a stream is not supported.");
        }
        if (this.downloadTempFile.length() > 0) {
          setAppendMode(true);
        }
      } else
      if (this.localFile.length() > 0) {
        setAppendMode(true);
      }
    }  
  }

  protected void startTransfer(boolean encrypted) {
    // -1 leaves the total unknown, so the master step later takes it from the response byte count.
    startTransferAt(encrypted, -1L);
  }

  protected void startTransferAt(boolean encrypted, long totalEstimate) {
    startTransferCore(encrypted, totalEstimate, true);
  }

  /**
   * setTotal false prepares the sink without starting master progress, leaving any nested step in
   * place.
   */
  protected void startTransferCore(boolean encrypted, long totalEstimate, boolean setTotal) {
    if ((this.outputStream == null) && (this.localFile.length() > 0)) {
      checkOverwrite();
    }
    limitTransferredData(true);
    if (encrypted && hasEncryption()) {
      if (this.outputStream != null) {
        // Data arrives encrypted and is decrypted on the fly into the caller's stream through the
        // cipher from createCipher.
        super.setOutputStream(new EncryptingOutputStream2(this.outputStream, createCipher()));
      } else {
        if (this.downloadTempFile.length() == 0) {
          // Resuming needs the existing encrypted temp file; otherwise a fresh temp file is made
          // and later decrypted and deleted by finishTransfer.
          if ((this.startByte > 0) || (!this.ignoreRange && (this.range.length() > 0) && !this.range.startsWith("0-"))) {
            throw new SqlException(610, "DownloadTempFile must be specified when resuming download of an encrypted file.");
          } else {
            getAbsolutePath2(this.downloadTempFile);
          }
        }
        super.setLocalFileName(this.downloadTempFile.getText());
      }
    } else
    if (this.outputStream != null) {
      super.setOutputStream(this.outputStream);
    } else
    if (this.localFile.length() > 0) {
      super.setLocalFileName(getLocalFilePath());
    }
    if (setTotal) {
      startProgress(totalEstimate);
    }
  }    

  protected void resetTransfer() {
    // Progress is reset first, then append mode and the data limit, then the request state, so the
    // sinks are detached only after progress has stopped.
    flushProgress();
    setAppendMode(false);
    limitTransferredData(false);
    clearRequestState();
  }    

  protected void finishTransfer(ByteBuffer2 buffer, boolean encrypted) {
    // Plain data with no stream ends up in the buffer when no file is named; for a file,
    // createLocalFile covers an empty body.
    if (((!encrypted) || (this.downloadTempFile.length() == 0)) && (this.outputStream == null)) {
      if (this.localFile.length() == 0) {
        this.readBodyInto(buffer);
      } else {
       createLocalFile();
      }
    }
    if (encrypted && (this.downloadTempFile.length() > 0)) {
      // Decrypts the temp file into the local file or buffer, then removes it so the next transfer
      // starts with a new temp file.
      processCrypto(this.downloadTempFile.getText(), false, buffer, null);
      deleteFile(this.downloadTempFile.getText());
      this.downloadTempFile.clear();
    }
  }  

  /**
   * Picks the upload source by priority: the explicit path, then the input stream, then the local
   * file. Returns true only when none is set, so the caller must send the body another way.
   */
  protected boolean saveResponseTo(String filePath) {
    if (textLength(filePath) > 0) {
      super.setUploadFile(filePath);
    } else
    if (this.inputStream != null) {
      super.setInputStream(this.inputStream);
    } else 
    if (this.localFile.length() > 0) {
      super.setUploadFile(getLocalFileName());
    } else {
      return true;
    }
    return false;
  }

  private void readChunk(InputStream stream, ByteBuffer2 buffer, boolean open, long fileSize, ByteBuffer2 targetChunk) {
    // Reads at most one fragment from startByte. Example: fileSize 26214400, fragmentSize 10485760
    // and startByte 20971520 give 5242880 bytes.
    int readLen = (int)((fileSize - this.startByte > this.fragmentSize) ? this.fragmentSize : fileSize - this.startByte);              
    if ((inputStream == null) && !open) {
      // An in-memory source is sliced in place instead of copied; the slice starts at startByte.
      targetChunk.setRange(buffer.sliceFrom((int)this.startByte), readLen);
    } else {
      int remaining = readLen;
      targetChunk.setLength(readLen);
      do {
        try {
          // read may return fewer bytes than asked, so the loop keeps filling from offset readLen
          // - remaining until the chunk is full.
          int n = stream.read(targetChunk.array(), readLen - remaining, remaining);
          // A short source is an error because fileSize promised more bytes; error 611 marks a
          // file and 612 a stream.
          if (n < 0) {
            targetChunk.clear();
            throw new SqlException(open ? 611 : 612, "Unexpected end of data when reading upload source.");
          }
          remaining -= n; 
        } catch (IOException ex) {
          targetChunk.clear();
          if (open) {
            throw new SqlException(611, "Error when reading file: " + SqlException.getMessageText(ex));            
          } else {
            throw new SqlException(612, "Error when reading stream: " + SqlException.getMessageText(ex));            
          }
        }
      } while (remaining > 0);
    }    
  }

  protected void uploadBody(long fileSize, ByteBuffer2 buffer, String localPath) {
    // An empty body still sends a 0 and a 100 percent event, and listener errors on them are
    // ignored.
    if (fileSize == 0) {
      try {
        sendRange(0, 0L, 0L, 0);
      } catch (Exception ignored) {}
      try {
        sendRange(0, 0L, 0L, 100);
      } catch (Exception ignored) {}
      return;
    }
    boolean open = false;
    FileInputStream stream = null;
    if ((textLength(localPath) > 0) || 
        ((inputStream == null) && (this.localFile.length() > 0))) {
      // An explicit path wins over the local file; a stream is used only when neither path
      // applies.
      String filePath = (textLength(localPath) > 0) ? localPath : getLocalFileName();
      try {
        stream = new FileInputStream(filePath);
        if (this.startByte > 0) {
          stream.skip(this.startByte);
        }
      } catch (Exception ex) {
        if (stream != null) {
          try {stream.close();} catch (IOException ignored) {}
        }
        throw new SqlException(611, "Cannot open file \"" + filePath + "\" for reading.");
      }
      open = true;        
    } else 
    if ((inputStream != null) && (this.startByte > 0)) {
      try {
        inputStream.skip(this.startByte);
      } catch (Exception ex) {
        throw new SqlException(612, "Could not seek upload stream to StartByte.");
      }            
    }

    // Rounds up: 25 MiB in 10 MiB fragments gives 2 + 1 = 3 chunks.
    this.chunkCount = (int)(fileSize / this.fragmentSize) + 
      ((fileSize % this.fragmentSize == 0) ? 0 : 1);
    this.chunkIndex = (int)(this.startByte / this.fragmentSize);
    if (this.startByte < fileSize) { 
      beginNestedProgress(fileSize);     
      try {
        ByteBuffer2 targetBuffer = new ByteBuffer2();
        // readChunk reads from startByte but never moves it, so the loop depends on onChunkWritten
        // advancing startByte after each chunk is sent.
        while (this.startByte < fileSize) {      
          readChunk(open ? stream : inputStream, buffer, open, fileSize, targetBuffer);
          onChunkWritten(targetBuffer, fileSize);
          this.chunkIndex++;          
          // handleFlags can set cancel[0] to stop the upload after any chunk.
          boolean[] cancel = new boolean[] {false};
          handleFlags(this.chunkIndex, this.chunkCount, cancel);
          if (cancel[0]) {
            throw new SqlException(606, "Upload was aborted by user.");
          }
        }
      } catch (SqlException ex) {
        // Only a file opened here is closed; a caller's stream stays open so the caller can decide
        // what to do.
        if (open) {
          try {stream.close();} catch (IOException ignored) {}
        }
        throw ex;
      } finally {
        flushProgress();
      }    
    }
    // The offset and counters are cleared so the next transfer does not resume by mistake.
    this.startByte = 0;
    this.chunkCount = 0;
    this.chunkIndex = 0;
    if ((inputStream != null) && closeStreamAfterTransfer()) {
      try {
        inputStream.close();
      } catch (Exception ex) {
        throw new SqlException(612, "Error when closing stream: " + SqlException.getMessageText(ex));
      }
    }
    if (open) {
      try { stream.close(); } catch (IOException ex) {
        throw new SqlException(611, "Error when closing file: " + SqlException.getMessageText(ex));
      }
    }    
  }  

  protected void onChunkWritten(ByteBuffer2 chunk, long totalSize) {}

  /**
   * Example: base 0, delta 512 and total 2048 give 25. An unknown total (-1) gives -1, and an
   * empty transfer reports 100 only once it is running.
   */
  private int computeProgressPercent() {
    long completed = progressBase + progressDelta;
    if (progressTotal == -1) {
      return -1;    
    } else
    if (completed == 0) {
      return ((progressTotal == 0) && 
             ((progressState == 2) || (progressState == 4))) ? 100 : 0;
    } else 
    if (completed == progressTotal) {
      return 100;
    } else {    
      return (int)(((double)completed / progressTotal) * 100.0);
    }
  }

  protected void startProgress(long progressTotal2) {
    flushProgress();
    // In absolute mode the figures include the skipped bytes. Example: startByte 1000 and total
    // 5000 give base 1000 and total 5000; otherwise the base is 0 and the total 4000.
    this.progressBase = this.progressAbsolute ? this.startByte : 0;
    this.progressDelta = 0;
    // A negative estimate leaves the total at -1, which the master begin state later replaces.
    if (progressTotal2 >= 0) {
      this.progressTotal = progressTotal2;
      if (!this.progressAbsolute) {        
        this.progressTotal -= this.startByte;
      }
    }    
    this.progressState = 3;     
  }

  protected void beginNestedProgress(long totalProgress) {
    // Only the outermost call resets the counters; inner calls just deepen the nesting, so inner
    // steps feed one progress run.
    if (nestingDepth == 0) {
      flushProgress();
      nestingDepth++;
      this.progressBase = this.progressAbsolute ? this.startByte : 0;
      this.progressDelta = 0;
      this.progressTotal = totalProgress;
      if (!this.progressAbsolute) {        
        this.progressTotal -= this.startByte;
      }
      this.progressState = 1;
    } else {
      nestingDepth++;
    }
  }

  private void reportProgressEvent(int phase) {
    int curStep = computeProgressPercent();
    // lastProgress starts at -1, so the first 0 percent passes with the default step of 1. Unknown
    // totals and 100 percent always pass.
    if ((curStep == -1) || (curStep == 100) || (curStep - this.lastProgress >= this.progressStep)) {
      this.lastProgress = curStep;
      sendRange(phase, this.progressBase + this.progressDelta, this.progressTotal, this.lastProgress);
    }
  }

  protected void flushProgress() {
    endProgressStep(false);
  }

  private void endProgressStep(boolean masterEvent) {
    // flushProgress at depth 0 takes it to -1 and then resets it to 0, so extra flushes are
    // harmless.
    nestingDepth--;
    if ((masterEvent) || (nestingDepth <= 0)) {
      nestingDepth = 0;
      this.progressState = 0;
      this.progressTotal = -1;    
      this.progressDelta = -1;
      this.progressBase = -1;
      this.lastProgress = -1;
    }
  }

  private void updateProgress(int phase, long transferred) {
    // Nested states accept only phase 0 events and master states only phase 1; idle ignores all.
    // transferred is -1 for a size event and -2 for an end event.
    if ((this.progressState == 0) || 
        (this.progressState <= 2) && (phase != 0) ||
        (this.progressState >= 3) && (phase != 1)) return;

    switch (this.progressState) {
    case 1: //Begin progress nested step
      try {
        reportProgressEvent(phase);
      } finally {
        this.progressState = 2;
      }
      break;
    case 2: //Nested step progress
      if (transferred == -1) return; //Size event, ignored since this step is nested
      if (transferred == -2) {
        // An end event before the total is reached closes one sub-transfer: the delta is folded
        // into the base so the next one counts on top. Example: 10 MiB of 25 MiB gives base 10 MiB
        // and delta 0.
        if (this.progressBase + this.progressDelta != this.progressTotal) {
          this.progressBase += this.progressDelta;
          this.progressDelta = 0;
          return;
        }
        transferred = 0;
      } else
      if (this.progressBase + transferred > this.progressTotal) {
        transferred = this.progressTotal - this.progressBase;
      }
      if (transferred >= 0) this.progressDelta = transferred;
      try {
        reportProgressEvent(phase);
      } finally {
        if (this.progressBase + this.progressDelta == this.progressTotal) {
          endProgressStep(true);
        }    
      }
      break;
    case 3: //Begin progress master step
      if (this.progressTotal < 0) { 
        // When both request and response modes are 2 the size stays unknown (-1); otherwise the
        // response byte count is used, plus startByte in absolute mode.
        if ((getRequestMode() == 2) && (getResponseMode() == 2)) {  
          this.progressTotal = -1;
        } else {
          this.progressTotal = this.transferStats[1].byteCount;
          if (this.progressAbsolute) this.progressTotal += this.startByte;
        }
      }
      try {
        reportProgressEvent(phase);
      } finally {
        this.progressState = 4;     
      }
      break;
    case 4: //Master step progress
      if (transferred == -2) {
        if (this.progressBase + this.progressDelta == this.progressTotal) {
          transferred = 0;
        } else
        if (this.progressTotal == -1) {
          endProgressStep(true);
          break;
        }
      }
      if (transferred >= 0) this.progressDelta = transferred;
      try {
        reportProgressEvent(phase);
      } finally {
        if (this.progressBase + this.progressDelta == this.progressTotal) {
          endProgressStep(true);
        }
      }
      break;
    }
  }

  protected void sendStringData(String phase, int bytesRead, String body) {
    sendStringDataChecked(phase, bytesRead, body, true);
  }

  protected void sendStringDataChecked(String phase, int bytesRead, String body, boolean checkInterrupt) {
    // The body is encoded with the codec's request charset, which initState sets to UTF-8.
    sendRequestBytes(phase, bytesRead, codec.encode(body), -1, checkInterrupt);
  }

  protected abstract void sendRequestBytes(String phase, int bytesRead, byte[] data, 
    int length, boolean checkInterrupt);

  protected void clearRequestState() {
    this.requestHeaders.clear();
    this.postFields.clear();
    super.setLocalFileName("");
    super.setUploadFile("");
    // The current base stream is captured before being detached so that a decrypting wrapper can
    // still be flushed afterwards.
    OutputStream stream = super.getOutputStream();
    super.setOutputStream(null);
    super.setInputStream(null);
    flushDecryptStream(stream);
  }    

  protected void getResponseBody(TextBuffer target) {
    byte[] bytes = getResponseBytes();
    // A leading UTF-8 BOM is skipped so it does not appear as a character at the start of the
    // decoded text.
    if (ByteBuilder3.startsWith(bytes, BOM)) { 
      target.setText(codec.decodePart(bytes, BOM.length, bytes.length - BOM.length));
    } else {
      target.setText(codec.decode(bytes));
    }
  }

  protected void onPostRequest() {}

  protected abstract void onErrorBody(TextBuffer body);
  
  protected abstract void onResponseBody(TextBuffer body);

  protected void readBodyInto(ByteBuffer2 buffer) {
    buffer.setData(getResponseBytes());
  }
      

  protected void performRequest(int action, boolean checkCode) {
    SqlException httpError = null;
    try {
      // PATCH (7) and MOVE (8) are sent as PUT (5) with a method override, which the finally block
      // always clears.
      if (action == 7) {
        setMethodOverride("PATCH");
        action = 5;
      } else 
      if (action == 8) {
        setMethodOverride("MOVE");
        action = 5;      
      }
        
      doRequest(action);
    } catch (SqlException ex) {
      httpError = ex;
    } finally {
      setMethodOverride("");//Reset the override action in case PATCH or MOVE was used
    }
    TextBuffer body = new TextBuffer();
    if (httpError != null) {
      getResponseBody(body);
      // A failed request with a body goes to onErrorBody for parsing; errors 301 (interrupt) and
      // 201 are rethrown unchanged.
      if ((body.length() > 0) && (httpError.getErrorCode() != 301) && 
          (httpError.getErrorCode() != 201)) {
        onErrorBody(body);
      } else {
        // HEAD responses carry no body, so a failed HEAD takes this branch and gets the
        // onPostRequest hook before the rethrow.
        if (action == 3) {
          onPostRequest();
        } 
        throw httpError;
      }        
    }          
    if (checkCode) {        
      getResponseBody(body);
      onResponseBody(body);      
    }
  }    
    
  private void appendRequestDump(TextBuffer buffer) {
    if (!isTransferredRequestOn()) {
      throw new SqlException(602, "You must set TransferredRequest to ON first.");
    } 
    // The request header bytes may be null, in which case only the body bytes are recorded.
    buffer.append(
      ((requestHeaderData != null)  ? TextCodec.bytesToText(requestHeaderData) : "") +
      TextCodec.bytesToText(requestBody.getData())
    );      
  }

  private void appendResponseDump(TextBuffer buffer) {
    if (!isTransferredRequestOn()) {
      throw new SqlException(602, "You must set TransferredRequest to ON first.");
    } 
    // Response bytes are rendered as Latin-1 so each byte maps to exactly one character.
    buffer.append(super.getStatusLine() + "\r\n" + super.getResponseHeaderText() + "\r\n" + 
      TextCodec.bytesToLatin1String(super.getResponseBytes()));
  }

  protected String getHeaderValue(String name) {
    Vector headers = this.getResponseHeaders();
    NamedText header = null;
    // Returns the first header whose name matches, or "" when there is none.
    for (int i = 0; i < headers.size(); i++) {
      header = (NamedText)headers.get(i);      
      if (header.matchesName(name)) {
        return header.getText();
      }
    }
    return "";
  }  

  protected void captureTransferDump() {
    // The dumps append across requests until clearTransferDump; any failure while capturing is
    // ignored so it cannot break the transfer.
    if (!isTransferredRequestOn()) return;
    
    try {
      if (this.debugLog) {
        this.rawRequest.append("*********BEGIN REQUEST*********\r\n");
      }      
      appendRequestDump(this.rawRequest);      
      if (this.debugLog) {
        this.rawRequest.append("\r\n*********END REQUEST*********\r\n");
        this.rawResponse.append("*********BEGIN RESPONSE*********\r\n");
      }      
      
      appendResponseDump(this.rawResponse);
      if (this.debugLog) {
        this.rawResponse.append("\r\n*********END RESPONSE*********\r\n");
      }  
    } catch (Exception ignored) {
    }
  }      

  protected void clearTransferDump() {
    this.rawRequest.clear();
    this.rawResponse.clear();
  }
  
  protected void setRequestHeader(String name, String value) {
    // Headers pass true, so repeated names add extra header lines, while post fields pass false
    // and replace the earlier value.
    putHeader(this.requestHeaders, name, value, true);
  }

  protected void setRequestHeaderInt(String name, int value) {
    SortKey entry = new SortKey();
    entry.setLeft(name);
    entry.setRightIndex(value);
    putEntry(this.requestHeaders, entry, true);
  }

  protected void setRequestHeaderLong(String name, long value) {
    SortKey entry = new SortKey();
    entry.setLeft(name);
    entry.setRightLong(value);
    putEntry(this.requestHeaders, entry, true);
  }

  protected void setRequestHeaderIfSet(String name, String value) {
    // textLength presumably covers null too, but the explicit null check keeps the call safe
    // either way.
    if ((value != null) && (textLength(value) > 0)) {
      setRequestHeader(name, value);
    }
  }

  protected void setPostFieldInt(String name, int value) {
    SortKey entry = new SortKey();
    entry.setLeft(name);
    entry.setRightIndex(value);
    putEntry(this.postFields, entry, false);
  }

  protected void setPostFieldLong(String name, long value) {
    SortKey entry = new SortKey();
    entry.setLeft(name);
    entry.setRightLong(value);
    putEntry(this.postFields, entry, false);
  }

  protected void setPostField(String name, String value) {
    putHeader(this.postFields, name, value, false);
  }  

  protected void putHeader(Vector coll, String name, String value, boolean checkValue) {
    SortKey entry = new SortKey();
    entry.setLeft(name);
    entry.setRight(value);
    putEntry(coll, entry, checkValue);
  }  

  // When checkValue is set the entry is always appended, otherwise an existing entry of the same name is replaced.
  private void putEntry(Vector coll, SortKey entry, boolean checkValue) {
    // Entries with an empty name are dropped silently.
    if (textLength(entry.getLeft()) == 0) return;
    // Lookup uses compareKeys, so the same rule decides both replacement and hasHeader.
    int index = checkValue ? -1 : indexOfHeader(coll, entry.getLeft());
    if (index >= 0) {
      ((SortKey)coll.get(index)).setRight(entry.getRight());
    } else {
      coll.add(entry);
    }
  }  

  protected void addPostFieldIfInt(boolean condition, String name, int value) {
    if (condition) {
      setPostFieldInt(name, value);
    }
  } 

  protected void addPostFieldIf(boolean condition, String name, String value) {
    if (condition) {
      setPostField(name, value);
    }
  }

  protected void setOptionalPostField(String name, String value) {
    addPostFieldIf((value != null) && (textLength(value) > 0), name, value);
  }  

  protected boolean hasHeader(Vector coll, String name) {
    return indexOfHeader(coll, name) >= 0;
  }  

  protected int indexOfHeader(Vector coll, String name) {
    for (int i = 0; i < coll.size(); i++) {
      if (compareKeys(name, ((SortKey)coll.get(i)).getLeft()) == 0) {
        return i;
      }
    }
    return -1;
  }  

  protected boolean hasFlag(int bitmask, int bit) {
    // True only when every bit of bit is set. Example: bitmask 6 with bit 2 gives true, but with
    // bit 3 gives false, since 6 & 3 = 2.
    return (bitmask & bit) == bit;
  }

  protected void appendPlatformInfo(TextBuffer hostData) {
    // Replaces any existing content with a new random UUID on every call.
    hostData.setText(TextCodec.randomUuid());
  }

  protected void joinList(StringList list, String separator, TextBuffer target) {
    // Example: ["a", "b"] with "," gives "a,b"; an empty list leaves target empty.
    target.clear();
    if (list.size() == 0) return;

    for (int i = 0; i < list.size(); i++) {
      if (i > 0) {
        target.append(separator);
      }
      target.append(list.get(i));
    }
  }
  
  protected void parseList(String text, String separator, StringList ret) {
    parseListFiltered(text, separator, ret, true, false, false);
  }

  protected void parseListFiltered(String text, String separator, StringList ret, 
      boolean trim, boolean keepEmpty, boolean keepDuplicates) {
    // Empty input returns before ret is cleared, so ret keeps its earlier entries.
    if (textLength(text) == 0) return;
        
    LineReader reader = new LineReader(text, separator, false);              
    reader.setSkipEmpty(!keepEmpty);
    ret.clear();
    TextBuffer name = new TextBuffer();      
    while (reader.hasNext()) {
      name.setText(reader.next());
      if (trim) {
        // After trimming an entry can become empty, so it is checked again. Example: "a, b,,a"
        // with "," yields "a" and "b".
        name.trim();
        if ((!keepEmpty) && (name.length() == 0)) continue;
      }        
      // Duplicates are found by exact text through indexOf, so the first occurrence keeps its
      // position.
      if ((!keepDuplicates) && (ret.indexOf(name.getText()) >= 0)) continue;
      ret.add(name.getText());
    }
  }   

  protected void parseListInto(String text, String separator, TextBuffer target) {
    // Normalises a list by trimming, dropping empty entries and removing duplicates. Example: " a
    // ,b, a" gives "a,b". Empty input leaves target unchanged.
    if (textLength(text) == 0) return;

    StringList entries = new StringList();
    parseList(text, separator, entries);
    joinList(entries, separator, target);
  }  

  public static void splitPath(String path, TextBuffer dir, TextBuffer base, boolean ftp) {
    dir.setText(path);
    // FTP mode drops one leading slash and splits at the first slash. Example: "/root/sub/f" gives
    // dir "root" and base "sub/f"; otherwise "dir/sub/f.txt" gives "dir/sub" and "f.txt".
    if ((ftp) && (dir.startsWith("/"))) {
      dir.removeLeading(1);
    }
    int sep = ftp ? dir.indexOf("/") : dir.lastIndexOf("/");
    if (sep > -1) {
      // A trailing slash leaves base unchanged and trims only dir.
      if (sep < dir.length() - 1) {
        base.setText(dir.substring(sep + 1));
      }  
      dir.keepRange(0, sep);        
    } else 
    if (!ftp) {
      base.setText(dir.getText());
      dir.setText("");
    }
  }  

  protected void requireNonEmpty(String value, String errMsg) {
    requireArgument(value, errMsg, false);
  }

  protected void requireArgument(String value, String errMsg, boolean securityException) {
    if ((value == null) || (textLength(value) == 0)) {
      // 604 marks a security-related argument and 202 a plain invalid value.
      throw new SqlException(securityException ? 604 : 202, errMsg);
    }
  }

  // The events of the HTTP layer reach the event methods below.
  @Override
  protected void notifyStart(int direction) {
    // A start notification becomes a size event, which the nested progress steps ignore.
    sendSize(direction);
  }

  @Override
  protected void notifyEnd(int direction) {
    sendLevel(direction);
  }

  @Override
  protected void notifyData(int direction, long amount, byte[] data) {
    super.notifyData(direction, amount, data);
    // The base call runs first so that transferStats already includes this block when its total
    // and percent are read.
    sendData(direction, transferStats[direction].total(), transferStats[direction].percent(), data);
  }

  @Override
  protected void notifyPair(String name, String value) {
    handlePair(name, value);
  }

  @Override
  protected void notifyTriple(int level, String message, String type) {
    sendEntry(level, message, type);
  }

  @Override
  protected void notifyCode(int code, String message) {
    sendMessage(code, message);
  }

  @Override
  protected void notifyMessage(String message) {
    writeHeader(message);
  }

  public void writeHeader(String status) {
    if (eventListener != null) {
      eventListener.writeHeader(status);
    }
  }

  public void writeEntry(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    if (eventListener != null) {
      eventListener.writeEntry(certificate, subject, issuer, status, accept);
    }
  }

  @Override
  public void sendLevel(int phase) {
    if (eventListener != null) {
      eventListener.sendLevel(phase);
    }
    // -2 marks the end of a transfer phase for updateProgress.
    updateProgress(phase, -2L);
  }

  @Override
  public void sendMessage(int phase, String data) {
    if (eventListener != null) {
      eventListener.sendMessage(phase, data);
    }
  }  

  /**
   * Empty hook called after each upload chunk; an override may set cancel[0] to abort with error
   * 606.
   */
  public void handleFlags(int chunk, int total, boolean[] cancel) {}  
  
  @Override
  public void handlePair(String name, String value) {
    if (eventListener != null) {
      eventListener.handlePair(name, value);
    }
  }

  @Override
  public void sendEntry(int flags, String rowData, String rowSummary) {
    if (eventListener != null) {
      eventListener.sendEntry(flags, rowData, rowSummary);
    }
  }

  public void sendRange(int phase, long bytesRead, long totalBytes, int progressPercentage) {
    if (eventListener != null) {
      eventListener.sendRange(phase, bytesRead, totalBytes, progressPercentage);
    }
  }
  
  @Override
  public void sendSize(int phase) {
    if (eventListener != null) {
      eventListener.sendSize(phase);
    }
    // -1 marks a size event, which begins a step but adds no bytes.
    updateProgress(phase, -1L);
  }
  
  @Override
  public void sendData(int phase, long position, int length, byte[] toXmlMap) {
    if (allowTransferEventOnly) {
      // When AllowTransferEventOnly is set, received data reaches only this event and is not kept.
      super.discardReceivedData();
    }
    if (eventListener != null) {
      eventListener.sendData(phase, position, length, toXmlMap);
    }
    // The byte count passed to updateProgress comes from getBytesTransferred, not from the
    // position argument.
    updateProgress(phase, getBytesTransferred());      
  }
}
