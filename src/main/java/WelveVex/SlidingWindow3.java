/*
 * Keeps a byte window over an InputStream, with history behind the current position and lookahead
 * ahead of it. Call configure, setInput and reset before reading. moveNext advances one byte and,
 * once past safeLimit, slides the kept bytes to the front and refills the buffer. position and
 * count are relative to windowStart.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;

public class SlidingWindow3
{
  public byte[] buffer;
  InputStream input;

  int safeLimit, bufferLimit, historySize, matchMaxLength;
  public int count, position, bufferSize, windowStart;
  boolean endOfInput;
  
  // Moves the kept history and the unread bytes to the start of the buffer
  public void slide ()
  {
    // Keeps historySize + 1 bytes before the position. Example: windowStart 0, position 120 and
    // historySize 100 give 20, so 19 bytes are dropped and windowStart becomes -19.
    int countToMove = windowStart + position - historySize;
    if (countToMove > 0)
      countToMove--;

    int size = windowStart + count - countToMove;

    for (int i = 0; i < size; i++)
      buffer[i] = buffer[countToMove + i];

    windowStart -= countToMove;
  }

  public void fillBuffer ()
  throws IOException
  {
    if (endOfInput)
      return;
      
    while (true)
    {
      // Free space after the last byte read; the loop reads until the buffer is full or the stream
      // ends.
      int toRead = 0 - windowStart + bufferSize - count;
      if (toRead == 0)
        break;
      int read = input.read (buffer, windowStart + count, toRead);
      if (read == -1)
      {
        // At end of input every byte read is safe, capped so the window never runs past
        // bufferLimit.
        safeLimit = count;
        if (windowStart + safeLimit > bufferLimit)
          safeLimit = bufferLimit - windowStart;
        endOfInput = true;
        break;
      }
      count += read;
      if (count >= position + matchMaxLength)
        safeLimit = count - matchMaxLength;
    }
  }

  void releaseBuffer ()
  {
    buffer = null;
  }

  public void configure (int keepSizeBefore, int keepSizeAfter, int keepSizeReserv)
  {
    historySize = keepSizeBefore;
    matchMaxLength = keepSizeAfter;
    // Example: arguments 100, 10 and 20 give a 130-byte buffer and a bufferLimit of 120.
    int blockSize = keepSizeBefore + keepSizeAfter + keepSizeReserv;
    if (buffer == null || bufferSize != blockSize)
    {
      releaseBuffer ();
      bufferSize = blockSize;
      buffer = new byte [bufferSize];
    }
    bufferLimit = bufferSize - keepSizeAfter;
  }
  
  public void setInput (InputStream is)
  {
    input = is;
  }

  public void clearInput ()
  {
    input = null;
  }
  
  public void reset ()
  throws IOException
  {
    windowStart = 0;
    position = 0;
    count = 0;
    endOfInput = false;
    fillBuffer ();
  }

  public void moveNext ()
  throws IOException
  {
    position++;
    if (position > safeLimit)
    {
      if (windowStart + position > bufferLimit)
        slide ();
      fillBuffer ();
    }
  }

  public byte peekByte (int dist)
  {
    return buffer [windowStart + position + dist];
  }

  // Counts how many bytes at the given index repeat the bytes distance + 1 positions earlier
  public int matchLength (int index, int distance, int limit)
  {
    int lim = limit;
    
    // Near the end of input, the limit is cut to the bytes actually read.
    if (endOfInput && position + index + lim > count)
      lim = count - (position + index);
    
    distance++;
    int offset = windowStart + position + index;
    int len = 0;
    while (len < lim && buffer [offset + len] == buffer [offset + len - distance])
      len++;
    return len;
  }

  public int available ()
  {
    return count - position;
  }
  
  public void skipBytes (int num)
  {
    // Every relative counter drops by num, so absolute positions stay where they were.
    windowStart += num;
    safeLimit -= num;
    position -= num;
    count -= num;
  }
}
