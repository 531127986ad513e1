package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes raw Snappy data, as BlockCompressOutputStream writes it: a preamble holding the
 * uncompressed length as a varint, then literal and copy elements. Copies reach back at most
 * 65536 bytes, so only that much of the decoded output is kept. The preamble is read by
 * readPreamble, or by the first read if it was not read before.
 */
public class CompressionReader extends InputStream {

  private static final int WINDOW_SIZE = 1 << 16;

  private InputStream source = null;
  private boolean closeSource = false;

  // decoded bytes; the last WINDOW_SIZE of them stay for copies, the ones from readPos on are
  // not read yet
  private byte[] window = new byte[WINDOW_SIZE * 2];
  private int writePos = 0;
  private int readPos = 0;

  private boolean preambleRead = false;
  private long uncompressedLength = 0L;
  // decoded bytes so far, including those not read yet
  private long produced = 0L;
  // bytes handed to the caller
  private long delivered = 0L;

  public CompressionReader(InputStream source) {
    this.source = source;
  }

  /**
   * Reads the varint that gives the uncompressed length, for example 0xFE 0x03 gives 510.
   */
  public void readPreamble() throws IOException {
    long value = 0L;
    int shift = 0;
    while (true) {
      int b = this.source.read();
      if (b == -1) {
        throw new SqlException(102, "Unexpected end of stream in the header.");
      }
      // five bytes give at most 32 bits
      if (shift > 28) {
        throw new SqlException(101, "Invalid Snappy preamble.");
      }
      value |= (long)(b & 0x7F) << shift;
      if ((b & 0x80) == 0) {
        break;
      }
      shift += 7;
    }
    this.uncompressedLength = value;
    this.preambleRead = true;
  }

  public long getUncompressedLength() {
    return this.uncompressedLength;
  }

  /**
   * Makes the reader ready for the next stream from the same source: the next read starts with
   * its preamble.
   */
  public void restart() {
    this.writePos = 0;
    this.readPos = 0;
    this.preambleRead = false;
    this.uncompressedLength = 0L;
    this.produced = 0L;
    this.delivered = 0L;
  }

  /**
   * The number of decoded bytes still to be read from the current stream.
   */
  public long remaining() throws IOException {
    if (!this.preambleRead) {
      readPreamble();
    }
    return this.uncompressedLength - this.delivered;
  }

  public void setCloseSource(boolean closeSource) {
    this.closeSource = closeSource;
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    int count = read(one, 0, 1);
    return count == -1 ? -1 : one[0] & 0xff;
  }

  /**
   * Fills buffer as far as the stream goes; returns -1 once all uncompressed bytes were read.
   */
  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (length == 0) {
      return 0;
    }
    if (!this.preambleRead) {
      readPreamble();
    }
    int total = 0;
    while (total < length) {
      if (this.readPos == this.writePos) {
        if (this.produced >= this.uncompressedLength) {
          break;
        }
        decodeElement();
        continue;
      }
      int count = Math.min(length - total, this.writePos - this.readPos);
      System.arraycopy(this.window, this.readPos, buffer, offset + total, count);
      this.readPos += count;
      this.delivered += count;
      total += count;
    }
    return total == 0 ? -1 : total;
  }

  @Override
  public void close() throws IOException {
    if (this.closeSource) {
      this.source.close();
    }
  }

  /**
   * Decodes one literal or copy element into the window. The low two bits of the tag give the
   * kind: 0 a literal, 1 a copy with an 11-bit offset, 2 and 3 copies with 2 and 4 offset bytes.
   */
  private void decodeElement() throws IOException {
    int tag = readSourceByte();
    int length;
    switch (tag & 0x03) {
      case 0:
        length = tag >>> 2;
        // 60 to 63 say that 1 to 4 length bytes follow, low byte first
        if (length >= 60) {
          length = (int)readLittleEndian(length - 59);
        }
        length += 1;
        if (length <= 0 || this.produced + length > this.uncompressedLength) {
          throw new SqlException(101, "Invalid Snappy literal length.");
        }
        while (length > 0) {
          makeRoom();
          int count = Math.min(length, this.window.length - this.writePos);
          readSourceFully(this.window, this.writePos, count);
          this.writePos += count;
          this.produced += count;
          length -= count;
        }
        break;
      case 1:
        length = 4 + ((tag >>> 2) & 0x07);
        copy(((tag >>> 5) << 8) | readSourceByte(), length);
        break;
      case 2:
        length = 1 + (tag >>> 2);
        copy((int)readLittleEndian(2), length);
        break;
      default:
        length = 1 + (tag >>> 2);
        long offset = readLittleEndian(4);
        if (offset > WINDOW_SIZE) {
          throw new SqlException(101, "Invalid Snappy copy offset.");
        }
        copy((int)offset, length);
        break;
    }
  }

  /**
   * Copies length bytes that start offset bytes back; the ranges may overlap, so a copy with
   * offset 1 repeats the last byte.
   */
  private void copy(int offset, int length) throws IOException {
    if (offset <= 0 || offset > this.produced || this.produced + length > this.uncompressedLength) {
      throw new SqlException(101, "Invalid Snappy copy element.");
    }
    makeRoom();
    for (int i = 0; i < length; i++) {
      this.window[this.writePos] = this.window[this.writePos - offset];
      this.writePos++;
    }
    this.produced += length;
  }

  /**
   * Moves the last WINDOW_SIZE bytes to the front once the window cannot take another element of
   * up to 64 bytes, and grows it if that frees too little; bytes not read yet are always kept.
   */
  private void makeRoom() {
    if (this.writePos + 64 <= this.window.length) {
      return;
    }
    int keepFrom = Math.min(this.readPos, this.writePos - WINDOW_SIZE);
    if (keepFrom > 0) {
      System.arraycopy(this.window, keepFrom, this.window, 0, this.writePos - keepFrom);
      this.writePos -= keepFrom;
      this.readPos -= keepFrom;
    }
    if (this.writePos + 64 > this.window.length) {
      byte[] bigger = new byte[this.window.length * 2];
      System.arraycopy(this.window, 0, bigger, 0, this.writePos);
      this.window = bigger;
    }
  }

  private long readLittleEndian(int count) throws IOException {
    long value = 0L;
    for (int i = 0; i < count; i++) {
      value |= (long)readSourceByte() << (8 * i);
    }
    return value;
  }

  private int readSourceByte() throws IOException {
    int b = this.source.read();
    if (b == -1) {
      throw new SqlException(102, "Unexpected end of the compressed data.");
    }
    return b;
  }

  private void readSourceFully(byte[] buffer, int offset, int length) throws IOException {
    while (length > 0) {
      int count = this.source.read(buffer, offset, length);
      if (count == -1) {
        throw new SqlException(102, "Unexpected end of the compressed data.");
      }
      offset += count;
      length -= count;
    }
  }
}
