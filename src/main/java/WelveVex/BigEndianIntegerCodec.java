package WelveVex;

/**
 * The default integer codec of PacketBuffer: integers are stored in network (big-endian) byte
 * order, using the given number of bytes.
 */
class BigEndianIntegerCodec extends IntegerCodec {

  @Override
  public void write(long value, byte[] bytes, int arrayIndex, int length) {
    for (int i = length - 1; i >= 0; i--) {
      bytes[arrayIndex + i] = (byte) (value & 0xff);
      value >>>= 8;
    }
  }

  @Override
  public long read(byte[] buffer, int index, int length) {
    long value = 0;
    for (int i = 0; i < length; i++) {
      value = (value << 8) | (buffer[index + i] & 0xff);
    }
    return value;
  }
}
