package WelveVex;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/** Static helpers for String and byte operations. **/
class ByteStrings extends TextConstants {

  static final String UTF8_CHARSET = "UTF8";
  static final String ISO_8859_1_CHARSET = "ISO-8859-1";

  // Returns Unix time (seconds since 1970-01-01); range is 0 through 0xffffffff
  public static long currentUnixTime() {
    // The mask keeps the low 32 bits, so the result fits an unsigned 32-bit field.
    return (System.currentTimeMillis() / 1000) & 0xffffffffl;
  }

  /** Returns a copy of the given byte array, or a zero-byte array if
   *  the given array is null. **/
  public static byte[] copyOf(byte[] in) {
    return (in == null) ? EMPTY_BYTES : copyArray(in, 0, in.length);
  }

  /** Returns a range-copy of the given byte array, based on the given offset and
   *  length.  If either are negative, they are treated as zero.  If the offset or
   *  end of the range are greater than the end of the array, the range is truncated.
   *  Returns a zero-byte array if the given array is null. **/
  public static byte[] copyRange(byte[] in, int offset, int length) {
    if (in == null) {
      return EMPTY_BYTES;
    }
    if (offset < 0) {
      offset = 0;
    }
    else if (offset > in.length) {
      offset = in.length;
    }
    if (length < 0) {
      length = 0;
    }
    // Example: for a 5-byte array, offset 3 and length 10 give a 2-byte copy. An offset past the
    // end gives an empty copy.
    if (offset + length > in.length) {
      length = in.length - offset;
    }

    return copyArray(in, offset, length);
  }

  // Copies exactly length bytes.
  private static byte[] copyArray(byte[] bytes, int offset, int length) {
    byte[] out = new byte[length];
    SystemUtils.copyBytes(bytes, offset, out, 0, length);
    return out;
  }

  // Encodes num in the fewest bytes needed (at least one), least significant byte first.
  static byte[] intToBytes(int num) {
    // Example: 0x1234 gives {0x34, 0x12}. Zero gives {0}, and any negative value gives four bytes.
    int inum = num;
    int mask = 0xff000000;
    int i;
    // The loop stops at 1, so at least one byte is always produced.
    for (i = 4; i > 1; i--) {
      if ((mask&inum) != 0) {
        break;
      }
      mask = mask >>> 8;
    }
    byte[] bytes = new byte[i];
    for (int j = 0; j < i; j++) {
      bytes[j] = (byte) num;
      num = num >>> 8;
    }
    return bytes;
  }

  // Encodes num as bytes (big endian), using min(i, 4) bytes.
  // Upper bits that do not fit are lost.
  static byte[] intToBytesFixed(int num, int i) {
    i = Math.min (i, 4);
    byte[] bytes = new byte[i];
    for (int j = 0; j < i; j++) {
      // Example: num 0x123456 with i 2 gives {0x34, 0x56}; the higher byte is dropped.
      bytes[i - j - 1] = (byte) (num & 255);
      num = num >> 8;
    }
    return bytes;
  }

  public static String trimChars(String raw, char[] chars) {

    if ((raw == null) || raw.isEmpty()) {
      return "";
    }
    if ((chars == null) || (chars.length == 0)) {
      return raw;
    }
    int trimBeg = raw.length();
    // scan from left
    for (int i = 0; i < raw.length(); i ++) {
      char ch = raw.charAt(i);
      boolean trim = false;
      for (int c = 0; c < chars.length; c ++) {
        if (ch == chars[c]) {
          trim = true; break;
        }
      }
      if (trim == false) {
        // If every character is a trim character, neither scan breaks: trimBeg stays at the length,
        // trimEnd stays at the last index, and an empty string is returned.
        trimBeg = i; break;
      }
    }

    int trimEnd = raw.length()-1;
    // scan from right
    for (int i = raw.length()-1; i >= 0; i --) {
      char ch = raw.charAt(i);
      boolean trim = false;
      for (int c = 0; c < chars.length; c ++) {
        if (ch == chars[c]) {
          trim = true; break;
        }
      }
      if (trim == false) {
        trimEnd = i; break;
      }
    }

    return raw.substring(trimBeg, trimEnd+1);
  }

