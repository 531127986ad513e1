package WelveVex;

/**
 * Reads a signed SMALLINT column value: text digits, or 2 little-endian bytes in binary mode.
 * ByteColumnReader reads TINYINT through it with its own type and binary width.
 */
class ShortColumnReader implements ValueReader
{
  private final String encoding;
  private final ColumnInfo2 column;
  private final ValueConverter2 converter;
  private final int sqlType;

  private int value;
  private boolean eof;
  private boolean binaryMode;

  public ShortColumnReader(String encoding, ColumnInfo2 column, ValueConverter2 converter)
  {
    this(encoding, column, converter, 5);
  }

  ShortColumnReader(String encoding, ColumnInfo2 column, ValueConverter2 converter, int sqlType)
  {
    this.encoding = encoding;
    this.column = column;
    this.converter = converter;
    this.sqlType = sqlType;
  }

  @Override
  public Object getValue(int targetType) throws Exception
  {
    if (eof) return null;

    // The column's own type and the generic object requests get the number as it is; every
    // other type goes through its decimal text and the converter.
    if (targetType == sqlType || targetType == 2000 || targetType == -99) {
      return Integer.valueOf(value);
    }
    return converter.convertValue(String.valueOf(value), targetType, column.getScale());
  }

  @Override
  public void reset()
  {
    value = 0;
    eof = false;
  }

  @Override
  public void setBytes(byte[] buffer, int offset, int length) throws Exception
  {
    // A negative length marks SQL NULL.
    if (length < 0) {
      eof = true;
      return;
    }
    if (binaryMode) {
      value = readBinary(buffer, offset);
    }
    else {
      value = Integer.parseInt(new String(buffer, offset, length, encoding).trim());
    }
  }

  int readBinary(byte[] buffer, int offset)
  {
    return (short) BinaryReader.unsignedShortLittleEndianAt(buffer, offset);
  }

  public void setBinaryMode(boolean value) {
    this.binaryMode = value;
  }
}
