package WelveVex;

/**
 * Reads a signed TINYINT column value: text digits, or 1 byte in binary mode.
 */
class ByteColumnReader extends ShortColumnReader
{
  public ByteColumnReader(String encoding, ColumnInfo2 column, ValueConverter2 converter)
  {
    super(encoding, column, converter, -6);
  }

  @Override
  int readBinary(byte[] buffer, int offset)
  {
    return buffer[offset];
  }
}
