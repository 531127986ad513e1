/*
 * Compresses one source into a gzip member or a UnixCompress stream, and decompresses gzip
 * archives member by member or UnixCompress streams. For compression the source is the stream set
 * by setInputStream or the file named by compressedName, and the destination is the archive output
 * stream or the file named by filename. For decompression the archive comes from the archive input
 * stream, then filename, then in-memory bytes. The gzip reader is opened lazily by openArchive and
 * shared by prepare, extractEntry and decompress: prepare reads a member header and fills the
 * names, and extractEntry writes that member out and advances entryIndex.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class ArchiveCodec extends AbstractFileExtractor implements ArchiveInterface{
/**
 * Zero-based index of the current gzip member; openArchive resets it, extractEntry raises it only
 * after a member finishes without abort, and it feeds the default output names.
 */
private int entryIndex = 0;
  /**
   * True once prepare has handled the current member's header, so repeated prepare calls do
   * nothing; extractEntry clears it so the next prepare reads the next header.
   */
  private boolean opened = false;
  /**
   * Lazily created gzip reader over the archive source, closed and nulled when the filename
   * changes, after decompress, or on a read failure in prepare.
   */
  private GzipInputStream gzipIn = null;
  protected String baseDirectory = "";
  // 0 = gzip, 1 = UnixCompress
  private int compressionMethod = 0;
  /**
   * Source for compress and append; when null they read the file named by compressedName.
   */
  private InputStream inputStream2 = null;
  /**
   * In-memory archive, used by openArchive only when there is no archive stream and no filename.
   */
  private byte[] inputBytes = null;
  private byte[] buffer = EMPTY_BYTES;
  /**
   * When true, a member whose header stores no name gets a name derived from the archive name.
   */
  private boolean useSuggestedName = false;
  private String fileComment = "";
  private String uncompressedName = "";
  private String compressedName = "";
  private long modifiedTime = 0;
  /** Raised by the owning wrapper while it applies its defaults. */
  public boolean initializing = false;

  /**
   * The first argument becomes the progress listener only when it is a ProgressListener3.
   */
  public ArchiveCodec(Object c, Object o) {
    super(o);
    if (c instanceof ProgressListener3)
      listener = (ProgressListener3)c;
  }

  @Override
  public void write(byte[] b, int offset, int len) {
    // Copies the slice so the chunk passed on holds exactly len bytes and is independent of b.
    writeChunk(java.util.Arrays.copyOfRange(b, offset, offset + len), len, filename, bytesProcessed);
  }

  public String getUncompressedName(){
    return uncompressedName;
  }

  public void setUncompressedName(String fileName) throws ApiException {
    if (isBusy()) throwError(125, "Component is busy.");
    uncompressedName = StringUtil.nullToEmpty(fileName);
  }

  public String getCompressedName() {
    return compressedName;
  }

  public void setCompressedName(String fileName) throws ApiException {
    if (state == 2) throwError(125,
        "Component is busy.");
    compressedName = toPlatformPath(fileName);
  }

  /**
   * Reports the size known to the open gzip reader while a member is prepared; otherwise falls
   * back to the length of the file named by compressedName, or -1 when that file does not exist.
   */
  public long getDecompressedSize() {
    if (opened && gzipIn != null)
      return gzipIn.getSize();
    File f = new File(getCompressedName());
    if (f.exists())
      return f.length();
    else
      return -1;
  }

  public int getCompressionMethod() {
    return compressionMethod;
  }

  /**
   * Values other than 0 and 1 are ignored and the current method is kept.
   */
  public void setCompressionMethod(int method) {
    if (method == 0 ||
        method == 1) {
      compressionMethod = method;
    }
  }

  public void setBuffer(byte[] value) {
    if (isBusy()) throwError(125, "Component is busy.");
    // Releases any current source before the byte array becomes the new compression input through
    // setInputStream.
    closeAndReset();
    ByteArrayInputStream bais = new ByteArrayInputStream(value);
    buffer = value;
    setInputStream(bais);
  }

  public byte[] getBuffer() {
    if (buffer == null)
      return EMPTY_BYTES;
    else
      return buffer;
  }

  /**
   * Does nothing while a reader is already open. Source order is archive stream, then filename,
   * then non-empty bytes; with none of them gzipIn stays null and callers see no entries.
   */
  private void openArchive() {
    if (gzipIn == null) {
      try {
        if (inputStream != null) {
          gzipIn = new GzipInputStream(inputStream);
          // Closing the reader closes a caller's stream only when closeStreamAfterExtract asks for
          // it.
          gzipIn.setCloseUnderlying(closeStreamAfterExtract);
        }
        else if (filename.length() > 0) {
          gzipIn = new GzipInputStream(new FileInputStream(filename));
        }
        else if (inputBytes != null && inputBytes.length > 0) {
          gzipIn = new GzipInputStream(new ByteArrayInputStream(inputBytes));
        }
      }
      catch (IOException ioe) {
        try {
          if (gzipIn != null)
            gzipIn.close();
        }
        catch (IOException ex) {}
        throw new ApiException(ioe);

      }

      // Runs whenever no reader existed on entry, so a fresh reader starts at member 0 with no
      // header read.
      entryIndex = 0;
      opened = false;
    }
  }

  public boolean hasNextEntry() {
    try {
      openArchive();
    }
    catch (ApiException ex) {}

    // Open errors are swallowed here, so a missing or unreadable archive just reports no next
    // entry.
    return gzipIn != null && ! gzipIn.isEof() &&
        gzipIn.hasMoreData();
  }

  @Override
  protected String resolveProperty(PropertyRequest r) throws ApiException {
    // Gets return the value as text and handled sets return an empty string; a set of
    // FileDecompressedSize matches no branch here and goes to the superclass.
    if (r.nameEquals("writetoprogressevent")) {
      if(r.isGet()) return ""+getStreamingMode();
      else setStreamingMode(r.getBooleanValue());
    }
    else {
      if (r.nameEquals("FileComment")) {
        if (r.isGet())
          return fileComment;
        fileComment = r.getStringValue();
      }
      else if (r.nameEquals("FileDecompressedSize") && r.isGet())
        return (getDecompressedSize()+""); 
      else if (r.nameEquals("SuggestCompressedName")) {
        if(r.isGet()) return ""+useSuggestedName;
        else useSuggestedName = (r.getBooleanValue());
      }
      else
        return super.resolveProperty(r);
    }
    return "";
  }

  @Override
  public void setFilename(String filename) throws ApiException {
    // Dropping the bytes and the open reader makes the next openArchive read the new file; gzipIn
    // is nulled even when close fails.
    super.setFilename(filename);
    inputBytes = null;
    if (gzipIn != null) {
      try {
        gzipIn.close();
      }
      catch (IOException ex) {
        throw new ApiException(ex);
      }
      finally {
        gzipIn = null;
      }
    }
  }

  public void setInputBytes(byte[] in) throws ApiException {
    if (isBusy()) throwError(125, "Component is busy.");
    closeAndReset();
    this.inputBytes = in;
    // Clearing the filename lets openArchive reach the byte array, since a filename takes
    // precedence over it.
    filename = "";
  }

  public void setBaseDirectory(String directory) throws ApiException {
    // A separator is appended unless the path already ends in '/' or '\', so "out" becomes "out"
    // plus the separator and entry names can be joined directly; an empty string stays empty.
    baseDirectory = toPlatformPath(directory);
    if (!directory.equals("") && !isDirectoryPath(directory))
      baseDirectory += separator;
  }

  public String getBaseDirectory() {
    return baseDirectory;
  }

  protected boolean isDirectoryPath(String path) {
    if (path.length() == 0)
      return false;
    char c = path.charAt(path.length() - 1);
    return (c == '/' || c == '\\');
  }
  public long getModifiedTime() {
	    return modifiedTime;
	  }

  public void setInputStream(InputStream stream) {
    inputStream2 = stream;
  }

  public void setArchiveInputStream(InputStream inStream) {
    inputStream = inStream;
  }

  public void setArchiveOutputStream(OutputStream outStream){
    outputStream = outStream;
  }

  /**
   * Writes one gzip member from the compression source to the archive destination, replacing the
   * file named by filename when no output stream is set. The UnixCompress method is routed away
   * before the busy check.
   */
  public void compress() throws ApiException {
    if (compressionMethod == 1) {
      compressUnix();
      return;
    }

    if (isBusy()) {
      throwError(125, "Component is busy.");
    }

    InputStream in = null;
    GzipOutput out = null;
    OutputStream tempOutStream = outputStream;
    in = inputStream2;

    try {
      if (!initOutput()) {
        return;
      }

      // Only file-to-file compression is checked: with a source stream the comparison is against
      // an empty string, which a canonical path never equals.
      if (!filename.equals("") && (new File(filename)).getCanonicalPath().equals( (in == null) ?
          (new File(compressedName)).getCanonicalPath() : "")) {
        throwError(112,
                   "File cannot be compressed to itself.");
      }
      final boolean[] c = new boolean[1];
      c[0] = false;

      // The listener may cancel before anything is written by setting c[0].
      notifyStateChange(0, c);
      if (c[0]) {
        return;
      }

      if (in == null) {
        // Total size for progress is the source file length, or available() for a stream, which
        // can be lower than the real size and becomes 0 if the call fails.
        totalSize = (new File(compressedName)).length();
      }
      else {
        try {
          totalSize = in.available();
        }
        catch (Exception ex1) {
          totalSize = 0;
        }
      }
      state = 2;

      if (tempOutStream == null) {
        tempOutStream = (filename.equals("") ? null : new FileOutputStream(filename));
      }
      // In streaming mode this object is handed to the gzip writer, and the per-read progress call
      // in the loop is skipped.
      out = new GzipOutput(tempOutStream, encoding, streamingMode?this:null);

      if (in == null) {
        in = new FileInputStream(compressedName);
      }

      // When no name was set, the header stores the name from defaultCompressedName, and
      // uncompressedName keeps that value for later calls.
      if (uncompressedName.equals("")) {
    	  uncompressedName = defaultCompressedName();
      }

      out.setComment(fileComment);
      out.setFileName(uncompressedName);
      // A modification time is recorded only for a file source.
      if (inputStream2 == null)
        out.setModTime( (new File(compressedName)).lastModified());
      out.setSequenceId(compressionLevel);

      byte[] buffer = new byte[bufferSize];
      int n;
      // Stops at end of input or as soon as an abort is flagged, which leaves a partial member.
      while ( (n = in.read(buffer, 0, bufferSize)) > 0 && !aborted) {
        bytesProcessed += n;
        if(!streamingMode)writeChunk(null, 0, filename, bytesProcessed);
        out.write(buffer, 0, n);
        processEvents(0);
      }

      in.close();

      out.close();
      // The destination is closed when this method opened it, or for a caller's stream when
      // closeStreamAfterCompress is set.
      if (outputStream == null || closeStreamAfterCompress){
        tempOutStream.close();
      }

      // On abort with deleteOnAbort the partial archive file is removed and the abort flag
      // cleared.
      if (aborted && deleteOnAbort) {
        (new File(filename)).delete();
        aborted = false;
      }
      state = 1;
      notifyStatus(0);
      processEvents(0);
    }
    catch (Exception e) {
      // Secondary close errors are ignored so the original exception is the one reported.
      try {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
        if (tempOutStream != null)
          tempOutStream.close();
        if (gzipIn != null)
          gzipIn.close();
        }
      catch (Exception ex) { /* ignore */}

      throwException(e);
    }
    finally {
      state = 1;
    }
  }

  /**
   * Runs the whole UnixCompress pass in one call with no busy check or cancel event. Both streams
   * are closed in every case, including a caller-supplied output stream; open failures map to
   * codes 112 and 111, codec failures to 150.
   */
  private void compressUnix() throws ApiException {

    OutputStream out = outputStream;
    if (outputStream == null) {
      try {
        out = new FileOutputStream(filename);
      }
      catch (IOException ex1) {
        throw new ApiException(112,
                               "Unable to write to specified archive file.");
      }
    }

    InputStream in = inputStream2;
    if (in == null) {
      try {
        in = new FileInputStream(compressedName);
      }
      catch (IOException ioex) {
        throw new ApiException(111,
                               "File " + compressedName + " not found.");
      }
    }
    try {
      try {
          totalSize = in.available();
      }
      catch (Exception ex2) {
          totalSize = 0;
      }
      UnixCompressCodec.compress(in, out, listener, totalSize);

    }
    catch (IOException ex1) {
      throw new ApiException(150, ex1.getMessage());
    }
    finally {
      try {
        if(out != null)
          out.close();
        if(in != null)
          in.close();
      }
      catch (IOException ex) {
        //do nothing
      }
    }
  }

  /**
   * Gzip archives are read member by member until the reader reports no more data, so a
   * multi-member file yields one output per member.
   */
  public void decompress() throws ApiException {
    ensureReady();
    if (compressionMethod == 1) {
      decompressStream();
      return;
    }

    openArchive();

    ensureReady();
    try {
      while (hasNextEntry()) {
        prepare();
        extractEntry();
      }
    }
    catch (ApiException ape) {
      // an error 102 after the first entry is reported as trailing garbage
      if(entryIndex>0 && ape.getCode() == 102){
          handleFileError("Trailing garbage data detected.",154,entryIndex,"");
      }
      else {
          throw ape;
      }
    }
    // Closing and nulling the reader lets a later call reopen the archive from the start.
    try {
      if (gzipIn != null)
        gzipIn.close();
    }
    catch (IOException ex) {
    }
    gzipIn = null;
  }

  /**
   * Extracts the current member: resolves its header through prepare, writes it to baseDirectory
   * plus compressedName, then moves the reader past the member. For UnixCompress it hands off to
   * decompressStream.
   */
  public void extractEntry() throws ApiException {

    aborted = false;
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }

    if (inputStream == null && filename.equals("") &&
        (inputBytes == null || inputBytes.length <= 0)) {
      throwError(119,
                 "A valid archive stream or filename must be specified.");
    }

    if(compressionMethod == 1){
      decompressStream();
      return;
    }

    try {
      bytesProcessed = 0;
      // File.length gives 0 when no archive file exists, so stream and byte sources report a total
      // of 0.
      totalSize = (new File(filename)).length();
      openArchive();
      prepare();

      state = 3;

      boolean[] abort = new boolean[] {
          false};
      // The listener can skip this member; its data is still read to the end so the reader is left
      // at the next member.
      notifyStateChange(entryIndex, abort);
      if (abort[0]) { // skip this entry
        drainStream(gzipIn, 0);
      }
      else {
        if (!baseDirectory.equals("")) {
          (new File(baseDirectory)).mkdirs();
        }
        boolean unzipped = extractStream( (baseDirectory.length() > 0 ?
                                                baseDirectory + compressedName :
                                                compressedName),
                                                uncompressedName,
                                                gzipIn, gzipIn.getModifiedTime(),
                                                0, false);

        // If extractStream declines to write the member, its data is consumed anyway to keep the
        // reader aligned.
        if (!unzipped) {
          drainStream(gzipIn, 0);
        }
      }

      // Only a completed member advances the index and triggers the status event; after an abort
      // the reader stays inside the member.
      if(!aborted){
        gzipIn.finishMember();
        gzipIn.resetHeader();
        notifyStatus(entryIndex++);
        processEvents(0);
      }
      state = 1;
      // Clearing opened makes the next prepare read the following member's header.
      opened = false;
    }
    catch (Exception e) {
      try {
        if (gzipIn != null)
          gzipIn.close();
      }
      catch (Exception ex1) { /* ignore */}

      throwException(e);
    }
    finally {
      state = 0;
    }
  }

  /**
   * An operation may start only while no other one runs.
   */
  private void ensureReady() throws ApiException {
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }
  }

  /**
   * Reads and discards data until read returns no bytes or an abort is flagged; the stream must be
   * a GzipInputStream because progress comes from its byte counter.
   */
  private void drainStream(InputStream in, int
      streamType) throws IOException, ApiException{
    byte[] buffer = new byte[bufferSize];
    int n = 0;
    while ( (n = in.read(buffer, 0, buffer.length)) > 0 && !aborted) {
      bytesProcessed = ( (GzipInputStream) in).getBytesRead();
      processEvents(0);
    }
  }

  /**
   * Fills the names, comment and time for the current entry, and does nothing more while a header
   * is already handled.
   */
  public void prepare() throws ApiException {
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }

    if (inputStream == null && filename.equals("") &&
        (inputBytes == null || inputBytes.length <= 0)) {
      throwError(119,
                 "A valid archive filename must be specified.");
    }


    try {
      if (opened) return ;
      // UnixCompress streams carry no header, so one name is derived from the archive name:
      // "data.Z" gives "data", "data.bin" gives "data.bin.uncompressed", and bytes without a
      // filename give "temp.uncompressed". With neither a filename nor bytes it returns without
      // marking the entry opened.
      if(compressionMethod == 1) {
        String resultName = "";
        if (filename.equals("")) {
          if (inputBytes == null || inputBytes.length <= 0)
            return;
          else
            resultName = "temp.uncompressed";
        }
        else {
          String basefilename = getBaseName(filename);

          if (basefilename.endsWith(".Z")) {
            resultName = basefilename.substring(0, basefilename.lastIndexOf(".Z"));
          }
          else {
            resultName = basefilename + ".uncompressed";
          }
        }
        uncompressedName = resultName;
        compressedName = resultName;
        opened = true;
        return;
      }

      openArchive();


      if (hasNextEntry()) {
        gzipIn.readHeader(encoding);

        // Without an extraction directory the name stored in the header loses its path.
        if (TextUtil.isNullOrEmpty(baseDirectory))
          gzipIn.ignoreStoredPath();

        fileComment = gzipIn.getComment();

        uncompressedName = gzipIn.getFileName();
        // Example with archive "logs.gz", no stored name and the flag clear: uncompressedName
        // stays empty and compressedName below becomes "logs" for member 0 and "logs.1" for member
        // 1, before getBaseName is applied.
        if (TextUtil.isNullOrEmpty(uncompressedName) && useSuggestedName)
          uncompressedName = defaultCompressedName();
        // The output name falls back to the entry name whenever one is set.
        compressedName = defaultUncompressedName();
        modifiedTime = gzipIn.getModifiedTime();
      }
      opened = true;
    }
    catch (IOException ex) {
      try {
        if (gzipIn != null)
          gzipIn.close();
      }
      catch (IOException ex1) {
      }

      gzipIn = null;
      throw new ApiException(ex);
    }
  }

  public void reset() {
    // Clearing the filename also closes any open reader.
    setFilename("");
    setIgnoreErrors(false);
 	setStreamingMode(false);
    setBaseDirectory("");
    setEncoding("");
    aborted = false;

    compressionMethod = 0;
    inputStream2 = null;
    inputBytes = null;
    buffer = EMPTY_BYTES;
    fileComment = "";
    compressedName = "";
    uncompressedName = "";
    modifiedTime = 0;
    opened = false;
  }

  /**
   * Fallback is filename plus ".zipped"; a set compressedName wins, else a ".gz" suffix of any
   * case is stripped when the name is longer than four characters, so "a.gz" gives "a.gz.zipped"
   * while "ab.gz" gives "ab". The result is passed through getBaseName.
   */
  private String defaultCompressedName() {
    String defaultSavePath = filename + ".zipped";
    if (!compressedName.equals("")) {
      defaultSavePath = compressedName;
    }
    else if (filename.length() > 4 && filename.toLowerCase().endsWith(".gz")) {
      defaultSavePath = filename.substring(0, filename.length() - 3);
    }
    defaultSavePath = getBaseName(defaultSavePath);
    return defaultSavePath;
  }

  /**
   * Same scheme for extracted members: uncompressedName wins, else ".gz" is stripped with ".N"
   * added for member N above 0, else filename plus the index and ".unzipped", e.g.
   * "a.gz.0.unzipped".
   */
  private String defaultUncompressedName() {
    String defaultSavePath = filename + "." + entryIndex + ".unzipped";
    if (!uncompressedName.equals("")) {
      defaultSavePath = uncompressedName;
    }
    else if (filename.length() > 4 && filename.toLowerCase().endsWith(".gz")) {
      defaultSavePath = filename.substring(0, filename.length() - 3)+ (entryIndex > 0?"."+entryIndex:"");
    }
    defaultSavePath = getBaseName(defaultSavePath);
    return defaultSavePath;
  }

  /**
   * Expands a UnixCompress source into the file baseDirectory plus compressedName, preparing names
   * first unless state is 1. A caller's archive stream is closed only when closeStreamAfterExtract
   * is set.
   */
  private void decompressStream() throws ApiException {
    if (isBusy()) {
      throwError(125, "Component is busy.");
    }

    if (inputStream == null && filename.equals("") &&
        (inputBytes == null || inputBytes.length <= 0)) {
      throwError(119,
                 "A valid archive filename must be specified.");
    }

    if(state != 1) prepare();
    InputStream in = null;
    OutputStream out = null;
    boolean closeIn = true;
    try {
      if (inputStream != null) {
        in = inputStream;
        closeIn = closeStreamAfterExtract;
      }
      else if (!filename.equals("")) {
        in = new FileInputStream(filename);
      }
      else {
        in = new ByteArrayInputStream(inputBytes);
      }

      out = new FileOutputStream(baseDirectory + compressedName);
    }
    catch (IOException ex1) { //file was not found
      throw new ApiException(119,
                             "Archive file " + filename +
                             " was not found.");
    }



    try {
      try {
          totalSize = in.available();
      }
      catch (Exception ex2) {
          totalSize = 0;
      }
      UnixCompressCodec.decompress(in, out, listener, totalSize);

    } catch (IOException ex1){
        throw new ApiException(ex1);
    } finally{
        try {
          if(closeIn && in!=null)
            in.close();
          if(out!=null)
            out.close();
        }
        catch (IOException ex) {
          //do nothing
        }
    }
  }

  /**
   * Adds a new gzip member at the end of the file named by filename, opened in append mode;
   * source, naming and progress follow compress.
   */
  public void append() throws ApiException {
    if(compressionMethod == 1)
      throw new ApiException(702,
          "Append is not supported by the UnixCompress compression method.");

    if(inputBytes != null && inputBytes.length != 0)
      throwError(121, "Append not supported for in-memory archives.");

    if(filename.length() == 0)
      throwError(119, "A valid archive filename must be specified.");

    if(isBusy()) {
      throwError(125, "Component is busy.");
    }

    final boolean[] c = new boolean[1];
    c[0] = false;
    notifyStateChange(0, c);
    if (c[0]) {
      return;
    }

    InputStream in = null;
    OutputStream out = null;
    GzipOutput gz = null;

    in = inputStream2;

    try {
      bytesProcessed = 0;
      if (!filename.equals("") && (new File(filename)).getCanonicalPath().equals( (in == null) ?
          (new File(compressedName)).getCanonicalPath() : "")) {
        throwError(112,
                   "File cannot be compressed to itself.");
      }

      if (in == null) {
          totalSize = (new File(compressedName)).length();
      }
      else {
        try {
          totalSize = in.available();
        }
        catch (Exception ex1) {
          totalSize = 0;
        }
      }
      state = 2;

      // The length before writing lets an aborted append be undone: a 1000-byte archive is cut
      // back to 1000 bytes, and a file that was empty or absent is deleted.
      long appendOffset = (new File(filename)).length();
      out = (filename.equals("") ? null : new FileOutputStream(filename, true));
      gz = new GzipOutput(out, encoding, streamingMode?this:null);

      if (in == null) {
        in = new FileInputStream(compressedName);
      }

      if (uncompressedName.equals("")) {
    	  uncompressedName = defaultCompressedName();
      }
      gz.setComment(fileComment);
      gz.setFileName(uncompressedName);
      if (inputStream2 == null)
        gz.setModTime( (new File(compressedName)).lastModified());
      gz.setSequenceId(compressionLevel);

      byte[] buffer = new byte[bufferSize];
      int n;
      while ( (n = in.read(buffer, 0, bufferSize)) > 0 && !aborted) {
        bytesProcessed += n;
        if(!streamingMode)writeChunk(null, 0, filename, bytesProcessed);
        gz.write(buffer, 0, n);
        processEvents(0);
      }

      in.close();
      gz.close();
      out.close();
      if (aborted && deleteOnAbort) {
        if (appendOffset > 0) {
          RandomAccessFile raf = new RandomAccessFile(filename, "rw");
          raf.setLength(appendOffset);
          raf.close();
        }
        else
          (new File(filename)).delete();
        aborted = false;
      }
      state = 1;
      notifyStatus(0);
    }
    catch (Exception e) {
      try {
        if (in != null)
          in.close();
        if (gz != null)
          gz.close();
        if (out != null)
          out.close();
        if (gzipIn != null)
          gzipIn.close();
        }
      catch (Exception ex) { /* ignore */}

      throwException(e);
    }
    finally {
      state = 1;
    }
  }

  /**
   * gzipIn is nulled even when closing fails, so the next access reopens the archive.
   */
  @Override
  protected void closeCurrentStream(){
      if(gzipIn!=null){
        try {
            gzipIn.close();
          }
          catch (Exception ex) {
            throw new ApiException(ex);
          }
          finally {
            gzipIn = null;
          }
      }
  }
}
