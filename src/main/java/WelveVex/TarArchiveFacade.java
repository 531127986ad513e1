package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Wraps a TarArchive, exposing its settings and entries and forwarding its callbacks.
 */
public class TarArchiveFacade implements ResultQuery
{
  /** The wrapped archive. */
  private TarArchive archive = null;
  private TarArchiveListener callback = null;

  /**
   * Creates the facade without callback.
   */
  public TarArchiveFacade() {
    this(null);
  }

  public TarArchiveFacade(TarArchiveListener callback) {
    this( callback, null );
  }

  /**
   * Creates the facade with the given callback and context.
   */
  public TarArchiveFacade(TarArchiveListener callback, Object context)
  {
    this.callback = callback;
    try
    {
      // If no context is given, this object is used as the context.
      archive = new TarArchive(this,context==null?this:context );
      // constructing is true only while the defaults are set, and is reset after the try.
      archive.constructing = true;
      archive.setGzipCompressed(false);
      ((BaseArchiver) archive).setFilename("");
      ((BaseArchiver) archive).makeDirectories("");
      ((BaseArchiver) archive).setPrefix("");
      ((BaseArchiver) archive).setOverwrite(true);
      ((BaseArchiver) archive).setRecurse(true);
      archive.extractEntries(false);
    }
    catch( SqlException ex )
    {
    }
    archive.constructing = false;
  }

  /**
   * Sets the Archive callback
   * @param callback  the new Archive callback to set
   */
  public void setCallback( TarArchiveListener callback)
  {
    this.callback=callback;
  }

  public String getFilename() {
    return archive.getFilename();
  }

