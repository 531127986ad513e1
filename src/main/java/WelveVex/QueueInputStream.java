package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream over a queue of bytes that keeps receiving data while it is read. When the queue
 * is empty, the bulk read returns 0 (more may be appended later) and after close -1; the
 * one-byte read can only give -1 then.
 */
class QueueInputStream extends InputStream {

  private byte[] data = new byte[4096];
  // unread bytes are data[start..end)
  private int start = 0;
  private int end = 0;
  private boolean closed = false;

  public void append(byte[] bytes) {
    appendRange(bytes, 0, bytes.length);
  }

  /** Appends the bytes of value from offset up to (not including) endOffset. */
  public void appendRange(byte[] value, int offset, int endOffset) {
    int count = endOffset - offset;
    if (value == null || count <= 0) {
      return;
    }
    if (this.end + count > this.data.length) {
      compact();
      if (this.end + count > this.data.length) {
        byte[] bigger = new byte[Math.max(this.data.length * 2, this.end + count)];
        System.arraycopy(this.data, 0, bigger, 0, this.end);
        this.data = bigger;
      }
    }
    System.arraycopy(value, offset, this.data, this.end, count);
    this.end += count;
  }

  /**
   * Moves the unread bytes to the front, dropping the ones already read.
   */
  public void compact() {
    if (this.start > 0) {
      System.arraycopy(this.data, this.start, this.data, 0, this.end - this.start);
      this.end -= this.start;
      this.start = 0;
    }
  }

  @Override
  public int read() throws IOException {
    if (this.start < this.end) {
      return this.data[this.start++] & 0xff;
    }
    return -1;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (this.start == this.end) {
      return this.closed ? -1 : 0;
    }
    int count = Math.min(length, this.end - this.start);
    System.arraycopy(this.data, this.start, buffer, offset, count);
    this.start += count;
    return count;
  }

  @Override
  public int available() {
    return this.end - this.start;
  }

  @Override
  public void close() throws IOException {
    this.closed = true;
  }
}
