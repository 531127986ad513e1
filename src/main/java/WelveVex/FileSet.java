/*
 * Wraps a single ManifestJarOutputStream session and exposes its archive settings, its entry list
 * and its archive operations as unchecked calls: each SqlException from the session is rethrown
 * wrapped in WrappedDriverException. Entries are addressed by their position in the session's
 * entry list. The session reports back through the JarListener callbacks, which this class relays
 * to an optional ColumnSink4 listener, doing nothing while none is set. Method names do not always
 * match the session call they make, so the comments below name the call.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileSet implements JarListener
{
   /**
    * Created in the constructor and shared by every method; the owner passed to it defaults to
    * this FileSet when no owner is given.
    */
   private ManifestJarOutputStream session = null;
   
   /**
    * Optional; each JarListener callback checks it for null, and setListener can replace it at any
    * time, affecting only later callbacks.
    */
   private ColumnSink4 listener = null;

   public FileSet()
   {
      this(null);
   }
   
   public FileSet(ColumnSink4 listener)
   {
      this(listener, null);
   }
   
   /**
    * Applies defaults with initializing raised: empty filename, comment, prefix and attributes,
    * compression level 4, overwrite and recurse on, extract-files-only off. initializing is
    * lowered after the try, so it is cleared even when a setter throws. Because isEncrypted and
    * isStored read the overwrite and recurse flags, a new FileSet reports both as true.
    */
   public FileSet(ColumnSink4 listener, Object owner)
   {
      this.listener = listener;
      
      try
      {
         this.session = new ManifestJarOutputStream(this, (owner == null ? this : owner));
         
         session.initializing = true;
         session.setExtractFilesOnly(false);
         session.setFilename("");
         session.setCompressionLevel(4);
         session.setComment("");
         session.setPrefix("");
         session.parseAttributes("");
         session.setOverwrite(true);
         session.setRecurse(true);
      }
      catch (SqlException exc)
      {
      }
      
      this.session.initializing = false;
   }
   
   public void setListener(ColumnSink4 listener)
   {
      this.listener = listener;
   }

   /**
    * Returns the filename held by the session, which the constructor sets to an empty string.
    */
   public String getFileName()
   {
      return session.getFilename();
   }

   public void setFileName(String aFileName)
   {
      try
      {
         session.setFilename(aFileName);
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }

   /**
    * Starts at 4, the level the constructor sets.
    */
   public int getCompressionLevel()
   {
      return session.getCompressionLevel();
   }

   public void setCompressionLevel(int aCompressionLevel)
   {
      try
      {
         session.setCompressionLevel(aCompressionLevel);
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }

   public String getPassword()
   {
      return session.getPassword();
   }

   public void setComment(String aComment)
   {
      try
      {
         session.setComment(aComment);
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }

   public String getEncoding()
   {
      return session.getCharset();
   }

   /**
    * Hands the value to session.withSeparator; getPassword reads session.getPassword.
    */
   public void setPassword(String aPassword)
   {
      try
      {
         session.withSeparator(aPassword);
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   /**
    * No range check is made here; any failure for a bad index comes from the entry list itself.
    */
   public void removeEntry(int anIndex)
   {
      session.getEntries().removeElementAt(anIndex);
   }
   
   public void clearEntries()
   {
      session.getEntries().clear();
   }
   
    /**
     * Each add method appends at the end of the list, so the new entry's position is
     * getEntryCount() minus one after the call.
     */
    public void addEmptyEntry()
    {
       session.getEntries().add(new JarFileEntry());
    }
   
   public void addEntry(String fullPath)
   {
      session.getEntries().add(new JarFileEntry(fullPath));
   }
   
   public void addNamedEntry(String fullPath, String simpleName)
   {
      session.getEntries().add(new JarFileEntry(fullPath, simpleName));
   }
   
   public void addStreamEntry(String simpleName, InputStream in)
   {
      session.getEntries().add(new JarFileEntry(simpleName, in));
   }

   public int getEntryCount()
   {
      return session.getEntries().size();
   }
   
   public long getEntrySize(int aPosition)
   {
      // Every entry accessor casts to JarFileEntry, so the entries list must hold only those
      // objects; the add methods here ensure that.
      return ((JarFileEntry)session.getEntries().elementAt(aPosition)).getSize();
   }
   
   /**
    * The value is stored through the entry's setTime.
    */
   public void setEntryTime(int aPosition, long aCompressedSize)
   {
      try
      {
         ((JarFileEntry)session.getEntries().elementAt(aPosition)).setTime(aCompressedSize);
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public String getEntryName(int aPosition)
   {
      return ((JarFileEntry)session.getEntries().elementAt(aPosition)).getName();
   }
   
   public void setEntryName(int aPosition, String anEntryName)
   {
      try
      {
         ((JarFileEntry)session.getEntries().elementAt(aPosition)).setName(anEntryName);
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public long getEntryCrc(int aPosition)
   {
      return ((JarFileEntry)session.getEntries().elementAt(aPosition)).getCrc();
   }
   
   public String getEntryComment(int aPosition)
   {
      return ((JarFileEntry)session.getEntries().elementAt(aPosition)).getComment();
   }
   
   public void setEntryComment(int aPosition, String aComment)
   {
      try
      {
         ((JarFileEntry)session.getEntries().elementAt(aPosition)).setComment(aComment);
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public long getEntryCompressedSize(int aPosition)
   {
      return ((JarFileEntry)session.getEntries().elementAt(aPosition)).getCompressedSize();
   }

   public byte[] getEntryBytes(int aPosition)
   {
      return ((JarFileEntry)session.getEntries().elementAt(aPosition)).getData();
   }
   
   /**
    * Decodes with the session charset, falling back to the platform default when that charset is
    * empty; an unsupported charset name is rethrown as a WrappedDriverException whose message
    * carries the name. setEntryText encodes through the same session charset.
    */
   public String getEntryText(int aPosition)
   {
      String encoding = session.getCharset();
      
      try
      {
         byte[] buffer = ((JarFileEntry)session.getEntries().
            elementAt(aPosition)).getData();
         
         return ((!"".equals(encoding) ? new String(buffer, encoding) :
            new String(buffer)));
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
      catch (UnsupportedEncodingException uee)
      {
         throw new WrappedDriverException(
            new SqlException("Cannot get Files_InputData as String using " +
               "charset '" + encoding + "'. " + uee.getMessage()));
      }
   }
   
   /**
    * The array is cloned, so later changes by the caller do not reach the entry; null is passed
    * through as null.
    */
   public void setEntryBytes(int aPosition, byte[] aValue)
   {
      try
      {
         ((JarFileEntry)session.getEntries().elementAt(aPosition)).
            setData((aValue != null ? aValue.clone() : null));
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }

   /**
    * Hands the entry the slice produced by TextCodec.copySlice from anOffset for aLength bytes.
    */
   public void setEntryBytesRange(int aPosition, byte[] aValue, int anOffset, 
      int aLength)
   {
      try
      {
         ((JarFileEntry)session.getEntries().elementAt(aPosition)).
            setData(TextCodec.copySlice(aValue, anOffset, aLength));
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public void setEntryText(int aPosition, String aValue)
   {
      try
      {
         ((JarFileEntry)session.getEntries().elementAt(aPosition)).setData(
            TextCodec.getBytesCharset(aValue, session.getCharset()));
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public InputStream getEntryStream(int aPosition)
   {
      return ((JarFileEntry)session.getEntries().elementAt(aPosition)).getStream();
   }
   
   public void setEntryStream(int aPosition, InputStream anInputStream)
   {
      try
      {
         ((JarFileEntry)session.getEntries().elementAt(aPosition)).
            setStream(anInputStream);
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   /**
    * Raw archive data goes to session.writeRaw; as with setEntryBytes, the buffer is cloned first
    * and null stays null.
    */
   public void setData(byte[] aBuffer)
   {
      try
      {
         session.writeRaw(aBuffer != null ? aBuffer.clone() : null);
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }

   public void setDataRange(byte[] aBuffer, int anOffset, int aLength)
   {
      try
      {
         session.writeRaw(TextCodec.copySlice(aBuffer, anOffset, aLength));
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   /**
    * Encodes with the session charset, the same one getEntryText and setEntryText use.
    */
   public void setDataText(String aText)
   {
      try
      {
         session.writeRaw(TextCodec.getBytesCharset(aText, session.getCharset()));
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }

   /**
    * Returns session.collectCanonicalPaths; setPath feeds session.parseAttributes, the same call
    * the constructor makes with an empty string.
    */
   public String getDescription()
   {
      return session.collectCanonicalPaths();
   }

   public void setPath(String aDescription)
   {
      try
      {
         session.parseAttributes(aDescription);
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   /**
    * Reads the session's overwrite flag, which the constructor turns on, so the result is true
    * until setEncrypted(false).
    */
   public boolean isEncrypted()
   {
      return session.isOverwrite();
   }
   
   public void setEncrypted(boolean anEncrypted)
   {
      try
      {
         session.setOverwrite(anEncrypted);
      }
      catch (SqlException sqle)
      {
         throw new WrappedDriverException(sqle);
      }
   }
   
   /**
    * Reads the session's recurse flag, also on by default.
    */
   public boolean isStored()
   {
      return session.getRecurse();
   }
   
   public void setStored(boolean isStored)
   {
      try
      {
         session.setRecurse(isStored);
      }
      catch (SqlException sqle)
      {
         throw new WrappedDriverException(sqle);
      }
   }
   
   /**
    * The lifecycle calls map onto different session operations: close aborts, reset calls
    * closeAndReset, commit saves the archive, seekStart appends, finishWriting resets and
    * closeStream initializes the session.
    */
   public void close()
   {
      try
      {
         session.abort();
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public void reset()
   {
      try
      {
         session.closeAndReset();
      }
      catch (SqlException sqle)
      {
         throw new WrappedDriverException(sqle);
      }
   }
   
   public void commit()
   {
      try
      {
         session.saveArchive();
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public void seekStart()
   {
      try
      {
         session.append();
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public void finishWriting()
   {
      try
      {
         session.reset();
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public void closeStream()
   {
      try
      {
         session.initialize();
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   /**
    * Returns session.config for the path; setPrefix, setOutputName and setWorkingPath below hand
    * their argument to addFiles, addFileList and makeDirectories respectively.
    */
   public String resolvePath(String aPath)
   {
      try
      {
         return session.config(aPath);
      }
      catch (SqlException sqle)
      {
         throw new WrappedDriverException(sqle);
      }
   }
   
   public void setPrefix(String aPath)
   {
      try
      {
         session.addFiles(aPath);
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public void setOutputName(String anEntry)
   {
      try
      {
         session.addFileList(anEntry);
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public void setWorkingPath(String aPath)
   {
      try
      {
         session.makeDirectories(aPath);
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   /**
    * Only hands the stream to the session; nothing is read here.
    */
   public void readFrom(InputStream aFile)
   {
      try
      {
         session.setInputStream(aFile);
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   public void writeTo(OutputStream aFile)
   {
      try
      {
         session.setOutputStream(aFile);
      }
      catch(SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }
   
   /**
    * The only method that checks session for null before using it.
    */
   public void dispose()
   {
      try
      {
         if (session != null)
            session.dispose();
      }
      catch (SqlException exc)
      {
         throw new WrappedDriverException(exc);
      }
   }

   /**
    * Callbacks from the session are relayed one to one: onFlags to setColumnFlags, onCount to
    * setColumnCount, onFileEntry to addColumn, onFileList to setColumnNames and onFileData to
    * addBlob, with arguments in the same order.
    */
   public void onFlags(int iteration, boolean[] flags)
   {
      if (listener != null)
         listener.setColumnFlags(iteration, flags);
   }

   public void onCount(int columnCount)
   {
      if (listener != null)
         listener.setColumnCount(columnCount);
   }

   public void onFileEntry(String name, int size, int scale, String type, boolean[] flags)
   {
      if (listener != null)
         listener.addColumn(name, size, scale, type, flags);
   }

   public void onFileList(String[] names, boolean[] flags)
   {
      if (listener != null)
         listener.setColumnNames(names, flags);
   }

   public void onFileData(byte[] handle, String name, long data, int position)
   {
      if (listener != null)
         listener.addBlob(handle, name, data, position);
   }

}