  public void setFilename(String filename)
  {
    try
    {
      ((BaseArchiver) archive).setFilename(filename);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Gets the baseDir value
   */
  public String getBaseDir()
  {
      return archive.getBaseDir();
  }

  public void makeDirectories(String makeDirs)
  {
    try
    {
      ((BaseArchiver) archive).makeDirectories(makeDirs);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public String getEncoding() {
      return archive.getEncoding();
  }
  public void setPrefix(String prefix)
  {
    try
    {
      ((BaseArchiver) archive).setPrefix(prefix);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Removes the file at the given index.
   */
  public void removeFileAt(int i) {
    // Entry indexes move down after a removal.
    archive.getEntries().removeElementAt(i);
  }

  public void clearFiles() {
    archive.getEntries().clear();
  }

  /**
   * Adds an empty TarEntry to this archive.
   */
  public void addEmptyFile()
  {
    archive.getEntries().add(new TarEntry());
  }

  /**
   * Adds a TarEntry for the given file.
   * @param filename  the file to add
   */
  public void addFile(String filename)
  {
    archive.getEntries().add(new TarEntry(filename));
  }

  /**
   * Adds a TarEntry from internal data.
   * @param name  the file name
   * @param content  the file content
   */
  public void addFile(String name, String content)
  {
    archive.getEntries().add(new TarEntry(name, content));
  }

  /**
   * Adds a TarEntry from a stream.
   * @param filename  the file name
   * @param in the stream associated with the file to add
   */
  public void addFile(String filename, InputStream in)
  {
    archive.getEntries().add(new TarEntry(filename, in));
  }

  /**
   * Gets the number of files.
   */
  public int getFileCount() {
    return archive.getEntries().size();
  }

  /**
   * Gets fileSize
   */
  public long getFileSize(int index)
  {
      return ((TarEntry) archive.getEntries().elementAt(index)).getSize();
  }

  public void setFileSize(int index,long v)
  {
    try
    {
      ((TarEntry) archive.getEntries().elementAt(index)).setSize(v);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Gets the file name for a subfile.
   */
  public String getFileName(int index)
  {
      return ((TarEntry) archive.getEntries().elementAt(index)).getName();
  }

  public void setFileName(int index,String path)
  {
    try
    {
      ((TarEntry) archive.getEntries().elementAt(index)).setName(path);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Gets the file last modified date and time.
   */
  public long getFileModifiedTime(int index)
  {
      return (((TarEntry) archive.getEntries().elementAt( index )).getModifiedTime());
  }

  /**
   * Gets the input file charset.
   */
  public String getFileEncoding(int index)
  {
      return (((TarEntry) archive.getEntries().elementAt( index )).getEncoding());
  }

  public void setFileEncoding(int index,String s)
  {
    try
    {
      ((TarEntry) archive.getEntries().elementAt( index )).setEncoding(s);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Gets the file offset.
   */
  public long getFileOffset(int index) {
    return ((TarEntry) archive.getEntries().elementAt(index)).getOffset();
  }

  /**
   * Gets the file path of the tar entry.
   */
  public String getFilePath(int index)
  {
      return ((TarEntry) archive.getEntries().elementAt(index)).getPath();
  }

  public void setFilePath(int index,String value)
  {
      try
      {
        ((TarEntry) archive.getEntries().elementAt(index)).setPath(value);
      }
      catch( SqlException ex )
      {
        throw new WrappedDriverException(ex);
      }
  }
  /**
   * Sets the content of the given subfile to a copy of the given bytes.
   * @param content  the new content
   */
  public void setFileBytes(int i, byte[] content)
  {
    try
    {
      TarEntry tr=((TarEntry) archive.getEntries().elementAt(i));
      // Stored as a copy, so later changes to the caller's array have no effect; null clears the
      // content.
      tr.setBytes( content!=null?content.clone():null);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void setFileBytes(int i, byte[] content, int off, int len)
  {
    try
    {
      TarEntry tr=((TarEntry) archive.getEntries().elementAt(i));
      tr.setBytes( StringUtil.copySlice( content,  off,  len) );
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Sets the content of the given subfile to the bytes of a string.
   * @param content  the new content
   */
  public void setFileString(int i, String content)
  {
    try
    {
      TarEntry tr=((TarEntry) archive.getEntries().elementAt(i));
      // Uses the platform default charset, not the archive charset.
      byte[] ct = content.getBytes();
      tr.setBytes(ct);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Gets the description for a subfile.
   */
  public String getFileDescription(int index) {
      return ((TarEntry) archive.getEntries().elementAt(index)).getDescription();
  }

  /**
   * Sets the description for a subfile.
   */
  public void setFileDescription(int index,String value)
  {
    try
    {
      ((TarEntry) archive.getEntries().elementAt(index)).setDescription(value);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Gets the charset for a subfile.
   */
  public String getFileCharset(int index) {
      return ((TarEntry) archive.getEntries().elementAt(index)).getCharset();
  }

  /**
   * Sets the charset for a subfile.
   */
  public void setFileCharset(int index, String value)
  {
    try
    {
      ((TarEntry) archive.getEntries().elementAt(index)).setCharset(value);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public boolean isStreaming() {
    return archive.isStreaming();
  }

  public void setOverwrite(boolean overwrite)
  {
    try
    {
      ((BaseArchiver) archive).setOverwrite(overwrite);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public boolean isVerbose() {
    return archive.isVerbose();
  }

  public void setRecurse(boolean recurse)
  {
    try
    {
      ((BaseArchiver) archive).setRecurse(recurse);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void setContent( byte[] ct )
  {
    try
    {
      // A copy is written; null is passed through.
      archive.writeArchiveFromBytes(ct!=null ? 
                                                   ct.clone() : null);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void setContent( byte[] ct, int off, int len )
  {
    try
    {
      archive.writeArchiveFromBytes(StringUtil.copySlice( ct, off, len ));
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void setContentString( String content )
  {
    try
    {
      // Encoded with the archive's charset.
      archive.writeArchiveFromBytes(StringUtil.getBytesCharset( content, archive.getCharset() ));
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public boolean isGzipCompressed() {
      return archive.getGzipCompressed();
  }

  public void setExtractEntries(boolean extract)
  {
    try
    {
      archive.extractEntries(extract);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  //------------------------------------------------------------------------
  // The functions from this section are directly applied to the embedded tar archive
  //------------------------------------------------------------------------
  public void abort()
  {
    try
    {
      archive.abort();
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void appendFile(String localFile, String entryName)
  {
    try
    {
      archive.appendFile(localFile,entryName);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void writeArchive()
  {
    try
    {
      archive.writeArchive();
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public String readEntry(String path)
  {
    try
    {
      return archive.readEntry(path);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void parseAttributes(String attr)
  {
    try
    {
      archive.parseAttributes(attr);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void addFiles(String spec)
  {
    try
    {
      ((BaseArchiver) archive).addFiles(spec);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void finish()
  {
    try
    {
      archive.finish();
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void addFileList(String source)
  {
    try
    {
      ((BaseArchiver) archive).addFileList(source);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void reset()
  {
    try
    {
      archive.reset();
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void initialize()
  {
  try
  {
    archive.initialize();
  }
  catch( SqlException ex )
  {
    throw new WrappedDriverException(ex);
  }
  }

  public void setInputStream(InputStream in)
  {
    try
    {
      archive.setInputStream(in);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void setOutputStream(OutputStream out)
  {
    try
    {
      archive.setOutputStream(out);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  public void flushEntries()
  {
    try
    {
      // The only method that checks archive for null.
      if( archive!=null )
        archive.flushEntries();
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
  }

  /**
   * Returns the input data byte array for a given input file.
   */
  public byte[] getFileBytes(int index) { 
    return ((TarEntry) archive.getEntries().elementAt(index)).getBytes();
  }

    /**
     * Returns the input data for a given input file as a String, using the
     * charset of the archive.
     */
  public String getFileContentAsString(int i)
  {
    String charset = archive.getCharset();
    String ct =null;
    try
    {
      byte [] bytes = ((TarEntry) archive.getEntries().elementAt(i)).getBytes();
      // An empty charset selects the default charset.
      if (!"".equals(charset))
        ct = new String(bytes, charset);
      else
        ct = new String(bytes);
    }
    catch( SqlException ex )
    {
      throw new WrappedDriverException(ex);
    }
    catch( UnsupportedEncodingException e )
    {
      throw new WrappedDriverException(new SqlException(
        "Cannot get Files_InputData as String using charset '" + charset +"'. "+e.getMessage() ));

    }
    return ct;
  }

    @Override
    public void onFlags(int  record,boolean[] assign)
    {
        // Callbacks are dropped when no callback is set.
        if(callback!=null)
           callback.handleFlags(record,assign);
    }

    @Override
    public void onCount(int fileId) {
        if(callback!=null)
           callback.handleCode(fileId);
    }

    @Override
    public void onFileEntry(String catalog,int mode,int moduleSize,String code,boolean[] data)
    {
        if(callback!=null)
           callback.handleField(catalog,mode,moduleSize,code,data);
    }

    @Override
    public void onFileList(String[] defaults, boolean[] value) {
      if( callback != null )
        callback.handleNames( defaults, value );
    }

    @Override
    public void onFileData(byte[] id, String content, long count, int extent)
    {
      if(callback!=null)
         callback.handleBlob(id,content,count,extent);
    }
  }
