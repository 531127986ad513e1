package WelveVex;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Base class for table driven character sets.
 */
public abstract class LookupCharset extends Charset {
  final int unitSize;
  final String mapping;
  final String[] rows;
  final String fallback;

  char[][] rowChars;
  char[] flatChars;
  private volatile boolean tablesReady;

  char[] encodeIndex;
  char[] encodeRows;
  private volatile boolean encodeReady;

  /**
   * Unmappable characters are written as these two replacement bytes.
   */
  private byte[] replacement = {(byte)'B', (byte)'o'};

  /**
   * Second bytes of double-byte codes must lie in 0x40..0xfe; rowChars rows are indexed from
   * lowByte.
   */
  private int lowByte = 0x40;
  private int highByte = 0xfe;

  /**
   * Creates a new character set with the specified name and tables.
   *
   * @param unitSize the unit size value of this character set.
   * @param name the canonical name of the character set to construct.
   * @param mapping the single byte decode mapping.
   * @param rows the decode rows for lead bytes; a null row is unused.
   * @param fallback the fallback ranges used to build the encode tables.
   */
  public LookupCharset(int unitSize, String name, String mapping, String[] rows, String fallback) {
    super(name, null);
    this.unitSize = unitSize;
    this.mapping = mapping;
    this.rows = rows;
    this.fallback = fallback;
    initialize();
  }

  /**
   * setup must create rowChars and encodeIndex first, since the build methods synchronize on them.
   */
  private void initialize() {
    setup();
    tablesReady = false;
    encodeReady = false;
    buildDecodeTables();
    buildEncodeTables();
  }

  /**
   * Prepares the table arrays before they are filled.
   */
  protected abstract void setup();

  /**
   * Returns the maximum number of bytes needed to represent the given characters.
   */
  public int maxByteLength(char[] chars, int offset, int length) {
    // Assumes at most two bytes per char; a 3-char input reserves 6 bytes.
    return length << 1;
  }

  /**
   * Converts the specified sub-array of chars to bytes, returning the total number of bytes in the result.
   */
  public int encodeChars(char[] chars, int offset, int length, byte[] bytes, int bytesOffset) {
    int bytesRead = bytesOffset;
    int end = offset + length;
    int bl = bytes.length;
    while (offset < end) {
      char c = chars[offset++];
      int n = encodeChar(c);
      if (n == CharMapBuilder.unmapped) {
        // A surrogate pair with no mapping consumes both chars but yields one replacement.
        if (CharMapBuilder.isHighSurrogate(c) && (offset < end) && CharMapBuilder.isLowSurrogate(chars[offset])) {
          offset++;
        }
        bytes[bytesRead++] = replacement[0];
        if (replacement.length > 1) {
          bytes[bytesRead++] = replacement[1];
        }
      }
      else if (n > CharMapBuilder.byteMask) {
        bytes[bytesRead++] = (byte)(n >> 8);
        bytes[bytesRead++] = (byte)(n);
      }
      else {
        bytes[bytesRead++] = (byte)(n);
      }
    }
    return bytesRead - bytesOffset;
  }

  /**
   * Returns the number of chars reserved for decoding the given bytes.
   */
  public int maxCharLength(byte[] bytes, int offset, int length) {
    // Each byte yields at most one char, e.g. 10 bytes reserve 10 chars.
    return length;
  }

  /**
   * Converts the specified sub-array of bytes to chars, returning the total number of chars in the result.
   */
  public int decodeBytes(byte[] bytes, int offset, int length, char[] chars, int charsOffset) {
    int charsPos = charsOffset;
    int end = offset + length;
    char unmappedChar = (char)65533;
    while (offset < end) {
      int b0 = bytes[offset++] & 0xFF;
      char c = flatChars[b0];
      // A skip entry marks a lead byte; the next byte selects the char from that lead's row.
      if (c == CharMapBuilder.skipChar) {
        if (offset < end) {
          int b1 = bytes[offset++] & 0xFF;
          if ((b1 >= lowByte && b1 <= highByte && (c = rowChars[b0][b1 - lowByte]) != CharMapBuilder.skipChar)
            || (rowChars[b0] != CharMapBuilder.TABLE && rowChars[b1] == CharMapBuilder.TABLE && decodeChar(b1) == CharMapBuilder.skipChar)) {
          }
          else {
            // An invalid second byte is pushed back so it is decoded again as a char of its own.
            offset--;
          }
        }
        // A lone lead byte at the end, or an invalid pair, decodes to U+FFFD.
        if (c == CharMapBuilder.skipChar) {
          c = unmappedChar;
        }
      }
      chars[charsPos++] = c;
    }
    return charsPos - charsOffset;
  }

  /**
   * Returns the given size doubled.
   *
   * @param n the input size to scale up.
   */
  public int scaleUp(int n) {
    return n << 1;
  }

  /**
   * Returns the given size unchanged.
   *
   * @param n the input size.
   */
  public int identity(int n) {
    return n;
  }

  /**
   * Converts the specified character to byte(s).
   */
  public int encodeChar(char c) {
    // Two-level lookup: the high byte picks a row offset, the low byte indexes inside it.
    return encodeIndex[encodeRows[c >> 8] + (c & 0xff)];
  }

  /**
   * Converts the specified byte to a character.
   */
  public char decodeChar(int b) {
    return flatChars[b];
  }

  void buildDecodeTables() {
    // Double-checked under a lock so tables are built once; the volatile flag publishes them.
    if (!tablesReady) {
      synchronized (rowChars) {
        if (!tablesReady) {
          for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) {
              rowChars[i] = CharMapBuilder.TABLE;
            }
            else {
              rowChars[i] = rows[i].toCharArray();
            }
          }
          flatChars = mapping.toCharArray();
          tablesReady = true;
        }
      }
    }
  }

  void buildEncodeTables() {
    if (!encodeReady) {
      synchronized (encodeIndex) {
        if (!encodeReady) {
          CharMapBuilder.buildRangeTable(rows, mapping, null, fallback, 0x40, 0xfe, encodeIndex, encodeRows);
          encodeReady = true;
        }
      }
    }
  }

  /**
   * This character set is not considered to contain any other one.
   */
  @Override
  public boolean contains(Charset cs) {
    return false;
  }

  /**
   * Returns a new AlphabetCodec decoder for this character set.
   */
  @Override
  public CharsetDecoder newDecoder() {
    return new AlphabetCodec(this, rowChars, flatChars, 0x40, 0xfe);
  }

  /**
   * Returns a new DoubleByteEncoder encoder for this character set.
   */
  @Override
  public CharsetEncoder newEncoder() {
    return new DoubleByteEncoder(this, 2.0f, 2.0f, replacement, encodeIndex, encodeRows);
  }
}
