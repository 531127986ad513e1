/*
 * Byte buffer held in memory, in a temporary file under a given directory, or in an existing file
 * opened read-only. The two-argument constructor chooses memory or a temp file by whether the
 * directory is empty, and the path constructor opens a container for reading. readByte and
 * writeByte switch on the mode; the inner streams, copyTo and setContent are built on them. In
 * file modes, reads and writes share the RandomAccessFile pointer, while position tracks only
 * in-memory reads.
 */
package WelveVex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class TempFileBuffer
{
  private ByteBuilder3 buffer = new ByteBuilder3();
  private boolean inMemory = true;
  private TextBuffer tempDir = new TextBuffer();
  private TextBuffer tempPrefix = new TextBuffer();
  private TextBuffer tempPath = new TextBuffer();
  private RandomAccessFile file = null;
  private long position = 0L;
  /**
   * True only for files this class created, which close deletes.
   */
  private boolean temporary = false;
  
  public TempFileBuffer(String dir, String prefix)
    throws IOException
  {
    tempDir.assign(dir);
    tempPrefix.assign(prefix);
    initFile();
  }
  
  public TempFileBuffer(String pathToContainer)
    throws FileNotFoundException
  {
    inMemory = false;
    temporary = false;
    file = new RandomAccessFile(pathToContainer, "r");
  }
  
  public void rewind()
    throws IOException
  {
    position = 0L;
    if (file != null) {
      // The file pointer must move as well, because file reads ignore position.
      file.seek(0L);
    }
  }
  
  public void clear()
    throws IOException
  {
    if (inMemory)
    {
      buffer.reset();
      position = 0L;
    }
    else if (temporary)
    {
      // Truncating also moves the file pointer back to 0.
      if (file != null) {
        file.setLength(0L);
      }
    }
    else
    {
      // A read-only container is closed and replaced by initFile. The buffer goes to memory when
      // tempDir is empty, as it is after the path constructor unless setTempDir was called;
      // otherwise a new temp file is created.
      if (file != null) {
        try
        {
          file.close();
          file = null;
        }
        catch (Exception ex) {}
      }
      initFile();
    }
  }
  
  public void close()
  {
    buffer.reset();
    position = 0L;
    if (file != null) {
      try
      {
        file.close();
        // The temporary file is deleted by the absolute path that initFile stored.
        if (temporary) {
          new File(tempPath.value()).delete();
        }
      }
      catch (IOException ex) {}
    }
  }
  
  public boolean isEmpty()
  {
    if (inMemory) {
      return buffer.size() == 0;
    }
    if (file == null) {
      return true;
    }
    if (temporary) {
      try
      {
        return file.length() == 0L;
      }
      catch (IOException ioe)
      {
        return true;
      }
    }
    // A read-only container counts as non-empty whatever its size.
    return false;
  }
  
  public void copyTo(ByteBuilder out)
    throws IOException
  {
    rewind();
    InputStream stream = getInputStream();
    byte[] chunk = new byte[4096];
    int cnt = 0;
    // Reading stops when read returns -1 at end of data, which leaves the read position at the
    // end.
    while (0 < (cnt = stream.read(chunk))) {
      out.appendRange(chunk, 0, cnt);
    }
  }

  public void copyTo(ByteBuilder3 out)
    throws IOException
  {
    rewind();
    InputStream stream = getInputStream();
    byte[] chunk = new byte[4096];
    int cnt = 0;
    while (0 < (cnt = stream.read(chunk))) {
      out.appendRange(chunk, 0, cnt);
    }
  }
  
  public void setContent(byte[] data, int offset, int length)
    throws IOException
  {
    clear();
    getOutputStream().write(data, offset, length);
  }
  
  public void setContent(byte[] data)
    throws IOException
  {
    setContent(data, 0, data.length);
  }
  
  public void writeByte(int c)
    throws IOException
  {
    if (inMemory) {
      buffer.appendIntPair(c, 1);
    } else {
      file.write(c);
    }
  }
  
  public int readByte()
    throws IOException
  {
    int c = -1;
    if (inMemory)
    {
      if (position < buffer.size())
      {
        c = 0xFF & buffer.byteAt((int)position);
        position += 1L;
      }
    }
    else if (file != null) {
      // File reads do not advance position, so available() reports the full file length in file
      // modes.
      c = file.read();
    }
    return c;
  }
  
  public long length()
  {
    if (inMemory) {
      return buffer.size();
    }
    if (file != null) {
      try
      {
        return file.length();
      }
      catch (IOException ex) {}
    }
    return 0L;
  }
  
  private void initFile()
    throws IOException
  {
    if (tempDir.length() == 0) {
      inMemory = true;
    } else {
      inMemory = false;
      temporary = true;
      // With no prefix an id is generated and kept, so later temp files from clear reuse it.
      if (tempPrefix.length() == 0)
      {
        tempPrefix.assign(WssUtils.generateId());
        tempPath.assign(tempPrefix.toString());
      }
      // createTempFile inserts a unique part between the prefix and the suffix, so several buffers
      // can share a prefix.
      File temp = File.createTempFile(tempPrefix.toString(), "as4temp", new File(tempDir.toString()));
      
      file = new RandomAccessFile(temp, "rw");
      tempPath.assign(temp.getAbsolutePath());
    }
  }
  
  public void setTempDir(String newTempDir)
  {
    tempDir.assign(newTempDir);
  }
  
  public OutputStream getOutputStream()
  {
    return new BufferOutputStream(this);
  }
  
  public InputStream getInputStream()
  {
    return new BufferInputStream(this);
  }
  
  public long getPosition()
  {
    return position;
  }
  
  class BufferInputStream
    extends InputStream
  {
    private TempFileBuffer owner;
    
    public BufferInputStream(TempFileBuffer buffer)
    {
      owner = buffer;
    }
    
    @Override
    public int read()
      throws IOException
    {
      return owner.readByte();
    }
    
    @Override
    public int available()
      throws IOException
    {
      return (int)(owner.length() - owner.getPosition());
    }
  }
  
  class BufferOutputStream
    extends OutputStream
  {
    private TempFileBuffer owner;
    
    public BufferOutputStream(TempFileBuffer buffer)
    {
      owner = buffer;
    }
    
    @Override
    public void write(int b)
      throws IOException
    {
      owner.writeByte(b);
    }
  }
}
