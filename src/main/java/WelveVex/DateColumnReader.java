package WelveVex;

/**
 * Reads a DATE column value: "YYYY-MM-DD" text, or in binary mode a length of 0 (the zero date)
 * or 4 (2-byte little-endian year, month, day). With zeroDateToNull the zero date 0000-00-00 reads
 * as SQL NULL; the date text goes to the converter for the requested type.
 */
class DateColumnReader implements ValueReader
{
  private final String encoding;
  private final ColumnInfo2 column;
  private final ValueConverter2 converter;
  private final boolean zeroDateToNull;

  private String value;
  private boolean eof;
  private boolean binaryMode;

  public DateColumnReader(String encoding, ColumnInfo2 column, ValueConverter2 converter, boolean zeroDateToNull)
  {
    this.encoding = encoding;
    this.column = column;
    this.converter = converter;
    this.zeroDateToNull = zeroDateToNull;
  }

  @Override
  public Object getValue(int targetType) throws Exception
  {
    if (eof) return null;
    if (zeroDateToNull && value.startsWith("0000-00-00")) {
      return null;
    }
    if (targetType == 2000 || targetType == -99) {
      targetType = 91;
    }
    return converter.convertValue(value, targetType, column.getScale());
  }

  @Override
  public void reset()
  {
    value = null;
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
      int year = 0;
      int month = 0;
      int day = 0;
      if (length >= 4) {
        year = BinaryReader.unsignedShortLittleEndianAt(buffer, offset);
        month = BinaryReader.unsignedByteAt(buffer, offset + 2);
        day = BinaryReader.unsignedByteAt(buffer, offset + 3);
      }
      value = pad(year, 4) + "-" + pad(month, 2) + "-" + pad(day, 2);
    }
    else {
      value = new String(buffer, offset, length, encoding);
    }
  }

  private static String pad(int number, int width)
  {
    String text = String.valueOf(number);
    while (text.length() < width) {
      text = "0" + text;
    }
    return text;
  }

  public void setBinaryMode(boolean value) {
    this.binaryMode = value;
  }
}
