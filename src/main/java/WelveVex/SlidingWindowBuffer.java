/*
 * Keeps a circular output window where bytes are written directly or copied from earlier
 * positions. The unsent span goes to the output stream whenever the buffer end is reached or flush
 * is called. setBufferSize and setOutput must both run before any write.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

public class SlidingWindowBuffer {
  byte[] buffer;
  int size = 0;
  /**
   * position is the next write index, and pending marks the first byte not yet flushed.
   */
  int position;
  int pending;
  OutputStream output;
  public void setBufferSize(int bufferSize)
  {
    if(buffer == null || size != bufferSize) buffer = new byte[bufferSize];
    size = bufferSize;
    position = 0;
    pending = 0;
  }
  public void setOutput(OutputStream output)
    throws IOException
  {
    this.close();
    this.output = output;
  }
  public void close()
    throws IOException
  {
    this.flush();
    this.output = null;
  }
  public void setAvailable(boolean available)
  {
    if(!available) pending = position = 0;
  }
  public void flush()
    throws IOException
  {
    int count = position - pending;
    if(count == 0) return;
    output.write(buffer, pending, count);
    if(position >= size) position = 0;
    pending = position;
  }
  // Repeats len bytes starting dist + 1 bytes back in the circular buffer.
  public void copyMatch(int dist, int len)
    throws IOException
  {
    // Example: with size 8, position 2 and dist 3, src is -2, which wraps to 6.
    int src = position - (dist + 1);
    if(src < 0) src += size;
    while(len-- != 0)
    {
      if(src >= size) src = 0;
      buffer[position++] = buffer[src++];
      if(position >= size) flush();
    }
  }
  public void writeByte(byte data)
    throws IOException
  {
    buffer[position++] = data;
    if(position >= size) flush();
  }
  // Returns the byte dist + 1 positions back in the circular buffer.
  public byte peekByte(int dist)
  {
    int index = position - (dist + 1);
    if(index < 0) index += size;
    return buffer[index];
  }
}
