package WelveVex;

import java.io.IOException;

/**
 * Builds the payload of a MySQL client packet. Integers are written little-endian, as the MySQL
 * client protocol sends them; buildPacket frames the payload with the 3-byte length and the
 * sequence id, splitting payloads of 0xFFFFFF bytes or more into several packets.
 */
class MysqlPacketBuilder {
  /**
   * 16777215 is 0xFFFFFF, the largest payload length that fits in the 3-byte header.
   */
  private static final int MAX_PAYLOAD = 16777215;

  private byte[] buffer;
  private int size = 0;

  public MysqlPacketBuilder() {
    this.buffer = new byte[256];
  }

  private void ensureCapacity(int extra) {
    if (this.size + extra > this.buffer.length) {
      byte[] grown = new byte[Math.max(this.buffer.length * 2, this.size + extra)];
      System.arraycopy(this.buffer, 0, grown, 0, this.size);
      this.buffer = grown;
    }
  }

  public void writeByte(int value) {
    ensureCapacity(1);
    this.buffer[this.size++] = (byte) value;
  }

  public void writeBytes(byte[] data) {
    if (data == null) {
      return;
    }
    ensureCapacity(data.length);
    System.arraycopy(data, 0, this.buffer, this.size, data.length);
    this.size += data.length;
  }

  private void writeIntLE(long value, int length) {
    ensureCapacity(length);
    for (int i = 0; i < length; i++) {
      this.buffer[this.size++] = (byte) (value & 0xff);
      value >>>= 8;
    }
  }

  /**
   * Writes a 4-byte little-endian integer.
   */
  public void writeInt4(int value) {
    writeIntLE(value, 4);
  }

  /**
   * Writes a length-encoded integer: one byte below 251, else a 0xFC, 0xFD or 0xFE marker followed
   * by 2, 3 or 8 bytes.
   */
  public void writeLength(long value) {
    if (value >= 0 && value < 251) {
      writeByte((int) value);
    } else if (value >= 0 && value < 0x10000L) {
      writeByte(0xfc);
      writeIntLE(value, 2);
    } else if (value >= 0 && value < 0x1000000L) {
      writeByte(0xfd);
      writeIntLE(value, 3);
    } else {
      writeByte(0xfe);
      writeIntLE(value, 8);
    }
  }

  /**
   * Writes the text in the charset's encoding, with no terminator or length; a null charset
   * writes UTF-8 and a null text writes nothing.
   */
  public void writeString(String text, CharsetSpec charset) throws IOException {
    if (text == null) {
      return;
    }
    writeBytes(text.getBytes(charset == null ? "UTF-8" : charset.getEncoding()));
  }

  /**
   * Writes the text in the charset's encoding followed by a zero byte.
   */
  public void writeNulTerminated(String text, CharsetSpec charset) throws IOException {
    writeString(text, charset);
    writeByte(0);
  }

  /**
   * Returns a copy of the payload written so far.
   */
  public byte[] getBytes() {
    byte[] result = new byte[this.size];
    System.arraycopy(this.buffer, 0, result, 0, this.size);
    return result;
  }

  public byte[] toByteArray() {
    return getBytes();
  }

  public void reset() {
    this.size = 0;
  }

  /**
   * Frames the payload as packets: 3-byte little-endian length, then the sequence id, which grows
   * by one for each further packet of a split payload. A payload whose length is a multiple of
   * 0xFFFFFF ends with an empty packet.
   */
  public byte[] buildPacket(byte sequenceId) {
    int packets = this.size / MAX_PAYLOAD + 1;
    byte[] result = new byte[this.size + packets * 4];
    int src = 0;
    int dst = 0;
    int seq = sequenceId & 0xff;
    for (int i = 0; i < packets; i++) {
      int chunk = Math.min(MAX_PAYLOAD, this.size - src);
      result[dst] = (byte) (chunk & 0xff);
      result[dst + 1] = (byte) ((chunk >>> 8) & 0xff);
      result[dst + 2] = (byte) ((chunk >>> 16) & 0xff);
      result[dst + 3] = (byte) seq;
      System.arraycopy(this.buffer, src, result, dst + 4, chunk);
      src += chunk;
      dst += chunk + 4;
      seq = (seq + 1) & 0xff;
    }
    return result;
  }
}
