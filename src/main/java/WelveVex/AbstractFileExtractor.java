/*
 * Base for archive components that extract entries to disk or stream their bytes to a listener.
 * Callers configure it through setters and processAttribute, then initOutput prepares the archive
 * target, and extractStream copies one entry at a time, creating files through prepareFile and
 * reporting progress, data and errors to the single ProgressListener3. While state is 2 or 3, the
 * setters that call isBusy refuse with error 125. Errors are passed to the listener in a
 * one-element boolean array that it may set to ignore them; otherwise an SqlException is thrown.
 * Subclasses supply closeCurrentStream and may override isPositionTracked.
 */
package WelveVex;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class AbstractFileExtractor
extends BaseControl
{
  protected long offset = 0;

  /**
   * Only the values 2 and 3 count as busy, and 0 means closeAndReset has no stream to close.
   */
  protected int state = 0;

  protected String encoding = "";

  protected boolean aborted = false;

  protected boolean deleteOnAbort = true;

  protected boolean closeStreamAfterCompress = true;

  protected boolean closeStreamAfterExtract = true;

  protected boolean writeToFile = true;

  protected boolean preserveModifiedTime = true;

  protected OutputStream outputStream = null;

  protected InputStream inputStream = null;

  protected boolean verifyEof = false;

  protected String fileHashAlgorithm = "";

  protected boolean checkForFileLocks = false;

  /**
   * Static, so every instance shares it; it sets the chunk size that extractStream reads and
   * reports per iteration.
   */
  protected static int bufferSize = 4096;

  /**
   * When null, every notify method does nothing, so errors are never ignored unless ignoreErrors
   * is set.
   */
  ProgressListener3 listener = null;

  protected static char separator = File.separatorChar;

  protected static boolean unixSeparator = '/' == separator;

  protected boolean defaultOverwrite = true;

  protected boolean ignoreErrors = false;

  protected boolean overwriteReadOnlyFiles = false;

  /**
   * Kept in 0..6 by setCompressionLevel.
   */
  protected int compressionLevel = 4;

  protected boolean streamingMode = false;

  protected long bytesProcessed = 0;

  /**
   * Zero turns off percentage calculation in writeChunk and makes extractStream send one final 100
   * percent notification.
   */
  protected long totalSize = 0;

  protected String filename = "";

  protected boolean isBusy()
  {
    return (state == 2) || (state == 3);
  }

  public boolean getPreserveModifiedTime()
  {
    return preserveModifiedTime;
  }

  public boolean getAborted()
  {
    return aborted;
  }

  public AbstractFileExtractor(Object ref)
  {
    super(ref);
    initialize(0);
  }

  protected int getFileFlags(File f, boolean isDir)
  {
    return getFileFlags(f,isDir,true);
  }

  /**
   * Bit 0x10 marks a directory, 0x02 hidden and 0x01 not writable. With autoDir true the caller's
   * isDir is used as given; otherwise it is read from the file system.
   */
  protected int getFileFlags(File f, boolean isDir,
    boolean autoDir)
  {
    int flags = 0;
    if(!autoDir)
    {
      isDir = f.isDirectory();
    }
    if(isDir)
    {
      flags |= 0x10;
    }
    if(f.isHidden())
    {
      flags |= 0x02;
    }
    if(!f.canWrite())
    {
      flags |= 0x01;
    }
    return flags;
  }

  /**
   * Only the read-only bit is applied; the directory and hidden bits are ignored here.
   */
  protected void applyFileFlags(File f, int flags) throws IOException
  {
    if((flags&0x01) != 0)
    {
      f.setReadOnly();
    }
  }

  public boolean getWriteToFile()
  {
    return writeToFile;
  }

  public String getFileHashAlgorithm()
  {
    return fileHashAlgorithm;
  }

  protected void throwError(int errorCode, String message)
    throws SqlException
  {
    resetState();
    throw new SqlException(errorCode,message);
  }

  protected void throwException(Exception e)
    throws SqlException
  {
    resetState();
    if(e instanceof SqlException)
    {
      throw (SqlException)e;
    }
    throw new SqlException(e);
  }

  protected void handleFileError(String filename, int errorCode,
    int operation, String extendedInfo) throws SqlException
  {
    reportFileError(filename,errorCode,operation,extendedInfo,false);
  }

  /**
   * The array works as an in/out parameter: it starts true when errors are ignored globally or by
   * the caller, and the listener can change it. If it is still false afterwards, the error becomes
   * an SqlException.
   */
  protected void reportFileError(String filename,
    int errorCode, int operation, String extendedInfo,
    boolean allowIgnore) throws SqlException
  {
    boolean[] flags = new boolean[1];
    flags[0] = ignoreErrors || allowIgnore;
    notifyError(filename,errorCode,operation,extendedInfo,
      flags);
    if(!flags[0])
    {
      throw new SqlException(errorCode,filename);
    }
  }

  private void resetState()
  {
  }

  /**
   * Clears filename so that a later initOutput takes the stream or streaming path instead of
   * preparing a file.
   */
  protected void setInputBytes(byte[] bytes) throws SqlException
  {
    if(isBusy())
    {
      throwError(125, "Component is busy.");
    }
    closeAndReset();
    inputStream = new ByteArrayInputStream(bytes);
    filename = ""; // clear filename.
  }

  /**
   * Close failures are swallowed so that state always ends at 0 and the component becomes usable
   * again.
   */
  protected void closeAndReset()
  {
    if(state != 0)
    {
      try
      {
        closeCurrentStream();
      }
      catch(IOException e)
      {
      }
    }
    state = 0;
  }

  protected abstract void closeCurrentStream() throws IOException;

  @Override
  public void finish(boolean closeConnection)
  {
    // Closing happens only once and only on request; exceptions are ignored so that super.finish
    // always runs.
    if((closeConnection)&&(!finished))
    {
      try
      {
        closeCurrentStream();
      }
      catch(Exception e)
      {
      }
    }
    super.finish(closeConnection);
  }

  public long getBytesProcessed()
  {
    return bytesProcessed;
  }

  public void setBytesProcessed(long value)
  {
    bytesProcessed = value;
  }

  public long getTotalSize()
  {
    return totalSize;
  }

  public void setTotalSize(long value)
  {
    totalSize = value;
  }

  public int getCompressionLevel()
  {
    return compressionLevel;
  }

  /**
   * Out-of-range values are clamped, not rejected: 9 becomes 6 and -1 becomes 0.
   */
  public void setCompressionLevel(int level)
    throws SqlException
  {
    compressionLevel = level;
    if(compressionLevel < 0)
    {
      compressionLevel = 0;
    }
    if(compressionLevel > 6)
    {
      compressionLevel = 6;
    }
  }

  public void setIgnoreErrors(boolean value)
  {
    ignoreErrors = value;
  }

  public void setStreamingMode(boolean value)
    throws SqlException
  {
    if(isBusy())
    {
      throwError(125, "Component is busy.");
    }
    streamingMode = value;
  }

  public boolean getStreamingMode()
  {
    return streamingMode;
  }

  protected void setEncoding(String value)
  {
    encoding = value;
  }

  public void setFilename(String value) throws SqlException
  {
    if(isBusy())
    {
      throwError(125, "Component is busy.");
    }
    filename = value;
  }

  public String getFilename()
  {
    return filename;
  }

  public void abort() throws SqlException
  {
    aborted = true;
  }

  /**
   * filename is an in/out array. When the file exists, the listener may rename it or change the
   * overwrite decision; a renamed target is always written. An existing read-only file is deleted
   * when overwriteReadOnlyFiles is set; otherwise it is skipped and reported. With archive false,
   * the file is created or truncated empty to test writability. The result tells the caller
   * whether to write.
   */
  boolean prepareFile(String[] filename, int operation,
    boolean archive) throws IOException, SqlException
  {
    int flags = 0;
    boolean fileExists = false;
    boolean createFile = true;
    String originalFilename = filename[0];
    if(!new File(filename[0]).exists())
    {
      fileExists = false;
    }
    else
    {
      fileExists = true;
    }
    if(fileExists)
    {
      boolean[] b = new boolean[1];
      b[0] = defaultOverwrite;
      notifyFilenames(filename,b);
      createFile = originalFilename.equals(filename[0]) ?
        b[0] : true;
    }
    File f = new File(filename[0]);
    if((f.exists())&&(createFile)&&(!f.canWrite()))
    {
      if(overwriteReadOnlyFiles)
      {
        f.delete();
      }
      else
      {
        createFile = false;
        handleFileError("File "+filename[0]+
          " exists and is readonly.",112,operation,
          filename[0]);
      }
    }
    if((createFile)&&(!archive))
    {
      try
      {
        FileOutputStream fo = new FileOutputStream(
          filename[0]);
        fo.close();
      }
      catch(IOException e)
      {
        handleFileError("Unable to write file: "+
          SqlException.getMessageText(
          e),112,operation,filename[0]);
        return false;
      }
    }
    return createFile;
  }

  protected boolean initOutput() throws IOException, SqlException
  {
    if(isBusy())
    {
      throwError(125, "Component is busy.");
    }
    // Counters and the abort flag are reset so that each run starts fresh.
    bytesProcessed = 0;
    aborted = false;
    // With no filename, output must go to a caller-supplied stream or to listener data events;
    // otherwise error 119 is raised.
    if(filename.equals(""))
    {
      if((outputStream == null)&&(!streamingMode))
      {
        throwError(119,
          "No output would be produced. Specify an "+
          "archive or enable streaming.");
      }
      return true;
    }
    boolean success = false;
    try
    {
      String[] fns = new String[1];
      fns[0] = filename;
      // Operation 0 and archive false mean the archive file is truncated here, and a name chosen
      // by the listener replaces filename.
      success = prepareFile(fns,0,false);
      filename = fns[0];
      if(success)
      {
        createParentDirectories(filename);
      }
    }
    catch(IOException e)
    {
      throwException(e);
    }
    return success;
  }

  /**
   * A path without a directory part needs nothing; mkdirs returning false is treated as failure
   * (error 113).
   */
  protected void createParentDirectories(String filename)
    throws SqlException
  {
    String dir = getParentPath(filename);
    if((dir == null)||(dir.length() == 0))
    {
      return;
    }
    File f = new File(dir);
    if(!f.exists())
    {
      if(!makeDirectories(dir))
      {
        throwError(113,
          "Failed to create necessary directories.");
      }
    }
  }

  private boolean makeDirectories(String dir)
  {
    return (new File(dir)).mkdirs();
  }

  boolean extractStream(String fullPath,
    String relPath, InputStream input, long lastModified,
    int operation, boolean overwrite) throws IOException,
    SqlException
  {
    // Without a target path and without streaming the entry has nowhere to go, so it is not read
    // at all and false is returned.
    if((fullPath.equals(""))&&(!streamingMode))
    {
      return false;
    }
    OutputStream output = null;
    if((!fullPath.equals(""))&&(writeToFile))
    {
      if(!filename.equals(""))
      {
        // Canonical paths are compared so that an entry naming the archive itself, even through
        // another spelling, cannot overwrite it.
        if((new File(fullPath).getCanonicalPath()).equals(
           (new File(filename)).getCanonicalPath()))
        {
          throw new IOException("Archive may not be "+
            "overwritten when decompressing.");
        }
      }
      String[] newname = new String[1];
      newname[0] = fullPath;
      // The overwrite flag is passed as prepareFile's archive argument, so with overwrite true the
      // file is not truncated there, and the stream below opens in append mode.
      if(!prepareFile(newname,operation,overwrite))
      {
        return false;
      }
      fullPath = newname[0];
      output = new BufferedOutputStream(
        new FileOutputStream(fullPath,overwrite));
    }
    int count;
    int total = 0;
    try
    {
      byte[] b = new byte[bufferSize];
      int lenRemaining = 0;
      if(verifyEof)
      {
        // available() is sampled before reading and later compared with the bytes actually read.
        lenRemaining = input.available();
      }
      // A read returning 0 also ends the loop.
      while((count = input.read(b,0,b.length)) > 0)
      {
        // After an abort the loop keeps reading to drain the input, but counts, reports and writes
        // nothing.
        if(aborted)
        {
          continue;
        }
        // Clock inputs report their own position unless a subclass tracks positions itself, in
        // which case the count is summed here.
        if((input instanceof Clock)&&(
          !isPositionTracked()))
        {
          bytesProcessed = ((Clock)input).currentTime();
        }
        else
        {
          bytesProcessed += count;
        }
        // Without streaming only progress is reported, as a null buffer of length 0.
        if(streamingMode)
        {
          writeChunk(b,count,relPath,bytesProcessed);
        }
        else
        {
          writeChunk(null,0,relPath,bytesProcessed);
        }
        total += count;
        if(output != null)
        {
          output.write(b,0,count);
        }
        processEvents(0);
      }
      if(totalSize == 0)
      {
        notifyData(emptyData,relPath,0,100);
      }
      // For example, if available() gave 5000 but only 4096 bytes arrived, error 156 is raised
      // unless the listener ignores it.
      if((verifyEof)&&(total != lenRemaining)&&
        (!aborted))
      {
        boolean[] b4 = new boolean[1];
        String msg = "Unexpected EOF in archive.";
        notifyError(msg,156,operation,fullPath,b4);
        if(!b4[0])
        {
          throwError(156,msg);
        }
      }
    }
    catch(Exception e)
    {
      // The output is closed quietly before rethrowing, so the original exception is the one
      // surfaced.
      try
      {
        if(output != null)
        {
          output.close();
        }
      }
      catch(Exception e2)
      {
      }
      throwException(e);
    }
    try
    {
      // Gzip and shared inputs are left open for their owners.
      if(!((input instanceof GzipInputStream)||
        ((input instanceof SharedInputStream))))
      {
        input.close();
      }
    }
    catch(SqlException e)
    {
      try
      {
        if(output != null)
        {
          output.close();
        }
      }
      catch(Exception e2)
      {
      }
      // Only code 127, a CRC mismatch at close, is downgraded to a reportable file error, and it
      // is skipped after an abort; any other code propagates.
      if(e.getErrorCode() != 127)
      {
        throw e;
      }
      if(!aborted) handleFileError(
          "The CRC checksum is incorrect.",
        127,operation,fullPath);
    }
    if((!fullPath.equals(""))&&(writeToFile))
    {
      output.close();
      // A partially written file is removed after an abort; otherwise the entry's modification
      // time is restored, with failures reported as error 128.
      if((aborted)&&(deleteOnAbort))
      {
        try
        {
          (new File(fullPath)).delete();
        }
        catch(Exception e)
        {
        }
      }
      else if(preserveModifiedTime)
      {
        try
        {
          if(!(new File(fullPath)).setLastModified(
            lastModified))
          {
            handleFileError(
              "Unable to set file date.",
              128,operation,fullPath);
          }
        }
        catch(Exception e)
        {
          handleFileError(
            "Unable to set file date.",
            128,operation,fullPath);
        }
      }
    }
    return true;
  }

  @Override
  protected String processAttribute(AttributeParser attr)
    throws SqlException
  {
    // Each matched attribute works as a getter when it has no value, returning the current setting
    // as text, and as a setter otherwise, returning an empty string; unknown names go to the
    // superclass.
    if(attr.matchesName("encoding"))
    {
      if(attr.isValueless())
      {
        return encoding;
      }
      setEncoding(attr.getValue());
    }
    else if(attr.matchesName("overwritereadonlyfiles"))
    {
      if(attr.isValueless())
      {
        return ""+overwriteReadOnlyFiles;
      }
      overwriteReadOnlyFiles = attr.getBooleanValue();
    }
    else if(attr.matchesName("DeleteOnAbort"))
    {
      if(attr.isValueless())
      {
        return deleteOnAbort+"";
      }
      deleteOnAbort = attr.getBooleanValue();
    }
    else if(attr.matchesName("CloseStreamAfterCompress"))
    {
      if(attr.isValueless())
      {
        return closeStreamAfterCompress+"";
      }
      closeStreamAfterCompress = attr.getBooleanValue();
    }
    else if(attr.matchesName("CloseStreamAfterExtract"))
    {
      if(attr.isValueless())
      {
        return closeStreamAfterExtract+"";
      }
      closeStreamAfterExtract = attr.getBooleanValue();
    }
    else if(attr.matchesName("WriteToFile"))
    {
      if(attr.isValueless())
      {
        return writeToFile+"";
      }
      writeToFile = attr.getBooleanValue();
    }
    else if(attr.matchesName("PreserveModifiedTime"))
    {
      if(attr.isValueless())
      {
        return preserveModifiedTime+"";
      }
      preserveModifiedTime = attr.getBooleanValue();
    }
    else if(attr.matchesName("fileHashAlgorithm"))
    {
      if(attr.isValueless())
      {
        return fileHashAlgorithm+"";
      }
      // The raw value is kept as given, without boolean or other interpretation.
      fileHashAlgorithm = attr.getRawValue();
    }
    else if(attr.matchesName("CheckForFileLocks"))
    {
      if(attr.isValueless())
      {
        return checkForFileLocks+"";
      }
      checkForFileLocks = attr.getBooleanValue();
    }
    else
    {
      return super.processAttribute(attr);
    }
    return "";
  }

  /**
   * Percent is bytesProcessed*100/totalSize, so 2048 of 8192 gives 25. A partly filled buffer is
   * copied to an exact-length array so the listener never sees stale bytes past count; a zero
   * count or a full buffer is passed as is.
   */
  public void writeChunk(byte[] b, int count,
    String relPath, long bytesProcessed)
  {
    long percent = 0;
    if(totalSize != 0)
    {
      percent = bytesProcessed*100/totalSize;
    }
    if((count != 0)&&(count < b.length))
    {
      byte[] chunk = new byte[count];
      System.arraycopy(b,0,chunk,0,count);
      notifyData(chunk,relPath,bytesProcessed,
        (int)percent);
    }
    else
    {
      notifyData(b,relPath,bytesProcessed,
        (int)percent);
    }
  }

  protected void notifyData(byte[] data, String relPath,
    long bytesProcessed, int percent)
  {
    if(listener != null)
    {
      listener.onFileData(data,relPath,bytesProcessed,
        percent);
    }
  }

  public void notifyFilenames(String[] filename,
    boolean[] overwrite)
  {
    if(listener != null)
    {
      listener.onFileList(filename,overwrite);
    }
  }

  public void notifyError(String filename, int errorCode,
    int operation, String extendedInfo, boolean[] ignore)
  {
    if(listener != null)
    {
      listener.onFileEntry(filename,errorCode,
        operation,extendedInfo,ignore);
    }
  }

  public void notifyStateChange(int state, boolean[] b)
  {
    if(listener != null)
    {
      listener.onFlags(state,b);
    }
  }

  public void notifyStatus(int count)
  {
    if(listener != null)
    {
      listener.onCount(count);
    }
  }

  protected String toPlatformPath(String relPath)
  {
    return relPath.replace('/',separator);
  }

  /**
   * Everything up to the last colon is dropped before separators become '/', so with a backslash
   * separator "C:\dir\a.txt" becomes "/dir/a.txt".
   */
  protected String toArchivePath(String fullPath)
  {
    int i = fullPath.lastIndexOf(':');
    if(i != -1)
    {
      // remove everything up to the last colon (such as
      // a drive letter), as it should not be part of the
      // relative path.
      fullPath = fullPath.substring(i+1);
    }
    return fullPath.replace(separator,'/');
  }

  /**
   * "/a.txt" gives "/", "a.txt" gives "", "c:\x.txt" keeps the separator as "c:\", and "dir/sub/f"
   * gives "dir/sub".
   */
  protected String getParentPath(String fullPath)
  {
    int i = lastSeparatorIndex(fullPath);
    if(i == 0)
    {
      // file in the root directory.
      return fullPath.substring(0,1);
    }
    if(i == -1)
    {
      // no directory part.
      return "";
    }
    if((i > 1)&&(fullPath.charAt(i-1) == ':'))
    {
      // keep the separator after a drive letter
      // (as in 'c:\' or 'c:/').
      return fullPath.substring(0,i+1);
    }
    return fullPath.substring(0,i);
  }

  /**
   * "a\[1\].txt" becomes "a[1].txt".
   */
  protected String unescapeBrackets(String relPath)
  {
    return relPath.replace("\\[","[").replace("\\]","]");
  }

  protected String getBaseName(String fullPath)
  {
    int i = lastSeparatorIndex(fullPath);
    return (i == -1) ? fullPath : fullPath.substring(i+1);
  }

  /**
   * Both separators are checked so that mixed paths work: in "a/b\c" the last separator is at
   * index 3.
   */
  protected int lastSeparatorIndex(String s)
  {
    int i1 = s.lastIndexOf('\\');
    int i2 = s.lastIndexOf('/');
    return (i1 > i2) ? i1 : i2;
  }

  /**
   * Default false lets Clock inputs supply the processed position in extractStream; subclasses can
   * override it.
   */
  protected boolean isPositionTracked()
  {
    return false;
  }
}
