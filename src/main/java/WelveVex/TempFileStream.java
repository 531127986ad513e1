/*
 * Buffers written bytes either in memory or, when a directory path is given, in a temporary file
 * created there on first use, and lets them be read back. Every write adds to a byte total and a
 * Crc32 checksum, while reads keep their own position. Input and output stream adapters wrap the
 * same instance, and reset discards the data.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class TempFileStream implements SeekableInput, SinkStream
{
 private Crc32 checksum = new Crc32();
 private long totalWritten = 0L;
 /**
  * Read position only; getPosition reports totalWritten instead.
  */
 private long position = 0L;
 private ByteBuilder memoryBuffer = null;
 private RandomAccessFile randomAccessFile = null;
 private java.io.File tempFile = null;
 /**
  * Declared length set through setSize; zero makes getLength fall back to totalWritten.
  */
 private long size;
 private File file = null;
 private boolean useTempFile = false;
 private AdapterInputStream inputStream = null;
 private AdapterOutputStream outputStream = null;
 public TempFileStream(String path)
 {
  if (path != null && path.length() > 0)
  {
   this.file = new File(path);
   this.useTempFile = true;
  }
  else
  {
   this.memoryBuffer = new ByteBuilder();
   this.useTempFile = false;
  }
 }
 public RandomAccessFile getRandomAccessFile()
 {
  // Returns null in memory mode; in file mode the temporary file is created on the first call.
  if (this.useTempFile)
   if (this.randomAccessFile == null)
    this.randomAccessFile = openTempFile(this.file);
  return this.randomAccessFile;
 }
 private RandomAccessFile openTempFile(File targetPath) throws ApiException
 {
  try
  {
   this.tempFile = java.io.File.createTempFile("sevenzTemp", "tmpfile", targetPath);
   return new RandomAccessFile(this.tempFile, "rw");
  }
  catch (IOException e)
  {
   throw new ApiException(e);
  }
 }
 @Override
 public int read(byte[] buffer, int offset, int count) throws ApiException
 {
  long nbytes = -1L;
  if (this.useTempFile)
  {
   try
   {
    // Seeks to the start while nothing has been read, so the first read after writing begins at
    // byte 0. Later reads continue from the shared file pointer, which writes also move.
    if (this.position <= 0L)
     getRandomAccessFile().seek(0L);
    nbytes = getRandomAccessFile().read(buffer, offset, count);
   }
   catch (IOException e)
   {
    throw new ApiException(e);
   }
  }
  else
  {
   // Returns -1 once the buffer is exhausted. Example: with 10 buffered bytes, position 8 and
   // count 5, 2 bytes are copied and the position moves to 10; the next call returns -1.
   long remaining = this.memoryBuffer.size() - this.position;
   if (remaining > 0L)
   {
    nbytes = Math.min(remaining, count);
    if (nbytes > 0L)
    {
     byte[] buf = this.memoryBuffer.copyRange((int)this.position, (int)(this.position + nbytes));
     for (int i = 0; i < nbytes; i++)
      buffer[i + offset] = buf[i];
    }
   }
  }
  if (nbytes > 0L)
   this.position += nbytes;
  return (int)nbytes;
 }
 @Override
 public void write(byte[] buffer, int offset, int count)
 {
  if (this.useTempFile)
  {
   try
   {
    getRandomAccessFile().write(buffer, offset, count);
   }
   catch (IOException e)
   {
    throw new ApiException(e);
   }
  }
  else
   try
   {
    this.memoryBuffer.appendBytes(buffer, offset, offset + count);
   }
   catch (Exception e)
   {
    // Any failure appending to memory is reported as this error, which points to a temporary path
    // instead.
    throw new ApiException(153, "Out of memory, please set TempPath config.");
   }
  // Counted in both modes, and only after the bytes were stored.
  this.totalWritten += count;
  this.checksum.update(buffer, offset, count);
 }
 int readByte() throws ApiException
 {
  // Returns 0 to 255, or -1 at the end; in memory mode the byte is masked to stay non-negative.
  int b = -1;
  if (this.useTempFile)
  {
   try
   {
    if (this.position <= 0L)
     getRandomAccessFile().seek(0L);
    b = getRandomAccessFile().read();
   }
   catch (IOException e)
   {
    throw new ApiException(e);
   }
  }
  else if (this.position >= 0L && this.position < this.memoryBuffer.size())
   b = this.memoryBuffer.byteAt((int)this.position) & 0xFF;
  else
   b = -1;
  if (b > -1)
   this.position += 1L;
  return b;
 }
 void writeByte(int value) throws ApiException
 {
  if (this.useTempFile)
  {
   try
   {
    getRandomAccessFile().write(value);
   }
   catch (IOException e)
   {
    throw new ApiException(e);
   }
  }
  else
   this.memoryBuffer.appendByte((byte)value);
  this.totalWritten += 1L;
  this.checksum.updateByte(value);
 }
 @Override
 public long getPosition()
 {
  return this.totalWritten;
 }
 @Override
 public int getChecksum()
 {
  return this.checksum.getValue();
 }
 public void reset() throws ApiException
 {
  // Closes and deletes the temporary file, empties the memory buffer and rewinds reading;
  // totalWritten, the checksum and the declared size are left as they are.
  if (this.randomAccessFile != null)
  {
   try
   {
    this.randomAccessFile.close();
    this.randomAccessFile = null;
    this.tempFile.delete();
    this.tempFile = null;
   }
   catch (IOException e)
   {
    throw new ApiException(e);
   }
  }
  if (this.memoryBuffer != null)
   this.memoryBuffer.reset();
  this.position = 0L;
 }
 @Override
 public long getLength()
 {
  if (this.size > 0L)
   return this.size;
  return this.totalWritten;
 }
 @Override
 public void setSize(long size)
 {
  this.size = size;
 }
 @Override
 public long getSize()
 {
  return this.size;
 }
 public byte[] getBuffer() throws ApiException
 {
  if (this.useTempFile)
   throw new ApiException("Not to support get buffer when it uses temp file.");
  return this.memoryBuffer.toByteArray();
 }
 public byte[] getBufferedBytes()
 {
  // Null in file mode, where getBuffer throws instead.
  if (this.memoryBuffer != null)
   return this.memoryBuffer.rawBuffer();
  return null;
 }
 @Override
 public void flush()
 {
 }
 @Override
 public InputStream getInputStream()
 {
  if (this.inputStream == null)
   this.inputStream = new AdapterInputStream(this);
  return this.inputStream;
 }
 @Override
 public OutputStream getOutputStream()
 {
  if (this.outputStream == null)
   this.outputStream = new AdapterOutputStream(this);
  return this.outputStream;
 }
}