  // Splits the input string raw to tokens; each character of delimiters
  // is a separator. If trim is set, white space around each token is
  // removed. Empty tokens are dropped unless keepEmpty is set.
  // A null or empty raw leads to an empty token array.
  public static String[] split(String raw, String delimiters, boolean trim, boolean keepEmpty) {
    if ((raw == null) || (raw.length() == 0)) {
      return new String[] {};
    }
    char[] stringArray = raw.toCharArray();
    char[] separators = delimiters.toCharArray();
    Vector tokens = new Vector();

    int tokenInit = 0;

    for (int tokenBeg = tokenInit; tokenBeg < stringArray.length; tokenBeg ++) {
      char aChar = stringArray[tokenBeg];
      boolean match = false;
      for (int c = 0; c < separators.length; c ++) {
        if (aChar == separators[c]) {
          match = true; break;
        }
      }
      if (match == true) {
        // skip the match
        // chars of the token to be added
        int chB = tokenInit;
        int chE = tokenBeg;
        if (trim) {
          // trim left
          while((chB < chE)&&(Character.isWhitespace(stringArray[chB])==true)) {
            chB ++;
          }
          // trim right
          while((chB < chE)&&(Character.isWhitespace(stringArray[chE-1])==true)) {
            chE --;
          }
        }
        if ((chB < chE) || (keepEmpty == true)) {
          String token = raw.substring(chB, chE);
          tokens.add(token);
        }
        // The next token starts just after the separator. Example: "a,,b" with "," gives {"a",
        // "b"}, or {"a", "", "b"} with keepEmpty.
        tokenInit = tokenBeg+1;
      }
    }

    // for the last occurrence
    if ((tokenInit<raw.length()) || (keepEmpty == true)) {
      String token = raw.substring(tokenInit);
      if (trim) {
        token = token.trim();
      }
      if ((token.length() > 0) || (keepEmpty == true)) {
        tokens.add(token);
      }
    }

    // convert to strings
    String[] strings = (String[]) tokens.toArray(new String[0]);

    return strings;
  }

  public static String[] split(String raw, String separators, boolean trim) {
    return split(raw, separators, trim, false);
  }

  public static String[] split(String raw, String separators) {
    return split(raw, separators, false);
  }

  public static int indexOf(Object[] array, Object elem) {
    for (int i = 0; i < array.length; i ++) {
      if (elem.equals(array[i])) {
        return i;
      }
    }
    return -1;
  }

  public static boolean contains(Object[] array, Object elem) {
    return indexOf(array, elem) >= 0;
  }

  public static boolean containsInBoth(Object[] array1, Object[] array2, Object elem) {
    return contains(array1, elem) && contains(array2, elem);
  }

  // Converts bytes to string using the charset name; falls back to latin1.
  static String newStringWithCharset(byte[] bytes, int offset, int count, final String charsetName) {
    String st;
    if (count == 0) {
      st = "";
    }
    else if ((charsetName == null) || (charsetName.length() <= 0)) {
      // A null or empty charset name decodes as ISO-8859-1, not as the platform default.
      st = latin1String(bytes, offset, count);
    }
    else {
      try {
        st = new String (bytes, offset, count, charsetName);
      }
      catch (Exception e) {
        // This should not happen.
        st = latin1String(bytes, offset, count);
      }
    }
    return st;
  }

  static String newString(byte[] bytes) {
    return new String (bytes);
  }

  // Converts bytes to string using the platform default charset.
  static String newString(byte[] bytes, int offset, int count) {
    return new String (bytes, offset, count);
  }

  // Conversion from latin1 bytes to string encoded with latin1.
  static String latin1String(byte[] bytes, int offset, int length) {
    try {
      return new String(bytes, offset, length, ISO_8859_1_CHARSET);
    }
    catch (UnsupportedEncodingException e) {
      // latin1 support should be in Java, this should not happen.
      return new String(bytes, offset, length);
    }
  }

  // Extracts a string from bytes that optionally end with zero byte;
  // if the last byte is zero, this is not part of the string.
  static String stringFromNullTerminated(byte []charsetBytes) {
    if ((charsetBytes != null) &&
        (charsetBytes.length > 0)) {
      byte last = charsetBytes[charsetBytes.length - 1];
      if (last == 0) {
        // A trailing zero byte is dropped before UTF-8 decoding; only one such byte is removed.
        return utf8String(charsetBytes, 0, charsetBytes.length - 1);
      }
    }
    return utf8String(charsetBytes, 0, charsetBytes.length);
  }

