/*
 * Builds reverse lookup tables that turn a UNICODE char into a byte code through two levels:
 * pageIndex maps a char's high byte to the start of a 256-slot page in table, and the low byte
 * picks the slot. Pages are handed out in order of first use. So table needs 256 slots for each
 * distinct high byte met, plus one unused page in buildRangeTable.
 */
package WelveVex;

public class CharMapBuilder {
  public static final char[] TABLE = new char[256];
  public static char unmapped = '\uFFFD';
  /**
   * Marks entries to leave out, and it holds the same value as unmapped.
   */
  public static char skipChar = '\uFFFD';
  public static int byteMask = 255;

  public final static char highSurrogateStart = '\uD800';
  public final static char highSurrogateEnd = '\uDBFF';
  public final static char lowSurrogateStart = '\uDC00';
  public final static char lowSurrogateEnd = '\uDFFF';

  static {
    fill(TABLE, unmapped);
  }

  public static boolean isHighSurrogate(char ch) {
    // The high range stops before DC00 and the low range ends at DFFF inclusive, hence the + 1.
    return ch >= highSurrogateStart && ch < lowSurrogateStart;
  }
  public static boolean isLowSurrogate(char ch) {
    return ch >= lowSurrogateStart && ch < lowSurrogateEnd + 1;
  }
  public static boolean isSurrogate(char ch) {
    return ch >= highSurrogateStart && ch < lowSurrogateEnd + 1;
  }

  /**
   *  Builds a character mapping table whose entries represent static mappings
   *  from UNICODE to single-byte character sets.
   **/
  static void buildTable(char[] chars, char[] pairs, char[] table, char[] pageIndex) {
    // pageIndex is reset as well, since unmapped there means no page has been given yet.
    fill(pageIndex, unmapped);
    fill(table, unmapped);
    int next = 0;

    // process without surrogate
    for (int idx = 0; idx < chars.length; idx++) {
      char ch = chars[idx];
      if (ch == skipChar) continue;

      int hi = ch >> 8;
      if (pageIndex[hi] == unmapped) {
        pageIndex[hi] = (char)(next);
        next += 256; // give new page
      }

      // The stored code is the index with its top bit flipped: index 0 gives 128 and index 200
      // gives 72.
      table[pageIndex[hi] + (ch & 0xff)] = (char)(idx >= 128 ? idx - 128 : idx + 128);
    }

    // process surrogate pairs and counterpart
    if (pairs != null) {
      // Pairs are read two chars at a time. The page is chosen by the low surrogate, and its slot
      // stores the high surrogate.
      for (int idx = 0; idx < pairs.length; ) {
        char high = pairs[idx++]; // high surrogate
        char low  = pairs[idx++]; // lower counterpart

        int hi = low >> 8;
        if (pageIndex[hi] == unmapped) {
          pageIndex[hi] = (char)(next);
          next += 256; // give new page
        }

        table[pageIndex[hi] + (low & 0xff)] = high;
      }
    }
  }

  /**
   *  Fills an array with the given char.
   **/
  public static void fill(char[] chars, char fill) {
    for (int idx = 0, count = chars.length; idx < count; idx++)
      chars[idx] = fill;
  }

  static void buildRangeTable(String[] rows, String skipChars, String skipPairs, String pairs,
    int minChar, int maxChar, char[] table, char[] pageIndex) {

    fill(table, unmapped);
    char[][] rangeRows = new char[rows.length][];
    char[] skipRow = null;
    // Pages start at 0x100 because pageIndex must arrive zero-filled, and 0 there means no page
    // yet. Only table is reset here.
    int nextOffset = 0x0100;

    if (skipChars != null) {
      skipRow = skipChars.toCharArray();
    }

    for (int idx = 0; idx < rows.length; idx++) {
      if (rows[idx] != null) {
        rangeRows[idx] = rows[idx].toCharArray();
      }
    }

    // build skip table
    if (skipPairs != null) {
      for (int idx = 0; idx < skipPairs.length(); ) {
        char high = skipPairs.charAt(idx++);
        char low  = skipPairs.charAt(idx++);

        // A skip pair blanks an entry only if it still holds that char. Codes below 0x100 are
        // looked up in the single-byte row; others are looked up in their high byte's row, at
        // column low byte minus minChar.
        if (high < 0x100 && skipRow != null) {
          if (skipRow[high] == low) {
            skipRow[high] = skipChar;
          }
        } else if (rangeRows[high >> 8][(high & 0xff) - minChar] == low) {
          rangeRows[high >> 8][(high & 0xff) - minChar] = skipChar;
        }
      }
    }

    // map the single-byte chars
    if (skipRow != null) {
      for (int offset = 0; offset < skipRow.length; offset++) {
        char ch = skipRow[offset];
        if (ch == skipChar) continue;

        int byteOffset = pageIndex[ch >> 8];
        if (byteOffset == 0) { // new page offset
          byteOffset = nextOffset;
          nextOffset += 256;
          pageIndex[ch >> 8] = (char)byteOffset;
        }
        table[byteOffset + (ch & 0xff)] = (char)offset;
      }
    }

    // map each row over the range minChar..maxChar
    for (int indx = 0; indx < rows.length; indx++) {
      char[] row = rangeRows[indx];
      if (row == null) continue;

      for (int col = minChar; col <= maxChar; col++) {
        char ch = row[col - minChar];
        if (ch == skipChar) continue;

        int cell = pageIndex[ch >> 8];
        if (cell == 0) { // new page offset
          cell = nextOffset;
          nextOffset += 256;
          pageIndex[ch >> 8] = (char)cell;
        }
        // Row 0x81, column 0x40 stores code 0x8140. Later writes overwrite earlier ones, so rows
        // win over single-byte entries, and the (code, char) pairs below win over both.
        table[cell + (ch & 0xff)] = (char)(indx << 8 | col);
      }
    }

    // extra mappings given as (code, char) pairs
    if (pairs != null) {
      for (int idx = 0; idx < pairs.length(); idx += 2) {
        char ch = pairs.charAt(idx);
        char sy = pairs.charAt(idx + 1);

        int byteTableOffset = sy >> 8;
        if (pageIndex[byteTableOffset] == 0) {
          pageIndex[byteTableOffset] = (char)nextOffset;
          nextOffset += 256;
        }
        table[pageIndex[byteTableOffset] + (sy & 0xff)] = ch;
      }
    }
  }
}
