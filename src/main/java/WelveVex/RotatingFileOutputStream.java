/*
 * Writes bytes to a file and can start a new numbered file each time the current one reaches a
 * size limit. Rotation needs both a positive limit and a ? placeholder in the name. openFile
 * closes the previous stream and builds the next name. It refuses to replace an existing file
 * unless overwrite is set.
 */
package WelveVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A class for streaming output to a rotating file,
 * splitting the file based on the configuration.
 */
class RotatingFileOutputStream extends OutputStream
{
  OutputStream stream = null;
  private boolean overwrite = false;
  /**
   * Holds the name pattern with its placeholder intact; openFile substitutes into a local copy, so
   * each rotation starts from the pattern.
   */
  private String fileName = "";
  private long maxSize = 0;
  private long bytesWritten = 0;
  private int fileIndex = 0;

  public RotatingFileOutputStream(String fileName, long maxSize, boolean overwrite) throws ErrorCodeException
  {
    this.maxSize = maxSize;
    this.fileName = fileName;
    this.overwrite = overwrite;

    openFile(fileName);
  }

  private void openFile(String fileName) throws ErrorCodeException
  {
    try
    {
      if (stream != null) stream.close();
    }
    catch (IOException ex)
    {
      throw new ErrorCodeException(304, "Error closing file \"" + fileName + "\".");
    }

    bytesWritten = 0;

    // The first run of ? characters is replaced by fileIndex, padded with zeros to the run's
    // width. For example, log??.txt with index 3 gives log03.txt, and index 100 gives log100.txt
    // because longer numbers are not cut. A ? at position 0 does not count.
    if (this.maxSize > 0 && fileName.indexOf("?") > 0)
    {
      int start = fileName.indexOf("?");
      int length = 0;
      for (int i = start; i < fileName.length() && fileName.charAt(i) == '?'; i++)
        length++;

      String index = "" + this.fileIndex;
      while (length > index.length())
        index = "0" + index;
      fileName = fileName.substring(0, start) + index + fileName.substring(start + length);

      fileIndex++;
    }

    boolean exists = new File(fileName).exists();

    if (overwrite || !exists)
    {
      try
      {
        stream = new FileOutputStream(fileName);
      }
      catch (IOException ex)
      {
        throw new ErrorCodeException(3, "Cannot create file \"" + fileName + "\".");
      }
    }
    else
    {
      throw new ErrorCodeException(8, "File \"" + fileName + "\" exists and Overwrite is set to false.");
    }
  }

  @Override
  public void write(byte[] value) throws IOException
  {
    write(value, 0, value.length);
  }

  @Override
  public void write(byte[] value, int offset, int length) throws IOException
  {
    if (value == null)
      throw new NullPointerException();
    else if ((offset < 0) || (offset > value.length) || (length < 0) ||
        ((offset + length) > value.length) || ((offset + length) < 0))
    {
      throw new IndexOutOfBoundsException();
    }
    else if (length == 0)
    {
      return;
    }

    // The number of bytes to write now.
    int writeNow = length;
    while (length > 0)
    {
      writeNow = length;
      if (canRotate())
      {
        // Each chunk is capped at the room left in the current file. For example, with maxSize 10
        // and 7 bytes already written, a write of 8 sends 3 bytes, rotates, then sends 5 to the
        // next file.
        writeNow = (int) Math.min(length, maxSize - bytesWritten);
      }

      stream.write(value, offset, writeNow);

      offset += writeNow;
      length -= writeNow;
      bytesWritten += writeNow;

      if (canRotate() && bytesWritten >= maxSize)
      {
        // Rotation happens as soon as a chunk fills the current file, so rotated files never
        // exceed maxSize.
        openFile(fileName);
      }
    }
  }

  @Override
  public void flush() throws IOException
  {
    stream.flush();
  }

  @Override
  public void close() throws IOException
  {
    stream.close();
  }

  @Override
  public void write(int b) throws ErrorCodeException
  {
    // Unlike the array write, a single byte rotates before writing, when the current file is
    // already full.
    if (canRotate() && bytesWritten >= maxSize)
    {
      openFile(fileName);
    }
    try
    {
      stream.write(b);
    }
    catch (IOException ex)
    {
      throw new ErrorCodeException(3, "Cannot create file \"" + fileName + "\".");
    }
    bytesWritten++;
  }

  public int getFileIndex()
  {
    return this.fileIndex;
  }

  private boolean canRotate()
  {
    return maxSize > 0 && fileName.indexOf("?") > 0;
  }
}
