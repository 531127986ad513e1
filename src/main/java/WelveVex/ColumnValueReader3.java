/*
 * Reads one integer column value from raw bytes, either as little-endian binary of 1, 2 or 4 bytes
 * or as text that the decoder turns into characters and passes to write, which folds decimal
 * digits into an int. getValue then returns that int directly or converts its decimal text to the
 * requested type, and reset clears it before the next value.
 */
package WelveVex;

/**
 * Used to read values coming back in a result. 
 * There is an instance of this class per column per result. 
 */
class ColumnValueReader3 implements ValueReader, CharSink
{
  private final ChunkedTextDecoder parser;
  private final ColumnInfo2 column;
  private final ValueConverter2 converter;
  
  /**
   * The running result: write multiplies it by ten for each digit, so it must be zero, set by
   * reset, before a new value starts.
   */
  private int value;
  private boolean eof;
  private boolean strict;
  private boolean binaryMode;
  
  public ColumnValueReader3(String encoding, ColumnInfo2 column, ValueConverter2 converter, boolean strict)
  {
    this.parser = new ChunkedTextDecoder(encoding, this);
    this.column = column;
    this.converter = converter;
    this.strict = strict;
  }

  @Override
  public Object getValue(int targetType) throws Exception
  {
    if (eof) return null;
    
    // These target types get the int exactly as read; any other type is converted from its decimal
    // text using the column scale.
    if (targetType == 4 || targetType == 2000 || targetType == -99) {
      return value;
    }
    else {
      String text = StringUtils2.fromInt(value);
      return converter.convertValue(text, targetType, column.getScale());
    }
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
    if (length < 0) {
      eof = true;
      return;
    }

    // In binary mode a binary length other than 0, 1, 2 or 4 leaves the value as it was.
    if (binaryMode) {
      if (length == 0) {
        eof = true;
      }
      else if (length == 1) {
        value = BinaryReader.unsignedByteAt(buffer, offset);
      }
      else if (length == 2) {
        value = BinaryReader.unsignedShortLittleEndianAt(buffer, offset);
      }
      else if (length == 4) {
        value = BinaryReader.intLittleEndianAt(buffer, offset);
      }
    }
    else {
      parser.decode(buffer, offset, length);
    }
  }
  
   public void setBinaryMode(boolean value) {
    this.binaryMode = value;
  }

	@Override
	public void write(char[] buffer, int offset, int length) 
	{
    // Digits are folded in order after an optional leading sign: for "-42" the value goes 4, then
    // 42, and the sign at the end makes it -42.
    int sign = 1;

    for(int i = 0; i < length; i++)
    {
      char c = buffer[offset + i];
      
      if (i == 0 && c == '-')
      {
        sign = -1;
      }
      else if (i == 0 && c == '+') {
        // do nothing
      }
      else {
        value *= 10;
        value += c - '0';
      } 
    }

    value *= sign;
	}
}