  static String utf8String(byte[] bytes, int offset, int length) {
    try {
      return new String(bytes, offset, length, UTF8_CHARSET);
    }
    catch (UnsupportedEncodingException e) {
      // utf8 support should be in Java, this should not happen.
      return new String(bytes, offset, length);
    }
  }

  public static byte[] getBytesWithEncoding(String packet, String charset) throws SqlException2 {
    byte[] arr;
    try {
      if ((charset == null) || (charset.length() == 0)) {
        arr = packet.getBytes();
      }
      else {
        arr = packet.getBytes(charset);
      }
    }
    catch (Exception ex) {
      throw new SqlException2(ex);
    }
    return arr;
  }

  // Extracts raw bytes of a string.
  static byte[] getBytes(String src) {
    return src.getBytes();
  }

  // Extracts utf8 bytes of a string.
  static byte[] getUtf8Bytes(String src) {
    try {
      return src.getBytes(UTF8_CHARSET);
    }
    catch (UnsupportedEncodingException e) {
      // utf8 support should be in Java, this should not happen.
      return src.getBytes();
    }
  }

  // Parses a hexadecimal string as an int.
  static long parseHexInt(String st) {
    // Integer.parseInt throws NumberFormatException for hex values above 7fffffff, even though the
    // result type is long.
    return java.lang.Integer.parseInt(st, 16);
  }

  // Parses a hexadecimal string as a long.
  static long parseHexLong(String st) {
    return java.lang.Long.parseLong(st, 16);
  }

  // Returns the char at the given index of the given buffer.
  public static char charAt(StringBuffer buffer, int index) {
    return buffer.charAt(index);
  }

  // Returns the substring between specified indices of the given buffer.
  public static String substring (StringBuffer buffer, int beginIndex, int endIndex) {
    return buffer.substring(beginIndex, endIndex);
  }

  // Returns the substring from the specified index of the given buffer.
  public static String substring (StringBuffer buffer, int beginIndex) {
    return buffer.substring(beginIndex);
  }

  // Returns the substring from the specified index of the given string.
  public static String substring (String buffer, int beginIndex) {
    return buffer.substring(beginIndex);
  }

  // Returns the substring between specified indices of the given string.
  public static String substring (String buffer, int beginIndex, int endIndex) {
    return buffer.substring(beginIndex, endIndex);
  }

  // Returns true if the strings match exactly, ignoring case.
  public static boolean equalsIgnoreCase(String s1, String s2) {
    return s1.equalsIgnoreCase(s2);
  }

  // Parses decimal string into long.
  public static long parseDecimal(String val) {
    return parseLongRadix(val, 10);
  }

  // Parses string into long, given numeric radix.
  public static long parseLongRadix(String num, int radix) {
    return Long.parseLong(num, radix);
  }

  // Converts long into bytes (big endian) with cut-off at size (e.g. 4 for int).
  public static byte[] toBytes(long num, int size) {
    byte[] bytes = new byte[size];
    ByteStrings.writeBigEndian(num, bytes, 0, size);
    return bytes;
  }

  // Writes the given numeric value in length number of bytes in Big Endian order
  // to the given buffer, beginning at the given pos.
  public static void writeBigEndian(long value, byte[] bytesOut, int beginPos, int length) {
    // Writes from the last position backward. Example: toBytes(0x0102, 4) gives {0, 0, 1, 2}, and
    // bits beyond length bytes are lost.
    int i = beginPos+length-1;
    while (i >= beginPos) {
      long mask = 255;
      bytesOut[i] = (byte)(value&mask);  // & 8 bit
      value = value >> 8;
      i --;
    }
  }

  public static boolean isNullOrEmpty(String credential) {
    return (credential == null) || (credential.length() <= 0);
  }

  // Concatenates two byte arrays.
  public static byte[] concat(byte[] a, byte[] b) {
    // Null arguments are not accepted.
    byte[] c = new byte[a.length + b.length];
    SystemUtils.copyBytes(a, 0, c, 0, a.length);
    SystemUtils.copyBytes(b, 0, c, a.length, b.length);
    return c;
  }
}
